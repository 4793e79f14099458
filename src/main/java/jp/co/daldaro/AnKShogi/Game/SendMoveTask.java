package jp.co.daldaro.AnKShogi.Game;

import android.os.Handler;

import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.ShogiUtils;

/**
 * Writes the record with openKifu and reports the outcome by posting exactly one task to the
 * view's handler: a toast on success, an error dialog on failure.
 */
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
        // names must hold at least three entries, in this order: first player, second player, file
        // name.
        final String player1 = array.get(0);
        final String player2 = array.get(1);
        final String filename = array.get(2);
        Handler handler;
        Runnable task;

        if(activity.gameView.writeKifuFile(filename, player1, player2))
        {
            final MainActivity.GameSettings savedGame = new MainActivity.GameSettings();
            // Existing settings are loaded first, so only fileName changes when they are saved
            // back.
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
