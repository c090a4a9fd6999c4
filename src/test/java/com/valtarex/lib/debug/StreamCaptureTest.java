package com.valtarex.lib.debug;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Properties;

import org.junit.Test;

/**
 * Stream capture: TraceWriter and TraceOutputStream capture only when Trace's stream pattern
 * matches; its property key is a blank entry and startLogging stops before it (see TraceTest).
 */
public class StreamCaptureTest
{
    @Test
    public void passesOnAndCapturesNothing() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("", "true");
        Trace.startLogging(System.getProperty("java.io.tmpdir") + "/capture.log", props);
        try
        {
            assertTrue(Trace.isTraceEnabled());
            // no pattern was read: no stream is logged
            assertFalse(Trace.isStreamLogged("socket", null));

            StringWriter sw = new StringWriter();
            TraceWriter tw = new TraceWriter("socket", null, sw);
            tw.write("line\n");
            tw.write(new char[] { 'a', 'b', 'c' }, 1, 2);
            tw.write('!');
            tw.close();
            assertEquals("line\nbc!", sw.toString());
            assertNull(tw.logFile);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            TraceOutputStream tos = new TraceOutputStream("socket", null, bos);
            tos.write(new byte[] { 1, 2, 3 });
            tos.write(4);
            tos.close();
            assertArrayEquals(new byte[] { 1, 2, 3, 4 }, bos.toByteArray());
            assertNull(tos.logStream);
        }
        finally
        {
            Trace.stopLogging();
        }
    }
}
