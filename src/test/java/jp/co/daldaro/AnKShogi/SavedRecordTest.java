/*
 * Robolectric tests of saved records. save writes a two-move record file with a given game mode
 * and name. FileOpenActivity lists only the records of its mode, leaving out unreadable files, and
 * a tap opens GameActivity at the saved move. A long click starts FileEditActivity, and its result
 * rewrites the file's name and memo. A name of blanks alone is refused with an alert.
 */
package jp.co.daldaro.AnKShogi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.daldaro.AnKShogi.Game.GameActivity;
import jp.co.daldaro.AnKShogi.Game.GameView;
import jp.co.daldaro.AnKShogi.Game.KifuRecord;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;

/** Saved records: FileOpenActivity's list, opening one in the game, editing its name and memo. */
@RunWith(RobolectricTestRunner.class)
public class SavedRecordTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** A record of gameMode with the moves 7g-7f 3c-3d, saved at move 1. */
	private void save(String file, int gameMode, String name) throws Exception {
		// The first move is recorded against the start position, and the board is then updated so
		// the second move sees the position after the first.
		byte[] board = new byte[95];
		KifuFormat.fillInitial(board, 0);
		KifuRecord record = new KifuRecord();
		record.setMove(0, KifuRecord.createMove(new KifuFormat.Move(56, 47, 0).encode(), board));
		board[47] = board[56];
		board[56] = 0;
		record.setMove(1, KifuRecord.createMove(new KifuFormat.Move(24, 33, 0).encode(), board));
		KifuRecord.GameState state = new KifuRecord.GameState();
		state.gameMode = gameMode;
		state.currentMove = 1;
		state.totalMoves = 2;
		state.fileName = name;
		// Mode 0 is private mode; try-with-resources closes the stream once the record is written.
		try (OutputStream os = ctx.openFileOutput(file, 0)) {
			assertTrue(record.write(os, state));
		}
	}

	private static ListView list(FileOpenActivity a) {
		// The list is the first child of the content view.
		return (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static FileOpenActivity openList(int mode) {
		return Robolectric.buildActivity(FileOpenActivity.class, new Intent().putExtra("mode", mode)).setup().get();
	}

	private static FileEditActivity edit(Intent intent, String name) {
		// Sets name and memo, then presses button 2 to save.
		FileEditActivity editor = Robolectric.buildActivity(FileEditActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.editText_name)).setText(name);
		((EditText) editor.findViewById(R.id.editText_memo)).setText("new memo");
		editor.findViewById(2).performClick();
		return editor;
	}

	@Test
	public void listOfTheModeShowsNameAndInfoAndOpensTheGameAtTheSavedMove() throws Exception {
		save("01-1.kif", 0, "Opening");
		save("02-2.kif", 1, "Server game");
		try (OutputStream os = ctx.openFileOutput("03-3.kif", 0)) {
			os.write(new byte[] { 0, 4, 'A', 'n', 'k', 'S' }); // a broken record is left out
		}
		FileOpenActivity files = openList(0);
		// Only the mode-0 record is listed; the mode-1 file and the broken file are not.
		assertEquals(1, list(files).getAdapter().getCount());
		KifuRecord.GameState state = new KifuRecord.GameState();
		GameView.readKifuFile(files, "01-1.kif", state, new KifuRecord());
		// Each list item is the record's name, a newline, then the info text built from the same
		// state.
		assertEquals("Opening\n" + GameView.buildInfoText(files, state), list(files).getAdapter().getItem(0));

		// A tap starts GameActivity with OPEN_FILE and closes the list.
		list(files).performItemClick(null, 0, 0);
		Intent game = shadowOf(files).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(GameView.OPEN_FILE, game.getIntExtra("openType", -1));
		assertTrue(files.isFinishing());
		// create alone is enough to load the record: tesu 1 comes from the saved currentMove.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class, game).create().get();
		assertEquals(1, activity.gameView.tesu);
		assertEquals("Opening", activity.gameView.kifuFileName);
	}

	@Test
	public void nameAndMemoAreChangedThroughTheEditScreen() throws Exception {
		save("01-1.kif", 1, "Old name");
		FileOpenActivity files = openList(1);
		// A long click on item 0 starts the editor for a result, with type 2 and the current name.
		list(files).getOnItemLongClickListener().onItemLongClick(list(files), null, 0, 0);
		Intent intent = shadowOf(files).peekNextStartedActivityForResult().intent;
		assertEquals(2, intent.getIntExtra("type", -1));
		assertEquals("Old name", intent.getStringExtra("name"));

		// The name with surrounding blanks is stored as "New name", so it is trimmed.
		FileEditActivity editor = edit(intent, "  New name ");
		assertTrue(editor.isFinishing());
		// The editor's result is handed back to the list screen, which rewrites the file and
		// refreshes the list.
		shadowOf(files).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		KifuRecord.GameState state = new KifuRecord.GameState();
		KifuRecord record = new KifuRecord();
		assertTrue(GameView.readKifuFile(files, "01-1.kif", state, record));
		// Name and memo change, and both moves are kept.
		assertEquals("New name/new memo/2", state.fileName + "/" + state.memo + "/" + record.moves.size());
		assertTrue(((String) list(files).getAdapter().getItem(0)).startsWith("New name\n"));
	}

	@Test
	public void blankNameIsRefusedWithTheAlert() {
		// A name of three spaces alone leaves the editor open and shows the alert.
		FileEditActivity editor = edit(new Intent().putExtra("type", 2).putExtra("fileName", "x.kif"), "   ");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(editor.isFinishing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Please enter a name.", ((TextView) alert.findViewById(R.id.textView_text)).getText().toString());
	}
}
