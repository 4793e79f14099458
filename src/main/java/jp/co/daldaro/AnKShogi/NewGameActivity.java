/*
 * Lets the player edit a GameSettings copy loaded from preferences: the level line, type radios,
 * 4-dan spinners, handicap and side spinners are filled from it, and listener objects created here
 * with this activity change it through the package-visible fields and methods.
 * populateTebanSpinner, updateLevelText and updateTypeControls refresh the views after a change,
 * and onActivityResult takes a level picked on another screen. Nothing reaches preferences until
 * persistSettings is called.
 */
package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * New game settings. The "mode" extra is the game mode (0 offline, 1 server). Confirm (id 2)
 * saves the settings and returns RESULT_OK; cancel (id 1) returns RESULT_CANCELED.
 */
public class NewGameActivity extends Activity {

	// 対局モード
	int gameMode = 0;
	// ゲーム設定
	MainActivity.GameSettings gameSettings = new MainActivity.GameSettings();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShogiUtils.logTrace(getLocalClassName() + "::onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newgame);

		// A missing extra keeps 0, so the offline labels and level are used.
		gameMode = getIntent().getIntExtra("mode", gameMode);
		MainActivity.loadGameSettings(this, gameSettings);
		// The level shown and sent to the level selection is the one of this mode.
		gameSettings.level = (gameMode == 0) ? gameSettings.comLevel : gameSettings.comLevelLv300;
		updateLevelText();

		Button levelButton = (Button) findViewById(R.id.button_level);
		if (gameMode == 0) {
			levelButton.setOnClickListener(new NewGameStartClickListener(this));
		} else {
			levelButton.setOnClickListener(new StartLevelSelectClickListener(this));
		}

		// 対局種別
		RadioButton radio0 = (RadioButton) findViewById(R.id.radio_type_0);
		RadioButton radio1 = (RadioButton) findViewById(R.id.radio_type_1);
		radio0.setText(gameMode == 0 ? R.string.NewGame_vsComputer : R.string.NewGame_Lv300);
		radio1.setText(gameMode == 0 ? R.string.NewGame_vsHuman : R.string.NewGame_Expert);
		RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup_type);
		group.setOnCheckedChangeListener(new VsTypeCheckListener(this));
		// Any stored type other than 1 selects the first radio.
		int type = (gameMode == 0) ? gameSettings.vsType : gameSettings.vsTypeServer;
		group.check(type == 1 ? R.id.radio_type_1 : R.id.radio_type_0);

		// 四段モードの思考タイプとレベル (1..5)
		String[] levels = new String[5];
		for (int i = 0; i < levels.length; i++) {
			levels[i] = getString(R.string.NewGame_Level) + (i + 1);
		}
		setupSpinner(R.id.spinner_comtype, getResources().getStringArray(R.array.ComType_4dan),
				gameSettings.comType4dan, new ComType4danSelectListener(this));
		// Stored levels run 1..5 and spinner positions 0..4, so level 3 selects position 2.
		setupSpinner(R.id.spinner_comlevel, levels, gameSettings.comLevel4dan - 1,
				new ComLevel4danSelectListener(this));

		// 駒落ちと手番
		populateTebanSpinner(gameSettings.komaochi);
		setupSpinner(R.id.spinner_komaochi, getResources().getStringArray(R.array.Komaochi),
				gameSettings.komaochi, new KomaOchiSelectListener(this));

		// キャンセル (id 1) と 開始 (id 2)
		LinearLayout footer = (LinearLayout) findViewById(R.id.linearLayout_footer);
		addFooterButton(footer, 1, R.string.NewGame_Cancel, new CancelNewGameClickListener(this));
		addFooterButton(footer, 2, R.string.NewGame_Start, new ConfirmNewGameClickListener(this));
	}

	private void addFooterButton(LinearLayout footer, int id, int textId, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(textId);
		button.setOnClickListener(listener);
		// Zero width with weight 1 splits the footer evenly between cancel and start.
		footer.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	private void setupSpinner(int viewId, String[] items, int selection,
			AdapterView.OnItemSelectedListener listener) {
		Spinner spinner = (Spinner) findViewById(viewId);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Clamped into the item range: -1 picks position 0, and 7 with five items picks position
		// 4.
		spinner.setSelection(Math.max(0, Math.min(selection, items.length - 1)));
		spinner.setOnItemSelectedListener(listener);
	}

	/**
	 * Rebuilds the side spinner with the side names of an even or a handicap game.
	 */
	void populateTebanSpinner(int komaochi) {
		String[] names = getResources().getStringArray(komaochi > 0 ? R.array.teban_komaochi : R.array.teban_hirate);
		// The saved side keeps its position when the list is rebuilt for another handicap, clamped
		// if the new list is shorter.
		setupSpinner(R.id.spinner_teban, names, gameSettings.teban, new TebanSelectListener(this));
	}

	void updateLevelText() {
		TextView textView = (TextView) findViewById(R.id.textView_level);
		textView.setText(getString(R.string.NewGame_Level) + gameSettings.level);
	}

	/**
	 * radio_type_1 is vs human in mode 0 (no level, no side) and the 4-dan engine in mode 1 (its
	 * type and level instead of the level selection).
	 */
	void updateTypeControls(int checkedId) {
		// Radio 0 in either mode shows the level and side rows only; radio 1 in mode 0 hides all
		// three rows, and in mode 1 shows the 4-dan row and the side.
		boolean second = (checkedId == R.id.radio_type_1);
		findViewById(R.id.linearLayout_level).setVisibility(second ? View.GONE : View.VISIBLE);
		findViewById(R.id.linearLayout_4dan).setVisibility(second && gameMode != 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.linearLayout_teban).setVisibility(second && gameMode == 0 ? View.GONE : View.VISIBLE);
	}

	void persistSettings() {
		// Writes every field, so keys this screen never shows, such as fileName and savedGame, are
		// saved back as loaded.
		MainActivity.saveGameSettings(this, gameSettings);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 8: level of mode 0, 9: level of the server's Lv300 mode
		if (resultCode == RESULT_OK && data != null && (requestCode == 8 || requestCode == 9)) {
			// Without a level extra the current level stays; the copy into comLevel or
			// comLevelLv300 is what the next opening of this screen shows for that mode.
			gameSettings.level = data.getIntExtra("level", gameSettings.level);
			if (requestCode == 8) {
				gameSettings.comLevel = gameSettings.level;
			} else {
				gameSettings.comLevelLv300 = gameSettings.level;
			}
			updateLevelText();
		}
	}
}
