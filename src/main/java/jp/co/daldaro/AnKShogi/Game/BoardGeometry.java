package jp.co.daldaro.AnKShogi.Game;

import android.graphics.PointF;
import android.graphics.RectF;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.DrawObject.GLDraw;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;

/**
 * One piece sprite on view.mainDraw, on a board square or a hand cell of the 640 x 872 board.
 * The board is 9 x 9 squares of 66 x 72 from (23, 112), inside the coordinate strips; the hands
 * are the cells at GameView.pieceStandPositions. boardFlipped turns the board 180 degrees (side 1
 * at the bottom). Piece images are 66 x 72 on the atlas (slot 0) at x = 641 + 66 * (promoted ? 1
 * : 0), y = 72 * (unpromoted kind - 1). Pieces of the side at the top are drawn turned 180
 * degrees.
 */
public class BoardGeometry {

	private final static float SQUARE_WIDTH = 66;
	private final static float SQUARE_HEIGHT = 72;
	private final static float BOARD_LEFT = 23;
	private final static float BOARD_TOP = 112;
	private final static int PIECE_TEX_X = 641;
	private final static int PIECE_TEX_Y = 0;

	// アニメーション時間（ms）
	private final static long MOVE_DURATION = 200;
	private final static long FADE_DURATION = 400;
	private final static long FLIP_DURATION = 300;

	public KifuFormat.Piece piece;
	public KifuFormat.Square square = new KifuFormat.Square (-1);
	public int sprite;

	private WeakReference<GameView> viewRef;
	// 表示中の面（裏返しの途中は piece と違う）
	private byte faceCode;
	private boolean positioned = false;
	private PointF moveFrom = new PointF ();
	private PointF moveTarget = new PointF ();
	private long moveStart = 0;
	private long fadeStart = 0;
	private long flipStart = 0;
	private boolean highlight = false;

	public BoardGeometry (byte code, GameView view) {
		viewRef = new WeakReference<GameView> (view);
		piece = new KifuFormat.Piece (code);
		faceCode = code;
		GLDraw draw = view.mainDraw;
		sprite = draw.create (1);
		draw.setLayer (sprite, 5);
		draw.setTexture (sprite, view.atlas.handle, 0);
		// 上側の駒は逆向き
		boolean top = (piece.side () == 1) != view.boardFlipped;
		draw.setRotation (sprite, top ? 180 : 0);
		setFace (faceCode);
	}

	private GameView getView () {
		return viewRef != null ? viewRef.get () : null;
	}

	private void setFace (byte code) {
		KifuFormat.Piece pc = new KifuFormat.Piece (code);
		int column = pc.pieceKind () > 8 ? 1 : 0;
		getView ().mainDraw.setTexRect (sprite,
				SQUARE_WIDTH / 2, SQUARE_HEIGHT / 2, SQUARE_WIDTH, SQUARE_HEIGHT,
				PIECE_TEX_X + (int)SQUARE_WIDTH * column,
				PIECE_TEX_Y + (int)SQUARE_HEIGHT * (pc.baseKind () - 1),
				(int)SQUARE_WIDTH, (int)SQUARE_HEIGHT);
	}

	/*
	 * 座標変換
	 */
	/**
	 * Centre of a square (0..80) or hand cell (81..94) on the board.
	 */
	public static PointF squareToPoint (int index, boolean boardFlipped) {
		if (index < 81) {
			int i = boardFlipped ? 80 - index : index;
			return new PointF (BOARD_LEFT + (i % 9 + 0.5f) * SQUARE_WIDTH,
					BOARD_TOP + (i / 9 + 0.5f) * SQUARE_HEIGHT);
		}
		int side = (index - 81) / 7;
		int row = boardFlipped ? side ^ 1 : side;
		float[] pos = GameView.pieceStandPositions[row][(index - 81) % 7];
		return new PointF (pos[0] + SQUARE_WIDTH / 2, pos[1] + SQUARE_HEIGHT / 2);
	}

	public static RectF getRect (KifuFormat.Square sq, boolean boardFlipped) {
		PointF p = squareToPoint (sq.index (), boardFlipped);
		return new RectF (p.x - SQUARE_WIDTH / 2, p.y - SQUARE_HEIGHT / 2,
				p.x + SQUARE_WIDTH / 2, p.y + SQUARE_HEIGHT / 2);
	}

	/**
	 * The square or hand cell under a board point; Square(-1) when there is none.
	 */
	public static KifuFormat.Square toSquare (PointF p, boolean boardFlipped) {
		if (p.x >= BOARD_LEFT && p.x < BOARD_LEFT + 9 * SQUARE_WIDTH &&
				p.y >= BOARD_TOP && p.y < BOARD_TOP + 9 * SQUARE_HEIGHT) {
			int i = (int)((p.y - BOARD_TOP) / SQUARE_HEIGHT) * 9
					+ (int)((p.x - BOARD_LEFT) / SQUARE_WIDTH);
			return new KifuFormat.Square (boardFlipped ? 80 - i : i);
		}
		for (int row = 0; row < 2; row++) {
			for (int k = 0; k < 7; k++) {
				float[] pos = GameView.pieceStandPositions[row][k];
				if (p.x >= pos[0] && p.x < pos[0] + SQUARE_WIDTH &&
						p.y >= pos[1] && p.y < pos[1] + SQUARE_HEIGHT) {
					int side = boardFlipped ? row ^ 1 : row;
					return new KifuFormat.Square (side, (byte)(k + 1));
				}
			}
		}
		return new KifuFormat.Square (-1);
	}

