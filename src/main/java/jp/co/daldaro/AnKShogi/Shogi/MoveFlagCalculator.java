/*
 * Computes a flag word for a move packed as from-byte and to-byte. It first resolves the moving
 * piece from the board or from a drop code, then sets 0x0100 or 0x0200 when the source or
 * destination lies in the piece's rank zone. Next it collects every other square holding the same
 * piece byte. It asks KifuFormat.generateMoves whether any of them also reaches the destination,
 * and only then ORs in disambiguation bits: 0x0080 for drops, otherwise bits from majorPieceFlags
 * or minorPieceFlags. Those helpers share one coordinate convention, file = index % 9 and rank =
 * index / 9, and scan the same duplicate list psrc.
 */
package jp.co.daldaro.AnKShogi.Shogi;

/**
 * Builds a flag word for a move. 0x0100 or 0x0200 comes from the rank test below. 0x0080 marks a
 * drop that another same-code piece could also reach. The low bits come from minorPieceFlags or
 * majorPieceFlags and tell identical pieces apart.
 */
public class MoveFlagCalculator{

	/**
	 * Mutable file/rank pair. Because it is an inner, non-static class, every static method
	 * creates one through a throwaway MoveFlagCalculator instance.
	 */
	private class Square{
		int file ; // 筋
		int rank ; // 段
	}

	/**
	 * 指し手から、成り判定と同種の駒との区別に使うフラグを求める
	 */
	public static int computeMoveFlags(int move, byte[] byteBan) {
		// 上位8ビットがFrom、下位8ビットがTo

		int sFrom = move >> 8;
		// Each byte carries a 0x80 flag bit. It is masked off before either byte is used as a
		// square index, and it is read again when choosing between 0x0100 and 0x0200.
		int sTo   = move & 0x000000ff;

		// Holds the squares of other pieces identical to the mover, filled in ascending square
		// order. It has room for 18 entries.
		int[] psrc = new int[18];
		// One entry per square, filled by KifuFormat.generateMoves. A value of 1 at the
		// destination means a duplicate can reach it.
		byte[] marks = new byte[81];

		// 移動元の駒を求める（81以上は駒打ち）
		int src = sFrom & 0x7f;
		byte piece = 0;
		if (src<81) {
			piece = byteBan[src];
		} else {
			// Codes 81–87 drop kinds 1–7 and 88–94 drop the same kinds with bit 0x80 set. Any
			// other value leaves piece at 0.
			switch (src) {
			case 0x51: piece = 1; break;
			case 0x52: piece = 2; break;
			case 0x53: piece = 3; break;
			case 0x54: piece = 4; break;
			case 0x55: piece = 5; break;
			case 0x56: piece = 6; break;
			case 0x57: piece = 7; break;
			case 0x58: piece = (byte) 0x81; break;
			case 0x59: piece = (byte) 0x82; break;
			case 0x5a: piece = (byte) 0x83; break;
			case 0x5b: piece = (byte) 0x84; break;
			case 0x5c: piece = (byte) 0x85; break;
			case 0x5d: piece = (byte) 0x86; break;
			case 0x5e: piece = (byte) 0x87; break;
			default: piece = 0;
			}  // end switch

		}

		boolean canPromote ;

		// Promotion zones depend only on bit 0x80 of the piece byte: clear uses squares 0–26
		// (ranks 0–2), set uses 54–80 (ranks 6–8). Piece kind 5 and kinds 8 and above never
		// qualify. Example: piece 0x03 moving from 30 (rank 3) to 20 (rank 2) hits 0–26, so
		// canPromote is true. Piece 0x83 on the same move is tested against 54–80 and gets false.
		if ( src < 81 ) {
			int ptype = piece & 0x7F;
			if ( ptype >= 0 && ptype < 8 && ptype != 5 ) {
				if ( (piece & 0x80) == 0 ) {
					// 移動元か移動先が 0〜26 にあるか
					int dst = sTo & 0x7f;
					if ( ( dst <= 26 && dst >= 0 ) ||
						 ( src <= 26 && src >= 0 ) ) {
						canPromote = true;
					} else {
						canPromote = false;
					}
				} else {
					// 移動元か移動先が 54〜80 にあるか
					int dst = sTo & 0x7f;
					if ( ( dst <= 80 && dst >= 54 ) ||
						 ( src <= 80 && src >= 54 ) ) {
						canPromote = true;
					} else {
						canPromote = false;
					}
				}

			} else {
				canPromote = false;
			}
		} else {
			// 駒打ち
			canPromote = false;
		}

		int nRetVal = 0x0000;

		if (canPromote) {
			// 0x0100 needs the from byte's 0x80 bit clear and the to byte's 0x80 bit set; every
			// other combination gives 0x0200. Example: move 0x1E94 has sFrom 0x1E and sTo 0x94, so
			// it gets 0x0100 with destination 0x14 (square 20).
			if ( (sFrom & 0x80)==0 && (sTo & 0x80)!=0 ) {
				nRetVal |= 0x0100;
			} else {
				nRetVal |= 0x0200;
			}
		}


		// 重複チェック
		int nsame = 0;
		// Matches the exact byte, flag bit included, so opposing pieces of the same kind are not
		// collected. A drop has src of 81 or more, so no square is skipped, and when piece is 0
		// every square holding 0 matches.
		for (int i = 0; i < 81; ++i) {
			if ( byteBan[i] == piece ) {
				// 自分の駒data は省く！！
				if (i!=src) {
					psrc[nsame] = i; // 重複リストを作る
					++nsame;
				}
			}
		}

		boolean bFound = false;
		if (nsame>0) {
			for (int i = 0; i < nsame; ++i) {
				// marks is not cleared between calls, and a single hit on the destination is enough.
				KifuFormat.generateMoves(psrc[i], byteBan, marks, true, true, null);
				// The destination index drops its 0x80 bit, the same as in the promotion test.
				if ( marks[sTo&0x7f] == 1 ) {
					bFound = true;
				}
			}
		}

		// Without a reaching duplicate, the result carries only the promotion bits.
		if (bFound) {

			// Side 1 or 2 from the piece's 0x80 bit. The helpers swap 0x0001 and 0x0002 between
			// sides, so left and right are mirrored for side 2.
			int side = ( (piece & 0x80) != 0 ) ? 2 : 1;

			// 重複がある場合はフラグを返す
			if ( src >= 0x51 ) {
				// 駒打ち
				nRetVal |= 0x0080;
			} else {
				int kind = piece & 0x7f;
				if (kind != 6 && kind != 7 && kind != 14 && kind != 15) {
					nRetVal |= minorPieceFlags(psrc, nsame, sFrom, sTo, piece, side);
				} else {
					nRetVal |= majorPieceFlags(psrc, nsame, sFrom, sTo, piece, side);
				}
			} // end else
		} // if (bFound)
		return nRetVal;
	}

