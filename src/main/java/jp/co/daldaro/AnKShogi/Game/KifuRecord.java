package jp.co.daldaro.AnKShogi.Game;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;
import jp.co.daldaro.AnKShogi.Shogi.MoveFlagCalculator;

/**
 * The game record: the moves played, and its file with the game settings (GameState) in front.
 */
public class KifuRecord {

	/**
	 * One played move. code is the move int, piece the code of the piece that moved (before a
	 * promotion) or was dropped, captureCode the code taken from the target (0 for none), flags
	 * the notation flags of MoveFlagCalculator.
	 */
	public static class KifuMove {
		public int code = 0;
		public byte piece = 0;
		public byte captureCode = 0;
		public int flags = 0;

		public KifuMove() {
		}

		@Override
		public String toString() {
			return new KifuFormat.Move(code).describe()
				+ String.format(" piece=%02X capture=%02X flags=%03X", piece, captureCode, flags);
		}
	}

	/**
	 * Settings and state of a game as saved with its record.
	 */
	public static class GameState {
		public int gameMode = 0;
		public int subMode = 0;
		public int comType = 0;
		public int vsType = 0;
		public int comSide = 0;		// 人の手番
		public int level = 0;
		public int komaochi = 0;
		public int currentMove = 0;
		public int totalMoves = 0;
		public boolean mattaEnabled = false;
		public boolean hintEnabled = false;
		public int state = 0;
		public int winner = 0;
		public String fileName = "";
		public String memo = "";
		public long timestamp = 0;	// 更新時刻（ms）、write で付ける
	}

	public ArrayList<KifuMove> moves = new ArrayList<KifuMove> ();
	public int handicap = 0;
	// 先に指す側（駒落ちは 1）
	public int side = 0;

	private final static String HEADER = "AnkShogiKifu0100";

	public static KifuMove createMove(int move, byte[] board) {
		KifuMove m = new KifuMove ();
		KifuFormat.Move mv = new KifuFormat.Move (move);
		int from = mv.from ();
		m.code = move;
		if (from < 81) {
			m.piece = board[from];
		} else {
			m.piece = new KifuFormat.Square (from).pieceCode ();
		}
		m.captureCode = board[mv.to ()];
		m.flags = MoveFlagCalculator.computeMoveFlags (move, board);
		return m;
	}

	// tesu 手目に書き、それより後ろは捨てる
	public void setMove(int tesu, KifuMove m) {
		truncateAt (tesu);
		moves.add (m);
		side = KifuFormat.sideToMove (0, handicap);
	}

	public void truncateAt(int tesu) {
		while (moves.size () > tesu) {
			moves.remove (moves.size () - 1);
		}
	}

	/**
	 * Layout: UTF header, the GameState fields, handicap, side, the move count and each move's
	 * code, piece, captureCode and flags. A state without a timestamp gets the current time.
	 */
	public boolean write(OutputStream os, GameState state) {
		ShogiUtils.logTrace (this + "::write");
		if (state.timestamp == 0) {
			state.timestamp = System.currentTimeMillis ();
		}
		DataOutputStream out = new DataOutputStream (os);
		try {
			out.writeUTF (HEADER);
			out.writeInt (state.gameMode);
			out.writeInt (state.subMode);
			out.writeInt (state.comType);
			out.writeInt (state.vsType);
			out.writeInt (state.comSide);
			out.writeInt (state.level);
			out.writeInt (state.komaochi);
			out.writeInt (state.currentMove);
			out.writeInt (state.totalMoves);
			out.writeBoolean (state.mattaEnabled);
			out.writeBoolean (state.hintEnabled);
			out.writeInt (state.state);
			out.writeInt (state.winner);
			out.writeUTF (state.fileName);
			out.writeUTF (state.memo);
			out.writeLong (state.timestamp);

			out.writeInt (handicap);
			out.writeInt (side);
			out.writeInt (moves.size ());
			for (int i = 0; i < moves.size (); i++) {
				KifuMove m = moves.get (i);
				out.writeInt (m.code);
				out.writeByte (m.piece);
				out.writeByte (m.captureCode);
				out.writeInt (m.flags);
			}
			out.flush ();
			out.close ();
		} catch (IOException e) {
			ShogiUtils.logError (e.toString ());
			return false;
		}
		return true;
	}

