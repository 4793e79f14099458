/*
 * Draws an arrow sprite from a move's origin square to its destination and makes it blink.
 * showMoveArrow decodes the move id, places, scales and rotates one sprite in the view's mainDraw,
 * and marks the animation active. Each onNotify call then advances the alpha fade and a
 * three-phase cycle: hold for 1200 ms, fade out over 400 ms, fade in over 400 ms, then repeat. The
 * view is held only weakly, so onNotify and hide do nothing once it is gone.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.graphics.PointF;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.GLTools;
import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;
import jp.co.daldaro.AnKShogi.event.Observer;

/**
 * 直前の指し手の移動元から移動先へ矢印を表示し、点滅させます。
 */
public class MoveArrowAnimation extends Observer {

	// 矢印スプライトのテクスチャ座標
	private static final int[][] spriteCoords = {
		{708,584},
		{745,584}
	};

	/**
	 * Weak, so the animation does not keep the view alive. It stays null until showMoveArrow or
	 * setViewRef runs.
	 */
	private WeakReference<GameView> viewRef= null;

	// 内部変数
	boolean active = false;							// アニメーション有効フラグ
	public int spriteId = 0;						// 矢印のスプライトID
	float startAlpha = 1.0f;						// 変化開始時の透過率
	float targetAlpha = 1.0f;						// 変化終了時の透過率
	long duration = 0;								// 変化時間(単位ms, 0時はフェード処理なし)
	long startTime = 0;								// フェード処理の開始時刻

	// 内部変数
	private float alpha = 1.0f;						// 現在の透過率
	/**
	 * 0 holds, 1 fades out and 2 fades in. Any other value stops phase changes.
	 */
	private int phase = 0;							// アニメーションのフェーズ
	private long phaseStart = 0L;					// フェーズの開始時刻(単位ms)
	private int moveId;                             // 指し手情報

	/**
	 * Main viewを取得します。
	 * @return
	 */
	private GameView getGameView() {
		if( null != viewRef ) {
			return viewRef.get();
		} else {
			return null;
		}
	}

	/**
	 * フェード処理を開始します
	 * @param targetAlpha 終了時の透過率
	 * @param duration 変化時間(単位ミリ秒)
	 */
	private void startFade(float targetAlpha, long duration) {

		// Starts from the current alpha, so a fade begun during another continues from the visible
		// value rather than jumping.
		startAlpha = alpha;
		this.targetAlpha = targetAlpha;
		this.duration = duration;
		startTime = System.currentTimeMillis();
	}

	/**
	 * フェード処理中か判定します。
	 * @return
	 */
	private boolean isFading() {
		// onNotify sets duration to 0 once the fade time has passed, and that is what ends a fade.
		return (0<duration);
	}

