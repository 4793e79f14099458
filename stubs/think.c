/* Stand-in for the native shogi search engine libThink.so (Think.initEngine / Think.thinkEngine):
 * generates the legal moves of the side to move on the 95-byte position and picks one by a
 * one-ply material score; returns 0 (resign) when there is none.
 *
 * Position: 0..80 squares (rank*9+file), 81..87 / 88..94 hand counts of side 0 / 1 by kind-1.
 * Piece: kind 1 pawn, 2 lance, 3 knight, 4 silver, 5 gold, 6 bishop, 7 rook, 8 king, +8 promoted,
 * bit 0x80 = side 1. Side 0 moves toward rank 0. Move: from<<8 | to, 0x80 in to = promote,
 * from 81..94 = drop from that hand square.
 */
#include <jni.h>
#include <string.h>

typedef unsigned char u8;

#define MAXMOVES 2048
#define SIDE(p) (((p) & 0x80) ? 1 : 0)
#define KIND(p) ((p) & 0x7f)

/* value by kind 0..15 */
static const int VALUE[16] = { 0, 1, 3, 4, 5, 6, 8, 10, 100, 6, 6, 6, 6, 0, 10, 12 };

/* steps for side 0 as {rank delta, file delta}; side 1 negates the rank delta */
static const int GOLD[6][2] = { {-1,-1}, {-1,0}, {-1,1}, {0,-1}, {0,1}, {1,0} };
static const int SILVER[5][2] = { {-1,-1}, {-1,0}, {-1,1}, {1,-1}, {1,1} };
static const int KNIGHT[2][2] = { {-2,-1}, {-2,1} };
static const int DIAG[4][2] = { {-1,-1}, {-1,1}, {1,-1}, {1,1} };
static const int ORTH[4][2] = { {-1,0}, {1,0}, {0,-1}, {0,1} };
static const int FWD[1][2] = { {-1,0} };

/* Adds destinations from sq in the given directions, one step or sliding. */
static int add_dirs(const u8 *b, int sq, int side, const int (*d)[2], int n, int slide, int *out, int cnt)
{
	int sgn = side ? -1 : 1;
	for (int i = 0; i < n; i++) {
		int r = sq / 9, f = sq % 9;
		for (;;) {
			r += d[i][0] * sgn;
			f += d[i][1];
			if (r < 0 || r > 8 || f < 0 || f > 8) break;
			u8 p = b[r * 9 + f];
			if (p && SIDE(p) == side) break;
			out[cnt++] = r * 9 + f;
			if (p || !slide) break;
		}
	}
	return cnt;
}

/* Pseudo-legal destinations of the piece on sq (squares not holding an own piece). */
static int targets(const u8 *b, int sq, int *out)
{
	u8 p = b[sq];
	int s = SIDE(p), n = 0;
	switch (KIND(p)) {
	case 1: return add_dirs(b, sq, s, FWD, 1, 0, out, 0);
	case 2: return add_dirs(b, sq, s, FWD, 1, 1, out, 0);
	case 3: return add_dirs(b, sq, s, KNIGHT, 2, 0, out, 0);
	case 4: return add_dirs(b, sq, s, SILVER, 5, 0, out, 0);
	case 5: case 9: case 10: case 11: case 12: return add_dirs(b, sq, s, GOLD, 6, 0, out, 0);
	case 6: return add_dirs(b, sq, s, DIAG, 4, 1, out, 0);
	case 7: return add_dirs(b, sq, s, ORTH, 4, 1, out, 0);
	case 8: n = add_dirs(b, sq, s, DIAG, 4, 0, out, 0); return add_dirs(b, sq, s, ORTH, 4, 0, out, n);
	case 14: n = add_dirs(b, sq, s, DIAG, 4, 1, out, 0); return add_dirs(b, sq, s, ORTH, 4, 0, out, n);
	case 15: n = add_dirs(b, sq, s, ORTH, 4, 1, out, 0); return add_dirs(b, sq, s, DIAG, 4, 0, out, n);
	}
	return 0;
}

static int attacked(const u8 *b, int sq, int by)
{
	int t[32];
	for (int i = 0; i < 81; i++) {
		if (!b[i] || SIDE(b[i]) != by) continue;
		int n = targets(b, i, t);
		for (int j = 0; j < n; j++) if (t[j] == sq) return 1;
	}
	return 0;
}

static int in_check(const u8 *b, int side)
{
	for (int i = 0; i < 81; i++)
		if (b[i] && SIDE(b[i]) == side && KIND(b[i]) == 8) return attacked(b, i, side ^ 1);
	return 0; /* no king on the board: never in check */
}

/* Ranks from the side's own point of view: 0 = the far end. */
static int rel_rank(int sq, int side) { return side ? 8 - sq / 9 : sq / 9; }

/* A piece of this kind could never move again from sq. */
static int dead_end(int kind, int sq, int side)
{
	int r = rel_rank(sq, side);
	return ((kind == 1 || kind == 2) && r == 0) || (kind == 3 && r <= 1);
}

