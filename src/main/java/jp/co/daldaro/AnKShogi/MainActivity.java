/*
 * Runs the title screen: it sets up the GL view, installs the crash log handler and goes straight
 * into GameActivity when an autosave exists. Title actions call the start methods, which open the
 * new-game, file, setting and help screens by Intent; a confirmed new game comes back through
 * onActivityResult and starts GameActivity. For server play the BillingActivity callbacks
 * onSetupSuccess, onInventoryReady and onPurchaseSuccess lead to the server menu (dialog 1) or a
 * purchase, while setBusy gates input on the GL view. Static helpers load and save the game and
 * display settings for the other screens.
 */
package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.example.android.trivialdrivesample.util.Inventory;

import java.io.File;
import java.util.Locale;

import jp.co.daldaro.AnKShogi.Game.GameActivity;
import jp.co.daldaro.AnKShogi.Game.GameView;

/**
 * Title screen. Shows the ShogiGLView (id 1001), its menus (dialog 0 offline, dialog 1 server) and
 * starts the other screens. Settings are kept in the default SharedPreferences, one key per field.
 */
public class MainActivity extends BillingActivity {

	// リクエストコード (新規対局)
	private static final int REQUEST_NEWGAME = 1;

	// クラッシュログ
	static File bugLogFile = null;

	// バナー表示済み
	private static boolean bannerShown = false;

	// 課金の準備完了
	public boolean isActive = false;

	private ShogiGLView glView = null;

	/**
	 * ゲーム設定
	 */
	public static class GameSettings {
		/**
		 * These defaults count only when a key was never saved, because loadGameSettings passes
		 * each current field value as the fallback.
		 */
		public int gameMode = 0;
		public int vsType = 0;
		public int vsTypeServer = 0;
		public int komaochi = 0;
		public int teban = 0;
		public int level = 1;
		public int comLevel = 1;
		public int comLevelLv300 = 1;
		public int comLevel4dan = 1;
		public int comType4dan = 0;
		public String fileName = "";
		public String savedGame = "";
	}

	/**
	 * 表示設定
	 */
	public static class DisplaySettings {
		public boolean soundSE = true;
		public boolean soundYomiage = true;
		public boolean sasiteVibrate = false;
		public boolean autoZoom = true;
		public boolean twoFingerTapZoom = true;
		public boolean dispTebanMark = true;
		public boolean dispOteAlert = true;
		public boolean dispColRow = true;
		public boolean dispGuideMark = true;
		public boolean dispLastMark = true;
		public int banType = 0;
		public long playSpeed = 1000L;
	}

	public static boolean isJapanese() {
		// Follows the device's default locale at the moment of the call, so text built later can
		// switch language after a locale change.
		return Locale.getDefault().getLanguage().equals("ja");
	}

