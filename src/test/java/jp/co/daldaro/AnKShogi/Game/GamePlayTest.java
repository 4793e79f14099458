/*
 * Plays both sides of a two-person game on a GameActivity under Robolectric. Taps go straight into
 * the view's touch handling, and the tests check board bytes, move marks, dialogs, the move
 * record, saved files and spoken sounds. start writes the game and display settings, builds the
 * activity and gives the view a GlStub surface. waitFor then alternates GL-thread syncs,
 * main-looper idling and drawn frames until a condition holds, which lets animated replays finish.
 * Boards are 95 bytes: the 81 squares row by row from White's side, with 0x80 marking White's
 * pieces, then pieces in hand from 81 on.
 */
package jp.co.daldaro.AnKShogi.Game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import jp.co.daldaro.AnKShogi.GlStub;
import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.R;

/** Two people play on the game screen: taps, replay, alerts, record stepping, handicaps, records. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
	// ▲9六歩 △5二玉 ▲9七角 △5四歩 ▲3一角成 (asked) △5一金: Black then mates with ▲5三銀打
	static final int[][] LINE = {{54, 45}, {4, 13}, {64, 54}, {22, 31}, {54, 6}, {5, 4}};
	final Context ctx = RuntimeEnvironment.getApplication();
	GameActivity activity;
	GameView view;

	/**
	 * autoZoom is off so the first tap selects a piece instead of zooming. openType 2 with a file
	 * name opens that record; 0 starts a new game. The renderer callbacks are called by hand to
	 * give the view a 640×872 surface, and the method returns once the view waits in MoveWork.
	 */
	GameView start(int komaochi, boolean voice, String file) throws Exception {
		MainActivity.GameSettings gs = new MainActivity.GameSettings();
		gs.vsType = 1;
		gs.komaochi = komaochi;
		MainActivity.saveGameSettings(ctx, gs);
		MainActivity.DisplaySettings ds = new MainActivity.DisplaySettings();
		ds.soundYomiage = voice;
		ds.autoZoom = false;
		MainActivity.saveDisplaySettings(ctx, ds);
		Intent intent = new Intent(ctx, GameActivity.class).putExtra("openType", file == null ? 0 : 2)
				.putExtra("openFile", file);
		activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		view = activity.gameView;
		view.onSurfaceCreated(GlStub.create(), null);
		view.onSurfaceChanged(GlStub.create(), 640, 872);
		waitFor(() -> view.work instanceof MoveWork);
		return view;
	}

	void sync() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		view.queueEvent(latch::countDown);	// the GL thread has run what was queued before
		// Fails the test if the GL thread does not get through its queue within five seconds.
		assertTrue(latch.await(5, TimeUnit.SECONDS));
	}

	/**
	 * Each round syncs with the GL thread, advances the main looper by 10 ms and syncs again, so
	 * work posted in either direction has run before the condition is checked. If the condition is
	 * still false, a frame is drawn so animations move on. After 300 rounds the test fails, naming
	 * the current work.
	 */
	void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300; i++) {
			sync();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sync();
			if (done.getAsBoolean()) {
				return;
			}
			view.onDrawFrame(GlStub.create());
			Thread.sleep(10);
		}
		fail("stuck in " + view.work);
	}

	/**
	 * Converts the square to a screen point for the current board orientation. A down and an up
	 * event then run directly on the calling thread, not through the GL queue.
	 */
	void tap(int square) {
		PointF p = BoardGeometry.squareToPoint(square, view.boardFlipped);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			view.new TouchRunnable(MotionEvent.obtain(0, 0, action, p.x, p.y, 0)).run();
		}
	}

	void play(int from, int to) throws Exception {
		// tesu is the move count; it is read first so the wait below can tell when this move was
		// committed.
		int tesu = view.tesu;
		tap(from);
		tap(to);
		shadowOf(Looper.getMainLooper()).idle();
		if (view.tesu == tesu && view.work instanceof MoveWork) {	// not committed yet: promotion asked
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Promote this piece?", text(ask, R.id.textView_text));
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// The wait ends when one more move is recorded and the next is awaited, or when a mate
		// switched the work to GameViewWork.
		waitFor(() -> view.tesu == tesu + 1 && view.work instanceof MoveWork || view.work instanceof GameViewWork);
	}

	List<byte[]> playLine() throws Exception {
		// seen.get(i) is the board after i moves of LINE, with index 0 the start: seven boards in
		// all.
		List<byte[]> seen = new ArrayList<byte[]>();
		seen.add(board());
		for (int[] m : LINE) {
			play(m[0], m[1]);
			seen.add(board());
		}
		return seen;
	}

	byte[] board() {
		byte[] b = new byte[95];
		view.fillBoardBytes(b);
		return b;
	}

	Set<Integer> marked() {
		Set<Integer> set = new TreeSet<Integer>();
		// moveMarks holds sprite indices; each sprite's position is mapped back to the square it
		// marks.
		for (int mm : view.moveMarks) {
			PointF p = new PointF(view.mainDraw.sprites.get(mm).x, view.mainDraw.sprites.get(mm).y);
			set.add(BoardGeometry.toSquare(p, view.boardFlipped).index());
		}
		return set;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void tapMarksExactlyTheLegalDestinations() throws Exception {
		start(0, false, null);
		tap(73);	// knight boxed in by its own pawns
		assertEquals(Set.of(), marked());
		tap(24);	// White's pawn on Black's turn
		assertEquals(Set.of(), marked());
		tap(70);	// rook: along rank 8 up to the bishop, one square to the right
		assertEquals(Set.of(65, 66, 67, 68, 69, 71), marked());
		tap(47);	// not a destination: the selection is dropped, nothing moves
		assertEquals(Set.of(), marked());
		assertEquals(0, view.tesu);
	}

	@Test
	public void moveCaptureAndDropAreCommittedAndReplayed() throws Exception {
		start(0, false, null);
		playLine();
		assertEquals(1, ShadowDialog.getShownDialogs().size());	// only ▲3一角 was asked
		byte[] b = board();
		// A promoted piece is its kind plus 8, so the bishop (6) shows as 14.
		assertEquals(6 + 8, b[6]);		// horse on 3一
		assertEquals(1, b[81 + 3]);		// the silver it took is in Black's hand
		KifuRecord.KifuMove taken = view.record.moves.get(4);
		// 0x84 is the silver taken on 3一: kind 4 with White's 0x80 bit.
		assertEquals((byte) 0x84, taken.captureCode);
		assertEquals(0x100, taken.flags);
		// Selecting the silver in hand marks every empty board square as a drop target.
		tap(81 + 3);
		Set<Integer> empty = new TreeSet<Integer>();
		for (int i = 0; i < 81; i++) {
			if (b[i] == 0) {
				empty.add(i);
			}
		}
		assertEquals(empty, marked());
		tap(40);
		// The drop is move 7. Afterwards b[40] holds Black's silver (4), the hand slot is empty
		// and White (teban 1) is to move.
		waitFor(() -> view.tesu == 7 && view.work instanceof MoveWork);
		b = board();
		assertEquals(4, b[40]);
		assertEquals(0, b[81 + 3]);
		assertEquals(1, view.teban);
	}

	@Test
	public void checkIsAlertedAndMateEndsTheGame() throws Exception {
		start(0, false, null);
		playLine();
		play(6, 14);	// ▲4二馬: check, the king can take it
		assertEquals("Check!", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.textView_text));
		// A check is only alerted; the game keeps waiting for moves.
		assertTrue(view.work instanceof MoveWork);
		activity.findViewById(2).performClick();	// matta: Black moves again
		// Back at six moves, Black is to move again with the silver still in hand.
		waitFor(() -> view.tesu == 6 && view.work instanceof MoveWork);
		play(81 + 3, 22);	// ▲5三銀打 mates
		assertTrue(view.work instanceof GameViewWork);
		assertEquals(GameView.GAMESTATE_TSUMI, view.stopState);
		assertEquals(0, view.stopWinner);
		assertEquals(7, view.record.moves.size());	// the taken-back check was replaced
		// The drop's code keeps hand slot 84 in the high byte and target 22 in the low byte.
		assertEquals(84 << 8 | 22, view.record.moves.get(6).code);
		assertEquals("Black wins.", text(ShadowDialog.getLatestDialog(), R.id.textView_msg));
	}

	@Test
	public void steppingThroughTheRecordRestoresEachPosition() throws Exception {
		start(0, false, null);
		// Seven moves in all: LINE's six, then the drop on 40.
		List<byte[]> seen = playLine();
		play(81 + 3, 40);	// and a drop
		seen.add(board());
		for (int i = LINE.length + 1; i > 0; i--) {
			// Each prevKifu steps back one move; at the start position it returns false.
			assertTrue(view.prevKifu());
			assertArrayEquals("back to " + (i - 1), seen.get(i - 1), board());
		}
		assertFalse(view.prevKifu());
		for (int i = 1; i <= LINE.length + 1; i++) {
			assertTrue(view.nextKifu());
			assertArrayEquals("forward to " + i, seen.get(i), board());
		}
		// Stepping past the last move returns false, leaving White to move after seven moves.
		assertFalse(view.nextKifu());
		assertEquals(1, view.teban);
	}

	@Test
	public void everyHandicapSetsUpItsOwnStart() throws Exception {
		// Builds the even start. White's back rank (0–8) and pawns (18–26) carry 0x80; Black's
		// pawns are 54–62 and back rank 72–80. Piece kinds are lance 2, knight 3, silver 4, gold
		// 5, king 8, bishop 6 and rook 7.
		byte[] even = new byte[95];
		byte[] back = {2, 3, 4, 5, 8, 5, 4, 3, 2};
		for (int f = 0; f < 9; f++) {
			even[f] = (byte) (back[f] | 0x80);
			even[18 + f] = (byte) 0x81;
			even[54 + f] = 1;
			even[72 + f] = back[f];
		}
		even[10] = (byte) 0x87;
		even[16] = (byte) 0x86;
		even[64] = 6;
		even[70] = 7;
		// Squares emptied for each handicap index: White's lance on 8, bishop on 16, rook on 10,
		// then rook plus lance and rook plus bishop. The count must equal the Komaochi choices, so
		// every listed handicap is checked.
		int[][] removed = {{}, {8}, {16}, {10}, {10, 8}, {10, 16}};
		assertEquals(removed.length, ctx.getResources().getStringArray(R.array.Komaochi).length);
		for (int k = 0; k < removed.length; k++) {
			start(k, false, null);
			byte[] expected = even.clone();
			for (int sq : removed[k]) {
				expected[sq] = 0;
			}
			assertArrayEquals("komaochi " + k, expected, board());
			// With a handicap White moves first, so teban is 1 and White's pawn on 24 can go to
			// 33.
			assertEquals(k > 0 ? 1 : 0, view.teban);
			tap(k > 0 ? 24 : 56);	// the pawn of the side that moves first
			assertEquals(Set.of(k > 0 ? 33 : 47), marked());
		}
	}

	@Test
	public void recordIsWrittenAndReadBackUnchanged() throws Exception {
		start(0, false, null);
		// In CSA these four moves are +7776FU, -3334FU, +8822UM and -3122GI. So 56 is 7七, 47 is 7六
		// and 64 is Black's bishop on 8八.
		play(56, 47);
		play(24, 33);
		play(64, 16);	// ▲2二角成
		play(6, 16);	// △同銀
		byte[] position = board();
		assertTrue(view.writeKifuFile("game1", "Game one", "memo"));
		KifuRecord.GameState state = new KifuRecord.GameState();
		KifuRecord read = new KifuRecord();
		// Reading back fills a fresh GameState: two players, no handicap, four of four moves, and
		// the title and memo as written.
		assertTrue(GameView.readKifuFile(ctx, "game1", state, read));
		assertEquals(List.of(1, 0, 4, 4, "Game one", "memo"), List.of(state.vsType, state.komaochi,
				state.currentMove, state.totalMoves, state.fileName, state.memo));
		assertEquals(view.record.moves.toString(), read.moves.toString());
		String moves = view.record.moves.toString();
		// Autosave round trip: reading it back replaces view.record.moves with an equal list.
		assertTrue(view.writeAutosave());
		assertTrue(view.readAutosave(new KifuRecord.GameState()));
		assertEquals(moves, view.record.moves.toString());

		KifuRecord.GameState st = new KifuRecord.GameState();
		view.fillGameState(st);
		assertEquals("V2.2\nN+Black\nN-White\nPI\n+\n+7776FU\n-3334FU\n+8822UM\n-3122GI\n",
				view.record.formatCsa(ctx, st));
		assertEquals("   1 ▲P-7f\n   2 △P-3d\n   3 ▲Bx2b+\n   4 △Sx2b\n", view.record.formatText(ctx, st));
		// Row 3 of the record list shows the third move, Bx2b+.
		activity.showRecordDialog(1);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView_kifu);
		assertEquals("Bx2b+", ((TextView) list.getAdapter().getView(3, null, list)
				.findViewById(R.id.textView_kifu)).getText().toString());

		start(0, false, "game1");	// opened again, the game goes on from the same position
		assertArrayEquals(position, board());
		assertEquals(4, view.tesu);
	}

	@Test
	public void spokenMoveNamesTheFlaggedWords() throws Exception {
		List<String> spoken = new ArrayList<String>();
		// Robolectric's MediaPlayer asks this provider about each data source. It maps the source
		// back to the R.raw field whose resource URI matches and records that name in order. Each
		// sound is reported as 1 ms long with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			for (java.lang.reflect.Field f : R.raw.class.getFields()) {
				try {
					if (ds.equals(DataSource.toDataSource("android.resource://" + ctx.getPackageName() + "/" + f.getInt(null)))) {
						spoken.add(f.getName());
					}
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
			return new ShadowMediaPlayer.MediaInfo(1, 0);
		});
		start(0, true, null);
		// 77 is Black's right-hand gold (kind 5 at 72 + 5), moving to 67.
		play(77, 67);	// ▲5八金右: the other gold could go there too
		// Flag 0x001 marks the move as needing "right" to tell the golds apart, which is heard as
		// f_right.
		assertEquals(0x001, view.record.moves.get(0).flags);
		assertEquals(List.of("f_wellcome", "f_black", "f_eh", "f_gold", "f_right"), spoken);
	}
}