	/**
	 * 駒種 6, 7, 14, 15 の重複駒を区別するフラグを求める
	 */
	private static int majorPieceFlags(int[] psrc, int nsame, int sFrom, int sTo,
								   int piece, int Side) {
		// Direction bits: 1 means rank decreases, 2 rank increases, 4 file decreases, 8 file
		// increases. Example: from 40 (file 4, rank 4) to 22 (file 4, rank 2) gives direction
		// 0x0001.
		int toSmallerRank = 0x0001;
		int toLargerRank = 0x0002;
		int toSmallerFile = 0x0004;
		int toLargerFile = 0x0008;
		int direction = 0;
		int moveSet = 0;

		Square Src = (new MoveFlagCalculator()).new Square();

		Src.file = (sFrom & 0x7f) % 9;
		Src.rank = (sFrom & 0x7f) / 9;

		Square Dst = (new MoveFlagCalculator()).new Square();

		Dst.file = (sTo & 0x7f) % 9;
		Dst.rank = (sTo & 0x7f) / 9;

		// 移動方向
		if (Src.file > Dst.file) {
			direction |= toSmallerFile;
		}
		else if (Src.file < Dst.file) {
			direction |= toLargerFile;
		}

		if (Src.rank > Dst.rank) {
			direction |= toSmallerRank;
		}
		else if (Src.rank < Dst.rank) {
			direction |= toLargerRank;
		}

		// Rank-decreasing moves: a same-rank duplicate at a smaller file sets 0x0001 for side 1
		// (0x0002 for side 2), and one at a larger file the reverse. With neither, a duplicate
		// ranked beyond the destination picks 0x0001 or 0x0002 via hasPieceAtFileOrder; otherwise
		// the bit is 0x0004 for side 1 or 0x0040 for side 2.
		int smallerRank = direction & toSmallerRank;
		if (smallerRank != 0) {
			if ( hasPieceToLeft(psrc, nsame, Src) ) {
				if (Side == 1) {
					moveSet |= 0x0001;
				}
				if (Side == 2) {
					moveSet |= 0x0002;
				}
			}

			if ( hasPieceToRight(psrc, nsame, Src) ) {
				if (Side == 1) {
					moveSet |= 0x0002;
				}
				if (Side == 2) {
					moveSet |= 0x0001;
				}
			}

			if ( !hasPieceToLeft(psrc, nsame, Src) && !hasPieceToRight(psrc, nsame, Src) ) {
				if (Side == 1) {
					if (hasPieceBeyondRank(psrc, nsame, Src, Dst, 0)) {
						if (hasPieceAtFileOrder(psrc, nsame, Src)) {
							moveSet |= 0x0002;
						} else {
							moveSet |= 0x0001;
						}
					} else {
						moveSet |= 0x0004;
					}
				}

				if (Side == 2) {
					if (hasPieceBeyondRank(psrc, nsame, Src, Dst, 0)) {
						if (hasPieceAtFileOrder(psrc, nsame, Src)) {
							moveSet |= 0x0001;
						} else {
							moveSet |= 0x0002;
						}
					} else {
						moveSet |= 0x0040;
					}
				}
			}
		}

		// Mirror of the rank-decreasing block. It passes wRank 1, so it looks for duplicates
		// ranked below the destination, and it swaps the 0x0004 and 0x0040 fallbacks between
		// sides.
		int largerRank = direction & toLargerRank;
		if (largerRank != 0) {
			if ( hasPieceToLeft(psrc, nsame, Src) ) {
				if (Side == 1) {
					moveSet |= 0x0001;
				}
				if (Side == 2) {
					moveSet |= 0x0002;
				}
			}

			if ( hasPieceToRight(psrc, nsame, Src) ) {
				if (Side == 1) {
					moveSet |= 0x0002;
				}
				if (Side == 2) {
					moveSet |= 0x0001;
				}
			}

			if ( !hasPieceToLeft(psrc, nsame, Src) && !hasPieceToRight(psrc, nsame, Src) ) {
				if (Side == 1) {
					if (hasPieceBeyondRank(psrc, nsame, Src, Dst, 1)) {
						if (hasPieceAtFileOrder(psrc, nsame, Src)) {
							moveSet |= 0x0002;
						} else {
							moveSet |= 0x0001;
						}
					} else {
						moveSet |= 0x0040;
					}
				}

				if (Side == 2) {
					if (hasPieceBeyondRank(psrc, nsame, Src, Dst, 1)) {
						if (hasPieceAtFileOrder(psrc, nsame, Src)) {
							moveSet |= 0x0001;
						} else {
							moveSet |= 0x0002;
						}
					} else {
						moveSet |= 0x0004;
					}
				}
			}
		}

		// Pure sideways moves with no duplicate on the side they move toward get 0x0010. Diagonal
		// moves in that case add nothing here.
		if ( (direction & toSmallerFile) != 0 ) {
			if ( hasPieceToLeft(psrc, nsame, Src) ) {
				if (Side == 1) {
					moveSet |= 0x0001;
				}
				if (Side == 2) {
					moveSet |= 0x0002;
				}
			} else if (smallerRank == 0 && largerRank == 0) {
				moveSet |= 0x0010;
			}
		}

		if ( (direction & toLargerFile) != 0 ) {
			if ( hasPieceToRight(psrc, nsame, Src) ) {
				if (Side == 1) {
					moveSet |= 0x0002;
				}
				if (Side == 2) {
					moveSet |= 0x0001;
				}
			} else if (smallerRank == 0 && largerRank == 0) {
				moveSet |= 0x0010;
			}
		}

		return moveSet;
	}

