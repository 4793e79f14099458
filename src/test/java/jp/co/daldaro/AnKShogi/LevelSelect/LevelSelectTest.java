/*
 * Robolectric tests of the level screen, mostly reached through NewGameActivity's level button.
 * open builds the activity from the request intent and calls the surface callbacks for a 1256x1136
 * surface. tap doubles board coordinates so tests can give points on the unzoomed 628x568 board.
 * doneAndConfirm hands the level screen's result back to NewGameActivity and confirms, and the
 * tests then read what was saved. Medal stars are counted from the view's sprites.
 */
package jp.co.daldaro.AnKShogi.LevelSelect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.daldaro.AnKShogi.DrawObject.GLDraw;
import jp.co.daldaro.AnKShogi.GlStub;
import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.MedalStorage;
import jp.co.daldaro.AnKShogi.NewGameActivity;
import jp.co.daldaro.AnKShogi.NewGameTest;
import jp.co.daldaro.AnKShogi.R;

/** Level selection: picking a level, the two-page variant, medal stars and their reset. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectTest {
	/**
	 * Stub shared by every surface callback and frame in this class.
	 */
	private final GL10 gl = GlStub.create();

	/** The level screen on a 1256x1136 surface, twice the 628x568 board. */
	private LevelSelectView open(Intent intent) {
		// Built from the intent NewGameActivity started, so the level view sees the same extras.
		LevelSelectView view = Robolectric.buildActivity(LevelSelectActivity.class, intent).setup().get().levelView;
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 1256, 1136);
		return view;
	}

	/** A tap on the point (x, y) of the unzoomed 628x568 board. */
	private static void tap(LevelSelectView view, float x, float y) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// The touch task runs right here rather than on the GL queue, so the level is set
			// before tap returns.
			view.new TouchTask(MotionEvent.obtain(0, 0, action, x * 2, y * 2, 0)).run();
		}
	}

	private static NewGameActivity newGame(int mode) {
		// mode 1 gives the variant whose choice is saved in comLevelLv300.
		return Robolectric.buildActivity(NewGameActivity.class, new Intent().putExtra("mode", mode)).setup().get();
	}

	private static IntentForResult levelRequest(NewGameActivity newGame) {
		// The level button starts the level screen for a result; the request is kept to route the
		// answer back.
		newGame.findViewById(R.id.button_level).performClick();
		return shadowOf(newGame).getNextStartedActivityForResult();
	}

	/** Done, the result handed back to NewGameActivity, then its confirm. */
	private static void doneAndConfirm(LevelSelectView view, NewGameActivity newGame, IntentForResult request) {
		Activity activity = (Activity) view.getContext();
		// Done must set RESULT_OK; the result intent is then delivered to NewGameActivity as its
		// reply to the request.
		activity.findViewById(R.id.button_done).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		shadowOf(newGame).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		// Button 2 confirms NewGameActivity, which saves the settings.
		newGame.findViewById(2).performClick();
	}

	/**
	 * Counts shown layer-1 sprites whose texture row is 23, the sprites this test counts as medal
	 * stars.
	 */
	private static int stars(LevelSelectView view) {
		int n = 0;
		for (GLDraw.Sprite s : view.drawer.sprites) {
			n += (s != null && s.layer == 1 && s.texY == 23 && !s.hidden) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void tapPicksALevelAndDoneReturnsIt() throws Exception {
		NewGameActivity newGame = newGame(0);
		IntentForResult request = levelRequest(newGame);
		LevelSelectView view = open(request.intent);

		// Level 57: column 6, row 5, centred at (419, 323). Auto zoom is on: the first tap zooms in.
		tap(view, 419, 323);
		// The first tap only starts the zoom, so the level is still 1.
		assertEquals(1, view.getLevel());
		// The zoom runs on the wall clock: after 250 ms one frame brings the scale to 2.
		Thread.sleep(250);
		view.onDrawFrame(gl);
		assertEquals(2.0f, view.getScale(), 0.001f);
		// Once zoomed, a tap at the same board point picks level 57.
		tap(view, 419, 323);
		assertEquals(57, view.getLevel());

		doneAndConfirm(view, newGame, request);
		// The chosen level reaches NewGameActivity's label and its saved settings.
		assertEquals("Lv.57", ((TextView) newGame.findViewById(R.id.textView_level)).getText().toString());
		assertEquals(57, NewGameTest.saved(newGame).comLevel);
	}

	@Test
	public void twoPageVariantTurnsFromLevel100ToLevel101() {
		// Auto zoom off, so a single tap picks a level.
		MainActivity.DisplaySettings display = new MainActivity.DisplaySettings();
		display.autoZoom = false;
		MainActivity.saveDisplaySettings(RuntimeEnvironment.getApplication(), display);
		MainActivity.GameSettings settings = new MainActivity.GameSettings();
		// A saved level of 100 opens on the first page.
		settings.comLevelLv300 = 100;
		MainActivity.saveGameSettings(RuntimeEnvironment.getApplication(), settings);

		NewGameActivity newGame = newGame(1);
		IntentForResult request = levelRequest(newGame);
		LevelSelectView view = open(request.intent);
		Activity activity = (Activity) view.getContext();
		assertEquals(0, view.currentPage);
		// On page 0 the back button 100 is off and the next button 101 is on; on page 1 it is the
		// other way round.
		assertFalse(activity.findViewById(100).isEnabled());
		assertTrue(activity.findViewById(101).isEnabled());

		activity.findViewById(101).performClick();
		assertEquals(1, view.currentPage);
		assertTrue(activity.findViewById(100).isEnabled());
		assertFalse(activity.findViewById(101).isEnabled());
		tap(view, 110, 63);
		assertEquals(100, view.getLevel()); // the gap between two levels
		tap(view, 83, 63);
		assertEquals(101, view.getLevel());

		doneAndConfirm(view, newGame, request);
		// The two-page variant saves its level in comLevelLv300.
		assertEquals(101, NewGameTest.saved(newGame).comLevelLv300);
	}

	@Test
	public void medalsShowAsStarsAndTheResetClearsThemAfterTheQuestion() throws Exception {
		MedalStorage medals = new MedalStorage();
		// Two levels have medals, of value 3 and 1, and each shows as one star.
		medals.setMedal(5, (byte) 3);
		medals.setMedal(100, (byte) 1);
		medals.writeFile(RuntimeEnvironment.getApplication());
		// Opened without NewGameActivity, using the level and type extras directly.
		LevelSelectView view = open(new Intent().putExtra("level", 5).putExtra("type", 0));
		Activity activity = (Activity) view.getContext();
		assertEquals(2, stars(view));

		// Button 2 asks first; the negative answer leaves the stars as they were.
		activity.findViewById(2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, stars(view));
		activity.findViewById(2).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Reset all medals?", ((TextView) question.findViewById(R.id.textView_text)).getText().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The drain lets the reset's queued GL work finish, and the idle runs the toast and any
		// posted tasks.
		CountDownLatch drained = new CountDownLatch(1);
		view.queueEvent(drained::countDown);
		assertTrue(drained.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, stars(view));
		assertEquals("Medals were reset.", ShadowToast.getTextOfLatestToast());
		MedalStorage reread = new MedalStorage();
		// The stored file is cleared too, not only the sprites.
		assertTrue(reread.readFile(activity));
		assertEquals(0, reread.getMedal(5));
	}
}
