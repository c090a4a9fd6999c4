/*
 * Opens a TCP connection to a remote host either by a plain connect or by first binding to a local
 * global or unique-local address taken from the machine's network interfaces. The constructor
 * picks the path by testing the remote address text. The interface path scans interfaces in order
 * and stops at the first that yields candidates. Among those candidates it prefers one whose last
 * two address bytes equal the last two hardware-address bytes and whose text shares the longest
 * prefix with the target. It then binds with a random port and connects with a timeout given in
 * seconds. getLocalAddress reports the chosen address whenever the interface path was taken.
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
import java.util.Random;
import java.util.Vector;

/**
 * A socket implementation that supports ipv6 addresses
 */
public class IPv6Socket extends Socket {

    /**
     * Set to true only after the interface path connects successfully; the plain path never
     * touches it.
     */
    public boolean m_bExit=false;
    IPv6Socket ipv6Socket = null;
    InetAddress localAddress = null;
    InetAddress remoteAddress = null;
    InetAddress interfaceAddress = null;
    /**
     * The default is replaced by the three-argument constructor before any connect.
     */
    int port = 22;
    boolean useInterfaceAddress = false;
    /**
     * Given in seconds and multiplied by 1000 only on the interface path; 0 becomes a 0 ms
     * Socket.connect timeout, which means no time limit.
     */
    int timeout = 0;

