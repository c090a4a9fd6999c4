package com.valtarex.protocols.app;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class AppTest
{
    // IPv4-to-IPv6 relay: a client on 127.0.0.1 reaches an echo peer on [::1] and sees it close
    @Test(timeout = 20000)
    public void relaysLoopbackClientToIPv6Peer() throws Exception
    {
        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("::1")))
        {
            new Thread(() -> {
                try (Socket s = echo.accept())
                {
                    InputStream in = s.getInputStream();
                    for (int i = 0; i < 15; i++) s.getOutputStream().write(in.read());
                }
                catch (Exception e) { }
            }).start();

            IPv6ProxyServer proxy = new IPv6ProxyServer("::1", echo.getLocalPort(), 5000);
            int nPort = proxy.getPort();
            assertTrue(nPort > 0);
            try (Socket client = new Socket("127.0.0.1", nPort))
            {
                OutputStream out = client.getOutputStream();
                out.write("hello over IPv6".getBytes("UTF-8"));
                byte[] reply = new byte[15];
                InputStream in = client.getInputStream();
                for (int n = 0; n < reply.length;) n += in.read(reply, n, reply.length - n);
                assertEquals("hello over IPv6", new String(reply, "UTF-8"));
                assertEquals(-1, in.read()); // the peer has closed
            }
            finally
            {
                proxy.stop();
            }
        }
    }

    // Tunnel proxy: stops at class init, OPEN_TUNNEL_TIMEOUT's property name is a blank entry
    @Test
    public void tunnelProxyStopsOnBlankTimeoutPropertyName()
    {
        try
        {
            new ProxyServer(0);
            fail();
        }
        catch (LinkageError e)
        {
            com.valtarex.protocols.adsap2.Adsap2Test.assertInitStop(e);
        }
    }
}
