/*
 * Screen for naming and annotating a game record file. onCreate reads a mode, name, memo and file
 * name from the launching Intent, fills the two text fields and builds a header with an image
 * button, a spacer and a Save text button. save() requires a non-empty name, creates a file name
 * when none was given and returns all three values with RESULT_OK. The mode only selects the
 * title. Menu items open the settings and help screens.
 */
package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.Random;

public class FileEditActivity extends Activity implements View.OnKeyListener, View.OnClickListener {

	// 起動モード
	private int mode = 0;
	// ファイル名
	private String fileName = null;

	/**
	 * ツールバーのイメージボタンを作成
	 * @param id ボタンID
	 * @return 作成したイメージボタン
	 */
	private ImageButton createToolbarButton( int id ) {
		// Builds a button whose background changes with pressed and enabled state. Only ID 1
		// assigns bitmaps, and the layout size is read from drawh, so callers must pass 1.
		ImageButton button = new ImageButton( this );

		// イベント設定
		button.setOnClickListener( new FileEditCloseListener( this ) );
		// ID設定
		button.setId( id );

		// StateListDrawableを作成
		StateListDrawable d = new StateListDrawable();

		Bitmap drawh = null;
		Bitmap drawed = null;
		Bitmap draw = null;

		// Screen metrics supply scaledDensity for the side margins below.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// ボタンのイメージを取得
		switch ( id ) {
		case 1:
			drawh = BitmapFactory.decodeResource( getResources(), R.drawable.bar_btn_back_s_a );
			drawed = BitmapFactory.decodeResource( getResources(), R.drawable.bar_btn_back_s_b );
			draw = BitmapFactory.decodeResource( getResources(), R.drawable.bar_btn_back_s_c );
			break;
		}

		// イメージを設定
		// 押されたときのイメージ
		d.addState( new int[] { android.R.attr.state_pressed },new BitmapDrawable( drawed ) );
		// 選択されたときのイメージ
		d.addState( new int[] { android.R.attr.state_enabled},new BitmapDrawable(drawh) );
		// 通常のイメージ
		d.addState( new int[] { },new BitmapDrawable( draw ) );

		// 背景に設定
		button.setBackgroundDrawable( d );
		// レイアウトを作成
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams( drawh.getWidth(), drawh.getHeight() );

		// 位置を設定

		params.gravity = Gravity.CENTER;
		// Zero weight keeps the button at its bitmap size, so the spacer takes the remaining
		// width.
		params.weight = 0.0f;
		// Two scaled pixels per side, truncated: scaledDensity 1.5 gives 3 px and 1.33 gives 2 px.
		params.leftMargin = params.rightMargin = (int)( 2 * metrics.scaledDensity );
		// レイアウトを設定
		button.setLayoutParams( params );

		return button;
	}

