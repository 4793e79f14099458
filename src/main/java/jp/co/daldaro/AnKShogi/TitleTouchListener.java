package jp.co.daldaro.AnKShogi;

import android.view.MotionEvent;
import android.view.View;

class TitleTouchListener implements View.OnTouchListener {
	final ShogiGLView view;
	TitleTouchListener(ShogiGLView view) {
		this.view = view;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Queue touch events to be passed to the renderer.
		view.queueEvent(view.new TouchEventTask(event));
		return true;
	}
}
