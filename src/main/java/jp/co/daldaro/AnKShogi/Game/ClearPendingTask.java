/*
 * Moves the view back to the current move when it can, then clears the activity's pending flag
 * whatever the outcome.
 */
package jp.co.daldaro.AnKShogi.Game;

/** ClearPendingTask */
final class ClearPendingTask implements Runnable{
    final GameActivity activity;
    
    ClearPendingTask(final GameActivity activity){
        this.activity = activity;
    }
    public void run() {
        ((GameViewWork)activity.gameView.work).advanceIfPossible();
        activity.clearPending = false;
    }
};
