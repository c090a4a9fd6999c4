/*
 * Relays one accepted connection to a fixed host and port. The constructor only records the host,
 * the accepted client socket and the target port. run opens the outbound socket, wraps its streams
 * in the input and output fields, and hands this object to two relay threads. Those threads and
 * stopClient share both sockets through closeSockets. closeSockets closes the accepted socket
 * first, and the outbound one only if run got far enough to create it.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class IPv6ProxyClient extends Thread
{
    private static final String[] strings = {
    	xorDecode(toXorChars((new String("")))), 
    	xorDecode(toXorChars((new String("")))),
    	xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))};
    Socket clientSocket = null;
    Socket remoteSocket = null;

    DataInputStream input = null;
    DataOutputStream output = null;
    
    /**
     * Default value only; the constructor always overwrites it.
     */
    int port = 4122;
    
    boolean stopped = false;
    
    String host = "";
    
	public IPv6ProxyClient(String host, Socket socket, int port)
	{
		Trace.logInfo(strings[4], 
				strings[6] + host + strings[3] + socket + strings[5] + port);
		
		this.host = host;
		this.clientSocket = socket;
		this.port = port;
	}
	
	private void closeSockets()
	{
		try
		{
			clientSocket.close();
			if (remoteSocket != null)
			{
				remoteSocket.close();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void stopClient()
	{
		closeSockets();
		stopped = true;
	}
	
	@Override
	public void run()
	{
		try
		{ 
			Trace.logInfo(strings[1],
					strings[2] + host + strings[0] + port); 
			
			// If connecting or getting the streams fails, neither relay thread starts, and the
			// catch blocks only print the exception.
			remoteSocket = new Socket(host, port);
			
			input = new DataInputStream(remoteSocket.getInputStream());
			output = new DataOutputStream(remoteSocket.getOutputStream());
			new ProxyUpstreamThread(this).start();
			new ProxyDownstreamThread(this).start();
    }
    catch (UnknownHostException e)
    {
      System.err.println(e);
    }
    catch (IOException e)
    {
      System.err.println(e);
    }
  }
	
	/**
	 * Lets the relay threads close both sockets of the given client.
	 */
	static void closeClientSockets(IPv6ProxyClient client)
	{
		client.closeSockets();
	}
	
	/**
	 * XOR Encoding method
	 * @param string - string to encode
	 * @return encoded string
	 */
	private static char[] toXorChars(String string)
	{
		char[] chars =  string.toCharArray();
		// For fewer than two chars, the first char gets an extra XOR with 77 before the positional
		// pass.
		if(chars.length <2)
		{
			chars[0]^=77;
		}	
		return chars;
	}
	
	/**
	 * XOR Decoding method
	 * @param chars - encoded character array
	 * @return decoded string
	 */
	private static String xorDecode(char[] chars)
	{
		int count = chars.length;
		// The key depends on position: index 7 gives 7 % 5 = 2, so that char is XORed with 122,
		// and applying the same pass twice restores the input.
		for(int i=0;count>i;i++)
		{
			switch(i%5)
			{
				case 0:
					chars[i]^=36;
					break;
				case 1:
					chars[i]^=119;
					break;
				case 2:
					chars[i]^=122;
					break;
				case 3:
					chars[i]^=64;
					break;
				default:
					chars[i]^=77;
			}
		}
		// Interned so equal decoded texts share one String instance.
		return (new String(chars)).intern();
	}
}
