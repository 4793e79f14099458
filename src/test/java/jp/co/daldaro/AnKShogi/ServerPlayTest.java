/*
 * Checks that server play depends on the subscription, driving the title screen, the purchase
 * listener and a resumed game under Robolectric. Each test starts a loopback think server first
 * and stops it afterwards, also clearing the purchases IabHelper holds. waitFor advances the main
 * looper, and can draw game frames, until a condition holds; its real sleeps let the HTTP exchange
 * run on other threads. resumeServerGame saves settings, autosaves a game through GameActivity and
 * lets MainActivity reopen it, and the think-request tests go through that path.
 */
package jp.co.daldaro.AnKShogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import jp.co.daldaro.AnKShogi.Game.GameActivity;
import jp.co.daldaro.AnKShogi.Game.GameView;
import jp.co.daldaro.AnKShogi.Shogi.KifuFormat;
import jp.co.daldaro.AnKShogi.Shogi.ThinkServerStub;

/**
 * Server play behind the subscription check: the title's server button, the purchase result, and
 * a resumed server game asking the think server (the loopback stand-in) for the computer's moves.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPlayTest {
	private static final String SKU = "svr_shogi_1month";
	private final GL10 gl = GlStub.create();
	private ThinkServerStub thinkServer;

	@Before
	public void pointThinkAtLoopback() throws Exception {
		thinkServer = ThinkServerStub.start(0);
		// Robolectric's media player needs info for each data source it is given; this gives every
		// source a 50 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(50, 0));
	}

	@After
	public void stop() {
		thinkServer.stop();
		// Purchases are added through a static call, so clearing them here keeps one test's
		// subscription out of the next.
		IabHelper.clearPurchases();
	}

	private static APPDATA app() {
		return (APPDATA) RuntimeEnvironment.getApplication();
	}

	/**
	 * Each round advances the looper 60 ms, runs frame, then sleeps 5 ms, so the limit of 1500
	 * rounds allows 90 s of looper time and at least 7.5 s of real time.
	 */
	private static void waitFor(BooleanSupplier done, Runnable frame) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
			frame.run();
			// The real sleep lets work on other threads, such as an HTTP reply, move on between
			// rounds.
			Thread.sleep(5);
		}
	}

	/**
	 * True only while the newest dialog is an IdentifiedDialog that is showing, which is how the
	 * server menu appears.
	 */
	private static boolean serverMenuShown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof IdentifiedDialog && d.isShowing();
	}

	/** Taps the title's server button and waits for the subscription check to end. */
	private MainActivity tapServerButton(BooleanSupplier done) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShogiGLView title = (ShogiGLView) main.findViewById(1001);
		// With a 1080x1920 surface the layout is scaled by 1080/640 = 1.6875 and offset by 150; at
		// 640x960 the scale is 1 and the offset 0, so the tap below uses layout coordinates as
		// they are.
		title.onSurfaceChanged(gl, 640, 960);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Runs each TouchEventTask at once on the test thread instead of queueing it, so the
			// down and up at (320, 598) are handled before waitFor starts.
			title.new TouchEventTask(MotionEvent.obtain(0, 0, action, 320, 598, 0)).run();
		}
		waitFor(done, () -> { });
		return main;
	}

	@Test
	public void unpaidServerButtonFailsPurchaseAndOffersNoServerMenu() throws Exception {
		// No purchase was added, so the purchase flow fails and the test waits for its error
		// alert.
		MainActivity main = tapServerButton(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Error: Error purchasing"));
		assertFalse(main.hasActiveSubscription);
		assertFalse(serverMenuShown());
		// After a failed purchase the application's auth result is expected to be 2.
		assertEquals(2, app().getAuthResult());
	}

	@Test
	public void subscriptionOpensServerMenuAndRecordsExpiryOneMonthOn() throws Exception {
		Calendar bought = Calendar.getInstance();
		bought.set(2024, Calendar.MARCH, 14, 9, 30, 0);
		IabHelper.addPurchase(new Purchase("subs", SKU, bought.getTimeInMillis()));
		MainActivity main = tapServerButton(ServerPlayTest::serverMenuShown);
		assertEquals(1, app().getAuthResult());
		bought.add(Calendar.MONTH, 1);
		// The stored expiry is one calendar month after the purchase time, in whole seconds, so
		// the millisecond value is divided by 1000.
		assertEquals(bought.getTimeInMillis() / 1000, PreferenceManager.getDefaultSharedPreferences(main)
				.getLong("expires_date", 0));
	}

	@Test
	public void purchaseResultOpensMenuOnlyForTheSubscription() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Response 0 with a different SKU must not count as the subscription: no menu, and the
		// auth result stays 0.
		main.purchaseListener.onIabPurchaseFinished(new IabResult(0, null), new Purchase("subs", "other", 1L));
		// Idling runs any work the listener posted to the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.hasActiveSubscription);
		assertFalse(serverMenuShown());
		assertEquals(0, app().getAuthResult());

		main.purchaseListener.onIabPurchaseFinished(new IabResult(0, null), new Purchase("subs", SKU, 1L));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(serverMenuShown());
		assertEquals(1, app().getAuthResult());
	}

	/** Saves a server game where the computer plays first, then resumes it as the title does. */
	private GameView resumeServerGame(int subMode) {
		MainActivity.GameSettings s = new MainActivity.GameSettings();
		s.gameMode = 1;
		s.vsTypeServer = subMode;
		s.teban = 1;
		s.comLevelLv300 = 250;
		s.comLevel4dan = 3;
		s.comType4dan = 1;
		// Saved before GameActivity is built so the game starts with these settings.
		MainActivity.saveGameSettings(RuntimeEnvironment.getApplication(), s);
		// Pausing the game writes the autosave that the next MainActivity finds.
		Robolectric.buildActivity(GameActivity.class).setup().pause(); // autosaves
		// On setup MainActivity sees the autosave and starts GameActivity; the test takes that
		// intent and builds the game from it.
		Intent resume = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity();
		assertEquals(GameView.OPEN_AUTOSAVE, resume.getIntExtra("openType", -1));
		GameView view = Robolectric.buildActivity(GameActivity.class, resume).setup().get().gameView;
		// The surface must be created and sized before onDrawFrame is called in waitFor.
		view.onSurfaceCreated(gl, null);
		view.onSurfaceChanged(gl, 640, 960);
		return view;
	}

	private static String shownMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null unless the newest dialog is a showing AlertDialog that has this text view.
		TextView text = d instanceof AlertDialog && d.isShowing() ? d.findViewById(R.id.textView_text) : null;
		return text == null ? null : text.getText().toString();
	}

	private void assertStoppedWithThinkingMessage(GameView view) throws InterruptedException {
		String message = RuntimeEnvironment.getApplication().getString(R.string.Alert_Think_Chudan);
		waitFor(() -> message.equals(shownMessage()), () -> view.onDrawFrame(gl));
		// The game is expected to stop (stopState 1) before any move is recorded.
		assertEquals(1, view.stopState);
		assertEquals(0, view.record.moves.size());
	}

	@Test
	public void unpaidResumedServerGameCannotThink() throws Exception {
		GameView view = resumeServerGame(0);
		assertStoppedWithThinkingMessage(view);
		assertEquals(2, app().getAuthResult());
		assertFalse(view.think.isThinking());
	}

	@Test
	public void subscribedServerGamesGetMovesFromThinkServer() throws Exception {
		IabHelper.addPurchase(new Purchase("subs", SKU, System.currentTimeMillis()));
		// Each sub-mode gets its own saved settings and resumed game.
		for (int subMode = 0; subMode < 2; subMode++) { // Lv300 (SHIP), then 4-dan (SHUT)
			GameView view = resumeServerGame(subMode);
			assertEquals(subMode, view.subMode);
			// Frames are drawn until the computer's first move is in the record.
			waitFor(() -> view.record.moves.size() == 1, () -> view.onDrawFrame(gl));
			assertEquals(1, app().getAuthResult());
			int move = view.think.getResult();
			byte[] board = new byte[95];
			KifuFormat.fillInitial(board, 0);
			byte[] marks = new byte[81];
			// The move keeps the from-square in bits 8 to 15 and the destination in the low seven
			// bits; generateMoves marks the squares legal from that square in the initial
			// position.
			KifuFormat.generateMoves((move >> 8) & 0xff, board, marks, true, true, null);
			// The moved piece must exist in the initial position and belong to side 0.
			assertTrue(KifuFormat.sideOf(board[(move >> 8) & 0xff]) == 0 && board[(move >> 8) & 0xff] != 0);
			assertEquals(1, marks[move & 0x7f]);
		}
	}

	@Test
	public void malformedThinkReplyStopsServerGame() throws Exception {
		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bad.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 16);
			// A fixed 16-byte body that the game must reject.
			ex.getResponseBody().write("SHUT0100\2\0\20\0\0\0\0\0".getBytes("ISO-8859-1"));
			ex.close();
		});
		bad.start();
		try {
			// Points the think requests at this server instead of the one started in
			// pointThinkAtLoopback.
			System.setProperty("think.server", "http://127.0.0.1:" + bad.getAddress().getPort() + "/");
			IabHelper.addPurchase(new Purchase("subs", SKU, System.currentTimeMillis()));
			GameView view = resumeServerGame(0);
			assertStoppedWithThinkingMessage(view);
			// Think reports -1 for the reply it rejected.
			assertEquals(-1, view.think.getResult());
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			bad.stop(0);
		}
	}
}
