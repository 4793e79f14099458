/*
 * Re-enables the activity's buttons: the button with id 2 follows the view's isMattaLimit, and the
 * others are enabled unless locked.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.widget.ImageButton;

class UpdateButtonsTask implements Runnable
{
    final GameActivity activity;

    UpdateButtonsTask(final GameActivity a)
    {
        activity = a;
    }

    @Override
    public void run()
    {
        for(int i = 0; i < activity.buttons.size(); i++)
        {
            ImageButton ib = activity.buttons.get(i);
            if(ib.getId() == 2)
            {
                if(activity.gameView != null && activity.gameView.isMattaLimit())
                {
                    ib.setEnabled(true);
                }
                else
                {
                    ib.setEnabled(false);
                }
            }
            else if(!GameActivity.isButtonLocked(activity, ib))
            {
                ib.setEnabled(true);
            }
        }
    }
}
