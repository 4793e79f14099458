/*
 * Switches the active GameViewWork into work 7 through its enterMode method.
 */
package jp.co.daldaro.AnKShogi.Game;

final class MoveNextTask implements Runnable{
    final GameActivity activity;
    
    MoveNextTask(GameActivity activity){
        this.activity = activity;
    }
    public void run() {
        ((GameViewWork)activity.gameView.work).enterMode();
    }
};
