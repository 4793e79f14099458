/*
 * Handles the kifu dialog's close button by dismissing it without writing selectedMove, so the
 * dialog reports -1 afterwards.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {

	final KifuDialog dialog;

	/**
	 * インスタンスを生成します。
	 * @param dialog
	 */
	CloseButtonListener(KifuDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		dialog.dismiss();
	}
}
