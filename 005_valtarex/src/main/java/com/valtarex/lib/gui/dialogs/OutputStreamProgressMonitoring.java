/*
 * Wraps a buffered output stream so that every write advances a progress dialog by the number of
 * bytes written. The two array writes first check the dialog's cancel button and abort with an
 * IOException once it is pressed. Both constructors set the dialog's range from the expected size,
 * so progress reaches the top of the range once that many bytes have passed through. flush and
 * close go straight to the buffered stream.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamProgressMonitoring extends OutputStream {

    protected JDialogProgress          m_jdpProgress;
    protected BufferedOutputStream     m_bosStream;
    private static final String[]      strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")) };

    /**
     * 
     * @param outFile
     *            a File object to receive the saved data.
     * @param nFileSize
     *            size of the data, used as the progress range.
     * 
     */
    public OutputStreamProgressMonitoring(File outFile,
            long nFileSize,
            JDialogProgress jdpProgress) throws ExceptionConstructorFailed {
        super();

        FileOutputStream fileOut = null;

        try {
            m_jdpProgress = jdpProgress;
            // The long size is cast to int, so sizes above Integer.MAX_VALUE wrap; 3,000,000,000
            // becomes -1,294,967,296.
            m_jdpProgress.setRange(0, (int) nFileSize);
            fileOut = new FileOutputStream(outFile);
            m_bosStream = new BufferedOutputStream(fileOut);
        } catch (FileNotFoundException fnfEx) {
            // Only a file that cannot be opened is caught here; it is logged and rethrown as
            // ExceptionConstructorFailed with the same message.
            Trace.logError(strings[2], fnfEx.getMessage(), fnfEx);
            throw new ExceptionConstructorFailed(fnfEx.getMessage());
        }

    } // OutputStreamProgressMonitoring

    public OutputStreamProgressMonitoring(final OutputStream outStream,
            final int nStreamSize,
            JDialogProgress jdpProgress) throws ExceptionConstructorFailed {
        m_jdpProgress = jdpProgress;
        m_jdpProgress.setRange(0, nStreamSize);

        // A stream that is already buffered is used as it is, so data is not buffered twice.
        if (outStream instanceof BufferedOutputStream) {
            m_bosStream = (BufferedOutputStream) outStream;
            return;
        } // if

        m_bosStream = new BufferedOutputStream(outStream);

    } // OutputStreamProgressMonitoring

    public void write(byte buffer[])
            throws IOException {

        // Cancel is checked before anything is counted or written, so after a cancel no more bytes
        // from array writes reach the stream.
        if (m_jdpProgress.checkCancelButton()) {
            throw new IOException(strings[0]);
        } // if

        // Progress advances before the write, so a write that throws still counts its bytes.
        m_jdpProgress.offsetValue(buffer.length);
        m_bosStream.write(buffer);

    } // write


    public void write(byte buffer[],
            int nStart,
            int nLength) throws IOException {

        if (m_jdpProgress.checkCancelButton()) {
            throw new IOException(strings[1]);
        } // if

        // Only nLength is counted: writing 100 bytes from offset 20 of a 4096-byte array adds 100.
        m_jdpProgress.offsetValue(nLength);
        m_bosStream.write(buffer, nStart, nLength);

    } // write

    public void write(final int b) throws IOException {
        // The single-byte write has no cancel check; it counts one byte and writes it.
        m_jdpProgress.offsetValue(1);
        m_bosStream.write(b);
    }

    public void flush()
            throws IOException {
        m_bosStream.flush();
    } // flush


    public void close()
            throws IOException {
        // Closing the BufferedOutputStream flushes it and closes the wrapped stream; the progress
        // dialog is left as it is.
        m_bosStream.close();
    } // close

    // First step of decoding a string constant that was scrambled at build time.
    private static char[] prepare(String s) {
        // For a one-character input, flips bits of that character; longer inputs pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each character with one of five keys chosen by index modulo 5, then interns the
        // result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 2; break;
                case 1:  key = 120; break;
                case 2:  key = 42; break;
                case 3:  key = 127; break;
                default: key = 24; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
