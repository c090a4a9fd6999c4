/*
 * Encodes and parses ADSAP-2 messages, each made of a command id and an ordered list of id-tagged
 * byte fields held in a Vector. toByteArray writes a header byte of 1, the tag from strings[19],
 * the command id, the record length from getRecordLength, then each field as id, 16-bit length and
 * data, an optional 0xff marker and a 0x0d terminator. readMessage reads the same layout back,
 * rejecting any part that does not match, and passes the parsed fields to createMessage, which
 * picks the subclass by command id. The typed getters find a field by id and convert it through
 * MessageField, logging and throwing ExceptionRequestFailed when the field is missing or does not
 * convert. The public static breakAfterFirst flag is shared by all instances and affects both
 * encoding and parsing.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AsnObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base message of the ADSAP-2 protocol.
 */
public class Adsap2Message implements InterfaceAdsap2
{
    /**
     * Written as a single byte by toByteArray; on the read side it selects the subclass in
     * createMessage.
     */
    private int commandId = 0;
    /**
     * Ordered list of MessageField objects, written in this order; never null after the
     * constructor, and it may hold several fields with the same id.
     */
    private Vector fields = null;

    /**
     * When true, getRecordLength, toByteArray and readMessage stop after the first field, so both
     * sides handle at most one field per message.
     */
    public static boolean breakAfterFirst = false;
    public static boolean loopBreakFlag = false;
    public static int sequence = 0;

    /**
     * The caller's Vector is stored, not copied, and a null one is replaced by an empty Vector so
     * every method can iterate without a null check.
     */
    protected Adsap2Message(int commandId, Vector fields)
    {
        this.commandId = commandId;
        this.fields = fields;
        if (this.fields == null)
            this.fields = new Vector();
    }

    public int getCommandId()
    {
        return commandId;
    }

    /**
     * Length of the record body as written by toByteArray. Example: fields with 4 and 2 data bytes
     * give (1+2+4) + (1+2+2) + 1 for the marker = 13, and no fields give 0.
     */
    public int getRecordLength()
    {
        
        int length = 0;
        
		for (Enumeration e = fields.elements(); e.hasMoreElements();) {
			MessageField field = (MessageField) e.nextElement();
			// Each field costs one id byte, two length bytes and its data.
			length += 1 + 2 + field.getFieldData().length;
			if (Adsap2Message.breakAfterFirst)
				break;
		}
        
       //add 1 for the 0xff end-of-fields marker
       if (length != 0)
       	length += 1;
       return length;
    }

    /**
     * Linear scan of the fields; true if any field has this id.
     */
    public boolean isFieldAvailable(int fieldId)
    {      
		for (Enumeration e = fields.elements(); e.hasMoreElements();) {
			MessageField field = (MessageField) e.nextElement();
			if (field.getFieldId() == fieldId)
				return true;
		}
       return false;
    }

    public int getNumberOfFields()
    {
        return fields.size();
    }

    /**
     * Returns the first field with the id, so when ids repeat, the later fields are never returned
     * by the getters; null if none matches.
     */
    private MessageField findField(int fieldId)
    {
        
		for (Enumeration e = fields.elements(); e.hasMoreElements();) {
			MessageField field = (MessageField) e.nextElement();
			if (field.getFieldId() == fieldId)
				return field;
		}
       return null;
    }

    /**
     * Both failures are logged with different messages and then throw: no field with the id, or a
     * field whose data getShort does not turn into a value (null).
     */
    public int getFieldDataShort(int fieldId) throws ExceptionRequestFailed
    {
        Short value;
        MessageField field;

        field = findField(fieldId);
        if (field == null)
        {
            Trace.logError(strings[1], strings[2]	+ fieldId + "");
            throw (new ExceptionRequestFailed());
        }
        value = field.getShort();
        if (value == null)
        {
            Trace.logError(strings[1], strings[28]);
            throw (new ExceptionRequestFailed());
        }
        
        return value.intValue();
    }

    /**
     * Same lookup-then-convert steps as getFieldDataShort, for a one-byte value.
     */
    public int getFieldDataByte(int fieldId) throws ExceptionRequestFailed
    {
        Byte value;
        MessageField field;

        field = findField(fieldId);
        if (field == null)
        {
            Trace.logError(strings[1], strings[2]
				 + fieldId + "");
            throw (new ExceptionRequestFailed());
        }
        value = field.getByte();
        if (value == null)
        {
            Trace.logError(strings[1], strings[27]);
            throw (new ExceptionRequestFailed());
        }
        
        return value.intValue();
    }

