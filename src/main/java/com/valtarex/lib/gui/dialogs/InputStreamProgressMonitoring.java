package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream wrapper that monitors the progress of read operations.  It is linked to a JDialogProgress for providing
 * actual feedback to the user.
 * 
 */

public class InputStreamProgressMonitoring extends InputStream
{

    /**
     * Dialog that gets the byte range and progress updates. Its cancel flag is checked before
     * every read or skip.
     */
    protected JDialogProgress m_jdpProgress;
    /**
     * All reads are forwarded to this stream. Both constructors set it, so it is never null after
     * construction.
     */
    protected BufferedInputStream m_bisStream;

    /**
     * Creates a new <code>InputStreamProgressMonitoring</code> instance.
     * 
     * @param fSource
     *            the file representing the input stream.
     * @param jdpProgress
     *            the JDialogProgress that will provide user feedback.
     */
    public InputStreamProgressMonitoring(File fSource, JDialogProgress jdpProgress) throws ExceptionConstructorFailed
    {
        try
        {
            m_jdpProgress = jdpProgress;
            // The range is set before the file is opened, so the dialog has already been updated
            // when the open fails.
            m_jdpProgress.setRange(0, (int)fSource.length());
            m_bisStream = new BufferedInputStream(new FileInputStream(fSource));
        }
        catch (FileNotFoundException err)
        {
            Trace.logError("Progress Monitor Input Stream", err.getMessage(), err);
            // Callers get only the message text; the full exception is logged through Trace.
            throw new ExceptionConstructorFailed(err.getMessage());
        }
    }

    /**
     * Creates a new <code>InputStreamProgressMonitoring</code> instance.
     * 
     * @param isSource
     *            the input stream that will be monitored.
     * @param nLength
     *            the expected number of bytes in the stream.
     * @param jdpProgress
     *            the JDialogProgress that will provide feedback to the user.
     */
    public InputStreamProgressMonitoring(InputStream isSource, int nLength, JDialogProgress jdpProgress) throws ExceptionConstructorFailed
    {
        m_jdpProgress = jdpProgress;
        m_jdpProgress.setRange(0, nLength);
        // An existing BufferedInputStream is reused rather than wrapped again, so close() here
        // also closes the caller's stream.
        if (isSource instanceof BufferedInputStream)
        {
            m_bisStream = (BufferedInputStream) isSource;
        }
        else
        {
            m_bisStream = new BufferedInputStream(isSource);
        }
    }

    /**
     * Calls <code>read()</code> on the underlying BufferedInputStream and updates the monitor.
     */
    public int read() throws IOException
    {
        // Cancellation is reported as an IOException to whoever is reading, and nothing more is
        // read once the cancel is seen.
        if (m_jdpProgress.checkCancelButton())
        {
            throw new IOException("User canceled operation.");
        }

        int nByte = m_bisStream.read();
        if (nByte != -1)
            m_jdpProgress.offsetValue(1);
        return nByte;
    }

    /**
     * Calls <code>read(byte[] b)</code> on the underlying BufferedInputStream and updates the monitor.
     */
    public int read(byte[] b) throws IOException
    {
        if (m_jdpProgress.checkCancelButton())
        {
            throw new IOException("User canceled operation.");
        }

        // The progress moves by the bytes read; the -1 of the end of the stream adds nothing.
        int nCount = m_bisStream.read(b);
        if (nCount > 0)
            m_jdpProgress.offsetValue(nCount);
        return nCount;
    }

    /**
     * Calls <code>read(byte[] b, int off, int len)</code> on the underlying BufferedInputStream and updates the monitor.
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (m_jdpProgress.checkCancelButton())
        {
            throw new IOException("User canceled operation.");
        }

        int nCount = m_bisStream.read(b, off, len);
        if (nCount > 0)
            m_jdpProgress.offsetValue(nCount);
        return nCount;
    }

    /**
     * Calls <code>skip(long n)</code> on the underlying BufferedInputStream and updates the monitor.
     */
    public long skip(long n) throws IOException
    {
        // Skipped bytes also advance the progress, so the bar reflects position in the stream
        // rather than bytes actually read.
        if (m_jdpProgress.checkCancelButton())
        {
            throw new IOException("User canceled operation.");
        }

        long nCount = m_bisStream.skip(n);
        m_jdpProgress.offsetValue((int)nCount);
        return nCount;
    }

    /**
     * Returns false, as this class does not advertise mark/reset support.
     */
    public boolean markSupported()
    {
        return false;
    }

    /**
     * Calls <code>reset</code> on the underlying BufferedInputStream.
     */
    public void reset() throws IOException
    {
        m_bisStream.reset();
    }

    /**
     * Calls <code>available</code> on the underlying BufferedInputStream.
     */
    public int available() throws IOException
    {
        return m_bisStream.available();
    }

    /**
     * Calls <code>close</code> on the underlying BufferedInputStream.
     */
    public void close() throws IOException
    {
        m_bisStream.close();
    }

    /**
     * Calls <code>mark(int readlimit)</code> on the underlying BufferedInputStream.
     */
    public void mark(int readlimit)
    {
        m_bisStream.mark(readlimit);
    }
}
