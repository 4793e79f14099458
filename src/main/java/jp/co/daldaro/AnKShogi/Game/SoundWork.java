/*
 * Reads the current move aloud, or plays a welcome clip when no moves are recorded, then hands
 * control back to the game. startWork builds a queue of raw sound resource ids and starts the
 * first one. Each MediaPlayer completion releases that player and starts the next. When the queue
 * runs out, reading is off or a clip fails to start, playNextWork queues ReplayNextTask after the
 * welcome clip or ReplayPrevTask after a move. The playing flag guards every entry point and
 * playNextWork clears it, so the follow-up task is queued at most once per startWork, and a tap
 * while playing cuts the reading short.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.graphics.PointF;
import android.media.MediaPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.event.TouchEventHandler;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat.Move;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat.Piece;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat.Square;

public class SoundWork extends TouchEventHandler implements MediaPlayer.OnCompletionListener{
    /** 処理中かどうか */
    private boolean playing = false;
    /**
     * Set by a tap so that onCompletion stops chaining clips; startWork clears it again.
     */
    private boolean interrupted = false;
    private WeakReference<GameView> viewRef = null;
    /**
     * Raw resource ids, read in order from queueIndex. startWork appends to it, and a tap sets it
     * to null, after which playNextSound returns false.
     */
    private ArrayList<Integer> soundQueue = new ArrayList<Integer>();
    /**
     * The clip now playing, or null when none. endWork and a tap stop and release it.
     */
    private MediaPlayer player = null;
    /**
     * Position of the next id to play. playNextSound advances it before creating the player, so a
     * clip that fails to start is not retried.
     */
    private int queueIndex = 0;
    /**
     * A tap acts only while this is 0 and then increments it, so later taps are ignored; update
     * ends the reading when it equals 99.
     */
    private int stage = 0;
    /**
     * Chooses the follow-up task: ReplayNextTask after the welcome clip, ReplayPrevTask after a
     * move reading.
     */
    private boolean showingWelcome = false;

    /**
     * Null before setGameView runs or after the view is collected, since only a weak reference is
     * held.
     */
    final GameView getGameView() {
        return viewRef != null ? viewRef.get() : null;
    }

    /**
     * Ends the reading only once: it returns unless playing is set, and it clears playing before
     * queuing the follow-up, so later completions, taps and updates do nothing.
     */
    private void playNextWork(){
        ShogiUtils.logTrace(toString() + "::nextWork");        
        final GameView gameView = getGameView();
        /** 実行中以外の場合終了 */
        if(!playing){
            return;
        }
        playing = false;
        // After the welcome clip the game starts; after move sounds, moveToNextTurn runs.
        gameView.queueEvent(showingWelcome ? (new ReplayNextTask(this)) : (new ReplayPrevTask(this)));
    }
    /** 処理完了 */
    @Override
    public void endWork(){
        ShogiUtils.logTrace(toString() + "::endWork");
        // Clearing playing without calling playNextWork stops the reading without queuing any
        // follow-up task, unlike a tap.
        playing = false;
        // stop can throw IllegalStateException when the player is not in a stoppable state; the
        // exception is logged and release still runs.
        if(player != null){
            try {
                player.stop();
            } catch (IllegalStateException e) {
                ShogiUtils.logError(e.toString());
                e.printStackTrace();
            }
            player.release();
            player = null;        
        }
    }
    @Override
    public void handleSingleTap(PointF pos1, PointF pos2){
        ShogiUtils.logTrace(toString() + "::handleSingleTapAtLocation");       
        /** 実行中以外の場合終了 */
        if(!playing){
            return;
        }
        final GameView gameView = getGameView();    
        // The first tap while playing cuts the reading short: it stops and releases the clip,
        // drops the queue and moves straight on to the follow-up task.
        if(stage == 0){
            interrupted = true;
            if(player != null){
                try {
                    player.stop();
                } catch (IllegalStateException e) {
                    ShogiUtils.logError(e.toString());
                    e.printStackTrace();
                }
                player.release();
                player = null;                  
            }
            // With the queue gone, playNextSound returns false from now on.
            soundQueue = null;     
            // When the game has already ended, the view is marked suspended before the follow-up
            // runs.
            if(gameView.gameEnded)
                gameView.suspended = true;
            playNextWork();
            // Runs after playNextWork has cleared playing, so any further tap returns at the first
            // check anyway.
            stage++;
        }        
    }
    @Override
    public void update() {
        /** 実行中以外の場合終了 */
        if(!playing){
            return;
        }
        if(stage == 99){
            playNextWork();
        }
    }

    public void setGameView(GameView gameView){
        viewRef = new WeakReference<GameView>(gameView);
    }


    @Override
    public int getMode() {
        return 4;
    }

    @Override
    public void startWork() {
        ShogiUtils.logTrace(toString() + "::startWork");

        GameView view = getGameView();
        final GameActivity activity = view.getGameActivity();
        if(activity != null)
            activity.setMode(0);        

        // With no recorded moves only the welcome clip is queued, and showingWelcome makes the
        // follow-up ReplayNextTask.
        if(view.record.moves.size() == 0){
            soundQueue.add(new Integer(R.raw.f_wellcome));
            showingWelcome = true;
        } else {
            // Side-name clips: row 0 when komaochi is 0 or less, row 1 when it is positive. The
            // column is teban, so teban must be 0 or 1.
            final int[][] tebans = new int[][]{
                { R.raw.f_black, R.raw.f_white },
                { R.raw.f_sitate, R.raw.f_uwate },
            };
            final int ii = R.raw.f_ii;
            final int ih = R.raw.f_ih;
            final int ig = R.raw.f_ig;
            final int iff = R.raw.f_if;
            final int ie = R.raw.f_ie;
            final int id = R.raw.f_id;
            final int ic = R.raw.f_ic;
            final int ib = R.raw.f_ib;
            final int ia = R.raw.f_ia;
    
            final int hi = R.raw.f_hi;
            final int hh = R.raw.f_hh;
            final int hg = R.raw.f_hg;
            final int hf = R.raw.f_hf;
            final int he = R.raw.f_he;
            final int hd = R.raw.f_hd;
            final int hc = R.raw.f_hc;
            final int hb = R.raw.f_hb;
            final int ha = R.raw.f_ha;
    
            final int gi = R.raw.f_gi;
            final int gh = R.raw.f_gh;
            final int gg = R.raw.f_gg;
            final int gf = R.raw.f_gf;
            final int ge = R.raw.f_ge;
            final int gd = R.raw.f_gd;
            final int gc = R.raw.f_gc;
            final int gb = R.raw.f_gb;
            final int ga = R.raw.f_ga;
    
            final int fi = R.raw.f_fi;
            final int fh = R.raw.f_fh;
            final int fg = R.raw.f_fg;
            final int ff = R.raw.f_ff;
            final int fe = R.raw.f_fe;
            final int fd = R.raw.f_fd;
            final int fc = R.raw.f_fc;
            final int fb = R.raw.f_fb;
            final int fa = R.raw.f_fa;
    
            final int ei = R.raw.f_ei;
            final int eh = R.raw.f_eh;
            final int eg = R.raw.f_eg;
            final int ef = R.raw.f_ef;
            final int ee = R.raw.f_ee;
            final int ed = R.raw.f_ed;
            final int ec = R.raw.f_ec;
            final int eb = R.raw.f_eb;
            final int ea = R.raw.f_ea;
    
            final int di = R.raw.f_di;
            final int dh = R.raw.f_dh;
            final int dg = R.raw.f_dg;
            final int df = R.raw.f_df;
            final int de = R.raw.f_de;
            final int dd = R.raw.f_dd;
            final int dc = R.raw.f_dc;
            final int db = R.raw.f_db;
            final int da = R.raw.f_da;
    
            final int ci = R.raw.f_ci;
            final int ch = R.raw.f_ch;
            final int cg = R.raw.f_cg;
            final int cf = R.raw.f_cf;
            final int ce = R.raw.f_ce;
            final int cd = R.raw.f_cd;
            final int cc = R.raw.f_cc;
            final int cb = R.raw.f_cb;
            final int ca = R.raw.f_ca;
    
            final int bi = R.raw.f_bi;
            final int bh = R.raw.f_bh;
            final int bg = R.raw.f_bg;
            final int bf = R.raw.f_bf;
            final int be = R.raw.f_be;
            final int bd = R.raw.f_bd;
            final int bc = R.raw.f_bc;
            final int bb = R.raw.f_bb;
            final int ba = R.raw.f_ba;
    
            final int ai = R.raw.f_ai;
            final int ah = R.raw.f_ah;
            final int ag = R.raw.f_ag;
            final int af = R.raw.f_af;
            final int ae = R.raw.f_ae;
            final int ad = R.raw.f_ad;
            final int ac = R.raw.f_ac;
            final int ab = R.raw.f_ab;
            final int aa = R.raw.f_aa;
    
            // Holds 81 clips in row-major order, nine per row. Index 0 is f_ia, 8 is f_aa and 9 is
            // f_ib, so a to.index() of 10 gives f_hb; indexes outside 0 to 80 throw.
            final int[] squares = new int[] {
                    ia, ha, ga, fa, ea, da, ca, ba, aa,
                    ib, hb, gb, fb, eb, db, cb, bb, ab,
                    ic, hc, gc, fc, ec, dc, cc, bc, ac,
                    id, hd, gd, fd, ed, dd, cd, bd, ad,
                    ie, he, ge, fe, ee, de, ce, be, ae,
                    iff, hf, gf, ff, ef, df, cf, bf, af,
                    ig, hg, gg, fg, eg, dg, cg, bg, ag,
                    ih, hh, gh, fh, eh, dh, ch, bh, ah,
                    ii, hi, gi, fi, ei, di, ci, bi, ai
            };

            final int pawn = R.raw.f_pawn;
            final int lance = R.raw.f_lance;
            final int knight = R.raw.f_knight;
            final int silver = R.raw.f_silver;
            final int gold = R.raw.f_gold;

            final int bishop = R.raw.f_bishop;
            final int rook = R.raw.f_rook;
            final int ou = R.raw.f_king;
            final int tokin = R.raw.f_pro_pawn;
            final int narikyo = R.raw.f_pro_lance;
            final int narikei = R.raw.f_pro_knight;
            final int narigin = R.raw.f_pro_silver;
            // A value of zero here, as in cont and horizon, means there is no clip, and the
            // queue-building checks skip any entry equal to cont.
            final int gyoku = 0;
            final int uma = R.raw.f_horse;
            final int ryu = R.raw.f_dragon;

            final int cont = 0;
            final int right = R.raw.f_right;
            final int left = R.raw.f_left;
            final int up = R.raw.f_up;
            final int straight = R.raw.f_straight;
            final int approach = R.raw.f_approach;
            final int horizon = 0;
            final int retreat = R.raw.f_retreat;
            final int drop = R.raw.f_drop;
            final int promote = R.raw.f_promote;
            final int nonPromote = R.raw.f_non_promote;
            
            final int same = R.raw.f_same;

            // Indexed by piece kind minus one, so kind 1 gives f_pawn and kind 9 gives f_pro_pawn;
            // kinds must run from 1 to 15.
            final int[] pieceSounds = new int[] {
                pawn,
                lance,
                knight,
                silver,
                gold,
                bishop,
                rook,
                ou,
                tokin,
                narikyo,
                narikei,
                narigin,
                gyoku,
                uma,
                ryu,    
            };

            // The order here is the order in which modifiers are spoken, because the flag loop
            // walks it by index.
            final int[] moveSounds = new int[] {
                right,
                left,
                up,
                straight,
                approach,
                horizon,
                retreat,
                drop,
                promote,
                nonPromote,
            };
            // moveSounds[i] is played when bit bitMask[i] is set in the move flags
            final int[] bitMask = new int[] {
                    1,
                    2,
                    4,
                    8,
                    16,
                    32,
                    64,
                    128,
                    256,
                    512,
            };
            // The announced move is the one at index tesu, and the move at tesu - 1 is used for
            // the same-square check.
            final KifuRecord.KifuMove curMove = view.record.moves.get((view.tesu));
            final Move code = new Move(curMove.code);
            final int row = view.komaochi > 0 ? 1:0;
            soundQueue.add(new Integer(tebans[row][view.teban]));
            final Square to = new Square(code.to());
            Move prevCode = null;
            if(view.tesu > 0){
                final KifuRecord.KifuMove prevMove = view.record.moves.get((view.tesu - 1));
                if(prevMove != null)
                    prevCode = new Move(prevMove.code);
            }

            // If the previous move ended on the same square, the f_same clip replaces the square
            // name. At tesu 0, or when the previous entry is null, the square is always named.
            if(prevCode == null || (prevCode.to() != to.index()))
                soundQueue.add(squares[to.index()]);
            else
                soundQueue.add(same);
            final Piece piece = new Piece(curMove.piece);
            final int pc = piece.pieceKind();
            // A from value of 81 or more lies outside the 81-square table, and then baseKind is
            // spoken instead of pieceKind.
            final int pid = (code.from() >= 81)    ? piece.baseKind() : pc;
            if(pieceSounds[pid - 1] != cont)
                soundQueue.add(pieceSounds[pid - 1]);
            // Each set flag bit adds its modifier in array order, so flags 260 (4 + 256) queue
            // f_up and then f_promote.
            for(int i = 0; i < bitMask.length; i++){
                if((curMove.flags & bitMask[i]) == 0)
                    continue;
                if(moveSounds[i] != cont)
                    soundQueue.add(moveSounds[i]);
            }
        }
        // playing must be true before the fallback call, because playNextWork returns at once
        // otherwise. When reading is off or the first clip fails to start, the follow-up is queued
        // right away with no sound.
        playing = true;
        interrupted = false;
        if(!view.isYomiageOn() || !playNextSound()){
            playing = true;
            playNextWork();    
        }
    }
    /**
     * Starts the clip at queueIndex. It returns false when a tap has dropped the queue, the queue
     * is used up or starting throws IllegalStateException, and callers then fall through to
     * playNextWork.
     */
    public boolean playNextSound(){
        if(soundQueue == null)
            return false;
        if(queueIndex >= soundQueue.size()){
            return false;
        }
        int id = soundQueue.get(queueIndex).intValue();
        queueIndex++;
        // Any previous player is stopped and its reference dropped before the next one is created;
        // errors from stop are only logged.
        if(player != null){
            try {
                player.stop();
            } catch (IllegalStateException e) {
                ShogiUtils.logError(e.toString());
                e.printStackTrace();
            }
            player = null;
        }
        GameView view = getGameView();
        try {
            // Builds a player for the raw resource id from the view's context; onCompletion
            // releases it when the clip ends.
            player = MediaPlayer.create(view.getContext(), id);
            player.setOnCompletionListener(this);
            player.start();
            return true;
        } catch (IllegalStateException e) {
            ShogiUtils.logError(e.toString());
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        ShogiUtils.logTrace(toString() + "::onCompletion");
        mp.release();
        /** 実行中以外の場合終了 */
        if(!playing){
            return;
        }
        if(interrupted)
            return;
        if(!playNextSound())
            playNextWork();
    }
}
