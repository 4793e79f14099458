package jp.co.daldaro.AnKShogi.Shogi;

import android.content.Context;

import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.Game.KifuRecord;

/**
 * Shogi rules on the 95-byte position. Bytes 0..80 are the squares, index = rank*9+file, rank 0 at
 * the top and file 0 at the left (shogi file 9). Bytes 81..87 and 88..94 are the hand counts of
 * sides 0 and 1, indexed by kind-1. A piece code is the kind 1..15 (1 pawn .. 8 king, promoted =
 * kind+8) with bit 0x80 set for side 1. Side 0 moves toward rank 0 and promotes in ranks 0..2,
 * side 1 in ranks 6..8.
 *
 * A move int is from<<8 | to; bit 0x80 of to means promote. from 81..94 is a drop from that hand
 * byte (81 + side*7 + kind-1).
 */
public class KifuFormat {

	/*
	 * 駒の動き（先手から見た筋・段の増分。後手は符号を反転する）
	 */
	private final static int[][] GOLD_STEPS = {{-1,-1},{0,-1},{1,-1},{-1,0},{1,0},{0,1}};
	private final static int[][] KING_STEPS = {{-1,-1},{0,-1},{1,-1},{-1,0},{1,0},{-1,1},{0,1},{1,1}};
	private final static int[][] DIAGONALS = {{-1,-1},{1,-1},{-1,1},{1,1}};
	private final static int[][] ORTHOGONALS = {{0,-1},{-1,0},{1,0},{0,1}};
	private final static int[][] NONE = {};

	// 一歩ずつの動き。駒種(1..15)で引く
	private final static int[][][] steps = {
		NONE,
		{{0,-1}},						// 歩
		NONE,							// 香
		{{-1,-2},{1,-2}},				// 桂
		{{-1,-1},{0,-1},{1,-1},{-1,1},{1,1}},	// 銀
		GOLD_STEPS,						// 金
		NONE,							// 角
		NONE,							// 飛
		KING_STEPS,						// 玉
		GOLD_STEPS, GOLD_STEPS, GOLD_STEPS, GOLD_STEPS,	// と、成香、成桂、成銀
		NONE,
		ORTHOGONALS,					// 馬
		DIAGONALS,						// 龍
	};
	// 走る動き
	private final static int[][][] slides = {
		NONE,
		NONE,
		{{0,-1}},						// 香
		NONE, NONE, NONE,
		DIAGONALS,						// 角
		ORTHOGONALS,					// 飛
		NONE, NONE, NONE, NONE, NONE, NONE,
		DIAGONALS,						// 馬
		ORTHOGONALS,					// 龍
	};

	// 平手の初期配置（後手側の一段目から）
	private final static byte[] backRank = {2, 3, 4, 5, 8, 5, 4, 3, 2};

	/**
	 * Squares the handicap giver (side 1) removes, by komaochi: 0 even, 1 lance, 2 bishop, 3 rook,
	 * 4 rook and lance, 5 rook and bishop. The Komaochi string array follows this order.
	 */
	private final static int[][] handicapSquares = {
		{},
		{8},		// 香落ち（1一香）
		{16},		// 角落ち
		{10},		// 飛車落ち
		{10, 8},	// 飛香落ち
		{10, 16},	// 二枚落ち
	};

	public static class Square {
		private int index;

		public Square(int index) {
			this.index = index;
		}
		// 持ち駒の升
		public Square(int side, byte kind) {
			this.index = 81 + side * 7 + kind - 1;
		}
		public int index() {
			return index;
		}
		/**
		 * 0 on the board, side+1 in a hand, -1 for no square.
		 */
		public int zone() {
			if (index < 0) {
				return -1;
			}
			if (index < 81) {
				return 0;
			}
			return (index - 81) / 7 + 1;
		}
		public int file() {
			return index % 9;
		}
		public int rank() {
			return index / 9;
		}
		// 持ち駒の升にある駒（その側のその駒種）
		public byte pieceCode() {
			int side = (index - 81) / 7;
			int kind = (index - 81) % 7 + 1;
			return (byte)(kind | (side << 7));
		}
	}

	public static class Piece {
		private byte code;

