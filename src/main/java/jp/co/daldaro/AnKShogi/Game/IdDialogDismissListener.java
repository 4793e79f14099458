/*
 * Passes the menu id chosen in the identified dialog to the game view's showMenu and resumes
 * continuous rendering; nothing happens when the view is null.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;
import android.opengl.GLSurfaceView;

import jp.co.daldaro.AnKShogi.IdentifiedDialog;
import jp.co.daldaro.AnKShogi.ShogiUtils;

class IdDialogDismissListener implements DialogInterface.OnDismissListener {

    final GameActivity activity;

    IdDialogDismissListener(final GameActivity a) {
        activity = a;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        ShogiUtils.logTrace(toString() + "::onDismiss");
        ShogiUtils.logDebug(dialog.toString());
        IdentifiedDialog idDialog = (IdentifiedDialog) dialog;
        int menuId = idDialog.getSelectedId();
        ShogiUtils.logDebug("id = " + menuId);
        if (activity.gameView != null) {
            // Unlike the board-style listener, no id is filtered out here, so negative ids also
            // reach showMenu.
            activity.gameView.showMenu(menuId);
            activity.gameView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

}
