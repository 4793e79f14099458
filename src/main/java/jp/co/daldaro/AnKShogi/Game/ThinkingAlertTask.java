/*
 * Shows the alert that ComputerMoveWork posts when the search result is -1. The Close button has
 * no listener, so it only dismisses and, unlike the no-move dialog, never calls advance.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.app.AlertDialog;

import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.ShogiUtils;

class ThinkingAlertTask implements Runnable {

    final ComputerMoveWork work;

    ThinkingAlertTask(final ComputerMoveWork w) {
        work = w;
    }

    @Override
    public void run() {
        final GameView view = work.getView();

        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        ShogiUtils.showMessageDialog(builder, view.getGameActivity(), R.string.Alert_Think_Chudan);
        builder.setPositiveButton(R.string.Close, null);
        builder.show();

    }
}
