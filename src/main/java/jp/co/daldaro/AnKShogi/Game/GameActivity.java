package jp.co.daldaro.AnKShogi.Game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.example.android.trivialdrivesample.util.Inventory;

import java.util.ArrayList;

import jp.co.daldaro.AnKShogi.APPDATA;
import jp.co.daldaro.AnKShogi.BillingActivity;
import jp.co.daldaro.AnKShogi.FileEditActivity;
import jp.co.daldaro.AnKShogi.IdentifiedDialog;
import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.ShogiUtils;

/**
 * Game screen: the GameView board and the button row under it. Extras: "openType" (int, 0 = a new
 * game from the saved GameSettings, GameView.OPEN_AUTOSAVE, GameView.OPEN_FILE) and "openFile"
 * (String, the record file for OPEN_FILE). Button ids: 1 menu, 2 matta (undo), 3 board style on
 * the footer; 4 first, 5 back, 6 forward, 7 last, 8 auto replay, 9 replay speed on the replay row,
 * which is shown while the game is stopped (mode 2).
 */
public class GameActivity extends BillingActivity implements View.OnClickListener {

	// ダイアログID (3 と 4 は GameView.showMenu が使う)
	private static final int DIALOG_MENU = 3;
	private static final int DIALOG_SAVE = 4;
	private static final int DIALOG_BANTYPE = 5;
	private static final int DIALOG_SPEED = 6;

	// リクエストコード (7 は GameView.showMenu の設定画面)
	private static final int REQUEST_FILEEDIT = 4;
	private static final int REQUEST_SETTING = 7;

	/**
	 * Images of each button id (index id - 1): enabled, pressed, disabled.
	 */
	private static final int[][] buttonImageIds = {
		{R.drawable.game_btn_menu_a, R.drawable.game_btn_menu_b, R.drawable.game_btn_menu_c},
		{R.drawable.game_btn_undo_a, R.drawable.game_btn_undo_b, R.drawable.game_btn_undo_c},
		{R.drawable.game_btn_style_a, R.drawable.game_btn_style_b, R.drawable.game_btn_style_c},
		{R.drawable.game_btn_first_a, R.drawable.game_btn_first_b, R.drawable.game_btn_first_c},
		{R.drawable.game_btn_prev_a, R.drawable.game_btn_prev_b, R.drawable.game_btn_prev_c},
		{R.drawable.game_btn_next_a, R.drawable.game_btn_next_b, R.drawable.game_btn_next_c},
		{R.drawable.game_btn_last_a, R.drawable.game_btn_last_b, R.drawable.game_btn_last_c},
		{R.drawable.game_btn_play_a, R.drawable.game_btn_play_b, R.drawable.game_btn_play_c},
		{R.drawable.game_btn_speed_a, R.drawable.game_btn_speed_b, R.drawable.game_btn_speed_c},
	};

	// メニュー項目 (対局中 / 停止中)
	private static final int[] playMenuLabels = {
		R.string.Game_Menu_Save, R.string.Game_Menu_Hint, R.string.Game_Menu_Chudan,
		R.string.Game_Menu_Toryo, R.string.Game_Menu_Kifu, R.string.Game_Menu_MailText,
		R.string.Game_Menu_MailCsa, R.string.Menu_Setting, R.string.Menu_Help, R.string.Game_Menu_Exit
	};
	private static final int[] playMenuIds = {
		GameView.MENU_FILE_SAVE, GameView.HINT, GameView.CHUDAN,
		GameView.TORYO, GameView.RECORD_LAST, GameView.RECORD_MAIL_TEXT,
		GameView.RECORD_MAIL_CSA, GameView.MENU_FILE_SETTING, GameView.MENU_FILE_HELP, GameView.MENU_FILE_EXIT
	};
	private static final int[] replayMenuLabels = {
		R.string.Game_Menu_Save, R.string.Game_Menu_Saikai, R.string.Game_Menu_Kifu,
		R.string.Game_Menu_KifuLast, R.string.Game_Menu_MailText, R.string.Game_Menu_MailCsa,
		R.string.Menu_Setting, R.string.Menu_Help, R.string.Game_Menu_Exit
	};
	private static final int[] replayMenuIds = {
		GameView.MENU_FILE_SAVE, GameView.RECORD_FIRST, GameView.RECORD_LAST,
		GameView.RECORD_IMPORT, GameView.RECORD_MAIL_TEXT, GameView.RECORD_MAIL_CSA,
		GameView.MENU_FILE_SETTING, GameView.MENU_FILE_HELP, GameView.MENU_FILE_EXIT
	};

