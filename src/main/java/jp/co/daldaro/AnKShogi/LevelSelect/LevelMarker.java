/*
 * Places and draws one level marker on a page grid of 100 cells, ten per row. The static helpers
 * turn a level into a cell center (getPosition) and a hit box (getBounds), and findLevelAt scans
 * those boxes to map a touch point back to a level. An instance owns one button sprite plus up to
 * three digit sprites and a star sprite in the view's drawer. updateLevel rebuilds the digits and
 * star when the level is on the current page, and otherwise only hides them.
 */
package jp.co.daldaro.AnKShogi.LevelSelect;

import android.graphics.PointF;
import android.graphics.RectF;

import java.lang.ref.WeakReference;

/** レベルマーカーの処理
 */
public class LevelMarker {
	
	/** 画面管理部 */
	private WeakReference<LevelSelectView> viewRef = null;
	
	/** ボタン Sprite ID */
	private int spriteId = 0;
	
	/** 数字 Sprite ID */
	private int[] digitSprites = {0, 0, 0};
	
	/** 星 Sprite ID */
	private int starSprite = 0;
	
	/** Level */
	private int level = 0;
	
	/** 星の表示指定 (0 は非表示) */
	private byte medal = 0;
	
	/** マーカー位置検出処理
	 */
	public static int findLevelAt(PointF pos, int page) {
		// Checks the page's levels page*100+1 through page*100+100 in order and returns the first
		// whose box holds the point, or -1 if none does.
		for (int i = 0; i < 100; ++i) {
			int level = page * 100 + i + 1;
			RectF rect = getBounds(level, page);
			
			if (rect.contains(pos.x, pos.y)) {
				return level;
			}
		}
		return -1;
	}
	   
	/** マーカー枠を計算したのち、マーカーのセンター座標を計算
	 */
	public static PointF getPosition(int level, int page) {
		// ページが違うので、座標は存在しない。
		if (LevelSelectView.pageFromLevel(level) != page) {
			return null;
		}
		
		// 座標 $NON-NLS-1$
		// 左端56 + 列間隔56 × 列
		// 上端38 + 行間隔52 × 行
		int idx = LevelSelectView.indexInPage(level);
		int dx = idx % 10;
		int dy = idx / 10;
		
		PointF c = new PointF();
		// For index 23 this gives column 3 and row 2, a top-left of (224, 142), and a center of
		// (251, 167) after the offsets below.
		c.x = dx * 56.0f + 56.0f;
		c.y = dy * 52.0f + 38.0f;

		// センター座標に変換
		c.x += 27.0f;
		c.y += 25.0f;
		
		return c;
	}
	
	/** マーカー領域を計算
	 */
	public static RectF getBounds(int level, int page) {
		PointF c = LevelMarker.getPosition(level, page);
		
		if (c == null) {
			return null;
		}
		
		RectF rect = new RectF();
		rect.left = c.x - 27.0f;
		rect.top = c.y - 25.0f;
		// The box is 54 by 50 inside a 56 by 52 cell pitch, so boxes on a page never overlap;
		// index 23 spans x 224 to 278 and y 142 to 192.
		rect.right = rect.left + 54.0f;
		rect.bottom = rect.top + 50.0f;

		return rect;
	}

	/** コンストラクタ
	 */
	public LevelMarker(LevelSelectView view) {
		setView(view);

		// スプライト作成
		spriteId = view.drawer.create(1);
		view.drawer.setTexture(this.spriteId, view.textures.handle, 0);
		view.drawer.setLayer(this.spriteId, 2);
		view.drawer.setTexRect(this.spriteId,
				   41.0f,
				   39.0f,
				   82.0f,
				   78.0f,
				   629,
				   68,
				   82,
				   78);
	}
	
	private void setView(LevelSelectView view)
	{
		viewRef = new WeakReference<LevelSelectView>(view);
	}

	private LevelSelectView getView()
	{
		if (viewRef != null) {
			return viewRef.get();
		} 
		return null;
	}
	
	public void refresh() {
		// Forcing is needed because updateLevel returns early when the level is unchanged.
		updateLevel(this.level, this.medal, true);
	}
	
	public void setLevel(int level, byte medal) {
		updateLevel(level, medal, false);
	}
	
