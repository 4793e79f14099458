/*
 * Runnable that, when run, has the game activity of a ComputerMoveWork's view request auth.
 */
package jp.co.daldaro.AnKShogi.Game;

class AltActivityCallbackTask implements Runnable {
    final ComputerMoveWork work;

    AltActivityCallbackTask(ComputerMoveWork work) {
        this.work = work;
    }

    @Override
    public void run() {
        GameActivity activity = work.getView().getGameActivity();
        activity.requestAuth();
    }
}
