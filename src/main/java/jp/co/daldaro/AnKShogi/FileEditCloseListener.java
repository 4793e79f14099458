package jp.co.daldaro.AnKShogi;

import android.view.View;

class FileEditCloseListener implements View.OnClickListener {
	final FileEditActivity activity;
	FileEditCloseListener(FileEditActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// No result is set, so the caller gets RESULT_CANCELED.
		activity.finish();
	}
}
