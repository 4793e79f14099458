/*
 * Runs a shogi game screen that is both the OpenGL surface and its own renderer: it keeps the
 * position as board sprites plus per-side hand counts, and moves it to any point of the move
 * record by applying or undoing recorded moves one at a time. Turn flow goes through branch, which
 * reads the position and stop state and installs one TouchEventHandler through setWork; the render
 * thread then calls that handler's update every frame. Each frame also advances any zoom
 * animation, notifies the sprite observers, applies pan inertia, and draws with the user zoom
 * stacked on the fit-to-screen transform. Start-up needs two things, initBoard and the first
 * onSurfaceCreated, and tryStart only proceeds once both have happened. Static helpers turn a game
 * state into HTML or plain text, mail a record, and read or rewrite record files in app-private
 * storage.
 */
package jp.co.daldaro.AnKShogi.Game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.daldaro.AnKShogi.DrawObject.DebugDraw;
import jp.co.daldaro.AnKShogi.DrawObject.GLDraw;
import jp.co.daldaro.AnKShogi.HelpActivity;
import jp.co.daldaro.AnKShogi.MainActivity;
import jp.co.daldaro.AnKShogi.MedalData;
import jp.co.daldaro.AnKShogi.MedalStorage;
import jp.co.daldaro.AnKShogi.R;
import jp.co.daldaro.AnKShogi.SettingActivity;
import jp.co.daldaro.AnKShogi.ShogiUtils;
import jp.co.daldaro.AnKShogi.TextureManager;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;
import jp.co.daldaro.AnKShogi.Shogi.Think;
import jp.co.daldaro.AnKShogi.event.Observer;
import jp.co.daldaro.AnKShogi.event.ObserverHub;
import jp.co.daldaro.AnKShogi.event.TouchEventHandler;

