package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

/**
 * This class monitors a single session with a remote ADSAP client.  One of these objects is created
 * for each connection from the client.  The class contains its own dedicated thread which sets up
 * the SSL socket, processes incoming requests, and stops the connection when the session fails
 * or the connection is stopped.
 * In addition, the class records the time of the last activity over the connection.
 */
class ClientConnection implements Runnable {

	/** Reference to the server with which this class is associated. */
	final Adsap2Server server;

	/** The {@link SSLSocket} connected to the client. */
	private SSLSocket sslSocket;

	/** The plain {@link Socket} connected to the client. */
	private Socket socket;

	/**
	 * Thread which is monitored.  The {@link #run} method runs in this thread.
	 */
	private Thread thread;

	/*
	 * Time when activity last occured.  Activity occurs when the
	 * session is started and when a request has been processed.
	 */
	private long lastActivityTime;

	/**
	 * Constructs the ClientConnection object.  That is, it registers the connection with the server
	 * and spawns a thread which sets up the SSL connection to the ADSAP client and monitors it.
	 *
	 * @param server reference to the server with which this class is associated.
	 * @param socket plain (non-SSL) socket connected to the client.
	 */
	public ClientConnection(final Adsap2Server server, final Socket socket) {
		this.server = server;
		sslSocket = null;
		this.socket = null;
		thread = null;
		lastActivityTime = System.currentTimeMillis();
		this.socket = socket;

		// Make sure the server knows about this client so it can be shut down later if necessary
		server.addConnection(this);

		// start monitor thread
		startThread();
	}

	/** Retrieves the time when activity last occured on the connection (that is, when the connection
	 * was last considered active).  The time is specified in milliseconds since
	 * 1/1/1970.
	 */
	public synchronized long getLastActivityTime() {
		return (lastActivityTime);
	}

	/** "Touch" the activity timer. */
	private synchronized void touchActivity() {
		lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * Starts thread to monitor connection.
	 */
	private void startThread() {
		if (thread != null) {
			Trace.logError(messages[4], messages[12]);
			return;
		}

		thread = new Thread(this, messages[13] + socket.getInetAddress().getHostAddress() + "" + socket.getPort() + "");
		thread.start();
	}

	/** Call to stop connection. */
	public void stopConnection() {
		// If the thread is not running, just return
		if (thread == null) {
			Trace.logInfo(messages[4], messages[10]);
			return;
		}

		// Set thread to null so connection thread
		// will see this and exit
        Thread t;
		t = thread;
		thread = null;

		// Interrupt the thread, so that any lengthy sleep or
		// wait will be interrupted.
		if (t != null) {
			t.interrupt();
		}

		// Close the SSL socket if there is one, otherwise the plain socket,
		// which will interrupt any blocking calls such as reads
		if (sslSocket != null) {
			try {
				sslSocket.close();
			} catch (IOException ioe) {
				Trace.logError(messages[4], messages[9], ioe);
			}
		} else if (socket != null) {
			try {
				socket.close();
			} catch (IOException ioe) {
				Trace.logError(messages[4], messages[11], ioe);
			}
		}
		sslSocket = null;
		socket = null;

		// Tell the server that this connection will be going away
		server.removeConnection(this);
    }

	@Override
	public void run() {
		Adsap2Session session = null;

		if (thread == Thread.currentThread()) {
			// Set up the SSL stream, trying each of the server's keys in turn
			int n = 0;
			String hostAddress;
			X509Certificate[] certificates;

			hostAddress = socket.getInetAddress().getHostAddress();
			certificates = server.requestHandler.getCertificates(hostAddress);
			while (n < Adsap2Server.getPrivateKeys(server).size()) {
				try {
					sslSocket = (SSLSocket) SSLHelper.getSSLSocketFactory((PrivateKey) Adsap2Server.getPrivateKeys(server).get(n),
							(X509Certificate[]) Adsap2Server.getCertificateChains(server).get(n), certificates).createSocket(socket,
							hostAddress, socket.getPort(), true);
					break;
				} catch (IOException e) {
					Trace.logError(messages[4], messages[7] + n, e);
				}
				n++;
			}

			if (sslSocket == null) {
				// No suitable socket factory was found
				Trace.logError(messages[4], messages[6]);
				stopConnection();
				return;
			}

			// Release reference to socket after SSL socket has been created, as we won't need it again
			socket = null;
			sslSocket.setEnabledCipherSuites(Adsap2Server.getCiphers(server));
			sslSocket.setEnableSessionCreation(true);
			sslSocket.setNeedClientAuth(true);
			sslSocket.setUseClientMode(false);

			// Start a new session handler
			try {
				Trace.logInfo(messages[4], messages[3]);
				session = new Adsap2Session(sslSocket);
				session.startSession();
			} catch (Exception e) {
				Trace.logError(messages[4], messages[2], e);
				// Couldn't start new session.
				stopConnection();
				return;
			}
		}

		// Start with an active session
		touchActivity();

		// Start processing transaction requests
		while (thread == Thread.currentThread()) {
			Trace.logInfo(messages[4], messages[1]);
			try {
				session.processRequest(server.requestHandler);
				touchActivity();
			} catch (ExceptionRequestFailed e) {
				Trace.logError(messages[4], messages[8], e);
				stopConnection();
				return;
			} catch (ExceptionNotSupported e) {
				Trace.logError(messages[4], messages[0], e);
				stopConnection();
				return;
			} catch (IOException e) {
				Trace.logError(messages[4], messages[5], e);
				stopConnection();
				return;
			}
		}
	}

	/*
	 * Obfuscated message strings, decoded by stringToChars and
	 * decodeString when the class is loaded.
	 */
	private static final String[] messages = { decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars(""))
			, decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")) };

	/*
	 * This function takes string as the input and returns its
	 * characters; for strings shorter than two characters the first
	 * character is XORed with a fixed key.
	 */
	private static char[] stringToChars(final String s) {
		char [] charArr = s.toCharArray();
		if(charArr.length < 2) {
			charArr[0] ^= 0x73;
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
				g = 78;
				break;
			case 1:
				g = 64;
				break;
			case 2:
				g = 32;
				break;
			case 3:
				g = 88;
				break;
			default:
				g = 115;
			}
			out[b] = (char)(enc[b] ^ g);
		}
		return new String(out).intern();
	}
}