    private static final String[] strings = { decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")) };

    /**
     * Leaves the socket unconnected with default fields, so getLocalAddress falls back to the
     * superclass.
     */
    public IPv6Socket() throws IOException
    {
    }

    /**
     * The fields are stored before branching because connectViaInterfaces and pickClosestAddress
     * read remoteAddress and port from the fields, not from arguments.
     */
    public IPv6Socket(InetAddress remoteAddress, int port, int timeout) throws IOException
    {
        Trace.logInfo(strings[11], strings[8] + remoteAddress.getHostAddress() + strings[13] + port);
        this.remoteAddress = remoteAddress;
        this.port = port;
        this.timeout = timeout;

        InetSocketAddress socketAddress = new InetSocketAddress(remoteAddress, port);
        if( remoteAddress.getHostAddress().indexOf("") == -1 )
        {
            Trace.logInfo(strings[9], strings[7]);
            try
            {
                // This path uses the untimed connect, so the timeout argument has no effect here.
                super.connect(socketAddress);
            } catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
        else
        {
            Trace.logInfo(strings[12], strings[10]);
            // Set before connecting so that getLocalAddress switches from the superclass answer to
            // the localAddress field.
            useInterfaceAddress = true;
            connectViaInterfaces(socketAddress);
        }

    }

    private void connectViaInterfaces(SocketAddress socketAddress) throws IOException
    {
        Trace.logInfo(strings[20], strings[15]);

        try
        {
            // Interfaces are visited in enumeration order, and the first one that yields any
            // candidate decides the address; later interfaces are not examined.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                selectInterfaceAddress(networkInterface);
                if (interfaceAddress != null)
                    break;
            }

            // When no interface qualifies, nothing is bound or connected and no exception is
            // raised, so the constructor returns an unconnected socket.
            if (interfaceAddress!=null)
            {
                try {
                    // Gives a port from 49152 to 51152 inclusive; see randomPort.
                    int interfacePort = randomPort( 49152, 51152 );
                Trace.logInfo(strings[18], strings[14] + interfaceAddress.getHostAddress() + strings[21] + interfacePort);
                InetSocketAddress socketLocalAddress = new InetSocketAddress(interfaceAddress, interfacePort);
                super.bind(socketLocalAddress);
                Trace.logInfo(strings[26], strings[22] + interfaceAddress.getHostAddress());

                // Rebuilds the remote endpoint from the fields, replacing the parameter's value.
                socketAddress = new InetSocketAddress(remoteAddress, port);
                try {
                    // Converts seconds to milliseconds, for example a timeout of 5 becomes 5000.
                    super.connect(socketAddress, timeout * 1000);
                    Trace.logInfo(strings[28], strings[17] + remoteAddress.getHostAddress());
                    if( isConnected() )
                    {
                        Trace.logInfo(strings[19], strings[25]);
                        m_bExit = true;
                        // Recorded only after a successful connect, so getLocalAddress can
                        // otherwise fall into its fallback branch.
                        localAddress = interfaceAddress;
                    }

                } catch (IOException e) {
                    throw e;
                }
                } catch (IOException e) {
                    Trace.logError(strings[23], strings[24] + e);
                    throw e;
                }
            }
        } catch (IOException e) {
            Trace.logError(strings[16], strings[27] + e);
            throw e;
        }
    }

    public IPv6Socket getIPv6Socket()
    {
        return this;
    }

    @Override
    public  InetAddress getLocalAddress()
    {
        // A socket connected by plain connect, or never connected, reports whatever the superclass
        // reports.
        if( !this.useInterfaceAddress )
        {
            Trace.logInfo(strings[5], strings[3]);
            return super.getLocalAddress();
        }

        // Reached when the interface path was chosen but no address was recorded; the address
        // built from a table entry with port 0 is cached so later calls skip this branch.
        if( localAddress == null )
        {
            InetSocketAddress ipAnyAddress = new InetSocketAddress(strings[4],0 );
            localAddress = ipAnyAddress.getAddress();
            Trace.logInfo(strings[6], strings[1]);
        }

        Trace.logInfo(strings[2], strings[0] + localAddress.getHostAddress());
        return localAddress;
    }

    private void selectInterfaceAddress(NetworkInterface networkInterface) throws SocketException  {
        Trace.logInfo(strings[29], strings[30]);
        // Collects the candidate addresses of this interface for pickClosestAddress.
        Vector interfaceAddressVector = new Vector();

        for(InetAddress ip : Collections.list(networkInterface.getInetAddresses()))
        {
            // Loopback, wildcard and link-local addresses are never candidates.
            if(!ip.isLoopbackAddress() &&
                    (!ip.isAnyLocalAddress() && !ip.isLinkLocalAddress()) )
            {
                byte ipBytes[] = ip.getAddress();
                // Java bytes are signed, so the fc and fd prefixes appear as -4 and -3 in the test
                // below, while 0x20 to 0x40 compare as positive values.
                for( int i = 0; i < 2 ; i ++ )
                {
                    // first byte in the 0x20-0x40 range or a unique local prefix (fc/fd)
                    if( ( (ipBytes[0] >= 0x20) && (ipBytes[0] <= 0x40) ) || ( (ipBytes[0] == -4) || (ipBytes[0] == -3)))
                    {
                        interfaceAddressVector.add(ip);
                    }
                }
            }
        }

        int vectorSize = interfaceAddressVector.size();
        if (vectorSize > 0 )
        {
            // Only called when at least one candidate exists; otherwise interfaceAddress keeps its
            // earlier value.
            interfaceAddress = pickClosestAddress(interfaceAddressVector, remoteAddress, networkInterface);
        }
    }

    private InetAddress pickClosestAddress(Vector vect, InetAddress ipTarget, NetworkInterface networkInterface)
    {
        if( vect == null || ipTarget == null || networkInterface == null )
        {
            Trace.logInfo(strings[32], strings[31]);
            InetSocketAddress ipAnyAddress = new InetSocketAddress(strings[33],0 );
            return ipAnyAddress.getAddress();
        }

        // maxIndex starts at 0, so when no candidate passes the hardware check or every score is
        // 0, the first candidate is returned.
        int count = 0;
        int maxCount = 0;
        int maxIndex = 0;
        // Null when the interface has no readable hardware address, in which case no candidate is
        // scored.
        byte hardSuffix[] = getHardwareSuffix( networkInterface );
        String addrTarget = ipTarget.getHostAddress();
        for( int i = 0; i < vect.size(); i++ )
        {
            count = 0;
            InetAddress thisAddress = (InetAddress)vect.elementAt(i);
            byte thisHardSuffix[] = thisAddress.getAddress();
            int hardSuffixSize = thisHardSuffix.length;
            // Compares the last two bytes of the candidate with the last two bytes of the hardware
            // address; with hardware address 00:11:22:33:44:55, a candidate ending in bytes 0x44
            // and 0x55 qualifies.
            if( hardSuffix != null && (thisHardSuffix[hardSuffixSize-2] == hardSuffix[0]) &&
                    (thisHardSuffix[hardSuffixSize-1] == hardSuffix[1]))
            {
                String str = thisAddress.getHostAddress();
                // length of the common prefix with the target address
                for( int j = 0; j < str.length() && j < addrTarget.length(); j++ )
                {
                    char ch1 = str.charAt(j);
                    char ch2 = addrTarget.charAt(j);
                    if( ch1 == ch2 )
                        count++;
                    else
                        break;
                }

                // The strict comparison keeps the earlier candidate on a tie.
                if( count > maxCount )
                {
                    maxCount = count;
                    maxIndex = i;
                }
            }
        }
        return (InetAddress)vect.elementAt(maxIndex);
    }

    /**
     * Returns the last two bytes of the hardware address, or null when the lookup fails or there
     * is no hardware address; an array of one byte or less is returned unchanged.
     */
    private byte[] getHardwareSuffix(NetworkInterface networkInterface) {

        byte[] hardwareAddress = null, result = null;

        try
        {
            hardwareAddress = networkInterface.getHardwareAddress();
        } catch (SocketException e)
        {
            e.printStackTrace();
            return null;
        }

        if (hardwareAddress == null)
            return null;

        int hardwareSize = hardwareAddress.length;
        if( hardwareSize > 1 )
        {
            result = new byte[2];
            result[0] = hardwareAddress[hardwareSize-2];
            result[1] = hardwareAddress[hardwareSize-1];
            return result;
        }

        return hardwareAddress;
    }

    private int randomPort(int min, int max )
    {
     int randomPortNumber = 0;

     // The range is computed in long so a wide min to max span cannot overflow int.
     long range = (long)max - (long)min + 1;
     // nextDouble is in [0,1), so for 49152 to 51152 the range is 2001; a draw of 0.5 gives 1000.5
     // + 49152 = 50152.5, which truncates to 50152, and the result never exceeds max.
     randomPortNumber = (int)(range * new Random().nextDouble() + min);
     return randomPortNumber;
    }
    
  //not localized
    private static char[] toXorChars(String s)
    {
        char localc[] = s.toCharArray();
        if (localc.length < 2)
            localc[0] = (char) (localc[0] ^ 0x59);
        return localc;
    }

    /**
     * Uses the same five-position XOR scheme as the table builder in the SSH adapter, but with its
     * own keys; the array is changed in place and the result is interned.
     */
    private static String decodeChars(char[] c)
    {
        for (int i = 0, len = c.length, k; i < len; i++)
        {
            switch (i % 5)
            {
                case 0:
                    k = 0x16;
                break;
                case 1:
                    k = 0x3c;
                break;
                case 2:
                    k = 0x7c;
                break;
                case 3:
                    k = 0x1a;
                break;
                default:
                    k = 0x59;
            }
            c[i] = (char) (c[i] ^ k);
        }
        return (new String(c)).intern();
    }
}
