package com.valtarex.lib.debug;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/** Trace to a file: every property key of Trace is a blank table entry, so it stops in startLogging. */
public class TraceTest
{
    @After
    public void tearDown()
    {
        Trace.stopLogging();
    }

    @Test
    public void startLoggingStopsOnBlankKeys() throws Exception
    {
        File log = File.createTempFile("trace", ".log");
        log.delete();
        // all keys are "", so the one property "" sets console, file, levels and the log size alike
        Properties props = new Properties();
        props.setProperty("", "true");
        Trace.startLogging(log.getPath(), props);
        // console, file and info were switched on before the size "true" failed to parse ...
        assertTrue(Trace.isTraceEnabled());
        Trace.logInfo("TraceTest", "info line");
        Trace.logError("TraceTest", "error line", new Exception("stack"));
        // ... so startLogging returned before it opened the file
        assertFalse(log.exists());
        Trace.stopLogging();
        assertFalse(Trace.isTraceEnabled());
    }

    @Test
    public void startLoggingWithoutPropertiesReadsBlankDefaultFile()
    {
        // the default properties file name is blank: nothing to load, logging stays off
        Trace.startLogging("ignored.log", null);
        assertFalse(Trace.isTraceEnabled());
        assertFalse(new File("ignored.log").exists());
    }

    @Test
    public void startLoggingWithoutSizeStopsAtBlankDefault()
    {
        // no "" key: every switch reads its blank default (false) and the blank size default does not parse
        Properties props = new Properties();
        props.setProperty("console", "true");
        Trace.startLogging(props);
        assertFalse(Trace.isTraceEnabled());
    }
}
