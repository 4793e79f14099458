/*
 * Base class for Robolectric tests that run the game activity and its GL view with no device. The
 * setup step saves display settings with auto zoom off and makes fake media players report a 100
 * ms length. A test saves game settings or writes a record file, then calls open, which builds the
 * activity and calls the surface callbacks by hand. The helpers then pump the GL event queue
 * (drain), the main looper and frames (runUntil) until a condition on the view holds. The fields a
 * and v are null until open has run, so every helper that uses them needs open first.
 */
package jp.co.daldaro.AnKShogi.Game;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.co.daldaro.AnKShogi.GlStub;
import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;

/** Drives the game screen as the device would: GL callbacks, the GL event queue, the main looper. */
abstract class GameScreenHarness {
	/**
	 * Settings and record files written through this context are the ones the activity reads when
	 * it opens.
	 */
	final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * GL10 that does nothing, so renderer callbacks can run without a GL device.
	 */
	final GL10 gl = GlStub.create();
	/**
	 * These three fields are set by open and replaced each time open is called again.
	 */
	ActivityController<GameActivity> ctl;
	GameActivity a;
	GameView v;

	@Before
	public void voicesAndNoAutoZoom() {
		// Every media player created after this reports a length of 100 ms and no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		MainActivity.DisplaySettings d = new MainActivity.DisplaySettings();
		// Saved before any activity is built, so the screen reads it when it opens.
		d.autoZoom = false;
		MainActivity.saveDisplaySettings(ctx, d);
	}

	/** What NewGameActivity saves: vsType 1 two people, else the person plays side teban. */
	void newGameSettings(int vsType, int teban, int level) {
		// Only the four fields set below differ from the defaults, and they take effect at the
		// next open.
		MainActivity.GameSettings s = new MainActivity.GameSettings();
		s.vsType = vsType;
		s.teban = teban;
		s.comLevel = level;
		MainActivity.saveGameSettings(ctx, s);
	}

	GameActivity open(int openType, String file) {
		// openType 0 starts a new game from the saved settings; for OPEN_FILE, file names a record
		// in the app's private files; file may be null.
		Intent intent = new Intent(ctx, GameActivity.class).putExtra("openType", openType).putExtra("openFile", file);
		// setup runs the activity through create, start and resume before the view is fetched.
		ctl = Robolectric.buildActivity(GameActivity.class, intent).setup();
		a = ctl.get();
		v = a.gameView;
		// Called in the order a GL surface would call them: created, then sized 640x872.
		v.onSurfaceCreated(gl, null);
		v.onSurfaceChanged(gl, 640, 872);
		return a;
	}

	/**
	 * Queues a countdown behind every event already on the GL queue; the queue runs in order, so
	 * once the countdown runs all earlier events have run. The test fails if that takes more than
	 * 5 seconds.
	 */
	void drain() throws Exception {
		CountDownLatch l = new CountDownLatch(1);
		v.queueEvent(l::countDown);
		assertTrue(l.await(5, TimeUnit.SECONDS));
	}

