package jp.co.daldaro.AnKShogi;

import android.widget.RadioGroup;

class VsTypeCheckListener implements RadioGroup.OnCheckedChangeListener {
    final NewGameActivity activity;

    VsTypeCheckListener(NewGameActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        ShogiUtils.logTrace(this.toString() + "::onCheckedChanged");
        activity.updateTypeControls(checkedId);
        // In gameMode 0 the choice goes to vsType. In any other mode it goes to vsTypeServer, and the
        // level text refreshes only when radio_type_1 is not checked.
        if (activity.gameMode == 0) {
            if (checkedId == R.id.radio_type_1) {
                activity.gameSettings.vsType = 1;
            } else {
                activity.gameSettings.vsType = 0;
            }
        } else {
            if (checkedId == R.id.radio_type_1) {
                activity.gameSettings.vsTypeServer = 1;
            } else {
                activity.gameSettings.vsTypeServer = 0;
                activity.updateLevelText();
            }
        }
        ShogiUtils.logDebug("pref.vsType = " + activity.gameSettings.vsType);
    }
}