	/*
	 * 配置と移動
	 */
	// すぐに置く
	public void setPosition (PointF p) {
		moveFrom.set (p);
		moveTarget.set (p);
		moveStart = 0;
		positioned = true;
		getView ().mainDraw.setPosition (sprite, p.x, p.y);
	}

	public void setSquare (int index) {
		setSquare (new KifuFormat.Square (index));
	}

	public void setSquare (KifuFormat.Square sq) {
		square = sq;
		setPosition (squareToPoint (sq.index (), getView ().boardFlipped));
	}

	// 今の表示位置から p まで動かす（まだ置かれていなければすぐに置く）
	public void moveTo (PointF p) {
		if (!positioned) {
			setPosition (p);
			return;
		}
		long now = System.currentTimeMillis ();
		moveFrom.set (currentPoint (now));
		moveTarget.set (p);
		moveStart = now;
	}

	public void moveTo (KifuFormat.Square sq) {
		square = sq;
		moveTo (squareToPoint (sq.index (), getView ().boardFlipped));
	}

	public void setTarget (int index) {
		moveTo (new KifuFormat.Square (index));
	}

	private PointF currentPoint (long now) {
		float t = (float)(now - moveStart) / MOVE_DURATION;
		if (t >= 1) {
			return new PointF (moveTarget.x, moveTarget.y);
		}
		// 終わりに向けて減速
		t = 1 - (1 - t) * (1 - t);
		return new PointF (moveFrom.x + (moveTarget.x - moveFrom.x) * t,
				moveFrom.y + (moveTarget.y - moveFrom.y) * t);
	}

	/*
	 * 成り・不成の表示
	 */
	private byte codeFor (int promoted) {
		byte base = piece.type ();
		// 金と玉は成らない
		if (promoted != 0 && piece.baseKind () != 5 && piece.baseKind () != 8) {
			return (byte)(base + 8);
		}
		return base;
	}

	/**
	 * Turns the piece to its promoted (1) or unpromoted (0) side; animated, it turns over.
	 */
	public void setFlipped (int promoted, boolean animated) {
		piece = new KifuFormat.Piece (codeFor (promoted));
		if (animated) {
			flipStart = System.currentTimeMillis ();
		} else {
			flipStart = 0;
			faceCode = piece.code ();
			setFace (faceCode);
		}
	}

	/**
	 * Like setFlipped, but animated the face fades out and back in.
	 */
	public void fade (int promoted, boolean animated) {
		piece = new KifuFormat.Piece (codeFor (promoted));
		if (animated) {
			fadeStart = System.currentTimeMillis ();
		} else {
			fadeStart = 0;
			faceCode = piece.code ();
			setFace (faceCode);
		}
	}

	public boolean isAnimating () {
		long now = System.currentTimeMillis ();
		return now - moveStart < MOVE_DURATION
			|| now - fadeStart < FADE_DURATION
			|| now - flipStart < FLIP_DURATION;
	}

	/**
	 * Called every frame: applies the current point of the move and the fade / turn-over.
	 */
	public void draw () {
		GLDraw draw = getView ().mainDraw;
		long now = System.currentTimeMillis ();
		PointF p = currentPoint (now);
		draw.setPosition (sprite, p.x, p.y);

		float alpha = 1;
		float scaleX = 1;
		// 半分まで来たら面を替える
		float tf = (float)(now - fadeStart) / FADE_DURATION;
		if (tf < 1) {
			alpha = Math.abs (1 - 2 * tf);
		}
		float tp = (float)(now - flipStart) / FLIP_DURATION;
		if (tp < 1) {
			scaleX = Math.abs (1 - 2 * tp);
		}
		if (tf >= 0.5f && tp >= 0.5f && faceCode != piece.code ()) {
			faceCode = piece.code ();
			setFace (faceCode);
		}
		draw.setScale (sprite, scaleX, 1);
		if (highlight) {
			draw.setColor (sprite, 1, 1, 0.5f, alpha);
		} else {
			draw.setColor (sprite, 1, 1, 1, alpha);
		}
	}

	/*
	 * 表示属性
	 */
	public void setHighlight (boolean flag) {
		highlight = flag;
		draw ();
	}

	public void setLayer (int layer) {
		getView ().mainDraw.setLayer (sprite, layer);
	}

	public void setVisible (boolean flag) {
		getView ().mainDraw.setHidden (sprite, !flag);
	}

	public void release () {
		getView ().mainDraw.remove (sprite);
	}
}
