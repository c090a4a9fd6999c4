package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

/**
 * Thread that runs every so often to see if any TCP/IP connections need to be killed off. This class extends ThreadContinuous so that we are constantly looking for idle connections.
 */
class IdleConnectionReaper extends ThreadContinuous {
	final Adsap2Server server;
	private boolean suspended;

	private static final String[] STRINGS = {
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ) };

	/**
	 * Construct the reaper thread with the specified interval. It extends the ThreadContinuous class so we can manipulate it easily.
	 * 
	 * @param interval of time between reaps
	 */
	IdleConnectionReaper(Adsap2Server x, long interval) {
		super( interval );
		server = x;
		suspended = false;
	}

	/**
	 * Invokes the close inactive connection from the Adsap2Server parent.
	 */
	protected void performTask() {
		if ( !suspended ) Adsap2Server.closeInactiveConnections( server );
	}

	public void suspendThread() {
		Trace.logInfo( STRINGS[ 2 ], STRINGS[ 3 ] );
		suspended = true;
	}

	public void resumeThread() {
		Trace.logInfo( STRINGS[ 1 ], STRINGS[ 0 ] );
		suspended = false;
	}

	private static char[] xorChars(String s) {
		char[] ca = s.toCharArray();
		if ( ca.length == 1 ) ca[ 0 ] ^= '!';
		return ca;
	}

	private static String xorString(char[] cs) {
		char[] ca = cs;
		for (int i = 0, j = ca.length; i < j; i++) {
			switch (i % 5) {
				case 0:
					ca[ i ] ^= '%';
					break;
				case 1:
					ca[ i ] ^= 'J';
					break;
				case 2:
					ca[ i ] ^= '}';
					break;
				case 3:
					ca[ i ] ^= 'r';
					break;
				default:
					ca[ i ] ^= '!';
					break;
			}
		}
		return new String( ca ).intern();
	}

}