	/** Frames, GL events and main-looper tasks, 50 ms apart, until c holds. */
	void runUntil(BooleanSupplier c) throws Exception {
		// At most 300 rounds, each advancing the looper clock by 50 ms, which is 15 s of looper
		// time before the test fails.
		for (int i = 0; i < 300; i++) {
			drain();
			// Due main-looper tasks run before the check, so a state set by a posted task is seen.
			shadowOf(Looper.getMainLooper()).idle();
			// Checked before drawing, so a condition that already holds returns without another
			// frame.
			if (c.getAsBoolean()) {
				return;
			}
			v.onDrawFrame(gl);
			// The looper clock and the wall clock both advance each round.
			Thread.sleep(10);	// the animations run on the wall clock
			// Advances Robolectric's clock by 50 ms and runs every task that falls due by then.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// The message shows the current work object, the move number and the record length, to
		// show where play stopped.
		fail("stuck in " + v.work + " tesu " + v.tesu + " of " + v.record.moves.size());
	}

	/**
	 * True when a work object exists, it is in this mode and the move number is tesu; the tests
	 * use mode 2 as the person's turn, so waiting(2, 1) means the person is to play move 1.
	 */
	boolean waiting(int mode, int tesu) {
		return v.work != null && v.work.getMode() == mode && v.tesu == tesu;
	}

	void tap(int square) throws Exception {
		// The point depends on the current flip, so the same square number hits the same square
		// whether or not the board is turned.
		PointF p = BoardGeometry.squareToPoint(square, v.boardFlipped);
		// A down and an up at the same point, both with event time 0; drain then runs whatever GL
		// work the tap queued.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
		drain();
	}

	/** Waits for the person's turn, taps from and to, and waits until the move is made. */
	void move(int from, int to) throws Exception {
		// The person's turn must have come, or the taps would not be taken as a move.
		runUntil(() -> v.work.getMode() == 2);
		// Captured before the taps, so the wait below ends at the first round in which the move
		// count has passed it.
		int tesu = v.tesu;
		tap(from);
		tap(to);
		runUntil(() -> v.tesu > tesu);
	}

	/**
	 * Throws if the view is missing or is not a TextView, which is why dialogSaying checks for the
	 * view first.
	 */
	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	AlertDialog dialogSaying(int id, String s) throws Exception {
		// Accepts only the newest alert dialog, and only once it is showing and its view with this
		// id contains s.
		runUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null && text(d, id).contains(s);
		});
		// The same newest dialog that the loop has just accepted.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	ImageButton button(int id) {
		return (ImageButton) a.findViewById(id);
	}

	/** Taps an enabled button and lets the screen react. */
	void press(int id) throws Exception {
		// Runs posted tasks first, so the enabled state checked is current.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("button " + id + " enabled", button(id).isEnabled());
		button(id).performClick();
		// The click's main-looper tasks run first, then drain runs the GL events they queued.
		shadowOf(Looper.getMainLooper()).idle();
		drain();
	}

	/** Opens the menu (button 1) and chooses the item with this label. */
	void menu(int label) throws Exception {
		// Button 1 opens the menu dialog, and its list is found by searching the dialog's view
		// tree.
		press(1);
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		for (int i = 0; i < list.getCount(); i++) {
			// Items are compared with equals against the label's string, so each item must be a
			// String equal to that text.
			if (list.getItemAtPosition(i).equals(a.getString(label))) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no item matches; the message gives the label text looked for.
		fail("no menu item " + a.getString(label));
	}

	/**
	 * Depth-first search that returns the first ListView in child order, or null when the tree has
	 * none.
	 */
	static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		// The instanceof test in the loop condition ends the loop at once for a view that has no
		// children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** Writes a record file of these moves (from, to, promote) the way the program saves one. */
	void writeRecord(String file, KifuRecord.GameState st, int[][] moves) throws Exception {
		// The 95 bytes hold 81 squares and then 14 hand counts, 7 piece kinds for each of the 2
		// sides, which fills index 81 + side * 7 + kind - 1.
		KifuRecord r = new KifuRecord();
		byte[] b = new byte[95];
		KifuFormat.fillInitial(b, 0);
		for (int[] m : moves) {
			int code = new KifuFormat.Move(m[0], m[1], m[2]).encode();
			// The move is recorded with the board as it stands before the move, then the board is
			// updated for the next one.
			r.setMove(r.moves.size(), KifuRecord.createMove(code, b));
			// The side of the move just added, found from its index with 0 as the second argument.
			int side = KifuFormat.sideToMove(r.moves.size() - 1, 0);
			// A from index of 81 or more is a hand slot: the piece comes from that slot's index
			// and its count drops by one. Otherwise the piece is taken from the square, which is
			// then emptied.
			byte p = m[0] >= 81 ? new KifuFormat.Square(m[0]).pieceCode() : b[m[0]];
			if (m[0] >= 81) {
				b[m[0]]--;
			} else {
				b[m[0]] = 0;
			}
			// A capture adds one to the mover's hand count for the captured piece's base kind;
			// side 1 taking kind 1 increments b[88].
			if (b[m[1]] != 0) {
				b[81 + side * 7 + new KifuFormat.Piece(b[m[1]]).baseKind() - 1]++;
			}
			// A nonzero promote flag adds 8 to the piece code placed on the target square.
			b[m[1]] = (byte) (p + (m[2] != 0 ? 8 : 0));
		}
		// Only totalMoves is set here; every other field of st is left as the caller set it.
		st.totalMoves = r.moves.size();
		// The file is written in private mode into the app's files, where an open with OPEN_FILE
		// and this name reads it.
		assertTrue(r.write(ctx.openFileOutput(file, Context.MODE_PRIVATE), st));
	}
}
