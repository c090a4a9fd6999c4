/*
 * Runs a local JDK HttpServer that counts every request it gets, then checks that
 * HttpHelper.httpPing against its address returns false while the counter stays at zero.
 */
package com.valtarex.protocols.http;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class HttpHelperTest
{
    // httpPing stops at its URL prefix (a blank entry): no request reaches the running server
    @Test
    public void pingStopsOnBlankUrlPrefix() throws Exception
    {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 picks a free port, and the port in use is read back from getAddress() to build
        // the ping target.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> { requests.incrementAndGet(); x.sendResponseHeaders(200, -1); x.close(); });
        server.start();
        try
        {
            assertFalse(HttpHelper.httpPing("127.0.0.1:" + server.getAddress().getPort()));
            assertEquals(0, requests.get());
        }
        finally
        {
            // stop(0) closes the server at once, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
