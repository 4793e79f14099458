package jp.co.daldaro.AnKShogi;

import android.view.View;
import android.view.animation.Animation;

class LogoFadeOutListener implements Animation.AnimationListener{
	final LogoActivity logoActivity;
	LogoFadeOutListener(LogoActivity logoActivity) {
		this.logoActivity = logoActivity;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		this.logoActivity.logoView.setVisibility(View.INVISIBLE);
		this.logoActivity.startMain();
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
}