	public GameView gameView = null;
	public ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
	public SoundPool soundPool = null;
	public int soundId = 0;
	public Vibrator vibrator = null;

	// ボタンの多重実行防止 (タスク実行後に解除)
	public boolean clearPending = false;
	public boolean moveFinishing = false;
	// 一時停止時に自動保存する (終了メニューで解除)
	public boolean keepSave = true;
	// 自動再生の待ち時間 (ms)
	public long playSpeed = 1000L;

	/**
	 * Last value given to setMode: 0 busy, 1 the player's move, 2 the game stopped (replay).
	 */
	private int buttonMode = 0;
	private boolean moveMode = false;
	private boolean billingStarted = false;
	private SeekBar speedBar = null;

	/**
	 * Buttons that do not apply to the current mode stay as they are when UpdateButtonsTask
	 * enables the others: the replay row acts only while the game is stopped.
	 */
	public static boolean isButtonLocked(GameActivity activity, ImageButton button) {
		return button.getId() >= 4 && activity.buttonMode != 2;
	}

	/**
	 * Called from the works on the GL thread when they start; the buttons change on the UI thread.
	 */
	public void setMode(int mode) {
		if (mode == 2 && buttonMode != 2) {
			gameView.handler.post(new ReplayModeTask(this));
		}
		buttonMode = mode;
		if (mode == 0) {
			gameView.handler.post(new DisableButtonsTask(this));
		} else {
			gameView.handler.post(new UpdateButtonsTask(this));
		}
	}

	public void setControlsEnabled(boolean enabled) {
		if (enabled) {
			new UpdateButtonsTask(this).run();
		} else {
			new DisableButtonsTask(this).run();
		}
	}

	public boolean isMoveMode() {
		return moveMode;
	}

	/**
	 * Shows or hides the replay row.
	 */
	public void setMoveMode(boolean mode) {
		moveMode = mode;
		findViewById(R.id.linearLayout_replay).setVisibility(mode ? View.VISIBLE : View.GONE);
	}

	public void setReplayMode(boolean mode) {
		setMoveMode(mode);
	}

	/**
	 * type 0 checks the current move in the list, 1 the last move of the record.
	 */
	public void showRecordDialog(int type) {
		KifuDialog dialog = new KifuDialog(this);
		dialog.showKifu(this, gameView.record, (type == 0) ? gameView.tesu : gameView.record.moves.size());
		dialog.setOnDismissListener(new TesuDialogDismissListener(this));
		gameView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		dialog.show();
	}

	/**
	 * Asks billing whether the subscription is active; the work waiting for it is started again
	 * with the result (StartThinkingTask / StartAltThinkingTask), which refuses when unpaid.
	 */
	public void requestAuth() {
		((APPDATA)getApplication()).resetAuthResult();
		if (!billingStarted) {
			billingStarted = true;
			initBilling();
		} else if (!startSetup()) {
			onInventoryFailed();
		}
	}

	private void finishAuth(boolean paid) {
		((APPDATA)getApplication()).setAuthResult(paid);
		if (gameView.work == null) {
			return;
		}
		if (gameView.work.getMode() == 1) {
			gameView.queueEvent(new StartThinkingTask(this));
		} else if (gameView.work.getMode() == 6) {
			gameView.queueEvent(new StartAltThinkingTask(this));
		}
	}

	@Override
	protected void onSetupSuccess() {
		if (!startSetup()) {
			onInventoryFailed();
		}
	}

	@Override
	protected void onSetupFailed() {
		finishAuth(false);
	}

	@Override
	protected void onInventoryReady(Inventory inv) {
		finishAuth(hasActiveSubscription);
	}

	@Override
	protected void onInventoryFailed() {
		finishAuth(false);
	}

