/*
 * Runs the computer's turn as a step machine, driven by repeated update calls between startWork
 * and endWork. At step 0, if the record already holds the move at tesu, it hands over to work 3.
 * Otherwise it marks the last move and starts the engine search, or posts an auth request and
 * parks when auth is needed and has not returned 1. At step 1 it polls the engine and turns the
 * result into a no-move stop, a GAMESTATE_TORYO stop, or a recorded move followed by work 3.
 */
package jp.co.daldaro.AnKShogi.Game;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.APPDATA;
import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;
import jp.co.daldaro.AnKShogi.event.TouchEventHandler;

/**
 * startWork starts the work and endWork ends it. update advances by step: 0 starts the
 * search or asks for auth, 1 waits for the result, 200 waits for auth.
 */
public class ThinkWork extends TouchEventHandler {
    /**
     * update does nothing unless this is true; startWork sets it and endWork clears it.
     */
    private boolean working = false;
    private WeakReference<GameView> viewRef = null;
    private int step = 0;

    final GameView getView() {
        GameView view = null;
        if (viewRef != null) {
            view = viewRef.get();
        }

        return view;
    }

    private void startSearch() {
        GameView view = getView();
        // The engine gets a fresh 95-byte copy of the board, and levels is indexed by the side to
        // move.
        byte[] board = new byte[95];
        view.fillBoardBytes(board);
        view.think.startThink(board, view.teban, view.levels[view.teban],
            view.tesu, view.gameType, view.subMode, view.comType);
        // From here update checks for the engine result.
        step = 1;
    }

    @Override
    public void endWork() {
        ShogiUtils.logTrace(toString() + "::endWork");
        working = false;
        GameView view = getView();
        view.setHintFlag(false);
        view.clearLastMoveMarks();
        // Fades out the overlay that startWork faded in.
        view.overlay.fadeOut();
        view.resetOverlay();
    }

    //! see TouchEventHandler
    public void setView(GameView view) {
        viewRef = new WeakReference<GameView>(view);
    }

    //! see TouchEventHandler
    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public void update() {
        if (!working) {
            return;
        }

        GameView view = getView();
        switch (step) {
        case 0:
            ShogiUtils.logDebug("tesu = " + view.tesu + " kifutesu = " + view.record.moves.size());
            // When tesu is behind the record, the move already exists, e.g. tesu 10 with 12 stored
            // moves, so it switches to work 3 without searching.
            if (view.tesu < view.record.moves.size()) {
                view.setWork(3);
            }
            else {
                view.showLastMoveMarks();
                view.setHintFlag(true);
                // gameType 0 searches with no auth check; any other game type needs an auth result
                // of 1.
                if (view.gameType == 0
                    || ((APPDATA)view.getGameActivity().getApplication()).getAuthResult() == 1) {
                    startSearch();
                }
                else {
                    view.handler.post(new ActivityCallbackTask(this));
                    // No case handles 200, so update idles until onThinkFailed (run by
                    // StartThinkingTask) starts the search.
                    step = 200;
                }
            }

            break;
        case 1:
            // Still searching; the next update checks again.
            if (view.think.isThinking()) {
                break;
            }
            int sasite;
            sasite = view.think.getResult();
            ShogiUtils.logDebug(String.format("sasite=0x%X", sasite));

            // Both special results stop the game, and step++ moves to 2, which no case handles, so
            // later updates do nothing.
            if (sasite == -1) {
                view.handler.post(new ShowNoMoveDialog(this));
                view.setStop(GameView.GAMESTATE_STOPPING, 2);
                step++;
                break;
            }
            else if (sasite == 0) {
                view.handler.post(new SwitchSideTask(this));
                view.setStop(GameView.GAMESTATE_TORYO, view.teban ^ 1);
                step++;
            }
            else {
                KifuFormat.Move m = new KifuFormat.Move(sasite);
                ShogiUtils.logDebug(m.describe());
                // A move made before the end of the record sets mattaEnabled; setMove then writes at
                // tesu.
                if (view.tesu < view.record.moves.size()) {
                    view.mattaEnabled = true;
                    ShogiUtils.logDebug("isMatta = YES");
                }
                byte[] board = new byte[95];
                view.fillBoardBytes(board);
                // The record entry is built from the engine value and a fresh copy of the current
                // board.
                KifuRecord.KifuMove kifuMove = KifuRecord.createMove(sasite, board);
                view.record.setMove(view.tesu, kifuMove);
                view.setWork(3);
            }

            break;
        }
    }

    //! see TouchEventHandler
    @Override
    public void startWork() {
        ShogiUtils.logTrace(toString() + "::startWork");
        GameView view = getView();
        GameActivity callerActivity = view.getGameActivity();
        if (callerActivity != null) {
            callerActivity.setMode(0);
        }
        // The overlay is flushed before fading in, and working is set last, so update acts only
        // after setup.
        view.flushOverlay();
        view.overlay.fadeIn();
        working = true;
    }

    public void onThinkFailed() {
        GameView view = getView();
        // StartThinkingTask calls this. An auth result of 1 starts the search and sets step to 1;
        // any other result posts the think dialog and calls setStop(1, 2).
        if (((APPDATA)view.getGameActivity().getApplication()).getAuthResult() == 1) {
            startSearch();
        }
        else {
            view.handler.post(new ShowThinkDialog(this));
            view.setStop(1, 2);
        }
    }
}