	// 基準位置より左（筋の値が小さい側）の同じ段に重複駒がある場合は true
	private static boolean hasPieceToLeft(int[] psrc, int nsame, Square Pos) {
		// Walks the files from Pos.file-1 down to 0 on the same rank, comparing each against every
		// duplicate. Example: Pos (4, 2) with a duplicate at square 20 (file 2, rank 2) returns
		// true on the second step.
		Square probe = (new MoveFlagCalculator()).new Square();

		probe.file = Pos.file - 1;
		probe.rank = Pos.rank;

		int cnt = 0;

		while ( probe.file >= 0 ) {
			//ｘが０以下にならないようにする
			if ( probe.file < 0 ) {
				break;
			}

			for (cnt = 0; cnt < nsame; cnt++) {
				Square pj = (new MoveFlagCalculator()).new Square();

				pj.file = psrc[cnt] % 9;
				pj.rank = psrc[cnt] / 9;

				if ( probe.file == pj.file && probe.rank == pj.rank ) {
					return true;
				}
			}//for

			probe.file--;

		} // while ( probe.file >= 0 )

		return false; // return Falseの場合 コマが無い
	}

	// 基準位置より右（筋の値が大きい側）の同じ段に重複駒がある場合は true
	private static boolean hasPieceToRight(int[] psrc, int nsame, Square Pos) {

		// Same scan as hasPieceToLeft, but moving toward file 8.
		Square probe = (new MoveFlagCalculator()).new Square();
		probe.file = Pos.file + 1;
		probe.rank = Pos.rank;

		int    cnt = 0;

		while (probe.file<9) {
			//9以上のときは処理しない。
			if ( probe.file > 8 ) {
				break;
			}
			for (cnt = 0; cnt < nsame; cnt++) {

				Square pj = (new MoveFlagCalculator()).new Square();

				pj.file = psrc[cnt] % 9;
				pj.rank = psrc[cnt] / 9;

				if ( probe.file == pj.file && probe.rank == pj.rank ) {
					return true;
				}
			}//for
			probe.file++;
		}

		return false; // return Falseの場合 コマが無い
	}

