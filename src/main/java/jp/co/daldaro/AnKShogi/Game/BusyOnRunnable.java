/*
 * Posted by WaitWork.endWork while the game has not ended, it enables the game activity's controls
 * if an activity exists.
 */
package jp.co.daldaro.AnKShogi.Game;

class BusyOnRunnable implements Runnable {
    final WaitWork work;

    BusyOnRunnable(WaitWork work) {
        this.work = work;
    }

    @Override
    public void run() {
        GameActivity callerActivity = work.getView().getGameActivity();
        if (callerActivity != null) {
            callerActivity.setControlsEnabled(true);
        }
    }
}
