/*
 * Drops any move selection held in mode 2, then asks the view to stop with GAMESTATE_STOPPING and
 * 2.
 */
package jp.co.daldaro.AnKShogi.Game;

/**
 * 選択状態を解除した後、GameViewの停止処理を呼び出すタスクです。
 *
 */
class ResumeGameTask implements Runnable {

	final GameView view;

	ResumeGameTask(GameView view) {
		super();
		this.view = view;
	}

	@Override
	public void run() {
		if( view.work.getMode() == 2 ) {
			((MoveWork)view.work).cancelSelection();
		}
		view.setStop(GameView.GAMESTATE_STOPPING, 2);
	}
}
