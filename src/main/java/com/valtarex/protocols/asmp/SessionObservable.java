package com.valtarex.protocols.asmp;

import java.util.Observable;

/**
 * The observable part of an ASMP session: observers are told of notifications
 * and of a lost connection.
 */
class SessionObservable extends Observable
{
	SessionObservable(ThreadAsmpSession session)
	{
	}

	/**
	 * Tells every observer; the hint is passed as the update argument.
	 */
	public void notifyObservers(Object hint)
	{
		setChanged();
		super.notifyObservers(hint);
	}
}
