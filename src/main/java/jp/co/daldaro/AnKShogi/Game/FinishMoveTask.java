/*
 * Confirms the move-input work through tryConfirm, then clears moveFinishing whether or not that
 * succeeded.
 */
package jp.co.daldaro.AnKShogi.Game;

class FinishMoveTask implements Runnable
{
    final GameActivity activity;

    FinishMoveTask(final GameActivity a)
    {
        activity = a;
    }

    @Override
    public void run()
    {
        ((MoveWork)activity.gameView.work).tryConfirm();
        activity.moveFinishing = false;
    }
}
