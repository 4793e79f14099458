/*
 * Tests games against the computer through the shared screen harness. Each test stores settings or
 * writes a six-move record, opens the game screen, drives moves, buttons and menus, and polls with
 * runUntil until the view reaches the state it checks. NEAR_MATE leaves Black to move with a
 * silver in hand, so dropping it on 22 mates. Results are read through fillBoardBytes and through
 * the medal files, via MedalStorage or MedalData.
 */
package jp.co.daldaro.AnKShogi.Game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.daldaro.AnKShogi.MedalData;
import jp.co.daldaro.AnKShogi.MedalStorage;
import jp.co.daldaro.AnKShogi.R;

/** Against the computer (the engine stand-in): its reply, undo, medals and unlocked boards. */
@RunWith(RobolectricTestRunner.class)
public class GameComputerTest extends GameScreenHarness {
	// ▲9六歩 △5二玉 ▲9七角 △5四歩 ▲3一角成 △5一金; ▲5三銀打 then mates
	static final int[][] NEAR_MATE = {{54, 45, 0}, {4, 13, 0}, {64, 54, 0}, {22, 31, 0}, {54, 6, 1}, {5, 4, 0}};

	/**
	 * The person plays 56→47 and the computer answers. Every work mode seen while polling is
	 * collected, so the test can check that thinking, replay and voice all took place.
	 */
	void personMovesAndComputerReplies() throws Exception {
		newGameSettings(0, 0, 1);
		open(0, null);
		move(56, 47);
		Set<Integer> modes = new TreeSet<Integer>();
		runUntil(() -> {
			modes.add(v.work.getMode());
			return waiting(2, 2);
		});
		assertEquals(Set.of(1, 2, 3, 4), modes);	// think, (person), replay, voice
	}

	@Test
	public void computerReplyIsThoughtReplayedAndVoiced() throws Exception {
		personMovesAndComputerReplies();
		KifuRecord.KifuMove reply = v.record.moves.get(1);
		// The recorded reply belongs to side 1, so the computer is White and the person Black.
		assertEquals(1, jp.co.daldaro.AnKShogi.Shogi.KifuFormat.sideOf(reply.piece));
		byte[] b = new byte[95];
		v.fillBoardBytes(b);
		// Move codes keep the target square in the low bits; a drop from hand slot 84 to 22 is 84
		// << 8 | 22. Masking with 0x7f therefore gives the square the reply landed on.
		int to = reply.code & 0x7f;
		assertEquals(reply.piece, b[to]);
		// After two moves, teban is back to 0, the side that moved first.
		assertEquals(0, v.teban);
	}

	@Test
	public void undoAgainstTheComputerTakesBackTwoMoves() throws Exception {
		personMovesAndComputerReplies();
		// Button 2 is matta (undo). Against the computer it removes both the reply and the
		// person's move, so the pawn is back on 56 and 47 is empty.
		press(2);
		runUntil(() -> waiting(2, 0));
		byte[] b = new byte[95];
		v.fillBoardBytes(b);
		assertEquals(1, b[56]);
		assertEquals(0, b[47]);
		assertFalse("undo needs two moves again", button(2).isEnabled());
		assertFalse(v.isMattaLimit());
	}

	/**
	 * Writes NEAR_MATE as near.kif with the given mode and level, positioned after its last move,
	 * then opens it so the game resumes there.
	 */
	KifuRecord.GameState nearMate(int gameMode, int level) throws Exception {
		KifuRecord.GameState st = new KifuRecord.GameState();
		st.gameMode = gameMode;
		st.level = level;
		st.currentMove = NEAR_MATE.length;
		writeRecord("near.kif", st, NEAR_MATE);
		open(GameView.OPEN_FILE, "near.kif");
		return st;
	}

	@Test
	public void mateWinsTheMedalOfTheLevelAndUnlocksABoard() throws Exception {
		nearMate(0, 5);
		// 81 + 3 is Black's silver in hand; dropping it on 22 is the mating ▲5三銀打.
		move(81 + 3, 22);
		AlertDialog end = dialogSaying(R.id.textView_msg, a.getString(R.string.Alert_Tsumi_Win2));
		assertEquals(a.getString(R.string.Alert_Tsumi2), text(end, R.id.textView_head));
		assertEquals(View.VISIBLE, end.findViewById(R.id.imageView_medal).getVisibility());
		MedalStorage medals = new MedalStorage();
		assertTrue(medals.readFile(ctx));
		// Level 5 now holds medal value 3, and the last board-type entry reads 2.
		assertEquals(3, medals.getMedal(5));
		assertEquals(2, medals.getBanTypes()[medals.getBanTypes().length - 1]);
		end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the win dialog brings up a second dialog carrying the board image.
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageView_ban));
	}

	@Test
	public void aLv300WinKeepsItsMedalApartAndUnlocksNoBoard() throws Exception {
		// Game mode 1 at level 250 keeps its medal in MedalData instead of MedalStorage.
		nearMate(1, 250);
		move(81 + 3, 22);
		AlertDialog end = dialogSaying(R.id.textView_msg, a.getString(R.string.Alert_Tsumi_Win2));
		MedalData medals = new MedalData();
		assertTrue(medals.loadFromFile(ctx));
		assertEquals(3, medals.getMedal(250));
		end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No further dialog follows this win: the latest dialog is still the end dialog.
		assertSame(end, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void resigningLosesWithoutAMedal() throws Exception {
		nearMate(0, 5);
		runUntil(() -> waiting(2, 6));
		menu(R.string.Game_Menu_Toryo);
		dialogSaying(R.id.textView_text, a.getString(R.string.Alert_Toryo)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog end = dialogSaying(R.id.textView_msg, a.getString(R.string.Alert_Tsumi_Lose2));
		assertEquals(a.getString(R.string.Alert_Toryo2), text(end, R.id.textView_head));
		assertEquals(View.GONE, end.findViewById(R.id.imageView_medal).getVisibility());
		runUntil(() -> v.work.getMode() == 5);
		assertEquals(GameView.GAMESTATE_TORYO, v.stopState);
		// Winner 1 is White, the computer's side, and no medal file is created for a loss.
		assertEquals(1, v.stopWinner);
		assertFalse(ctx.getFileStreamPath("medal.dat").exists());
	}

	@Test
	public void unpaidLv300GameIsRefusedThinking() throws Exception {
		jp.co.daldaro.AnKShogi.MainActivity.GameSettings s = new jp.co.daldaro.AnKShogi.MainActivity.GameSettings();
		s.gameMode = 1;
		s.teban = 1;	// the computer moves first
		s.comLevelLv300 = 10;
		jp.co.daldaro.AnKShogi.MainActivity.saveGameSettings(ctx, s);
		open(0, null);
		// With the computer to move first under this Lv300 setting, opening shows the
		// thinking-interrupted alert and no move is ever recorded.
		dialogSaying(R.id.textView_text, a.getString(R.string.Alert_Think_Chudan));
		runUntil(() -> waiting(5, 0));
		assertEquals(0, v.record.moves.size());
	}
}
