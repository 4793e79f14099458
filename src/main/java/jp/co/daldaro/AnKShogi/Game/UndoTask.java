/*
 * Steps the shown position one move back through the active GameViewWork's previousMove.
 */
package jp.co.daldaro.AnKShogi.Game;

final class UndoTask implements Runnable{
    final GameActivity activity;

    UndoTask(GameActivity activity){
        this.activity = activity;
    }
    public void run() {
        ((GameViewWork)activity.gameView.work).previousMove();
    }
};
