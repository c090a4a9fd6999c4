package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
 * OutputStreamProgressMonitoring.java --
 *
 * This class monitors a stream write and displays progress on it
 *
 * Implementation notes:
 * The current implementation is not multithreaded.  If multiple threads use this object at the same
 * time, then the progress bar may not seem as accurate as it might be. Control of the file is all
 * done without synchronized().
 *
 */

public class OutputStreamProgressMonitoring extends OutputStream
{
    protected JDialogProgress m_jdpProgress;
    protected BufferedOutputStream m_bosStream;

    /**
     * The progress range is an int, so the cast wraps lengths above 2,147,483,647 bytes. A file
     * that cannot be opened is logged and rethrown as ExceptionConstructorFailed.
     */
    public OutputStreamProgressMonitoring(File f, long length, JDialogProgress p) throws ExceptionConstructorFailed
    {
        try
        {
            m_jdpProgress = p;
            m_jdpProgress.setRange(0, (int)length);
            m_bosStream = new BufferedOutputStream(new FileOutputStream(f));
        }
        catch (FileNotFoundException e)
        {
            Trace.logError("Progress Monitor Input Stream", e.getMessage(), e);
            throw new ExceptionConstructorFailed(e.getMessage());
        }
    }

    public OutputStreamProgressMonitoring(OutputStream os, int length, JDialogProgress p) throws ExceptionConstructorFailed
    {
        m_jdpProgress = p;
        m_jdpProgress.setRange(0, length);
        // An already buffered stream is used as is; close() also closes os.
        if (os instanceof BufferedOutputStream)
        {
            m_bosStream = (BufferedOutputStream)os;
        }
        else
        {
            m_bosStream = new BufferedOutputStream(os);
        }
    }

    public void write(byte[] b) throws IOException
    {
        // Cancel is checked first, so a canceled buffer is never written.
        if (m_jdpProgress.checkCancelButton())
        {
            throw new IOException("User canceled operation.");
        }
        // Progress moves before the write, so it advances even if the write fails.
        m_jdpProgress.offsetValue(b.length);
        m_bosStream.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        if (m_jdpProgress.checkCancelButton())
        {
            throw new IOException("User canceled operation.");
        }
        m_jdpProgress.offsetValue(len);
        m_bosStream.write(b, off, len);
    }

    public void write(int b) throws IOException
    {
        // No cancel check here; a cancel is noticed on the next array write.
        m_jdpProgress.offsetValue(1);
        m_bosStream.write(b);
    }

    public void flush() throws IOException
    {
        m_bosStream.flush();
    }

    public void close() throws IOException
    {
        m_bosStream.close();
    }
}
