/*
 * Shows the bundled help pages in a WebView framed by a bottom row of image buttons and one header
 * button. onCreate inflates the layout, builds the buttons, then creates the WebView with its own
 * client and loads the start page from a language-specific asset folder. Every button routes
 * through onClick by its view id: ids 1 and 2 step through the WebView history, 3 to 5 load fixed
 * pages, 6 opens an outside page and 7 closes the activity. Each finished page load calls back
 * into updateNavButtons, which reads the history to enable or disable back and next.
 */
package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class HelpActivity extends Activity implements View.OnClickListener
{
	/**
	 * Created in onCreate and null until then, which updateNavButtons and onClick check for.
	 */
	private WebView webView = null;
	/**
	 * Every button built by addNavButton, in creation order; updateNavButtons walks it to find ids
	 * 1 and 2.
	 */
	private ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();

	private class HelpWebViewClient extends WebViewClient
	{
		/**
		 * Runs after every completed load, including those started by goBack and goForward, so the
		 * back and next buttons track the history after each move.
		 */
		@Override
		public void onPageFinished(WebView view, String url)
		{
			ShogiUtils.logTrace(this.toString() + "::onPageFinished");
			super.onPageFinished(view, url);
			
			updateNavButtons();
		}

		/**
		 * A substring test picks the handler, with mailto checked before tel. Either match is
		 * handed to another app, and true is returned so the WebView never loads it. If no app
		 * takes the intent, the error is logged and the page stays as it was. All other URLs get
		 * the default behaviour.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Intent intent = null;
			 
			if (url.contains("mailto"))
			{
				intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ShogiUtils.logError(e.toString());
				}
				return true;
			}
			else if (url.contains("tel"))
			{
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ShogiUtils.logError(e.toString());
				}
				return true;
			}
			else
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	}

	/**
	 * The id must be 1 to 7. Each id selects its three images, and the layout size is read from
	 * the first of them, so the button is exactly as large as that bitmap in pixels.
	 */
	private ImageButton createNavButton(int id)
	{
		ImageButton button = new ImageButton(this);
		button.setOnClickListener(this);
		button.setId(id);
		
		Bitmap bitmap_a = null;
		Bitmap bitmap_b = null;
		Bitmap bitmap_c = null;
		
		StateListDrawable buttonImages = new StateListDrawable();

		// The display's scaledDensity is used below to turn the 2-unit margins into pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		switch (id)
		{
		case 1:
			bitmap_a = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_back_a);
			bitmap_b = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_back_b);
			bitmap_c = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_back_c);
			break;
		case 2:
			bitmap_a = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_next_a);
			bitmap_b = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_next_b);
			bitmap_c = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_next_c);
			break;
		case 3:
			bitmap_a = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_start_a);
			bitmap_b = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_start_b);
			bitmap_c = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_start_c);
			break;
		case 4:
			bitmap_a = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_sousa_a);
			bitmap_b = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_sousa_b);
			bitmap_c = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_sousa_c);
			break;
		case 5:
			bitmap_a = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_rule_a);
			bitmap_b = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_rule_b);
			bitmap_c = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_rule_c);
			break;
		case 6:
			bitmap_a = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_site_a);
			bitmap_b = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_site_b);
			bitmap_c = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_help_site_c);
			break;
		case 7:
			bitmap_a = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_back_s_a);
			bitmap_b = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_back_s_b);
			bitmap_c = BitmapFactory.decodeResource(getResources(), R.drawable.bar_btn_back_s_c);
			break;
		}

		// A StateListDrawable uses the first entry whose states match, so pressed is added before
		// enabled. The empty set matches anything and is added last, which makes it the image a
		// disabled button shows.
		buttonImages.addState(new int[] {android.R.attr.state_pressed}, new BitmapDrawable(bitmap_b));
		buttonImages.addState(new int[] {android.R.attr.state_enabled}, new BitmapDrawable(bitmap_a));
		buttonImages.addState(new int[]	{}, new BitmapDrawable(bitmap_c));
		button.setBackgroundDrawable(buttonImages);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bitmap_a.getWidth(), bitmap_a.getHeight());
		layoutParams.gravity = Gravity.CENTER;
		// Weight 0 keeps the button at its bitmap size and leaves spare width to the spacers. For
		// example, a scaledDensity of 3.0 gives margins of 6 pixels on each side.
		layoutParams.weight = 0.0f;
		layoutParams.leftMargin = (int) (2.0f * metrics.scaledDensity);
		layoutParams.rightMargin = (int) (2.0f * metrics.scaledDensity);
		button.setLayoutParams(layoutParams);

		return button;
	}
	
	/**
	 * Registering in buttons here is what lets updateNavButtons reach the button later; children
	 * appear in call order.
	 */
	private void addNavButton(ViewGroup parentView, int id)
	{
		ImageButton button = createNavButton(id);
		buttons.add(button);
		parentView.addView(button);
	}
	
	/**
	 * Weight 1 makes the spacer take all leftover width in a horizontal LinearLayout, pushing the
	 * views after it to the far side.
	 */
	private View createSpacer()
	{
		View spacerView = new View(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutParams.weight = 1.0f;
		spacerView.setLayoutParams(layoutParams);
		return spacerView;
	}
	
	/**
	 * Needs the content view set first, since both layouts come from findViewById. Back and next
	 * sit at the left of the bottom bar, and the spacer pushes ids 3 to 6 to the right. In the
	 * header, the close button stays left with the spacer after it.
	 */
	private void setupButtons()
	{
		LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.linearLayout1);
		addNavButton(linearLayout, 1);
		addNavButton(linearLayout, 2);
		linearLayout.addView(createSpacer());
		addNavButton(linearLayout, 3);
		addNavButton(linearLayout, 4);
		addNavButton(linearLayout, 5);
		addNavButton(linearLayout, 6);
		
		LinearLayout headerLayout = (LinearLayout) this.findViewById(R.id.linearLayout_header);
		addNavButton(headerLayout, 7);
		headerLayout.addView(createSpacer());
	}
	
	/**
	 * Both folders hold pages with the same names, so onCreate and onClick only append the file
	 * name.
	 */
	private String getAssetBaseUrl()
	{
		if (MainActivity.isJapanese())
		{
			return "file:///android_asset/jp/";
		}
		else
		{
			return "file:///android_asset/en/";
		}
	}
	
	/**
	 * A button is enabled only while the WebView can move in its direction. For example, on the
	 * first page loaded with nothing ahead, both ids 1 and 2 end up disabled.
	 */
	public void updateNavButtons()
	{
		if (webView == null)
		{
			return;
		}
		
		for (int i = 0; i < buttons.size(); ++i)
		{
			ImageButton button = buttons.get(i);
			boolean enabled = false;
			
			if (button.getId() == 1)
			{
				if (webView.canGoBack())
				{
					enabled = true;
				}
			}
			else if (button.getId() == 2)
			{
				if (webView.canGoForward())
				{
					enabled = true;
				}
			}
			else
			{
				// only the back and next buttons follow the history state
				continue;
			}

			button.setEnabled(enabled);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ShogiUtils.logTrace(this.getLocalClassName() + "::onCreate");
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setTitle(R.string.Menu_Help);
		
		setContentView(R.layout.help);

		// Must follow setContentView because setupButtons looks views up in the inflated layout.
		setupButtons();

		FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.frameLayout1);
		webView = new WebView(this);
		// The client is attached before the first loadUrl, so the start page's finish already
		// updates the buttons. Until then, back and next keep the default enabled state of a new
		// ImageButton.
		webView.setWebViewClient(new HelpWebViewClient());

		frameLayout.addView(webView);

		webView.loadUrl(getAssetBaseUrl() + "00.html");
	}

	@Override
	public void onClick(View view)
	{
		ShogiUtils.logTrace(this.getLocalClassName() + "::onClick");
		if (webView == null)
		{
			return;
		}
		
		// Ids are the ones given in setupButtons.
		switch (view.getId())
		{
		case 1:
			webView.goBack();
			break;

		case 2:
			webView.goForward();
			break;

		case 3:
			webView.loadUrl(getAssetBaseUrl() + "00.html");
			break;

		case 4:
			webView.loadUrl(getAssetBaseUrl() + "01.html");
			break;

		case 5:
			webView.loadUrl(getAssetBaseUrl() + "02.html");
			break;

		case 6:
		{
			// Only the lang query parameter differs between the two languages.
			Uri uri;
			if (MainActivity.isJapanese())
			{
				uri = Uri.parse("https://apps.example/sp/app/listF/?from=kanas100&lang=ja");
			}
			else
			{
				uri = Uri.parse("https://apps.example/sp/app/listF/?from=kanas100&lang=en");
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		}

		// Header button; ends the activity and returns to whatever started it.
		case 7:
			finish();
			break;
		}
	}

	/**
	 * Each lifecycle override from here on only writes a trace line and calls through to the
	 * superclass.
	 */
	@Override
	protected void onDestroy()
	{
		ShogiUtils.logTrace(this.getLocalClassName() + "::onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		ShogiUtils.logTrace(this.getLocalClassName() + "::onPause");
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		ShogiUtils.logTrace(this.getLocalClassName() + "::onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		ShogiUtils.logTrace(this.getLocalClassName() + "::onResume");
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		ShogiUtils.logTrace(this.getLocalClassName() + "::onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		ShogiUtils.logTrace(this.getLocalClassName() + "::onStop");
		super.onStop();
	}
}
