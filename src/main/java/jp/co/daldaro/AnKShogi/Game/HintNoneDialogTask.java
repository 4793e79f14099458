/*
 * Shows the no-move alert when the computer search returns 0. Its Close button advances that
 * ComputerMoveWork through NextWorkClickListener, so the turn continues only once the user closes
 * it.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.app.AlertDialog;
import android.opengl.GLSurfaceView;

import jp.co.daldaro.AnKShogi.R;

class HintNoneDialogTask implements Runnable {

    final ComputerMoveWork work;

    HintNoneDialogTask(final ComputerMoveWork w) {
        work = w;
    }

    @Override
    public void run() {
        final GLSurfaceView view = work.getView();

        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(R.string.Alert_Hint_None);
        builder.setPositiveButton(R.string.Close, new NextWorkClickListener(this));
        builder.show();
    }

}
