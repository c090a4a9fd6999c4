package com.valtarex.protocols.socket;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Assume;
import org.junit.Test;

public class IPv6SocketTest
{
    // IPv6Socket binds to the ULA address whose last bytes match its NIC's MAC, on the first of two such
    // NICs, then connects to [::1], a refused connect on that path reaches the caller, and a connect that
    // gets no answer waits the timeout's seconds; run in a network namespace of its own that holds them.
    @Test(timeout = 30000)
    public void bindsMatchingAddressAndConnects() throws Exception
    {
        Assume.assumeTrue(new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0);
        String szJava = System.getProperty("java.home") + "/bin/java -cp target/classes:target/test-classes "
            + IPv6SocketTest.class.getName();
        Process p = new ProcessBuilder("unshare", "-n", "sh", "-c", "ip link set lo up"
            + " && ip link add v0 type veth peer name v1 && ip link set v0 address 02:00:00:00:12:34"
            + " && ip -6 addr add fd00::1:1234/64 dev v0 nodad"
            + " && ip link add w0 type veth peer name w1 && ip link set w0 address 02:00:00:00:56:78"
            + " && ip -6 addr add fd00:2::5678/64 dev w0 nodad && ip link set w1 up && ip link set w0 up"
            + " && ip link set v1 up && ip link set v0 up && " + szJava).redirectErrorStream(true).start();
        String szOut = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
        assertEquals(szOut, 0, p.waitFor());
        assertTrue(szOut, szOut.contains("connected from the first NIC's address true"));
        assertTrue(szOut, szOut.contains("refused java.net.ConnectException"));
        assertTrue(szOut, szOut.contains("unanswered after 1 s"));
    }

    // a refused connect to an IPv4 address reaches the caller
    @Test(timeout = 10000, expected = IOException.class)
    public void refusedIPv4ConnectReachesCaller() throws Exception
    {
        int nPort;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            nPort = closed.getLocalPort();
        }
        new IPv6Socket(InetAddress.getByName("127.0.0.1"), nPort, 3).close();
    }

    // in the namespace: a peer on [::1] and an IPv6Socket to it
    public static void main(String[] args) throws Exception
    {
        int nPort;
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("::1")))
        {
            nPort = peer.getLocalPort();
            InetAddress first = null; // the ULA address of the first NIC, in the order that IPv6Socket scans them
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(intf.getInetAddresses()))
                    if (first == null && address.getAddress()[0] == (byte)0xfd) first = address;
            IPv6Socket socket = new IPv6Socket(InetAddress.getByName("::1"), peer.getLocalPort(), 3);
            try (Socket accepted = peer.accept())
            {
                System.out.println("connected from the first NIC's address "
                    + Arrays.equals(first.getAddress(), accepted.getInetAddress().getAddress()) + " " + accepted.getInetAddress());
            }
            socket.close();
        }
        try
        {
            new IPv6Socket(InetAddress.getByName("::1"), nPort, 3).close();
        }
        catch (IOException e)
        {
            System.out.println("refused " + e);
        }
        long nStart = System.currentTimeMillis();
        try
        {
            new IPv6Socket(InetAddress.getByName("fd00::99"), nPort, 1).close(); // no host answers on the link
        }
        catch (IOException e)
        {
            System.out.println("unanswered after " + (System.currentTimeMillis() - nStart) / 1000 + " s " + e);
        }
    }
}
