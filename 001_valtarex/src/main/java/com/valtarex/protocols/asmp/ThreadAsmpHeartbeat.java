/*
 * Runs a periodic keepalive for an ASMP session: every 60 seconds it builds a small request of
 * tagged entries, sends it through the owning session and checks the reply. Each entry is an id
 * byte, a two-byte length and a two-byte value, and a 0xFF byte ends the list. The reply is
 * scanned for the value of entry 0x01. Only 0 or 0x100 counts as a live link. Any other value, a
 * failed send, a null reply or a read error ends in notifyObserverConnectionLost on the session.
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

/**
 * A class used to support the AsmpSession keepalive protocol.
 * It sends a keepalive request every 60 seconds to maintain the
 * connection.
 */
class ThreadAsmpHeartbeat extends ThreadContinuous
{
    /**
     * The owning session, used for sequence numbers, sending, property lookup and observer
     * notification.
     */
    final ThreadAsmpSession session;
    /**
     * Decoded once when the class loads. Index 5 is the log source passed to every Trace call in
     * this class.
     */
    private static final String[] strings = new String[]{xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    };

    ThreadAsmpHeartbeat(ThreadAsmpSession session)
    {
        // Makes performTask run every 60000 ms.
        super(60000L);
        this.session = session;
    }

    protected void performTask()
    {
        // The flag is read once, so a single heartbeat parses its reply under one consistent
        // value.
        int DT_errorBegin = AsmpMibAccess.errorFlag;
        try
        {
            ByteArrayOutputStream byteout = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream( byteout );
            out.writeByte( 0x01 );          //packet id to request interval time

            out.writeShort(0x0002);			//length of entry data
            out.writeShort( 60 );		//current request timeout interval time

            out.writeByte( 0x02 );   		//packet id of response interval time

            out.writeShort(0x0002);			//length of entry data
            out.writeShort( 120 );		//current response timeout interval time

            out.writeByte( 0xFF );          //End of packet


            byte[] data = byteout.toByteArray();
            // Each heartbeat takes the next sequence number from the session.
            AsmpRequest request = new AsmpRequest(data, 38, ThreadAsmpSession.sessionSequence(session));
            Trace.logFine(strings[5], strings[4]);

            // A non-zero result means the send failed. The timeout comes from a session property
            // with a default.
            if (ThreadAsmpSession.sendRequestFor(session,request, session.getIntProperty(strings[6],strings[7])) != 0)
            {
                Trace.logError(strings[5], strings[9]);
                session.notifyObserverConnectionLost( ThreadAsmpSession.messages.getString(strings[2]) );
                return;
            }


            // After a successful send, the request holds the reply bytes. A null here is treated
            // as a lost connection.
            data = request.getData();
            if (null == data)
            {
                Trace.logError(strings[5], strings[10]);
                session.notifyObserverConnectionLost( ThreadAsmpSession.messages.getString(strings[2]) );
                return;
            }

            /////////////////////////////////////////error checking starts/////////////////////////////////

            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream( byteInput );

            // This sentinel is not an accepted value, so a reply without entry 0x01 falls through
            // to connection lost.
            int i = 0x1001;
            while (true)
            {
                int packetId = input.readUnsignedByte();

                if( packetId == 0xff && DT_errorBegin == 0)
                {
                    break;
                }
                if( packetId == 0x1 )
                {
                    // Discards the entry length, assuming the value is exactly two bytes.
                    input.readUnsignedShort();
                    i = input.readUnsignedShort();	//returned interval
                    if (DT_errorBegin == 0) continue;
                }

                // skip over this entry
                int dataLength = input.readUnsignedShort();
                // Other entries are skipped using their own length, which can be from 0 to 65535.
                byte[] skipper = new byte[ dataLength ];
                input.readFully( skipper );
                if (DT_errorBegin != 0) break;
            }
            Trace.logFine(strings[5], strings[3] + i);
            // Example: the reply 01 0002 0000 FF with the flag at 0 sets i to 0, breaks at FF and
            // returns here without an error.
            if( i == 0x0 )
            {
                Trace.logFine(strings[5], strings[1]);
                if (DT_errorBegin == 0) return;
            }
            if( i == 0x100 )
            {
                Trace.logFine(strings[5], strings[11]);
                if (DT_errorBegin == 0) return;
            }
            Trace.logError(strings[5], strings[9]);
            session.notifyObserverConnectionLost( ThreadAsmpSession.messages.getString(strings[2]) );
            return;

            ////////////////////////////////////////error checking ends//////////////////////////////////
        }
        catch (IOException e)
        {
            // Also reached through EOFException if the reply runs out before a 0xFF terminator.
            Trace.logError(strings[5], strings[8]);
            session.notifyObserverConnectionLost( ThreadAsmpSession.messages.getString(strings[2]) );
        }
        catch (ExceptionRequestFailed e)
        {
            Trace.logError(strings[5], strings[0] + e.getMessage());
            session.notifyObserverConnectionLost( ThreadAsmpSession.messages.getString(strings[2]) );
        }


    }

    /**
     * For arrays shorter than two characters, the first character is XORed with 0x5a before
     * decoding.
     */
    private static char[] toXorChars( String plain_text )
    {
        char[] array = plain_text.toCharArray();
        
        // Short strings get an extra mask on their first character
        if( array.length < 2 )
            array[0] = (char)(array[0] ^ 0x5a);
        
        return array;
    }
    
    /*
     * Convert a xor encoded String into a char array, decode and return (interned)
     */
    private static String xorDecode(char[] encoded_text)
    {
        int len = encoded_text.length;           
        // The mask depends on position and repeats every five characters: 107, 126, 36, 126, 90.
        for( int i = 0; i < len; i++ )
            encoded_text[i] = (char)(encoded_text[i] ^ (i % 5 == 1? 126 : i % 5 == 2? 36 : i % 5 == 3? 126 : i % 5 == 0? 107 : 90) );
        
        return new String( encoded_text ).intern();
    }  
}