	/**
	 * Returns the edited values to the caller. The name is trimmed and must not be empty, the memo
	 * is passed as typed, and a file name is generated only if the launch Intent gave none.
	 */
	final void save()
	{
		// ファイル名入力
		EditText nameEditText = (EditText)findViewById( R.id.editText_name );
		String name = nameEditText.getText().toString().trim();
		ShogiUtils.logDebug( "name = " + name );

		// A whitespace-only name counts as empty. The alert is shown, and the activity stays open
		// with no result set.
		if ( name.length() == 0 ) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );
            ShogiUtils.showMessageDialog(alertDialogBuilder, this, R.string.FileEdit_Alert_Name);
			alertDialogBuilder.setPositiveButton( R.string.Close, null );
			alertDialogBuilder.show();
			return;
		}

		// メモ取得
		EditText memoEditText = (EditText)findViewById( R.id.editText_memo );
		String memo  = memoEditText.getText().toString();
		ShogiUtils.logDebug( "memo = " + memo );

		// A file name from the Intent is kept unchanged. Otherwise the current time in
		// milliseconds becomes 16 uppercase hex digits, followed by a random number from 0 to
		// 9999. For example, time 255 and random 42 give 00000000000000FF-42.kif.
		if ( fileName == null ) {
			// 時刻
			Date date = new Date();
			// 乱数
			Random random = new Random();
			// 10000未満の乱数
			int randomNumber = random.nextInt( 10000 );
			// ファイル名生成
			fileName = String.format( "%016X-%d.kif", date.getTime(), randomNumber );
			ShogiUtils.logDebug( "fileName = " + fileName );
		}

		// 戻る
		Intent result = new Intent();
		result.putExtra( "name", name );
		result.putExtra( "memo", memo );
		result.putExtra( "fileName", fileName );
		// The result is set before finish() so that it reaches the calling activity.
		setResult( RESULT_OK, result );

		finish();
	}

	/**
	 * ツールバーにイメージボタンを追加
	 * @param layout 追加先ツールバー
	 * @param id 追加するボタンのID
	 */
	private void addToolbarButton(
			ViewGroup layout,	// 追加するレイアウト
			int id				// ボタンID
			)
	{
		// ID 2 becomes a text button with 20dip text that uses FileEditSecondaryListener. Any
		// other ID goes to createToolbarButton, which has images only for ID 1.
		if ( id == 2 ) {
			Button button = new Button( this );
			button.setText( R.string.FileEdit_Save );
			button.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 20);

			button.setOnClickListener(new FileEditSecondaryListener(this));
			button.setId(id);

			layout.addView(button);
		} else {
			// ボタンを作成
			ImageButton imgbutton = createToolbarButton( id );
			layout.addView( imgbutton );
		}
	}

	/**
	 * サイズ可変のスペーサーを作成
	 * @return サイズ可変のスペーサー
	 */
	private View createSpacer()
	{
		// Weight 1, against the buttons' weight 0, lets the spacer absorb all free space in the
		// header. This pushes the first button to one end and the second to the other.
		View spacer = new View( this );
		LinearLayout.LayoutParams params =
			new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT );
		params.weight = 1;
		spacer.setLayoutParams( params );

		return spacer;
	}

	/**
	 * ヘッダ、フッタボタンをセットアップ
	 */
	private void setupHeader() {

		// Order matters: button 1, then the spacer, then button 2 puts the two buttons at opposite
		// ends of the header.
		LinearLayout header = (LinearLayout) findViewById(R.id.linearLayout_header);
		addToolbarButton( header, 1 );
		header.addView(createSpacer());
		addToolbarButton( header, 2 );
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		ShogiUtils.logTrace( getLocalClassName() + "::onClick" );
		ShogiUtils.logDebug( "id = " + v.getId() );

		// Only R.id.button_done calls save(). The header buttons use their own listeners, and any
		// other view routed here is ignored.
		switch ( v.getId() ) {
		case R.id.button_done:
			save();
			break;
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 自動調整
		super.onConfigurationChanged(newConfig);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShogiUtils.logTrace( getLocalClassName() + "::onCreate" );
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls and setupHeader() below.
		setContentView(R.layout.fileedit);

		// 着信音量でなく、メディア音量を使う
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//向きを縦向きに固定
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		// Combined with the fixed portrait orientation, this gives a full-screen portrait editor.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

		// Missing extras leave the mode at 0 and the name, memo and fileName null. A null fileName
		// makes save() generate a new one.
		Intent intent = getIntent();
		// 起動モードを取得
		mode = intent.getIntExtra( "type", mode );
		// 名前とメモを取得
		String name = intent.getStringExtra( "name" );
		String memo = intent.getStringExtra( "memo" );
		// ファイル名
		fileName = intent.getStringExtra( "fileName" );
		ShogiUtils.logDebug( "type = " + mode + ", fileName = " + fileName );

		// タイトルを設定
		switch ( mode ) {
		// Modes 0, 1 and 2 choose the title; any other value keeps the default title.
		case 0:
			setTitle( R.string.FileOpen_Save_New );
			break;
		case 1:
			setTitle( R.string.FileOpen_Save_Update );
			break;
		case 2:
			setTitle( R.string.FileOpen_Edit );
			break;
		}

		// 名前
		EditText nameEditText = (EditText)findViewById( R.id.editText_name );
		// Both fields share onKey, which only logs and returns false, so typing is never
		// intercepted.
		nameEditText.setOnKeyListener( this );
		if ( name != null ) {
			nameEditText.setText( name );
		}
		// メモ
		EditText memoEditText = (EditText)findViewById( R.id.editText_memo );
		memoEditText.setOnKeyListener( this );
		if ( memo != null ) {
			memoEditText.setText( memo );
		}

		// The header is built last, after both fields hold their initial text.
		setupHeader();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items from this menu are handled in onOptionsItemSelected.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		ShogiUtils.logTrace( getLocalClassName() + "::onDestroy" );
		super.onDestroy();
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		ShogiUtils.logTrace( String.format( "keyCode=0x%X, KeyEvent=%s", keyCode, event.toString() ) );
		// Returning false lets the EditText process the key normally.
		return false;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;

		// 選択されたメニューIDで分岐
		switch ( item.getItemId() )
		{
		case R.id.menuitem_setting:
			intent = new Intent(this, SettingActivity.class);
			startActivity( intent );
			break;

		case R.id.menuitem_help:
			intent = new Intent(this, HelpActivity.class);
			startActivity( intent );
			break;

		default:
			// Unhandled items fall back to the framework's default handling, which decides the
			// return value.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// The lifecycle callbacks here only add a trace log around the superclass call.
		ShogiUtils.logTrace( getLocalClassName() + "::onPause" );
		super.onPause();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		ShogiUtils.logTrace( getLocalClassName() + "::onRestart" );
		super.onRestart();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		ShogiUtils.logTrace( getLocalClassName() + "::onResume" );
		super.onResume();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		ShogiUtils.logTrace( getLocalClassName() + "::onStart" );
		super.onStart();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		ShogiUtils.logTrace( getLocalClassName() + "::onStop" );
		super.onStop();
	}
}
