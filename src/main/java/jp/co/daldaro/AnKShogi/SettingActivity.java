/*
 * Builds the settings screen in code: a close button, then one check box per entry of labels
 * inside a scroll view, checked from the stored DisplaySettings. onPause writes the boxes back, so
 * any way of leaving the screen saves them.
 */
package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Display and sound settings: one check box per DisplaySettings flag. The values are saved when
 * the screen is left; a view with id 1 closes it.
 */
public class SettingActivity extends Activity {

	/**
	 * The order is the index link: the values array in onCreate and the index reads in onPause
	 * must list the same fields in this order, so adding a flag means changing all three.
	 */
	private static final int[] labels = {
		R.string.Setting_soundSE, R.string.Setting_soundYomiage, R.string.Setting_sasiteVibrate,
		R.string.Setting_autoZoom, R.string.Setting_twoFingerTapZoom, R.string.Setting_dispTebanMark,
		R.string.Setting_dispOteAlert, R.string.Setting_dispColRow, R.string.Setting_dispGuideMark,
		R.string.Setting_dispLastMark,
	};
	private CheckBox[] checkBoxes = new CheckBox[labels.length];
	private MainActivity.DisplaySettings settings = new MainActivity.DisplaySettings();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShogiUtils.logTrace(getLocalClassName() + "::onCreate");
		super.onCreate(savedInstanceState);

		MainActivity.loadDisplaySettings(this, settings);
		boolean[] values = {
			settings.soundSE, settings.soundYomiage, settings.sasiteVibrate, settings.autoZoom,
			settings.twoFingerTapZoom, settings.dispTebanMark, settings.dispOteAlert,
			settings.dispColRow, settings.dispGuideMark, settings.dispLastMark,
		};

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button closeButton = new Button(this);
		closeButton.setId(1);
		closeButton.setText(R.string.Close);
		closeButton.setOnClickListener(new CloseSettingsClickListener(this));
		layout.addView(closeButton);
		for (int i = 0; i < labels.length; i++) {
			checkBoxes[i] = new CheckBox(this);
			checkBoxes[i].setText(labels[i]);
			checkBoxes[i].setChecked(values[i]);
			layout.addView(checkBoxes[i]);
		}
		// The scroll view lets the list run past the screen height on small displays.
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(layout);
		setContentView(scrollView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reload first so that values edited elsewhere (banType, playSpeed) are kept.
		MainActivity.loadDisplaySettings(this, settings);
		// Box 0 is soundSE because labels and values both start with it; reordering only this
		// block would swap settings.
		settings.soundSE = checkBoxes[0].isChecked();
		settings.soundYomiage = checkBoxes[1].isChecked();
		settings.sasiteVibrate = checkBoxes[2].isChecked();
		settings.autoZoom = checkBoxes[3].isChecked();
		settings.twoFingerTapZoom = checkBoxes[4].isChecked();
		settings.dispTebanMark = checkBoxes[5].isChecked();
		settings.dispOteAlert = checkBoxes[6].isChecked();
		settings.dispColRow = checkBoxes[7].isChecked();
		settings.dispGuideMark = checkBoxes[8].isChecked();
		settings.dispLastMark = checkBoxes[9].isChecked();
		// banType and playSpeed go back unchanged from the reload above.
		MainActivity.saveDisplaySettings(this, settings);
	}
}
