/*
 * Hosts the level selection screen. onCreate reads the starting level and layout type from the
 * launching intent, fills the header, optional tab row and footer with buttons, and inserts a
 * LevelSelectView into the frame. Tab buttons switch the view's page. The reset button and the
 * menu item both ask for confirmation before medals are reset. Done returns the view's current
 * level as the "level" extra with RESULT_OK. Pause, resume and destroy are forwarded to the view,
 * and levelView is set to null once destroyed so callers that check it do nothing afterwards.
 */
package jp.co.daldaro.AnKShogi.LevelSelect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.daldaro.AnKShogi.HelpActivity;
import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.SettingActivity;
import jp.co.daldaro.AnKShogi.ShogiUtils;

public class LevelSelectActivity extends Activity
	implements View.OnClickListener
{
	// レイアウト種別 (1: タブ付き) $NON-NLS-1$
	private int layoutType = 0;
	
	// 表示中のタブ $NON-NLS-1$
	int selectedTab = 0;
	
	// 最大レベル $NON-NLS-1$
	public int maxLevel = 100;
	
	// 画面管理 $NON-NLS-1$
	public LevelSelectView levelView = null;

	/**
	 * Builds an image button whose id is read by the TabClickListener switch; ids 1, 100 and 101
	 * choose the back image set and the two tab image sets.
	 */
	private ImageButton createButton(int buttonId) {
		ImageButton imgbutton = new ImageButton(this);
		imgbutton.setOnClickListener(new TabClickListener(this));	
		imgbutton.setId(buttonId);
		
	    // 画像の作成 $NON-NLS-1$
		Bitmap btnA = null;
		Bitmap btnB = null;
		Bitmap btnC = null;

		switch (buttonId) {
		case 1:		// 戻る $NON-NLS-1$
        	btnA = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_back_s_a);
        	btnB = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_back_s_b);
        	btnC = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_back_s_c);
			break;
		case 100:		// Level1 $NON-NLS-1$
        	btnA = BitmapFactory.decodeResource(getResources(), R.drawable.tab_btn_level_1_a);
        	btnB = BitmapFactory.decodeResource(getResources(), R.drawable.tab_btn_level_1_b);
        	btnC = BitmapFactory.decodeResource(getResources(), R.drawable.tab_btn_level_1_d);
			break;
		case 101:		// Level2 $NON-NLS-1$
        	btnA = BitmapFactory.decodeResource(getResources(), R.drawable.tab_btn_level_2_a);
        	btnB = BitmapFactory.decodeResource(getResources(), R.drawable.tab_btn_level_2_b);
        	btnC = BitmapFactory.decodeResource(getResources(), R.drawable.tab_btn_level_2_d);
			break;
		}
		
		// 表示方法指定 $NON-NLS-1$
		StateListDrawable imgdrawable = new StateListDrawable();
		// StateListDrawable uses the first entry that matches. A pressed button shows image B,
		// otherwise an enabled one shows A, and the empty state set catches a disabled button with
		// C. updateTabStates relies on this to show the selected tab in its disabled image.
		imgdrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(btnB));
		imgdrawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(btnA));
		imgdrawable.addState(new int[]{}, new BitmapDrawable(btnC));
		imgbutton.setBackgroundDrawable(imgdrawable);
		
		// display指定。
	    DisplayMetrics dm = new DisplayMetrics(); 
	    Display disp = getWindowManager().getDefaultDisplay();
	    disp.getMetrics(dm);
		// The button is sized to image A's pixel dimensions with weight 0, so the spacers rather
		// than the button take the leftover row space. The margin of 2 times scaledDensity gives 3
		// pixels per side at a density of 1.5.
		LinearLayout.LayoutParams lpLayout = new LinearLayout.LayoutParams(btnA.getWidth(), btnA.getHeight());
		lpLayout.gravity = Gravity.CENTER;		// 位置指定 $NON-NLS-1$
		lpLayout.weight = 0;
	    int pad = (int)(2 * dm.scaledDensity);  // マージン指定
	    lpLayout.leftMargin = pad;
	    lpLayout.rightMargin = pad;
		imgbutton.setLayoutParams(lpLayout);		// 設定を反映
		
		return imgbutton;
	}

	private void addButton(ViewGroup outer, int buttonId) {
		// Id 2 gets a plain text button wired to the medal reset, and every other id goes through
		// createButton. These ids must match the switches in TabClickListener and
		// MedalResetClickListener and the lookups in updateTabStates.
		if (buttonId == 2) {		// メダルリセット $NON-NLS-1$
			Button btn = new Button(this);
			btn.setText(R.string.Menu_MedalReset);
			btn.setOnClickListener(new MedalResetClickListener(this));
			btn.setId(buttonId);
			outer.addView(btn);
			
		} else {
			ImageButton btn = createButton(buttonId);
			outer.addView(btn);
		}
	}

	final void showMedalResetDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		ShogiUtils.showMessageDialog(
				alert, this, R.string.Alert_MedalReset);
		
		DialogInterface.OnClickListener listener =
			new MedalResetDialogListener(this);
		// Both answers share one listener, which acts only on the positive button.
		alert.setPositiveButton(R.string.Yes, listener);
		alert.setNegativeButton(R.string.No, listener);
		alert.show();
	}

    private View createSpacer() {
		View space = new View(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 spacers split the row's spare width evenly. The three spacers in the tab row
		// spread the two tabs apart, and the footer spacer pushes the reset button to the end of
		// its row.
		lp.weight = 1;
		space.setLayoutParams(lp);		// 設定を反映 $NON-NLS-1$
		return space;
    }
    
    /** ボタンレイアウト作成
	 */
	private void buildLayout() {
		// ボタンを追加 $NON-NLS-1$
		LinearLayout outer;
		
		// ヘッダー部 $NON-NLS-1$
		outer = (LinearLayout)findViewById(R.id.linearLayout_header);
		// The back button is added first, so it comes before the inflated header contents in the
		// row.
		addButton(outer, 1);	// 戻る $NON-NLS-1$

		// ヘッダー部 $NON-NLS-1$
		View header = getLayoutInflater().inflate(R.layout.levelselect_header,outer);
		Button doneBtn = (Button)header.findViewById(R.id.button_done);
		doneBtn.setOnClickListener(this);
		
		// タブ部 $NON-NLS-1$
		if (layoutType == 1) {
			// Only layout type 1 puts buttons in the tab row, which is why updateTabStates checks
			// the same type.
			outer = (LinearLayout)findViewById(R.id.linearLayout_tab);
			outer.addView(createSpacer());	// スペーサ $NON-NLS-1$
			addButton(outer, 100);	// タブ1 $NON-NLS-1$
			outer.addView(createSpacer());	// スペーサ $NON-NLS-1$
			addButton(outer, 101);	// タブ2 $NON-NLS-1$
			outer.addView(createSpacer());	// スペーサ $NON-NLS-1$
		}
		
		// フッタ部 $NON-NLS-1$
		outer = (LinearLayout)findViewById(R.id.linearLayout_footer);
		outer.addView(createSpacer());	// スペーサ $NON-NLS-1$
		addButton(outer, 2);	// メダルリセット $NON-NLS-1$
	}

	/** 選択中のタブにより、タブ表示を更新
	 */
	public void updateTabStates() {
		if (layoutType == 1) {
			LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout_tab);

			// The selected tab is disabled and the other is enabled; for selectedTab 0, tab 100 is
			// disabled and shows its third image.
			View lv1 = layout.findViewById(100);
			if (selectedTab != 0) {
				lv1.setEnabled(true);
			} else {
				lv1.setEnabled(false);
			}
			
			View lv2 = layout.findViewById(101);
			if (selectedTab != 1) {
				lv2.setEnabled(true);
			} else {
				lv2.setEnabled(false);
			}
		}
	}
	
	/** Doneボタンクリック
	 * 
	 * 指定されたLevelを戻り値にして終了
	 */
	@Override
	public void onClick(View v) {
		ShogiUtils.logTrace(getLocalClassName() + "::onClick");		// $NON-NLS-1$
		
		// Once onDestroy has cleared levelView, a click neither sets a result nor finishes.
		if (levelView == null) {
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("level", levelView.getLevel());		// $NON-NLS-1$
		setResult(RESULT_OK, intent);
		finish();
	}
	
	// onConfigurationChanged //////////////////////////////////// 
	// 端末の設定などが途中で書き換わった際に呼び出される 
	@Override
	public void onConfigurationChanged(Configuration config) 
	{
		super.onConfigurationChanged(config);
		
		return;
	}
	
	// onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShogiUtils.logTrace(getLocalClassName() + "::onCreate");		// $NON-NLS-1$
		
		super.onCreate(savedInstanceState);			

		// ボリュームキーで、メディア音量を調節する
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// オリエンテーション設定
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// フルスクリーン指定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// インテントから設定値を得る $NON-NLS-1$
		Intent intent = getIntent();
		// With no extras the screen starts at level 30 and keeps layout type 0, which uses the
		// plain layout with maxLevel 100. Type 1 picks the tabbed layout and maxLevel 200.
		int level = intent.getIntExtra("level", 30);		// $NON-NLS-1$
		ShogiUtils.logDebug("level = " + level);		 //$NON-NLS-1$
		layoutType = intent.getIntExtra("type", layoutType);		// $NON-NLS-1$
		ShogiUtils.logDebug("type = " + layoutType);		// $NON-NLS-1$

		int layoutId;
		if (layoutType == 1) {
			maxLevel = 200;
			layoutId = R.layout.levelselect_lv300;
		} else {
			maxLevel = 100;
			layoutId = R.layout.levelselect;
		}
		
        // The content view must be set before buildLayout and updateTabStates because both look up
        // rows by id. The tab states are updated after buildLayout because they look up the tab
        // buttons it adds.
        setContentView(layoutId);
		setTitle(R.string.NewGame_ThinkingLevel);
		buildLayout();

		// タブ表示更新
		selectedTab = LevelSelectView.pageFromLevel(level);
		updateTabStates();
		
		// 画面管理部を作成し、差し込む
		FrameLayout frm = (FrameLayout)findViewById(R.id.frameLayout1);
		levelView = new LevelSelectView(this);  
		levelView.init(level, layoutType);
		frm.addView(levelView);
	}
	
	// オプションメニュー作成時に呼び出される。
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_levelselect, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		ShogiUtils.logTrace(getLocalClassName() + "::onDestroy");		// $NON-NLS-1$
		// release runs before levelView is cleared. After that, the null makes onPause, onResume,
		// onClick and the reset dialog listener skip the view.
		levelView.release();

		levelView = null;

		super.onDestroy();
	}

	// オプションメニューの選択イベント
	@Override    
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		int id = item.getItemId();
		switch (id) 
		{
		case R.id.menuitem_setting: 	// 設定 $NON-NLS-1$
			intent = new Intent(this, SettingActivity.class); 
			startActivity(intent);		// 設定 
			return true;

		case R.id.menuitem_medal_reset:		// メダルクリア $NON-NLS-1$
			showMedalResetDialog();
			return true;

		case R.id.menuitem_help: 	// ヘルプ $NON-NLS-1$
			intent = new Intent(this, HelpActivity.class); 
			startActivity(intent);		// ヘルプ画面を表示 
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ShogiUtils.logTrace(getLocalClassName() + "::onPause");		// $NON-NLS-1$
		
		super.onPause();
		
		// The view is told to pause, and on resume to resume, after the activity's own handling,
		// with a null guard.
		if (levelView != null) {
			levelView.onPause();
		}
	}

	@Override
	protected void onRestart() {
		ShogiUtils.logTrace(getLocalClassName() + "::onRestart");		// $NON-NLS-1$
		super.onRestart();
	}

	@Override
	protected void onResume() {
		ShogiUtils.logTrace(getLocalClassName() + "::onResume");		// $NON-NLS-1$
		
		super.onResume();
		
		if (levelView != null) {
			levelView.onResume();
		}
	}

	@Override
	protected void onStart() {
		ShogiUtils.logTrace(getLocalClassName() + "::onStart");		// $NON-NLS-1$
		super.onStart();
	}

	@Override
	protected void onStop() {
		ShogiUtils.logTrace(getLocalClassName() + "::onStop");		// $NON-NLS-1$

		super.onStop();
	}
}
