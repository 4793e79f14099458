/*
 * Click handler for SettingActivity that finishes the activity when the clicked view has ID 1 and
 * ignores every other view.
 */
package jp.co.daldaro.AnKShogi;

import android.view.View;

class CloseSettingsClickListener implements View.OnClickListener {
    final SettingActivity activity;

    CloseSettingsClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case 1:
                activity.finish();
                break;
        }
    }
}