	/**
	 * FileEditActivity: type 0 saves a new record, 1 updates the record file last saved or opened.
	 */
	void startFileEdit(int type) {
		Intent intent = new Intent(this, FileEditActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("name", gameView.kifuFileName);
		intent.putExtra("memo", gameView.kifuMemo);
		if (type == 1) {
			MainActivity.GameSettings gameSettings = new MainActivity.GameSettings();
			MainActivity.loadGameSettings(this, gameSettings);
			if (gameSettings.fileName.length() > 0) {
				intent.putExtra("fileName", gameSettings.fileName);
			}
		}
		startActivityForResult(intent, REQUEST_FILEEDIT);
	}

	private ImageButton createButton(int id) {
		ImageButton button = new ImageButton(this);
		button.setOnClickListener(this);
		button.setId(id);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Bitmap bitmap_a = BitmapFactory.decodeResource(getResources(), buttonImageIds[id - 1][0]);
		Bitmap bitmap_b = BitmapFactory.decodeResource(getResources(), buttonImageIds[id - 1][1]);
		Bitmap bitmap_c = BitmapFactory.decodeResource(getResources(), buttonImageIds[id - 1][2]);

		// pressed, enabled, then the disabled image as the fallback
		StateListDrawable buttonImages = new StateListDrawable();
		buttonImages.addState(new int[] {android.R.attr.state_pressed}, new BitmapDrawable(bitmap_b));
		buttonImages.addState(new int[] {android.R.attr.state_enabled}, new BitmapDrawable(bitmap_a));
		buttonImages.addState(new int[] {}, new BitmapDrawable(bitmap_c));
		button.setBackgroundDrawable(buttonImages);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bitmap_a.getWidth(), bitmap_a.getHeight());
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.weight = 0.0f;
		layoutParams.leftMargin = (int) (2.0f * metrics.scaledDensity);
		layoutParams.rightMargin = (int) (2.0f * metrics.scaledDensity);
		button.setLayoutParams(layoutParams);

		return button;
	}

	private void addButton(ViewGroup parentView, int id) {
		ImageButton button = createButton(id);
		buttons.add(button);
		parentView.addView(button);
	}

	private View createSpacer() {
		View spacerView = new View(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.weight = 1.0f;
		spacerView.setLayoutParams(layoutParams);
		return spacerView;
	}

	/**
	 * Replay row: first, back, forward, last, spacer, auto replay, speed. Footer: menu, spacer,
	 * board style, matta. All start disabled until the first work sets the mode.
	 */
	private void setupButtons() {
		LinearLayout replayLayout = (LinearLayout) findViewById(R.id.linearLayout_replay);
		addButton(replayLayout, 4);
		addButton(replayLayout, 5);
		addButton(replayLayout, 6);
		addButton(replayLayout, 7);
		replayLayout.addView(createSpacer());
		addButton(replayLayout, 8);
		addButton(replayLayout, 9);

		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.linearLayout_footer);
		addButton(footerLayout, 1);
		footerLayout.addView(createSpacer());
		addButton(footerLayout, 3);
		addButton(footerLayout, 2);

		new DisableButtonsTask(this).run();
	}