static void make_move(u8 *b, int side, int mv)
{
	int from = (mv >> 8) & 0xff, to = mv & 0x7f;
	if (from >= 81) {
		b[from]--;
		b[to] = (u8)((from - 81 - side * 7 + 1) | (side ? 0x80 : 0));
		return;
	}
	if (b[to]) {
		int k = KIND(b[to]);
		if (k > 8) k -= 8;
		if (k >= 1 && k <= 7) b[81 + side * 7 + k - 1]++;
	}
	b[to] = (u8)((mv & 0x80) ? b[from] + 8 : b[from]);
	b[from] = 0;
}

static int has_legal_move(const u8 *b, int side);

/* Legal moves of side; with stop_at_one it returns as soon as one is found. */
static int gen_legal(const u8 *b, int side, int *moves, int stop_at_one)
{
	int cand[MAXMOVES], nc = 0, n = 0, t[32];
	for (int sq = 0; sq < 81; sq++) {
		u8 p = b[sq];
		if (!p || SIDE(p) != side) continue;
		int k = KIND(p), nt = targets(b, sq, t);
		int can_promote = (k <= 4 || k == 6 || k == 7);
		for (int j = 0; j < nt && nc < MAXMOVES - 2; j++) {
			int to = t[j];
			if (can_promote && (rel_rank(sq, side) <= 2 || rel_rank(to, side) <= 2))
				cand[nc++] = (sq << 8) | to | 0x80;
			if (!dead_end(k, to, side)) cand[nc++] = (sq << 8) | to;
		}
	}
	for (int k = 1; k <= 7; k++) {
		int hand = 81 + side * 7 + k - 1;
		if (!b[hand]) continue;
		for (int to = 0; to < 81 && nc < MAXMOVES; to++) {
			if (b[to] || dead_end(k, to, side)) continue;
			if (k == 1) { /* no second unpromoted pawn on the file */
				int f = to % 9, twice = 0;
				for (int r = 0; r < 9; r++)
					if (b[r * 9 + f] == (u8)(1 | (side ? 0x80 : 0))) twice = 1;
				if (twice) continue;
			}
			cand[nc++] = (hand << 8) | to;
		}
	}
	for (int i = 0; i < nc; i++) {
		u8 c[95];
		memcpy(c, b, 95);
		make_move(c, side, cand[i]);
		if (in_check(c, side)) continue;
		/* a pawn drop may not give mate */
		if ((cand[i] >> 8) >= 81 && KIND(c[cand[i] & 0x7f]) == 1 && in_check(c, side ^ 1)
				&& !has_legal_move(c, side ^ 1)) continue;
		if (moves) moves[n] = cand[i];
		n++;
		if (stop_at_one) break;
	}
	return n;
}

static int has_legal_move(const u8 *b, int side) { return gen_legal(b, side, NULL, 1) > 0; }

/* One-ply score: material won, promotion gained, piece left hanging, mate. */
static int score(const u8 *b, int side, int mv)
{
	u8 c[95];
	int from = (mv >> 8) & 0xff, to = mv & 0x7f, s = 0;
	int moved = from >= 81 ? from - 81 - side * 7 + 1 : KIND(b[from]);
	memcpy(c, b, 95);
	make_move(c, side, mv);
	if (b[to]) s += 16 * VALUE[KIND(b[to])];
	if (mv & 0x80) s += 16 * (VALUE[moved + 8] - VALUE[moved]);
	if (attacked(c, to, side ^ 1)) s -= (attacked(c, to, side) ? 8 : 16) * VALUE[KIND(c[to])];
	if (in_check(c, side ^ 1)) {
		if (!has_legal_move(c, side ^ 1)) return 1 << 20;
		s += 2;
	}
	return s;
}

JNIEXPORT void JNICALL Java_jp_co_daldaro_AnKShogi_Shogi_Think_initEngine(JNIEnv *env, jclass cls)
{
	(void)env; (void)cls; /* the engine keeps no state between searches */
}

JNIEXPORT jint JNICALL Java_jp_co_daldaro_AnKShogi_Shogi_Think_thinkEngine(JNIEnv *env, jclass cls,
		jbyteArray kyokumen, jint teban, jint level, jint tesu)
{
	u8 b[95];
	int moves[MAXMOVES], best = 0, bestScore = 0;
	(void)cls; (void)level; (void)tesu;
	if (kyokumen == NULL || (*env)->GetArrayLength(env, kyokumen) < 95) return 0;
	(*env)->GetByteArrayRegion(env, kyokumen, 0, 95, (jbyte *)b);
	int side = teban & 1;
	int n = gen_legal(b, side, moves, 0);
	for (int i = 0; i < n; i++) {
		int s = score(b, side, moves[i]);
		if (i == 0 || s > bestScore) { best = moves[i]; bestScore = s; }
	}
	return best;
}