	// 重複リストで最初に筋が異なる駒が、基準より筋の大きい側にあれば true
	private static boolean hasPieceAtFileOrder(int[] psrc, int nsame, Square Pos) {

		Square Mi = (new MoveFlagCalculator()).new Square();

		// Because psrc is in ascending square order, the answer comes from the lowest-index
		// duplicate whose file differs from Pos.file. Example: Pos.file 4 with psrc {3, 13} stops
		// at file 3 and returns false.
		for (int cnt = 0; cnt < nsame; cnt++) {
			Mi.file = psrc[cnt] % 9;
			Mi.rank = psrc[cnt] / 9;
			if (Mi.file < Pos.file) {
				return false;
			} else if (Mi.file > Pos.file) {
				return true;
			}
		}
		return false;
	}

	// 基準位置から (dFile, dRank) ずれた位置に重複駒があるか
	private static boolean hasPieceAhead(int[] psrc, int nsame, Square Pos, int dFile, int dRank) {

		Square Mi = (new MoveFlagCalculator()).new Square();


		// Targets off the 9×9 board return false before any scan. Example: file 0 with dFile -1
		// gives file -1, so the result is false.
		Square kiki = (new MoveFlagCalculator()).new Square();
		kiki.file = Pos.file + dFile; // 左右
		kiki.rank = Pos.rank + dRank;

		if(kiki.file<0||kiki.file>8)
			return false;
		if(kiki.rank<0||kiki.rank>8)
			return false;

		for (int i = 0; i < nsame; ++i) {
			Mi.file = psrc[i] % 9;
			Mi.rank = psrc[i] / 9;
			if (kiki.file == Mi.file && kiki.rank == Mi.rank) {
				return true;
			}
		}
		return false; // 利きが無い
	}

	// 移動先の段より下(wRank==0の場合)、上(それ以外の場合)に重複駒があるかどうか
	private static boolean hasPieceBeyondRank(int[] psrc, int nsame, Square Src, Square Dst, int wRank) {
		Square Mi = (new MoveFlagCalculator()).new Square();

		// Only ranks are compared; files play no part. wRank 0 asks for a duplicate whose rank
		// exceeds Dst.rank, and any other value asks for one whose rank is smaller.
		for (int i = 0; i < nsame; ++i) {
			Mi.file = psrc[i] % 9;
			Mi.rank = psrc[i] / 9;
			if (wRank==0) {
				if(Mi.rank > Dst.rank)		return true;
			}
			else if(Mi.rank < Dst.rank)		return true;
		}

		return false; // 駒は無い
	}