	public void updateLevel(int level, byte medal, boolean forceUpdate) {
		// A new medal for the same level is ignored unless forceUpdate is set.
		if ((level == this.level) && !forceUpdate) {
			return;
		}

		this.level = level;
		this.medal = medal;

		LevelSelectView view = getView();

		// マーカーの位置を計算
		PointF c = LevelMarker.getPosition(level, view.currentPage);

		// c is non-null in this branch because it makes the same page test as getPosition; levels
		// of 0 or below stay hidden.
		if ((this.level > 0)
				&& (LevelSelectView.pageFromLevel(this.level)
						== view.currentPage)) {
			// 現在のページなので表示する
			view.drawer.setPosition(this.spriteId, c.x, c.y);
			view.drawer.setHidden(this.spriteId, false);
			
			// 既存の数字・星を削除する
			for (int i = 0; i < 3; ++i) {
				// Old digit and star sprites are removed first, so an update never leaves more
				// than three digits and one star; an id of 0 marks an empty slot.
				if (digitSprites[i] > 0) {
					view.drawer.remove(digitSprites[i]);
					digitSprites[i] = 0;
				}
			}

			if (starSprite > 0) {
				view.drawer.remove(starSprite);
				starSprite = 0;
			}

			// 描画開始位置指定
			float x = 0;
			float y = 0;
			
			// 数字の位置を決定 $NON-NLS-1$
			int[] digit = { 
					level % 10,
					level / 10 % 10,
					level / 100 % 10,
			};
			int d;
			
			// Level 123 puts its hundreds, tens and ones at x = c.x-30, c.x-10 and c.x+10. Level
			// 45 starts at c.x-20, and level 7 at c.x-10. Each digit is 20 wide and sits at y =
			// c.y-35.
			x = c.x - 30.0f;
			y = c.y - 39.0f + 4.0f;
			
			if (digit[2] > 0) {
				d = digit[2];
				digitSprites[2] = view.drawer.create(1);
				view.drawer.setTexture(digitSprites[2], view.textures.handle, 0);
				view.drawer.setLayer(digitSprites[2], 3);
				view.drawer.setTexRect(digitSprites[2], 
						0.0f,
						0.0f, 
						20.0f,
						22.0f,
						LevelSelectView.digitSrcs[d][0], 
						LevelSelectView.digitSrcs[d][1], 
						20, 
						22);
				view.drawer.setPosition(digitSprites[2], x, y);

				x += 20.0f;
			} else {
				x = c.x - 20.0f;
			}
			
			// Tens are drawn whenever a hundreds digit exists, so level 105 keeps its middle zero.
			if ((digit[1] > 0) || (digit[2] > 0)) {
				d = digit[1];
				digitSprites[1] = view.drawer.create(1);
				view.drawer.setTexture(digitSprites[1], view.textures.handle, 0);
				view.drawer.setLayer(digitSprites[1], 3);
				view.drawer.setTexRect(digitSprites[1], 
						0.0f,
						0.0f, 
						20.0f,
						22.0f,
						LevelSelectView.digitSrcs[d][0], 
						LevelSelectView.digitSrcs[d][1], 
						20, 
						22);
				view.drawer.setPosition(digitSprites[1], x, y);

				x += 20.0f;
			} else {
				x = c.x - 10.0f;
			}
			
			// 1の位の描画
			d = digit[0];
			digitSprites[0] = view.drawer.create(1);
			view.drawer.setTexture(digitSprites[0], view.textures.handle, 0);
			view.drawer.setLayer(digitSprites[0], 3);
			view.drawer.setTexRect(digitSprites[0], 
					0.0f,
					0.0f, 
					20.0f,
					22.0f,
					LevelSelectView.digitSrcs[d][0], 
					LevelSelectView.digitSrcs[d][1], 
					20, 
					22);
			view.drawer.setPosition(digitSprites[0], x, y);

			// 星の描画
			if (medal > 0) {
				// Medal 1 uses starSrcs[0], medal 2 uses starSrcs[1], and so on; the star is
				// placed at (c.x, c.y+12).
				starSprite = view.drawer.create(1);
				view.drawer.setTexture(starSprite, view.textures.handle, 0);
				view.drawer.setLayer(starSprite, 3);
				view.drawer.setTexRect(starSprite, 
						22.0f,
						22.0f, 
						44.0f, 44.0f,
						LevelSelectView.starSrcs[medal - 1][0], 
						LevelSelectView.starSrcs[medal - 1][1], 
						44, 44);
				view.drawer.setPosition(starSprite, 
						c.x, 
						c.y - 39.0f + 51.0f);
			}
		} else {
			// 範囲外なので表示しない
			view.drawer.setHidden(this.spriteId, true);

			// Hidden sprites keep their ids and are removed at the next on-page update.
			for (int i = 0; i < 3; ++i) {
				if (digitSprites[i] > 0) {
					view.drawer.setHidden(digitSprites[i], true);
				}
			}

			if (starSprite > 0) {
				view.drawer.setHidden(starSprite, true);
			}
		}
	}
}
