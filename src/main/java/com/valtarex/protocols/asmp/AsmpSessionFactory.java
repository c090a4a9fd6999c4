/*
 * Pool factory for ASMP sessions, keyed by host. makeObject hands back the key itself, so
 * destroyObject, validateObject and passivateObject pass over a String value. Real sessions come
 * from createSession, which resolves the host, starts a ThreadAsmpSession and closes it again if
 * start-up fails. closeSession is the teardown path that both createSession and destroyObject use.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

class AsmpSessionFactory extends Observable implements KeyedPoolableObjectFactory {
	static private String[] strings = {
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars(""))};

	private AsmpSessionFactory() {
	}

	@Override
	public Object makeObject(Object picKey) {
		return picKey;
	}

	public ThreadAsmpSession createSession(String daspClientHint) throws UnknownHostException, IOException {
		Trace.logInfo(strings[2], strings[0] + daspClientHint + "");
		InetAddress address = InetAddress.getByName(daspClientHint);
		ThreadAsmpSession daspSession = new ThreadAsmpSession(address, false, 30000, AnonymousAsmpConnectionPool.getMinSessions(), AnonymousAsmpConnectionPool
				.getMaxSessions());
		try {
			boolean sessionStarted = daspSession.startSession();

			if (!sessionStarted) {
				throw new IOException(strings[1]);
			}
		} catch (IOException e) {
			closeSession(daspSession);
			throw e;
		}
		return daspSession;
	}

	@Override
	public void destroyObject(Object key, Object object) {
		if (object == null) {
			return;
		}
		if (object instanceof String) {
			return;
		}
		ThreadAsmpSession daspSession = (ThreadAsmpSession) object;

		Trace.logInfo(strings[2], strings[6] + (String) key + "");

		closeSession(daspSession);
	}

	@Override
	public boolean validateObject(Object key, Object object) {
		if (object == null) {
			return false;
		}
		if (object instanceof String) {
			return true;
		}
		ThreadAsmpSession daspSession = (ThreadAsmpSession) object;

		if ((daspSession == null) || (key == null)) {
			Trace.logInfo(strings[2], strings[4]);
			return false;
		} else {
			final int sessionStatus = daspSession.getSessionStatus();
			// Only status 2 counts as usable; any other value logs the target address, notifies
			// observers with the session and fails validation.
			boolean sessionStatusOk = (sessionStatus == 2);
			if (sessionStatusOk) { 
				return true;
			}
			Trace.logInfo(strings[2], strings[3] + (daspSession.getTargetAddress().getHostAddress()) + "");
			notifyObservers(daspSession);
			return false;
		}
	}

	@Override
	public void activateObject(Object arg0, Object arg1) {
	}

	@Override
	public void passivateObject(Object key, Object object) {
		if (object == null) {
			return;
		}
		if (object instanceof String) {
			return;
		}
		final ThreadAsmpSession daspSession = (ThreadAsmpSession) object;
		daspSession.setUsername(null);
	}

	@Override
	public void notifyObservers(Object arg) {
		// java.util.Observable only delivers after setChanged, so every call reaches the
		// observers.
		this.setChanged();
		super.notifyObservers(arg);
	}

	private static void closeSession(ThreadAsmpSession daspSession) {
		if (daspSession == null) {
			return;
		}
		try {
			daspSession.logout();
		} catch (ExceptionRequestFailed e) {
			Trace.logInfo(strings[2], strings[5]);
		} finally {
			daspSession.stopThread();
		}
	}

	AsmpSessionFactory(PoolAccessHelper daspAnonSessionFactory) {
		// The helper argument is not kept; this only runs the private constructor.
		this();
	}

	private static char[] toXorChars(final String stringToXor) {
		char[] xorChars = stringToXor.toCharArray();
		// Only a one-char string is XORed with 0x78 here; longer ones go to decrypt unchanged.
		if (xorChars.length == 1) {
			xorChars[0] = (char) ((int) xorChars[0] ^ 0x78);
		}
		return xorChars;
	}

	// Decodes a string obfuscated with a repeating five-key XOR.
	private static String decrypt(final char[] obChars) {
		final char[] keys = {'U', '}', '"', 'j', 'x'};
		final int intLength = obChars.length;
		for (int i1 = 0; i1 < intLength; i1++) {
			obChars[i1] = (char) ((int) obChars[i1] ^ keys[i1 % keys.length]);
		}
		return new String(obChars).intern();
	}
}
