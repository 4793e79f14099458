/*
 * Cancelling the dialog abandons a pending move: when the view's work is in mode 2, where it is a
 * MoveWork, every pending selection is cancelled.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;

/**
 * ダイアログのキャンセル時に使用するリスナークラスです。
 *
 */
class CancelDialogListener implements DialogInterface.OnCancelListener {

	final GameView view;

	CancelDialogListener(GameView view) {
		super();
		this.view = view;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

		// The cast below is valid only in mode 2, so other modes ignore the cancel.
		if( view.work.getMode() != 2 ) {
			return;
		}

		MoveWork work = (MoveWork)view.work;
		work.cancelAll();
	}
}
