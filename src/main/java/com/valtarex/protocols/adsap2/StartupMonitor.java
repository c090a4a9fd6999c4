package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

/**
 * Class which co-ordinates the starting and stopping of the ADSAP server.
 *
 * A call to {@link #startupComplete} causes the {@link #waitUntilStartupComplete}
 * method to return.  A call to {@link #executionComplete} causes the
 * {@link #waitUntilExcecutionComplete} method to return.
 *
 * If {@link #executionComplete} is called before startup was marked complete,
 * an error is logged and startup is marked complete as well, so that threads
 * waiting for startup can also continue.
 */
class StartupMonitor {

	/** Reference to the server with which this class is associated. */
	final Adsap2Server server;

	/** Flag which monitors completion of the startup method. */
	private boolean startupDone;

	/** Flag which monitors completion of the shutdown method. */
	private boolean executionDone;

	/** Constructs the startup monitor. */
	public StartupMonitor(final Adsap2Server server) {
		this.server = server;
		startupDone = false;
		executionDone = false;
	}

	/** Blocks until startup is indicated to be complete. */
	public synchronized void waitUntilStartupComplete() {
		Trace.logInfo(messages[1], messages[11]);
		while (!startupDone) {
			try {
				Trace.logInfo(messages[1], messages[10]);
				wait();
			} catch (InterruptedException ie) {
				Trace.logInfo(messages[1], messages[9]);
			}
		}
		Trace.logInfo(messages[1], messages[8]);
	}

	/** Blocks until execution is indicated to be complete. */
	public synchronized void waitUntilExcecutionComplete() {
		Trace.logInfo(messages[1], messages[5]);
		while (!executionDone) {
			try {
				Trace.logInfo(messages[1], messages[4]);
				wait();
			} catch (InterruptedException ie) {
				Trace.logInfo(messages[1], messages[6]);
			}
		}
		Trace.logInfo(messages[1], messages[7]);
	}

	/** Marks startup as complete and wakes the waiting threads. */
	public synchronized void startupComplete() {
		Trace.logInfo(messages[1], messages[0]);
		startupDone = true;
		notifyAll();
	}

	/** Marks execution as complete and wakes the waiting threads. */
	public synchronized void executionComplete() {
		Trace.logInfo(messages[1], messages[2]);
		if (! startupDone) {
			Trace.logError(messages[1], messages[3]);
			startupDone = true;
		}
		executionDone = true;
		notifyAll();
	}


	/*
	 * Obfuscated message strings, decoded by stringToChars and
	 * decodeString when the class is loaded.
	 */
	private static final String[] messages = { decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")) };

	/*
	 * This function takes string as the input and returns its
	 * characters; for strings shorter than two characters the first
	 * character is XORed with a fixed key.
	 */
	private static char[] stringToChars(final String s) {
		char [] charArr = s.toCharArray();
		if(charArr.length == 1) {
			charArr[0] ^= 0x4b;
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
				g = 112;
				break;
			case 1:
				g = 31;
				break;
			case 2:
				g = 29;
				break;
			case 3:
				g = 97;
				break;
			default:
				g = 75;
			}
			out[b] = (char)(enc[b] ^ g);
		}
		return new String(out).intern();
	}
}