		public Piece(byte code) {
			this.code = code;
		}
		public Piece(int side, byte kind) {
			this.code = (byte)(kind | (side << 7));
		}
		public byte code() {
			return code;
		}
		// 先後
		public int side() {
			return (code & 0x80) != 0 ? 1 : 0;
		}
		// 成る前の駒種 1..8（持ち駒の並び）
		public byte baseKind() {
			int kind = code & 0x7F;
			return (byte)(kind > 8 ? kind - 8 : kind);
		}
		// 駒種 1..15
		public byte pieceKind() {
			return (byte)(code & 0x7F);
		}
		// 成る前の駒（先後のビット付き）
		public byte type() {
			return (byte)(baseKind() | (code & 0x80));
		}
	}

	public static class Move {
		private int code;

		public Move(int code) {
			this.code = code;
		}
		public Move(int from, int to, int promote) {
			this.code = (from << 8) | to | (promote != 0 ? 0x80 : 0);
		}
		public int from() {
			return (code >> 8) & 0x7F;
		}
		public int to() {
			return code & 0x7F;
		}
		// 成りなら 1
		public int flags() {
			return (code & 0x80) != 0 ? 1 : 0;
		}
		// 成りで駒を裏返すなら 1
		public int elevation() {
			return flags();
		}
		public int encode() {
			return code;
		}
		public String describe() {
			String str;
			int from = from();
			if (from >= 81) {
				str = "hand" + ((from - 81) / 7) + ":" + ((from - 81) % 7 + 1) + "*";
			} else {
				str = squareNumber(from) + "-";
			}
			str += squareNumber(to());
			if (flags() != 0) {
				str += "+";
			}
			return str;
		}
	}

	public static class MoveList {
		public int count = 0;
	}

	/*
	 * 局面の基本操作
	 */
	public static int sideOf(byte code) {
		return (code & 0x80) != 0 ? 1 : 0;
	}

	public static int handCount(byte[] board, int side, byte kind) {
		return board[81 + side * 7 + kind - 1];
	}

	/**
	 * The side that plays move number tesu (0-based) when side `side` moves first.
	 */
	public static int getTurn(int tesu, int side) {
		return (tesu + side) & 1;
	}

	// 駒落ちでは上手（後手）が先に指す
	public static int sideToMove(int tesu, int komaochi) {
		return getTurn(tesu, komaochi > 0 ? 1 : 0);
	}

	public static void fillInitial(byte[] board, int komaochi) {
		java.util.Arrays.fill(board, (byte)0);
		for (int file = 0; file < 9; file++) {
			board[file] = (byte)(backRank[file] | 0x80);
			board[18 + file] = (byte)0x81;
			board[54 + file] = 1;
			board[72 + file] = backRank[file];
		}
		// 飛車と角
		board[10] = (byte)0x87;
		board[16] = (byte)0x86;
		board[64] = 6;
		board[70] = 7;
		for (int sq : handicapSquares[komaochi]) {
			board[sq] = 0;
		}
	}

	/*
	 * 合法手
	 */
	private static boolean onBoard(int file, int rank) {
		return file >= 0 && file < 9 && rank >= 0 && rank < 9;
	}

	// その側から見た段（0 が敵陣の一番奥）
	private static int relativeRank(int index, int side) {
		return side == 0 ? index / 9 : 8 - index / 9;
	}

	private static int kingSquare(byte[] board, int side) {
		byte king = (byte)(8 | (side << 7));
		for (int i = 0; i < 81; i++) {
			if (board[i] == king) {
				return i;
			}
		}
		return -1;
	}

	// side の駒が target に利いているか
	private static boolean attacks(byte[] board, int target, int side) {
		int tf = target % 9;
		int tr = target / 9;
		int sign = side == 0 ? 1 : -1;
		for (int i = 0; i < 81; i++) {
			byte p = board[i];
			if (p == 0 || sideOf(p) != side) {
				continue;
			}
			int kind = p & 0x7F;
			int f = i % 9;
			int r = i / 9;
			for (int[] v : steps[kind]) {
				if (f + v[0] * sign == tf && r + v[1] * sign == tr) {
					return true;
				}
			}
			for (int[] v : slides[kind]) {
				int nf = f + v[0] * sign;
				int nr = r + v[1] * sign;
				while (onBoard(nf, nr)) {
					if (nf == tf && nr == tr) {
						return true;
					}
					if (board[nr * 9 + nf] != 0) {
						break;
					}
					nf += v[0] * sign;
					nr += v[1] * sign;
				}
			}
		}
		return false;
	}

