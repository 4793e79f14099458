/*
 * Reacts to the board-style dialog closing. A non-negative style result is applied to the game
 * view, and continuous rendering is resumed whenever the view exists.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

import jp.co.daldaro.AnKShogi.ShogiUtils;

class BanTypeDialogDismissListener implements DialogInterface.OnDismissListener
{
    final GameActivity activity;

    BanTypeDialogDismissListener(final GameActivity a)
    {
        activity = a;
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        ShogiUtils.logTrace(toString() + "::onDismiss");
        ShogiUtils.logDebug(dialog.toString());
        BoardStyleDialog styleDialog = (BoardStyleDialog)dialog;
        int bantype = styleDialog.getResult();
        ShogiUtils.logDebug("banType = " + bantype);
        if(activity.gameView != null)
        {
            // A negative result leaves the board style unchanged, but the render mode is still
            // restored below, so the view never stays paused after the dialog.
            if(bantype >= 0)
            {
                activity.gameView.changeBanType(bantype);
            }
            activity.gameView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

}
