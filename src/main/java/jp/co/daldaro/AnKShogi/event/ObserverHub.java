/*
 * Calls each listed observer's onNotify in list order; addObserver and removeObserver hand the
 * work to the observer, which edits this list and its own back-reference.
 */
package jp.co.daldaro.AnKShogi.event;

import java.util.ArrayList;

public class ObserverHub 
{
	public ArrayList<Observer> observers = new ArrayList<Observer>();

	public void notifyObservers()
	{
		for (int i = 0; i < this.observers.size(); i++)
		{
			observers.get(i).onNotify();
		}
	}
	
	/**
	 * オバーバーを登録します
	 * @param observer　追加するオバーバー	
	 * 
	 */
	public void addObserver(Observer observer)
	{
		observer.attach(this);
	}
	
	public void removeObserver(Observer observer)
	{
		observer.detach();
	}
	
	
}
