/*
 * Checks shogi rules on hand-made positions: promotion offers and forced promotions, drops, pins,
 * check, mate, stalemate, move flags and notation. Positions are 95-byte arrays, 81 squares
 * followed by hand counts; piece codes with 0x80 set are White's. Moves are passed as from << 8 |
 * to, and the last tests write a handicap record as CSA and as text and reject damaged saved
 * records.
 */
package jp.co.daldaro.AnKShogi.Shogi;

import static org.junit.Assert.*;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.daldaro.AnKShogi.Game.GameView;
import jp.co.daldaro.AnKShogi.Game.KifuRecord;

/** Rule branches on hand-made positions: square = rank*9+file, file 0 is shogi file 9. */
@RunWith(RobolectricTestRunner.class)
public class ShogiRulesTest {
	/**
	 * Reads the arguments as square, code pairs; the other squares stay 0 and are empty.
	 */
	static byte[] board(int... squareCode) {
		byte[] b = new byte[95];
		for (int i = 0; i < squareCode.length; i += 2) {
			b[squareCode[i]] = (byte) squareCode[i + 1];
		}
		return b;
	}

	/**
	 * A mark of 1 is a legal destination; index 81 and up as from means a drop from the hand, and
	 * a true noDrop leaves out pawn drops that would mate, as the mate case below shows.
	 */
	static Set<Integer> targets(byte[] b, int from, boolean noDrop) {
		byte[] marks = new byte[81];
		KifuFormat.generateMoves(from, b, marks, true, noDrop, new KifuFormat.MoveList());
		return squares(i -> marks[i] == 1);
	}

	static Set<Integer> squares(IntPredicate p) {
		Set<Integer> set = new TreeSet<Integer>();
		for (int i = 0; i < 81; i++) {
			if (p.test(i)) {
				set.add(i);
			}
		}
		return set;
	}

	static int flags(int from, int to, byte[] b) {
		// Packs the move as in the game, for example 77 << 8 | 67 = 19779.
		return MoveFlagCalculator.computeMoveFlags(from << 8 | to, b);
	}

	@Test
	public void promotionIsOfferedEnteringOrLeavingEitherZone() {
		// Square 32 is rank index 3 and 22 is rank index 2, the third rank from the top, so the
		// silver on 32 enters the zone and the one on 23 leaves it.
		byte[] b = board(32, 4, 23, 4, 41, 4, 48, 0x84, 58, 0x84, 39, 0x84, 24, 5, 25, 14);
		assertEquals(-1, KifuFormat.checkMove(32, 22, b));	// Black silver enters rank 3
		assertEquals(-1, KifuFormat.checkMove(23, 33, b));	// and leaves it
		assertEquals(0, KifuFormat.checkMove(41, 31, b));
		assertEquals(-1, KifuFormat.checkMove(48, 57, b));	// White silver enters rank 7
		assertEquals(-1, KifuFormat.checkMove(58, 50, b));	// and leaves it
		assertEquals(0, KifuFormat.checkMove(39, 47, b));
		assertEquals(0, KifuFormat.checkMove(24, 15, b));	// gold
		assertEquals(0, KifuFormat.checkMove(25, 16, b));	// horse
		// Index 81 is a hand slot, and a drop is never offered promotion.
		assertEquals(0, KifuFormat.checkMove(81, 10, b));	// drop
	}

	@Test
	public void promotionIsForcedWhereThePieceCouldNotMoveAgain() {
		// checkMove gives 1 where promotion is forced and -1 where it is only offered; a knight is
		// forced on the last two ranks, so 40 to 21 (rank index 2) is only offered.
		byte[] b = board(17, 1, 27, 2, 30, 3, 40, 3, 28, 1, 63, 0x81, 53, 0x82, 47, 0x83, 38, 0x83);
		assertEquals(1, KifuFormat.checkMove(17, 8, b));	// pawn, lance to the last rank
		assertEquals(1, KifuFormat.checkMove(27, 0, b));
		assertEquals(1, KifuFormat.checkMove(30, 11, b));	// knight to the last two
		assertEquals(-1, KifuFormat.checkMove(40, 21, b));
		assertEquals(-1, KifuFormat.checkMove(28, 19, b));
		assertEquals(1, KifuFormat.checkMove(63, 72, b));	// White, mirrored
		assertEquals(1, KifuFormat.checkMove(53, 80, b));
		assertEquals(1, KifuFormat.checkMove(47, 64, b));
		assertEquals(-1, KifuFormat.checkMove(38, 57, b));
	}

