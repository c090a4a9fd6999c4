/*
 * Frames, parses and serializes proxy command packets that carry a one-byte command and a map of
 * numbered byte-array fields. A packet made with the no-argument constructor is filled by repeated
 * read calls, which move it from SEEK_HEADER to READ_BODY to COMPLETE. parseHeader checks the
 * fixed 10-byte header and sizes the body buffer, then parseBody splits the body into fields.
 * Every parse failure also ends in COMPLETE with errorCode set, so isValid tells a good packet
 * from a failed one, and the field getters and getCmd work only once COMPLETE is reached.
 * toByteArray writes the same layout that the parser reads.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProxyPacket
{
    public static final int ERROR_NONE               = 0;
    public static final int ERROR_BAD_HEADER         = 1;
    public static final int ERROR_BODY_TOO_LONG      = 2;
    public static final int ERROR_FIELD_TOO_LONG     = 3;
    public static final int ERROR_FIELD_NOT_TERMINATED = 4;
    public static final int ERROR_BAD_TRAILER        = 5;
    public static final int ERROR_EOS                 = 6;
    
    /**
     * Set by a parse step or at end of stream; it stays ERROR_NONE for a packet that parsed
     * cleanly or was built with a command.
     */
    private int errorCode = ERROR_NONE;
    private int cmd;
    private HashMap fieldMap = new HashMap();
    /**
     * The view the public field accessors use: fieldMap itself for a packet built with
     * ProxyPacket(int), an unmodifiable wrapper for a received one.
     */
    private Map fields = fieldMap;
    /**
     * Starts at 2, the value of COMPLETE, so a packet built with ProxyPacket(int) counts as
     * complete and can be serialized at once; the no-argument constructor resets it to
     * SEEK_HEADER.
     */
    private int            state     = 2; 
    // packet parser members
    private byte[]         buffer;
    /**
     * Bytes of the current stage already copied into buffer; the stage is parsed when this reaches
     * buffer.length.
     */
    private int            bufferPos = 0;
    private static final int SEEK_HEADER        = 0;
    private static final int READ_BODY          = 1;
    private static final int COMPLETE           = 2;
    /**
     * The header arrives as one 10-byte block: a lead byte of 1, then bytes compared with
     * strings[12], the command at CMD_OFFSET, and a 4-byte big-endian body length at offsets 6 to
     * 9.
     */
    private static final int MAX_HEADER_LENGTH  = 10;
    private static final int MAX_BODY_LENGTH    = 65535;
    private static final int CMD_OFFSET         = 5;
    /**
     * Byte expected as the last byte of the body buffer, after the final field; parseBody rejects
     * a body that ends in anything else.
     */
    private static final int B64_CLOSE_DATA     = 13;
    /**
     * Message and log texts, built once at class load by passing each literal through
     * stringToChars and then decode.
     */
    private static String[] strings = {
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars(""))
        ,
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars(""))};
    /**
     * Constructs an empty packet that is filled by reading it from
     * a SocketChannel.
     */
    public ProxyPacket()
    {
        state = SEEK_HEADER;
        buffer = new byte[MAX_HEADER_LENGTH];
        bufferPos = 0;

        // parseBody stores fields through fieldMap directly, so the read-only wrapper limits
        // callers but not parsing.
        fields = Collections.unmodifiableMap(fieldMap);
    }
    public ProxyPacket(int cmd)
    {
        this.cmd = cmd;
    }

    public String toString()
    {
        String body = "";
        
        // Each field is rendered as its id, strings[6], its data bytes in hex, then strings[5].
        for(Iterator i=fieldMap.keySet().iterator();i.hasNext();)
        {
            Integer key = (Integer)i.next();
            byte[] data = (byte[])fieldMap.get(key);
            String str = "";
            
            for(int j=0; j<data.length; j++)
            {
                // Masking with 0xff maps a signed byte to 0..255 before conversion, so byte -1
                // becomes ff rather than a sign-extended value.
                String hex = Integer.toHexString(data[j] & 0xff);
                
                if(hex.length() == 1)
                {
                    str += "";
                    str += hex;
                }
                else
                {
                    str += hex;
                }
            }

            body += key + strings[6] + str + strings[5];
        }
        
        // remove the trailing separator
        if(body.length() > 0)
        {
            body = body.substring(0, body.length()-2);
        }
        
        return strings[1] + cmd + strings[4] + errorCode + strings[3] + body + strings[2];
    }
    
    public boolean isValid()
    {
        return errorCode == ERROR_NONE;
    }
    
    public int getErrorCode()
    {
        return errorCode;
    }
    
    /**
     * cmd is already set once the header has been parsed, but it is still refused until the whole
     * packet is complete.
     */
    public int getCmd()
    {
        if(!isComplete())
            throw new UnsupportedOperationException(strings[7]);
        
        return cmd;
    }
    
    /**
     * Writes through fields; on a packet built by the no-argument constructor that view is
     * unmodifiable, so put throws UnsupportedOperationException. A repeated id replaces the
     * earlier data.
     */
    public void addField(int id, byte[] data)
    {
        fields.put(new Integer(id), data);
    }
    
    public void removeField(int id)
    {
        fields.remove(new Integer(id));
    }
    
    public boolean containsField(int id)
    {
        if(!isComplete())
            throw new UnsupportedOperationException(strings[0]);

        return fields.containsKey(new Integer(id));
    }

    public byte[] getField(int id)
    {
        if(!isComplete())
            throw new UnsupportedOperationException(strings[0]);

        return (byte[])fields.get(new Integer(id));
    }
    
    public Iterator getFieldIds()
    {
        if(!isComplete())
            throw new UnsupportedOperationException(strings[0]);

        return fields.keySet().iterator();
    }
    
    /**
     * Returns whether a packet is complete.
     * 
     * @return true if packet is complete, false otherwise.
     */
    public boolean isComplete()
    {
        return (state == COMPLETE);
    }

    /**
     * Reads the packet from a SocketChannel. Only blocks if the SocketChannel is
     * blocking. Otherwise, it will return on empty read. <br>
     * <br>
     * <b>Note:</b> If an exception is thrown, the state of the packet is <b>
     * undeterminate. </b>
     * 
     * @param channel The SocketChannel to read the packet from.
     * @exception IOException Thrown when socket error occurs.
     */
    public void read(SocketChannel channel) throws IOException
    {
        // A packet is read only once; a call after completion is logged and rejected.
        if (isComplete())
        {
            Trace.logError(strings[11], strings[9]); 
            throw new UnsupportedOperationException(strings[8]);
        }

        while (state != COMPLETE)
        {
            // Sized to the bytes still missing from the current stage, so one read never takes
            // bytes of the next stage; with 4 of 10 header bytes in hand it asks for at most 6.
            ByteBuffer bb = ByteBuffer.allocate(buffer.length - bufferPos);

            int read = channel.read(bb);
            
            if (read > 0)
            {
                bb.flip();
                int available = bb.remaining();

                bb.get(buffer, bufferPos, available);
                bufferPos += available;

                // Only a full stage is parsed. parseHeader swaps in the body buffer and the loop
                // keeps reading into it, while parseBody or any error sets COMPLETE and ends the
                // loop.
                if (bufferPos == buffer.length)
                {
                    // progress through the different states...
                    switch (state)
                    {
                        case SEEK_HEADER:
                            parseHeader();
                            break;
                        case READ_BODY:
                            parseBody();
                            break;
                    }
                }
            }
            else if (read == -1)
            {
                // End of stream before the packet finished leaves it complete but invalid.
                Trace.logError(strings[11], strings[10]); 
                errorCode = ERROR_EOS;
                state = COMPLETE;
                break;
            }
            else
            {
                // A zero-byte read on a non-blocking channel returns with state and bufferPos
                // kept, so the next call resumes where this one stopped.
                break;
            }
        }
    }
    
    private void parseHeader()
    {
        int len;
        
        if(buffer[0] != 1)
        {
            errorCode = ERROR_BAD_HEADER;
            state = COMPLETE;
            return;
        }
        
        byte[] bytes = strings[12].getBytes(); 
        
        // Header bytes from index 1 on are compared one by one with the default-charset bytes of
        // strings[12].
        for(int i = 1; i <= bytes.length; i++)
        {
            if(bytes[i - 1] != buffer[i])
            {
                errorCode = ERROR_BAD_HEADER;
                state = COMPLETE;
                return;
            }
        }
        
        cmd = buffer[CMD_OFFSET] & 0xff;
        
        len = 0;
        
        for(int i = 0; i < 4; i++)
        {
            // Assembles the length big-endian: bytes 00 00 01 02 give 258.
            len = len << 8 | (buffer[6 + i] & 0xff); 
        }
        
        // A top length byte of 0x80 or more makes len negative, which this check rejects along
        // with anything over 65535.
        if(len < 0 || len > MAX_BODY_LENGTH)
        {
            errorCode = ERROR_BODY_TOO_LONG;
            state = COMPLETE;
            return;
        }
        
        buffer  = new byte[len + 1]; // the +1 makes room for the trailer
        bufferPos = 0;
        state   = READ_BODY;
    }
    
    private void parseBody()
    {
        int pos = 0;
        // The fields occupy indexes 0 to trailer-1, so a zero-length body (a 1-byte buffer) holds
        // only the trailer and yields no fields.
        int trailer = buffer.length - 1;
        
        // check for trailer
        if(buffer[trailer] != B64_CLOSE_DATA)
        {
            errorCode = ERROR_BAD_TRAILER;
            state = COMPLETE;
            return;
        }
        
        // Each field is a one-byte id, a two-byte big-endian length, the data and a 0xff
        // terminator. For the buffer 07 00 01 AA FF 0D, trailer is 5 and the id is 7 with length
        // 1. pos becomes 3, and 3+1+1=5 passes the check. AA is copied, the FF at index 4 is
        // checked, and pos reaches 5, which ends the loop.
        while(pos < trailer)
        {
            // Fewer than three bytes before the trailer cannot hold an id and a length.
            if((pos + 3) > trailer)
            {
                errorCode = ERROR_FIELD_TOO_LONG;
                state     = COMPLETE;
                return;
            }
            
            int key = (buffer[pos++] & 0xff);
            int len = (buffer[pos++] & 0xff) << 8;
            len |= (buffer[pos++] & 0xff);
            
            // The +1 keeps room for the 0xff terminator before the trailer.
            if((pos + len + 1) > trailer)
            {
                errorCode = ERROR_FIELD_TOO_LONG;
                state     = COMPLETE;
                return;
            }

            byte[] data = new byte[len];
            
            System.arraycopy(buffer, pos, data, 0, len);
            
            pos += len;
            
            // The field is stored before its terminator is checked, and a repeated id overwrites
            // the earlier entry.
            fieldMap.put(new Integer(key), data);
            
            if(buffer[pos++] != (byte)0xff)
            {
                errorCode = ERROR_FIELD_NOT_TERMINATED;
                state = COMPLETE;
                return;
            }
        }
        
        state  = COMPLETE;
        // The body buffer is dropped only on success; the error paths keep it.
        buffer = null;
    }
    
    /**
     * Returns the packet contents as a byte array.
     *  
     * @return the serialized packet
     */
    public byte[] toByteArray()
    {
        // Packets built with ProxyPacket(int) pass this check because their state starts at
        // COMPLETE.
        if(state != COMPLETE)
            throw new UnsupportedOperationException(strings[13]);
        
        try
        {
            byte[] body;
            ByteArrayOutputStream bufferOS = new ByteArrayOutputStream();
            DataOutputStream bufferDOS     = new DataOutputStream(bufferOS);
            
            for(Iterator i=getFieldIds();i.hasNext();)
            {
                int id    = ((Integer)i.next()).intValue();
                byte[] data = (byte[])getField(id);
                
                // writeByte keeps the low 8 bits of id and writeShort the low 16 bits of the
                // length, the widths parseBody reads back.
                bufferDOS.writeByte(id);
                bufferDOS.writeShort(data.length);
                bufferDOS.write(data);
                bufferDOS.writeByte(0xff);
            }
            
            bufferDOS.close();
            body = bufferOS.toByteArray();
            // The body bytes are already copied out, so the same stream is emptied and reused for
            // the framed packet.
            bufferOS.reset();
            
            DataOutputStream dos = new DataOutputStream(bufferOS);

            dos.writeByte(1);
            // writeBytes emits the low byte of each char, the counterpart of the byte comparison
            // in parseHeader.
            dos.writeBytes(strings[12]); 
            dos.writeByte(cmd);
            // Four-byte big-endian length, the form parseHeader reassembles.
            dos.writeInt(body.length);
            dos.write(body);
            // 13 is the value of B64_CLOSE_DATA, the trailer parseBody checks.
            dos.writeByte(13);
            dos.close();
            
            return bufferOS.toByteArray();
        }
        // none of these conditions could be satisfied
        // during normal operation.
        catch(IOException ioe)
        {
            throw new RuntimeException(ioe);
        }
    }
    /**
     * A one-character string is XORed with 'S' here before decode runs; longer strings pass
     * through unchanged.
     */
    private static char[] stringToChars(String s)
    {
        char[] chars = s.toCharArray();
        
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 'S');
        }
        
        return chars;
    }

    /**
     * XORs each char in place with one of five constants picked by its index modulo 5 (index 7
     * uses 1), then interns the result.
     */
    private static String decode(char[] chars)
    {
        int i = 0, len = chars.length;
        
        while(i < len)
        {
            switch(i % 5)
            {    			
                case 0 : chars[i] = (char)(chars[i] ^ 'K'); break;
                case 1 : chars[i] = (char)(chars[i] ^ 'P'); break;
                case 2 : chars[i] = (char)(chars[i] ^ 1); break;
                case 3 : chars[i] = (char)(chars[i] ^ '['); break;
    			default: chars[i] = (char)(chars[i] ^ 'S');
            }
    		
            i++;
        }

        return new String(chars).intern();
    }
    
}
