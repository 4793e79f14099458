/*
 * Confirms the kifu choice by storing the list's checked position in the dialog's selectedMove and
 * dismissing it. getSelectedMove then reports that position, where 0 is the start position.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.view.View;
import android.widget.ListView;

import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.ShogiUtils;

class MoveButtonListener implements View.OnClickListener {

	final KifuDialog dialog;

	/**
	 * インスタンスを生成します。
	 * @param dialog
	 */
	MoveButtonListener(KifuDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		ListView listView = (ListView)dialog.findViewById(R.id.listView_kifu);
		// INVALID_POSITION (-1) when no row is checked.
		int position = listView.getCheckedItemPosition();
		ShogiUtils.logDebug("position = " + position);

		dialog.selectedMove = position;
		dialog.dismiss();
	}
}
