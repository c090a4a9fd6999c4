/*
 * A Writer that forwards all character output to a delegate and, when Trace.isStreamLogged returns
 * true for the stream name and owner, also copies it to a FileWriter named by
 * Trace.getFullStreamName plus a suffix. Each method writes to the delegate first, so delegate
 * failures reach the caller before the copy is touched. A failure on the copy is reported through
 * Trace, and the file is closed and nulled so that later calls skip it. Unlike the byte variant,
 * flush also pushes the copy, and close shuts the delegate and then the copy on both paths.
 */
package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class TraceWriter
    extends Writer
{
    /**
     * Called without a null check in every method, so a null delegate fails on first use with
     * NullPointerException.
     */
    Writer delegate = null;
    /**
     * Null means no copy is kept: the stream is not logged, opening failed, the copy was dropped
     * after an error, or it was closed.
     */
    FileWriter logFile = null;
    String logFileName;

    /**
     * Message and file-suffix texts, chosen by index at each Trace call and built at class load
     * through toXorChars and xorDecode.
     */
    private static final String lookupStrings[]={
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    /**
     * A failure to open the file is logged, not thrown; logFile stays null and the writer acts as
     * a plain pass-through.
     */
    public TraceWriter(String streamName, Object owner, Writer delegate)
    {
        this.delegate = delegate;

        if ( Trace.isStreamLogged(streamName, owner) ) {
            logFileName = Trace.getFullStreamName(streamName, owner) + 
                          lookupStrings[26];
            try {
                // FileWriter opened this way truncates an existing file of that name, so each
                // construction starts a fresh copy.
                logFile = new FileWriter(logFileName);
                Trace.logInfo( lookupStrings[29],
                               lookupStrings[30] + logFileName
                             );
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[28],
                                lookupStrings[27] + logFileName,
                                ioe
                              );
            }
        }
    }


    /**
     * FileWriter buffers its encoded output, so the copy must be flushed here too for the file to
     * keep up with the delegate.
     */
    public void flush()
        throws IOException
    {
        delegate.flush();
        if ( logFile != null ) {
            try {
                logFile.flush();
            }
            catch ( IOException ioe ) {
                // a failing log file does not fail the stream
            }
        }
    }


    public void close()
        throws IOException
    {
        // Throwable is caught so the copy is closed even when the delegate fails to close.
        try {
            delegate.close();
        }
        catch ( Throwable e ) {
            if ( logFile != null ) {
                try {
                    logFile.close();
                    logFile = null;
                    Trace.logInfo( lookupStrings[8],
                                   lookupStrings[11] + logFileName
                                 );
                }
                catch ( IOException ioe ) {
                    Trace.logError( lookupStrings[9],
                                    lookupStrings[10] + logFileName,
                                    ioe
                                  );
                }
            }
            // The same Throwable is rethrown; precise rethrow lets this compile since only
            // IOException or unchecked throwables can arrive.
            throw e;
        }
        // Normal path: the delegate closed cleanly, so the copy is closed next.
        if ( logFile != null ) {
            try {
                logFile.close();
                logFile = null;
                Trace.logInfo( lookupStrings[13],
                               lookupStrings[7] + logFileName
                             );
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[6],
                                lookupStrings[12] + logFileName,
                                ioe
                              );
            }
        }
    }


    public void write(int b)
        throws IOException
    {
        // Delegate first: if it throws, the char never reaches the copy.
        delegate.write(b);
        if ( logFile != null ) {
            try {
                logFile.write(b);
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[22],
                                lookupStrings[25] + logFileName,
                                ioe
                              );
                // logFile is nulled only when close succeeds; if close also throws, logFile stays
                // set and the next write tries the file again.
                try {
                    logFile.close();
                    logFile = null;
                    Trace.logInfo( lookupStrings[20],
                                   lookupStrings[23] + logFileName
                                 );
                }
                catch ( IOException ioe2 ) {
                    Trace.logError( lookupStrings[24],
                                    lookupStrings[21] + logFileName,
                                    ioe2
                                  );
                }
            }
        }
    }


    public void write(char[] b)
        throws IOException
    {
        // Same order and error handling as write(int), applied to the whole array.
        delegate.write(b);
        if ( logFile != null ) {
            try {
                logFile.write(b);
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[40],
                                lookupStrings[38] + logFileName,
                                ioe
                              );
                try {
                    logFile.close();
                    logFile = null;
                    Trace.logInfo( lookupStrings[37],
                                   lookupStrings[41] + logFileName
                                 );
                }
                catch ( IOException ioe2 ) {
                    Trace.logError( lookupStrings[42],
                                    lookupStrings[39] + logFileName,
                                    ioe2
                                  );
                }
            }
        }
    }


    public void write(char[] b, int offset, int length)
        throws IOException
    {
        // The delegate checks offset and length first, so out-of-range values throw before the
        // copy is touched.
        delegate.write(b, offset, length);
        if ( logFile != null ) {
            try {
                logFile.write(b, offset, length);
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[5],
                                lookupStrings[2] + logFileName,
                                ioe
                              );
                try {
                    logFile.close();
                    logFile = null;
                    Trace.logInfo( lookupStrings[3],
                                   lookupStrings[0] + logFileName
                                 );
                }
                catch ( IOException ioe2 ) {
                    Trace.logError( lookupStrings[1],
                                    lookupStrings[4] + logFileName,
                                    ioe2
                                  );
                }
            }
        }
    }


    public void write(String str)
        throws IOException
    {
        // Writer's append methods route through these write overloads, so appended text is copied
        // as well.
        delegate.write(str);
        if ( logFile != null ) {
            try {
                logFile.write(str);
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[18],
                                lookupStrings[15] + logFileName,
                                ioe
                              );
                try {
                    logFile.close();
                    logFile = null;
                    Trace.logInfo( lookupStrings[14],
                                   lookupStrings[16] + logFileName
                                 );
                }
                catch ( IOException ioe2 ) {
                    Trace.logError( lookupStrings[19],
                                    lookupStrings[17] + logFileName,
                                    ioe2
                                  );
                }
            }
        }
    }


    public void write(String str, int offset, int length)
        throws IOException
    {
        // Range errors for offset and length surface from the delegate before the copy sees the
        // call.
        delegate.write(str, offset, length);
        if ( logFile != null ) {
            try {
                logFile.write(str, offset, length);
            }
            catch ( IOException ioe ) {
                Trace.logError( lookupStrings[31],
                                lookupStrings[32] + logFileName,
                                ioe
                              );
                try {
                    logFile.close();
                    logFile = null;
                    // Here the closure is reported with the two-argument Trace.logError rather
                    // than logInfo.
                    Trace.logError( lookupStrings[34],
                                    lookupStrings[33] + logFileName
                                  );
                }
                catch ( IOException ioe2 ) {
                    Trace.logError( lookupStrings[36],
                                    lookupStrings[35] + logFileName,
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
            out[0] ^= 0x47;
        }
        return out;
    }
    private static String xorDecode(char in[])
    {
        char out[] = in;
        for(int count=0, len=out.length; count < len; count++) {
            // XORs each char in place with a five-char key repeated by index (index 7 uses key
            // char 2), then interns the result.
            in[count] ^= ("\005" + "y" + "K" + "7" + "G").charAt(count % 5);
        }      
        return new String(out).intern();
    }    
}
