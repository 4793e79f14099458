/*
 * Spinner listener for the komaochi setting. It stores the zero-based position in the new-game
 * settings, then has the activity repopulate the teban spinner using that value.
 */
package jp.co.daldaro.AnKShogi;

import android.view.View;
import android.widget.AdapterView;

class KomaOchiSelectListener implements AdapterView.OnItemSelectedListener {
    final NewGameActivity activity;

    KomaOchiSelectListener(NewGameActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        ShogiUtils.logTrace(this.toString() + "::onItemSelected");
        activity.gameSettings.komaochi = parent.getSelectedItemPosition();
        // This must follow the store above, because the spinner is repopulated from the value just
        // saved.
        activity.populateTebanSpinner(activity.gameSettings.komaochi);
        ShogiUtils.logDebug("pref.komaochi = " + activity.gameSettings.komaochi);
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        ShogiUtils.logTrace(this.toString() + "::onNothingSelected");
    }
}
