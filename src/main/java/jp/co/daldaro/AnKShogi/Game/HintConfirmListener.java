/*
 * Any button press on the hint confirmation dialog queues a HintStartTask through view.queueEvent
 * instead of changing state here. Which button was pressed is not checked.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;

import jp.co.daldaro.AnKShogi.ShogiUtils;

/**
 * ヒントの確認ダイアログ表示時に使用するリスナークラスです。
 *
 */
class HintConfirmListener implements DialogInterface.OnClickListener {

	final GameView view;

	HintConfirmListener(GameView view) {
		super();
		this.view = view;
	}

	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShogiUtils.logTrace(this.toString() + "::onClick");
		view.queueEvent(new HintStartTask(this));
	}

}
