/*
 * Saves the game record to a file and, on success, stores that file name in the saved game
 * settings. Either outcome is reported by posting a toast or an error dialog to the game view's
 * handler.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.os.Handler;

import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.ShogiUtils;

class SendMoveTask extends ShogiUtils.WorkItem
{

    final GameActivity	activity;

    SendMoveTask(final GameActivity a)
    {
        activity = a;
    }

    @Override
    public void run()
    {
        // array must hold at least three entries, in this order: name, memo, file name.
        final String name = array.get(0);
        final String memo = array.get(1);
        final String filename = array.get(2);
        Handler handler;
        Runnable task;

        // Settings are loaded first and only fileName is changed, so the other loaded fields are
        // saved back as read.
        if(activity.gameView.writeKifuFile(filename, name, memo))
        {
            final MainActivity.GameSettings savedGame = new MainActivity.GameSettings();
            MainActivity.loadGameSettings(activity.gameView.getContext(), savedGame);
            savedGame.fileName = new String(filename);
            ShogiUtils.logDebug(savedGame.toString());
            MainActivity.saveGameSettings(activity.gameView.getContext(), savedGame);
            handler = activity.gameView.handler;
            task = new ShowSaveDoneToast(this);
        }
        else
        {
            handler = activity.gameView.handler;
            task = new ShowSaveErrorDialog(this);
        }

        handler.post(task);
    }

}
