/*
 * Click handler for NewGameActivity that finishes the activity only for a view with ID 1; any
 * other ID does nothing.
 */
package jp.co.daldaro.AnKShogi;

import android.view.View;

class CancelNewGameClickListener implements View.OnClickListener {
	final NewGameActivity activity;

	CancelNewGameClickListener(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case 1:
			activity.finish();
			break;
		}
	}
}
