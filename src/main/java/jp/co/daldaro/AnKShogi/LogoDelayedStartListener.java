package jp.co.daldaro.AnKShogi;

import android.view.animation.Animation;

class LogoDelayedStartListener implements Animation.AnimationListener{
	final LogoActivity logoActivity;
	LogoDelayedStartListener(LogoActivity logoActivity) {
		this.logoActivity = logoActivity;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		this.logoActivity.handler.postDelayed(this.logoActivity.fadeOutRunnable, 1000);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
