/*
 * Dialog click handler that saves the activity's current playSpeed. It loads the stored display
 * settings, overwrites only playSpeed and saves them back, so every other setting keeps its stored
 * value. Which button was pressed is not checked.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;

import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.ShogiUtils;

class SpeedSaveListener implements DialogInterface.OnClickListener {
    final GameActivity activity;

    SpeedSaveListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ShogiUtils.logTrace(toString() + "::onClick");

        MainActivity.DisplaySettings ds = new MainActivity.DisplaySettings();
        MainActivity.loadDisplaySettings(activity, ds);
        ds.playSpeed = activity.playSpeed;
        MainActivity.saveDisplaySettings(activity, ds);
    }
}
