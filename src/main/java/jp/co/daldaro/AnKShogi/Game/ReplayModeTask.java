package jp.co.daldaro.AnKShogi.Game;

/**
 * Posted by GameActivity.setMode when the game enters the stopped state (mode 2); shows the
 * replay row.
 */
class ReplayModeTask implements Runnable {
    final GameActivity activity;

    ReplayModeTask(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setReplayMode(true);
    }
}
