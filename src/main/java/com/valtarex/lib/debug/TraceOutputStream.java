/*
 * An OutputStream that forwards every byte to a delegate and, when Trace.isStreamLogged returns
 * true for the stream name and owner, also copies the bytes to a file named by
 * Trace.getFullStreamName plus a suffix. Errors from the delegate reach the caller. Errors from
 * the log file are reported through Trace and then end the copying: the file is closed and
 * logStream is set to null, and later writes go to the delegate only. close shuts the delegate
 * first and then the log file, on both the normal and the failing path.
 */
package com.valtarex.lib.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TraceOutputStream
    extends OutputStream
{
    /**
     * Used without a null check in every method, so a null delegate fails with
     * NullPointerException on the first call.
     */
    OutputStream delegate = null;
    /**
     * Null means no copying: the stream is not logged, the file could not be opened, it was
     * dropped after an error, or it has been closed.
     */
    FileOutputStream logStream =  null;
    String logFileName;

    /**
     * Message and file-suffix texts, picked by index at each Trace call; each entry is built at
     * class load by passing a literal through toXorChars and then xorDecode.
     */
    private static final String lookupStrings[]={
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    /**
     * If the file cannot be opened, the failure is logged rather than thrown, logStream stays
     * null, and the object works as a plain pass-through.
     */
    public TraceOutputStream(String streamName, Object owner, OutputStream delegate)
    {
        this.delegate = delegate;

        if ( Trace.isStreamLogged(streamName, owner) ) {
            logFileName = Trace.getFullStreamName(streamName, owner) + 
                          lookupStrings[1];
            try {
                // FileOutputStream opened this way truncates any existing file of that name, so
                // each construction starts a fresh log.
                logStream = new FileOutputStream(logFileName);
                Trace.logInfo( lookupStrings[3],
                               lookupStrings[0] + logFileName
                             );
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[4],
                                lookupStrings[2] + logFileName,
                                ioe
                              );
            }
        }
    }


    public void flush()
        throws IOException
    {
        delegate.flush();
        // don't need to flush log stream since it will take it all anyway
    }


    public void close()
        throws IOException
    {
        // Throwable is caught so the log file is still closed when the delegate fails.
        try {
            delegate.close();
        }
        catch ( Throwable e ) {
            if ( logStream != null ) {
                try {
                    logStream.close();
                    logStream = null;
                    Trace.logInfo( lookupStrings[25],
                                   lookupStrings[28] + logFileName
                                 );
                }
                catch ( IOException ioe ) {
                    Trace.logError( lookupStrings[24],
                                    lookupStrings[26] + logFileName,
                                    ioe
                                  );
                }
            }
            // Rethrowing the caught Throwable compiles because Java's precise rethrow sees that
            // only IOException or unchecked throwables can reach here.
            throw e;
        }
        // Normal path: the delegate closed cleanly, so the log file is closed next.
        if ( logStream != null ) {
            try {
                logStream.close();
                logStream = null;
                Trace.logInfo( lookupStrings[27],
                               lookupStrings[23] + logFileName
                             );
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[29],
                                lookupStrings[30] + logFileName,
                                ioe
                              );
            }
        }
    }


    public void write(int b)
        throws IOException
    {
        // The delegate is written first, so if it throws, the byte never reaches the log file and
        // the caller sees the delegate's exception.
        delegate.write(b);
        if ( logStream != null ) {
            try {
                logStream.write(b);
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[8],
                                lookupStrings[7] + logFileName,
                                ioe
                              );
                // logStream is nulled only after close succeeds; if close throws too, logStream
                // stays set and the next write tries the file again.
                try {
                    logStream.close();
                    logStream = null;
                    Trace.logInfo( lookupStrings[9],
                                   lookupStrings[10] + logFileName
                                 );
                }
                catch ( IOException ioe2 ) {
                    Trace.logError( lookupStrings[5],
                                    lookupStrings[6] + logFileName,
                                    ioe2
                                  );
                }
            }
        }
    }


    public void write(byte[] b)
        throws IOException
    {
        // Same order and error handling as write(int), applied to the whole array.
        delegate.write(b);
        if ( logStream != null ) {
            try {
                logStream.write(b);
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[17],
                                lookupStrings[18] + logFileName,
                                ioe
                              );
                try {
                    logStream.close();
                    logStream = null;
                    Trace.logInfo( lookupStrings[20],
                                   lookupStrings[21] + logFileName
                                 );
                }
                catch ( IOException ioe2 ) {
                    Trace.logError( lookupStrings[19],
                                    lookupStrings[22] + logFileName,
                                    ioe2
                                  );
                }
            }
        }
    }


    public void write(byte[] b, int offset, int length)
        throws IOException
    {
        // Offset and length are checked by the delegate first; bad values throw there before
        // anything reaches the log file.
        delegate.write(b, offset, length);
        if ( logStream != null ) {
            try {
                logStream.write(b, offset, length);
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[12],
                                lookupStrings[13] + logFileName,
                                ioe
                              );
                try {
                    logStream.close();
                    logStream = null;
                    Trace.logInfo( lookupStrings[11],
                                   lookupStrings[14] + logFileName
                                 );
                }
                catch ( IOException ioe2 ) {
                    Trace.logError( lookupStrings[16],
                                    lookupStrings[15] + logFileName,
                                    ioe2
                                  );
                }
            }
        }
    }

    private static char[] toXorChars(String in)
    {
        char out[] = in.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x79;
        }
        return out;
    }
    /**
     * XORs each char in place with a five-char key repeated by index (index 5 reuses key char 0),
     * then interns the result.
     */
    private static String xorDecode(char in[])
    {
        char out[] = in;
        for(int count=0, len=out.length; count < len; count++) {
            in[count] ^= ("G" + "w)" + "o" + "y").charAt(count % 5);
        }      
        return new String(out).intern();
    }
}
