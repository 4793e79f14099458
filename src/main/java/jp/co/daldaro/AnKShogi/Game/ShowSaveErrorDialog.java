/*
 * Runnable owned by a SendMoveTask; when run, it shows an alert with the file-save error message
 * and a Close button that only dismisses it.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.app.AlertDialog;

import jp.co.daldaro.AnKShogi.R;

class ShowSaveErrorDialog implements Runnable {
    final SendMoveTask owner;

    ShowSaveErrorDialog(SendMoveTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(owner.activity.gameView.getContext());
        dialog.setMessage(R.string.Alert_FileSave_error);
        dialog.setPositiveButton(R.string.Close, null);
        dialog.show();
    }
}
