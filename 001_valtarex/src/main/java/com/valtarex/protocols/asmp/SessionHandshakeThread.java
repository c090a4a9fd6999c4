/*
 * Runs one ASMP session handshake and reports any failure to the owning session. performTask
 * writes a request of type-length-value entries (a type byte, a short length, a short value) ended
 * by a 255 byte, and sends it as command 38 under the session's next sequence number. It then
 * parses the reply entries the same way. A type-1 entry carries the status: 0 and 256 are
 * accepted. Any other status, a failed send, a missing reply, a truncated reply or a request
 * failure ends in notifyObserverConnectionLost.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** The SessionHandshake thread sends the session handshake request
 *  (command 38) and checks the status returned by the target.
 *  Any failure is reported to the session as a lost connection.
 */
class SessionHandshakeThread extends ThreadContinuous
{
    /**
     * Owning session: it supplies sequence numbers and properties, sends the request and receives
     * every failure notice.
     */
    final ThreadAsmpSession session;

    /**
     * Trace and resource-bundle keys used below are indexes into this table, built once at class
     * load by passing each literal through toScrambledChars and then decodeString.
     */
    private static final String[] strings = { decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")), decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")) };

    // Construct the thread, parent session, etc.
    SessionHandshakeThread(ThreadAsmpSession session)
    {
        super(60000L);
        this.session = session;
    }

    /** Sends the handshake request and reads the reply entries
     *  to determine the status returned by the target.
     */
    protected void performTask()
    {
        // Default kept when the reply has no type-1 entry; since it is neither 0 nor 256, such a
        // reply ends in a lost-connection notice.
        int status = 4097;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(baos);
            // Two entries follow, type 1 with value 60 and type 2 with value 120, each with a
            // length of 2, then the 255 terminator: 1+2+2 + 1+2+2 + 1 = 11 bytes in all.
            dout.writeByte(1);
            dout.writeShort(2);
            dout.writeShort(60);
            dout.writeByte(2);
            dout.writeShort(2);
            dout.writeShort(120);
            dout.writeByte(255);
            byte[] data = baos.toByteArray();
            AsmpRequest request = new AsmpRequest(data, 38, ThreadAsmpSession.nextSessionSeq(this.session));
            Trace.logFine(strings[0], strings[15]);
            // This integer property is passed as the third argument of sendRequest.
            int intProperty = session.getIntProperty(strings[18], strings[24]);
            // Any non-zero result from sendRequest counts as a failed send.
            if (ThreadAsmpSession.sendRequest(this.session, request, intProperty) != 0)
            {
                Trace.logError(strings[22], strings[11]);
                session
                    .notifyObserverConnectionLost(ThreadAsmpSession.resourceBundle
                        .getString(strings[20]));
                return;                            // Request failed
            }
            else
            {
                // The same request object now holds the reply payload; null means no reply data
                // arrived.
                data = request.getData();
                if (data == null)
                {
                    Trace.logError(strings[8], strings[10]);
                    session
                        .notifyObserverConnectionLost(ThreadAsmpSession.resourceBundle
                            .getString(strings[13]));
                    return;                        // Missing data
                }
                else
                {
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);

                    DataInputStream din = new DataInputStream(bais);
                    int entryType = 0;
                    // Entries run until the 255 terminator; an entry of type 1 carries the status
                    while ((entryType = din.readUnsignedByte()) != 255)
                    {
                        if (entryType == 1)
                        {
                            // The length field of a type-1 entry is read and ignored, and the next
                            // two bytes are taken as the status; if several type-1 entries appear,
                            // the last one wins.
                            din.readUnsignedShort();
                            status = din.readUnsignedShort();
                            continue;
                        }
                        // Other entry types are skipped by reading their stated number of bytes; a
                        // length larger than the bytes left throws EOFException.
                        byte[] entryData = new byte[din.readUnsignedShort()];
                        din.readFully(entryData);
                    }
                    Trace.logFine(strings[7], strings[21] + status);
        
                    // Status 0 and status 256 both end the task without notifying the session,
                    // each with its own trace message.
                    if (status == 0)
                    {
                        Trace.logFine(strings[3], strings[9]);
                        return;
                    }
                    if (status == 256)
                    {
                        Trace.logFine(strings[14], strings[19]);
                        return;
                    }
                    Trace.logError(strings[23], strings[12]);
                    session.notifyObserverConnectionLost(ThreadAsmpSession.resourceBundle
                        .getString(strings[4]));
                    return;                    // invalid status
                }
            }
        }
        catch (IOException ex)
        {
            // This also covers EOFException from a truncated reply.
            Trace.logError(strings[2], strings[5]);
            session.notifyObserverConnectionLost(ThreadAsmpSession.resourceBundle
                .getString(strings[1]));
            return;
        }
        catch (ExceptionRequestFailed ex)
        {
            Trace.logError(strings[6], strings[17] + ex.getMessage());
            session.notifyObserverConnectionLost(ThreadAsmpSession.resourceBundle
                .getString(strings[16]));
            return;
        }
    }

    private static char[] toScrambledChars(String unscrambledString) {
        char[] result = unscrambledString.toCharArray();
        if (result.length < 2) result[0] ^= '\u0011';
        return result;
    }

    /**
     * Each character is XORed in place with one of five constants chosen by i % 5, so the key
     * repeats every five characters; the result is interned.
     */
    private static String decodeString(char[] encodedString) {
        char[] result = encodedString;
        int l = result.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
            case 0: result[i] ^= '3'; break;
            case 1: result[i] ^= '#'; break;
            case 2: result[i] ^= '('; break;
            case 3: result[i] ^= '0'; break;
            default: result[i] ^= '\u0011';
            }
        }
        return new String(result).intern();
    }

}
