/*
 * Ends the game after the resume dialog is confirmed: it drops recorded moves past the current
 * one, then stops the view.
 */
package jp.co.daldaro.AnKShogi.Game;

final class ApplyMoveTask implements Runnable {
    final ResumeDialogListener listener;
    
    ApplyMoveTask(ResumeDialogListener listener) {
        this.listener = listener;
    }
    
	public void run() {
	    if(listener.view.work.getMode() == 2)
	        ((MoveWork)listener.view.work).cancelSelection();
	    
		//巻き戻し
	    listener.view.record.truncateAt(listener.view.tesu);
        
        // XOR with 1 flips teban between 0 and 1, so the other side is passed.
        listener.view.setStop(GameView.GAMESTATE_TORYO, listener.view.teban ^ 0x1);
	}
};