	@Override
	public void onClick(View v) {
		ShogiUtils.logTrace(getLocalClassName() + "::onClick");
		if (gameView == null || isButtonLocked(this, (ImageButton) v)) {
			return;
		}
		switch (v.getId()) {
		case 1:
			// The menu items depend on the mode, so the dialog is built again each time.
			removeDialog(DIALOG_MENU);
			gameView.showMenu(GameView.MENU);
			break;
		case 2:
			// 待った: MoveWork (2) while playing, GameViewWork (5) while stopped
			if (gameView.work == null) {
				break;
			}
			if (gameView.work.getMode() == 2) {
				if (!moveFinishing) {
					moveFinishing = true;
					gameView.queueEvent(new FinishMoveTask(this));
				}
			} else if (gameView.work.getMode() == 5) {
				if (!clearPending) {
					clearPending = true;
					gameView.queueEvent(new ClearPendingTask(this));
				}
			}
			break;
		case 3:
			showDialog(DIALOG_BANTYPE);
			break;
		case 9:
			showDialog(DIALOG_SPEED);
			break;
		default:
			// 4..8 need the GameViewWork: the buttons stay off until the next work sets the mode.
			if (v.getId() == 4) {
				gameView.queueEvent(new ResetTask(this));
			} else if (v.getId() == 5) {
				gameView.queueEvent(new UndoTask(this));
			} else if (v.getId() == 6) {
				gameView.queueEvent(new MovePrevTask(this));
			} else if (v.getId() == 7) {
				gameView.queueEvent(new RedoTask(this));
			} else {
				gameView.queueEvent(new MoveNextTask(this));
			}
			new DisableButtonsTask(this).run();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_MENU: {
			int[] labelIds = (buttonMode == 2) ? replayMenuLabels : playMenuLabels;
			String[] labels = new String[labelIds.length];
			for (int i = 0; i < labelIds.length; i++) {
				labels[i] = getString(labelIds[i]);
			}
			IdentifiedDialog dialog = new IdentifiedDialog(this, labels, (buttonMode == 2) ? replayMenuIds : playMenuIds);
			dialog.setOnDismissListener(new IdDialogDismissListener(this));
			return dialog;
		}
		case DIALOG_SAVE: {
			// A record without a name has never been saved: straight to a new save.
			if (gameView.kifuFileName == null || gameView.kifuFileName.length() == 0) {
				startFileEdit(0);
				return null;
			}
			String[] labels = { getString(R.string.FileOpen_Save_New), getString(R.string.FileOpen_Save_Update) };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Game_Menu_Save);
			builder.setItems(labels, new SaveTypeClickListener(this));
			return builder.create();
		}
		case DIALOG_BANTYPE: {
			BoardStyleDialog dialog = new BoardStyleDialog(this);
			dialog.setOnDismissListener(new BanTypeDialogDismissListener(this));
			return dialog;
		}
		case DIALOG_SPEED: {
			speedBar = new SeekBar(this);
			// wait = 4000 - progress, from 4000 ms down to 100 ms
			speedBar.setMax(3900);
			speedBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.Game_Speed);
			builder.setView(speedBar);
			builder.setPositiveButton(R.string.Close, new SpeedSaveListener(this));
			return builder.create();
		}
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_MENU:
			// IdDialogDismissListener resumes the rendering.
			gameView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			break;
		case DIALOG_BANTYPE:
			((BoardStyleDialog) dialog).selectValue(gameView.getBanType());
			// BanTypeDialogDismissListener resumes the rendering.
			gameView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			break;
		case DIALOG_SPEED: {
			MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings();
			MainActivity.loadDisplaySettings(this, displaySettings);
			playSpeed = displaySettings.playSpeed;
			speedBar.setProgress((int) (4000L - playSpeed));
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_FILEEDIT:
			if (resultCode == RESULT_OK && data != null) {
				// SendMoveTask takes name, memo and file name in this order.
				SendMoveTask task = new SendMoveTask(this);
				task.array = new ArrayList<String>();
				task.array.add(data.getStringExtra("name"));
				task.array.add(data.getStringExtra("memo"));
				task.array.add(data.getStringExtra("fileName"));
				gameView.queueEvent(task);
			}
			break;
		case REQUEST_SETTING:
			gameView.queueEvent(new ApplyDisplaySettingsTask(this));
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShogiUtils.logTrace(getLocalClassName() + "::onCreate");
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.game);
		setupButtons();

		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, R.raw.se_koma, 1);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings();
		MainActivity.loadDisplaySettings(this, displaySettings);
		playSpeed = displaySettings.playSpeed;

		Intent intent = getIntent();
		int openType = intent.getIntExtra("openType", 0);
		String openFile = intent.getStringExtra("openFile");
		ShogiUtils.logDebug("openType = " + openType + ", openFile = " + openFile);

		gameView = new GameView(this);
		gameView.initBoard(openType, openFile);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout1);
		frameLayout.addView(gameView);
	}

	@Override
	protected void onDestroy() {
		ShogiUtils.logTrace(getLocalClassName() + "::onDestroy");
		soundPool.release();
		gameView.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		ShogiUtils.logTrace(getLocalClassName() + "::onPause");
		super.onPause();
		gameView.onPause();
		if (keepSave) {
			gameView.writeAutosave();
		}
	}

	@Override
	protected void onResume() {
		ShogiUtils.logTrace(getLocalClassName() + "::onResume");
		super.onResume();
		gameView.onResume();
	}
}
