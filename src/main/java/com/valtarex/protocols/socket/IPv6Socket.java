/*
 * A Socket subclass whose three-argument constructor picks a connect path from the remote address
 * text: an address without a colon connects directly, one with a colon goes through
 * connectFallback. The fallback walks the host's network interfaces in order, stops at the first
 * one where scanInterface leaves a chosen address in boundAddress, binds to it on a random port,
 * then connects with the timeout converted to milliseconds. The constructor must set
 * remoteAddress, port and timeout before connectFallback runs, because the fallback and
 * pickBestAddress read those fields. getLocalAddress reports the chosen address in fallback mode
 * and the socket's own address otherwise.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Socket that either connects directly, or binds to a routable local address
 * picked from the network interfaces before connecting to the remote address.
 */
public class IPv6Socket extends Socket
{
        /**
         * Set true only when the fallback path has bound and connected.
         */
        public boolean m_bExit = false;
	IPv6Socket delegate = null;
	InetAddress localAddress = null;
	InetAddress remoteAddress = null;
	InetAddress boundAddress = null;
	/**
	 * Replaced by the constructor argument; 22 remains only for sockets made with the no-argument
	 * constructor.
	 */
	int port = 22;
	/**
	 * Set only on the colon path and read by getLocalAddress to pick which local address to
	 * report.
	 */
	boolean useFallback = false;
	/**
	 * Held in seconds; connectFallback multiplies by 1000, and a value of 0 makes Socket.connect
	 * wait without limit.
	 */
	int timeout = 0;
	
	/**
	 * Default constructor, creates an unconnected socket.
	 * @throws IOException
	 */
	public IPv6Socket() throws IOException
	{
	    super();
	}
	
	/**
	 * Connects during construction, so a returned instance is either connected or, on the fallback
	 * path with no usable local address, left unconnected without an exception.
	 */
	public IPv6Socket(InetAddress inetAddress, int Port, int iTimeoutSeconds) throws IOException
	{
            Trace.logInfo(messages[17], messages[20] + inetAddress.getHostAddress() + messages[19] + Port);
            this.remoteAddress = inetAddress;
            this.port = Port;
            this.timeout = iTimeoutSeconds;
            SocketAddress destinationAddress = new InetSocketAddress(inetAddress, Port);
            
            if(inetAddress.getHostAddress().indexOf(":") == -1)
            {
                Trace.logInfo(messages[17], messages[16]);
                try
                {
                    super.connect(destinationAddress);
                }
                catch (IOException e)
                {
                    // The stack trace is printed and the exception rethrown, so the caller still
                    // sees the connect failure.
                    e.printStackTrace();
                    throw e;
                }
            }
            else
            {
                Trace.logInfo(messages[17], messages[18]);
                useFallback = true;
                connectFallback(destinationAddress);
            }
	}
	
	/**
	 * If no interface yields a candidate, boundAddress stays null and this returns without binding
	 * or connecting.
	 */
	private void connectFallback(SocketAddress destinationAddress) throws IOException
	{

            Trace.logInfo(messages[4], messages[3]);
            try
            {
       
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                 
                for (NetworkInterface intf : interfaces)
                {
                    scanInterface(intf);
                    // Interfaces after the first that supplies an address are never scanned, so
                    // enumeration order decides the choice.
                    if(boundAddress != null) break;
                }
          
                if(boundAddress!=null)
                {
                 try
                 {
                     // Picks a source port between 49152 and 51152 inclusive; see randomPort.
                     int bindPort= randomPort(49152,51152);               
                     Trace.logInfo(messages[4], messages[9] + boundAddress.getHostAddress() + messages[6] + bindPort);
                     // Binding before connect makes the outgoing connection use the chosen source
                     // address instead of one the system picks.
                     super.bind(new InetSocketAddress(boundAddress, bindPort));
                     Trace.logInfo(messages[4], messages[5] + boundAddress.getHostAddress());
                     super.connect(new InetSocketAddress(remoteAddress, this.port), this.timeout * 1000);
                     Trace.logInfo(messages[4], messages[8] + remoteAddress.getHostAddress());
                 
                     // localAddress is recorded only after the connection is confirmed, so
                     // getLocalAddress falls back until then.
                     if (super.isConnected()) 
                     {
                        Trace.logInfo(messages[4], messages[2]);  
                        m_bExit=true;
                        localAddress = boundAddress;
                     }
                }
                catch (IOException e)
                {
                    // The exception is logged here and again by the outer catch, which also covers
                    // SocketException from the interface scan.
                    Trace.logError(messages[4], messages[7] + e);
                    throw e;
                }
            }
        }
        catch (IOException e)
        {
            Trace.logError(messages[4], messages[10] + e);
            throw e;
        }	
    }

    public IPv6Socket getIPv6Socket()
	{
		return this;		
	}
	
	/**
	 * Get the currently bound local address
	 */
	@Override
	public InetAddress getLocalAddress()
	{
            if (!useFallback)
            {
                Trace.logInfo(messages[11], messages[15]);
                return super.getLocalAddress();			
            }
            // With no recorded address, this resolves the host name held in the message table,
            // caches the result and returns it on later calls too.
            if(localAddress == null)
            {
                localAddress =  new InetSocketAddress(messages[14], 0).getAddress();
                Trace.logInfo(messages[11], messages[12]);
            }		
            Trace.logInfo(messages[11], messages[13] + localAddress.getHostAddress());

            return localAddress;
	}

