/*
 * Reacts to the move-list dialog closing. A selected move number is forwarded to the current work
 * through the view's queueEvent, and continuous rendering is resumed.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

import jp.co.daldaro.AnKShogi.ShogiUtils;

class TesuDialogDismissListener implements DialogInterface.OnDismissListener
{

    final GameActivity activity;

    TesuDialogDismissListener(final GameActivity a)
    {
        activity = a;
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        ShogiUtils.logTrace(toString() + "::onDismiss");
        ShogiUtils.logDebug(dialog.toString());
        KifuDialog tesudialog = (KifuDialog)dialog;
        int tesu = tesudialog.getSelectedMove();
        if(activity.gameView != null && activity.gameView.work != null)
        {
            ShogiUtils.logDebug("pos = " + tesu + " tesu = " + activity.gameView.tesu);
            // A negative selection or the move already shown queues nothing; e.g. picking 12 while
            // tesu is 12 only restores rendering.
            if(tesu >= 0 && tesu != activity.gameView.tesu)
            {
                ShogiUtils.WorkItem event;
                // Mode 2 is the one MoveWork reports, and it jumps via commitResult; mode 5 goes
                // to GameViewWork.selectMove. Other modes, such as the computer's 6 and replay's
                // 3, ignore the choice.
                if(activity.gameView.work.getMode() == 2)
                {
                    event = new ApplyNaMoveEvent(this);
                    event.requestNumber = tesu;
                    activity.gameView.queueEvent(event);
                }
                else if(activity.gameView.work.getMode() == 5)
                {
                    event = new ApplyPaMoveEvent(this);
                    event.requestNumber = tesu;
                    activity.gameView.queueEvent(event);
                }
            }
        }
        if(activity.gameView != null)
        {
            activity.gameView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

}
