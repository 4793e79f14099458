/*
 * Click handler for a game dialog. It ignores which button arrived, logs a trace, and calls
 * gameView.showBanDialog, matching the cancel handler.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;

import jp.co.daldaro.AnKShogi.ShogiUtils;

class GameDialogOkListener implements DialogInterface.OnClickListener {
    final GameView gameView;
    GameDialogOkListener(GameView gameView) {
        this.gameView = gameView;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShogiUtils.logTrace(this.toString() + "::onClick");
        gameView.showBanDialog(); 
    }
}
