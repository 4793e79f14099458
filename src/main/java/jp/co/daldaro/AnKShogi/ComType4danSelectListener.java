/*
 * Spinner listener that stores the selected 4-dan computer-type position in the new-game settings.
 * Clearing the selection only logs a trace.
 */
package jp.co.daldaro.AnKShogi;

import android.view.View;
import android.widget.AdapterView;

class ComType4danSelectListener implements AdapterView.OnItemSelectedListener {
    final NewGameActivity activity;

    ComType4danSelectListener(NewGameActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        ShogiUtils.logTrace(this.toString() + "::onItemSelected");
        // Unlike the level spinner, no offset is added, so the first entry stores 0 and the second
        // stores 1.
        activity.gameSettings.comType4dan = parent.getSelectedItemPosition();
        ShogiUtils.logDebug("pref.comType4dan = " + activity.gameSettings.comType4dan);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        ShogiUtils.logTrace(this.toString() + "::onNothingSelected");
    }
}