/**
 * Board screen and its renderer in one view. Everything is laid out in a 640 x 872 virtual area:
 * baseMatrix fits that area to the surface, and viewMatrix adds the user's zoom and pan on top.
 * The position lives in pieces (one BoardGeometry per piece on a square) and handCounts (hand
 * counts). It is rebuilt from record by replaying moves up to tesu.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer {

	/*
	 * 基本座標やサイズの定義
	 */
	// 駒台
	public static final float[][][] pieceStandPositions = new float[][][]{
		{{8, 792},{84, 792},{160, 792},{236, 792},{312, 792},{388, 792},{464, 792}},
		{{566, 8},{490, 8},{414, 8},{338, 8},{262, 8},{186, 8},{110, 8}}
	};
	
	/**
	 * Indexed [boardFlipped ? 1 : 0][i] for the two frame pieces; boardOffsets uses the same
	 * indices.
	 */
	private final static int[][][] boardTexturePositions = {
		{{0,873},	{932,0}},
		{{0,898},	{909,0}}
	};
	/**
	 * Width and height of each frame strip, indexed like the second index of
	 * boardTexturePositions; initBoard uses each pair both as the quad size and as the texture
	 * source size, so the strip is drawn at 1:1 from the atlas.
	 */
	private final static int[][] boardTextureSizes = {{640, 24}, {22, 696}};
	/**
	 * Top-left positions in the 640 x 872 virtual area where initBoard places the two frame
	 * strips, chosen by the same flipped row index as the texture positions.
	 */
	private final static float[][][] boardOffsets = {
		{{0,88},	{618, 88}},
		{{0,760},	{0, 88}}
	};
	/**
	 * Atlas source corner of the last-move marker image; showLastMoveMarks cuts a markerSize
	 * rectangle from here.
	 */
	private final static int[] markerTexturePosition = {641, 584};
	/**
	 * Half of each value is used as the quad origin, so the 66 x 72 marker is centred on the
	 * square point from squareToPoint rather than hanging from its corner.
	 */
	private final static int[] markerSize = {66,72};

	/**
	 * Indexed by the banType display setting through getMainTexId, so a stored banType must stay
	 * within 0 to 10 or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private final static int[] banTextureIds = {
		R.drawable.maingame_01, R.drawable.maingame_02,
		R.drawable.maingame_03, R.drawable.maingame_04,
		R.drawable.maingame_05, R.drawable.maingame_06,
		R.drawable.maingame_07, R.drawable.maingame_08,
	
		R.drawable.maingame_01_e,
		R.drawable.maingame_02_g,
		R.drawable.maingame_01_e_g
	};
	public final static int[] mainBanTextureIds = {
		R.drawable.maingame_01,
		0
	};
	
	/*
	 * イベント及び、拡張ステータス
	 */
	public TouchEventHandler work = null;
	
	/**
	 * Notified once per frame in onDrawFrame; the two turn markers and the overlay register here
	 * in initBoard, which is what advances their fades and blinks.
	 */
	public ObserverHub textures = new ObserverHub ();
	
	/**
	 * Set by checkAddMedal to the board type that a new medal unlocked, or to 0; showBanDialog
	 * shows nothing while it is 0 or less.
	 */
	private byte medalBanType = 0;
	
	
	/*
	 * 盤の内部データ
	 */
	// 対局の詳細な状態
	public int[] levels = {0,0};	// Lv
	/**
	 * Count of record moves applied to the board, which is also the index in record.moves of the
	 * next move nextKifu will apply.
	 */
	public int tesu = 0;
	/**
	 * Side to move, 0 or 1; every move applied or undone flips it with ^= 1, so it stays in step
	 * with tesu.
	 */
	public int teban = 0;			// 先後
	/**
	 * Handicap index, also used to index the Komaochi string array; any nonzero value makes side 1
	 * move first at tesu 0.
	 */
	public int komaochi = 0;
	// 設定情報
	public int gameType = 0;
	public int subMode = 0;
	public int comType = 0;
	// 持ち駒の数
	private byte[][] handCounts = new byte[2][7];
	public boolean boardFlipped = false;
	public KifuRecord record = new KifuRecord ();
	/**
	 * Copied into saved headers and read by checkMedal, where having it on lowers the medal.
	 */
	public boolean mattaEnabled = false;
	public boolean hintEnabled = false;
	/**
	 * One of the GAMESTATE values; branch only hands control to a player while it is
	 * GAMESTATE_PLAYING.
	 */
	public int stopState = 0;
	/**
	 * Winning side for a finished game, or DRAWN; only meaningful once stopState is no longer
	 * playing.
	 */
	public int stopWinner = 0;
	public String kifuFileName = new String ();
	public String kifuMemo = new String ();
	/**
	 * Second condition for showing the last-move markers: updateOverlayVisibility hides them
	 * unless both this and the last-mark setting are on.
	 */
	private boolean hintFlag = false;
	/**
	 * Set by flushOverlay and cleared by resetOverlay, so flushPendingOverlay reapplies the turn
	 * markers only if they were shown since the last reset.
	 */
	private boolean tebanMarksShown = false;
	
	
	/*
	 * その他オブジェクト
	 */
	public boolean gameEnded = false;
	public boolean suspended = false;
	public Think think = new Think ();
	
	
	/*
	 * 静的やり取り関数
	 */
	// 手番の名前を取得
	public static String getTebanName (Context context, int teban, int komaochi) {
		// The name list depends on handicap: with a handicap the sides come from teban_komaochi,
		// otherwise from teban_hirate; teban indexes it directly, so it must be 0 or 1.
		String array[] = null;
		if (komaochi > 0) {
			array = context.getResources().getStringArray(R.array.teban_komaochi);
		} else {
			array = context.getResources().getStringArray(R.array.teban_hirate);
		}
		return array[teban];
	}

	/**
	 * Chooses the format in buildInfoTextFor: MAIL gives plain text with newlines, INFO gives a
	 * full HTML page.
	 */
	public enum INFOSTRINGTYPE {
		INFO, MAIL
	};
	public static String buildInfoTextFor (Context context,
			INFOSTRINGTYPE type, KifuRecord.GameState state) {

		if (type == INFOSTRINGTYPE.MAIL) {
			return buildInfoPlain (context, state);
		} else {
			return buildInfoHtml (context, state);
		}
	}
	
	/**
	 * Builds a compact summary of three or four lines: game mode and opponent, handicap and move
	 * position, result, and the save time when one is set.
	 */
	public static String buildInfoText (
			Context context,
			KifuRecord.GameState state) {

		String str = new String ();
		// 対局モード
		String separator = " ";
		// Non-Japanese locales get a comma separator so the run-together fields stay readable;
		// Japanese text uses a single space.
		if (MainActivity.isJapanese() == false) {
			separator = ", ";
		}
		// gameMode 1 always names a computer opponent and its level; subMode 0 and 1 pick between
		// the two ladder names, and only subMode 1 adds the thinking type from ComType_4dan.
		if (state.gameMode == 1) {
			if (state.subMode == 0) {
				str = str + context.getString(R.string.NewGame_Lv300);
			} else {
				str = str + context.getString(R.string.NewGame_Expert);
				str = str + separator;
				String[] fourdans = context.getResources().getStringArray(R.array.ComType_4dan);
				str = str + fourdans[state.comType];
			}
			str = str + separator;
			str = str + context.getString(R.string.NewGame_Level) + state.level;
			str = str + separator;
			str = str + getTebanName(context, state.comSide, state.komaochi);
		} else {			
			// In free play vsType 1 is a human opponent and gets no level or side; any other value
			// is treated as a computer game.
			if (state.vsType == 1) {
				str = str + context.getString(R.string.NewGame_vsHuman);
			} else {
				str = str + context.getString(R.string.NewGame_vsComputer);

				str = str + separator;
				str = str + context.getString(R.string.NewGame_Level) + state.level;
				str = str + separator;
				str = str + getTebanName(context, state.comSide, state.komaochi);
			}
		}
		str = str + "\n";
		// 駒落ち内容
		String[] komaochiNames = context.getResources().getStringArray(R.array.Komaochi);
		str = str + komaochiNames[state.komaochi];
		str = str + separator;
		// 手目
		str = str + context.getString(R.string.Info_Tesu_Now, state.currentMove + 1);
		str = str + context.getString(R.string.Info_Tesu_All, state.totalMoves);
		str = str + "\n";
		// 現状態
		if (state.state == GAMESTATE_PLAYING) {
			str = str + context.getString(R.string.Info_State_Play);
		} else if (state.state == GAMESTATE_STOPPING) {
			str = str + context.getString(R.string.Info_State_Stop);
		} else if (state.winner == DRAWN) {
			str = str + context.getString(R.string.Info_State_Drawn);
		} else if (state.gameMode == 0 &&
				state.vsType != 0) {
			str = str + context.getString(R.string.Info_State_OtherWin,
					getTebanName(context, state.winner, state.komaochi));
		} else if (state.comSide == state.winner) {
			str = str + context.getString(R.string.Info_State_Win);
		} else {
			str = str + context.getString(R.string.Info_State_Lose);
		}
		// 更新時刻
		if (state.timestamp > 0) {
			str = str + "\n";
			Date dt = new Date(state.timestamp);
			str = str + dt.toLocaleString();
		}
	
		return str;
	}
	
	/*
	 * 文字列処理関数群
	 */
	private static String escapeHtml (String str) {
		// The ampersand is replaced first; doing it after the other two would escape the
		// ampersands in the entities they insert.
		String escaped = new String(str);
		escaped = escaped.replaceAll("&", "&amp;");
		// Angle brackets become single angle quotation mark entities, so user text shows as those
		// quote marks instead of being read as tags.
		escaped = escaped.replaceAll("<", "&lsaquo;");
		escaped = escaped.replaceAll(">", "&rsaquo;");
		return escaped;
	}
	
	public enum KIFUMAIL {
		TEXT, CSA
	};
	/**
	 * Mails the record through the system share chooser: a plain info header, a blank line, then
	 * the record as text or CSA between two separator lines, with the save name as subject; it
	 * returns true whatever the user picks.
	 */
	public static boolean sendKifuMail (Activity activity,
			KIFUMAIL type, KifuRecord.GameState state, KifuRecord record) {

		//　ヘッダ
		String msg = new String();
		msg = msg + buildInfoTextFor (activity, INFOSTRINGTYPE.MAIL, state);

		// 棋譜開始
		msg = msg + "\n\n";
		// In CSA records a line starting with an apostrophe is a comment, so these separator lines
		// stay inert when the body is read as CSA.
		msg = msg + "'------------------------------\n";
		if (type == KIFUMAIL.TEXT) {
			msg = msg + record.formatText (activity, state);
		} else {
			msg = msg + record.formatCsa (activity, state);
		}
		msg = msg + "'------------------------------\n";

		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type steers the chooser toward mail apps.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, state.fileName);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		activity.startActivity(Intent.createChooser(intent, null));
		
		return true;
	}
	
	/**
	 * Scans the app-private file list for the exact name autosave.dat, the same name written by
	 * writeAutosave and removed by deleteAutosave; the first loop only logs every file name.
	 */
	public static boolean hasAutosave (Context ctx) {
		String [] filepath = ctx.fileList();
		for (int i = 0; i < filepath.length; i++) {
			ShogiUtils.logDebug (filepath[i]);
		}
		for (int i = 0; i < filepath.length; i++) {
			if (filepath[i].equals("autosave.dat")) {
				return true;
			}
		}
		return false;
	}
	
	/*
	 * 静的ファイルアクセス
	 */
	// ファイル情報更新
	public static boolean editKifuFile (Context applicationContext,
			String fileName, String newFileName, String memo) {
		ShogiUtils.logTrace ("GameView::editKifuFile");
		// The whole file is read into fresh objects and the input is closed before the same name
		// is reopened for writing, because MODE_PRIVATE output truncates the file and would
		// destroy it if reading were still pending.
		KifuRecord.GameState settings = new KifuRecord.GameState ();
		KifuRecord record = new KifuRecord ();
		try {
			FileInputStream is = applicationContext.openFileInput(fileName);
			boolean result = readKifuStream (is, settings, record);
			is.close ();
			
			if (result) {
				// Only the name and memo stored inside the header change; the file keeps its name
				// on disk, since output reopens fileName rather than newFileName.
				settings.fileName = newFileName;
				settings.memo = memo;
				result = writeKifuStream (applicationContext.openFileOutput(
						fileName,
						Context.MODE_PRIVATE), settings, record);
			}
			// False when the read fails, when the write fails, or when either file cannot be
			// opened.
			return result;
		} catch (FileNotFoundException e) {
			String errorMsg = e.toString ();
			ShogiUtils.logError (errorMsg);
			e.printStackTrace();
		} catch (IOException e) {
			String errorMsg = e.toString ();
			ShogiUtils.logError (errorMsg);
			e.printStackTrace();
		}
		return false;
	}
	// ファイル読み取り
	public static boolean readKifuFile (Context ctx,
			String fileName, KifuRecord.GameState settings, KifuRecord record) {
		ShogiUtils.logTrace ("GameView::readKifuFile");
		try {
			FileInputStream is = ctx.openFileInput(fileName);
			// record.read fills both the header settings and the move list from the stream.
			return record.read(is, settings);
		} catch (FileNotFoundException e) {
			String errorMsg = e.toString ();
			ShogiUtils.logError (errorMsg);
			e.printStackTrace();
		}
		return false;
	}
	// 棋譜読み込み（static)
	public static boolean readKifuStream (InputStream is, KifuRecord.GameState settings, KifuRecord record) {
		ShogiUtils.logTrace ("GameView::readKifuStream");
		return record.read(is, settings);
	}
	/**
	 * Same as readKifuStream but loads into this view's own record; the board is not rebuilt here.
	 */
	public boolean readKifuFrom (InputStream is, KifuRecord.GameState settings) {
		return readKifuStream (is, settings, record);
	}
	// 棋譜書き込み(static)
	public static boolean writeKifuStream (
			OutputStream os, KifuRecord.GameState settings, KifuRecord record) {
		ShogiUtils.logTrace ("GameView::writeKifuStream");
		return record.write(os, settings);
	}
	public boolean writeKifu (OutputStream os) {
		return writeKifuTo (os, record);
	}
	/**
	 * The header comes from a fresh fillGameState snapshot, so it carries the current tesu as
	 * currentMove and the current name, memo and stop state.
	 */
	public boolean writeKifuTo (OutputStream os, KifuRecord record) {
		ShogiUtils.logTrace (this + "::writeKifuStream");

		KifuRecord.GameState state = new KifuRecord.GameState ();
		fillGameState (state);
		
		return GameView.writeKifuStream (os, state, record);
	}
	public boolean writeKifuFile (String fileName, String name, String memo) {
		ShogiUtils.logTrace (this + "::writeKifuFile");
		// Name and memo are assigned before writing because fillGameState copies these fields into
		// the header that writeKifu saves.
		kifuFileName = new String (name);
		kifuMemo = new String (memo);
		try {
			return writeKifu (getContext ().openFileOutput (fileName, Context.MODE_PRIVATE));
		} catch (FileNotFoundException e) {
			String errorMsg = e.toString ();
			ShogiUtils.logError (errorMsg);
			e.printStackTrace();
		}
		return false;
	}
	public boolean readKifuFile (String fileName, KifuRecord.GameState settings) {
		ShogiUtils.logTrace (this + "::readKifuFile");
		return readKifuFile (getContext (), fileName, settings, record);
	}
	/**
	 * Builds a styled HTML page of label and value rows, with labels in a pale gold font; user
	 * text is escaped and the save name sits in a span whose CSS breaks long names anywhere.
	 */
	public static String buildInfoHtml (Context ctx,
			KifuRecord.GameState state) {

		String str = new String ();
		str += "<font color=\"#F2DD91\">";
		str += ctx.getString (R.string.Info_FileName) + ": ";
		str += "</font>";
		// A null file name leaves the label with an empty value rather than printing null.
		if (state.fileName != null) {
			str += "<span class=\"savename\" >" + escapeHtml(state.fileName) + "</span>";
		}
		str += "<br>";
		// 対局モード
		str += "<font color=\"#F2DD91\">";
		str += ctx.getString (R.string.NewGame_Type) + ": ";
		str += "</font>";
		if (state.gameMode == 1) {
			if (state.subMode == 0) {
				str = str + ctx.getString(R.string.NewGame_Lv300);
			} else {
				str = str + ctx.getString(R.string.NewGame_Expert);
				str = str + "<br>";
				str += 	"<font color=\"#F2DD91\">";
				str += ctx.getString (R.string.NewGame_ThinkType) + ": ";
				str += "</font>";
				String[] fourdans = ctx.getResources().getStringArray(R.array.ComType_4dan);
				str = str + fourdans[state.comType];
			}
			str = str + "<br>";
			str += 	"<font color=\"#F2DD91\">";
			str += ctx.getString (R.string.NewGame_ThinkingLevel) + ": ";
			str += "</font>";
			str = str + ctx.getString(R.string.NewGame_Level) + state.level;
			str = str + "<br>";
			str += 	"<font color=\"#F2DD91\">";
			str += ctx.getString (R.string.NewGame_Teban) + ": ";
			str += "</font>";
			str = str + getTebanName(ctx, state.comSide, state.komaochi);
		} else {
			if (state.vsType == 1) {
				str += ctx.getString (R.string.NewGame_vsHuman);
			} else {
				str = str + ctx.getString(R.string.NewGame_vsComputer);
				str = str + "<br>";
				str += 	"<font color=\"#F2DD91\">";
				str += ctx.getString (R.string.NewGame_ThinkingLevel) + ": ";
				str += "</font>";
				str = str + ctx.getString(R.string.NewGame_Level) + state.level;
				str = str + "<br>";
				str += 	"<font color=\"#F2DD91\">";
				str += ctx.getString (R.string.NewGame_Teban) + ": ";
				str += "</font>";
				str = str + getTebanName(ctx, state.comSide, state.komaochi);
			}			
		}
		str = str + "<br>";
		// 駒落ち内容
		String[] komaochiNames = ctx.getResources().getStringArray(R.array.Komaochi);
		str += 	"<font color=\"#F2DD91\">";
		str += ctx.getString (R.string.Info_Komaochi) + ": ";
		str += "</font>";
		str += komaochiNames[state.komaochi];
		str = str + "<br>";
		// 手目
		str += 	"<font color=\"#F2DD91\">";
		str += ctx.getString (R.string.Info_Tesu) + ": ";
		str += "</font>";
		str += ctx.getString (R.string.Info_Tesu_Now, state.currentMove + 1) + " ";
		str += ctx.getString (R.string.Info_Tesu_All, state.totalMoves);
		str += "<br>";
		// 現状態
		str += 	"<font color=\"#F2DD91\">";
		str += ctx.getString (R.string.Info_State) + ": ";
		str += "</font>";
		// Same result ladder as buildInfoText, so both summaries agree for the same state.
		if (state.state == GAMESTATE_PLAYING) {
			str += ctx.getString (R.string.Info_State_Play);
		} else if (state.state == GAMESTATE_STOPPING) {
			str += ctx.getString (R.string.Info_State_Stop);
		} else if (state.winner == DRAWN) {
			str += ctx.getString (R.string.Info_State_Drawn);
		} else if (state.gameMode == 0 &&
				state.vsType != 0) {
			str += ctx.getString (R.string.Info_State_OtherWin,
					getTebanName(ctx, state.winner, state.komaochi));
		} else if (state.comSide == state.winner) {
			str += ctx.getString (R.string.Info_State_Win);
		} else {
			str += ctx.getString (R.string.Info_State_Lose);
		}

		str += "<br>";
		// Undo and hint settings are listed only while a game is playing or stopped, not once it
		// has a result.
		if (state.state == GAMESTATE_PLAYING ||
				state.state == GAMESTATE_STOPPING) {
			str += 	"<font color=\"#F2DD91\">";
			str += ctx.getString (R.string.Info_Matta) + ": ";
			str += "</font>";
			if (state.mattaEnabled) {
				str += ctx.getString (R.string.Info_Use);
			} else {
				str += ctx.getString (R.string.Info_Not_Use);
			}
			str += "<br>";
			str += 	"<font color=\"#F2DD91\">";
			str += ctx.getString (R.string.Info_Hint) + ": ";
			str += "</font>";
			if (state.hintEnabled) {
				str += ctx.getString (R.string.Info_Use);
			} else {
				str += ctx.getString (R.string.Info_Not_Use);
			}
			str += "<br>";
		}

		str += 	"<font color=\"#F2DD91\">";
		str += ctx.getString (R.string.Info_Memo) + ": ";
		str += "</font>";
		// memo must not be null here, since length() is called on it; an empty memo leaves just
		// the label.
		if (state.memo.length() > 0) {
			str += "<br>";
			str += escapeHtml(state.memo);		
		}

		// The %s placeholder in the body receives the assembled rows through String.format;
		// because the rows are passed as an argument and not as the format, a percent sign in user
		// text is not read as a format code.
		String htmlBase = "<html><head>"
			+ "<style TYPE=\"text/css\"><!--"
			+ "html,body {"
			+ "\tpadding:0px;"
			+ "\tmargin:0px;"
			+ "\t-webkit-text-size-adjust:none;"
			+ "}"
			+ "body {"
			+ "\tpadding:4px;"
			+ "\tfont-size:14pt;"
			+ "\tline-height:1.3;"
			+ "\tcolor:#FFFFFF;"
			+ "\tbackground:#1A1A1A url(file:///android_asset/dialoque_info_bg.png) repeat fixed;"
			+ "}"
			+ ".savename {"
			+ "\tword-break:break-all;"
			+ "}"
			+ "--></style>"
			+ "<meta name=\"viewport\" content=\"width=300,initial-scale=1\">"
			+ "</head><body>%s</body></html>";

		return String.format (htmlBase, str);
	}
	
	/**
	 * Plain-text form used for mail: one label per line, with the raw memo last; unlike the HTML
	 * form it shows only the total move count and the save time, not the current position or
	 * result.
	 */
	public static String buildInfoPlain (Context ctx,
			KifuRecord.GameState state) {
		String str = new String ();
		// String concatenation turns a null file name into the text null here.
		str = str + ctx.getString(R.string.Info_FileName) + ": " + state.fileName + "\n";
		// 対局モード
		str = str + ctx.getString(R.string.NewGame_Type) + ": ";
		if (state.gameMode == 1) {
			if (state.subMode == 0) {
				str = str + ctx.getString(R.string.NewGame_Lv300);
			} else {
				str = str + ctx.getString(R.string.NewGame_Expert) + "\n";
				str = str + ctx.getString(R.string.NewGame_ThinkType) + ": ";
				String[] fourdans = ctx.getResources().getStringArray(R.array.ComType_4dan);
				str = str + fourdans[state.comType];
			}
			str = str + "\n";
			str = str + ctx.getString(R.string.NewGame_ThinkingLevel) + ": ";
			str = str + ctx.getString(R.string.NewGame_Level) + state.level + "\n";
			str = str + ctx.getString(R.string.NewGame_Teban) + ": ";
			str = str + getTebanName(ctx, state.comSide, state.komaochi) + "\n";
		} else if (state.vsType != 1) {
			str = str + ctx.getString(R.string.NewGame_vsComputer) + "\n";
			str = str + ctx.getString(R.string.NewGame_ThinkingLevel) + ": ";
			str = str + ctx.getString(R.string.NewGame_Level) + state.level + "\n";
			str = str + ctx.getString(R.string.NewGame_Teban) + ": ";
			str = str + getTebanName(ctx, state.comSide, state.komaochi) + "\n";
		} else {
			str = str + ctx.getString(R.string.NewGame_vsHuman) + "\n";
		}
		String[] komaochiNames = ctx.getResources().getStringArray(R.array.Komaochi);
		// 駒落ち内容
		str = str + ctx.getString(R.string.Info_Komaochi) + ": ";
		str = str + komaochiNames[state.komaochi] + "\n";
		// 手目
		str = str + ctx.getString(R.string.Info_Tesu) + ": ";
		str = str + ctx.getString(R.string.Info_Tesu_Single, state.totalMoves) + "\n";
		// 更新時刻
		if (state.timestamp > 0) {
			Date dt = new Date(state.timestamp);
			str = str + ctx.getString(R.string.Info_UpdateTime) + ": ";
			str = str + dt.toLocaleString() + "\n";
		}
		// メモ
		str = str + ctx.getString(R.string.Info_Memo) + ": ";
		if (state.memo.length() > 0) {
			str = str + "\n";
			str = str + state.memo;
		}

		return str;
	}

	/**
	 * Works out the medal for the finished game and saves it only when it beats the stored medal
	 * for this level; it returns the computed medal even when nothing was saved.
	 */
	private byte checkAddMedal (int level) {
		ShogiUtils.logTrace (this + "::checkAddMedal");

		byte medal = checkMedal ();
		/*
		 * メダルの保存及び、使用可能な盤の更新
		 */
		if (gameType == 1) {
        	// gameType 1 keeps medals in MedalData and never unlocks boards, so medalBanType is
        	// cleared to 0 when a better medal is saved.
        	MedalData mData = new MedalData ();
        	mData.loadFromFile (getContext ());

        	if (medal > mData.getMedal (level)) {
        		mData.setMedal (level, medal);
        		
        		medalBanType = 0;
        		
        		mData.saveToFile (getContext ());
        	}
		} else {
        	// Other game types use MedalStorage, where a better medal can also unlock board types;
        	// medalBanType is left unchanged when the medal did not improve.
        	MedalStorage storage = new MedalStorage ();
        	storage.readFile (getContext ());

        	if (medal > storage.getMedal (level)) {
        		storage.setMedal (level, medal);
        		
        		medalBanType = unlockBanTypes (storage);
        		
        		storage.writeFile (getContext ());
        	}
		}
		ShogiUtils.logDebug ("Medal = " + medal);
		
		return medal;
	}

	// メダル3以上のレベル数に応じて盤を追加し、最後に追加された盤の種類を返す
	private byte unlockBanTypes (MedalStorage storage) {
		// Paired by index with newBanTypes: reaching thresholds[i] levels with a medal of 3 or
		// more unlocks newBanTypes[i].
		int[] thresholds = new int[] {
				1, 5, 15, 30, 50, 100
		};
		byte[] newBanTypes = new byte[] {
				2, 6, 3, 7, 4, 5
		};

		int totalCount = 0;
		// Counts levels 1 to 100 that hold a medal of at least 3.
		for (int i = 1; i <= 100; i++) {
			if (storage.getMedal (i) >= 3) {
				totalCount += 1;
			}
		}
		byte banType = 0;
		for (int i = 0; i < thresholds.length; i++) {
			// A type is recorded only when addBanType returns true, so the result is the highest
			// threshold whose type this call added. With 16 qualifying levels, thresholds 1, 5 and
			// 15 pass; if only type 3 was new, 3 is returned, and if all three were owned already,
			// 0.
			if (totalCount >= thresholds[i] && storage.addBanType (newBanTypes[i])) {
				banType = newBanTypes[i];
			}
		}
		return banType;
	}
	
	/**
	 * Maps the banType display setting to the drawable used for atlas slot 0.
	 */
	final int getMainTexId () {
		return banTextureIds[getBanType ()];
	}

	
	/*
	 * 慣性及びズーム範囲の補正
	 */
	private void applyInertia () {
		// transX and transY are the negated matrix translation, that is how far the view has
		// scrolled into the zoomed content, which keeps the edge checks below in positive numbers.
		float[] arr_matrix = new float[9];
		viewMatrix.getValues (arr_matrix);
		float transX = -arr_matrix[Matrix.MTRANS_X];
		float transY = -arr_matrix[Matrix.MTRANS_Y];
		// Scale is not clamped at once: each call removes 70% of the part above 2, so 2.5 becomes
		// 2.15 and then 2.045, springing back over a few frames.
		if (arr_matrix[Matrix.MSCALE_X] > 2 ||
		    arr_matrix[Matrix.MSCALE_Y] > 2) {
			arr_matrix[Matrix.MSCALE_X] -= (arr_matrix[Matrix.MSCALE_X] - 2) * 0.7f;
			arr_matrix[Matrix.MSCALE_Y] -= (arr_matrix[Matrix.MSCALE_Y] - 2) * 0.7f;
		}
		// The same spring pulls a scale below 1 up, with 0.8 becoming 0.94 on the next call.
		if (arr_matrix[Matrix.MSCALE_X] < 1 ||
		    arr_matrix[Matrix.MSCALE_Y] < 1) {
			arr_matrix[Matrix.MSCALE_X] += (1 - arr_matrix[Matrix.MSCALE_X]) * 0.7f;
			arr_matrix[Matrix.MSCALE_Y] += (1 - arr_matrix[Matrix.MSCALE_Y]) * 0.7f;
		}
		// Scrolling past the left or top edge is clamped to the edge and that axis loses its
		// momentum.
		if (transX < 0) {
			inertia[0] = 0;
			transX = 0;
		}
		if (transY < 0) {
			inertia[1] = 0;
			transY = 0;
		}
		// The largest scroll is viewWidth times (scale minus 1), computed with the adjusted scale:
		// at width 480 and scale 1.5, transX is held at 240 or less.
		if (viewWidth + transX > viewWidth * arr_matrix[Matrix.MSCALE_X]) {
			transX = viewWidth * arr_matrix[Matrix.MSCALE_X] - viewWidth;
			inertia[0] = 0;
		}
		if (viewHeight + transY > viewHeight * arr_matrix[Matrix.MSCALE_Y]) {
			transY = viewHeight * arr_matrix[Matrix.MSCALE_Y] - viewHeight;
			inertia[1] = 0;
		}
		// Momentum only runs while no drag is active: it shifts the scroll, decays by 10% per
		// call, and stops once under 1 pixel.
		if (touchMode == TOUCH_TAP) {
			transX += inertia[0];
			transY += inertia[1];
			inertia[0] *= 0.9f;
			inertia[1] *= 0.9f;
			if (Math.abs(inertia[0]) < 1) inertia[0] = 0;
			if (Math.abs(inertia[1]) < 1) inertia[1] = 0;
		}
		arr_matrix[Matrix.MTRANS_X] = -transX;
		arr_matrix[Matrix.MTRANS_Y] = -transY;
		// The values are written back into the same nine-element array, so entries other than
		// scale and translation are kept as they were.
		viewMatrix.setValues (arr_matrix);
	}
	
	/*
	 * Surfaceライフタイム
	 */
	private boolean surfaceReady = false;
	private boolean rendererReady = false;
	/**
	 * Both initBoard and the first onSurfaceCreated call this, and nothing runs until both flags
	 * are set. A new game with an empty record starts with the SoundWork handler, while a loaded
	 * game goes straight to branch through startGame.
	 */
	private void tryStart () {
		if (surfaceReady && rendererReady) {
			handler.post (new GameActivityRunnable (this));
			if (record.moves.size () == 0) {
				setWork (WORK_FIRST);
			} else {
				startGame ();
			}
		}
	}
	
	//=========================================================================================================
	// 内部定数
	//=========================================================================================================
	private final static int WORK_THINK = 1;
	/**
	 * Codes passed to setWork, each building one TouchEventHandler subclass there; any other
	 * value, such as the 0 from restartWork, leaves no handler installed.
	 */
	private final static int WORK_MOVE = 2;
	private final static int WORK_REPLAY = 3;
	private final static int WORK_FIRST = 4;
	private final static int WORK_GAMEVIEWWORK = 5;
	private final static int WORK_COMPUTER = 6;
	private final static int WORK_WAIT = 7;
	
	//=========================================================================================================
	// 変形、拡大
	//=========================================================================================================
	private float pinchDistance;
	/**
	 * Where the current gesture began, in screen pixels; drags measure their total offset from it,
	 * and pinch steps move it to each new midpoint.
	 */
	private PointF touchDown = new PointF ();
	/**
	 * Previous drag sample, used to measure the per-event movement stored as inertia.
	 */
	private PointF lastTouch = new PointF ();
	/**
	 * Pan momentum in screen pixels per frame, stored as previous minus current point because
	 * applyInertia adds it to the negated translation, which keeps the content moving in the drag
	 * direction.
	 */
	float[] inertia = {0,0};
	/**
	 * Set by a two-finger tap or pinch so the ACTION_UP that ends the gesture is not also taken as
	 * a single tap.
	 */
	private boolean pinchStarted = false;
	private final static int TOUCH_TAP = 0;
	private final static int TOUCH_DRAG = 1;
	private final static int TOUCH_PINCH = 2;
	private int touchMode = TOUCH_TAP;
	/**
	 * Fits the 640 x 872 virtual area to the surface; rebuilt in onSurfaceChanged.
	 */
	private Matrix baseMatrix = new Matrix ();
	/**
	 * User zoom and pan on top of baseMatrix; only its scale and translation entries are used when
	 * drawing and mapping touches.
	 */
	private Matrix viewMatrix = new Matrix ();
	/**
	 * Copy of viewMatrix taken at touch down, so a drag replaces the view with this snapshot plus
	 * the total offset instead of adding up small steps.
	 */
	private Matrix savedMatrix = new Matrix ();
	
	private DebugDraw debugPaintDraw;

	// 画面サイズ
	int viewWidth, viewHeight;
	
	
	/**
	 * Holds two texture slots: slot 0 is loaded with the board image picked by banType and slot 1
	 * with the value 0.
	 */
	public TextureManager atlas = null;

	
	/*
	 * 画面表示オブジェクト
	 */
	public GLDraw mainDraw = null;
	/**
	 * Drawn after the board transforms are popped, with only the base scale applied, so what it
	 * draws is not moved by user zoom or pan.
	 */
	public GLDraw uiDraw = null;
	/**
	 * One entry per occupied square; moves update entries in place, captures and undone drops
	 * remove them, and drops and undone captures add new ones. Readers skip null entries.
	 */
	public ArrayList<BoardGeometry> pieces = new ArrayList<BoardGeometry> ();
	/**
	 * Hand count displays indexed by side and then piece kind minus 1, for kinds 1 to 7;
	 * setHandCount keeps them in step with handCounts.
	 */
	public MoveNumberDisplay [][] cells = new MoveNumberDisplay[2][7];
	/**
	 * Handles of the two frame strips, hidden together when the column and row setting is off.
	 */
	private int [] bgDraws = new int[2];
	/**
	 * One turn marker per side, faded in and out by flushOverlay and resetOverlay.
	 */
	public FadingSprite[] hands = new FadingSprite [] {
		new FadingSprite (), 
		new FadingSprite ()
	};
	public BlinkingSprite overlay = new BlinkingSprite ();

	/**
	 * Draw handles of the guide marks added by setMoveMark; kept so clearMarks can remove exactly
	 * those.
	 */
	public ArrayList<Integer> moveMarks = new ArrayList<Integer> ();
	/**
	 * Draw handles of the from and to markers for the last move, rebuilt by showLastMoveMarks.
	 */
	public ArrayList<Integer> moveMarksLast = new ArrayList<Integer> ();
	
	
	/*
	 * コンストラクタ
	 */
	public GameView (Context context) {
		super (context);
	}

	/**
	 * Not null while a zoom runs; zoomTo ignores new requests until onNotify finishes the
	 * animation and clears this field.
	 */
	private ZoomAnimation zoomAnimation = null;
	/*
	 * ズーム用アニメーションクラス
	 */
	public class ZoomAnimation extends Observer {
		/**
		 * targetScale is the target passed as toScale; startScale is the scale when the animation
		 * started.
		 */
		public float targetScale = 1;
		public float startScale = 1;
		/**
		 * Length of the animation in milliseconds; onNotify divides by it, and it is not checked
		 * for zero.
		 */
		public long duration;
		/**
		 * Screen-pixel point that stays fixed while the scale changes.
		 */
		public float pivotX, pivotY;
		private long startTime;
		/**
		 * Records the start time and takes the current X scale from viewMatrix as the starting
		 * point, so the animation continues from wherever the user left the zoom.
		 */
		public void start (float toScale, long duration,
				float pivot_x, float pivot_y) {
			this.targetScale = toScale;
			this.duration = duration;
			this.pivotX = pivot_x;
			this.pivotY = pivot_y;
			
			startTime = System.currentTimeMillis ();
			
			float[] arr_matrix = new float[9];
			viewMatrix.getValues (arr_matrix);
			startScale = arr_matrix[Matrix.MSCALE_X];
		}
		@Override
		public void onNotify() {
			// Linear in elapsed time: from 1 to 2 over 200 ms, a frame 100 ms in gives 1.5.
			long diff = System.currentTimeMillis () - startTime;
			float newScale = startScale +
				(targetScale - startScale) * ((float)diff / duration);
			// 終了判定
			if (diff >= duration) {
				// Once the time is up the scale lands exactly on the target and the field is
				// cleared, which allows the next zoomTo to start.
				zoomAnimation = null;
				newScale = targetScale;
			}
			// setScale with a pivot replaces the whole matrix, so any earlier pan is dropped in
			// favour of the pivot's own offset; applyInertia later clamps the result to the edges.
			viewMatrix.setScale (newScale, newScale, pivotX, pivotY);
		}
	};

	/**
	 * Created while the view is constructed, so it posts to that thread's looper; the render
	 * thread uses it to hand dialogs and other UI work back.
	 */
	public Handler handler = new Handler ();
	
	/**
	 * Sets up drawing, reads the game state from a record file, the autosave or preferences,
	 * builds the starting position, replays the record to the saved move, and then tries to start.
	 * The draw lists and atlas are created before setRenderer because the renderer callbacks use
	 * them.
	 */
	public void initBoard (int openType, String openFile) {
		ShogiUtils.logTrace (this + "::init");
        mainDraw = new GLDraw (10);
        uiDraw = new GLDraw (1);
        
        atlas = new TextureManager (this, 2);
		
        // With this flag GLSurfaceView checks glGetError after each GL call and throws when one
        // fails.
        setDebugFlags(DEBUG_CHECK_GL_ERROR);
        
        // Starts the render thread; GLSurfaceView allows this only once per view, so initBoard
        // must not be called twice on one view.
        setRenderer(this);
        
        this.setClickable (true);
        this.setOnTouchListener (new GameTouchListener (this));
		
		boolean ret;
		KifuRecord.GameState settings = new KifuRecord.GameState ();
		/*
		 * ゲーム設定の読み込み処理(棋譜ファイル、または自動保存）
		 */
		if (openType == OPEN_FILE && openFile != null) {
			ret = readKifuFile (openFile, settings);
			if (ret) {
				MainActivity.GameSettings gameSettings = new MainActivity.GameSettings ();
				MainActivity.loadGameSettings (getContext (), gameSettings);
				gameSettings.fileName = openFile;
				ShogiUtils.logDebug (gameSettings.toString ());
				MainActivity.saveGameSettings (getContext (), gameSettings);
				
				Toast.makeText (getContext (), R.string.Alert_OpenFile, Toast.LENGTH_SHORT).show ();
			}
		} else if (openType == OPEN_AUTOSAVE && hasAutosaveFile ()) {
			ret = readAutosave (settings);
			if (ret) {
				Toast.makeText (getContext (), R.string.Alert_OpenAutosave, Toast.LENGTH_SHORT).show ();
			}
		} else {
			ret = false;
		}
		
		int startTesu;
		if (ret) {
			gameType = settings.gameMode;
			subMode = settings.subMode;
			comType = settings.comType;
			// 対局者の設定
			if (gameType == 0 && settings.vsType == 1) {
				levels[0] = 0;
				levels[1] = 0;
			} else if (settings.comSide == 0) {
				levels[0] = 0;
				levels[1] = settings.level;
			} else {
				levels[0] = settings.level;
				levels[1] = 0;
			}
			komaochi = settings.komaochi;
			record.handicap = komaochi;
			// tesu, teban
			tesu = 0;
			if (komaochi == 0) {
				teban = 0;
			} else {
				teban = 1;
			}
			// 待った、ヒントの動作設定
			mattaEnabled = settings.mattaEnabled;
			hintEnabled = settings.hintEnabled;
			
			// ゲーム終了時の状態を取得する
			stopState = settings.state;
			stopWinner = settings.winner;
			
			kifuFileName = settings.fileName;
			kifuMemo = settings.memo;
			startTesu = settings.currentMove;
			
		} else {
			/*
			 * ゲーム設定の読み込み処理(Preference）
			 */
			MainActivity.GameSettings settings1 = new MainActivity.GameSettings ();
			MainActivity.loadGameSettings (getContext (), settings1);
			ShogiUtils.logDebug (settings1.toString ());
			
			// ゲーム設定の適用
			gameType = settings1.gameMode;
			// Here subMode comes from vsTypeServer and comType from comType4dan, the preference
			// names for the same two choices.
			subMode = settings1.vsTypeServer;
			comType = settings1.comType4dan;
			int baseLevel;
			// Free play uses comLevel as is, the subMode 0 ladder is capped at 300 and the other
			// at 5; all are raised to at least 1, so a stored 0 becomes level 1.
			if (gameType == 0) {
				baseLevel = settings1.comLevel;
			} else if (subMode == 0) {
				baseLevel = settings1.comLevelLv300;
				if (baseLevel > 300) baseLevel = 300;
			} else {
				baseLevel = settings1.comLevel4dan;
				if (baseLevel > 5) baseLevel = 5;
			}
			if (baseLevel <= 0) {
				baseLevel = 1;
			}
			// 対局者の設定
			if (gameType == 0 && settings1.vsType == 1) {
				levels[0] = 0;
				levels[1] = 0;
			} else if (settings1.teban == 0) {
				levels[0] = 0;
				levels[1] = baseLevel;
			} else {
				levels[0] = baseLevel;
				levels[1] = 0;
			}
			komaochi = settings1.komaochi;
			record.handicap = komaochi;
			// tesu, teban
			tesu = 0;
			if (komaochi == 0) {
				teban = 0;
			} else {
				teban = 1;
			}
			startTesu = 0;
		}
		
		// boardFlipped is set when the computer plays side 0. It selects the second row of frame
		// geometry and is passed to squareToPoint for square positions.
		if (levels[0] > 0 && levels[1] == 0) {
			boardFlipped = true;
		}
		ShogiUtils.logDebug ("mLevel[0] = " + levels[0] + " mLevel[1] = " + levels[1] + " mTesu = " + tesu + " mTeban = " + teban + " mKomaochi = " + komaochi);
		// Layer0 ------------------------------------------------------------------------------------
		int bgDraw = mainDraw.create (1);
		mainDraw.setLayer(bgDraw, 0);
		mainDraw.setTexRect(bgDraw, 0, 0, 640, 872, 0, 0, 640, 872);
		mainDraw.setTexture(bgDraw, atlas.handle, 0);

		for (int i = 0; i < 2; i++) {
			// The same flipped row index picks both the texture source and the offset of each
			// strip, so a flipped board uses the second row of every table.
			int p = boardFlipped == true ? 1 : 0;
			bgDraws[i] = mainDraw.create (1);
			mainDraw.setLayer(bgDraws[i], 0);
			mainDraw.setTexRect(bgDraws[i],
				0, 0,
				boardTextureSizes[i][0], boardTextureSizes[i][1], 
				boardTexturePositions[p][i][0], boardTexturePositions[p][i][1],
				boardTextureSizes[i][0], boardTextureSizes[i][1]);
			mainDraw.setTexture(bgDraws[i], atlas.handle, 0);	
			mainDraw.setPosition(bgDraws[i],
				boardOffsets[p][i][0], boardOffsets[p][i][1]);
		}
		updateBgVisibility();

		// Each side's turn marker is shown and registered with the per-frame observer hub so its
		// fades advance.
		for (int i = 0; i < 2; i++) {
			hands[i].show (this, i);
			textures.addObserver(hands[i]);
		}
		// オーバーレイSpriteの作成
		overlay.show (this);
		textures.addObserver (overlay);

		// Paint Draw -------------------------------------------------------------------------------------
		debugPaintDraw = new DebugDraw ();
		debugPaintDraw.x = 0;
		debugPaintDraw.y = 0;
		debugPaintDraw.width = 256;
		debugPaintDraw.height = 256;
		debugPaintDraw.texture = atlas;
		debugPaintDraw.layer = 1;
		debugPaintDraw.text = "テスト";
		Paint paint = new Paint ();
		paint.setAntiAlias(true);
		paint.setTextSize (24);
		paint.setColor(Color.WHITE);
		debugPaintDraw.paint = paint;
		debugPaintDraw.texWidth = 256;
		debugPaintDraw.texHeight = 256;

		//-----------------------------------------------------------------------------------------------
		// 持ち駒の表示
		for (int i = 0; i < 2; i++) {
			for (int j = 1; j <= 7; j++) {
				KifuFormat.Piece p = new KifuFormat.Piece (i, (byte)j);
				cells[i][j-1] = new MoveNumberDisplay (p.code (), this);
			}
		}
		// 駒の初期配置
		
		byte[] board_banfu = new byte[95];
		// Layout of the 95 bytes: 81 squares, then 7 hand counts for side 0 and 7 for side 1, the
		// same layout fillBoardBytes produces.
		KifuFormat.fillInitial (board_banfu, komaochi);
		
		// Each nonzero square byte becomes one sprite at layer 5, the layer also used for pieces
		// added later by drops and undone captures.
		for (int i = 0; i < 81; i++) {
			if (board_banfu[i] != 0) {
				BoardGeometry newPiece = new BoardGeometry (board_banfu[i], this);
				newPiece.setSquare (i);
				newPiece.setLayer (5);
				
				pieces.add (newPiece);
			}
		}
		// 持ち駒を反映させる
		for (int i = 0; i < 2; i++) {
			for (byte j = 1; j <= 7; ++j) {
				setHandCount (i, j, KifuFormat.handCount (board_banfu, i, j));
			}
		}
		// Applies saved moves up to startTesu; for a new game this is 0, moveToKifu changes
		// nothing, and the board stays at the initial layout.
		moveToKifu (startTesu);

		// Marks this half of start-up done; if the surface was already created, tryStart proceeds
		// now, otherwise onSurfaceCreated will do it.
		surfaceReady = true;
		tryStart ();
	}
	public void startGame () {
		ShogiUtils.logTrace (this + "::start");

		restartWork ();
	}
	/**
	 * Reverses the mapping in initBoard: levels {0, 0} means two humans; otherwise comSide is the
	 * side with no level and level is taken from the other side. Levels {5, 0} give vsType 0,
	 * comSide 1, level 5.
	 */
	public void fillGameState (KifuRecord.GameState state) {
		if (levels[0] == 0 && levels[1] == 0) {
			state.vsType = 1;
			state.comSide = 0;
			state.level = 0;
		} else {
			state.vsType = 0;
			if (levels[1] == 0) {
				state.comSide = 1;
				state.level = levels[0];
			} else {
				state.comSide = 0;
				state.level = levels[1];
			}
		}
		state.komaochi = komaochi;
		state.totalMoves = record.moves.size ();
		state.currentMove = tesu;
		state.mattaEnabled = mattaEnabled;
		state.hintEnabled = hintEnabled;
		state.state = stopState;
		state.winner = stopWinner;
		state.fileName = kifuFileName;
		state.memo = kifuMemo;
		state.gameMode = gameType;
		state.subMode = subMode;
		state.comType = comType;
	}	
	public String getInfoString (INFOSTRINGTYPE type) {
		KifuRecord.GameState state = new KifuRecord.GameState ();
		fillGameState (state);
		return buildInfoTextFor (getContext (), type, state);
	}
	public void setHintFlag (boolean flag) {
		hintFlag = flag;
		updateOverlayVisibility ();
	}
	/**
	 * Yes and No share one ConfirmDialogListener, which has to tell the buttons apart itself;
	 * backing out of the dialog goes to a separate cancel listener.
	 */
	public void askPromote (byte from) {
		AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
		ShogiUtils.showMessageDialog (ad, getGameActivity(), R.string.Alert_Nari);

		ConfirmDialogListener ls = new ConfirmDialogListener (this);
		ad.setPositiveButton( 
				R.string.Yes,
				ls);
		ad.setNegativeButton( 
				R.string.No,
				ls);
		ad.setOnCancelListener(new CancelDialogListener (this));
		ad.create();
		ad.show();
	}
	
	/**
	 * setWork(0) ends and drops the current handler without installing a new one, so branch always
	 * starts from a clean state.
	 */
	public void restartWork () {
		setWork (0);
		branch ();
	}
		
	/**
	 * Linear search matching on square index; returns the first match, or null for an empty
	 * square.
	 */
	public BoardGeometry findPieceAt (KifuFormat.Square p) {
		for (int i = 0, maxi = pieces.size(); i < maxi; i++) {
			BoardGeometry bp = pieces.get (i);
			if (bp != null && bp.square.index() == p.index()) {
				return bp;
			}
		}
		return null;
	}
	
	/**
	 * Only advances the counters and re-runs branch; it neither changes pieces nor reads record,
	 * unlike nextKifu.
	 */
	public void moveToNextTurn () {
		ShogiUtils.logTrace (this + "::nextTeban");
		tesu++;
		teban ^= 1;

		restartWork ();
	}

	/**
	 * GL resources are released in a fixed order; the draw lists are set to null, so anything that
	 * draws afterwards will fail.
	 */
	public void release () {
		ShogiUtils.logTrace (this + "::dealloc");

		uiDraw.release ();
		uiDraw = null;
		mainDraw.release ();
		mainDraw = null;
		atlas.release ();
	}
	
	
	
	public boolean writeAutosave () {
		ShogiUtils.logTrace (this + "::writeAutosave");
		try {
			return writeKifu (getContext ().openFileOutput (
					"autosave.dat",
					Context.MODE_PRIVATE));
		} catch (FileNotFoundException e) {
			String errorMsg = e.toString ();
			ShogiUtils.logError (errorMsg);
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Loads into this view's record and the given state; the board itself is rebuilt by initBoard
	 * afterwards.
	 */
	public boolean readAutosave (KifuRecord.GameState state) {
		ShogiUtils.logTrace (this + "::readAutosave");
		try {
			FileInputStream is = getContext ().openFileInput("autosave.dat");
			return readKifuFrom (is, state);
		} catch (FileNotFoundException e) {
			String errorMsg = e.toString ();
			ShogiUtils.logError (errorMsg);
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * True only when the file existed and was deleted.
	 */
	public boolean deleteAutosave () {
		ShogiUtils.logTrace (this + "::deleteAutosave");
		return getContext ().deleteFile ("autosave.dat");
	}
	
	/**
	 * Runs on the render thread whenever the GL context is created again; textures are reloaded
	 * every time because they are lost with the old context, while tryStart is only attempted the
	 * first time.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		ShogiUtils.logTrace (this + "::onSurfaceCreated");
		atlas.loadTexture (0, getMainTexId ());
		atlas.loadTexture (1, 0);
		if (!rendererReady) {
			rendererReady = true;
			tryStart ();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Frames before the first onSurfaceCreated draw nothing.
		if (!rendererReady) {
			return;
		}
		// The fields are copied into locals because onNotify sets zoomAnimation to null itself and
		// work can be swapped during update.
		ZoomAnimation anim = zoomAnimation;
		if (anim != null) {
			anim.onNotify ();
		}
		TouchEventHandler currentWork = work;
		if (currentWork != null) {
			currentWork.update ();
		}
		textures.notifyObservers ();
		// Inertia only runs while no drag is active; during a drag the touch code sets the
		// translation directly.
		if (touchMode == TOUCH_TAP) {
			applyInertia ();
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		// The user zoom is applied outermost and the fit-to-screen transform inside it, so a point
		// ends at viewScale * (baseScale * p + baseTrans) + viewTrans; only the scale and
		// translation entries are used.
		gl.glPushMatrix();

		// ユーザー操作による拡大・移動
		Matrix matrix = new Matrix ();
		matrix.postConcat (viewMatrix);
		float[] arr_matrix = new float[9];
		matrix.getValues (arr_matrix);
		gl.glTranslatef(arr_matrix[Matrix.MTRANS_X], arr_matrix[Matrix.MTRANS_Y], 0);
		gl.glScalef(arr_matrix[Matrix.MSCALE_X], arr_matrix[Matrix.MSCALE_Y], 1);
		gl.glPushMatrix();

		// 画面サイズへの合わせ込み
		Matrix matrix1 = new Matrix ();
		matrix1.postConcat (baseMatrix);
		float[] arr_matrix1 = new float[9];
		matrix1.getValues (arr_matrix1);
		gl.glTranslatef(arr_matrix1[Matrix.MTRANS_X], arr_matrix1[Matrix.MTRANS_Y], 0);
		gl.glScalef(arr_matrix1[Matrix.MSCALE_X], arr_matrix1[Matrix.MSCALE_Y], 1);
		gl.glPushMatrix();

		for (int i = 0; i < pieces.size (); i++) {
			pieces.get (i).draw ();
		}
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 7; j++) {
				cells[i][j].draw ();
			}
		}
		mainDraw.draw ();
		// Three pops undo the three pushes and return to the plain modelview before the UI layer
		// is drawn.
		gl.glPopMatrix();
		gl.glPopMatrix();
		gl.glPopMatrix();

		Matrix matrix2 = new Matrix ();
		matrix2.postConcat (baseMatrix);
		float[] arr_matrix2 = new float[9];
		matrix2.getValues (arr_matrix2);
		// The UI layer gets the base scale but neither the base offset nor the user zoom, so it
		// stays at a fixed size in the top-left frame of the surface.
		gl.glScalef(arr_matrix2[Matrix.MSCALE_X], arr_matrix2[Matrix.MSCALE_Y], 1);
		uiDraw.draw ();
	}
	
	/**
	 * Fits the virtual area without stretching, using the smaller of the two scales and centring
	 * along the other axis. On 1080 x 1920, scaleX is 1.6875 and the height scale 2.2018, so
	 * 1.6875 is used and the board is moved down (1920 - 1471.5) / 2 = 224.25 pixels.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		ShogiUtils.logTrace (this + "::onSurfaceChanged");
		viewWidth = width;
		viewHeight = height;
		
		float w = width;
		float scaleX = w / 640;
		float h = height;
		float scale = h / 872;
		ShogiUtils.logDebug ("width = " + width + " height = " + height);
		ShogiUtils.logDebug ("VIRTUAL_WIDTH = 640 VIRTUAL_HEIGHT = 872");
		ShogiUtils.logDebug ("scaleX = " + scaleX + " scaleY = " + scale);
		// 自動調整、中央寄せ
		baseMatrix.reset ();
		if (scale < scaleX) {
			baseMatrix.postScale (scale, scale);
			baseMatrix.postTranslate ((w - 640 * scale) / 2, 0);
		} else {
			baseMatrix.postScale (scaleX, scaleX);
			baseMatrix.postTranslate (0, (h - 872 * scaleX) / 2);
			scale = scaleX;
		}

		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The top edge is 0 and the bottom is h, so y grows downward like Android view coordinates
		// and touch points line up with drawn positions.
		gl.glOrthof(0, w, h, 0, 0.5f, -0.5f);
		// The turn markers and overlay are placed in real pixels using the final chosen scale.
		for (int i = 0; i < 2; i++) {
			hands[i].moveTo (width, height, scale);
		}
		overlay.moveTo (width, height, scale);
	}
	
	// 画面情報更新
	public boolean hasAutosaveFile () {
		return hasAutosave (getContext ());
	}
	
	// メニュー項目
	public final static int	MENU = 1;
	// File
	public final static int	MENU_FILE_SAVE = 110;
	public final static int	MENU_FILE_SETTING = 111;
	public final static int	MENU_FILE_HELP = 112;
	public final static int	MENU_FILE_EXIT = 113;
	// Record
	public final static int	RECORD_FIRST = 6;
	public final static int	RECORD_LAST = 7;
	public final static int	RECORD_IMPORT = 8;
	public final static int	RECORD_MAIL_TEXT = 9;
	public final static int	RECORD_MAIL_CSA = 10;
	// Play
	public final static int	HINT = 2;
	public final static int	CHUDAN = 3;
	public final static int	TORYO = 4;
	/**
	 * Casts the view's context, so the view must sit in a GameActivity or this throws
	 * ClassCastException.
	 */
	public GameActivity getGameActivity () {
		return (GameActivity)getContext ();
	}
	/**
	 * Handles menu codes from all three groups in one switch, so every code must stay unique;
	 * file, record and play codes map to dialogs, activities or queued board changes.
	 */
	public void showMenu (int menu) {
		ShogiUtils.logTrace (this + "::dismissMenu");
		switch (menu) {
			case MENU: {
				// Dialog ids 3 and 4 are ones the activity's own dialog handling knows about.
				getGameActivity ().showDialog (3);
			}
				break;
			case MENU_FILE_SAVE: {
				getGameActivity ().showDialog (4);
			}
				break;
			case MENU_FILE_SETTING: {
				Activity act = getGameActivity ();
				Intent intent = new Intent (act, SettingActivity.class);
				act.startActivityForResult (intent, 7);
			}
				break;
			case MENU_FILE_HELP: {
				Activity act = getGameActivity ();
				Intent intent = new Intent (act, HelpActivity.class);
				act.startActivity (intent);
			}
				break;
			// No has no listener, so it only closes the dialog.
			case MENU_FILE_EXIT: {
				AlertDialog.Builder ad = new AlertDialog.Builder(getGameActivity());
				ShogiUtils.showMessageDialog (ad, getGameActivity(), R.string.Alert_Title);
				ExitDialogListener ls = new ExitDialogListener (this);
				ad.setPositiveButton( 
						R.string.Yes,
						ls);
				ad.setNegativeButton( 
						R.string.No,
						null);
				ad.show();
			}
				break;
			case HINT: {
				AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
				ShogiUtils.showMessageDialog (ad, getGameActivity(), R.string.Alert_Hint);
				HintConfirmListener ls = new HintConfirmListener (this);
				ad.setPositiveButton( 
						R.string.Yes,
						ls);
				ad.setNegativeButton( 
						R.string.No,
						null);
				ad.show();
			}
				break;
			case CHUDAN: {
				// queueEvent runs the task on the render thread, the same thread that runs
				// work.update, so game state is not changed while a frame is in progress.
				queueEvent(new ResumeGameTask(this));
				
				Toast.makeText (this.getContext(), R.string.Alert_Chudan, Toast.LENGTH_SHORT).show ();
			}
				break;
			case TORYO: {
				AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
				ShogiUtils.showMessageDialog (ad, getGameActivity(), R.string.Alert_Toryo);
				ResumeDialogListener ls = new ResumeDialogListener (this);
				ad.setPositiveButton( 
						R.string.Yes,
						ls);
				ad.setNegativeButton( 
						R.string.No,
						ls);
				ad.show();
			}
				break;
			case RECORD_FIRST: {
				// The board reset is queued onto the render thread, while replay mode is left
				// straight away on the UI thread.
				queueEvent(new ResetBoardTask(this));
				
				getGameActivity().setReplayMode (false);
			
				Toast.makeText (this.getContext(), R.string.Alert_Saikai, Toast.LENGTH_SHORT).show ();				
			}
				break;
			case RECORD_LAST: {
				getGameActivity().showRecordDialog (0);
			}
				break;
			case RECORD_IMPORT: {
				getGameActivity().showRecordDialog (1);
			}
				break;
			case RECORD_MAIL_TEXT: {
				// The mail is built from a fresh snapshot of the current state and the live
				// record.
				KifuRecord.GameState settings = new KifuRecord.GameState ();
				fillGameState (settings);
				
				sendKifuMail (getGameActivity (), KIFUMAIL.TEXT,
						settings, record);
			}
				break;
			case RECORD_MAIL_CSA: {
				KifuRecord.GameState settings = new KifuRecord.GameState ();
				fillGameState (settings);
				
				sendKifuMail (getGameActivity (), KIFUMAIL.CSA, 
						settings, record);
			}
				break;
			default:
				break;
		}
	}
	
	/**
	 * b must hold at least 95 bytes. It is cleared first, each piece code goes to its square index
	 * (0 to 80), then side 0's hand counts fill 81 to 87 and side 1's 88 to 94.
	 */
	public void fillBoardBytes (byte b[]) {
		Arrays.fill (b, (byte)0);
		for (int i = 0, maxi = pieces.size (); i < maxi; i++) {
			BoardGeometry p = pieces.get (i);

			if (p == null) {
				continue;
			}
			
			KifuFormat.Square sq = p.square;
			KifuFormat.Piece pc = p.piece;
			
			// Two sprites on one square are logged, and the one later in the list wins the byte.
			if (b[sq.index()] != 0) {
				ShogiUtils.logError (String.format("重複！:(%d,%d) %02X  %02X",
						sq.file (), sq.rank (),
						b[sq.index()], pc.code ()));
			}
			b[sq.index()] = pc.code ();
		}
        System.arraycopy(handCounts[0], 0, b, 9 * 9, 7);
        System.arraycopy(handCounts[1], 0, b, 9 * 9 + 7, 7);
	}
	
    /*
     * マーカーのルーチン
     */
    public void setMoveMark (byte mark[]) {
    	// Old guide marks are removed first, so repeated calls replace the marks instead of
    	// stacking them.
    	clearMarks ();
    	// mark must cover the 81 squares; every positive entry gets a semi-transparent white
    	// rectangle centred on that square.
    	for (int i = 0; i < 81; i++) {
    		if (mark[i] > 0) {
    			int mm = mainDraw.create (2);
    			mainDraw.setLayer(mm, 2);
    			
    			// Using half the size as the origin centres the 64 x 70 mark on the square: 32 and
    			// 35 pixels each way.
    			float hmsz_x = MOVEMARK_WIDTH/2;
    			float hmsz_y = MOVEMARK_HEIGHT/2;
    			mainDraw.setRect(mm, hmsz_x, hmsz_y, MOVEMARK_WIDTH, MOVEMARK_HEIGHT);
    			PointF pt1 = BoardGeometry.squareToPoint (i, boardFlipped);
    	 		mainDraw.setPosition(mm, pt1.x, pt1.y);
    			mainDraw.setColor(mm, 1, 1, 1, 0.5f);
    			moveMarks.add (new Integer (mm));
    		}
    	}
		// New marks follow the guide mark setting at once instead of waiting for the next settings
		// change.
		updateMoveMarkVisibility ();
    }
    
    /**
     * Marks both ends of the move just played, record.moves[tesu - 1]; when no move has been
     * played any old markers are cleared and none are added.
     */
    public void showLastMoveMarks () {
    	clearLastMoveMarks ();
    	
    	if (tesu < 1) {
    		return;
    	}
		KifuRecord.KifuMove km = record.moves.get (tesu-1);
		KifuFormat.Move move = new KifuFormat.Move (km.code);
		KifuFormat.Square from_sq = new KifuFormat.Square (move.from ());
		KifuFormat.Square to_sq = new KifuFormat.Square (move.to ());

		// 最後に動かした駒の移動元
		{
			PointF pt0 = BoardGeometry.squareToPoint (
					from_sq.index (), boardFlipped);
			
            int mm = mainDraw.create(1);
            mainDraw.setLayer(mm, 3);
            mainDraw.setTexRect(mm, 
        			markerSize[0] / 2, markerSize[1] / 2,
        			markerSize[0], markerSize[1],
        			markerTexturePosition[0], markerTexturePosition[1],
    				markerSize[0], markerSize[1]);

            mainDraw.setTexture(mm, atlas.handle, 0);
			mainDraw.setPosition(mm, pt0.x, pt0.y);
			moveMarksLast.add (new Integer (mm));
		}
		// 着手先
		{
			PointF pt1 = BoardGeometry.squareToPoint (
					to_sq.index (), boardFlipped);
			
            int mm = mainDraw.create(1);
            mainDraw.setLayer(mm, 3);
            mainDraw.setTexRect(mm, 
        			markerSize[0] / 2, markerSize[1] / 2,
        			markerSize[0], markerSize[1],
        			markerTexturePosition[0], markerTexturePosition[1],
    				markerSize[0], markerSize[1]);
            
            mainDraw.setTexture(mm, atlas.handle, 0);
			mainDraw.setPosition(mm, pt1.x, pt1.y);
			moveMarksLast.add (new Integer (mm));
		}
		// The fresh markers start hidden unless both the last-mark setting and hintFlag are on.
		updateOverlayVisibility ();
    }
    /**
     * Reads the settings on every call and buzzes for 500 ms only when the move-vibrate setting is
     * on and the activity provides a vibrator.
     */
    public void vibrateIfEnabled () {
    	GameActivity activity = getGameActivity ();
    	MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
    	MainActivity.loadDisplaySettings (activity, displaySettings);
		
		if (displaySettings.sasiteVibrate) {
			Vibrator vibrator = activity.vibrator;
			if (vibrator != null) {
				vibrator.vibrate(500L);
			}
		}
    }
	
	/**
	 * True when enough moves exist to undo one full round: tesu of at least 1 against a human or
	 * at least 2 against the computer.
	 */
	public boolean isMattaLimit () {
		return tesu >= getMattaCount ();
	}
	
	// 待った
	public boolean returnToCurrentTesu () {
		// Undo is refused, returning false, until enough moves have been played.
		if (isMattaLimit () == false) {
			return false;
		}
		// A piece the human has picked up but not yet placed is let go first, so no selection
		// refers to a square that is about to change.
		if (work != null && work.getMode () == WORK_MOVE) {
			((MoveWork)work).cancelSelection ();
		}
		// Steps back one move against a human or two against the computer, so the same human is to
		// move again: tesu 5 against the computer becomes 3. The record keeps the undone moves.
		int mattaCount = getMattaCount ();
		for (int i = 0; i < mattaCount; i++) {
			prevKifu ();
		}
		return true;
	}
	// 棋譜の一手進め
	public boolean nextKifu () {
		// Returns false, changing nothing, when no recorded move is left.
		if (tesu >= record.moves.size()) {
			return false ; 
		}
		// The side making this move, worked out from the move number and handicap, is the side
		// that gains any captured piece.
		int side = KifuFormat.sideToMove (tesu, komaochi);
		
		KifuRecord.KifuMove km = record.moves.get (tesu);
		KifuFormat.Move move = new KifuFormat.Move (km.code);
		KifuFormat.Square from = new KifuFormat.Square (move.from ());
		KifuFormat.Square to = new KifuFormat.Square (move.to ());
		int promote = move.elevation ();

        // 駒取り
        BoardGeometry capturedPc = findPieceAt(to);
        if (capturedPc != null) {
            // 持ち駒加算
            addHandCount(side, capturedPc.piece.baseKind(), +1);
	
            // 駒削除
            removePiece(capturedPc);
        }
        // Zone 0 is a move from a board square; any other zone is a drop from the hand.
        if (from.zone () == 0) {
        	// 駒移動
            BoardGeometry pc = findPieceAt(from);
            pc.moveTo(to);
            // A nonzero elevation turns the piece to its promoted face.
            if (promote != 0) {
    			pc.setFlipped (1, false);
			}
        } else {
        	// 駒打ち：新規駒オブジェクト追加
            BoardGeometry newPiece = new BoardGeometry (km.piece, this);
            newPiece.moveTo (to);
            newPiece.setLayer (5);
            
            pieces.add (newPiece);

            // 持ち駒減算
            addHandCount (side, new KifuFormat.Piece (km.piece).pieceKind (), -1);
        }
		// 手目をすすめる
		tesu += 1;
		teban ^= 1;

		return true;
	}

	public boolean prevKifu () {
		ShogiUtils.logTrace (this + "::prevKifu");
		if (tesu <= 0) return false;
		// Index in record.moves of the move being undone.
		int index = tesu - 1;
		int sideToPut = KifuFormat.sideToMove (index, komaochi);
		
		KifuRecord.KifuMove km = record.moves.get (index);
		KifuFormat.Move move = new KifuFormat.Move (km.code);
		KifuFormat.Square from = new KifuFormat.Square (move.from ());
		KifuFormat.Square to = new KifuFormat.Square (move.to ());
		int promote = move.elevation ();

        // For a board move the piece now on the target goes back to its origin, and is turned back
        // over if the move promoted it.
        if (from.zone () == 0) {
            BoardGeometry pc = findPieceAt (to);
            if (pc == null) {
            	ShogiUtils.logError ("error:移動元の駒がありません");
            	return false;
            }
            // 駒を元に戻す
            pc.moveTo (from);
            if (promote != 0) {
    			pc.setFlipped (0, false);
            }

            // The captured piece is recreated on the target only after the mover has left it, and
            // is taken back out of the capturing side's hand as its base kind.
            if (km.captureCode != 0) {
        		// 取られた駒を再セット
                BoardGeometry newPiece = new BoardGeometry (km.captureCode, this);
                newPiece.moveTo (to);
                newPiece.setLayer (5);                
                pieces.add(newPiece);

        		// 持ち駒減算
        		addHandCount (sideToPut, new KifuFormat.Piece (km.captureCode).baseKind(), -1);
            }
        } else {
            // Undoing a drop puts the piece back in the dropping side's hand and deletes its
            // sprite.
            BoardGeometry pc = findPieceAt(to);
            
            if (pc == null) {
            	ShogiUtils.logError ("error:移動元の駒がありません");
            	return false;
            }
            // 持ち駒加算
            addHandCount (sideToPut, pc.piece.pieceKind(), +1);
            removePiece (pc);
        }
		// 手目を戻す
		tesu -= 1;
		teban ^= 1;

		return true;
	}

	// 指定の手目まで棋譜を進める・戻す
	public boolean moveToKifu (int target) {
		// Returns false only when already at the target. Otherwise it steps one move at a time and
		// stops early on the first failed step while still returning true: from tesu 10 to 4 it
		// makes six prevKifu calls unless one fails.
		int diff = target - tesu;
		int i = 0;
		if (diff == 0) {
			return false;
		}
		if (diff < 0) {
			for (; i < -diff && prevKifu (); i++) {}
		} else {
			for (; i < diff && nextKifu (); i++) {}
		}
		return true;
	}

	// 画面座標から盤面描画座標への変換
	public PointF toBoardPoint (PointF pt) {
		PointF draw = new PointF (pt.x, pt.y);
		// baseMatrix then viewMatrix is the virtual-to-screen mapping used when drawing, and
		// because it holds only scale and translation it is undone by subtracting the translation
		// and dividing by the scale. With the 1080 x 1920 fit and no user zoom, screen (540, 960)
		// maps to (320, 436), the centre of the virtual area.
		Matrix matrix = new Matrix ();
		matrix.postConcat (baseMatrix);
		matrix.postConcat (viewMatrix);
		float[] arr_matrix = new float[9];
		matrix.getValues (arr_matrix);
		float transX = arr_matrix[Matrix.MTRANS_X];
		float transY = arr_matrix[Matrix.MTRANS_Y];
		float scaleX = arr_matrix[Matrix.MSCALE_X];
		float scaleY = arr_matrix[Matrix.MSCALE_Y];
		draw.x -= transX;
		draw.y -= transY;
		draw.x /= scaleX;
		draw.y /= scaleY;
		return draw;
	}

	// サウンド機能
	public void playSound (int type) {
		GameActivity activity = getGameActivity ();
		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
		MainActivity.loadDisplaySettings (activity, displaySettings);
		
		// Plays the activity's loaded sound at full volume on both channels only when the sound
		// effect setting is on.
		if (displaySettings.soundSE) {
			activity.soundPool.play (activity.soundId, 1, 1, 0, 0, 1);
		}
	}
	
	
	/*
	 * ゲーム状態の取得
	 */
	public boolean isAutoZoomOn () {
		// Like the other display setting checks below, this loads the settings on every call, so a
		// change in the settings screen applies at the next call without any refresh step.
		GameActivity activity = getGameActivity ();
		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
		MainActivity.loadDisplaySettings (activity, displaySettings);
		
		return displaySettings.autoZoom;
	}
	public boolean isTebanMarkOn () {
		GameActivity activity = getGameActivity ();
		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
		MainActivity.loadDisplaySettings (activity, displaySettings);
		
		return displaySettings.dispTebanMark;
	}
	public boolean isYomiageOn () {
		GameActivity activity = getGameActivity ();
		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
		MainActivity.loadDisplaySettings (activity, displaySettings);
		
		return displaySettings.soundYomiage;
	}
	public boolean isTwoFingerTapZoomOn () {
		GameActivity activity = getGameActivity ();
		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
		MainActivity.loadDisplaySettings (activity, displaySettings);
		
		return displaySettings.twoFingerTapZoom;
	}
	private int getMattaCount() {
		// 対局形式から待った数を設定
		if (levels[0] == 0 && levels[1] == 0) {
			//	対人ならば１手
			return 1;
		} else {
			//	対COMは２手
			return 2;
		}
	}
	public boolean isOteAlertOn () {
		GameActivity activity = getGameActivity ();
		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
		MainActivity.loadDisplaySettings (activity, displaySettings);
		
		return displaySettings.dispOteAlert;
	}	
	public boolean isColRowOn () {
		GameActivity activity = getGameActivity ();
		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
		MainActivity.loadDisplaySettings (activity, displaySettings);
		
		return displaySettings.dispColRow;
	}
	public boolean isGuideMarkOn () {
		GameActivity activity = getGameActivity ();
		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
		MainActivity.loadDisplaySettings (activity, displaySettings);
		
		return displaySettings.dispGuideMark;
	}
	public boolean isLastMarkOn () {
		GameActivity activity = getGameActivity ();
		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
		MainActivity.loadDisplaySettings (activity, displaySettings);
		
		return displaySettings.dispLastMark;
	}

	/**
	 * Shows the end dialog: the heading says resignation or checkmate, and the message names the
	 * winner in a two-human game, or says win or lose against the computer. A medal is computed
	 * and saved only when the human wins.
	 */
	public void showEnd (int reason, int winner) {
		ShogiUtils.logTrace (this + "::showEnd");
		KifuRecord.GameState state = new KifuRecord.GameState ();
		fillGameState (state);

		String msg;

		String head = new String ();
		if (reason == GAMESTATE_TORYO) {
			head += getContext().getString(R.string.Alert_Toryo2);
		} else {
			head += getContext().getString(R.string.Alert_Tsumi2);
		}

		msg = new String ();
		byte medal = 0;
		if (gameType == 0 && state.vsType == 1) {
			String winnerName = getTebanName(getContext (), winner, komaochi);
			msg = msg + getContext().getString (R.string.Alert_Tsumi_OtherWin2, winnerName);
		} else {
			if (state.comSide != winner) {
				msg = msg + getContext().getString (R.string.Alert_Tsumi_Lose2);
			} else {
				medal = checkAddMedal (state.level);
				msg = msg + getContext().getString (R.string.Alert_Tsumi_Win2);
			}
		}
		 AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
		 View vw = getGameActivity ().getLayoutInflater().inflate(R.layout.enddialog, null);
		 ImageView iv = (ImageView)vw.findViewById (R.id.imageView_medal);
		 int[] medalImages = new int [] {
				R.drawable.dialogue_icon_medal_1,
				R.drawable.dialogue_icon_medal_2,
				R.drawable.dialogue_icon_medal_3,
				R.drawable.dialogue_icon_medal_4,
		 };
		 // Medals 2 to 5 map to the four icons through medal minus 2; medals 0 and 1 hide the
		 // icon.
		 if (medal >= 2) {
			 iv.setImageResource (medalImages[medal - 2]);
		 } else {
			 iv.setVisibility (View.GONE);
		 }
		 TextView tv = (TextView)vw.findViewById (R.id.textView_head);
		 tv.setText (head);
		 tv.setTextColor (Color.rgb (0xFF, 0xE5, 0x7F));
		 tv = (TextView)vw.findViewById (R.id.textView_msg);
		 tv.setText (msg);
		 ad.setView (vw);
		 // Close and back-out each have their own listener, so a maintainer must keep both paths
		 // in step.
		 ad.setPositiveButton (R.string.Close, new GameDialogOkListener (this));
		 ad.setOnCancelListener (new GameDialogCancelListener (this));
		 ad.show();
	}
	public void resetOverlay () {
		tebanMarksShown = false;
		hands[0].fadeOut ();
		hands[1].fadeOut ();
	}
	
	/**
	 * Reapplies the turn markers, for instance after a settings change, only if flushOverlay has
	 * shown them since the last resetOverlay.
	 */
	public void flushPendingOverlay () {
		if (tebanMarksShown) {
			flushOverlay ();
		}
	}
	
	/**
	 * With the turn mark setting off both markers fade out; otherwise the side to move fades in
	 * and the other side fades out.
	 */
	public void flushOverlay () {
		tebanMarksShown = true;
		if (!isTebanMarkOn ()) {
			hands[0].fadeOut();
			hands[1].fadeOut();
		} else {
			hands[teban].fadeIn();
			hands[teban^1].fadeOut();
		}
	}
	
	/**
	 * Goes through setHandCount so the count display updates too; a result of -1 or above 127
	 * wraps when stored as a byte.
	 */
	public void addHandCount (int side, byte kind, int value) {
		setHandCount (side, kind, getHandCount (side, kind) + value);
	}
	/**
	 * The sprite's draw resources are freed before it leaves the list.
	 */
	public void removePiece (BoardGeometry piece) {
		piece.release ();
		pieces.remove (piece);
	}
	/**
	 * kind is 1 to 7 and is stored at kind minus 1, so kind 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getHandCount (int side, int kind) {
		return handCounts[side][kind-1];
	}
	/**
	 * The array and the on-screen number are updated together so they never differ.
	 */
	public void setHandCount (int side, byte kind, int value) {
		handCounts[side][kind-1] = (byte)value;
		cells[side][kind-1].setNumber (value);
	}
	
	/*
	 * ゲーム操作
	 */
	public void setStop (int state, int winner) {
		ShogiUtils.logTrace (this + "::setStop");
		// The state is stored before restartWork so branch sees it and installs the handler for a
		// stopped game.
		stopState = state;
		stopWinner = winner;
		restartWork ();
	}
	/**
	 * Zooms around the centre of the view through the same animation as a two-finger tap.
	 */
	public void setScale (float scale) {
		zoomTo (scale, viewWidth/2, viewHeight/2);
	}
	/**
	 * Only the X scale is read; zooming always changes X and Y together.
	 */
	public float getScale () {
		float[] arr_matrix = new float[9];
		viewMatrix.getValues (arr_matrix);
		return arr_matrix[Matrix.MSCALE_X];
	}
	/**
	 * Requests made while an animation runs are dropped, not queued; each zoom takes 200 ms.
	 */
	public void zoomTo (float scale, float pivotX, float pivotY) {
		if (zoomAnimation != null) {
			return;
		}
		zoomAnimation = new ZoomAnimation ();
		zoomAnimation.start (scale, 200L, pivotX, pivotY);
	}
	/**
	 * Rewinds to move 0, or to the first move that cannot be undone; always returns true.
	 */
	public boolean prevAllHistKifu () {
		while (prevKifu ());
		return true;
	}
	public boolean nextAllHistKifu () {
		while (nextKifu ());
		return true;
	}
	
	/*
	 * 小機能
	 */
	private void culcMidPoint (PointF pt, PointF pt0, PointF pt1) {
		// Midpoint of two touch points, written into pt so the caller's object is reused.
		float x = pt0.x + pt1.x;
		float y = pt0.y + pt1.y;
		
		x = x / 2;
		y = y / 2;
		
		pt.set(x, y);
		
		ShogiUtils.logDebug("culcMidPoint pt0=(" + pt0.x + "," + pt0.y + ")"
				+ " pt1=(" + pt1.x + "," + pt1.y + ")"
				+ " pt=(" + x + "," + y + ")"
				);
	}
	
	
	private float distance (PointF pt0, PointF pt1) {
		float x = pt0.x - pt1.x;
		float y = pt0.y - pt1.y;
		return (float)Math.sqrt(x*x + y*y);
	}
	// イベント系関数 ---------------------------------------------------------------------------------
	
    class TouchRunnable implements Runnable {
    	public int action = 0;
    	public PointF point = null;
		public ArrayList<PointF> pointers = new ArrayList<PointF> ();
    	public TouchRunnable (MotionEvent ev) {
    		this.action = ev.getAction();
    		this.point = new PointF (ev.getX(), ev.getY());
			for (int i = 0, max = ev.getPointerCount (); i < max; i++) {
				pointers.add (new PointF (ev.getX(i), ev.getY(i)));
			}
    	}
		@Override
		public  void run () {
			float scaleDiff;
			Matrix matrix;

			// ACTION_MASK removes the pointer index bits so the switch sees the plain action code.
			switch (action & MotionEvent.ACTION_MASK) {
				// Each new gesture records its start point and snapshots the view matrix that
				// drags are applied to.
				case MotionEvent.ACTION_DOWN:		// touch start 
					touchDown.set(point.x, point.y);
					lastTouch.set(point.x, point.y);
					savedMatrix.set(viewMatrix);
		    		break;
				case MotionEvent.ACTION_POINTER_UP:	// touch up2
					// Lifting one of two fingers is a two-finger tap when that setting is on: it
					// zooms to 2 about the midpoint, or back to 1 when already above 1.5, and
					// blocks the final tap.
					if (pointers.size() >= 2 && isTwoFingerTapZoomOn ()) {
						PointF midPoint = new PointF ();
						culcMidPoint(midPoint, pointers.get(0), pointers.get(1));
						
						float[] arr = new float[9];
						viewMatrix.getValues (arr);
						scaleDiff = arr[Matrix.MSCALE_X] > 1.5 ? 1 : 2;
						
						zoomTo (scaleDiff, midPoint.x, midPoint.y);
						
						pinchStarted = true;
					}
					break;
				case MotionEvent.ACTION_UP:			// touch up
					// A tap counts only if the finger never passed the drag threshold and no
					// two-finger gesture happened; the point is converted to board coordinates
					// before the handler sees it.
					if (touchMode == TOUCH_TAP && pinchStarted == false) {
						ShogiUtils.logDebug("Tap!");
						PointF draw = toBoardPoint (point);
						
						ShogiUtils.logDebug("display x =" + point.x + " y =" + point.y);
						ShogiUtils.logDebug("draw x =" + draw.x + " y =" + draw.y);
						TouchEventHandler currentWork = work;
						if (currentWork != null) {
							currentWork.handleSingleTap (draw, point);
						}
					}
					// Every lift returns the gesture state to tap, which also lets inertia start
					// on the next frame.
					touchMode = TOUCH_TAP;
					pinchStarted = false;
					break;
				case MotionEvent.ACTION_MOVE:			// touch move
					if (touchMode == TOUCH_TAP) {
						float x = point.x - touchDown.x;
						float y = point.y - touchDown.y;
						// A move further than 20 pixels on either axis from the start becomes a
						// drag: an offset of (15, -25) qualifies because of y.
						if (x < -20 || x > 20 || y < -20 || y > 20) {
							touchMode = TOUCH_DRAG;
						}
					}
					if (touchMode == TOUCH_DRAG) {
						// The total offset since touch down is applied to the snapshot, so small
						// moves never add up rounding drift.
						viewMatrix.set(savedMatrix);
						
						float x = point.x - touchDown.x;
						float y = point.y - touchDown.y;
						viewMatrix.postTranslate(x, y);
						
						inertia[0] = lastTouch.x - point.x;
						inertia[1] = lastTouch.y - point.y;
						lastTouch.set(point.x, point.y);
					} else if (touchMode == TOUCH_PINCH && pointers.size() >= 2) {
						float newDistance = distance(pointers.get(0), pointers.get(1));
						scaleDiff = newDistance / pinchDistance;
						pinchDistance = newDistance;
						PointF midPoint = new PointF ();
						culcMidPoint (midPoint, pointers.get(0), pointers.get(1));
						float transX = midPoint.x - touchDown.x;
						float transY = midPoint.y - touchDown.y;
						touchDown.set (midPoint);
						
						matrix = new Matrix (savedMatrix);
						matrix.postScale (scaleDiff, scaleDiff, touchDown.x, touchDown.y);
						matrix.postTranslate (transX, transY);
						
						float[] arr = new float[9];
						matrix.getValues (arr);
						if (arr[Matrix.MSCALE_X] <= 2 &&
								arr[Matrix.MSCALE_Y] <= 2 &&
								arr[Matrix.MSCALE_X] >= 1 &&
								arr[Matrix.MSCALE_Y] >= 1 ) {
							viewMatrix.set(matrix);
						}
						// The snapshot is refreshed each step, so the next pinch step builds on
						// the current view instead of the start of the gesture.
						savedMatrix.set(viewMatrix);
					}
					break;
			}
			// Runs after every event so scale and scroll are clamped to the board right away.
			applyInertia ();
		}
    }
    public int  getBanType () {
    	GameActivity activity = getGameActivity ();
		MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
		MainActivity.loadDisplaySettings (activity, displaySettings);
		
		return displaySettings.banType;
    }
    /**
     * Does nothing if the type is unchanged; otherwise it saves the setting and queues the texture
     * rebind onto the render thread, where GL calls for this surface have to run.
     */
    public void changeBanType (int newType) {
    	GameActivity gameActivity = getGameActivity ();    	
    	MainActivity.DisplaySettings displaySettings = new MainActivity.DisplaySettings ();
    	MainActivity.loadDisplaySettings (gameActivity, displaySettings);
    	
    	if (newType != displaySettings.banType) {
			displaySettings.banType = newType;
			
			MainActivity.saveDisplaySettings (gameActivity, displaySettings);
			queueEvent (new MainTextureBindRunnable (this));
    	}
    }

	/**
	 * Medal ladder for a win, checked top down: 0 for a two-human game or gameMode 1 with subMode
	 * 1; 5 for comSide 1, handicap 5, with undo and hint off; 4 for comSide 1 with undo and hint
	 * off; 3 for comSide 0, no handicap, undo and hint off; 2 for no handicap and no hint; 1
	 * otherwise. comSide 0, no handicap, undo on, hint off gives 2.
	 */
	private byte checkMedal () {
		ShogiUtils.logTrace (this + "::checkMedal");
		KifuRecord.GameState state = new KifuRecord.GameState ();
		fillGameState (state);
		
        if ((state.gameMode == 0 && state.vsType != 0) ||
        	(state.gameMode == 1 && state.subMode == 1)) {
        	return 0;
        }
        if ((state.comSide == 1) &&
				   (state.komaochi == 5) &&
				   (state.mattaEnabled == false) &&
				   (state.hintEnabled == false)) {
        	return 5;
        }
        if ((state.comSide == 1) &&
				   (state.mattaEnabled == false) &&
				   (state.hintEnabled == false)) {
        	return 4;
		}
        if ((state.comSide == 0) &&
				   (state.komaochi == 0) &&
				   (state.mattaEnabled == false) &&
				   (state.hintEnabled == false)) {
        	return 3;
        }
        if ((state.komaochi == 0) &&
				   (state.hintEnabled == false)) {
        	return 2;
        }
        return 1;
	}
	
	///---------------------------------------------------------------------------------------------
	private void branch () {
		ShogiUtils.logTrace (this + "::branch");
		// A finished game waits; a stopped or decided game gets the handler for stopped games, and
		// neither looks at the board.
		if (gameEnded) {
			setWork (WORK_WAIT);
			return;
		} else if (stopState != GAMESTATE_PLAYING) {
			setWork (WORK_GAMEVIEWWORK);
			return;
		}
		
		// Fresh byte snapshot of the live position, used for the end and check tests below.
		byte[] board_banfu = new byte[95];
		fillBoardBytes (board_banfu);

		// 盤面、持ち駒、直近の棋譜をログ出力
		for (int y = 0; y < 9; y++) {
			String str = new String ();
			for (int x = 0; x < 9; x++) {
				int index = x + y * 9;
				str += String.format ("%02X, ", board_banfu[index]);
			}
			ShogiUtils.logDebug (str);
		}
		for (int i = 0; i < 2; i++) {
			String str = new String ();
			for (int j = 0; j < 7; j++) {
				str += String.format("%d, ", board_banfu[81 + i * 7 + j]);
			}
			ShogiUtils.logDebug (str);
		}
		for (int i = 0; i < 4; i++) {
			if (record.moves.size () - 1 - i < 0) {
				break;
			}
			ShogiUtils.logDebug (record.moves.get (record.moves.size () - 1 - i).toString ());
		}
		
		// No way out for the side to move means the other side wins. setStop stores that result
		// and calls restartWork, which re-enters branch and now takes the stopped route.
		if (KifuFormat.isEnd(teban, board_banfu)) {
			handler.post (new GameToggleRunnable (this));
			setStop (GAMESTATE_TSUMI, teban ^ 1);
			return;
		} else {
			// The check alert goes only to a human side, and only when the dispOteAlert setting
			// read through isOteAlertOn is on.
			if (isOteAlertOn ()) {
				// 王手チェック
				if (levels[teban] == 0 &&
					KifuFormat.isInCheck(teban, board_banfu)) {
					handler.post (new ShowAlertRunnable (this));
				}
			}
			
			ShogiUtils.logDebug ("teban = " + teban + " tesu = " + tesu + " level = " + levels[teban]);
			// A human to move gets a vibration and the move-input handler; any side with a nonzero
			// level gets the thinking handler.
			if (levels[teban] == 0) {
				vibrateIfEnabled ();

				setWork (WORK_MOVE);
				return;
			}
		}

		setWork (WORK_THINK);
	}
	
	/**
	 * Shows the board type unlocked by the last saved medal, using it as an index into the board
	 * style images.
	 */
	public void showBanDialog () {
		if (medalBanType <= 0) return;
		
		AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
		View view = getGameActivity ().getLayoutInflater().inflate(R.layout.addbantype, null);
		ImageView iv = (ImageView)view.findViewById (R.id.imageView_ban);
		iv.setImageResource (BoardStyleDialog.backgroundIds[medalBanType]);
		ad.setView (view);
        ad.setPositiveButton(R.string.Close, null);

		ad.show ();
	}

	public void setWork (int workType) {
		ShogiUtils.logTrace (this + "::setWork");
		// The outgoing handler gets endWork before it is dropped, and the new one gets
		// startWork right after creation. An unknown code, such as 0 from restartWork, leaves no
		// handler.
		if (this.work != null) {
			this.work.endWork ();
			this.work = null;
		}
		// Each case creates the handler and gives it this view before startWork runs below, so
		// startWork can already use the view.
		switch (workType) {
			case WORK_THINK:
				this.work = new ThinkWork ();
				((ThinkWork)this.work).setView (this);
				break;
			case WORK_MOVE:
				this.work = new MoveWork ();
				((MoveWork)this.work).setView (this);
				break;
			case WORK_REPLAY:
				this.work = new ReplayWork ();
				((ReplayWork)this.work).setView (this);
				break;
			case WORK_FIRST:
				this.work = new SoundWork ();
				((SoundWork)this.work).setGameView (this);
				break;
			case WORK_GAMEVIEWWORK:
				this.work = new GameViewWork ();
				((GameViewWork)this.work).setGameView (this);
				break;
			case WORK_COMPUTER:
				this.work = new ComputerMoveWork ();
				((ComputerMoveWork)this.work).setView (this);
				break;
			case WORK_WAIT:
				this.work = new WaitWork ();
				((WaitWork)this.work).setView (this);
				break;
			default:
				break;
		}
		if (this.work != null) {
			this.work.startWork ();
		}
	}
	

	/**
	 * Hidden exactly when the column and row setting is off; both strips always share one state.
	 */
	public void updateBgVisibility () {
		boolean hidden = !isColRowOn ();
		for (int i = 0; i < 2; i++) {
			mainDraw.setHidden (bgDraws[i], hidden);
		}
	}
	/**
	 * The last-move markers show only when both the last-mark setting and hintFlag are on.
	 */
	public void updateOverlayVisibility () {
		boolean hidden = !isLastMarkOn ();
		if (!hidden) hidden = !hintFlag;
		
		for (int i = 0, max = moveMarksLast.size(); i < max; i++) {
			int mm = moveMarksLast.get (i).intValue ();
			mainDraw.setHidden (mm, hidden);
		}
	}
	/**
	 * Guide marks follow the guide mark setting alone.
	 */
	public void updateMoveMarkVisibility () {
		boolean hidden = !isGuideMarkOn ();
		for (int i = 0, max = moveMarks.size(); i < max; i++) {
			int mm = moveMarks.get (i).intValue ();
			mainDraw.setHidden (mm, hidden);
		}
	}

	/**
	 * Size of a guide mark in virtual pixels; setMoveMark uses half of each as the origin so the
	 * mark is centred.
	 */
	private final static float MOVEMARK_WIDTH = 64;
	private final static float MOVEMARK_HEIGHT = 70;

	/**
	 * Stored in record files through fillGameState, so the values must stay the same for saved
	 * games to load correctly.
	 */
	public static final int GAMESTATE_PLAYING = 0;
	public static final int GAMESTATE_STOPPING = 1;
	public static final int GAMESTATE_TORYO = 3;
	public static final int GAMESTATE_TSUMI = 4;

	/**
	 * Walks backward so removing by index never shifts an entry that has not been visited yet;
	 * each draw handle is freed before its entry is dropped.
	 */
	public void clearLastMoveMarks () {
		for (int i = moveMarksLast.size()-1; i >= 0; i--) {
			Integer mm = moveMarksLast.get (i);
			mainDraw.remove (mm.intValue ());
			moveMarksLast.remove (i);
		}
	}
	public void clearMarks () {
		for (int i = moveMarks.size()-1; i >= 0; i--) {
			Integer mm = moveMarks.get (i);
			mainDraw.remove (mm.intValue ());
			moveMarks.remove (i);
		}
	}
	/**
	 * Stored in the same winner field as side indices 0 and 1, so it must differ from both.
	 */
	public static final int DRAWN = 2;
	/**
	 * openType values for initBoard; any other value, or a failed read, starts from the preference
	 * settings.
	 */
	public static final int OPEN_AUTOSAVE = 1;
	public static final int OPEN_FILE = 2;
}
