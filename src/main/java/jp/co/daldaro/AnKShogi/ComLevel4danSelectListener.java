/*
 * Spinner listener that stores the chosen entry in the new-game settings as the 4-dan computer
 * level. Clearing the selection only logs a trace and keeps the previous level.
 */
package jp.co.daldaro.AnKShogi;

import android.view.View;
import android.widget.AdapterView;

class ComLevel4danSelectListener implements AdapterView.OnItemSelectedListener {
    final NewGameActivity activity;

    ComLevel4danSelectListener(NewGameActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        ShogiUtils.logTrace(this.toString() + "::onItemSelected");
        // Spinner positions start at 0, levels start at 1
        activity.gameSettings.comLevel4dan= parent.getSelectedItemPosition()+1;
        ShogiUtils.logDebug("pref.comLevel4dan = " + activity.gameSettings.comLevel4dan);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        ShogiUtils.logTrace(this.toString() + "::onNothingSelected");
    }
}
