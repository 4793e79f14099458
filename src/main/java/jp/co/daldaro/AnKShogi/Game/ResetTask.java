/*
 * Steps back one history entry through undo on the active GameViewWork, which then restarts the
 * work.
 */
package jp.co.daldaro.AnKShogi.Game;

/** ResetTask */
final class ResetTask implements Runnable{
    final GameActivity activity;
    
    ResetTask(GameActivity activity){
        this.activity = activity;
    }
    public void run() {
        ((GameViewWork)activity.gameView.work).undo();
    }
};
