/*
 * First-in, first-out queue of pending requests backed by a Vector, with each method locking the
 * queue. getFirst peeks without removing, and remove always drops the first element whatever its
 * argument.
 */
package com.renvanex.gamebox.socket;

import java.util.Vector;

public class MsgQueue
{
	private Vector mQueue = new Vector();

	public MsgQueue()
	{

	}

	public synchronized void add(Object o)
	{
		mQueue.addElement(o);
	}

	public synchronized Object getFirst()
	{
		return mQueue.size() == 0 ? null : mQueue.firstElement();
	}
	
	public synchronized void remove(Object o)
	{
		// Throws on an empty queue, so call it only after getFirst has returned an element.
		if(mQueue != null)
		mQueue.removeElementAt(0);
	}
}
