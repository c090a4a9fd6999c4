package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * KeyedPoolableObjectFactory implementation designed to work with Strings,
 * using them as addresses and creating ThreadAsmpSessions accordingly.
 */
class AnonymousAsmpSessionFactory extends Observable implements KeyedPoolableObjectFactory {

	private static final String[] strings = { fromXorChars(toXorChars("")), //$NON-NLS-1$
			fromXorChars(toXorChars("")), //$NON-NLS-1$
			fromXorChars(toXorChars("")), //$NON-NLS-1$
			fromXorChars(toXorChars("")), //$NON-NLS-1$
			fromXorChars(toXorChars("")), //$NON-NLS-1$
			fromXorChars(toXorChars("")), //$NON-NLS-1$
			fromXorChars(toXorChars("")) }; //$NON-NLS-1$

	private AnonymousAsmpSessionFactory() {}

	/** @see org.apache.commons.pool.KeyedPoolableObjectFactory#makeObject(Object) */
	public Object makeObject(final Object key) {
		return key;
	}

	/**
	 * Creates a new session.
	 * @param keyAsObject A String object representing the appliance to connect to
	 * by IP address or hostname.
	 * @return A new session to the requested appliance.
	 * @throws UnknownHostException If the address could not be resolved.
	 * @throws IOException If an error occurs in starting the session.
	 */
	public ThreadAsmpSession createSession(final String keyAsObject) throws UnknownHostException, IOException {
		final ThreadAsmpSession newSession;
		Trace.logInfo(strings[0], strings[2] + keyAsObject + ""); //$NON-NLS-1$
		final InetAddress addr = InetAddress.getByName(keyAsObject);
		newSession = new ThreadAsmpSession(addr, false, 30000, AnonymousAsmpConnectionPool.getMinSessions(),
				AnonymousAsmpConnectionPool.getMaxSessions());
		try {
			if (!newSession.startSession()) {
				throw new IOException(strings[3]);
			}
		}
		catch (final IOException ioe) {
			AnonymousAsmpSessionFactory.closeSession(newSession);
			throw ioe;
		}
		return newSession;
	}

	/** @see org.apache.commons.pool.KeyedPoolableObjectFactory#destroyObject(Object,Object) */
	public void destroyObject(final Object key, final Object keyedObject) {
		if ((keyedObject == null) || (keyedObject instanceof String)) {
			return;
		}
		final ThreadAsmpSession sessionToClose = (ThreadAsmpSession) keyedObject;
		Trace.logInfo(strings[0], strings[1] + (String) key + ""); //$NON-NLS-1$
		AnonymousAsmpSessionFactory.closeSession(sessionToClose);
	}

	/**
	 * Validate an object from the pool before it's returned to the client.  Valid
	 * only if this object:
	 * <ul>
	 * <li>exists</li>
	 * <li>isn't closed</li>
	 * </ul>
	 * @return true if valid.
	 * @see org.apache.commons.pool.KeyedPoolableObjectFactory#validateObject(Object, Object)
	 */
	public boolean validateObject(final Object key, final Object keyedObject) {
		if ((keyedObject == null) || (keyedObject instanceof String)) {
			return keyedObject != null;
		}
		final ThreadAsmpSession sessionToValidate = (ThreadAsmpSession) keyedObject;
		if ((sessionToValidate == null) || (key == null)) {
			Trace.logInfo(strings[0], strings[5]);
			return false;
		}
		// only a session in status 2 is usable
		if (sessionToValidate.getSessionStatus() != 2) {
			Trace.logInfo(strings[0], strings[4] + sessionToValidate.getTargetAddress().getHostAddress() + ""); //$NON-NLS-1$
			// tell listeners this session has died
			notifyObservers(sessionToValidate);
			return false;
		}
		return true;
	}

	/** @see org.apache.commons.pool.KeyedPoolableObjectFactory#activateObject(Object,Object) */
	public void activateObject(final Object key, final Object keyedObject) {}

	/** @see org.apache.commons.pool.KeyedPoolableObjectFactory#passivateObject(Object,Object) */
	public void passivateObject(final Object key, final Object keyedObject) {
		if ((keyedObject == null) || (keyedObject instanceof String)) {
			return;
		}
		// we care about the session itself
		final ThreadAsmpSession sessionToPassivate = (ThreadAsmpSession) keyedObject;
		sessionToPassivate.setUsername(null);
	}

	@Override
	public void notifyObservers(final Object argument) {
		setChanged();
		super.notifyObservers(argument);
	}

	/**
	 * Closes the given Session.
	 * @param sess The Session to close.
	 */
	private static void closeSession(final ThreadAsmpSession sess) {
		if (sess == null) {
			return;
		}
		try {
			sess.logout();
		}
		catch (final ExceptionRequestFailed erf) {
			Trace.logInfo(strings[0], strings[6]);
		}
		finally {
			sess.stopThread();
		}
	}

	private static char[] toXorChars(final String source) {
		final char[] output = source.toCharArray();
		if (output.length == 1) {
			output[0] = (char) (output[0] ^ 0x53);
		}
		return output;
	}

	private static String fromXorChars(final char[] source) {
		for (int soi = 0, sourceLength = source.length; sourceLength > soi; ++soi) {
			int xorKey;
			switch (soi % 5) {
				case 0:
					xorKey = 0x24;
					break;

				case 1:
					xorKey = 0x42;
					break;

				case 2:
					xorKey = 0x5e;
					break;

				case 3:
					xorKey = 0x6c;
					break;

				default: // should only be 4
					xorKey = 0x53;
					break;
			}
			source[soi] = (char) (source[soi] ^ xorKey);
		}
		return new String(source).intern();
	}
}
