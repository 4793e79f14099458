package jp.co.daldaro.AnKShogi.event;

import android.graphics.PointF;

/**
 * Subclasses must handle touch down, touch up and cancel; move handling is optional.
 */
public abstract class TouchEventHandler 
{
	abstract public int getMode();
	abstract public void onTouchDown();
	abstract public void onTouchUp();
	abstract public void onCancel();

	public void onTouchMove(PointF to, PointF from){}	//	サブクラスで必要な場合のみoverride
	
}