    /**
     * Same steps for a string value converted by getUTF.
     */
    public String getFieldDataUTF(int fieldId) throws ExceptionRequestFailed
    {
        String value;
        MessageField field;

        field = findField(fieldId);
        if (field == null)
        {
            Trace.logError(strings[1], strings[2]
				 + fieldId + "");
            throw (new ExceptionRequestFailed());
        }
        value = field.getUTF();
        if (value == null)
        {
            Trace.logError(strings[1], strings[25]);
            throw (new ExceptionRequestFailed());
        }
        
        return value;
    }

    /**
     * Same steps for a certificate value; a null from getX509Cert counts as a failed conversion.
     */
    public X509Certificate getFieldDataX509Cert(int fieldId)
        throws ExceptionRequestFailed
    {
        X509Certificate value;
        MessageField field;

        field = findField(fieldId);
        if (field == null)
        {
            Trace.logError(strings[1], strings[2]
				 + fieldId + "");
            throw (new ExceptionRequestFailed());        	
        }
		value = field.getX509Cert();
		if (value == null) {
			Trace.logError(strings[1],
					strings[3]);
			throw (new ExceptionRequestFailed());
		}
		return value;
    }

    /**
     * Same steps, converting the field through getRSAPublicKey and returning it as a PublicKey.
     */
    public PublicKey getFieldDataPublicKey(int fieldId)
        throws ExceptionRequestFailed
    {
        PublicKey value;
        MessageField field;

        field = findField(fieldId);
        if (field == null)
        {
        	 Trace.logError(strings[1], strings[2]
				 + fieldId + "");
             throw (new ExceptionRequestFailed());        	
        }
		value = field.getRSAPublicKey();
		if (value == null) {
			Trace.logError(strings[1],
					strings[4]);
			throw (new ExceptionRequestFailed());
		}
		
		return value;
    }

    /**
     * Same steps for a private key read through getPrivateKey.
     */
    public PrivateKey getFieldDataPrivateKey(int fieldId)
        throws ExceptionRequestFailed
    {
        PrivateKey value;
        MessageField field;

        field = findField(fieldId);
        if (field == null)
        {
            Trace.logError(strings[1], strings[2]
				 + fieldId + "");
            throw (new ExceptionRequestFailed());
        }
        value = field.getPrivateKey();
		if (value == null) {
			Trace.logError(strings[1],
					strings[26]);
			throw (new ExceptionRequestFailed());
		}
		
		return value;
    }

    /**
     * Base rule rejects every reply; request types that expect a reply, such as
     * Adsap2PreauthorizeRequest, override it.
     */
    public boolean isReplyValid(Adsap2Message reply)
    {
        Trace.logInfo(strings[1],
				strings[30]);
        return (false);
    }

    /**
     * Base rule accepts any message; subclasses add field checks.
     */
    public boolean isValid()
    {
        Trace.logInfo(strings[1],
				strings[0]);
        return true;
    }

    /**
     * Returns null rather than throwing when the stream reports an IOException.
     */
    public byte[] toByteArray()
    {
    	
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        DataOutputStream dataStream = new DataOutputStream(stream);
        
        try
        {
            // Header byte that readMessage requires to be exactly 1.
            dataStream.writeByte(1);
            
            // writeBytes keeps only the low byte of each char.
            dataStream.writeBytes(strings[19]);

            // writeByte keeps only the low 8 bits, which matches the unsigned byte readMessage
            // reads back.
            dataStream.writeByte(getCommandId());

            // The length is computed before the fields are written, so it must match what the loop
            // below writes; both apply breakAfterFirst in the same way.
            dataStream.writeInt(getRecordLength());

			for (Enumeration e = fields.elements(); e.hasMoreElements();) {
				MessageField field = (MessageField) e.nextElement();
				dataStream.writeByte(field.getFieldId());

				// Two-byte length that readMessage reads back with readUnsignedShort.
				dataStream.writeShort(field.getFieldData().length);

				dataStream.write(field.getFieldData());
				if (Adsap2Message.breakAfterFirst)
					break;
			}
            
            // The marker goes out only when fields exist, matching the +1 in getRecordLength; an
            // empty message has record length 0 and no marker.
            if (fields.size() > 0)
                dataStream.writeByte(0xff);

            // Terminator byte 13 that readMessage checks right after the record.
            dataStream.writeByte(0x0d);
        }
        catch (IOException ioe)
        {
            Trace.logError(strings[1], strings[31], ioe); 
            return null;
        }

        return stream.toByteArray();
    }

