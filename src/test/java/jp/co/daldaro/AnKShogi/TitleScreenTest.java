/*
 * Checks the start of the program and the title screen: the logo screen, each button and menu,
 * resuming an autosave and the crash log. The helper tap turns layout coordinates into touches on
 * a 1080x1920 surface and waits until the view's queued events have run. The tests restore the
 * default uncaught exception handler and the locale afterwards, since MainActivity and some tests
 * change them.
 */
package jp.co.daldaro.AnKShogi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.daldaro.AnKShogi.Game.GameActivity;
import jp.co.daldaro.AnKShogi.Game.GameView;

/** Start of the program, the title screen's buttons and menus, autosave resume, crash log. */
@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {
	/**
	 * Kept because MainActivity installs its own default handler.
	 */
	private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();
	private final Locale savedLocale = Locale.getDefault();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
		Locale.setDefault(savedLocale);
	}

	/** Surface 1080x1920: the 640x960 layout is scaled by 1.6875 and moved down by 150. */
	static void tap(ShogiGLView view, float x, float y) throws InterruptedException {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// 1080 / 640 = 1.6875, and the scaled height 960 * 1.6875 = 1620 leaves (1920 - 1620)
			// / 2 = 150 above it.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * 1.6875f, y * 1.6875f + 150, 0));
		}
		CountDownLatch handled = new CountDownLatch(1);
		// Events queued on the view run in order, so once this one has counted down, the handling
		// queued for the touch before it has run.
		view.queueEvent(handled::countDown);
		assertTrue(handled.await(5, TimeUnit.SECONDS));
		// Then the main looper runs what that handling posted, such as showing a dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShogiGLView title(MainActivity main) {
		ShogiGLView view = (ShogiGLView) main.findViewById(1001);
		view.onSurfaceCreated(GlStub.create(), null);
		view.onSurfaceChanged(GlStub.create(), 1080, 1920);
		return view;
	}

	static ListView menuList(Dialog dialog) {
		// The menu's list is the first child of the dialog's content view.
		return (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String started(MainActivity main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getShortClassName()
				: intent.getAction() + " " + intent.getData();
	}

	@Test
	public void logoFadesIntoTheTitleWhoseButtonsDoWhatTheySay() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		assertNotNull(((ImageView) logo.logoView).getDrawable());
		// Four seconds let the fade-in, the wait and the fade-out all pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.INVISIBLE, logo.logoView.getVisibility());
		assertTrue(logo.isFinishing());
		Intent next = shadowOf(logo).getNextStartedActivity();

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		ShogiGLView view = title(main);

		tap(view, 320, 538);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof IdentifiedDialog && menu.isShowing());
		assertEquals(2, menuList(menu).getAdapter().getCount());
		// Input stays off while the menu is showing and is turned back on when it is dismissed.
		assertFalse(view.inputEnabled);
		menu.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.inputEnabled);
		// The menu did not start any screen.
		assertNull(shadowOf(main).getNextStartedActivity());

		tap(view, 320, 658);
		assertEquals(".SettingActivity", started(main));
		tap(view, 320, 718);
		assertNull(shadowOf(main).getNextStartedActivity()); // input stays off until onResume
		controller.pause().resume();
		tap(view, 320, 718);
		assertEquals(".HelpActivity", started(main));
		controller.pause().resume();
		// This button opens the program's store page.
		tap(view, 320, 920);
		assertEquals("android.intent.action.VIEW market://details?id=com.example.android.KanaShogi2", started(main));
		controller.pause().resume();
		// A tap outside every button leaves input on.
		tap(view, 50, 300);
		assertTrue(view.inputEnabled); // a tap outside every button
	}

	@Test
	public void leavingTheLogoBeforeItEndsStartsNothing() {
		ActivityController<LogoActivity> controller = Robolectric.buildActivity(LogoActivity.class).setup();
		// Robolectric ends the fade-in at once: the wait before the fade-out is pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(controller.get().handler.hasCallbacks(controller.get().fadeOutRunnable));
		// Destroying the screen removes the pending fade-out, so nothing is started later.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void japaneseTitleHasTheStoreAndMoreAppsButtons() throws Exception {
		Locale.setDefault(Locale.JAPAN);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ShogiGLView view = title(main);

		tap(view, 320, 842);
		assertEquals("android.intent.action.VIEW market://details?id=com.example.shogischool1", started(main));
		controller.pause().resume();
		tap(view, 592, 918);
		assertEquals("android.intent.action.VIEW https://apps.example/sp/app/listF/?from=kanas100&lang=ja", started(main));
	}

	@Test
	public void autosavedGameResumesWhenTheProgramStarts() throws Exception {
		// An empty autosave file is enough for MainActivity to resume the game.
		org.robolectric.RuntimeEnvironment.getApplication().openFileOutput("autosave.dat", 0).close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(GameView.OPEN_AUTOSAVE, intent.getIntExtra("openType", -1));
	}

	@Test
	public void uncaughtExceptionIsWrittenToTheBugLogThenHandedToTheDefaultHandler() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		// Set before MainActivity is built so its handler hands crashes on to this one.
		Thread.setDefaultUncaughtExceptionHandler((thread, th) -> handedOn[0] = th);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Throwable crash = new IllegalStateException("boom");
		// The default handler is now the one MainActivity installed.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn[0]);
		String log = new String(Files.readAllBytes(MainActivity.bugLogFile.toPath()), "UTF-8");
		// The bug log is written under the program's files folder.
		assertTrue(MainActivity.bugLogFile.getPath().startsWith(main.getFilesDir().getPath()));
		assertTrue(log.contains("java.lang.IllegalStateException: boom"));
		assertTrue(log.contains(crash.getStackTrace()[0].toString()));
	}
}
