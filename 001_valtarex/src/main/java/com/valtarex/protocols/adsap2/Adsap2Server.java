/*
 * Runs a listening service on its own thread and tracks the connections it spawns. startService
 * starts the thread and blocks on the startup gate. run then builds a suspended inactivity
 * monitor, binds a ServerSocket to the configured port and releases the gate; it then accepts
 * sockets and hands each, with this server, to a new ConnectionHandler until the thread field no
 * longer names it. addConnection and removeConnection maintain the shared connections Vector and
 * resume or suspend the monitor, and checkInactiveConnections stops idle entries. stopService
 * clears the thread field, interrupts, closes the socket and joins while run's finally block tears
 * everything down.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

public class Adsap2Server implements InterfaceAdsap2, Runnable {
	/**
	 * Package-visible handler; run refuses to start when it is null and calls its serverStopped at
	 * shutdown.
	 */
	InterfaceAdsap2RequestHandler requestHandler = null;
	private PrivateKey privateKey = null;
	private X509Certificate[] certificates = null;
	/**
	 * Default listening port, kept unless setPort runs before startService.
	 */
	private int port = 3871;
	private String ciphers[] = InterfaceAdsap2.ADSAP2_CIPHERS;
	/**
	 * Milliseconds, as the idle sweep compares it with differences of currentTimeMillis; read from
	 * a system property at construction, so a non-numeric value makes Long.parseLong throw from
	 * the constructor.
	 */
	private long inactivityTimeout = Long.parseLong(System.getProperty(Adsap2Server.strings[23], Adsap2Server.strings[22]));
	private Thread serviceThread = null;
	/**
	 * run calls startupComplete once the socket is bound and executionComplete at the end of its
	 * finally block; startService waits on it.
	 */
	protected final StartupGate m_AcceptMonitor = new StartupGate(this);
	private ServerSocket serverSocket = null;
	private InactivityMonitor inactivityMonitor = null;
	private Vector connections = new Vector();
	// Encoded string table, decoded once at class initialization
	private static String[] strings = { decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")) };

	public Adsap2Server(PrivateKey privateKey, X509Certificate[] certificates, InterfaceAdsap2RequestHandler requestHandler) {
		this.privateKey = privateKey;
		this.certificates = certificates;
		this.requestHandler = requestHandler;
	}

	/**
	 * Each setter throws while isServiceActive is true, because run reads the port, timeout and
	 * handler only as it starts.
	 */
	public void setPort(int port) throws ExceptionRequestFailed {
		if (isServiceActive()) {
			Trace.logError(Adsap2Server.strings[2], Adsap2Server.strings[4]);
			throw new ExceptionRequestFailed();
		}
		this.port = port;
	}

	public void setCiphers(String[] ciphers) throws ExceptionRequestFailed {
		if (isServiceActive()) {
			Trace.logError(Adsap2Server.strings[2], Adsap2Server.strings[6]);
			throw new ExceptionRequestFailed();
		}
		this.ciphers = ciphers;
	}

	public void setInactivityTimeout(long inactivityTimeout) throws ExceptionRequestFailed {
		if (isServiceActive()) {
			Trace.logError(Adsap2Server.strings[2], Adsap2Server.strings[11]);
			throw new ExceptionRequestFailed();
		}
		this.inactivityTimeout = inactivityTimeout;
	}

	public void setRequestHandler(InterfaceAdsap2RequestHandler requestHandler) throws ExceptionRequestFailed {
		if (isServiceActive()) {
			Trace.logError(Adsap2Server.strings[2], Adsap2Server.strings[13]);
			throw new ExceptionRequestFailed();
		}
		this.requestHandler = requestHandler;
	}

	/**
	 * Both fields count: after stopService clears the thread, the socket field stays set until
	 * run's finally nulls it, so the service reads as active until teardown finishes.
	 */
	public synchronized boolean isServiceActive() {
		if ((serviceThread == null) && (serverSocket == null))
			return false;
		return true;
	}

	public synchronized void stopService() {
		Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[17]);
		Thread tmpThread = serviceThread;
		serviceThread = null;
		if (tmpThread != null) {
			tmpThread.interrupt();
		}
		// Interrupting does not wake a thread blocked in ServerSocket.accept; closing the socket
		// makes accept throw, which sends run into its catch and finally.
		closeServerSocket();
		if (tmpThread != null) {
			Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[16]);
			try {
				tmpThread.join();
			} catch (InterruptedException e) {
				Trace.logError(Adsap2Server.strings[2], Adsap2Server.strings[15], e);
			}
		}
		Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[14]);
	}

	public synchronized void startService() throws ExceptionRequestFailed {
		if (isServiceActive()) {
			Trace.logError(Adsap2Server.strings[2], Adsap2Server.strings[3]);
			throw new ExceptionRequestFailed();
		}
		Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[1]);
		serviceThread = new Thread(this, Adsap2Server.strings[0]);
		serviceThread.start();
		// Blocks on the gate that run releases with startupComplete after binding the
		// ServerSocket.
		m_AcceptMonitor.waitUntilStartupComplete();
	}

	private void closeServerSocket() {
		ServerSocket tmpSocket = serverSocket;
		if (tmpSocket == null) {
			Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[9]);
			return;
		}
		try {
			Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[8]);
			tmpSocket.close();
		} catch (IOException e) {
			Trace.logError(Adsap2Server.strings[2], Adsap2Server.strings[10], e);
		}
	}

	public void removeConnection(ConnectionHandler connectionHandler) {
		connections.remove(connectionHandler);
		Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[5] + connections.size());
		// With no connections left the monitor is suspended so it stops sweeping an empty list;
		// the field is null before run creates the monitor and after teardown.
		if ((connections.size() <= 0) && (inactivityMonitor != null)) {
			inactivityMonitor.suspendThread();
		}
	}

	public void addConnection(ConnectionHandler connectionHandler) {
		connections.add(connectionHandler);
		Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[7] + connections.size());
		if (inactivityMonitor != null) {
			inactivityMonitor.resumeThread();
		}
	}

	private void checkInactiveConnections() {
		long currentTime = System.currentTimeMillis();
		Enumeration connectionEnum = connections.elements();
		while (connectionEnum.hasMoreElements()) {
			ConnectionHandler connection = (ConnectionHandler) connectionEnum.nextElement();
			// A connection is stopped only when idle strictly longer than the timeout: with a
			// 60000 ms timeout, 61000 ms idle is stopped and exactly 60000 ms is not.
			if ((currentTime - connection.getLastActivityTime()) > inactivityTimeout) {
				Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[12]);
				connection.stopConnection();
			}
			if (Adsap2Message.loopBreakFlag) {
				break;
			}
		}
	}

	public void run() {
		try {
			if (requestHandler == null) {
				Trace.logError(Adsap2Server.strings[2], Adsap2Server.strings[21]);
				return;
			}
			// Started then suspended at once, so it sits idle until the first addConnection
			// resumes it.
			inactivityMonitor = new InactivityMonitor(this, inactivityTimeout);
			inactivityMonitor.start();
			inactivityMonitor.suspendThread();
			serverSocket = new ServerSocket(port);
			m_AcceptMonitor.startupComplete();
			// stopService nulls serviceThread, so this identity test ends the loop once the
			// current wait in accept returns.
			while (serviceThread == Thread.currentThread()) {
				Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[20]);
				Socket socket = serverSocket.accept();
				new ConnectionHandler(this, socket);
				if (Adsap2Message.loopBreakFlag) {
					break;
				}
			}
		} catch (IOException e) {
			Trace.logError(Adsap2Server.strings[2], Adsap2Server.strings[18], e);
		} finally {
			serviceThread = null;
			closeServerSocket();
			serverSocket = null;
			if (inactivityMonitor != null) {
				inactivityMonitor.stopThread();
			}
			inactivityMonitor = null;
			// Another thread can empty the Vector between the size check and remove(0); Vector
			// then throws ArrayIndexOutOfBoundsException, which is logged, and the loop rechecks
			// the size.
			while (connections.size() > 0) {
				try {
					ConnectionHandler connectionHandler = (ConnectionHandler) connections.remove(0);
					connectionHandler.stopConnection();
				} catch (ArrayIndexOutOfBoundsException e2) {
					Trace.logInfo(Adsap2Server.strings[2], Adsap2Server.strings[19]);
					if (Adsap2Message.loopBreakFlag) {
						break;
					}
				}
			}
			connections.clear();
			if (requestHandler != null) {
				requestHandler.serverStopped();
			}
			m_AcceptMonitor.executionComplete();
		}
	}

	static void runInactivityCheck(Adsap2Server server) {
		server.checkInactiveConnections();
	}

	static PrivateKey getPrivateKey(Adsap2Server server) {
		return server.privateKey;
	}

	static X509Certificate[] getCertificates(Adsap2Server server) {
		return server.certificates;
	}

	static String[] getCiphers(Adsap2Server server) {
		return server.ciphers;
	}

	private static char[] unmask(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x49;
		}
		return chars;
	}

	/**
	 * XORs each char with one of five keys chosen by its index modulo 5, then interns the result
	 * so equal texts share one instance.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 10;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 73;
				break;
			case 3:
				key = 51;
				break;
			default:
				key = 73;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
