/*
 * Starts the program as a device would and prints what the title screen offers. It runs
 * LogoActivity until it starts MainActivity, sizes the title view at 640x960, then reads the
 * view's private button list by reflection. Each button with an id of 0 or more is tapped at the
 * centre of its bounds, and outcome reports a menu, a started screen, a link that leaves the
 * program, or nothing started.
 */
package jp.co.daldaro.AnKShogi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as a device would (LogoActivity, then MainActivity) and prints what the title
 * screen offers: each button's id and place, and what a tap on it does. Run it with the README's
 * start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Four seconds of looper time let the logo screen finish and start the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(logo).getNextStartedActivity();
		System.out.println("Logo screen done, started: " + next.getComponent().getShortClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ShogiGLView view = (ShogiGLView) main.findViewById(1001);
		// Create gets no GL object; only surface changed needs one.
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(GlStub.create(), 640, 960);
		System.out.println("Title screen (" + (MainActivity.isJapanese() ? "Japanese" : "English") + " layout):");

		// The button list is private, so it is read by reflection, along with each button's public
		// id and bounds fields.
		Field field = ShogiGLView.class.getDeclaredField("buttons");
		field.setAccessible(true);
		for (Object button : (List<?>) field.get(view)) {
			int id = button.getClass().getField("id").getInt(button);
			RectF bounds = (RectF) button.getClass().getField("bounds").get(button);
			// Buttons with a negative id are skipped.
			if (id < 0) {
				continue;
			}
			// A tap can leave input off, so it is turned back on before each button.
			view.inputEnabled = true;
			tap(view, MotionEvent.ACTION_DOWN, bounds);
			tap(view, MotionEvent.ACTION_UP, bounds);
			// Idling runs what the tap posted, such as showing a menu, before the outcome is read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("  button " + id + " at " + bounds.toShortString() + ": " + outcome(main));
		}
	}

	private static void tap(ShogiGLView view, int action, RectF bounds) {
		MotionEvent ev = MotionEvent.obtain(0, 0, action, bounds.centerX(), bounds.centerY(), 0);
		view.new TouchEventTask(ev).run();
	}

	private static String outcome(MainActivity main) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof IdentifiedDialog && dialog.isShowing()) {
			ListView list = firstList(dialog.getWindow().getDecorView());
			StringBuilder items = new StringBuilder("menu [");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				items.append(i > 0 ? ", " : "").append(list.getAdapter().getItem(i));
			}
			// The menu is dismissed so the next button's result is not mistaken for it.
			dialog.dismiss();
			return items.append("]").toString();
		}
		Intent started = shadowOf(main).getNextStartedActivity();
		if (started == null) {
			// Neither a menu nor an intent came from the tap.
			return "checks the subscription (billing stand-in: unpaid, no server menu)";
		}
		return started.getComponent() != null ? "opens " + started.getComponent().getShortClassName()
				: "leaves the program: " + started.getAction() + " " + started.getData();
	}

	/**
	 * Searches the view tree depth first and returns the first ListView, or null if there is none.
	 */
	private static ListView firstList(android.view.View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = firstList(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
