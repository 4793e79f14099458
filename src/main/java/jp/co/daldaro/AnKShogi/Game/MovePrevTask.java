/*
 * Steps the shown position one move forward through the active GameViewWork's nextMove.
 */
package jp.co.daldaro.AnKShogi.Game;

final class MovePrevTask implements Runnable{
    final GameActivity activity;
    
    MovePrevTask(GameActivity activity){
        this.activity = activity;
    }
    public void run() {
        ((GameViewWork)activity.gameView.work).nextMove();
    }
};