	// 盤上の駒の移動先（自駒のある升を除く）
	private static int boardTargets(byte[] board, int from, int[] out) {
		byte p = board[from];
		int side = sideOf(p);
		int kind = p & 0x7F;
		int sign = side == 0 ? 1 : -1;
		int f = from % 9;
		int r = from / 9;
		int n = 0;
		for (int[] v : steps[kind]) {
			int nf = f + v[0] * sign;
			int nr = r + v[1] * sign;
			if (onBoard(nf, nr)) {
				byte q = board[nr * 9 + nf];
				if (q == 0 || sideOf(q) != side) {
					out[n++] = nr * 9 + nf;
				}
			}
		}
		for (int[] v : slides[kind]) {
			int nf = f + v[0] * sign;
			int nr = r + v[1] * sign;
			while (onBoard(nf, nr)) {
				byte q = board[nr * 9 + nf];
				if (q != 0 && sideOf(q) == side) {
					break;
				}
				out[n++] = nr * 9 + nf;
				if (q != 0) {
					break;
				}
				nf += v[0] * sign;
				nr += v[1] * sign;
			}
		}
		return n;
	}

	// 指した後の局面にする（成りは王手に関係しないので扱わない）
	private static void applyMove(byte[] board, int from, int to) {
		if (from >= 81) {
			int side = (from - 81) / 7;
			int kind = (from - 81) % 7 + 1;
			board[from]--;
			board[to] = (byte)(kind | (side << 7));
		} else {
			byte p = board[from];
			byte captured = board[to];
			if (captured != 0) {
				int kind = new Piece(captured).baseKind();
				if (kind < 8) {
					board[81 + sideOf(p) * 7 + kind - 1]++;
				}
			}
			board[to] = p;
			board[from] = 0;
		}
	}

	private static boolean leavesKingInCheck(byte[] board, int from, int to, int side) {
		byte[] next = board.clone();
		applyMove(next, from, to);
		return isInCheck(side, next);
	}

	// 行き所のない駒と二歩を除いた打てる升
	private static boolean canDrop(byte[] board, int kind, int side, int to) {
		if (board[to] != 0) {
			return false;
		}
		int rank = relativeRank(to, side);
		if ((kind == 1 || kind == 2) && rank == 0) {
			return false;
		}
		if (kind == 3 && rank <= 1) {
			return false;
		}
		if (kind == 1) {
			byte pawn = (byte)(1 | (side << 7));
			for (int r = 0; r < 9; r++) {
				if (board[r * 9 + to % 9] == pawn) {
					return false;
				}
			}
		}
		return true;
	}

	// 打ち歩詰め
	private static boolean isPawnDropMate(byte[] board, int from, int to, int side) {
		byte[] next = board.clone();
		applyMove(next, from, to);
		int enemy = side ^ 1;
		if (!isInCheck(enemy, next)) {
			return false;
		}
		return !hasLegalMove(enemy, next, false);
	}

