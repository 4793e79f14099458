/*
 * Spinner listener that saves the zero-based teban position into the new-game settings and logs
 * it. Clearing the selection only writes a trace and keeps the previous value.
 */
package jp.co.daldaro.AnKShogi;

import android.view.View;
import android.widget.AdapterView;

class TebanSelectListener implements AdapterView.OnItemSelectedListener {
    final NewGameActivity activity;

    TebanSelectListener(NewGameActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        ShogiUtils.logTrace(this.toString() + "::onItemSelected");
        // The first entry stores 0 and the second stores 1.
        activity.gameSettings.teban = parent.getSelectedItemPosition();
        ShogiUtils.logDebug("pref.teban = " + activity.gameSettings.teban);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        ShogiUtils.logTrace(this.toString() + "::onNothingSelected");
    }
}
