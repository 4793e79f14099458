package jp.co.daldaro.AnKShogi.Game;

import android.widget.SeekBar;

import jp.co.daldaro.AnKShogi.ShogiUtils;

/**
 * Seek-bar listener that updates the activity's playSpeed only when the user releases the bar;
 * changes during dragging are ignored.
 */
class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GameActivity activity;

    SpeedSeekBarListener(GameActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ShogiUtils.logTrace(toString() + "::onStartTrackingTouch");
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ShogiUtils.logTrace(toString() + "::onStopTrackingTouch");
        // The scale is inverted, so more progress means a shorter wait, e.g. progress 1000 gives a
        // playSpeed of 3000 ms.
        activity.playSpeed = 4000L - seekBar.getProgress();
        ShogiUtils.logDebug("progress = " + seekBar.getProgress());
        ShogiUtils.logDebug("mChangePlaySpeed = " + activity.playSpeed);
    }
}
