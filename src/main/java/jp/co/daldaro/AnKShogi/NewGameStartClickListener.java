/*
 * Start-button handler that opens LevelSelectActivity for a result with request code 8. It passes
 * the current settings level as level and a fixed 0 as type.
 */
package jp.co.daldaro.AnKShogi;

import android.content.Intent;
import android.view.View;

import jp.co.daldaro.AnKShogi.LevelSelect.LevelSelectActivity;

class NewGameStartClickListener implements View.OnClickListener {
    final NewGameActivity activity;
    NewGameStartClickListener(NewGameActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        intent = new Intent(activity, LevelSelectActivity.class);
        intent.putExtra("level", activity.gameSettings.level);
        intent.putExtra("type", 0);
        activity.startActivityForResult(intent, 8);
    }
}
