/*
 * Shows a piece marker with a two-digit counter beside it. The constructor builds the marker
 * through BoardGeometry on a square derived from the piece's side and base kind. It then creates
 * two digit sprites at the marker's bottom-right corner and applies the initial count of 0, which
 * hides them and the marker. setNumber swaps the digit frames and sets what is visible. release
 * calls the marker's release and removes the digit sprites; the remaining methods pass through to
 * the marker.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.graphics.RectF;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.Shogi.KifuFormat.Piece;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat.Square;

public class MoveNumberDisplay {
    /**
     * Atlas origin of each 20x24 digit glyph, indexed by the digit; glyphs sit 21 pixels apart.
     */
    public static final int[][] digitPositions = new int[][] {
        new int[] { 641, 803 },
        new int[] { 662, 803 },
        new int[] { 683, 803 },
        new int[] { 704, 803 },
        new int[] { 725, 803 },
        new int[] { 746, 803 },
        new int[] { 767, 803 },
        new int[] { 788, 803 },
        new int[] { 809, 803 },
        new int[] { 830, 803 },
    };

    private WeakReference<GameView> viewRef = null;
    private Piece piece;
    private int number = 0;
    private BoardGeometry marker = null;
    /**
     * Index 0 is the ones digit and index 1 the tens digit.
     */
    private int[] digitSprites = new int[2];

    public MoveNumberDisplay(byte pieceCode, GameView view) {
        setView(view);
        piece = new Piece(pieceCode);
        Square refSquare = new Square(piece.side(), piece.baseKind());
        marker = new BoardGeometry(piece.code(), view);
        marker.setSquare(refSquare);
        marker.setLayer(4);
        RectF markerRect = BoardGeometry.getRect(refSquare, view.boardFlipped);
        for (int i = 0; i < 2; ++i) {
            digitSprites[i] = view.mainDraw.create(1);
            view.mainDraw.setLayer(digitSprites[i], 4);
            view.mainDraw.setTexture(digitSprites[i], view.atlas.handle, 0);
            // Digits run right to left from the marker rect's right edge, 20 px each, so ones sit
            // at right - 20 and tens at right - 40, both 24 px above the bottom.
            view.mainDraw.setPosition(digitSprites[i], markerRect.right - (i + 1) * 20, markerRect.bottom - 24);
        }
        setNumber(number);
    }

    private GameView getView() {
        GameView view = null;
        if (viewRef != null) {
            view = viewRef.get();
        }

        return view;
    }

    public void release() {
        if (marker != null) {
            marker.release();
        }
        GameView view = getView();
        for (int i = 0; i < 2; ++i) {
            view.mainDraw.remove(digitSprites[i]);
        }
    }

    public void setNumber(int number_to_set) {
        GameView view = getView();
        number = number_to_set;
        // Only the last two digits are drawn, e.g. 123 gives tens 2 and ones 3.
        int ones = number % 10;
        int tens = (number / 10) % 10;

        // 10の位
        view.mainDraw.setTexRect(digitSprites[1], 0, 0, 20, 24, digitPositions[tens][0], digitPositions[tens][1], 20, 24);
        // 1の位
        view.mainDraw.setTexRect(digitSprites[0], 0, 0, 20, 24, digitPositions[ones][0], digitPositions[ones][1], 20, 24);

        // A count of 0 or 1 shows no digits; from 2 to 9 only the ones digit shows, and from 10 on
        // the tens digit shows too.
        if (number <= 1) {
            view.mainDraw.setHidden(digitSprites[1], true);
            view.mainDraw.setHidden(digitSprites[0], true);
        }
        else {
            if (tens <= 0) {
                view.mainDraw.setHidden(digitSprites[1], true);
            }
            else {
                view.mainDraw.setHidden(digitSprites[1], false);
            }

            view.mainDraw.setHidden(digitSprites[0], false);
        }

        // The marker hides only at 0 or below, so a count of 1 shows the marker with no digits.
        if (number <= 0) {
            view.mainDraw.setHidden(marker.sprite, true);
        }
        else {
            view.mainDraw.setHidden(marker.sprite, false);
        }
    }

    public void setView(GameView view) {
        viewRef = new WeakReference<GameView>(view);
    }

    public void setVisible(boolean flag) {
        marker.setVisible(flag);
    }

    public void setHighlight(boolean flag) {
        marker.setHighlight(flag);
    }

    public void draw() {
        marker.draw();
    }
}
