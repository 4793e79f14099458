/*
 * Runnable owned by a SendMoveTask; when run, it shows a short toast with the file-saved message,
 * using the context of the activity's game view.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.widget.Toast;

import jp.co.daldaro.AnKShogi.R;

class ShowSaveDoneToast implements Runnable {
    final SendMoveTask owner;

    ShowSaveDoneToast(SendMoveTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast toast = Toast.makeText(owner.activity.gameView.getContext(),
            R.string.Alert_FileSave_done, Toast.LENGTH_SHORT);
        toast.show();
    }
}
