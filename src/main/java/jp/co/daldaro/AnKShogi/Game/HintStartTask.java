/*
 * Queued task that drops any move selection held in mode 2, sets the view's hintEnabled flag, and
 * then switches the view's work to 6.
 */
package jp.co.daldaro.AnKShogi.Game;

import jp.co.daldaro.AnKShogi.ShogiUtils;

/**
 * ヒントを表示します。
 *
 */
class HintStartTask implements Runnable {

	final HintConfirmListener owner;

	HintStartTask(HintConfirmListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		if( owner.view.work.getMode() == 2 ) {
			((MoveWork)owner.view.work).cancelSelection();
		}

		owner.view.hintEnabled = true;
		ShogiUtils.logDebug("isHint = YES");
		owner.view.setWork(6);
	}
}
