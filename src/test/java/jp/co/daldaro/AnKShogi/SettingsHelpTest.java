/*
 * Checks the settings screen and the help screen under Robolectric. The settings test toggles
 * every check box, closes the screen and reads the saved display settings back, then opens a new
 * screen to compare its boxes. The help tests press the page, back and forward buttons of the web
 * view, adding history entries themselves as click does, and check which URLs the web view client
 * hands to other programs as intents. Both restore the default locale after each test.
 */
package jp.co.daldaro.AnKShogi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {
	/**
	 * Read when the test object is made, before a test changes the locale.
	 */
	private final Locale savedLocale = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(savedLocale);
	}

	/** The close button (id 1), then the ten check boxes. */
	private static ViewGroup rows(SettingActivity a) {
		// The close button's parent holds all eleven rows.
		return (ViewGroup) ((ViewGroup) a.findViewById(1).getParent());
	}

	@Test
	public void everyDisplaySettingIsChangedAndKeptAcrossRestarts() {
		MainActivity.DisplaySettings before = new MainActivity.DisplaySettings();
		before.banType = 3;
		// These two values have no check box; the test checks that saving from the screen keeps
		// them.
		before.playSpeed = 2500L;
		MainActivity.saveDisplaySettings(RuntimeEnvironment.getApplication(), before);

		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		ViewGroup rows = rows(controller.get());
		// One close button plus ten check boxes.
		assertEquals(11, rows.getChildCount());
		for (int i = 1; i < rows.getChildCount(); i++) {
			((CheckBox) rows.getChildAt(i)).toggle();
		}
		controller.get().findViewById(1).performClick();
		assertTrue(controller.get().isFinishing());
		// The settings are read back only after the screen has gone through pause, stop and
		// destroy.
		controller.pause().stop().destroy();

		MainActivity.DisplaySettings s = new MainActivity.DisplaySettings();
		MainActivity.loadDisplaySettings(controller.get(), s);
		// Every box was toggled, so each field differs from what was saved; the expected values
		// mean sasiteVibrate was saved off and the other nine on.
		boolean[] flipped = { !s.soundSE, !s.soundYomiage, s.sasiteVibrate, !s.autoZoom, !s.twoFingerTapZoom,
				!s.dispTebanMark, !s.dispOteAlert, !s.dispColRow, !s.dispGuideMark, !s.dispLastMark };
		assertArrayEquals(new boolean[] { true, true, true, true, true, true, true, true, true, true }, flipped);
		assertEquals(3, s.banType);
		assertEquals(2500L, s.playSpeed);

		ViewGroup again = rows(Robolectric.buildActivity(SettingActivity.class).setup().get());
		// The rows of the destroyed screen still hold their states, so a new screen must show the
		// same states.
		for (int i = 1; i < again.getChildCount(); i++) {
			assertEquals(((CheckBox) rows.getChildAt(i)).isChecked(), ((CheckBox) again.getChildAt(i)).isChecked());
		}
	}

	private static WebView webView(HelpActivity help) {
		return (WebView) ((ViewGroup) help.findViewById(R.id.frameLayout1)).getChildAt(0);
	}

	/** A page a click loads enters the history, as in a real WebView. */
	private static void click(HelpActivity help, int id) {
		help.findViewById(id).performClick();
		// Buttons 3 to 5 load a page; buttons 1 and 2 move through the history, so nothing is
		// added for them.
		if (id >= 3 && id <= 5) {
			shadowOf(webView(help)).pushEntryToHistory(shadowOf(webView(help)).getLastLoadedUrl());
		}
		// Idling runs any updates the click posted before the caller checks the buttons.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void helpPagesFollowTheButtonsAndTheHistory() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView web = webView(help);
		// The default test locale is English, so the English asset folder is used.
		assertEquals("file:///android_asset/en/00.html", shadowOf(web).getLastLoadedUrl());

		// Runs the client's page-load callbacks for the first page before any button is pressed.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		click(help, 3);
		// With one entry in the history the back button (1) is disabled.
		assertFalse(help.findViewById(1).isEnabled());
		click(help, 4);
		assertEquals("file:///android_asset/en/01.html", web.getUrl());
		click(help, 5);
		assertEquals("file:///android_asset/en/02.html", web.getUrl());
		assertTrue(help.findViewById(1).isEnabled());
		assertFalse(help.findViewById(2).isEnabled());

		click(help, 1);
		assertEquals("file:///android_asset/en/01.html", web.getUrl());
		// The test reports the page finished before it expects the forward button (2) to be
		// enabled.
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		assertTrue(help.findViewById(2).isEnabled());
		click(help, 2);
		assertEquals("file:///android_asset/en/02.html", web.getUrl());
		// Button 7 closes the help screen.
		click(help, 7);
		assertTrue(help.isFinishing());
	}

	private static String leave(HelpActivity help) {
		Intent intent = shadowOf(help).getNextStartedActivity();
		// Gives action and data of the next started intent, or null when none was started.
		return intent == null ? null : intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void siteMailAndTelephoneLinksLeaveTheProgramInItsLanguage() {
		Locale.setDefault(Locale.JAPAN);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		WebView web = webView(help);
		// With the Japanese locale the pages come from the jp asset folder.
		assertEquals("file:///android_asset/jp/00.html", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A mail link is handled by the client and becomes an ACTION_SENDTO intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:support@example.com"));
		assertEquals(Intent.ACTION_SENDTO + " mailto:support@example.com", leave(help));
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:+81-00-0000-0000"));
		assertEquals(Intent.ACTION_VIEW + " tel:+81-00-0000-0000", leave(help));
		// A local page is left to the web view, so no intent is started.
		assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/jp/01.html"));
		assertNull(leave(help));
		// Button 6 opens the list of other programs in the browser.
		help.findViewById(6).performClick();
		assertEquals(Intent.ACTION_VIEW + " https://apps.example/sp/app/listF/?from=kanas100&lang=ja", leave(help));
		// No mail program: the help screen stays.
		shadowOf(help.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:support@example.com"));
		assertFalse(help.isFinishing());
	}
}