    private void scanInterface(NetworkInterface intf) throws SocketException
    {
        // scan addresses on each interface

        Trace.logInfo(messages[1], messages[0]);
        Vector linkLocalAddress = new Vector();
        List<InetAddress> addressList = Collections.list(intf.getInetAddresses());
        for (InetAddress address : addressList)
        {
            // Loopback, wildcard and link-local addresses are skipped, since none of them can
            // serve as a routable source address.
            if (address.isLoopbackAddress())
            {
                continue;
            }

            if (address.isAnyLocalAddress())
            {
                continue;
            }

            if (address.isLinkLocalAddress())
            {
                continue;
            }

            byte[] rawAddress = address.getAddress();
            for(int i = 0; i<2 ; i++)
            {	
                // Bytes are signed, so -4 and -3 are 0xFC and 0xFD; the test keeps addresses whose
                // first byte is 0x20 through 0x40 inclusive or 0xFC or 0xFD.
                if( (rawAddress[0] >=32) && (rawAddress[0]<=64) || (rawAddress[0]== -4) || (rawAddress[0]== -3))
                {
                    //adding FC--FD range and ipv6 ranges
                    linkLocalAddress.add(address);
                }	
            }                                                                                                                    
	}
        
        // An interface with no kept address leaves boundAddress unchanged, so the scan in
        // connectFallback moves on to the next interface.
        if(linkLocalAddress.size()>0)
        {
            boundAddress=pickBestAddress(linkLocalAddress, this.remoteAddress, intf);           
        }      
    }
    
    // Among candidates whose last two bytes match the interface's hardware address,
    // picks the one sharing the longest textual prefix with the remote address.
    private InetAddress pickBestAddress(Vector linkLocalAddress, InetAddress remoteAddress, NetworkInterface intf)
    {          
        // With a missing argument, this returns the address resolved from the message table host
        // name instead of a candidate.
        if(linkLocalAddress == null || remoteAddress== null || intf == null)
        {
            Trace.logInfo(messages[21], messages[22]);
            return new InetSocketAddress(messages[14], 0).getAddress();
        }
        
        String remoteAddressString = remoteAddress.getHostAddress();
        // Starting at index 0 means the first candidate is returned when none matches the hardware
        // bytes or none shares a leading character with the remote address.
        int bestIndex = 0;
        int numberMatched = 0;
        int matchRatio = 0;
                
        byte[] myHardwareAddress = lastTwoHardwareBytes(intf);         
        for (int i = 0; i < linkLocalAddress.size(); i++)
        {
            InetAddress candidateAddress = (InetAddress) linkLocalAddress.elementAt(i);            
            byte[] candidateByteArray = candidateAddress.getAddress();
            int length = candidateByteArray.length;

            // A candidate ending "…:ab12:3a7f" qualifies only on an interface whose hardware
            // address ends 3a:7f.
            if(myHardwareAddress != null && myHardwareAddress.length > 1
                    && candidateByteArray[length -2] == myHardwareAddress[0] && candidateByteArray[length -1] == myHardwareAddress[1])
            {
                numberMatched = 0;

                String candidateAddressString = candidateAddress.getHostAddress();
                // Counts equal leading characters of the two texts: "2001:db8::5" against remote
                // "2001:db8::1" scores 10.
                for (int j = 0; j < candidateAddressString.length() && j < remoteAddressString.length(); j++)
                {
                    if(candidateAddressString.charAt(j) == remoteAddressString.charAt(j))
                    {
                        numberMatched++;
                    }
                    else
                    {
                        break;
                    }
                }

                // The strict comparison keeps the earliest candidate when scores tie.
                if(numberMatched > matchRatio)
                {
                    bestIndex = i;
                    matchRatio = numberMatched;
                }
            }  
        }

        return (InetAddress) linkLocalAddress.elementAt(bestIndex);
    }

    /**
     * Returns null when the interface has no hardware address or reading it fails; a one-byte
     * address is returned as is and then fails the length check in pickBestAddress.
     */
    private byte[] lastTwoHardwareBytes(NetworkInterface networkInterface)
    {
        byte[] mac = null;
        try
        {
            mac = networkInterface.getHardwareAddress();
        }
        catch (SocketException e)
        {
            e.printStackTrace();
            return null;
        }

        if(mac == null)
            return null;

        int length = mac.length;
        if(length > 1)
            return new byte[]{mac[length -2], mac[length -1]};
        else
            return mac;
    }	

    private int randomPort( int lower, int higher)
    {
        // The range holds higher minus lower plus one values, cast to long before the arithmetic;
        // nextDouble is below 1, so for 49152 and 51152 a draw of 0.9999 gives 49152 + 2000.8,
        // truncated to 51152.
        return (int) (lower + (((long) higher) - lower + 1) * ((new Random()).nextDouble()));
    }

 
    /**
     * A one-character input gets an extra XOR with 36 before the positional masks in xorDecode.
     */
    private static char[] toXorChars(String source)
    {
        char[] bytes = source.toCharArray();
        if(bytes.length == 1)
        {
            bytes[0] = (char) (bytes[0] ^ 36);
        }
        return bytes;
    }


    /**
     * XORs each char in place with one of five masks selected by position modulo 5, then interns
     * the result.
     */
    private static String xorDecode(char [] bytes)
    {
       for(int i = 0, n = bytes.length; i < n; i++)
       {
           int mask;
           switch (i % 5)
           {
               case 0:
                   mask = 2;
                   break;
               case 1:
                   mask = 99;
                   break;
               case 2:
                   mask = 126;
                   break;
               case 3:
                   mask = 96;
                   break;
               default:
                   mask = 36;
                   break;
           }
           bytes[i] = (char) (bytes[i] ^ mask);
       }
       return new String(bytes).intern();

    }

    /**
     * Log tags and texts for the Trace calls, each index used as either a tag or a message
     * fragment.
     */
    private static final String messages[] = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
            };
		
}
