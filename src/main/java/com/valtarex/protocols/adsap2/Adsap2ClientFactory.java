package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * Object factory for creating and closing {@link Adsap2Client} objects.
 *
 * This class, in conjunction with {@link Adsap2ConnectionPool}, implements a pooling mechanism
 * for connections to remote servers running the ADSAP protocol.
 */
class Adsap2ClientFactory extends Observable implements KeyedPoolableObjectFactory {

	private Adsap2ClientFactory() {
	}

	/**
	 * {@inheritDoc}
	 * @see org.apache.commons.pool.KeyedPoolableObjectFactory#activateObject(java.lang.Object, java.lang.Object)
	 */
	public void activateObject(final Object key, final Object object) {
	}

	/**
	 * Returns the supplied key itself as the pooled object.  Sessions to the remote
	 * server are set up separately by {@link #createSession}.
	 *
	 * @param key the pool key.
	 * @return the key.
	 */
	public Object makeObject(final Object key) {
		return key;
	}

	/**
	 * This method closes an active session to an remote ADSAP server, and cleans up the connection.
	 * The associated {@link Adsap2Client} object ceases to be established.  It is the caller's
	 * responsibility to stop using the object beyond this point.
	 *
	 * @param key key indicating what connection the supplied object is associated with.
	 * @param object the {@link Adsap2Client} object to destroy.
	 */
	public void destroyObject(final Object key, final Object object) {
		if (object == null || object instanceof Adsap2Key) {
			return;
		}
		final Adsap2Client client = (Adsap2Client) object;
		final Adsap2Key k = (Adsap2Key) key;

		// Stop the session, so that the connection is cleanly deleted
		Trace.logInfo(messages[2], messages[0] + k.getAddress() + "");
		synchronized (Adsap2ConnectionPool.getActiveClients()) {
			Adsap2ConnectionPool.getActiveClients().remove(client);
			Adsap2ConnectionPool.getClientsToClose().remove(client);
		}

		if (client != null) {
			try {
				client.stopSession();
			} catch (ExceptionRequestFailed e) {
				Trace.logError(messages[2], messages[1], e);
			} catch (IOException ioe) {
				Trace.logError(messages[2], messages[1], ioe);
			}
		}
	}

	/**
	 * This method sets up the initial session between this client, and the remote server indicated
	 * in the key.
	 *
	 * @param k indicates the IP address of the remote ADSAP server to do a connection to.
	 * @return the resulting Adsap2Client object.
	 * @throws IOException
	 * @throws UnknownHostException
	 */
	public Adsap2Client createSession(final Adsap2Key k) throws UnknownHostException,
			IOException, ExceptionRequestFailed {
		// Establish session with remote server
		if (k == null) {
			throw new IOException(messages[6]);
		}
		Trace.logInfo(messages[2], messages[8] + k.getAddress() + "");
		final InetAddress address = InetAddress.getByName(k.getAddress());
		final Adsap2Client c = new Adsap2Client(address, k.getPrivateKey(),
				k.getClientCertificateChain(), k.getTrustedCertificateChain());
		c.establishSession();
		Trace.logInfo(messages[2], messages[7]);
		synchronized (Adsap2ConnectionPool.getActiveClients()) {
			Adsap2ConnectionPool.getActiveClients().put(c, k);
		}
		return c;
	}

	/**
	 * Verifies that a Adsap2Client object is ready for use.
	 *
	 * @see org.apache.commons.pool.KeyedPoolableObjectFactory#validateObject(java.lang.Object, java.lang.Object)
	 */
	public boolean validateObject(final Object key, final Object object) {
		if (object == null || object instanceof Adsap2Key) {
			return (object != null);
		}
		final Adsap2Client client = (Adsap2Client) object;
		final Adsap2Key k = (Adsap2Key) key;

		if (client == null || k == null) {
			Trace.logInfo(messages[2], messages[5]);
			return false;
		}

		// If session is no longer active, return false
		if (!client.isSessionActive()) {
			Trace.logInfo(messages[2], messages[3] + k.getAddress() + "");
			return false;
		}

		//
		// If the client has been marked as cleared in the pool, return false,
		// so that this client session will be destroyed
		//
		synchronized (Adsap2ConnectionPool.getActiveClients()) {
			if (Adsap2ConnectionPool.getClientsToClose().get(client) != null) {
				Trace.logInfo(messages[2], messages[4] + k.getAddress() + "");
				return (false);
			}
		}

		// Session is still active, and has not been cleared from the pool, so return
		return true;
	}

	/** {@inheritDoc}
	 * @see org.apache.commons.pool.KeyedPoolableObjectFactory#passivateObject(java.lang.Object, java.lang.Object)
	 */
	public void passivateObject(final Object key, final Object object) {
	}

	/** Marks this object as changed and notifies any observers.
	 */
	 @Override
	 public void notifyObservers(final Object o){
	  setChanged();
	  super.notifyObservers(o);
	 }

	/*
	 * Obfuscated message strings, decoded by stringToChars and
	 * decodeString when the class is loaded.
	 */
	private static final String[] messages = { decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")) };

	/*
	 * This function takes string as the input and returns its
	 * characters; for strings shorter than two characters the first
	 * character is XORed with a fixed key.
	 */
	private static char[] stringToChars(final String s) {
		char [] charArr = s.toCharArray();
		if(charArr.length == 1) {
			charArr[0] ^= 0x25;
		}
		return charArr;
	}

	/*
	 * This function takes chracter array as the input and makes use of a
	 * repeating XOR key to decode the character array and returns the interned string.
	 */
	private static String decodeString(final char[] enc) {

		char[] out = new char[enc.length];
		char g= 64;
		byte mlt = 5;
		for (int b=0, h=enc.length; b<h; b++) {
			switch (b % mlt) {
			case 0:
				g = 83;
				break;
			case 1:
				g = 12;
				break;
			case 2:
				g = 25;
				break;
			case 3:
				g = 108;
				break;
			default:
				g = 37;
			}
			out[b] = (char)(enc[b] ^ g);
		}
		return new String(out).intern();
	}
}
