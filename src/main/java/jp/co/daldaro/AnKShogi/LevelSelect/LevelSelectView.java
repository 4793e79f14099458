/*
 * Draws a level-select board of 100 levels per page on an OpenGL surface and lets the user pan,
 * zoom and tap a level. init loads the medal records chosen by layoutType, builds the background,
 * page-button and star sprites through GLDraw, shows the page and then hands the selected level to
 * a LevelMarker. Touch input arrives as TouchTask objects, which update downPoint, touchState,
 * savedMatrix, viewMatrix and flingVelocity. onDrawFrame advances any ScaleAnimation, eases
 * viewMatrix back into range when no drag is active, and draws through viewMatrix applied on top
 * of screenMatrix. screenToLocal inverts that same pair of matrices to turn a tap into board
 * coordinates.
 */
package jp.co.daldaro.AnKShogi.LevelSelect;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.daldaro.AnKShogi.DrawObject.GLDraw;
import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.MedalData;
import jp.co.daldaro.AnKShogi.MedalStorage;
import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.TextureManager;
import jp.co.daldaro.AnKShogi.event.Observer;

/**
 * 
 * 級指定画面を描画と処理
 *
 */
public class LevelSelectView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public static final int[][] digitSrcs = {
		{629, 0}, {650, 0}, {671, 0}, {692, 0}, {713, 0},
		{734, 0}, {755, 0}, {776, 0}, {797, 0}, {818, 0},
		};

	/**
	 * Source x,y of each 46x28 page-button cell for the horizontal button row, indexed by button 0
	 * to 9, stepping 47 px across the texture.
	 */
	public static final int[][] levelNumSrcs = {
		{0, 569}, {47, 569}, {94, 569}, {141, 569}, {188, 569},
		{235, 569}, {282, 569}, {329, 569}, {376, 569}, {423, 569},
	};

	/**
	 * Same cells for the vertical button column, read from the row 29 px lower.
	 */
	public static final int[][] levelNumSrcsAlt = {
		{0, 598}, {47, 598}, {94, 598}, {141, 598}, {188, 598},
		{235, 598}, {282, 598}, {329, 598}, {376, 598}, {423, 598},
	};

	/**
	 * Star cells of 44x44, indexed by medal - 1, so only medals 1 to 5 have a star.
	 */
	public static final int[][] starSrcs = {
		{629, 23}, {674, 23}, {719, 23}, {764, 23}, {809, 23},
		};

	/**
	 * Loaded into texture slots 0 and 1; setPage picks the slot equal to currentPage.
	 */
	public static final int[] configImageIds = {
		R.drawable.config_main_1, R.drawable.config_main_2
	};


	/**
	 * Set in onSurfaceChanged and zero before it, so setScale's pivot and clampTransform's bounds
	 * depend on a surface having been sized.
	 */
	int viewWidth;
	int viewHeight;
	private float pinchDistance;

	/**
	 * 1 reads and writes MedalData records; any other value uses MedalStorage.
	 */
	private int layoutType = 0;
	public int currentPage = 0;

	/**
	 * screenMatrix fits the 628x568 virtual board into the view; viewMatrix holds the user's zoom
	 * and pan on top of it; savedMatrix is the viewMatrix snapshot taken at touch down.
	 */
	private Matrix screenMatrix = new Matrix();
	private Matrix viewMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * 0 means no drag yet (a release counts as a tap), 1 means dragging after the 20 px threshold,
	 * 2 is the pinch branch in TouchTask.
	 */
	private int touchState = 0;
	private PointF downPoint = new PointF();
	private PointF lastDragPoint = new PointF();
	/**
	 * Per-frame scroll in screen pixels, the last drag step with its sign reversed; clampTransform
	 * adds it to the negated translation, so the view keeps sliding the way it was dragged.
	 */
	float[] flingVelocity = {0, 0};

	/**
	 * Stops the ACTION_UP that ends a two-finger tap from also being handled as a single tap.
	 */
	private boolean twoFingerTapped = false;

	private int backgroundId;
	/**
	 * Row 0 holds the horizontal button sprites and row 1 the vertical ones, 10 each.
	 */
	private int[][] pageButtonIds = new int[2][10];
	public GLDraw drawer = null;

	public TextureManager textures = null;
	/**
	 * Star sprites of the current page; they are removed and recreated whenever the page changes.
	 */
	private ArrayList<Integer> spriteIds = new ArrayList<Integer>();

	private LevelMarker marker = null;


	private MedalStorage standardRecords = new MedalStorage();
	private MedalData alternateRecords = new MedalData();


	private int selectedLevel = 0;

	/**
	 * Non-null only while an animation runs; onNotify clears it on the last step, and animateScale
	 * ignores new requests until then.
	 */
	private ScaleAnimation scaleAnimation = null;


	/**
	 * コンストラクタ
	 */
	public LevelSelectView(Context context) {
		super(context);
	}


	/**
	 * 初期化処理
	 */
	public void init(int level, int layoutType) {
		// textures is created before setRenderer because onSurfaceCreated, which the GL thread
		// calls, loads into it.
		ShogiUtils.logTrace(String.valueOf(this) + "::init");

		selectedLevel = level;
		this.layoutType = layoutType;

		// 得点データを記録ファイルから読み込む
		if (this.layoutType == 1) {
			alternateRecords.loadFromFile(getContext());
		} else {
			standardRecords.readFile(getContext());
		}

		// 描画用クラスの初期化
		drawer = new GLDraw(4);

		textures = new TextureManager(this, 2);

		setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
		setRenderer(this);
		setClickable(true);

		// タッチリスナーを設定
		this.setOnTouchListener(new BoardTouchListener(this));

		// Full 628x568 background on layer 0, below the buttons and stars on layer 1; its texture
		// is assigned in setPage.
		int s = drawer.create(1);
		drawer.setLayer(s, 0);
		drawer.setTexRect(s, 0.0f, 0.0f, 628, 568, 0, 0, 628, 568);
		backgroundId = s;

		// Button i sits at (60 + 56i, 6) in the row and at (8, 47 + 52i) in the column; for
		// example, button 3 is at (228, 6) and at (8, 203).
		for (int i = 0; i < 10; i++) {
			int s1 = drawer.create(1);
			drawer.setLayer(s1, 1);
			drawer.setTexRect(s1, 0.0f, 0.0f, 46, 28, levelNumSrcs[i][0], levelNumSrcs[i][1], 46, 28);
			drawer.setPosition(s1, 60.0f + 56 * i, 6.0f);
			pageButtonIds[0][i] = s1;

			int s2 = drawer.create(1);
			drawer.setLayer(s2, 1);
			drawer.setTexRect(s2, 0.0f, 0.0f, 46, 28, levelNumSrcsAlt[i][0], levelNumSrcsAlt[i][1], 46, 28);
			drawer.setPosition(s2, 8.0f, 47.0f + 52 * i);
			pageButtonIds[1][i] = s2;
		}


		// setPage runs while marker is still null, so its marker.refresh() is skipped. The
		// level is set on the marker only after it exists.
		int page = LevelSelectView.pageFromLevel(level);
		this.setPage(page);

		this.marker = new LevelMarker(this);

		// selectLevel needs marker to exist; a level of 0 or less leaves the marker without a
		// level.
		this.selectLevel(level);

	}


	/*
	 Java の%演算子は、被除数が負の値だとマイナスの数値を返してしまう。Pythonなどとは違うので注意が必要。
	 */
	public static int indexInPage(int level) {
		// Maps a 1-based level to its slot on the page: 1 gives 0, 100 gives 99 and 101 gives 0
		// again, while level 0 gives -1.
		return (level - 1) % 100;
	}

	/**
	 * Inverse of indexInPage and pageFromLevel; for example, page 1, index 0 gives 101.
	 */
	public static int levelFrom(int page, int index) {
		return page * 100 + index + 1;
	}

	public static int pageFromLevel(int level) {
		// Integer division truncates toward zero, so levels 1 to 100 give page 0 and level 250
		// gives page 2.
		return (level - 1) / 100;
	}


	/**
	 * ２つのポイント間の中点を求める
	 * 
	 * @param mid	結果ポイント
	 * @param pt1	入力ポイント１
	 * @param pt2	入力ポイント２
	 */
	private void computeMidPoint(PointF mid, PointF pt1, PointF pt2) {
		float x = pt1.x + pt2.x;
		float y = pt1.y + pt2.y;

		x = x / 2;
		y = y / 2;
		mid.set(x, y);
		ShogiUtils.logDebug("culcMidPoint pt0=(" + pt1.x + "," + pt1.y + ") pt1=(" + pt2.x + "," + pt2.y + ") pt=(" + x + "," + y + ")");
	}
	/**
	 * ２つのポイント間の距離を求める
	 * 
	 * @param pt1	入力ポイント１
	 * @param pt2	入力ポイント２
	 */
	private float distance(PointF pt1, PointF pt2) {
		float x = pt1.x - pt2.x;
		float y = pt1.y - pt2.y;
		return (float)Math.sqrt(x * x + y * y);
	}


	/*
	 * 指定レベルの得点を選択（レベルマーカーを表示）する。
	 */
	private void selectLevel(int level) {
		// Non-positive levels are ignored, keeping the previous selection and marker.
		if (level <= 0) { return; }

		this.selectedLevel = level;
		byte medal;


		if (this.layoutType == 1) {
			medal = alternateRecords.getMedal(level);
		} else {
			medal = standardRecords.getMedal(level);
		}

		this.marker.setLevel(level, medal);
	}



	/*
	 * 指定した盤面座標のレベルを選択する。
	 */
	private void selectLevelAt(PointF location) {
		// location must already be in board coordinates, as handleSingleTap receives them from
		// screenToLocal.
		int level = LevelMarker.findLevelAt(location, this.currentPage);
		this.selectLevel(level);
	}



	/*
	 * ビューの変換を伸縮限界内に、移動範囲を画面内に制限する
	 */
	private void clampTransform() {
		float[] values = new float[9];
		viewMatrix.getValues(values);

		// x and y are how far the view has scrolled into the zoomed content, the negated
		// translation.
		float x = -values[Matrix.MTRANS_X];
		float y = -values[Matrix.MTRANS_Y];

		// Scale outside 1 to 2 is eased back by 70% of the overshoot per call rather than snapped;
		// for example, 2.5 becomes 2.15 and then 2.045, and 0.5 becomes 0.85.
		if (values[Matrix.MSCALE_X] > 2 || values[Matrix.MSCALE_Y] > 2) {
			values[Matrix.MSCALE_X] -= (values[Matrix.MSCALE_X] - 2) * (float)0.7;
			values[Matrix.MSCALE_Y] -= (values[Matrix.MSCALE_Y] - 2) * (float)0.7;
		}

		if (values[Matrix.MSCALE_X] < 1 || values[Matrix.MSCALE_Y] < 1) {
			values[Matrix.MSCALE_X] += (1 - values[Matrix.MSCALE_X]) * (float)0.7;
			values[Matrix.MSCALE_Y] += (1 - values[Matrix.MSCALE_Y]) * (float)0.7;
		}

		// Reaching the left or top edge ends the fling on that axis.
		if (x < 0) {
			flingVelocity[0] = 0;
			x = 0;
		}

		if (y < 0) {
			flingVelocity[1] = 0;
			y = 0;
		}


		// The largest scroll is view size × (scale - 1); for example, width 1000 at scale 2 allows
		// x up to 1000, and scale 1 forces x to 0.
		if (viewWidth + x > viewWidth * values[Matrix.MSCALE_X]) {
			x = viewWidth * values[Matrix.MSCALE_X] - viewWidth;
			flingVelocity[0] = 0;
		}

		if (viewHeight + y > viewHeight * values[Matrix.MSCALE_Y]) {
			y = viewHeight * values[Matrix.MSCALE_Y] - viewHeight;
			flingVelocity[1] = 0;
		}


		// Fling only moves the view when no drag is active, and it decays by 0.9 per call, for
		// example 20, 18, 16.2, until it drops below 1 px and stops.
		if (touchState == 0) {
			x += flingVelocity[0];
			y += flingVelocity[1];
			flingVelocity[0] *= (float)0.9;
			flingVelocity[1] *= (float)0.9;
			if (Math.abs(flingVelocity[0]) < 1.0) {
				flingVelocity[0] = 0;
			}
			if (Math.abs(flingVelocity[1]) < 1.0) {
				flingVelocity[1] = 0;
			}
		}

		values[Matrix.MTRANS_X] = -x;
		values[Matrix.MTRANS_Y] = -y;
		viewMatrix.setValues(values);
	}


	/**
	 * Replaces the star sprites with one per level on the current page whose medal is 1 to 5;
	 * medal 0 and values from 6 up get no star.
	 */
	private void rebuildLevelSprites() {

		// Removes from the end so the remaining list indexes stay valid.
		for (int i = spriteIds.size() - 1; i >= 0; i--) {
			int n = spriteIds.get(i);
			drawer.remove(n);
			spriteIds.remove(i);
		}

		int medal;

		for (int idx = 0; idx < 100; idx++) {
			int thisLevel = levelFrom(this.currentPage, idx);

			if (this.layoutType == 1) {
				medal = alternateRecords.getMedal(thisLevel);
			} else {
				medal = standardRecords.getMedal(thisLevel);
			}

			if (medal <= 0 || medal >= 6) { continue; }
			PointF p = LevelMarker.getPosition(thisLevel, this.currentPage);
			int s = drawer.create(1);
			drawer.setLayer(s, 1);
			drawer.setTexRect(s, 22.0f, 22.0f, 44, 44, starSrcs[medal - 1][0], starSrcs[medal - 1][1], 44, 44);
			// Stars always use texture slot 0, whatever the page.
			drawer.setTexture(s, textures.handle, 0);
			drawer.setPosition(s, p.x, p.y);
			spriteIds.add(new Integer(s));
		}
	}



	/**
	 * 画面座標を盤面座標に変換する
	 * 
	 * @param screenPoint
	 * @return 盤面座標
	 */
	public PointF screenToLocal(PointF screenPoint) {
		PointF local = new PointF(screenPoint.x, screenPoint.y);

		Matrix m = new Matrix();
		// postConcat in this order applies screenMatrix first and viewMatrix after it, the same
		// order onDrawFrame draws with.
		m.postConcat(this.screenMatrix);
		m.postConcat(viewMatrix);

		float[] values = new float[9];
		m.getValues(values);

		// 平行移動の値を取得
		float mtx = values[Matrix.MTRANS_X];
		float mty = values[Matrix.MTRANS_Y];

		// 拡大の値を取得
		float msx = values[Matrix.MSCALE_X];
		float msy = values[Matrix.MSCALE_Y];

		// Only scale and translation are inverted, as local = (screen - t) / s; for example, t =
		// (100, 0) and s = 2 map (300, 50) to (100, 25).
		local.x -= mtx;
		local.y -= mty;

		local.x = (local.x / msx);
		local.y = (local.y / msy);

		return local;
	}




	/**
	 * 得点リセット
	 */
	public void resetMedals() {
		// 記録をリセット
		if (this.layoutType == 1) {
			alternateRecords.clearMedals();
			// Cleared records are saved at once, so the reset survives a restart.
			alternateRecords.saveToFile(this.getContext());
		} else {
			standardRecords.clearMedals();
			standardRecords.writeFile(this.getContext());
		}

		// スプライトを削除する
		for (int i = spriteIds.size() - 1; i >= 0; i--) {
			int n = spriteIds.get(i);
			drawer.remove(n);
			spriteIds.remove(i);
		}

		// marker is null until init creates it.
		if (this.marker != null) {
			byte medal;
			if (this.layoutType == 1) {
				medal = alternateRecords.getMedal(this.selectedLevel);
			} else {
				medal = standardRecords.getMedal(this.selectedLevel);
			}
			this.marker.updateLevel(this.selectedLevel, medal, true);
		}

	}



	/**
	 * Starts a 200 ms linear zoom to newScale around a pivot given in screen pixels; a call made
	 * while an animation runs is dropped.
	 */
	public void animateScale(float newScale, float pivotX, float pivotY) {

		ShogiUtils.logTrace(String.valueOf(this) + "::setScale");
		// アニメ実行中に setScale() が呼ばれた場合は無視してしまう
		if (scaleAnimation != null) { return; }
		scaleAnimation = new ScaleAnimation();
		scaleAnimation.start(newScale, 200, pivotX, pivotY);
	}



	/**
	 * タップした座標のレベルを選択する
	 * 
	 * @param pt_local 盤面座標
	 * @param pt_screen 画面座標
	 */
	public void handleSingleTap(PointF pt_local, PointF pt_screen) {
		ShogiUtils.logTrace(String.valueOf(this) + "::handleSingleTapAtLocation");

		// ２アクションモードが有効
		if (this.zoomIn(pt_screen)) { return; }

		selectLevelAt(pt_local);

		this.zoomOut(pt_screen);
	}



	/**
	 * 盤面クラス開放
	 */
	public void release() {
		ShogiUtils.logTrace(String.valueOf(this) + "::dealloc");

		// After this the view has no drawer or textures and cannot draw again.
		drawer.release();
		drawer = null;

		textures.release();
	}



	/**
	 * ズームアウト
	 *
	 * @return モードの有効無効
	 */
	public boolean zoomOut(PointF pt_screen) {

		// Returns true whenever auto-zoom is on and scale is above 1.5, even if animateScale drops
		// the request because an animation is running.
		if (!canZoom()) { return false; }

		if (this.getScale() <= 1.5) { return false; }

		// A null point zooms around the view centre through setScale.
		if (pt_screen == null) {
			this.setScale(1);
		} else {
			this.animateScale(1, pt_screen.x, pt_screen.y);
		}

		return true;
	}



	/**
	 * ズーム設定が有効か調べる
	 * 
	 * @return 設定の有効無効
	 */
	public boolean canZoom() {
		// Settings are reloaded on every call, so a change takes effect on the next tap.
		MainActivity.DisplaySettings disp = new MainActivity.DisplaySettings();
		MainActivity.loadDisplaySettings(getContext(), disp);
		return disp.autoZoom;
	}



	/**
	 * ズームイン
	 *
	 * @return モードの有効無効
	 */
	public boolean zoomIn(PointF pt_screen) {

		if (!canZoom()) { return false; }

		// 1.5 lies midway between the two zoom steps 1 and 2, so it decides which way a tap zooms.
		if (this.getScale() <= 1.5) {
			if (pt_screen == null) {
				this.setScale(2);
			} else {
				this.animateScale(2, pt_screen.x, pt_screen.y);
			}
			return true;
		}
		return false;
	}



	/**
	 * 2アクションタップ設定が有効か調べる
	 * 
	 * @return 設定の有効無効
	 */
	public boolean canTwoFingerTapZoom() {
		MainActivity.DisplaySettings disp = new MainActivity.DisplaySettings();
		MainActivity.loadDisplaySettings(getContext(), disp);
		return disp.twoFingerTapZoom;
	}



	/**
	 * 級位取得
	 * 
	 * @return 級位
	 */
	public int getLevel() {
		return this.selectedLevel;
	}

	/**
	 * Returns the x scale only; every change this class makes to viewMatrix scales x and y
	 * equally.
	 */
	public float getScale() {
		float[] values = new float[9];
		viewMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}


	/**
	 * Each frame advances the animation, lets clampTransform ease the view back when no drag is
	 * active, and draws. The GL stack becomes viewTranslate·viewScale·screenTranslate·screenScale,
	 * so a board point is fitted to the screen first and then zoomed and panned, matching
	 * screenToLocal.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (scaleAnimation != null) {
			scaleAnimation.onNotify();
		}

		// During a drag, TouchTask calls clampTransform itself after each event.
		if (touchState == 0) {
			clampTransform();
		}

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// ToDo アフィン変換行列による計算を見直す
		gl.glPushMatrix();
		Matrix m1 = new Matrix();
		m1.postConcat(viewMatrix);
		float[] values1 = new float[9];
		m1.getValues(values1);

		// 平行移動の値を取得
		float mtx1 = values1[Matrix.MTRANS_X];
		float mty1 = values1[Matrix.MTRANS_Y];

		// 拡大の値を取得
		float msx1 = values1[Matrix.MSCALE_X];
		float msy1 = values1[Matrix.MSCALE_Y];
		gl.glTranslatef(mtx1, mty1, 0);
		gl.glScalef(msx1, msy1, 1f);

		gl.glPushMatrix();
		Matrix m2 = new Matrix();
		m2.postConcat(this.screenMatrix);
		float[] values2 = new float[9];
		m2.getValues(values2);

		// 平行移動の値を取得
		float mtx2 = values2[Matrix.MTRANS_X];
		float mty2 = values2[Matrix.MTRANS_Y];

		// 拡大の値を取得
		float msx2 = values2[Matrix.MSCALE_X];
		float msy2 = values2[Matrix.MSCALE_Y];
		gl.glTranslatef(mtx2, mty2, 0);
		gl.glScalef(msx2, msy2, 1f);

		// 描画処理実行
		gl.glPushMatrix();
		drawer.draw();
		gl.glPopMatrix();

		gl.glPopMatrix();

		gl.glPopMatrix();
	}



	/**
	 * Fits the virtual 628x568 board with one uniform scale and centres it on the other axis. For
	 * example, at 1280x720 scaley is about 1.268, which is below scalex, so the board is about 796
	 * px wide and shifted about 242 px right.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		ShogiUtils.logTrace(String.valueOf(this) + "::onSurfaceChanged");


		viewWidth = width;
		viewHeight = height;

		float scalex = (float)width / 628;
		float scaley = (float)height / 568;

		ShogiUtils.logDebug("width = " + width + " height = " + height);
		ShogiUtils.logDebug("VIRTUAL_WIDTH = 628 VIRTUAL_HEIGHT = 568");
		ShogiUtils.logDebug("scaleX = " + scalex + " scaleY = " + scaley);

		screenMatrix.reset();

		// ToDo 処理を見直す
		if (scaley < scalex) {
			screenMatrix.postScale(scaley, scaley);
			screenMatrix.postTranslate((width - scaley * 628) / 2, 0);
		} else {
			screenMatrix.postScale(scalex, scalex);
			screenMatrix.postTranslate(0, (height - scalex * 568) / 2);
		}

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// top = 0 and bottom = height make y grow downward in pixels, the same as touch
		// coordinates.
		gl.glOrthof(0, width, height, 0, 0.5f, -0.5f);
	}


	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		ShogiUtils.logTrace(String.valueOf(this) + "::onSurfaceCreated");

		// Runs on the GL thread, and again whenever the GL context is recreated, so both textures
		// are loaded here rather than in init.
		textures.createTexture(0, configImageIds[0]);
		textures.createTexture(1, configImageIds[1]);

	}


	/**
	 * 表示するページを設定する
	 */
	public void setPage(int page) {

		this.currentPage = page;

		// Stars come first, then the background and buttons switch to the texture slot of this
		// page.
		this.rebuildLevelSprites();

		drawer.setTexture(backgroundId, textures.handle, this.currentPage);

		for (int i = 0; i < 10; i++) {
			drawer.setTexture(pageButtonIds[0][i], textures.handle, this.currentPage);
			drawer.setTexture(pageButtonIds[1][i], textures.handle, this.currentPage);
		}

		if (this.marker != null) {
			marker.refresh();
		}
	}



	/**
	 * 画面中央を中心に拡大率を変更する
	 */
	public void setScale(float scale) {
		// Integer division takes the centre, for example 1081 / 2 = 540.
		animateScale(scale, viewWidth / 2, viewHeight / 2);
	}



	/**
	 * Changes the zoom linearly over time; onDrawFrame steps it once per frame rather than through
	 * a timer.
	 */
	public class ScaleAnimation extends Observer {
		private long startTime;
		public long durationMs;
		public float targetScale = 1;
		public float startScale = 1;
		public float pivotX;
		public float pivotY;

		public ScaleAnimation() {
		}

		/**
		 * The starting scale is the current x scale, so an animation continues from wherever a
		 * pinch or clamp left the zoom.
		 */
		public void start(float newScale, long duration, float pivotX, float pivotY) {
			this.targetScale = newScale;
			this.durationMs = duration;
			this.pivotX = pivotX;
			this.pivotY = pivotY;

			startTime = System.currentTimeMillis();

			float[] values = new float[9];
			viewMatrix.getValues(values);
			this.startScale = values[Matrix.MSCALE_X];
		}



		/**
		 * 通知された時に行う処理
		 */
		@Override
		public void onNotify() {
			long currentTime = System.currentTimeMillis();

			long diff = currentTime - startTime;

			// For example, from 1 to 2 over 200 ms, 50 ms in gives 1.25; from 200 ms on, the scale
			// snaps to the target and the field is cleared.
			float scale = startScale + (targetScale - startScale) * ((float)diff / (float)durationMs);

			if (diff >= durationMs) {
				scaleAnimation = null;
				scale = targetScale;
			}

			// (pivotX, pivotY)を中心に拡大
			// setScale replaces the whole matrix, so any pan is dropped while animating.
			// clampTransform then pulls the translation back into range.
			viewMatrix.setScale(scale, scale, pivotX, pivotY);
		}
	}



	/**
	 * Copies the action, the primary point and every pointer out of a MotionEvent when built, so
	 * run works on copies. run updates the shared gesture state and ends with clampTransform.
	 */
	class TouchTask implements Runnable {
		public int action = 0;
		// タッチポイント
		public PointF location = null;
		// 検出したタッチポイント
		public ArrayList<PointF> pointers = new ArrayList<PointF>();
		public TouchTask(MotionEvent evt) {
			this.action = evt.getAction();
			this.location = new PointF(evt.getX(), evt.getY());
			int count = evt.getPointerCount();
			for (int i = 0; i < count; i++) {
				PointF pt = new PointF(evt.getX(i), evt.getY(i));
				this.pointers.add(pt);
			}
		}


		public void run() {
			// ACTION_MASK strips the pointer index, so any finger lifting matches
			// ACTION_POINTER_UP.
			switch (this.action & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// Drags are measured from this point and this matrix, not step by step.
				downPoint.set(this.location.x, this.location.y);
				lastDragPoint.set(this.location.x, this.location.y);
				savedMatrix.set(viewMatrix);
				break;

			case MotionEvent.ACTION_UP:
				// A release counts as a tap only if the finger never passed the 20 px threshold
				// and no two-finger tap happened; both flags are reset either way.
				if (touchState == 0 && twoFingerTapped == false ) {
					ShogiUtils.logDebug("Tap!");
					// ローカル座標に変換する
					PointF localPoint = screenToLocal(this.location);
					ShogiUtils.logDebug("display x =" + this.location.x + " y =" + this.location.y);
					ShogiUtils.logDebug("draw x =" + localPoint.x + " y =" + localPoint.y);
					handleSingleTap(localPoint, this.location);
				}
				touchState = 0;
				twoFingerTapped = false;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				// While two or more fingers are down, any finger lifting toggles the zoom between
				// 1 and 2 around their midpoint.
				if (pointers.size() >= 2 && canTwoFingerTapZoom() == true) {
					PointF pt = new PointF();
					computeMidPoint(pt, this.pointers.get(0), this.pointers.get(1));
					float scale;
					float[] values = new float[9];
					viewMatrix.getValues(values);

					if (values[Matrix.MSCALE_X] > 1.5) {
						scale = 1;
					} else {
						scale = 2;
					}

					animateScale(scale, pt.x, pt.y);

					twoFingerTapped = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchState == 0) {
					float delta_x = this.location.x - downPoint.x;
					float delta_y = this.location.y - downPoint.y;

					// 20 px of movement in either axis is the slop before a drag starts.
					if (delta_x < -20|| delta_x > 20 || delta_y < -20 || delta_y > 20) {
						touchState = 1;
					}
				}

				if (touchState == 1) {
					// Restoring savedMatrix and adding the whole offset from downPoint keeps
					// repeated MOVE events from adding up.
					viewMatrix.set(savedMatrix);
					float x = this.location.x - downPoint.x;
					float y = this.location.y - downPoint.y;

					viewMatrix.postTranslate(x, y);
					flingVelocity[0] = lastDragPoint.x - this.location.x;
					flingVelocity[1] = lastDragPoint.y - this.location.y;
					lastDragPoint.set(this.location.x, this.location.y);
				} else if (touchState == 2 && pointers.size() >= 2) {
					// The pinch scale is the ratio to the previous finger distance, and the
					// midpoint shift pans. A step that would leave zoom 1 to 2 is discarded, and
					// savedMatrix is updated after each event, so a pinch builds up step by step,
					// unlike a drag.
					float newPinchDistance = distance(pointers.get(0), pointers.get(1));
					float pinchScale = newPinchDistance / pinchDistance;
					pinchDistance = newPinchDistance;
					PointF pt = new PointF();
					computeMidPoint(pt, this.pointers.get(0), this.pointers.get(1));
					float x = pt.x - downPoint.x;
					float y = pt.y - downPoint.y;
					downPoint.set(pt);

					Matrix temp = new Matrix(savedMatrix);
					temp.postScale(pinchScale, pinchScale, downPoint.x, downPoint.y);
					temp.postTranslate(x, y);

					float[] values = new float[9];
					temp.getValues(values);
					if ( values[Matrix.MSCALE_X] <= 2 && values[Matrix.MSCALE_Y] <= 2 &&
							values[Matrix.MSCALE_X] >= 1 && values[Matrix.MSCALE_Y] >= 1 ) {
						viewMatrix.set(temp);
					}
					savedMatrix.set(viewMatrix);
				}

				break;

			}
			clampTransform();
		}
	}

}
