/*
 * Click handler that tells the owning FileEditActivity to save whenever its view is tapped.
 */
package jp.co.daldaro.AnKShogi;

import android.view.View;

class FileEditSecondaryListener implements View.OnClickListener {
	final FileEditActivity activity;
	FileEditSecondaryListener(FileEditActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.save();
	}
}
