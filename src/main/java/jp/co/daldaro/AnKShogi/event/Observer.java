/*
 * Registers an observer with one hub at a time: attach detaches from any earlier hub first, and
 * the weak back-reference lets detach find its list without keeping the hub alive.
 */
package jp.co.daldaro.AnKShogi.event;

import java.lang.ref.WeakReference;

/**
 * 
 * 変更通知を受け取る
 */
public abstract class Observer
{
	private WeakReference<ObserverHub> hub = null;
	
	public void detach()
	{
		if(this.hub != null)
		{
			ObserverHub hub = this.hub.get();
			if(hub != null)
			{	//	本体の通知リストから自信を削除
				hub.observers.remove(this);		
			}
			
			// Cleared even when the hub was already collected.
			this.hub = null;
		}
		
	}
	
	public void attach(ObserverHub hub)
	{
		this.detach();
		hub.observers.add(this);
		this.hub = new WeakReference<ObserverHub>(hub);
	}
	
	
	
	/**
	 * 変更があったことを通知します
	 */
	public abstract void onNotify();
	
	
}
