/*
 * Handles the human player's move input as a tap-driven state machine. In state 0, a tap on one of
 * teban's board pieces or non-empty hand slots generates its legal targets into moveTargets,
 * highlights the source, marks the targets and moves to state 1. In state 1, a tap on a marked
 * board square either posts a promotion question and moves to state 2, or commits the move at
 * once; any other square cancels the selection. commitMove writes the move into the record at tesu
 * and switches the view to work 3, while commitResult and tryConfirm instead move the view's
 * position and restart work.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.graphics.PointF;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;
import jp.co.daldaro.AnKShogi.event.TouchEventHandler;

public class MoveWork extends TouchEventHandler {

    private boolean busy;
    private WeakReference<GameView> viewRef;
    /**
     * 0 means nothing selected, 1 a source selected, 2 a promotion question pending, and 99 is set
     * by commitResult; only 0 and 1 have tap handling.
     */
    private int state;
    /**
     * Filled by generateMoves. A positive entry marks a legal destination, as checked in state 1.
     * It is 95 bytes like the fillBoardBytes buffers, but only the first 81 are logged.
     */
    private byte[] moveTargets;
    /**
     * Set only for board selections; hand selections highlight a cell in vue.cells instead.
     */
    private BoardGeometry selectedPiece;
    /**
     * Square index of the selected source. resetSelection leaves it intact and reads it to find
     * the hand cell to unhighlight, and commitMove builds the move from it after cancelling.
     */
    private int fromIndex;
    private int toIndex;

    public MoveWork() {
        busy = false;
        viewRef = null;
        state = 0;
        moveTargets = new byte[95];
        selectedPiece = null;
        fromIndex = 0;
        toIndex = 0;
    }

    final GameView getView() {
        return ((this.viewRef != null) ? this.viewRef.get() : null);
    }

    @Override
    public void endWork() {
        ShogiUtils.logTrace(toString() + "::endWork");
        busy = false;

        final GameView vue = getView();
        vue.setHintFlag(false);
        vue.clearLastMoveMarks();
        vue.resetOverlay();
    }

    @Override
    public void handleSingleTap(final PointF p0, final PointF p1) {
        ShogiUtils.logTrace(toString() + "::handleSingleTapAtLocation");
        if (!busy) {
            return;     // EXIT
        }

        final GameView vue = getView();
        // The square comes from the first point p0 and the board's flip; p1 is used only as the
        // zoom centre.
        KifuFormat.Square sq = BoardGeometry.toSquare(p0, vue.boardFlipped);

        switch (state) {
            case 0:     // selectedPiece = nil
                // With auto-zoom on and the scale at 1.5 or below, this tap only zooms in. For
                // example, at scale 1.0 the first tap zooms to 2.0 and the second one selects.
                if (zoomIn(p1)) {
                    break;      //EXIT
                }

                // ゾーンで処理を分ける
                if (sq.index() >= 0) {
                    int zone = sq.zone();
                    boolean moveFound = false;
                    if (zone == 0) {
                        // 盤面
                        byte[] tempBoard = new byte[95];
                        vue.fillBoardBytes(tempBoard);
                        // Only a non-empty square holding a piece of the side to move can be
                        // selected.
                        if (tempBoard[sq.index()] != 0 &&
                                (KifuFormat.sideOf(tempBoard[sq.index()]) == vue.teban)) {
                            boolean prune = true;
                            boolean noDrop = true;
                            KifuFormat.MoveList moveList = new KifuFormat.MoveList();
                            // generateMoves fills moveTargets for this source and counts the moves
                            // in moveList; board and hand sources both pass prune and noDrop as
                            // true.
                            KifuFormat.generateMoves(sq.index(), tempBoard, moveTargets,
                                    prune, noDrop, moveList);
                            ShogiUtils.logDebug("movecount = " + moveList.count);
                            // Logs the 9x9 board part of moveTargets row by row; index row*9+col,
                            // e.g. 10 is row 1, column 1.
                            for (int row = 0; row < 9; row++) {
                                String colText = new String();
                                for (int col = 0; col < 9; col++) {
                                    int i = row * 9 + col;
                                    colText += String.format("%02X, ", moveTargets[i]);
                                }
                                ShogiUtils.logDebug(colText);
                            }

                            // A piece with no legal moves, or with no sprite found at the square,
                            // leaves the state at 0 and falls through to zoomOut.
                            if (moveList.count > 0) {
                                selectedPiece = vue.findPieceAt(sq);
                                if (selectedPiece != null) {
                                    selectedPiece.setHighlight(true);
                                    fromIndex = sq.index();
                                    vue.setMoveMark(moveTargets);
                                    vue.setHintFlag(false);
                                    state++;
                                    moveFound = true;
                                }
                            }
                        }
                    } else if (zone > 0) {
                        // 持ち駒
                        KifuFormat.Piece pc = new KifuFormat.Piece(sq.pieceCode());
                        int col = pc.side();
                        // The side picks the first index of vue.cells and the base kind the
                        // second, used one-based: base kind 1 is cells[col][0].
                        byte row = pc.baseKind();
                        // A hand piece is selectable only on teban's side and with a count above
                        // zero.
                        int count = vue.getHandCount(col, row);
                        if ((col == vue.teban) && (count > 0)) {
                            byte[] tempBoard = new byte[95];
                            vue.fillBoardBytes(tempBoard);

                            boolean prune = true;
                            boolean noDrop = true;
                            KifuFormat.MoveList moveList = new KifuFormat.MoveList();
                            KifuFormat.generateMoves(sq.index(), tempBoard, moveTargets,
                                    prune, noDrop, moveList);
                            ShogiUtils.logDebug("movecount = " + moveList.count);
                            for (int rowi = 0; rowi < 9; rowi++) {
                                String colText = new String();
                                for (int coli = 0; coli < 9; coli++) {
                                    int i = rowi * 9 + coli;
                                    colText += String.format("%02X, ", moveTargets[i]);
                                }
                                ShogiUtils.logDebug(colText);
                            }
                            if (moveList.count > 0) {
                                fromIndex = sq.index();
                                vue.setMoveMark(moveTargets);
                                vue.cells[col][row - 1].setHighlight(true);
                                vue.setHintFlag(false);
                                state++;
                                moveFound = true;
                            }
                        }
                    }
                    // A tap that selects nothing, including one outside the board and hands, ends
                    // with a zoom back out to scale 1.0.
                    if (moveFound) {
                        break;      // BAIL
                    }
                }
                zoomOut(p1);
                break;

            case 1:     // PIECE (SELECTED)
                if (zoomIn(p1)) {
                    break;      // BAIL
                }

                // A negative index, a hand square or an unmarked board square cancels the
                // selection without zooming out and turns the hint flag back on.
                if (sq.index() < 0 || sq.zone() != 0 || moveTargets[sq.index()] <= 0) {
                    vue.setHintFlag(true);
                    resetSelection(false);
                } else {
                    // タップの離し先が動かせる駒
                    toIndex = sq.index();
                    byte[] tempBoard = new byte[95];
                    vue.fillBoardBytes(tempBoard);
                    // -1 leads to the promotion question; 0 commits without promotion, and any
                    // other value commits with flag 1, e.g. a result of 2 becomes commitMove(1).
                    int promote = KifuFormat.checkMove(fromIndex, toIndex, tempBoard);
                    if (promote == -1) {
                        // 成り成らずの選択状態
                        {
                            ShogiUtils.WorkItem event = new ApplyBytesTask(this);
                            event.request = tempBoard[fromIndex];
                            vue.handler.post(event);
                        }
                        zoomOut(p1);
                        // State 2 has no tap case, so taps are ignored while the question is open
                        // and the selection stays highlighted.
                        state++;
                    } else {
                        boolean forceNari = (promote != 0);
                        zoomOut(p1);
                        commitMove(forceNari ? 1 : 0);
                    }
                }
                break;
        }
    }

    public void setView(final GameView view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * Clears board and hand highlights and the move marks, then returns to state 0, zooming out
     * first when asked; fromIndex and toIndex are left as they are.
     */
    public void resetSelection(boolean andZoomToSelector) {
        final GameView vue = getView();

        if (andZoomToSelector) {
            zoomOut(null);
        }

        // ハイライト解除
        if (selectedPiece != null) {
            selectedPiece.setHighlight(false);
        }
        // The hand cell is found from fromIndex the same way handleSingleTap found it for
        // highlighting.
        KifuFormat.Square sq = new KifuFormat.Square(fromIndex);
        if (sq.zone() > 0) {
            KifuFormat.Piece pc = new KifuFormat.Piece(sq.pieceCode());
            int col = pc.side();
            byte row = pc.baseKind();
            vue.cells[col][row - 1].setHighlight(false);
        }

        // 移動マークの解除
        vue.clearMarks();

        state = 0;
    }

    /**
     * Jumps the view to move number tesu after clearing the selection, parks this work in state 99
     * and restarts work; it always returns true.
     */
    public boolean commitResult(int tesu) {
        final GameView vue = getView();
        cancelSelection();

        state = 99;
        vue.moveToKifu(tesu);
        vue.restartWork();
        return true;
    }

    public boolean zoomIn(PointF point) {
        final GameView vue = getView();

        // When isAutoZoomOn is false, zoomIn and zoomOut never change the scale and return false.
        if (!vue.isAutoZoomOn()) {
            // ズームさせないスキン
            return false;
        }

        boolean willZoom = false;
        // 1.5 splits the two scales used here, 1.0 and 2.0, so one call toggles between them; a
        // null point rescales without choosing a centre.
        if (vue.getScale() <= 1.5) {
            // ズーム in
            final float zoom = 2.0F;

            if (point == null) {
                vue.setScale(zoom);
            } else {
                vue.zoomTo(zoom, point.x, point.y);
            }
            willZoom = true;
        }
        return willZoom;
    }

    public boolean zoomOut(PointF point) {
        final GameView vue = getView();

        if (!vue.isAutoZoomOn()) {
            // ズームさせないスキン
            return false;
        }

        boolean willZoom = false;
        if (vue.getScale() > 1.5) {
            // ズーム out
            final float zoom = 1.0F;
            if (point == null) {
                vue.setScale(zoom);
            } else {
                vue.zoomTo(zoom, point.x, point.y);
            }
            willZoom = true;
        }
        return willZoom;
    }

    @Override
    public int getMode() {
        return 2;
    }

    /**
     * cancelSelection runs first but leaves fromIndex and toIndex, which build the move;
     * handleSingleTap passes 0 or 1 as promote.
     */
    public void commitMove(int promote) {
        final GameView vue = getView();

        cancelSelection();
        final KifuFormat.Move move = new KifuFormat.Move(fromIndex, toIndex, promote);
        // Moving while tesu is behind the record end sets mattaEnabled. setMove then writes at tesu.
        if (vue.tesu < vue.record.moves.size()) {
            vue.mattaEnabled = true;
            ShogiUtils.logDebug("isMatta = YES");
        }
        byte[] tempBoard = new byte[95];
        vue.fillBoardBytes(tempBoard);
        // The record entry is built from the encoded move and a fresh board snapshot.
        KifuRecord.KifuMove recordEntry = KifuRecord.createMove(move.encode(), tempBoard);

        vue.record.setMove(vue.tesu, recordEntry);

        final GameActivity activity = vue.getGameActivity();
        if (activity != null) {
            activity.setMode(0);
        }
        vue.setWork(3);
    }

    @Override
    public void update() {
        if (!busy) {
            return; // EXIT
        }
    }

    /**
     * Activity mode 1 opens input, last-move marks and the hint flag come on, and busy is set last
     * so taps are handled only after setup.
     */
    @Override
    public void startWork() {
        ShogiUtils.logTrace(toString() + "::startWork");
        final GameView vue = getView();
        final GameActivity activity = vue.getGameActivity();
        if (activity != null) {
            activity.setMode(1);
        }
        vue.flushOverlay();
        vue.showLastMoveMarks();
        vue.setHintFlag(true);
        busy = true;
    }

    public void cancelSelection() {
        resetSelection(true);
    }

    /**
     * Returns false when returnToCurrentTesu fails; the selection is cleared either way.
     */
    public boolean tryConfirm() {
        final GameView vue = getView();
        cancelSelection();

        if (!vue.returnToCurrentTesu()) {
            // ERROR
            return false;
        }

        vue.restartWork();
        return true;
    }

    /**
     * Turns the hint flag on and clears the selection with a zoom-out, returning the state to 0.
     */
    public void cancelAll() {
        final GameView vue = getView();
        vue.setHintFlag(true);
        cancelSelection();
    }

}