	@Test
	public void dropsSkipPawnFilesDeadSquaresAndPawnDropMate() {
		byte[] b = board(76, 8, 4, 0x88, 60, 1, 19, 9, 20, 0x81, 81, 1, 82, 1, 83, 1, 88, 1);
		// Black's pawn in hand (slot 81) may not go to rank index 0 or to file 6, where Black's
		// pawn on 60 stands (60 % 9 = 6).
		assertEquals(squares(i -> b[i] == 0 && i >= 9 && i % 9 != 6), targets(b, 81, true));
		assertEquals(squares(i -> b[i] == 0 && i >= 9), targets(b, 82, true));
		// Slot 82 (lance) keeps out of rank index 0 and slot 83 (knight) out of the first two rank
		// indexes.
		assertEquals(squares(i -> b[i] == 0 && i >= 18), targets(b, 83, true));
		// Slot 88 is White's pawn: not the last rank (72 and up) and not file 2, where White's
		// pawn on 20 stands.
		assertEquals(squares(i -> b[i] == 0 && i < 72 && i % 9 != 2), targets(b, 88, true));

		byte[] mate = board(8, 0x88, 15, 5, 44, 2, 76, 8, 81, 1);	// a pawn on 1二 would mate
		assertFalse(targets(mate, 81, true).contains(17));
		assertTrue(targets(mate, 81, false).contains(17));
	}

	@Test
	public void pinnedPiecesStayOnThePinLine() {
		// The silver on 67 is pinned by 0x87 on 4 in its king's file and may only step to 58; a
		// piece with code 7 there may slide up the file as far as capturing on 4.
		assertEquals(Set.of(58), targets(board(76, 8, 67, 4, 4, 0x87, 0, 0x88), 67, true));
		assertEquals(Set.of(4, 13, 22, 31, 40, 49, 58), targets(board(76, 8, 67, 7, 4, 0x87, 0, 0x88), 67, true));
	}

	@Test
	public void mateAndStalemateEndTheGameButCheckDoesNot() {
		byte[] check = board(8, 0x88, 17, 5, 76, 8);		// the king takes the gold
		assertTrue(KifuFormat.isInCheck(1, check));
		assertFalse(KifuFormat.isEnd(1, check));
		byte[] mate = board(8, 0x88, 17, 5, 44, 2, 76, 8);	// the lance guards it
		assertTrue(KifuFormat.isEnd(1, mate));
		// White is not in check but has no legal move, and isEnd still reports the end.
		byte[] noMove = board(8, 0x88, 15, 5, 25, 5, 76, 8);
		assertFalse(KifuFormat.isInCheck(1, noMove));
		assertTrue(KifuFormat.isEnd(1, noMove));
	}

