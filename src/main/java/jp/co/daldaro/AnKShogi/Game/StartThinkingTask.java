/*
 * Runnable that casts the view's current work to ThinkWork and calls onThinkFailed.
 */
package jp.co.daldaro.AnKShogi.Game;

class StartThinkingTask implements Runnable {
    final GameActivity activity;

    StartThinkingTask(GameActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        ((ThinkWork)activity.gameView.work).onThinkFailed();
    }
}