	/**
	 * Each read falls back to the field's current value, so on a first run a new GameSettings
	 * keeps level 1; the keys here must match saveGameSettings exactly.
	 */
	public static void loadGameSettings(Context context, GameSettings s) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		s.gameMode = sp.getInt("gameMode", s.gameMode);
		s.vsType = sp.getInt("vsType", s.vsType);
		s.vsTypeServer = sp.getInt("vsTypeServer", s.vsTypeServer);
		s.komaochi = sp.getInt("komaochi", s.komaochi);
		s.teban = sp.getInt("teban", s.teban);
		s.level = sp.getInt("level", s.level);
		s.comLevel = sp.getInt("comLevel", s.comLevel);
		s.comLevelLv300 = sp.getInt("comLevelLv300", s.comLevelLv300);
		s.comLevel4dan = sp.getInt("comLevel4dan", s.comLevel4dan);
		s.comType4dan = sp.getInt("comType4dan", s.comType4dan);
		s.fileName = sp.getString("fileName", s.fileName);
		s.savedGame = sp.getString("savedGame", s.savedGame);
	}

	public static void saveGameSettings(Context context, GameSettings s) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		e.putInt("gameMode", s.gameMode);
		e.putInt("vsType", s.vsType);
		e.putInt("vsTypeServer", s.vsTypeServer);
		e.putInt("komaochi", s.komaochi);
		e.putInt("teban", s.teban);
		e.putInt("level", s.level);
		e.putInt("comLevel", s.comLevel);
		e.putInt("comLevelLv300", s.comLevelLv300);
		e.putInt("comLevel4dan", s.comLevel4dan);
		e.putInt("comType4dan", s.comType4dan);
		e.putString("fileName", s.fileName);
		e.putString("savedGame", s.savedGame);
		// commit writes synchronously and blocks the caller until the preferences are stored.
		e.commit();
	}

	public static void loadDisplaySettings(Context context, DisplaySettings s) {
		// Same fallback rule as loadGameSettings; playSpeed is stored as a long, and reading it
		// with getInt would throw ClassCastException.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		s.soundSE = sp.getBoolean("soundSE", s.soundSE);
		s.soundYomiage = sp.getBoolean("soundYomiage", s.soundYomiage);
		s.sasiteVibrate = sp.getBoolean("sasiteVibrate", s.sasiteVibrate);
		s.autoZoom = sp.getBoolean("autoZoom", s.autoZoom);
		s.twoFingerTapZoom = sp.getBoolean("twoFingerTapZoom", s.twoFingerTapZoom);
		s.dispTebanMark = sp.getBoolean("dispTebanMark", s.dispTebanMark);
		s.dispOteAlert = sp.getBoolean("dispOteAlert", s.dispOteAlert);
		s.dispColRow = sp.getBoolean("dispColRow", s.dispColRow);
		s.dispGuideMark = sp.getBoolean("dispGuideMark", s.dispGuideMark);
		s.dispLastMark = sp.getBoolean("dispLastMark", s.dispLastMark);
		s.banType = sp.getInt("banType", s.banType);
		s.playSpeed = sp.getLong("playSpeed", s.playSpeed);
	}

	public static void saveDisplaySettings(Context context, DisplaySettings s) {
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
		e.putBoolean("soundSE", s.soundSE);
		e.putBoolean("soundYomiage", s.soundYomiage);
		e.putBoolean("sasiteVibrate", s.sasiteVibrate);
		e.putBoolean("autoZoom", s.autoZoom);
		e.putBoolean("twoFingerTapZoom", s.twoFingerTapZoom);
		e.putBoolean("dispTebanMark", s.dispTebanMark);
		e.putBoolean("dispOteAlert", s.dispOteAlert);
		e.putBoolean("dispColRow", s.dispColRow);
		e.putBoolean("dispGuideMark", s.dispGuideMark);
		e.putBoolean("dispLastMark", s.dispLastMark);
		e.putInt("banType", s.banType);
		e.putLong("playSpeed", s.playSpeed);
		e.commit();
	}

	/**
	 * Shows the banner message once per process (no ad service).
	 */
	public static void showBannerOnce(Activity activity) {
		if (!bannerShown) {
			// Static, so the flag lasts for the process: a new MainActivity after a rotation shows
			// no banner again, but a restarted process does.
			bannerShown = true;
			Toast.makeText(activity, R.string.Banner_Message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShogiUtils.logTrace(getLocalClassName() + "::onCreate");
		super.onCreate(savedInstanceState);

		// Only a path: nothing here creates the log directory or the file.
		bugLogFile = new File(new File(getFilesDir(), "log"), "bug.txt");
		// Installed on each onCreate; it serves every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this));

		glView = new ShogiGLView(this);
		glView.setId(1001);
		glView.init();
		setContentView(glView);

		// 自動保存された対局を再開
		if (GameView.hasAutosave(this)) {
			// Runs on every onCreate, recreation included, whenever GameView.hasAutosave reports a
			// saved game.
			startGame(GameView.OPEN_AUTOSAVE, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		// Every handled title button turns input off; coming back to this screen turns it on.
		glView.inputEnabled = true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates each id once and reuses it; both menus share the two labels and
		// differ only in item ids, 1 and 2 offline, 3 and 4 server, which getSelectedId reports
		// after dismissal (-1 when closed without a pick).
		IdentifiedDialog dialog;
		String[] labels = { getString(R.string.Title_NewGame), getString(R.string.Title_OpenFile) };
		switch (id) {
		case 0:
			dialog = new IdentifiedDialog(this, labels, new int[] { 1, 2 });
			break;
		case 1:
			dialog = new IdentifiedDialog(this, labels, new int[] { 3, 4 });
			break;
		default:
			return super.onCreateDialog(id);
		}
		dialog.setOnDismissListener(new DialogDismissListener(this));
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_NEWGAME) {
			// Only RESULT_OK starts the game, with openType 0 and no file; a cancelled setup
			// leaves the title screen as it was.
			if (resultCode == RESULT_OK) {
				startGame(0, null);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * openFile may be null, as in the autosave and new-game openings.
	 */
	private void startGame(int openType, String openFile) {
		Intent intent = new Intent(this, GameActivity.class);
		intent.putExtra("openType", openType);
		intent.putExtra("openFile", openFile);
		startActivity(intent);
	}

	/**
	 * mode becomes NewGameActivity's gameMode (0 offline, 1 server); its answer returns as
	 * REQUEST_NEWGAME.
	 */
	public void startNewGame(int mode) {
		Intent intent = new Intent(this, NewGameActivity.class);
		intent.putExtra("mode", mode);
		startActivityForResult(intent, REQUEST_NEWGAME);
	}

	public void startFileOpen(int mode) {
		Intent intent = new Intent(this, FileOpenActivity.class);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}

	public void showSettings() {
		startActivity(new Intent(this, SettingActivity.class));
	}

	public void showHelp() {
		startActivity(new Intent(this, HelpActivity.class));
	}

	/*
	 * サーバー対局: 課金のセットアップ
	 */
	void startServerGame() {
		initBilling();
	}

	/*
	 * サーバー対局: 購入情報の再取得
	 */
	void initBilling2() {
		// A false from startSetup is handled like an inventory failure, which only re-enables
		// input.
		if (!startSetup()) {
			onInventoryFailed();
		}
	}

	@Override
	void setBusy(boolean isBusy) {
		// Busy blocks taps on the title view; both failure callbacks clear it.
		glView.inputEnabled = !isBusy;
	}

	@Override
	protected void onSetupSuccess() {
		// Set before the second setup call, so it marks the first setup as done even if the
		// inventory step later fails.
		isActive = true;
		initBilling2();
	}

	@Override
	protected void onSetupFailed() {
		setBusy(false);
	}

	@Override
	protected void onInventoryFailed() {
		setBusy(false);
	}

	@Override
	protected void onInventoryReady(Inventory inv) {
		((APPDATA) getApplication()).setAuthResult(hasActiveSubscription);
		if (hasActiveSubscription) {
			showDialog(1);
		} else {
			purchaseProduct(0);
		}
	}

	@Override
	protected void onPurchaseSuccess() {
		((APPDATA) getApplication()).setAuthResult(true);
		// A finished purchase is recorded as authorized and opens the same server menu a
		// subscriber gets.
		showDialog(1);
	}
}