	private static boolean hasLegalMove(int side, byte[] board, boolean noPawnDropMate) {
		byte[] marks = new byte[81];
		MoveList list = new MoveList();
		for (int i = 0; i < 81; i++) {
			if (board[i] != 0 && sideOf(board[i]) == side) {
				generateMoves(i, board, marks, true, noPawnDropMate, list);
				if (list.count > 0) {
					return true;
				}
			}
		}
		for (int i = 81 + side * 7; i < 88 + side * 7; i++) {
			if (board[i] > 0) {
				generateMoves(i, board, marks, true, noPawnDropMate, list);
				if (list.count > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets marks[to] = 1 for every destination of the piece on square `from` (or dropped from hand
	 * byte `from`) and 0 elsewhere on the 81 squares; list.count gets their number. Drops never go
	 * where the piece could not move again, nor a second unpromoted pawn onto a file. prune leaves
	 * out moves that leave the own king in check; noPawnDropMate leaves out a pawn drop that mates.
	 */
	public static void generateMoves(int from, byte[] board, byte[] marks,
			boolean prune, boolean noPawnDropMate, MoveList list) {
		for (int i = 0; i < 81; i++) {
			marks[i] = 0;
		}
		int count = 0;
		if (from < 81) {
			if (board[from] != 0) {
				int side = sideOf(board[from]);
				int[] targets = new int[81];
				int n = boardTargets(board, from, targets);
				for (int i = 0; i < n; i++) {
					int to = targets[i];
					if (prune && leavesKingInCheck(board, from, to, side)) {
						continue;
					}
					marks[to] = 1;
					count++;
				}
			}
		} else if (board[from] > 0) {
			int side = (from - 81) / 7;
			int kind = (from - 81) % 7 + 1;
			for (int to = 0; to < 81; to++) {
				if (!canDrop(board, kind, side, to)) {
					continue;
				}
				if (prune && leavesKingInCheck(board, from, to, side)) {
					continue;
				}
				if (noPawnDropMate && kind == 1 && isPawnDropMate(board, from, to, side)) {
					continue;
				}
				marks[to] = 1;
				count++;
			}
		}
		if (list != null) {
			list.count = count;
		}
	}

	/**
	 * Promotion for a move: -1 the player chooses, 0 no promotion, 1 forced (the piece could not
	 * move again unpromoted).
	 */
	public static int checkMove(int from, int to, byte[] board) {
		if (from >= 81) {
			return 0;
		}
		byte p = board[from];
		int kind = p & 0x7F;
		if (kind == 5 || kind >= 8) {
			return 0;
		}
		int side = sideOf(p);
		int rankTo = relativeRank(to, side);
		if (relativeRank(from, side) > 2 && rankTo > 2) {
			return 0;
		}
		if ((kind == 1 || kind == 2) && rankTo == 0) {
			return 1;
		}
		if (kind == 3 && rankTo <= 1) {
			return 1;
		}
		return -1;
	}

	public static boolean isInCheck(int side, byte[] board) {
		int king = kingSquare(board, side);
		return king >= 0 && attacks(board, king, side ^ 1);
	}

	// 詰み、または指す手がない
	public static boolean isEnd(int side, byte[] board) {
		return !hasLegalMove(side, board, true);
	}

	/*
	 * 表記
	 */
	private final static String[] fileNames = {"９", "８", "７", "６", "５", "４", "３", "２", "１"};
	private final static String[] rankNames = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
	private final static String[] pieceNames = {
		"", "歩", "香", "桂", "銀", "金", "角", "飛", "玉",
		"と", "成香", "成桂", "成銀", "", "馬", "龍"
	};
	private final static String[] pieceLetters = {
		"", "P", "L", "N", "S", "G", "B", "R", "K",
		"+P", "+L", "+N", "+S", "", "+B", "+R"
	};
	// 指し手フラグ（MoveFlagCalculator）のビット順
	private final static String[] flagNames = {
		"右", "左", "上", "直", "寄", "", "引", "打", "成", "不成"
	};

	// 筋と段の数字（例 "76"）
	private static String squareNumber(int index) {
		return "" + (9 - index % 9) + (index / 9 + 1);
	}

	/**
	 * One move of the record list: "７六歩", "同銀右", "５五角打", "２二角成"; in other languages
	 * "P-7f", "Bx2b+", "S*5e". The side is shown by the list's icon.
	 */
	public static String formatMove(Context context, KifuRecord.KifuMove move, KifuRecord.KifuMove prev) {
		Move m = new Move(move.code);
		int to = m.to();
		int kind = new Piece(move.piece).pieceKind();
		String str = new String();
		if (MainActivity.isJapanese()) {
			if (prev != null && new Move(prev.code).to() == to) {
				str += "同";
			} else {
				str += fileNames[to % 9] + rankNames[to / 9];
			}
			str += pieceNames[kind];
			for (int i = 0; i < flagNames.length; i++) {
				if ((move.flags & (1 << i)) != 0) {
					str += flagNames[i];
				}
			}
		} else {
			str += pieceLetters[kind];
			if (m.from() >= 81) {
				str += "*";
			} else {
				// 同じ駒が他にも行ける時だけ移動元を付ける
				if ((move.flags & 0x7F) != 0) {
					str += (9 - m.from() % 9) + "" + (char)('a' + m.from() / 9);
				}
				str += move.captureCode != 0 ? "x" : "-";
			}
			str += (9 - to % 9) + "" + (char)('a' + to / 9);
			if ((move.flags & 0x100) != 0) {
				str += "+";
			} else if ((move.flags & 0x200) != 0) {
				str += "=";
			}
		}
		return str;
	}
}
