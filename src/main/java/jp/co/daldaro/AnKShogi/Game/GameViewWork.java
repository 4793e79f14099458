/*
 * Touch handler for stepping through the recorded game: the move, undo and redo methods ask the
 * GameView to show another move or history entry and then call its restartWork. startWork sets the
 * activity mode to 2 and turns on last-move marks and hints, and endWork turns both off again.
 * setGameView must be called before anything else, since the other methods use the view directly.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.graphics.PointF;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.event.TouchEventHandler;

/**
 * Active between startWork and endWork. While active, taps post a ToggleTask. getMode
 * reports 5.
 */
public class GameViewWork extends TouchEventHandler {
    /** 処理中かどうか */
    private boolean working = false;    
    /**
     * Held weakly so this handler does not keep the view alive; it is null until setGameView runs.
     */
    private WeakReference<GameView> viewRef = null;    
    
    final GameView getGameView() {
        return viewRef != null ? viewRef.get() : null;        
    }   
    
    /** 処理完了 */
    @Override
    public void endWork(){
        ShogiUtils.logTrace(toString() + "::endWork");
        working = false;
        getGameView().setHintFlag(false);        
        getGameView().clearLastMoveMarks();
    }
    @Override
    public void handleSingleTap(PointF pos1, PointF pos2){
        ShogiUtils.logTrace(toString() + "::handleSingleTapAtLocation");
        /** 実行中以外の場合終了 */
        if(!working){
            return;
        }      
        // ToggleTask is posted to the view's handler, so it runs later on that handler's thread
        // rather than inside this tap.
        getGameView().handler.post(new ToggleTask(this));
    }
    @Override
    public void update() {
        /** 実行中以外の場合終了 */
        if(!working){
            return;
        }
    }
    /**
     * Always returns true; whether tesu is in range is left to moveToKifu.
     */
    public boolean selectMove(int tesu) {
        getGameView().moveToKifu(tesu);
        getGameView().restartWork();
        return true;
    }
    
    public void setGameView(GameView gameView){
        viewRef = new WeakReference<GameView>(gameView);
    }

    public void enterMode() {
        // Switches the view to work 7 without calling restartWork, unlike the other navigation
        // methods.
        getGameView().setWork(7);
    }   
    public void nextMove() {
        // Steps from the view's current tesu, so tesu 5 asks for move 6; range checks are left to
        // moveToKifu.
        getGameView().moveToKifu(getGameView().tesu + 1);
        getGameView().restartWork();
    }
    public void previousMove() {
        getGameView().moveToKifu(getGameView().tesu - 1);
        getGameView().restartWork();
    }
    public void undo() {
        getGameView().prevAllHistKifu();
        getGameView().restartWork();
    }
    public void redo() {
        getGameView().nextAllHistKifu();
        getGameView().restartWork();
    }
    
    /**
     * Returns false without restarting the work when returnToCurrentTesu fails.
     */
    public boolean advanceIfPossible() {
        if(!getGameView().returnToCurrentTesu())
            return false;
        getGameView().restartWork();
        return true;
    }

    @Override
    public int getMode() {
        return 5;
    }

    @Override
    public void startWork() {
        ShogiUtils.logTrace(toString() + "::startWork");

        GameActivity activity = getGameView().getGameActivity();
        if(activity != null)
            activity.setMode(2);

        getGameView().showLastMoveMarks();
        getGameView().setHintFlag(true);
        working = true;        
    }
}
