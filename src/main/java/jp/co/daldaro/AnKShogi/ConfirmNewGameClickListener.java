/*
 * Click handler for NewGameActivity. For a view with ID 2 it stores the chosen mode, empties the
 * saved game and persists the settings. It then finishes with RESULT_OK.
 */
package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfirmNewGameClickListener implements View.OnClickListener {
	final NewGameActivity activity;

	ConfirmNewGameClickListener(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2:
			activity.gameSettings.gameMode = activity.gameMode;
			activity.gameSettings.savedGame = new String();
			activity.persistSettings();
			Intent result = new Intent();
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
			break;
		}
	}
}
