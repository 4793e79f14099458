/*
 * Exercises the game screen after a game is stopped and under various display settings: stepping
 * and auto-replaying the record, the replay-speed and board-style dialogs, sound and vibration,
 * and auto zoom. Tests store settings through MainActivity before opening the screen and poll with
 * runUntil. stoppedAfterThreeMoves gives a three-move record in mode 5 to browse.
 */
package jp.co.daldaro.AnKShogi.Game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.R;

/** Browsing the record of a stopped game, the replay speed, the board style and the display settings. */
@RunWith(RobolectricTestRunner.class)
public class GameReplayTest extends GameScreenHarness {

	/**
	 * Black plays 60→51, White 20→29 and Black 56→47, then the stop menu is chosen; mode 5 follows
	 * the stop.
	 */
	void stoppedAfterThreeMoves() throws Exception {
		newGameSettings(1, 0, 1);
		open(0, null);
		move(60, 51);
		move(20, 29);
		move(56, 47);
		runUntil(() -> waiting(2, 3));
		menu(R.string.Game_Menu_Chudan);
		runUntil(() -> v.work.getMode() == 5);
	}

	byte at(int square) {
		byte[] b = new byte[95];
		v.fillBoardBytes(b);
		return b[square];
	}

	@Test
	public void firstPreviousNextLast() throws Exception {
		stoppedAfterThreeMoves();
		// Button 4 returns to the start, with the pawn back on 60. Button 6 steps forward one
		// move, 7 jumps to the last and 5 steps back to move 2.
		press(4);
		runUntil(() -> waiting(5, 0));
		assertEquals(1, at(60));
		press(6);
		runUntil(() -> waiting(5, 1));
		assertEquals(1, at(51));
		// After one move, White's pawn on 20 (0x81) has not moved yet.
		assertEquals((byte) 0x81, at(20));
		press(7);
		runUntil(() -> waiting(5, 3));
		assertEquals(1, at(47));
		press(5);
		runUntil(() -> waiting(5, 2));
		assertEquals(1, at(56));
	}

	void speed(long ms) {
		MainActivity.DisplaySettings d = new MainActivity.DisplaySettings();
		MainActivity.loadDisplaySettings(ctx, d);
		d.playSpeed = ms;
		MainActivity.saveDisplaySettings(ctx, d);
	}

	@Test
	public void autoReplayWaitsThePlaySpeedBetweenMoves() throws Exception {
		speed(300);
		stoppedAfterThreeMoves();
		press(4);
		runUntil(() -> waiting(5, 0));
		long start = System.nanoTime();
		// Button 8 starts the auto replay from move 0. Reaching move 3 takes at least two 300 ms
		// gaps between moves, hence the 600 ms floor.
		press(8);
		runUntil(() -> waiting(7, 1));
		runUntil(() -> waiting(5, 3));
		assertTrue((System.nanoTime() - start) / 1000000 >= 2 * 300);
	}

	@Test
	public void aTapStopsTheAutoReplay() throws Exception {
		// A 60 s speed keeps the replay on move 1 long enough for the tap to stop it there.
		speed(60000);
		stoppedAfterThreeMoves();
		press(4);
		runUntil(() -> waiting(5, 0));
		press(8);
		runUntil(() -> waiting(7, 1));
		tap(40);
		runUntil(() -> waiting(5, 1));
	}

	@Test
	public void speedDialogStoresThePlaySpeed() throws Exception {
		stoppedAfterThreeMoves();
		press(9);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar bar = find(d.getWindow().getDecorView(), SeekBar.class);
		assertEquals(3000, bar.getProgress());	// 1000 ms
		bar.setProgress(3500);
		// setProgress alone does not call the listener, so the stop-tracking callback is invoked
		// by hand, as the end of a drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity.DisplaySettings s = new MainActivity.DisplaySettings();
		MainActivity.loadDisplaySettings(ctx, s);
		// Bar 3500 is stored as 500 ms where bar 3000 showed 1000 ms: a higher bar means a shorter
		// wait.
		assertEquals(500L, s.playSpeed);
	}

	/**
	 * Depth-first search of a view tree, returning the first view of the given type or null.
	 */
	static <T> T find(android.view.View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void boardStyleDialogStoresTheChosenBoard() throws Exception {
		newGameSettings(1, 0, 1);
		open(0, null);
		runUntil(() -> waiting(2, 0));
		press(3);
		BoardStyleDialog d = (BoardStyleDialog) ShadowDialog.getLatestDialog();
		// Steps one style to the right, then confirms.
		d.findViewById(R.id.button_right).performClick();
		d.findViewById(R.id.button_done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		drain();
		assertEquals(1, v.getBanType());	// English order 8, 0, 1, ...: the one after 0
		assertFalse(d.isShowing());
	}

	@Test
	public void soundOffAndVibrationOnAreHonoured() throws Exception {
		MainActivity.DisplaySettings d = new MainActivity.DisplaySettings();
		d.autoZoom = false;
		d.soundSE = false;
		d.sasiteVibrate = true;
		MainActivity.saveDisplaySettings(ctx, d);
		newGameSettings(1, 0, 1);
		open(0, null);
		move(60, 51);
		runUntil(() -> waiting(2, 1));
		// A move vibrates for 500 ms while the piece sound stays off.
		assertEquals(500L, shadowOf(a.vibrator).getMilliseconds());
		assertFalse(shadowOf(a.soundPool).wasResourcePlayed(R.raw.se_koma));
	}

	@Test
	public void autoZoomMakesTheFirstTapZoomIn() throws Exception {
		MainActivity.DisplaySettings d = new MainActivity.DisplaySettings();
		// Default display settings, unlike the other tests, which turn auto zoom off.
		MainActivity.saveDisplaySettings(ctx, d);
		newGameSettings(1, 0, 1);
		open(0, null);
		runUntil(() -> waiting(2, 0));
		tap(60);
		// The first tap only zooms to scale 2 and selects nothing.
		runUntil(() -> v.getScale() == 2f);
		assertTrue(v.moveMarks.isEmpty());	// nothing chosen yet
	}
}
