/*
 * Plays the viewer's end of a session close. The test listens on a loopback port and writes that
 * port into the temp file named by AppletSessionHelper.getTempFileId for the hashed browser id. It
 * then runs applethost.AppletHost in a child JVM, reads the message the child sends, answers with
 * one byte, and checks the child's exit code and output.
 */
package com.valtarex.dsview.client.viewer;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Test;

public class CloseOpenSessionsAppletTest
{
    // The applet through its host example (own JVM without jdk.jsobject, so the JSObject stand-in is seen)
    @Test(timeout = 30000)
    public void closesViewerSessionThroughHostExample() throws Exception
    {
        File tmp = Files.createTempDirectory("applet").toFile();
        String szHashed = String.valueOf(Math.abs("browser-42".hashCode()));
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the child's
        // single connection.
        try (ServerSocket viewer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
        {
            try (FileWriter w = new FileWriter(new File(tmp, AppletSessionHelper.getTempFileId(szHashed))))
            {
                w.write(String.valueOf(viewer.getLocalPort()));
            }
            // Pointing java.io.tmpdir at tmp lets the child find the port file; --limit-modules
            // keeps jdk.jsobject out of the child's module graph.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--limit-modules", "java.se,jdk.unsupported", "-Djava.io.tmpdir=" + tmp,
                "-cp", "target/classes", "applethost.AppletHost", "browser-42", "serial-7")
                .redirectErrorStream(true).start();

            String szMsg;
            try (Socket s = viewer.accept())
            {
                byte[] buf = new byte[64];
                InputStream in = s.getInputStream();
                int n = 0;
                while (n < szHashed.length() + 19) n += in.read(buf, n, buf.length - n);
                szMsg = new String(buf, 0, n, "UTF-8");
                s.getOutputStream().write(1);
            }
            // The \A delimiter makes next() return the child's whole output as one token.
            String szOut = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            assertEquals(0, p.waitFor());
            assertEquals(szHashed + "CLOSE OPEN SESSIONS", szMsg);
            assertTrue(szOut, szOut.contains("unable to get socket port: viewerSessionserial-7"));
            assertTrue(szOut, szOut.contains("eval: window.setTimeout('window.close()', 500)"));
        }
    }
}
