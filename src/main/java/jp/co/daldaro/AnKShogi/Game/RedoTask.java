/*
 * Reapplies the next history entry through redo on the active GameViewWork.
 */
package jp.co.daldaro.AnKShogi.Game;

class RedoTask implements Runnable{
    final GameActivity activity;
    
    RedoTask(GameActivity activity){
        this.activity = activity;
    }
    public void run() {
        ((GameViewWork)activity.gameView.work).redo();
    }
};
