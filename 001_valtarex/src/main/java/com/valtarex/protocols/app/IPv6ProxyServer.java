/*
 * Accepts one connection on the first free local port at or above the requested one, and hands it
 * to an IPv6ProxyClient aimed at the configured address and the requested port, not the bound one.
 * The constructor starts a background thread that runs run, so callers learn the bound port
 * through getPort. getPort blocks on this object's monitor until portReady is set, then returns
 * the port, or -1 if setup failed. After one accept or one timeout, run ends. stop closes the
 * listening socket, stops any client and interrupts the thread.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class IPv6ProxyServer implements Runnable
{
    String address = "";
    int port = 0;
    /**
     * The port actually bound, or -1 after a setup or accept failure.
     */
    int boundPort = 0;
    int timeout = 0;
    
    ServerSocket serverSocket = null;
    IPv6ProxyClient client = null;
    
    /**
     * stop clears this, which makes isRunning false; it stays non-null when run ends on its own.
     */
    private Thread thread = null;
    
    // set once the server socket is listening or has failed, so getPort does not miss the notification
    private boolean portReady = false;
    
    private static final String[] strings = {
    	xorDecode(toXorChars((new String("")))), 
    	xorDecode(toXorChars((new String("")))), 
    	xorDecode(toXorChars((new String("")))), 
    	xorDecode(toXorChars((new String("")))),
    	xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))
    	, xorDecode(toXorChars((new String(""))))};
    
    public IPv6ProxyServer(String address, int port, int timeout)
    {
    	Trace.logInfo(strings[8], strings[9] + address +
    			strings[7] + port + strings[6] + timeout);
    	
    	this.address = address;
    	this.port = port;
    	this.timeout = timeout;
    	
    	// The fields are assigned before start, so the new thread sees them.
    	thread  = new Thread(this, strings[10] + port);
    	thread.start();
    }
    
    @Override
    public void run()
    {
    	 try 
    	 {
    		// findFreePort closes its probe socket, so binding on the next step can still throw,
    		// and the outer catch handles that.
    		boundPort = findFreePort(port);
    		
    		Trace.logInfo(strings[1],
    			strings[0] + boundPort); 
    		
    		serverSocket = new ServerSocket(boundPort);
    		// A timeout of 0 makes accept wait indefinitely; otherwise accept throws
    		// SocketTimeoutException, an IOException that the inner catch handles.
    		serverSocket.setSoTimeout(timeout);
    		
    		// Signalled only after the socket is bound, so getPort never reports a port that is
    		// not yet listening.
    		synchronized(this)
    		{
    			portReady = true;
    			this.notifyAll();
    		}
    		
    		Socket socket = null;
    		
    		try 
    		{
    			socket = serverSocket.accept();
    			
    			Trace.logInfo(strings[1], 
    					strings[4] + socket.getInetAddress().getHostAddress() +
    					strings[3] + port);
    			
    			client = new IPv6ProxyClient(address, socket, port);
    			client.start();
    		} 
    		catch (IOException ioe) 
    		{
    			Trace.logError(strings[1], 
    					strings[2], ioe);
    			
    			// getPort may already have returned the bound port; this only changes what later
    			// calls see.
    			boundPort = -1;
    			
    			if (socket != null) 
    			{
    				socket.close();
    			}
    		}
    	} 
    	catch (IOException ex) 
        {
    		Trace.logError(strings[1], 
    				strings[5], ex);
        	
    		boundPort = -1;
        	
    		ex.printStackTrace();
    		
    		// Without this notify, getPort would wait forever when binding fails.
    		synchronized(this)
    		{
    			portReady = true;
    			this.notifyAll();
    		}
        }	
    }
    
    public boolean isRunning()
    {
    	return (thread != null);
    }

    public int getPort()
    {
    	synchronized(this)
		{
			try
			{
				// Looping guards against spurious wakeups; if the wait is interrupted, boundPort
				// is returned as it stands, possibly still 0.
				while (!portReady)
				{
					this.wait();
				}
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
    	
    	Trace.logInfo(strings[14], 
    			strings[13] + boundPort);
    	
    	return boundPort;
    }
    
    public void stop()
    {
        try 
        {
            if (serverSocket != null) 
            {
            	serverSocket.close();
            }
        } 
        catch (IOException ex) 
        {
        	Trace.logError(strings[11], 
        			strings[12], ex);
        	
        	ex.printStackTrace();
        }
        
        if(client != null)
        {
        	client.stopClient();
        }
        
        // Copied to a local before being cleared, so isRunning turns false before the interrupt.
        Thread t = thread;
        
        thread = null;
        
        if(t!=null)
        {
            t.interrupt();
        }
    }
    
    /**
     * Tries basePort, basePort + 1 and so on until a ServerSocket opens: if 4122 and 4123 are
     * taken, it returns 4124. There is no upper bound.
     */
    private int findFreePort(int basePort)
    {
        int port = basePort;
        
        while (true)
        {
            try    
            {
            	ServerSocket srv = new ServerSocket(port);
                srv.close();
                
                break;
            }
            
            catch (IOException ioe)    
            {
            	port++;
            	
            	continue;
            }
        }
        
        return port;    
    }
    
    /**
	 * XOR Encoding method
	 * @param string - string to encode
	 * @return encoded string
	 */
	private static char[] toXorChars(String string)
	{
		char[] chars =  string.toCharArray();
		// For fewer than two chars, the first char gets an extra XOR with 4 before the positional
		// pass.
		if(chars.length <2)
		{
			chars[0]^=4;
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
		// The key depends on position: index 3 gives 3 % 5 = 3, so that char is XORed with 60, and
		// applying the same pass twice restores the input.
		for(int i=0;count>i;i++)
		{
			switch(i%5)
			{
				case 0:
					chars[i]^=39;
					break;
				case 1:
					chars[i]^=126;
					break;
				case 2:
					chars[i]^=11;
					break;
				case 3:
					chars[i]^=60;
					break;
				default:
					chars[i]^=4;
			}
		}
		return (new String(chars)).intern();
	}
}
