package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

/**
 * Class to synchronize threads that are waiting for certain events to occur with the server. This class provides two latches to wait for. True latches are as follows:
 * 
 * true/true - both startup and execution is completed successfully
 * 
 * true/false - startup is completed successfully, but execution fails for some reason.
 * 
 * false/false - starup has not yet completed, this is the default state.
 * 
 * false/true not used.
 * 
 */
class ServerStateMonitor {
	final Adsap2Server server;
	private boolean started;
	private boolean executed;

	private static final String[] STRINGS = { xorString( xorChars( "" ) ), xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ), xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ), xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ), xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ),
			xorString( xorChars( "" ) ) };

	public ServerStateMonitor(Adsap2Server x) {
		server = x;
		started = false;
		executed = false;
	}

	synchronized public void waitUntilStartupComplete() {
		int i = Adsap2Message.sequence;
		Trace.logInfo( STRINGS[ 0 ], STRINGS[ 2 ] );
		while (!started) {
			try {
				Trace.logInfo( STRINGS[ 7 ], STRINGS[ 3 ] );
				wait();
			}
			catch (InterruptedException e) {
				Trace.logInfo( STRINGS[ 1 ], STRINGS[ 6 ] );
				if ( i != 0 ) break;
			}
		}
		Trace.logInfo( STRINGS[ 4 ], STRINGS[ 5 ] );
	}

	synchronized public void waitUntilExcecutionComplete() {
		int i = Adsap2Message.sequence;
		Trace.logInfo( STRINGS[ 9 ], STRINGS[ 8 ] );
		while (!executed) {
			try {
				Trace.logInfo( STRINGS[ 12 ], STRINGS[ 14 ] );
				wait();
			}
			catch (InterruptedException e) {
				Trace.logInfo( STRINGS[ 13 ], STRINGS[ 10 ] );
				if ( i != 0 ) break;
			}
		}
		Trace.logInfo( STRINGS[ 11 ], STRINGS[ 15 ] );
	}

	synchronized public void startupComplete() {
		Trace.logInfo( STRINGS[ 16 ], STRINGS[ 17 ] );
		started = true;
		notifyAll();
	}

	synchronized public void executionComplete() {
		Trace.logInfo( STRINGS[ 18 ], STRINGS[ 19 ] );
		if ( !started ) {
			Trace.logError( STRINGS[ 21 ], STRINGS[ 20 ] );
			started = true;
		}
		executed = true;
		notifyAll();
	}

	private static char[] xorChars(String s) {
		char[] ca = s.toCharArray();
		if ( ca.length < 2 ) ca[ 0 ] ^= '=';
		return ca;
	}

	private static String xorString(char[] cs) {
		char[] ca = cs;
		for (int i = 0, j = ca.length; i < j; i++) {
			switch (i % 5) {
				case 0:
					ca[ i ] ^= 'B';
					break;
				case 1:
					ca[ i ] ^= 'e';
					break;
				case 2:
					ca[ i ] ^= '\'';
					break;
				case 3:
					ca[ i ] ^= '#';
					break;
				default:
					ca[ i ] ^= '=';
					break;
			}
		}
		return new String( ca ).intern();
	}

}
