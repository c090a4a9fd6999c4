package com.valtarex.protocols.app;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AppTest
{
    // IPv4-to-IPv6 relay: a client on 127.0.0.1 reaches an echo peer on [::1]; the close of either end is passed on
    @Test(timeout = 20000)
    public void relaysLoopbackClientToIPv6Peer() throws Exception
    {
        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("::1")))
        {
            CompletableFuture<Integer> peerRead = new CompletableFuture<Integer>();
            new Thread(() -> {
                for (int c = 0; c < 2; c++)
                    try (Socket s = echo.accept())
                    {
                        InputStream in = s.getInputStream();
                        for (int i = 0; i < 15; i++) s.getOutputStream().write(in.read());
                        if (c == 1) peerRead.complete(in.read()); // the second client closes first
                    }
                    catch (Exception e) { }
            }).start();

            for (int c = 0; c < 2; c++) // one client a relay
            {
                IPv6ProxyServer proxy = new IPv6ProxyServer("::1", echo.getLocalPort(), 5000);
                try
                {
                    int nPort = proxy.getPort();
                    assertTrue(nPort > 0);
                    try (Socket client = new Socket("127.0.0.1", nPort))
                    {
                        InputStream in = echoed(client);
                        if (c == 0) assertEquals(-1, in.read()); // the peer has closed
                    }
                    if (c == 1) assertEquals(-1, (int)peerRead.get(5, TimeUnit.SECONDS)); // before the relay stops
                }
                finally
                {
                    proxy.stop();
                }
            }
        }
    }

    private static InputStream echoed(Socket client) throws Exception
    {
        OutputStream out = client.getOutputStream();
        out.write("hello over IPv6".getBytes("UTF-8"));
        byte[] reply = new byte[15];
        InputStream in = client.getInputStream();
        for (int n = 0; n < reply.length;) n += in.read(reply, n, reply.length - n);
        assertEquals("hello over IPv6", new String(reply, "UTF-8"));
        return in;
    }

    // Tunnel client: a refused open request, then a second one that the proxy grants; each reply is a
    // status field (1: two bytes) in a command 129 packet, whose 10-byte header has a blank signature
    @Test(timeout = 20000)
    public void tunnelClientAsksAgainAfterARefusal() throws Exception
    {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            new Thread(() -> {
                try (Socket s = proxy.accept())
                {
                    for (int status = 1; status >= 0; status--)
                    {
                        s.getInputStream().read(new byte[64]);
                        s.getOutputStream().write(new byte[] { 1, 0, 0, 0, 0, (byte)129, 0, 0, 0, 6,
                            1, 0, 2, 0, (byte)status, (byte)0xff, 13 });
                    }
                    s.getInputStream().read();
                }
                catch (Exception e) { }
            }).start();
            ProxyClient client = new ProxyClient("127.0.0.1", proxy.getLocalPort(), 5000);
            assertNull(client.openSocket(5000));
            assertEquals(1, client.getLastStatusCode());
            Socket tunnel = client.openSocket(5000);
            assertEquals(0, client.getLastStatusCode());
            tunnel.close();
        }
    }

    // Tunnel client: a proxy that never replies fails the open request once the client's timeout has passed
    @Test(timeout = 20000, expected = java.io.IOException.class)
    public void tunnelClientGivesUpOnASilentProxy() throws Exception
    {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            ProxyClient client = new ProxyClient("127.0.0.1", proxy.getLocalPort(), 1000);
            try (Socket s = proxy.accept())
            {
                client.openSocket(5000);
            }
        }
    }

    // a packet whose body ends one byte into a new field is refused
    @Test(timeout = 10000)
    public void packetEndingInAFieldHeaderIsRefused() throws Exception
    {
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
            SocketChannel client = SocketChannel.open(server.getLocalAddress()); SocketChannel peer = server.accept())
        {
            peer.write(ByteBuffer.wrap(new byte[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 7, 13 }));
            ProxyPacket packet = new ProxyPacket();
            packet.read(client);
            assertEquals(ProxyPacket.ERROR_FIELD_TOO_LONG, packet.getErrorCode());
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
