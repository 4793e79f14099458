/*
 * Posted by ThinkWork when the engine returns -1, it shows a message dialog with the
 * Alert_Think_Chudan text, built through ShogiUtils, and a Close button with no further action.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.app.AlertDialog;

import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.ShogiUtils;

class ShowNoMoveDialog implements Runnable {
    final ThinkWork work;


    ShowNoMoveDialog(ThinkWork work) {
        this.work = work;
    }

    @Override
    public void run(){
        GameView view = work.getView();
        AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
        ShogiUtils.showMessageDialog(dialog, view.getGameActivity(), R.string.Alert_Think_Chudan);
        dialog.setPositiveButton(R.string.Close, null);
        dialog.show();
    }
}
