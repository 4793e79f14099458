/*
 * Disables every image button in the activity's list, with no exception for locked buttons or the
 * button with id 2.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.widget.ImageButton;

class DisableButtonsTask implements Runnable
{
    final GameActivity activity;

    DisableButtonsTask(final GameActivity a)
    {
        activity = a;
    }

    @Override
    public void run()
    {
        for(int i = 0; i < activity.buttons.size(); i++)
        {
            ImageButton ib = activity.buttons.get(i);
            ib.setEnabled(false);
        }
    }

}
