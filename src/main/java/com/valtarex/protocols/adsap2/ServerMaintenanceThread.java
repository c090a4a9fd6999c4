package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

class ServerMaintenanceThread extends ThreadContinuous {

	private boolean suspended = false;

	/** Reference to the server with which this class is associated. */
	final Adsap2Server server;

	/** Constructs the session maintenance thread. */
	ServerMaintenanceThread(final Adsap2Server server, final long sleepTime) {
		super(sleepTime);
		this.server = server;
	}

	/** Checks the server's sessions for inactivity, unless the thread is suspended. */
	protected void performTask() {
		if (!suspended) {
			Adsap2Server.closeInactiveConnections(server);
		}
	}

	/** Suspends the inactivity check. */
	public void suspendThread() {
		Trace.logInfo(messages[1], messages[2]);
		suspended = true;
	}

	/** Resumes the inactivity check. */
	public void resumeThread() {
		Trace.logInfo(messages[1], messages[0]);
		suspended = false;
	}

	/*
	 * Obfuscated message strings, decoded by stringToChars and
	 * decodeString when the class is loaded.
	 */
	private static final String[] messages = { decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")) };

	/*
	 * This function takes string as the input and returns its
	 * characters; for strings shorter than two characters the first
	 * character is XORed with a fixed key.
	 */
	private static char[] stringToChars(final String s) {
		char [] charArr = s.toCharArray();
		if(charArr.length == 1) {
			charArr[0] ^= 0x2a;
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
				g = 93;
				break;
			case 1:
				g = 75;
				break;
			case 2:
				g = 105;
				break;
			case 3:
				g = 103;
				break;
			default:
				g = 42;
			}
			out[b] = (char)(enc[b] ^ g);
		}
		return new String(out).intern();
	}
}
