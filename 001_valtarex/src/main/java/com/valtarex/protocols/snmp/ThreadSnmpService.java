package com.valtarex.protocols.snmp;

import java.net.DatagramSocket;
import java.net.SocketException;

public class ThreadSnmpService {
	/**
	 * Standard SNMP ports: 161 for agent requests, 162 for traps.
	 */
	public static final int SNMP_REQUEST_PORT = 161;

	public static final int SNMP_TRAP_PORT = 162;

	public static final int MAX_DATAGRAM = 8192;

	private static ThreadSnmpService instance = new ThreadSnmpService();

	/**
	 * Shared by all callers; non-null only between startup and shutdown.
	 */
	private static SnmpServiceThread worker = null;

	private static DatagramSocket socket;

	private ThreadSnmpService() {
		// empty
	}

	public static ThreadSnmpService getInstance() {
		return instance;
	}

	/**
	 * Synchronized on the class, so concurrent calls create at most one worker, and a call while
	 * one exists does nothing.
	 */
	public synchronized static void startup() throws SocketException {
		if (instance.worker == null) {
			instance.worker = new SnmpServiceThread(null);
		}
	}

	public synchronized static void shutdown() {
		if (instance.worker != null) {
			SnmpServiceThread thread = instance.worker;
			// Cleared before stopping, so new requests get error status 101 rather than reaching
			// the stopping thread; any exception while waiting up to 8000 ms is ignored.
			instance.worker = null;
			try {
				thread.stopThreadAndWait(8000L);
			} catch (Exception e) {
			}
		}
	}

	public boolean request(SnmpRequest request) {
		// Read once into a local, so a concurrent shutdown cannot null it between the check and
		// the call.
		SnmpServiceThread thread = instance.worker;
		if (thread == null) {
			request.setErrorStatus(101);
			return false;
		}

		return thread.request(request);
	}

	static DatagramSocket setSocket(DatagramSocket s) {
		socket = s;
		return socket;
	}

	static DatagramSocket getSocket() {
		return socket;
	}
}
