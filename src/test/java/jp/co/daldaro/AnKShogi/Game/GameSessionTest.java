/*
 * Robolectric tests of a game session driven through GameScreenHarness. Each test opens
 * GameActivity from saved settings, a written record or the autosave. It then plays moves, picks
 * menu items and answers dialogs, and checks the view's state, the saved settings, toasts, started
 * intents and the files written. Many tests start from twoPeopleAfterOneMove, which leaves a
 * two-person game waiting for the person to play move 1. Results of other screens (file edit,
 * settings) are simulated by handing a made-up result intent straight back to the activity.
 */
package jp.co.daldaro.AnKShogi.Game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.daldaro.AnKShogi.FileEditActivity;
import jp.co.daldaro.AnKShogi.HelpActivity;
import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.SettingActivity;

/** Opening, leaving and the game menu. */
@RunWith(RobolectricTestRunner.class)
public class GameSessionTest extends GameScreenHarness {

	/**
	 * Two-person game with one move from 60 to 51, waiting for the person at move 1; the computer
	 * level 1 is saved but unused.
	 */
	void twoPeopleAfterOneMove() throws Exception {
		newGameSettings(1, 0, 1);
		open(0, null);
		move(60, 51);
		runUntil(() -> waiting(2, 1));
	}

	@Test
	public void newGameStartsFromTheSavedSettings() throws Exception {
		newGameSettings(0, 1, 3);	// the person plays second against level 3
		open(0, null);
		// With the person second, index 0 holds the computer's level 3 and index 1 holds 0.
		assertArrayEquals(new int[] {3, 0}, v.levels);
		// The board is turned when the person plays second.
		assertTrue(v.boardFlipped);
		runUntil(() -> waiting(2, 1));	// the computer moved first
		// The first recorded piece belongs to side 0, so the computer made move 0.
		assertEquals(0, jp.co.daldaro.AnKShogi.Shogi.KifuFormat.sideOf(v.record.moves.get(0).piece));
	}

	@Test
	public void savedRecordOpensAtItsSavedMove() throws Exception {
		// Two people, two moves saved, open at move 1.
		KifuRecord.GameState st = new KifuRecord.GameState();
		st.vsType = 1;
		st.currentMove = 1;
		st.fileName = "Game one";
		writeRecord("one.kif", st, new int[][] {{60, 51, 0}, {20, 29, 0}});
		open(GameView.OPEN_FILE, "one.kif");
		// Opening a file shows this toast.
		assertEquals(a.getString(R.string.Alert_OpenFile), ShadowToast.getTextOfLatestToast());
		assertEquals(2, v.record.moves.size());
		assertEquals("Game one", v.kifuFileName);
		// Opening a file also stores its file name in the saved game settings.
		MainActivity.GameSettings gs = new MainActivity.GameSettings();
		MainActivity.loadGameSettings(ctx, gs);
		assertEquals("one.kif", gs.fileName);
		runUntil(() -> waiting(2, 1));
		// teban is 1 after one move.
		assertEquals(1, v.teban);
	}

	@Test
	public void leavingAutosavesAndTheGameResumes() throws Exception {
		twoPeopleAfterOneMove();
		// Leaving the screen this way writes the autosave.
		ctl.pause().stop().destroy();
		assertTrue(GameView.hasAutosave(ctx));
		// The second open replaces a, v and ctl with a fresh activity that restores the autosaved
		// game.
		open(GameView.OPEN_AUTOSAVE, null);
		assertEquals(a.getString(R.string.Alert_OpenAutosave), ShadowToast.getTextOfLatestToast());
		runUntil(() -> waiting(2, 1));
		assertEquals(1, v.record.moves.size());
		// With promote 0 the stored code is from << 8 | to, here 60 * 256 + 51 = 15411.
		assertEquals(60 << 8 | 51, v.record.moves.get(0).code);
	}

