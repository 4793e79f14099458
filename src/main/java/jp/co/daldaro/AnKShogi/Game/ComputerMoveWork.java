/*
 * Drives the computer's turn as a small state machine polled by update. startWork fades the
 * overlay in and sets busy. In state 0, update either starts a search on a board snapshot or posts
 * an alternative callback and parks in state 200, which no case handles. State 1 polls the search
 * on each update until it ends, then draws the chosen move's arrow, posts a no-move dialog, or
 * stops the game. State 100 waits for a tap or the dialog's Close button, and both reach advance
 * to hand control back to the view.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.graphics.PointF;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.APPDATA;
import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;
import jp.co.daldaro.AnKShogi.event.TouchEventHandler;

public class ComputerMoveWork extends TouchEventHandler {

    private boolean busy;
    private WeakReference<GameView> viewRef;
    private int state;
    private int level;
    private MoveArrowAnimation moveArrow;

    public ComputerMoveWork() {
        busy = false;
        viewRef = null;
        state = 0;
        // Passed unchanged to every startThink call; only the constructor sets it.
        level = 100;
        moveArrow = new MoveArrowAnimation();
    }

    final GameView getView() {
        return ((this.viewRef != null) ? this.viewRef.get() : null);
    }

    /**
     * busy is cleared before restartWork, so later work callbacks on this instance return at
     * once.
     */
    final void advance() {
        ShogiUtils.logTrace(toString() + "::nextWork");
        final GameView vue = getView();
        busy = false;
        vue.restartWork();
    }

    /**
     * Starts the search on a freshly filled 95-byte board, passing the view's side to move, move
     * number and level.
     */
    private void computeBestMove() {
        final GameView vue = getView();

        byte[] tempBoard = new byte[95];
        vue.fillBoardBytes(tempBoard);
        vue.think.startThink(tempBoard, vue.teban, level, vue.tesu, 0, 0, 0);
        // search returns here; state 1 then checks isThinking on each update.
        state = 1;
    }

    @Override
    public void endWork() {
        ShogiUtils.logTrace(toString() + "::endWork");
        busy = false;

        final GameView vue = getView();
        vue.textures.removeObserver(moveArrow);
        moveArrow.hide();
        // moveArrow is created only in the constructor; after this it stays null.
        moveArrow = null;
        vue.overlay.fadeOut();
    }

    @Override
    public void handleSingleTap(final PointF p0, final PointF p1) {
        if (!busy) {
            return;     // EXIT
        }

        switch (state) {
            case 100:
                advance();
                break;
        }
    }

    public void setView(final GameView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public int getMode() {
        return 6;
    }

    @Override
    public void update() {
        if (!busy) {
            return;     // EXIT
        }

        final GameView vue = getView();

        switch (state) {
            case 0:
                ShogiUtils.logDebug("tesu = " + vue.tesu + " kifutesu = " + vue.record.moves.size());
                // Game type 0 skips the authorization check; any other type needs getAuthResult to
                // be 1 before searching.
                if (vue.gameType == 0 ||
                        ((APPDATA)vue.getGameActivity().getApplication()).getAuthResult() == 1) {
                    computeBestMove();
                }
                else {
                    vue.handler.post(new AltActivityCallbackTask(this));
                    // No case in update or handleSingleTap matches 200, so this instance idles
                    // until another work replaces it.
                    state = 200;
                }
                break;
            case 1:
                if (!vue.think.isThinking()) {
                    int sasite = vue.think.getResult();

                    ShogiUtils.logDebug(String.format("sasite=0x%X", sasite));
                    vue.overlay.fadeOut();

                    // -1 posts the thinking alert and stops the game; 0 posts the no-move dialog;
                    // any other value is decoded as a move and drawn as an arrow.
                    if (sasite != -1) {
                        if (sasite != 0) {
                            ShogiUtils.logDebug(new KifuFormat.Move(sasite).describe());
                            moveArrow.showMoveArrow(sasite, vue);
                            vue.textures.addObserver(moveArrow);
                        } else {
                            vue.handler.post(new HintNoneDialogTask(this));
                        }
                        state = 100;
                    } else {
                        vue.handler.post(new ThinkingAlertTask(this));
                        vue.setStop(GameView.GAMESTATE_STOPPING, 2);
                        // With busy cleared and state left at 1, later updates and taps return at
                        // once.
                        busy = false;
                    }
                }
                break;
        }
    }

    @Override
    public void startWork() {
        ShogiUtils.logTrace(toString() + "::startWork");
        final GameView vue = getView();
        final GameActivity activity = vue.getGameActivity();
        if (activity != null) {
            activity.setMode(0);
        }
        vue.overlay.fadeIn();
        busy = true;
    }

    /**
     * Alternative entry that skips state 0's game-type test. With authorization result 1 it
     * searches directly; otherwise it hands control straight back through advance.
     */
    public void beginWork() {
        final GameView vue = getView();
        if (((APPDATA)vue.getGameActivity().getApplication()).getAuthResult() == 1) {
            computeBestMove();
        }
        else {
            this.advance();
        }
    }

}
