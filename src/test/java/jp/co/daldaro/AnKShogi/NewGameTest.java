/*
 * Robolectric tests of NewGameActivity opened from the title's offline menu. The choices made on
 * it are saved to game settings when button 2 confirms, and nothing is saved when button 1
 * cancels. MainActivity starts GameActivity only when it gets an OK result back, which is
 * simulated by handing it the new game screen's result. saved reads the stored settings back and
 * is also used by other tests.
 */
package jp.co.daldaro.AnKShogi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import jp.co.daldaro.AnKShogi.Game.GameActivity;

/** The offline menu's new game: NewGameActivity's choices, confirm and cancel. */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {
	/**
	 * The default uncaught exception handler at construction, put back after each test so any
	 * handler set during it does not carry over.
	 */
	private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	/**
	 * A fresh settings object filled from storage.
	 */
	public static MainActivity.GameSettings saved(Context context) {
		MainActivity.GameSettings s = new MainActivity.GameSettings();
		MainActivity.loadGameSettings(context, s);
		return s;
	}

	/**
	 * The idle runs the main-looper tasks that follow the selection before the next check.
	 */
	private static void select(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** New game picked from the title's offline menu: the request MainActivity started. */
	private static IntentForResult newGameFromMenu(MainActivity main) throws Exception {
		// The title point the tests tap to open the offline menu; item 0 of its list is new game.
		TitleScreenTest.tap(TitleScreenTest.title(main), 320, 538);
		TitleScreenTest.menuList(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the plain started-activity entry off its queue, so a later getNextStartedActivity
		// returns the game start and not this request.
		shadowOf(main).getNextStartedActivity();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static NewGameActivity open(Intent intent) {
		return Robolectric.buildActivity(NewGameActivity.class, intent).setup().get();
	}

	@Test
	public void newGameAgainstTheComputerIsSavedAndStarted() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentForResult request = newGameFromMenu(main);
		assertEquals(0, request.intent.getIntExtra("mode", -1));
		NewGameActivity newGame = open(request.intent);
		// mode 0 labels type 0 "vs computer" and hides the 4dan row.
		assertEquals("vs computer", ((RadioButton) newGame.findViewById(R.id.radio_type_0)).getText().toString());
		assertEquals(View.GONE, newGame.findViewById(R.id.linearLayout_4dan).getVisibility());

		// After handicap position 2 is chosen, the side spinner's first item reads "Lower".
		select(newGame, R.id.spinner_komaochi, 2);
		assertEquals("Lower", ((Spinner) newGame.findViewById(R.id.spinner_teban)).getAdapter().getItem(0));
		select(newGame, R.id.spinner_teban, 1);
		// Button 2 confirms: settings are saved and the screen closes.
		newGame.findViewById(2).performClick();
		assertTrue(newGame.isFinishing());
		MainActivity.GameSettings s = saved(newGame);
		// gameMode 0, vsType 0, handicap 2, side 1.
		assertArrayEquals(new int[] { 0, 0, 2, 1 }, new int[] { s.gameMode, s.vsType, s.komaochi, s.teban });

		// A second screen from the same request opens with the saved choices already selected.
		NewGameActivity again = open(request.intent);
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_komaochi)).getSelectedItemPosition());
		assertEquals("Upper", ((Spinner) again.findViewById(R.id.spinner_teban)).getSelectedItem());

		// The OK result goes back to MainActivity, which then starts GameActivity with openType 0.
		shadowOf(main).receiveResult(request.intent, shadowOf(newGame).getResultCode(), shadowOf(newGame).getResultIntent());
		Intent game = shadowOf(main).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra("openType", -1));
	}

	@Test
	public void againstAPersonThenCancelStartsNoGameAndSavesNothing() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentForResult request = newGameFromMenu(main);
		NewGameActivity newGame = open(request.intent);
		((RadioGroup) newGame.findViewById(R.id.radioGroup_type)).check(R.id.radio_type_1);
		// Choosing type 1 hides the level and side rows.
		assertEquals(View.GONE, newGame.findViewById(R.id.linearLayout_level).getVisibility());
		assertEquals(View.GONE, newGame.findViewById(R.id.linearLayout_teban).getVisibility());
		// Button 1 cancels: the result is RESULT_CANCELED and vsType is still the default 0.
		newGame.findViewById(1).performClick();
		assertTrue(newGame.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(newGame).getResultCode());
		assertEquals(0, saved(newGame).vsType);

		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result starts no game.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void serverExpertGameKeepsThe4danTypeAndLevel() {
		// With mode 1, type 1 is labelled "Expert" and shows both the 4dan row and the side row.
		NewGameActivity newGame = open(new Intent().putExtra("mode", 1));
		assertEquals("Expert", ((RadioButton) newGame.findViewById(R.id.radio_type_1)).getText().toString());
		((RadioGroup) newGame.findViewById(R.id.radioGroup_type)).check(R.id.radio_type_1);
		assertEquals(View.VISIBLE, newGame.findViewById(R.id.linearLayout_4dan).getVisibility());
		assertEquals(View.VISIBLE, newGame.findViewById(R.id.linearLayout_teban).getVisibility());
		select(newGame, R.id.spinner_comtype, 2);
		// Spinner positions 2 and 4 are saved as comType4dan 2 and comLevel4dan 5, so the level is
		// one more than its position.
		select(newGame, R.id.spinner_comlevel, 4);
		newGame.findViewById(2).performClick();

		MainActivity.GameSettings s = saved(newGame);
		assertArrayEquals(new int[] { 1, 1, 2, 5 }, new int[] { s.gameMode, s.vsTypeServer, s.comType4dan, s.comLevel4dan });
	}
}
