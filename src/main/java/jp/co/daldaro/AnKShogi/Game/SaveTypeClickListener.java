package jp.co.daldaro.AnKShogi.Game;

import android.content.DialogInterface;

/**
 * Save dialog (4) items: 0 saves a new record, 1 updates the saved one.
 */
class SaveTypeClickListener implements DialogInterface.OnClickListener {
    final GameActivity activity;

    SaveTypeClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startFileEdit(which);
    }
}