	@Test
	public void exitFromTheMenuDeletesTheAutosave() throws Exception {
		twoPeopleAfterOneMove();
		// Pausing writes the autosave while the activity stays alive; resume carries on.
		ctl.pause().resume();
		assertTrue(GameView.hasAutosave(ctx));
		menu(R.string.Game_Menu_Exit);
		// The exit question is found by its title text; the positive button confirms it.
		dialogSaying(R.id.textView_text, a.getString(R.string.Alert_Title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// After exit is confirmed, a pause leaves no autosave on disk.
		ctl.pause();
		assertFalse(GameView.hasAutosave(ctx));
	}

	/**
	 * Builds the result FileEditActivity would return: the given name, memo "m" and the request's
	 * file name, or "new.kif" when the request carried none, as for a new save.
	 */
	Intent fileEdit(String name, Intent started) {
		assertEquals(FileEditActivity.class.getName(), started.getComponent().getClassName());
		String file = started.getStringExtra("fileName") != null ? started.getStringExtra("fileName") : "new.kif";
		return new Intent().putExtra("name", name).putExtra("memo", "m").putExtra("fileName", file);
	}

	@Test
	public void saveAsNewThenUpdateTheSameFile() throws Exception {
		twoPeopleAfterOneMove();
		menu(R.string.Game_Menu_Save);	// never saved: straight to a new name
		Intent started = shadowOf(a).getNextStartedActivity();
		// type 0 asks the editor for a new file.
		assertEquals(0, started.getIntExtra("type", -1));
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, fileEdit("First", started));
		// Waits until the toast shows that the save has finished.
		runUntil(() -> a.getString(R.string.Alert_FileSave_done).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("First", v.kifuFileName);

		menu(R.string.Game_Menu_Save);
		// Once the record has a file, Save shows a choice list first.
		ListView choice = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		choice.performItemClick(null, 1, 1);	// update
		started = shadowOf(a).getNextStartedActivity();
		// type 1 updates the file saved just before, which the fake result named new.kif.
		assertEquals(1, started.getIntExtra("type", -1));
		assertEquals("new.kif", started.getStringExtra("fileName"));
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, fileEdit("Renamed", started));
		// The drain after the name change lets queued GL work finish before the file is read back.
		runUntil(() -> "Renamed".equals(v.kifuFileName));
		drain();
		KifuRecord.GameState st = new KifuRecord.GameState();
		// The file on disk now carries the new name and one move.
		assertTrue(new KifuRecord().read(new FileInputStream(ctx.getFileStreamPath("new.kif")), st));
		assertEquals("Renamed", st.fileName);
		assertEquals(1, st.totalMoves);
	}

	@Test
	public void settingsAreAppliedOnReturnAndHelpOpens() throws Exception {
		twoPeopleAfterOneMove();
		// Sprite index of the last-move mark, which is shown after a move by default.
		int mark = v.moveMarksLast.get(0);
		assertFalse(v.mainDraw.sprites.get(mark).hidden);
		menu(R.string.Menu_Setting);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
		// The settings are changed in storage, as SettingActivity would do, before its OK result
		// is handed back.
		MainActivity.DisplaySettings d = new MainActivity.DisplaySettings();
		MainActivity.loadDisplaySettings(ctx, d);
		d.dispLastMark = false;
		MainActivity.saveDisplaySettings(ctx, d);
		// An OK result makes the screen reapply the settings; the drain runs the GL work that
		// hides the mark.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, null);
		drain();
		assertTrue(v.mainDraw.sprites.get(mark).hidden);

		menu(R.string.Menu_Help);
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordIsMailedAsTextAndCsa() throws Exception {
		twoPeopleAfterOneMove();
		menu(R.string.Game_Menu_MailText);
		// The started intent is a chooser; the send intent is carried in its EXTRA_INTENT extra.
		Intent text = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		menu(R.string.Game_Menu_MailCsa);
		Intent csa = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, text.getAction());
		// Both mailed texts contain the record formatted with the view's current state.
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(v.record.formatText(a, state())));
		assertTrue(csa.getStringExtra(Intent.EXTRA_TEXT).contains(v.record.formatCsa(a, state())));
	}

	/**
	 * A fresh state filled from the view's current game.
	 */
	KifuRecord.GameState state() {
		KifuRecord.GameState st = new KifuRecord.GameState();
		v.fillGameState(st);
		return st;
	}

	@Test
	public void hintShowsTheComputersMoveAndPlayGoesOn() throws Exception {
		// The person plays first against level 1.
		newGameSettings(0, 0, 1);
		open(0, null);
		runUntil(() -> waiting(2, 0));
		menu(R.string.Game_Menu_Hint);
		// Confirming the hint question makes the computer think for the person.
		dialogSaying(R.id.textView_text, a.getString(R.string.Alert_Hint)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Mode 6 with the thinker finished and a nonzero result means the hint move is ready.
		runUntil(() -> v.work.getMode() == 6 && !v.think.isThinking() && v.think.getResult() != 0);
		// The counter sits in an array so the lambda can change it; the fourth check returns,
		// after three frames have been drawn.
		int[] frames = {0};
		runUntil(() -> frames[0]++ == 3);	// the arrow is shown
		assertTrue(v.hintEnabled);
		// A tap on the board leaves the hint, and the person is to play move 0 again.
		tap(40);
		runUntil(() -> waiting(2, 0));
	}

	@Test
	public void interruptStopsPlayAndRestartResumesFromTheShownMove() throws Exception {
		twoPeopleAfterOneMove();
		// The replay row is shown only while play is stopped.
		View replayRow = a.findViewById(R.id.linearLayout_replay);
		menu(R.string.Game_Menu_Chudan);
		runUntil(() -> v.work.getMode() == 5);
		assertEquals(GameView.GAMESTATE_STOPPING, v.stopState);
		assertEquals(View.VISIBLE, replayRow.getVisibility());
		// Button 4 goes back to the first position, so mode 5 waits at move 0.
		press(4);	// first
		runUntil(() -> waiting(5, 0));
		// Restart resumes play from the position shown, move 0.
		menu(R.string.Game_Menu_Saikai);
		runUntil(() -> waiting(2, 0));
		assertEquals(View.GONE, replayRow.getVisibility());
		move(56, 47);	// a new first move replaces the old one
		runUntil(() -> waiting(2, 1));
		// The old first move is gone and only the new one is recorded.
		assertEquals(1, v.record.moves.size());
		assertEquals(56 << 8 | 47, v.record.moves.get(0).code);
	}

	@Test
	public void recordDialogJumpsToTheChosenMove() throws Exception {
		twoPeopleAfterOneMove();
		move(20, 29);
		runUntil(() -> waiting(2, 2));
		menu(R.string.Game_Menu_Kifu);
		KifuDialog d = (KifuDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.listView_kifu);
		// Three rows for two moves, with row 2, the current position, checked.
		assertEquals(3, list.getCount());
		assertEquals(2, list.getCheckedItemPosition());
		// Choosing row 1 and pressing the move button goes back to move 1.
		list.performItemClick(null, 1, 1);
		((Button) d.findViewById(R.id.button_move)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Going back keeps both moves in the record; only the shown position changes.
		runUntil(() -> waiting(2, 1));
		assertEquals(1, v.teban);
		assertEquals(2, v.record.moves.size());
	}
}
