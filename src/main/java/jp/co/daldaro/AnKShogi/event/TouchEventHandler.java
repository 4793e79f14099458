package jp.co.daldaro.AnKShogi.event;

import android.graphics.PointF;

/**
 * Subclasses must handle the start and end of their work and the update on every frame; tap
 * handling is optional.
 */
public abstract class TouchEventHandler 
{
	abstract public int getMode();
	abstract public void endWork();
	abstract public void update();
	abstract public void startWork();

	public void handleSingleTap(PointF to, PointF from){}	//	サブクラスで必要な場合のみoverride
	
}
