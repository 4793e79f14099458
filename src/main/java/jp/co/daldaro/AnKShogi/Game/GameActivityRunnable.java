/*
 * Task that has MainActivity show its banner once, for the activity that owns the given game view.
 */
package jp.co.daldaro.AnKShogi.Game;

import jp.co.daldaro.AnKShogi.MainActivity;

class GameActivityRunnable implements Runnable {
    final GameView gameView;
    GameActivityRunnable(GameView gameView) {
        this.gameView = gameView;
    }
    @Override
    public void run() {
        MainActivity.showBannerOnce(gameView.getGameActivity());
    }
}
