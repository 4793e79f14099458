/*
 * Posted by WaitWork.startWork, it disables the game activity's controls and does nothing if there
 * is no activity.
 */
package jp.co.daldaro.AnKShogi.Game;

class BusyOffRunnable implements Runnable {
    final WaitWork work;

    BusyOffRunnable(WaitWork work) {
        this.work = work;
    }

    @Override
    public void run() {
        GameActivity callerActivity = work.getView().getGameActivity();
        if (callerActivity != null) {
            callerActivity.setControlsEnabled(false);
        }
    }
}