	/**
	 * Reads what write wrote into state and this record. Returns false on a bad header or a
	 * read error.
	 */
	public boolean read(InputStream is, GameState state) {
		ShogiUtils.logTrace (this + "::read");
		DataInputStream in = new DataInputStream (is);
		try {
			if (!in.readUTF ().equals (HEADER)) {
				ShogiUtils.logError ("error: ファイル形式が不正です");
				return false;
			}
			state.gameMode = in.readInt ();
			state.subMode = in.readInt ();
			state.comType = in.readInt ();
			state.vsType = in.readInt ();
			state.comSide = in.readInt ();
			state.level = in.readInt ();
			state.komaochi = in.readInt ();
			state.currentMove = in.readInt ();
			state.totalMoves = in.readInt ();
			state.mattaEnabled = in.readBoolean ();
			state.hintEnabled = in.readBoolean ();
			state.state = in.readInt ();
			state.winner = in.readInt ();
			state.fileName = in.readUTF ();
			state.memo = in.readUTF ();
			state.timestamp = in.readLong ();

			handicap = in.readInt ();
			side = in.readInt ();
			int count = in.readInt ();
			moves.clear ();
			for (int i = 0; i < count; i++) {
				KifuMove m = new KifuMove ();
				m.code = in.readInt ();
				m.piece = in.readByte ();
				m.captureCode = in.readByte ();
				m.flags = in.readInt ();
				moves.add (m);
			}
			in.close ();
		} catch (IOException e) {
			ShogiUtils.logError (e.toString ());
			return false;
		}
		return true;
	}

	// 対局結果の一行（投了・詰みで終わった時だけ）
	private String resultLine(Context context, GameState state) {
		if ((state.state != GameView.GAMESTATE_TORYO && state.state != GameView.GAMESTATE_TSUMI)
				|| state.winner > 1) {
			return "";
		}
		String winner = GameView.getTebanName (context, state.winner, state.komaochi);
		String str = new String ();
		if (MainActivity.isJapanese ()) {
			if (state.state == GameView.GAMESTATE_TORYO) {
				str += String.format ("%4d 投了\n", moves.size () + 1);
			}
			str += String.format ("まで%d手で%sの勝ち\n", moves.size (), winner);
		} else {
			if (state.state == GameView.GAMESTATE_TORYO) {
				str += String.format ("%4d Resigns\n", moves.size () + 1);
			}
			str += String.format ("%s wins in %d moves\n", winner, moves.size ());
		}
		return str;
	}

	/**
	 * The record as text for mail: one numbered line per move with ▲ (side 0) or △ (side 1), then
	 * the result.
	 */
	public String formatText(Context context, GameState state) {
		String str = new String ();
		for (int i = 0; i < moves.size (); i++) {
			KifuMove m = moves.get (i);
			KifuMove prev = i > 0 ? moves.get (i - 1) : null;
			String mark = KifuFormat.sideOf (m.piece) == 0 ? "▲" : "△";
			str += String.format ("%4d %s%s\n", i + 1, mark,
					KifuFormat.formatMove (context, m, prev));
		}
		str += resultLine (context, state);
		return str;
	}

	private final static String[] csaNames = {
		"", "FU", "KY", "KE", "GI", "KI", "KA", "HI", "OU",
		"TO", "NY", "NK", "NG", "", "UM", "RY"
	};

	// 筋と段の数字、駒打ちは 00
	private static String csaSquare(int index) {
		if (index >= 81) {
			return "00";
		}
		return "" + (9 - index % 9) + (index / 9 + 1);
	}

	/**
	 * The record in CSA notation: version, player names, "PI" with the handicap giver's removed
	 * pieces, the side that moves first, one line per move (+7776FU) and %TORYO / %TSUMI.
	 */
	public String formatCsa(Context context, GameState state) {
		String str = new String ();
		str += "V2.2\n";
		str += "N+" + GameView.getTebanName (context, 0, state.komaochi) + "\n";
		str += "N-" + GameView.getTebanName (context, 1, state.komaochi) + "\n";

		// 平手の配置から消えた駒を PI に並べる
		byte[] even = new byte[95];
		byte[] board = new byte[95];
		KifuFormat.fillInitial (even, 0);
		KifuFormat.fillInitial (board, state.komaochi);
		str += "PI";
		for (int i = 0; i < 81; i++) {
			if (even[i] != board[i]) {
				str += csaSquare (i) + csaNames[even[i] & 0x7F];
			}
		}
		str += "\n";
		str += KifuFormat.sideToMove (0, state.komaochi) == 0 ? "+\n" : "-\n";

		for (int i = 0; i < moves.size (); i++) {
			KifuMove m = moves.get (i);
			KifuFormat.Move move = new KifuFormat.Move (m.code);
			int kind = new KifuFormat.Piece (m.piece).pieceKind ();
			if (move.flags () != 0) {
				kind += 8;
			}
			str += KifuFormat.sideOf (m.piece) == 0 ? "+" : "-";
			str += csaSquare (move.from ()) + csaSquare (move.to ()) + csaNames[kind] + "\n";
		}
		if (state.state == GameView.GAMESTATE_TORYO) {
			str += "%TORYO\n";
		} else if (state.state == GameView.GAMESTATE_TSUMI) {
			str += "%TSUMI\n";
		}
		return str;
	}
}
