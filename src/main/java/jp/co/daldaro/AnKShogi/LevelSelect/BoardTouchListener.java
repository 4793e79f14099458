/*
 * Forwards every touch on the board to the level view as a TouchTask passed to queueEvent, and
 * reports each event as consumed.
 */
package jp.co.daldaro.AnKShogi.LevelSelect;

import android.view.MotionEvent;
import android.view.View;

class BoardTouchListener implements View.OnTouchListener
{
	final LevelSelectView levelView;
	
	BoardTouchListener(final LevelSelectView levelView)
	{
		this.levelView = levelView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		levelView.queueEvent(levelView.new TouchTask(event));
		return true;
	}
}
