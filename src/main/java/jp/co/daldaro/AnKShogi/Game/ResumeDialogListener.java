/*
 * On the positive button, shows the toryo end for the side opposite teban at once. It then queues
 * an ApplyMoveTask that truncates the record and stops the game.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;

import jp.co.daldaro.AnKShogi.ShogiUtils;

class ResumeDialogListener implements DialogInterface.OnClickListener{	
	final GameView view;
	
    ResumeDialogListener(GameView view){
        this.view = view;
    }

	public void onClick(DialogInterface dialog, int which) {
	    ShogiUtils.logTrace(toString() + "::onClick");
		if(which == DialogInterface.BUTTON_POSITIVE){
	        view.showEnd(GameView.GAMESTATE_TORYO, view.teban ^ 0x1);
		    view.queueEvent(new ApplyMoveTask(ResumeDialogListener.this));
		}
	}
};
