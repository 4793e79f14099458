/*
 * Shows the app's launcher icon on black as a logo screen and runs 1000 ms alpha animations on it,
 * fading in on creation and out in fadeOut; the listener and runnable objects created here get
 * this activity, and startMain hands over to MainActivity.
 */
package jp.co.daldaro.AnKShogi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Launcher: fades the logo in, waits a second, fades it out, then starts MainActivity.
 */
public class LogoActivity extends Activity {
	View logoView = null;
	Handler handler = new Handler();
	/**
	 * One instance for the activity's life, since removeCallbacks in onDestroy drops only posts of
	 * this same object.
	 */
	Runnable fadeOutRunnable = new LogoFinishRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ShogiUtils.logTrace(getLocalClassName() + "::onCreate");
		super.onCreate(savedInstanceState);

		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
		imageView.setBackgroundColor(Color.BLACK);
		logoView = imageView;
		setContentView(logoView);

		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(1000);
		fadeIn.setAnimationListener(new LogoDelayedStartListener(this));
		logoView.startAnimation(fadeIn);
	}

	void fadeOut() {
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(1000);
		fadeOut.setAnimationListener(new LogoFadeOutListener(this));
		logoView.startAnimation(fadeOut);
	}

	void startMain() {
		startActivity(new Intent(this, MainActivity.class));
		// finish takes the logo off the back stack, so Back from the title screen does not return
		// here.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Leaving before the logo ends starts nothing.
		handler.removeCallbacks(fadeOutRunnable);
		super.onDestroy();
	}
}
