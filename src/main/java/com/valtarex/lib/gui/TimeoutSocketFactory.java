/*
 * Wraps the default RMI socket factory, setting a read timeout on client sockets only; server
 * sockets come back unchanged.
 */
package com.valtarex.lib.gui;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

class TimeoutSocketFactory extends RMISocketFactory
{
	private int timeoutSeconds;

	public TimeoutSocketFactory(int timeoutSeconds)
	{
		this.timeoutSeconds = timeoutSeconds;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		Socket s = getDefaultSocketFactory().createSocket(host, port);
		// Converts seconds to the milliseconds setSoTimeout expects, so 30 becomes 30000; zero
		// means reads wait without limit.
		s.setSoTimeout(timeoutSeconds*1000);
		return s;
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException
	{
		// No timeout is set here, so sockets accepted by the server keep the default blocking
		// behaviour.
		return getDefaultSocketFactory().createServerSocket(port);
	}
}
