/*
 * Click handler for NewGameActivity that opens LevelSelectActivity with the current level and type
 * 1. It uses request code 9, so the result returns to NewGameActivity tagged with that code.
 */
package jp.co.daldaro.AnKShogi;

import android.content.Intent;
import android.view.View;

import jp.co.daldaro.AnKShogi.LevelSelect.LevelSelectActivity;

class StartLevelSelectClickListener implements View.OnClickListener {
	final NewGameActivity activity;

	StartLevelSelectClickListener(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent( activity, LevelSelectActivity.class );

		// 前回レベル
		intent.putExtra( "level", activity.gameSettings.level );
		// 単一選択
		intent.putExtra( "type", 1 );

		activity.startActivityForResult( intent, 9 );
	}
}