	@Test
	public void flagsTellIdenticalPiecesApart() {
		// Golds on 75 and 77 both reach 67, and slot 85 holds a gold in hand for the drop case.
		byte[] golds = board(80, 8, 0, 0x88, 75, 5, 77, 5, 85, 1);
		assertEquals(0x002, flags(75, 67, golds));		// 左
		assertEquals(0x001, flags(77, 67, golds));		// 右
		assertEquals(0x080, flags(85, 67, golds));		// 打: a gold on the board reaches it too
		// A third gold on 76 reaches 67 straight ahead, which gives the straight flag.
		golds[76] = 5;
		assertEquals(0x008, flags(76, 67, golds));		// 直
		assertEquals(0x004, flags(76, 67, board(80, 8, 76, 5, 68, 5)));	// 上
		assertEquals(0x010, flags(68, 67, board(80, 8, 76, 5, 68, 5)));	// 寄
		assertEquals(0x001, flags(3, 13, board(80, 8, 3, 0x85, 5, 0x85)));	// White's 右
		assertEquals(0x002, flags(5, 13, board(80, 8, 3, 0x85, 5, 0x85)));
		assertEquals(0x040, flags(21, 13, board(80, 8, 3, 0x84, 21, 0x84)));	// 引

		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.JAPAN);
			// Square 67 is rank index 7, file index 4, shown as file 9 - 4 = 5 and rank 8.
			KifuRecord.KifuMove right = KifuRecord.createMove(77 << 8 | 67, board(80, 8, 75, 5, 77, 5));
			assertEquals("５八金右", KifuFormat.formatMove(null, right, null));
			assertEquals("同金右", KifuFormat.formatMove(null, right, right));
			Locale.setDefault(Locale.US);
			// The same move in Western notation: from 77 (file 4, rank i) to 67 (file 5, rank h).
			assertEquals("G4i-5h", KifuFormat.formatMove(null, right, null));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void promotionFlagsSayPromotedOrNot() {
		byte[] b = board(80, 8, 32, 4, 41, 4);
		// Setting 0x80 in the destination asks for promotion; without it a move that could promote
		// gets the non-promotion flag.
		assertEquals(0x100, flags(32, 22 | 0x80, b));	// 成
		assertEquals(0x200, flags(32, 22, b));			// 不成
		assertEquals(0, flags(41, 31, b));
		KifuRecord.KifuMove m = KifuRecord.createMove(32 << 8 | 22, b);
		// Declining the offered promotion shows as a trailing '='.
		assertEquals("S-5c=", KifuFormat.formatMove(null, m, null));
	}

	@Test
	public void handicapGameGivesCsaAndTextFromUpperFirst() {
		byte[] b = new byte[95];
		KifuFormat.fillInitial(b, 5);
		KifuRecord record = new KifuRecord();
		record.handicap = 5;
		record.setMove(0, KifuRecord.createMove(4 << 8 | 13, b));	// △5二玉
		// The first move is applied by hand so the second move is built from the position after
		// it.
		b[13] = b[4];
		b[4] = 0;
		record.setMove(1, KifuRecord.createMove(56 << 8 | 47, b));	// ▲7六歩
		KifuRecord.GameState state = new KifuRecord.GameState();
		state.komaochi = 5;
		state.state = GameView.GAMESTATE_TSUMI;
		state.winner = 0;
		assertEquals("V2.2\nN+Lower\nN-Upper\nPI82HI22KA\n-\n-5152OU\n+7776FU\n%TSUMI\n",
				record.formatCsa(RuntimeEnvironment.getApplication(), state));
		assertEquals("   1 △K-5b\n   2 ▲P-7f\nLower wins in 2 moves\n",
				record.formatText(RuntimeEnvironment.getApplication(), state));
		// After two moves the side to move is side 1.
		assertEquals(1, record.side);
	}

	@Test
	public void recordReadRefusesForeignAndTruncatedFiles() {
		KifuRecord record = new KifuRecord();
		record.setMove(0, KifuRecord.createMove(56 << 8 | 47, board(56, 1)));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		assertTrue(record.write(out, new KifuRecord.GameState()));
		byte[] bytes = out.toByteArray();
		KifuRecord read = new KifuRecord();
		// A copy missing its last byte must be refused.
		assertFalse(read.read(new java.io.ByteArrayInputStream(java.util.Arrays.copyOf(bytes, bytes.length - 1)),
				new KifuRecord.GameState()));
		// Flipping one bit of the header must also make read fail.
		bytes[3] ^= 1;	// a byte of the header
		assertFalse(read.read(new java.io.ByteArrayInputStream(bytes), new KifuRecord.GameState()));
	}
}
