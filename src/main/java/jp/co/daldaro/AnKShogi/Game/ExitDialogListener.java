/*
 * Handles the exit confirmation dialog, and only its positive button acts. It turns off keepSave,
 * deletes the autosave and then finishes the game activity.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;

import jp.co.daldaro.AnKShogi.ShogiUtils;

class ExitDialogListener implements DialogInterface.OnClickListener{	
	final GameView view;
	
    ExitDialogListener(GameView view){
        this.view = view;
    }

	public void onClick(DialogInterface dialog, int which) {
	    ShogiUtils.logTrace(toString() + "::onClick");
		if(which == DialogInterface.BUTTON_POSITIVE){
			//終局
			view.getGameActivity().keepSave = false;
			view.deleteAutosave();
			view.getGameActivity().finish();
		}
	}
};
