/*
 * Replays one recorded move on the view. startWork reads the record entry at tesu, finds or
 * creates the moving sprite and sends it toward its destination, and update then polls the
 * animations on each call. When the last phase ends, nextWork hands control to work 4, or to
 * moveToNextTurn once a finished game has been tapped. Hand counts are adjusted as pieces leave or
 * enter the hands.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.graphics.PointF;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;
import jp.co.daldaro.AnKShogi.event.TouchEventHandler;

/**
 * Animates the recorded move at kifu.moves[tesu], one per activation. Phase 1 moves the piece.
 * Phase 2 moves targetPiece. Phase 3 follows fade when flags are nonzero. Phase 99 blocks. Each
 * update checks the animations and advances only once they finish.
 */
public class ReplayWork extends TouchEventHandler {

    private boolean active;
    private WeakReference<GameView> viewRef;
    private BoardGeometry selectedPiece;
    private BoardGeometry targetPiece;
    /**
     * Flag bits of the recorded move; any value above 0 adds the fade phase.
     */
    private int promote;
    /**
     * 0 before the first startWork, 1 to 3 while animating, 99 when tesu has no record entry.
     */
    private int phase;

    public ReplayWork() {
        active = false;
        viewRef = null;
        selectedPiece = null;
        targetPiece = null;
        promote = 0;
        phase = 0;
    }

    private GameView getView() {
        return ((this.viewRef != null) ? this.viewRef.get() : null);
    }

    private void nextWork() {
        final GameView vue = getView();

        // After the game ends, a tap sets suspended, and the next completion calls
        // moveToNextTurn instead of switching to work 4.
        if (vue.gameEnded && vue.suspended) {
            vue.moveToNextTurn();
        } else {
            vue.setWork(4);
        }
    }

    @Override
    public void endWork() {
        ShogiUtils.logTrace(toString() + "::endWork");
        active = false;
    }

    @Override
    public void handleSingleTap(final PointF p0, final PointF p1) {
        ShogiUtils.logTrace(toString() + "::handleSingleTapAtLocation");
        if (!active) {
            return;
        }

        final GameView vue = getView();
        // Taps before the game has ended are ignored.
        if (vue.gameEnded) {
            vue.suspended = true;
        }
    }

    public void setView(final GameView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public int getMode() {
        return 3;
    }

    @Override
    public void update() {
        if (!active) {
            return;
        }

        final GameView vue = getView();

        switch (phase) {
            case 1:
                // Checked on every update; returns until the move animation stops.
                if (selectedPiece.isAnimating()) {
                    return;        // BAIL
                }

                // Sound plays once per move: here for a plain move, in phase 2 for a capture, in
                // phase 3 for a promotion; a capture with promotion plays in both 2 and 3.
                if ((promote == 0) && (targetPiece == null)) {
                    vue.playSound(vue.teban);
                }
                // The arrived piece drops to layer 5, one below the 6 given to the captured piece
                // for its trip to the hand.
                vue.mainDraw.setLayer(selectedPiece.sprite, 5);

                if (targetPiece != null) {
                    // 取られる駒
                    KifuFormat.Square sq = new KifuFormat.Square(vue.teban,
                            targetPiece.piece.baseKind());
                    PointF p = BoardGeometry.squareToPoint(sq.index(), vue.boardFlipped);
                    vue.mainDraw.setLayer(targetPiece.sprite, 6);
                    targetPiece.moveTo(p);
                    phase = 2;
                    return;        // BAIL
                } else if (promote > 0) {
                    selectedPiece.fade(1, true);
                    phase = 3;
                    return;        // BAIL
                }
                // With no capture and no promotion, phase 1 ends the replay directly.
                break;
            case 2:
                if (targetPiece.isAnimating()) {
                    return;        // BAIL
                }

                vue.playSound(vue.teban);
                // The sprite is removed, and teban's hand count for that kind rises by one, only
                // after the capture animation finishes.
                vue.removePiece(targetPiece);
                byte code = targetPiece.piece.baseKind();
                vue.addHandCount(vue.teban, code, 1);

                if (promote > 0) {
                    selectedPiece.fade(1, true);
                    phase = 3;
                    return;        // BAIL
                }
                break;
            case 3:
                if (selectedPiece.isAnimating()) {
                    return;        // BAIL
                }
                vue.playSound(vue.teban);
                break;
            // Phase 0 and the blocking phase 99 stop here without calling nextWork, so the view
            // stays on this work.
            default:
                return;
        }

        nextWork();
    }

    @Override
    public void startWork() {
        ShogiUtils.logTrace(toString() + "::startWork");
        final GameView vue = getView();
        final GameActivity activity = vue.getGameActivity();
        if (activity != null) {
            activity.setMode(0);
        }

        KifuRecord.KifuMove recordEntry = null;
        try {
            // A tesu at or past the record size throws here; the stack trace is printed and
            // recordEntry stays null, which leads to phase 99.
            recordEntry = vue.record.moves.get(vue.tesu);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

        if (recordEntry == null) {
            ShogiUtils.logError("error: 棋譜がありません: tesu=" + vue.tesu +
                    ", size=" + vue.record.moves.size());

            // ブロック
            phase = 99;
        } else {
            KifuFormat.Move move = new KifuFormat.Move(recordEntry.code);
            KifuFormat.Square from = new KifuFormat.Square(move.from());
            KifuFormat.Square to = new KifuFormat.Square(move.to());
            PointF p;

            if (from.zone() == 0) {
                // Board move: the sprites at source and destination are looked up before anything
                // moves, so targetPiece is the piece already on the destination, or null.
                selectedPiece = vue.findPieceAt(from);
                targetPiece = vue.findPieceAt(to);
                promote = move.flags();
                vue.mainDraw.setLayer(selectedPiece.sprite, 6);
            } else {
                // Hand drop: a new sprite of the piece's type starts at the hand square for its
                // side and kind, joins vue.pieces, and the hand count drops by one at once.
                KifuFormat.Piece pc = new KifuFormat.Piece(from.pieceCode());
                int col = pc.side();
                byte row = pc.baseKind();
                selectedPiece = new BoardGeometry(pc.type(), vue);
                p = BoardGeometry.squareToPoint(new KifuFormat.Square(col, row).index(), vue.boardFlipped);
                selectedPiece.setPosition(p);
                vue.mainDraw.setLayer(selectedPiece.sprite, 6);
                vue.pieces.add(selectedPiece);

                // 塗り替え
                vue.addHandCount(col, row, -1);
            }
            // Phase 1 then waits on this sprite's animation toward move.to().
            selectedPiece.setTarget(move.to());

            // 移動あり
            phase = 1;
        }

        // Set even in phase 99, so updates arrive but hit only the default case.
        active = true;
    }

}