    /**
     * Maps wire command ids to subclasses; 129 to 132 are request ids 1 to 4 with bit 0x80 set,
     * e.g. 131 = 0x80 | 3 for the preauthorize reply. Unknown ids throw ExceptionNotSupported,
     * which readMessage turns into ExceptionRequestFailed.
     */
    private static Adsap2Message createMessage(int commandId,
                                               Vector fields)
        throws ExceptionNotSupported
    {
        switch (commandId)
        {
            case 1:
                return (new Adsap2SetCertificatesRequest(fields));

            case 2:
                return (new Adsap2ClearCertificatesRequest(fields));

            case 3:
                return (new Adsap2PreauthorizeRequest(fields));

            case 4:
                return (new Adsap2AuthorizeRequest(fields));

            case 131:
                return (new Adsap2PreauthorizeReply(fields));

            case 132:
                return (new Adsap2AuthorizeReply(fields));

            
            case 129:
            case 130:
                return (new Adsap2StatusReply(commandId, fields));

            default:
               Trace.logError(strings[1], strings[29]	+ commandId + "");
                throw new ExceptionNotSupported();
        }
    }

    /**
     * Reads one message: 1 header byte, 6 tag bytes, 1 command byte, a 4-byte length, the record
     * and 1 terminator byte. A stream that ends early raises IOException from the read calls, and
     * each failed check logs and throws ExceptionRequestFailed.
     */
    public static Adsap2Message readMessage(DataInputStream dataStream)
        throws ExceptionRequestFailed, IOException
    {

        int commandId = 0;
        int recordLength = 0;
        DataInputStream fieldDataStream;
        int fieldId = 0;
        int fieldLength = 0;
        Vector fields = new Vector();

        byte messageNumber = 0;

        Trace.logInfo(strings[1],strings[21]);

        try
        {    
        	
        	Trace.logInfo(strings[1],
				strings[23]);
        	messageNumber = dataStream.readByte();
        	if(messageNumber != 1){
               	Trace.logError(strings[1],
            				strings[11]+ messageNumber+"");
               	throw (new ExceptionRequestFailed());
        	}
        	
        	else{            		            	
        		Trace.logInfo(strings[1],
				                   strings[6]);
        		byte[] temp = new byte[6];
        		dataStream.readFully(temp,0,6);
        		// new String uses the platform default charset, and the tag check below ignores
        		// case.
        		String adsap = new String(temp);
        		Trace.logInfo(strings[1],
				                   strings[12]+adsap);
        		if(adsap.equalsIgnoreCase(strings[19])){
        			
        			Trace.logInfo(strings[1], strings[24]);

        			// Read unsigned, so ids such as 131 come back as positive ints that match the
        			// cases in createMessage.
        			commandId = dataStream.readUnsignedByte();

					Trace.logInfo(strings[1], strings[14] + commandId);

					
        			Trace.logInfo(strings[1],strings[5]);
        			recordLength = dataStream.readInt();
					
					Trace.logInfo(strings[1], strings[10] + recordLength);
					
                    
                    
                    // The length is checked before the buffer is allocated, so a negative value or
                    // one above 8192 is rejected instead of sizing an array.
                    if(recordLength >= 0 && recordLength <= 8192){
                    	
						Trace.logInfo(strings[1], strings[18]);
                    	byte[] buffer = new byte[recordLength];
                    	dataStream.readFully(buffer, 0, recordLength);
                    	
						Trace.logInfo(strings[1], strings[9]);

						Trace.logInfo(strings[1], strings[20]);

                        // The terminator is checked before any field is parsed, so a bad
                        // terminator rejects the message even when the record parsed fine.
                        final byte terminator = dataStream.readByte();
                        if (terminator == 13)
                        { 
                            Trace.logInfo(strings[1],
							strings[22]);
                            // A zero-length record skips parsing and yields a message with no
                            // fields.
                            if (recordLength > 0)
                            {
                                Trace.logInfo(strings[1],
										strings[13]);
                                
	                            fieldDataStream =
	                                new DataInputStream(new ByteArrayInputStream(buffer));
	
	                            // the last byte of the record is the 0xff end-of-fields marker
	                            while (fieldDataStream.available() > 1) 
	                            {
	
	                                // The loop stops with one byte left, the end marker, whose
	                                // value is not checked. In the 13-byte example the two fields
	                                // use 12 bytes and 1 remains. A field length past the end of
	                                // the buffer makes readFully throw an IOException.
	                                fieldId = fieldDataStream.readUnsignedByte();
	                                fieldLength = fieldDataStream.readUnsignedShort();
		                                final byte[] fieldData = new byte[fieldLength];
	
	                                fieldDataStream.readFully(fieldData, 0, fieldLength);
	
	                                fields.add(new MessageField(fieldId, fieldData));
	                                if (Adsap2Message.breakAfterFirst) 
	                            	{
	                        			AsnObject.guardFlag++;
	                            		break;
	                            	}
	                            }
                            	if (Adsap2Message.breakAfterFirst) 
                            		Trace.logInfo(strings[1],strings[8]);    
                            }
                            else
                        		Trace.logInfo(strings[1],
											strings[8]);
							// Reached for both empty and non-empty records once the terminator is
							// accepted.
							return createMessage(commandId, fields);

                        }
                        else{
                        	Trace.logError(strings[1],
									strings[7]+ (int) terminator);
                            throw (new ExceptionRequestFailed());
                        }
                    }
                    else{
                    	Trace.logError(strings[1],
							strings[17]);
                    	throw (new ExceptionRequestFailed());
                    }
                    
        		}
        		else{
					Trace.logError(strings[1],
							strings[16]);
        			throw (new ExceptionRequestFailed());
        		}
        	}
        }
        catch (ExceptionNotSupported e)
        {
            // Unsupported command ids are reported to callers as ExceptionRequestFailed.
            Trace.logError(strings[1], strings[15], e);
            throw new ExceptionRequestFailed();
        }     
    }