	/**
	 * アニメーションを開始します。<br>
	 * @param moveId
	 * @param view
	 */
	public void showMoveArrow(int moveId, GameView view) {
		setViewRef(view);
		this.moveId = moveId;

		// from(), to() and flags() of the decoded move give the origin square, the destination
		// square and the sprite row.
		KifuFormat.Move move = new KifuFormat.Move(this.moveId);

		//KifuFormat Move変換 (int to Square)
		KifuFormat.Square fromSq = new KifuFormat.Square(move.from());
		KifuFormat.Square toSq = new KifuFormat.Square(move.to());
		// promote indexes spriteCoords, so it must be 0 or 1 or the texture lookup throws.
		int promote = move.flags();

		// arrow start/end position
		PointF currentStartPosition = BoardGeometry.squareToPoint(fromSq.index(), view.boardFlipped);
		PointF currentEndPosition = BoardGeometry.squareToPoint(toSq.index(), view.boardFlipped);

		// 大きさ計算
		// move arrow position, size, rotation
			PointF arrowPosition = new PointF();
			// Midpoint of the two square points, floored. For example, x values 100 and 172 give
			// 100 + 36 = 136 whichever comes first.
			arrowPosition.x = (float)(
					Math.floor((currentStartPosition.x > currentEndPosition.x) ?
							currentEndPosition.x + ((currentStartPosition.x - currentEndPosition.x) / 2.0) :
							currentStartPosition.x + ((currentEndPosition.x - currentStartPosition.x) / 2.0) ));
			arrowPosition.y = (float)(
					Math.floor((currentStartPosition.y > currentEndPosition.y) ?
							currentEndPosition.y + ((currentStartPosition.y - currentEndPosition.y) / 2.0) :
							currentStartPosition.y + ((currentEndPosition.y - currentStartPosition.y) / 2.0) ));
			// The sprite rect is 72 units tall, so dividing the distance by 72 stretches it across
			// the squares. For example, a distance of 144 gives a scale of 2.
			float arrowScale = (float)Math.sqrt(
					Math.pow((currentEndPosition.x - currentStartPosition.x), 2) +
					Math.pow((currentEndPosition.y - currentStartPosition.y), 2) ) / 72.0f;
			float dx = currentEndPosition.x - currentStartPosition.x;
			float dy = currentEndPosition.y - currentStartPosition.y;
			// c1 = atan2(1, 0) = π/2 adds a quarter turn to the direction angle. For example, dx =
			// 72 and dy = 0 give c2 = 0, an angle of π/2, and 90 degrees after conversion.
			float c1 = (float)Math.atan2(1.0f, 0.0f);
			float c2 = (float)Math.atan2(dy, dx);
			float arrowAngle = c1 + c2;
			ShogiUtils.logDebug(String.format("c1=%.2f, c2=%.2f, agl=%.2f", c1, c2, arrowAngle));
		//Sprite...
			spriteId = view.mainDraw.create(1);
			view.mainDraw.setLayer(spriteId, 7);
			view.mainDraw.setTexRect(spriteId, 18.0f, 36.0f, 36.0f, 72.0f,
					spriteCoords[promote][0], spriteCoords[promote][1], 36, 72);
			view.mainDraw.setTexture(spriteId, view.atlas.handle, 0);	// テクスチャの設定
			view.mainDraw.setPosition(spriteId, arrowPosition.x, arrowPosition.y);	// 表示位置
			view.mainDraw.setScale(spriteId, 1.0f, arrowScale);	// 矢印の大きさ
			view.mainDraw.setRotation(spriteId, GLTools.radianToDegree(arrowAngle));	// 矢印の回転

			// Uses the current alpha, which keeps whatever value an earlier animation of this
			// instance left.
			view.mainDraw.setColor(spriteId, 1.0f, 1.0f, 1.0f, alpha);		// 透過率の設定

			// 状態の初期化
			phaseStart = System.currentTimeMillis();
			active = true;
	}

	/**
	 * GameViewへの参照をセットします。
	 * @param view
	 */
	public void setViewRef(GameView view) {
		this.viewRef = new WeakReference<GameView>(view);
	}

	/**
	 * 直前に指した駒の矢印アニメーションを表示する。
	 */
	@Override
	public void onNotify() {

		// There is nothing to update until showMoveArrow sets active.
		if( !active ) {
			return;
		}

		GameView gameView = getGameView();
		if( null == gameView ) {
			return;
		}

		// 透過率の変化
		if( 0 < duration ) {
			long delta = System.currentTimeMillis() - startTime;
			alpha = GLTools.interpolate(
					startAlpha, targetAlpha, duration, delta, 0);
			// Once delta reaches duration, the fade ends exactly at targetAlpha, and duration 0
			// marks it finished.
			if( duration <= delta ) {
				duration = 0;
				alpha = targetAlpha;
			}
		}

		// Update draw
		gameView.mainDraw.setColor(spriteId, 1.0f, 1.0f, 1.0f, alpha);

		// Update phase
		switch( phase ) {
		case 0:
			// Holds the current alpha for 1200 ms after phaseStart before fading out.
			if( System.currentTimeMillis() - phaseStart < 1200 ) {
				return;
			}

			startFade(0.0f, 400);
			++phase;
			break;
		case 1:
			if( isFading() ) {
				return;
			}

			startFade(1.0f, 400);
			++phase;
			break;
		case 2:
			if( isFading() ) {
				return;
			}

			// Restarting the hold timer closes the loop, so one blink cycle takes about 2000 ms
			// (1200 + 400 + 400).
			phaseStart = System.currentTimeMillis();
			phase = 0;
			break;
		default:
			return;
		}
	}

	public void hide() {
		GameView gameView = getGameView();
		if( null == gameView ) {
			return;
		}

		// Does nothing if the view has already been collected.
		gameView.mainDraw.remove(spriteId);
	}
}
