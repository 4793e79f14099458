/*
 * Task that calls atlas.loadTexture with 0 and the game view's main texture id.
 */
package jp.co.daldaro.AnKShogi.Game;

class MainTextureBindRunnable implements Runnable {
    final GameView gameView;
    MainTextureBindRunnable(GameView gameView) {
        this.gameView = gameView;
    }
    @Override 
    public void run() {
        gameView.atlas.loadTexture(0, gameView.getMainTexId());
    }
}
