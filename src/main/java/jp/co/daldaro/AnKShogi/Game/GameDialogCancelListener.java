/*
 * Cancel handler for a game dialog. A cancel is followed by gameView.showBanDialog, the same step
 * the click handler takes, so both exits continue the same way.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;

import jp.co.daldaro.AnKShogi.ShogiUtils;

class GameDialogCancelListener implements DialogInterface.OnCancelListener {
    final GameView gameView;
    GameDialogCancelListener(GameView gameView) {
        this.gameView = gameView;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        ShogiUtils.logTrace(this.toString() + "::onCancel");
        gameView.showBanDialog();
    }
}
