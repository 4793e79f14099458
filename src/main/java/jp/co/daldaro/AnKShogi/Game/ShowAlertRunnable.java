/*
 * Task that builds an alert on the game view's context and fills it through
 * ShogiUtils.showMessageDialog with the Alert_Ote string. It adds a Close button with no listener,
 * which only dismisses the dialog, then shows it.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.app.AlertDialog;

import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.ShogiUtils;

class ShowAlertRunnable implements Runnable {
    final GameView gameView;
    ShowAlertRunnable(GameView gameView) {
        this.gameView = gameView;
    }
    @Override
    public void run() {
        AlertDialog.Builder ad = new AlertDialog.Builder(gameView.getContext());
        ShogiUtils.showMessageDialog(ad, gameView.getGameActivity(),R.string.Alert_Ote);
        ad.setPositiveButton(R.string.Close, null); 
        ad.show();
    }
}
