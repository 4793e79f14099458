/*
 * Handles the move confirmation dialog's buttons while the work is a MoveWork in mode 2. Positive
 * commits the move with 1, negative commits it with 0, and any other button cancels every pending
 * selection.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;

import jp.co.daldaro.AnKShogi.ShogiUtils;

/**
 * 確認ダイアログのボタン押下を処理するリスナークラスです。
 *
 */
class ConfirmDialogListener implements DialogInterface.OnClickListener {

	final GameView view;

	ConfirmDialogListener(GameView view) {
		super();
		this.view = view;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShogiUtils.logTrace(this.toString() + "::onClick");

		if( view.work.getMode() != 2 ) {
			return;
		}

		MoveWork work = (MoveWork)view.work;
		switch( which ) {
		case DialogInterface.BUTTON_POSITIVE:
			work.commitMove(1);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			work.commitMove(0);
			break;
		// Any other button value, such as BUTTON_NEUTRAL, cancels rather than commits.
		default:
			work.cancelAll();
			break;
		}
	}

}
