/*
 * Pauses between moves for the stored playSpeed in milliseconds, then hands control on. startWork
 * reads the delay, then either moves on at once, restarts when suspended, or starts a timed wait.
 * During a wait, update calls onWaitTimeout once the delay has passed, and a single tap cuts the
 * wait short. With no move left in the record at tesu, gameEnded and suspended are cleared and the
 * view restarts its work; otherwise work 3 takes over.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.graphics.PointF;

import java.lang.ref.WeakReference;

import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.event.TouchEventHandler;

public class WaitWork extends TouchEventHandler {
    private boolean working = false;
    private WeakReference<GameView> viewRef = null;
    private long waitStart = 0;
    private long waitMillis = 0;

    final GameView getView() {
        GameView view = null;
        if (viewRef != null) {
            view = viewRef.get();
        }

        return view;
    }

    private void onWaitTimeout() {
        ShogiUtils.logTrace(toString() + "::handleWaitTimeout");
        final GameView view = getView();
        // tesu at or past the record's end means no stored move remains, so the flags are cleared
        // and the game restarts; otherwise it switches to work 3.
        if (view.tesu >= view.record.moves.size()) {
            resetFlags();
        }
        else {
            working = false;
            view.setWork(3);
        }
    }

    private void continueGame() {
        ShogiUtils.logTrace(toString() + "::nextWork");
        GameView view = getView();
        // working is cleared before restartWork, so this instance's update and taps stop acting.
        working = false;
        view.restartWork();
    }

    private void resetFlags() {
        GameView view = getView();
        view.gameEnded = false;
        view.suspended = false;
        continueGame();
    }

    @Override
    public void endWork() {
        ShogiUtils.logTrace(toString() + "::endWork");
        this.working = false;
        GameView view = getView();
        view.setHintFlag(false);
        view.clearLastMoveMarks();
        // Controls are re-enabled only while gameEnded is false; startWork posted the runnable
        // that disabled them.
        if (!view.gameEnded) {
            view.handler.post(new BusyOnRunnable(this));
        }
    }

    @Override
    public void handleSingleTap(PointF diff, PointF position) {
        ShogiUtils.logTrace(toString() + "::handleSingleTapAtLocation");
        // Taps count only during an active wait; a tap clears the flags and restarts at once, even
        // if the record still has moves.
        if (!working) {
            return;
        }
        resetFlags();
    }

    //! see TouchEventHandler
    public void setView(GameView view) {
        viewRef = new WeakReference<GameView>(view);
    }

    //! see TouchEventHandler
    @Override
    public int getMode() {
        return 7;
    }

    @Override
    public void update() {
        if (!working) {
            return;
        }

        long now = System.currentTimeMillis();
        // waitMillis comes from the stored playSpeed in startWork.
        if (now - waitStart >= waitMillis) {
            onWaitTimeout();
        }
    }

    //! see TouchEventHandler
    @Override
    public void startWork() {
        ShogiUtils.logTrace(toString() + "::startWork");
        GameView view = getView();
        // With suspended set, skip the wait and restart at once.
        if (view.suspended) {
            resetFlags();
            return;
        }

        GameActivity callerActivity = view.getGameActivity();
        if (callerActivity != null) {
            callerActivity.setMode(0);
        }
        view.handler.post(new BusyOffRunnable(this));
        MainActivity.DisplaySettings ds = new MainActivity.DisplaySettings();
        MainActivity.loadDisplaySettings(view.getContext(), ds);
        waitMillis = ds.playSpeed;
        // On entry with gameEnded false, it sets gameEnded and calls onWaitTimeout at once with no
        // delay; a timed wait happens only when gameEnded is already set.
        if (!view.gameEnded) {
            view.gameEnded = true;
            view.suspended = false;
            onWaitTimeout();
        }
        else {
            if (view.tesu >= view.record.moves.size()) {
                resetFlags();
                return;
            }
            view.showLastMoveMarks();
            view.setHintFlag(true);
            // The delay counts from here, e.g. with playSpeed 2000 the first update at least 2 s
            // later calls onWaitTimeout.
            waitStart = System.currentTimeMillis();
        }
        // update and handleSingleTap act only while working is true; the resetFlags paths return
        // before this.
        working = true;
    }
}