	/**
	 * 駒種 6, 7, 14, 15 以外の重複駒を区別するフラグを求める
	 */
	private static int minorPieceFlags(int[] psrc, int nsame, int sFrom, int sTo,
								int piece, int Side) {
		int toSmallerRank = 0x0001;
		int toLargerRank = 0x0002;
		int toSmallerFile = 0x0004;
		int toLargerFile = 0x0008;
		int direction = 0;

		Square Src = (new MoveFlagCalculator()).new Square();
		Src.file = (sFrom & 0x7f) % 9;
		Src.rank = (sFrom & 0x7f) / 9;
		Square Dst = (new MoveFlagCalculator()).new Square();
		Dst.file = (sTo & 0x7f) % 9;
		Dst.rank = (sTo & 0x7f) / 9;

		// 移動方向
		if (Src.file > Dst.file) {
			direction |= toSmallerFile;
		} else if (Src.file < Dst.file) {
			direction |= toLargerFile;
		}

		if (Src.rank > Dst.rank) {
			direction |= toSmallerRank;
		} else if (Src.rank < Dst.rank) {
			direction |= toLargerRank;
		}

		int smallerRank = direction & toSmallerRank;
		// The initial 0x0040 survives only on side-2 rank-decreasing moves that the kind-4 checks
		// leave alone. Every other path of this block assigns a new value.
		int moveSet = 0x0040;
		if (smallerRank != 0) {
			if (Side == 1) {
				int smallerFile = direction & toSmallerFile;
				// Straight rank moves for side 1 get 0x0008 when a duplicate sits directly beside
				// the source on either side, otherwise 0x0004.
				if (smallerFile == 0 && (direction & toLargerFile) == 0) {
					if (hasPieceAhead(psrc, nsame, Src, -1, 0) || hasPieceAhead(psrc, nsame, Src, 1, 0)) {
						moveSet = 0x0008;
					} else {
						moveSet = 0x0004;
					}
				} else if (nsame > 1) {
					// Kind 4 tests neighbours two ranks away (0,-2) where other kinds test one
					// rank (0,-1). When none of the listed patterns holds, the decreasing-rank
					// part is 0.
					if ((piece & 0x7f) == 4) {
						if (smallerFile != 0 && (hasPieceAhead(psrc, nsame, Src, -2, 0) && hasPieceAhead(psrc, nsame, Src, 0, -2)
								|| hasPieceAhead(psrc, nsame, Src, -1, 0) && hasPieceAhead(psrc, nsame, Src, 0, -2)
								|| !hasPieceToLeft(psrc, nsame, Src))) {
							moveSet = 0x0004;
						} else {
							moveSet = 0;
						}
						if ((direction & toLargerFile) != 0 && (hasPieceAhead(psrc, nsame, Src, 2, 0) && hasPieceAhead(psrc, nsame, Src, 0, -2)
								|| hasPieceAhead(psrc, nsame, Src, 1, 0) && hasPieceAhead(psrc, nsame, Src, 0, -2)
								|| !hasPieceToRight(psrc, nsame, Src))) {
							moveSet |= 0x0004;
						}
					} else {
						if (smallerFile != 0 && (hasPieceAhead(psrc, nsame, Src, -2, 0) && hasPieceAhead(psrc, nsame, Src, 0, -1)
								|| !hasPieceToLeft(psrc, nsame, Src))) {
							moveSet = 0x0004;
						} else {
							moveSet = 0;
						}
						if ((direction & toLargerFile) != 0 && (hasPieceAhead(psrc, nsame, Src, 2, 0) && hasPieceAhead(psrc, nsame, Src, 0, -1)
								|| !hasPieceToRight(psrc, nsame, Src))) {
							moveSet |= 0x0004;
						}
					}
				} else if (hasPieceToLeft(psrc, nsame, Src) || hasPieceToRight(psrc, nsame, Src)) {
					moveSet = 0;
				} else {
					moveSet = 0x0004;
				}
			} else if (Side == 2) {
				// For side 2 only kind 4 can change moveSet here: 0 when the move is not leftward
				// or a left duplicate blocks it, then 0x0040 may be ORed back for rightward moves.
				if ((piece & 0x7f) == 4) {
					if ((direction & toSmallerFile) == 0
							|| (nsame <= 1 ? hasPieceToLeft(psrc, nsame, Src)
									: (!hasPieceAhead(psrc, nsame, Src, -2, 0) || !hasPieceAhead(psrc, nsame, Src, 0, -2))
											&& hasPieceToLeft(psrc, nsame, Src))) {
						moveSet = 0;
					}
					if ((direction & toLargerFile) != 0
							&& (nsame <= 1 ? !hasPieceToRight(psrc, nsame, Src)
									: (hasPieceAhead(psrc, nsame, Src, 2, 0) && hasPieceAhead(psrc, nsame, Src, 0, -2))
											|| !hasPieceToRight(psrc, nsame, Src))) {
						moveSet |= 0x0040;
					}
				}
			} else {
				moveSet = 0;
			}
		} else {
			moveSet = 0;
		}

		// Rank-increasing moves OR into the earlier result. Side 1 adds 0x0040, conditionally for
		// kind 4. Side 2 repeats the side-1 decreasing logic with +1 and +2 rank offsets.
		int largerRank = direction & toLargerRank;
		if (largerRank != 0) {
			if (Side == 1) {
				if ((piece & 0x7f) == 4) {
					if ((direction & toSmallerFile) != 0
							&& (nsame <= 1 ? !hasPieceToLeft(psrc, nsame, Src)
									: (hasPieceAhead(psrc, nsame, Src, -2, 0) && hasPieceAhead(psrc, nsame, Src, 0, 2))
											|| !hasPieceToLeft(psrc, nsame, Src))) {
						moveSet |= 0x0040;
					}
					if ((direction & toLargerFile) != 0
							&& (nsame <= 1 ? !hasPieceToRight(psrc, nsame, Src)
									: (hasPieceAhead(psrc, nsame, Src, 2, 0) && hasPieceAhead(psrc, nsame, Src, 0, 2))
											|| !hasPieceToRight(psrc, nsame, Src))) {
						moveSet |= 0x0040;
					}
				} else {
					moveSet |= 0x0040;
				}
			} else if (Side == 2) {
				int smallerFile = direction & toSmallerFile;
				if (smallerFile == 0 && (direction & toLargerFile) == 0) {
					if (hasPieceAhead(psrc, nsame, Src, -1, 0) || hasPieceAhead(psrc, nsame, Src, 1, 0)) {
						moveSet |= 0x0008;
					} else {
						moveSet |= 0x0004;
					}
				} else if (nsame <= 1) {
					if (!hasPieceToLeft(psrc, nsame, Src) && !hasPieceToRight(psrc, nsame, Src)) {
						moveSet |= 0x0004;
					}
				} else if ((piece & 0x7f) == 4) {
					if (smallerFile != 0 && (hasPieceAhead(psrc, nsame, Src, -2, 0) && hasPieceAhead(psrc, nsame, Src, 0, 2)
							|| hasPieceAhead(psrc, nsame, Src, -1, 0) && hasPieceAhead(psrc, nsame, Src, 0, 2)
							|| !hasPieceToLeft(psrc, nsame, Src))) {
						moveSet |= 0x0004;
					}
					if ((direction & toLargerFile) != 0 && (hasPieceAhead(psrc, nsame, Src, 2, 0) && hasPieceAhead(psrc, nsame, Src, 0, 2)
							|| hasPieceAhead(psrc, nsame, Src, 1, 0) && hasPieceAhead(psrc, nsame, Src, 0, 2)
							|| !hasPieceToRight(psrc, nsame, Src))) {
						moveSet |= 0x0004;
					}
				} else {
					if (smallerFile != 0 && (hasPieceAhead(psrc, nsame, Src, -2, 0) && hasPieceAhead(psrc, nsame, Src, 0, 1)
							|| !hasPieceToLeft(psrc, nsame, Src))) {
						moveSet |= 0x0004;
					}
					if ((direction & toLargerFile) != 0 && (hasPieceAhead(psrc, nsame, Src, 2, 0) && hasPieceAhead(psrc, nsame, Src, 0, 1)
							|| !hasPieceToRight(psrc, nsame, Src))) {
						moveSet |= 0x0004;
					}
				}
			}
		}

		// Same sideways handling as in majorPieceFlags, applied after the rank-based bits.
		if ((direction & toSmallerFile) != 0) {
			if (hasPieceToLeft(psrc, nsame, Src)) {
				if (Side == 1) {
					moveSet |= 0x0001;
				}
				if (Side == 2) {
					moveSet |= 0x0002;
				}
			} else if (smallerRank == 0 && largerRank == 0) {
				moveSet |= 0x0010;
			}
		}

		if ((direction & toLargerFile) != 0) {
			if (hasPieceToRight(psrc, nsame, Src)) {
				if (Side == 1) {
					moveSet |= 0x0002;
				}
				if (Side == 2) {
					moveSet |= 0x0001;
				}
			} else if (smallerRank == 0 && largerRank == 0) {
				moveSet |= 0x0010;
			}
		}

		return moveSet;

	}

}
