/*
 * Flips the activity's move mode on or off, reaching the activity through the work's view; does
 * nothing when no activity is attached.
 */
package jp.co.daldaro.AnKShogi.Game;

class ToggleTask implements Runnable
{

    final GameViewWork work;

    ToggleTask(final GameViewWork w)
    {
        work = w;
    }

    @Override
    public void run()
    {
        final GameView view = work.getGameView();
        final GameActivity activity = view.getGameActivity();
        if(activity != null)
        {
            activity.setMoveMode(!activity.isMoveMode());
        }
    }

}