	/**
	 * Only a one-char input is XORed, with 82; longer inputs come back unchanged, and decodeString
	 * then XORs the same array again.
	 */
	private static char[] decodeChars(String encoded) {
		char[] output = encoded.toCharArray();

		if (output.length == 1)
			output[0] ^= 82;
		return output;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions, then interns the
	 * result.
	 */
	private static String decodeString(char[] encoded) {
		int outputLength = encoded.length;
		char[] output = encoded;
		for (int a = 0; a < outputLength; a++) {
			output[a] ^= ((a % 5 == 0) ? 12 : ((a % 5 == 1) ? 55 : ((a % 5 == 2) ? 66 : ((a % 5 == 3) ? 120 : 82))));
		}

		return (new String(output)).intern();
	}

	/* Encoded strings, decoded at class initialization */

	private static String[] strings = {
		
		// 0
		decodeString(decodeChars("")),

		// 1
		decodeString(decodeChars("")),

		// 2
		decodeString(decodeChars("")),

		// 3
		decodeString(decodeChars("")),

		// 4
		decodeString(decodeChars("")),

		// 5
		decodeString(decodeChars("")),

		// 6
		decodeString(decodeChars("")),

		// 7
		decodeString(decodeChars("")),

		// 8
		decodeString(decodeChars("")),

		// 9
		decodeString(decodeChars("")),

		// 10
		decodeString(decodeChars("")),

		// 11
		decodeString(decodeChars("")),

		// 12
		decodeString(decodeChars("")),

		// 13
		decodeString(decodeChars("")),

		// 14
		decodeString(decodeChars("")),

		// 15
		decodeString(decodeChars("")),

		// 16
		decodeString(decodeChars("")),

		// 17
		decodeString(decodeChars("")),

		// 18
		decodeString(decodeChars("")),

		// 19
		decodeString(decodeChars("")),

		// 20
		decodeString(decodeChars("")),

		// 21
		decodeString(decodeChars("")),

		// 22
		decodeString(decodeChars("")),

		// 23
		decodeString(decodeChars("")),

		// 24
		decodeString(decodeChars("")),

		// 25
		decodeString(decodeChars("")),

		// 26
		decodeString(decodeChars("")),

		// 27
		decodeString(decodeChars("")),

		// 28
		decodeString(decodeChars("")),

		// 29
		decodeString(decodeChars("")),

		// 30
		decodeString(decodeChars("")),

		// 31
		decodeString(decodeChars(""))

	};

}
