/*
 * Runnable that casts the view's current work to ComputerMoveWork and calls its beginWork.
 */
package jp.co.daldaro.AnKShogi.Game;

class StartAltThinkingTask implements Runnable {
    final GameActivity activity;

    StartAltThinkingTask(GameActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        ComputerMoveWork work = (ComputerMoveWork)activity.gameView.work;
        work.beginWork();
    }
}
