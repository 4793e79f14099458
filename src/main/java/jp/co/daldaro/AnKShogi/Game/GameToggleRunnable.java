/*
 * Task that ends the game as GAMESTATE_TSUMI, passing teban XOR 1, so teban 0 passes 1 and teban 1
 * passes 0.
 */
package jp.co.daldaro.AnKShogi.Game;

class GameToggleRunnable implements Runnable {
    final GameView gameView;
    GameToggleRunnable(GameView gameView) {
        this.gameView = gameView;
    }
    @Override
    public void run() {
        gameView.showEnd(GameView.GAMESTATE_TSUMI, gameView.teban^1);
    }
}
