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
 * This class is responsible for sending and receiving messages
 */
public class Adsap2Message implements InterfaceAdsap2
// ///////////////////////////////////////////////////////////////////////////////
//
// N E S T E D C L A S S E S
//
// ///////////////////////////////////////////////////////////////////////////////
// No nested classes.
// ///////////////////////////////////////////////////////////////////////////////
//
// S T A T I C C L A S S M E M B E R S
//
// ///////////////////////////////////////////////////////////////////////////////
{
    private static final String[] strings = {
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    /**
     * The command id of the message
     */
    private int commandId = 0;

    /**
     * Vector of message fields. The order will be preserved as fields are added.
     */
    private Vector fields = null;

    /**
     * When non-zero, the field loops stop after their first pass.
     */
    public static int loopFlag;

    protected Adsap2Message(int commandId, Vector fields)
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: constructor
    // ///////////////////////////////////////////////////////////////////////////////
    {
        this.commandId = commandId;
        this.fields = fields;

        if (this.fields == null)
        {
            this.fields = new Vector();
        }

    } // Adsap2Message(int commandId, Vector fields)

    public int getCommandId()
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieve the command id
    // ///////////////////////////////////////////////////////////////////////////////
    {

        return commandId;
    } // getCommandId(void)

    public boolean isValid()
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: checks whether the message is valid
    // ///////////////////////////////////////////////////////////////////////////////
    { // message isValid
      // I am always valid!!!

        Trace.logInfo(strings[0], strings[1]);

        return true;

    } // message isValid

    public int getRecordLength()
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieves the length of the fields section of the message
    // ///////////////////////////////////////////////////////////////////////////////
    {
        int temp = Adsap2Message.loopFlag;
        int recordLength = 0;
        Enumeration enumFields = null;
        MessageField field = null;

        enumFields = fields.elements();
        while (enumFields.hasMoreElements())
        {
            field = (MessageField) enumFields.nextElement();
            recordLength += 1 + 2 + field.getFieldData().length;
            if (temp != 0) break;
        }
        // add extra byte for 0xFF end of fields mark
        if (recordLength != 0) recordLength += 1;

        return recordLength;

    } // getRecordLength(void)

    public boolean isFieldAvailable(int fieldId)
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: checks whether the field is available
    // ///////////////////////////////////////////////////////////////////////////////
    {
        Enumeration enumFields = null;
        MessageField field = null;

        // look for the field with the given field id
        enumFields = fields.elements();
        while (enumFields.hasMoreElements())
        {
            field = (MessageField) enumFields.nextElement();
            if (field.getFieldId() == fieldId) return true;
        }

        return false;

    } // isFieldAvailable(int fieldId)

    public int getNumberOfFields()
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieves the number of fields currently in the message
    // ///////////////////////////////////////////////////////////////////////////////
    {
        return fields.size();

    } // getNumberOfFields(void)

    private MessageField findField(int fieldId)
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: finds a field object in the message with a given field id
    // ///////////////////////////////////////////////////////////////////////////////
    {
        Enumeration enumFields = null;
        MessageField field = null;

        // look for the field with the given field id
        enumFields = fields.elements();
        while (enumFields.hasMoreElements())
        {
            field = (MessageField) enumFields.nextElement();
            if (field.getFieldId() == fieldId) return field;
        }

        return null;

    } // MessageField findField(int)

    public int getFieldDataShort(int fieldId) throws ExceptionRequestFailed
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieves the value of message field with a given field id
    // ///////////////////////////////////////////////////////////////////////////////
    { // getFieldDataShort(int fieldId)
        MessageField field = null;
        Short shortData = null;

        // look for the field with the given field id
        field = findField(fieldId);

        try
        {
            if (field == null)
            {
                Trace.logError(strings[61], strings[62] + fieldId + "");
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // retrieve the data from the field
        shortData = field.getShort();

        try
        {
            if (shortData == null)
            {
                Trace.logError(strings[63], strings[60]);
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // return the short value as an int
        return shortData.intValue();

    } // getFieldDataShort(int fieldId)

    public long getFieldDataLong(int fieldId) throws ExceptionRequestFailed
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieves the value of message field with a given field id
    // ///////////////////////////////////////////////////////////////////////////////
    { // getFieldDataLong(int fieldId)
        MessageField field = null;
        Long longData = null;

        // look for the field with the given field id
        field = findField(fieldId);

        try
        {
            if (field == null)
            {
                Trace.logError(strings[46], strings[47] + fieldId + "");
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // retrieve the data from the field
        longData = field.getLong();

        try
        {
            if (longData == null)
            {
                Trace.logError(strings[44], strings[45]);
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // return the long, which will be automatically unboxed
        return longData;

    } // getFieldDataLong(int fieldId)

    public int getFieldDataByte(int fieldId) throws ExceptionRequestFailed
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieves the value of message field with a given field id
    // ///////////////////////////////////////////////////////////////////////////////
    { // getFieldDataByte(int fieldId)
        MessageField field = null;
        Byte byteData = null;

        // look for the field with the given field id
        field = findField(fieldId);

        try
        {
            if (field == null)
            {
                Trace.logError(strings[54], strings[55] + fieldId + "");
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // retrieve the data from the field
        byteData = field.getByte();

        try
        {
            if (byteData == null)
            {
                Trace.logError(strings[57], strings[56]);
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // return the byte value
        return byteData.intValue();

    } // getFieldDataByte(int fieldId)

    public String getFieldDataUTF(int fieldId) throws ExceptionRequestFailed
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieves the value of message field with a given field id
    // ///////////////////////////////////////////////////////////////////////////////
    { // getFieldDataUTF(int fieldId)
        MessageField field = null;
        String utf = null;

        // look for the field with the given field id
        field = findField(fieldId);

        try
        {
            if (field == null)
            {
                Trace.logError(strings[50], strings[53] + fieldId + "");
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // retrieve the data from the field
        utf = field.getUTF();

        try
        {
            if (utf == null)
            {
                Trace.logError(strings[51], strings[52]);
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // return the string
        return utf;

    } // getFieldDataUTF(int fieldId)

    public X509Certificate getFieldDataX509Cert(int fieldId) throws ExceptionRequestFailed
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieves the X.509 certificate of a field with a given field
    // number.
    // ///////////////////////////////////////////////////////////////////////////////
    { // getFieldDataX509Cert(int fieldId)
        MessageField field = null;
        X509Certificate cert = null;

        // look for the field with the given field id
        field = findField(fieldId);

        try
        {
            if (field == null)
            {
                Trace.logError(strings[66], strings[64] + fieldId + "");
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // retrieve the X.509 certificate from the field
        cert = field.getX509Cert();

        try
        {
            if (cert == null)
            {
                Trace.logError(strings[67], strings[65]);
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // return the X.509 certificate
        return cert;

    } // getFieldDataX509Cert(int fieldId)

    /**
     * Retrieves the public key of a field with a given field number.
     *
     * @param fieldId The number of the field.
     * @return PublicKey The public key held by the field.
     * @throws ExceptionRequestFailed Thrown if the field is missing or holds no public key.
     */
    public PublicKey getFieldDataPublicKey(int fieldId) throws ExceptionRequestFailed
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieves the public key of a field with a given field
    // number.
    // ///////////////////////////////////////////////////////////////////////////////
    { // getFieldDataPublicKey(int fieldId)
        MessageField field = null;
        PublicKey pubKey = null;

        // look for the field with the given field id
        field = findField(fieldId);

        try
        {
            if (field == null)
            {
                Trace.logError(strings[72], strings[71] + fieldId + "");
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // retrieve the public key from the field
        pubKey = field.getRSAPublicKey();

        try
        {
            if (pubKey == null)
            {
                Trace.logError(strings[73], strings[74]);
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // return the public key
        return pubKey;

    } // getFieldDataPublicKey(int fieldId)

    public PrivateKey getFieldDataPrivateKey(int fieldId) throws ExceptionRequestFailed
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieves the private key of a field with a given field
    // number.
    // ///////////////////////////////////////////////////////////////////////////////
    { // getFieldDataPrivateKey(int fieldId)
        MessageField field = null;
        PrivateKey privKey = null;

        // look for the field with the given field id
        field = findField(fieldId);

        try
        {
            if (field == null)
            {
                Trace.logError(strings[78], strings[77] + fieldId + "");
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // retrieve the private key from the field
        privKey = field.getPrivateKey();

        try
        {
            if (privKey == null)
            {
                Trace.logError(strings[76], strings[75]);
                throw new ExceptionRequestFailed();
            }
        }
        catch (ExceptionRequestFailed e)
        {
            throw e;
        }

        // return the private key
        return privKey;

    } // getFieldDataPrivateKey(int fieldId)

    public boolean isReplyValid(Adsap2Message message)
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: determines whether the message received contains a valid
    // reply to the request
    // ///////////////////////////////////////////////////////////////////////////////
    { // isReplyValid(Adsap2Message message)

        Trace.logInfo(strings[58], strings[59]);

        return false;

    } // isReplyValid(Adsap2Message message)

    public byte[] toByteArray()
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: retrieves the byte array representation of this class
    // ///////////////////////////////////////////////////////////////////////////////
    {
        byte[] byteArray = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        Enumeration enumFields = null;
        MessageField field = null;
        int temp = Adsap2Message.loopFlag;

        // initialize the stream
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);

        // write the fields back
        try
        {
            // write the header
            dos.writeByte(1); // SOH
            dos.writeBytes(strings[70]); // PACKET_ID
            // write the command id and the record length
            dos.writeByte(getCommandId()); // Command Id
            dos.writeInt(getRecordLength()); // Record Length
            // write each field and field id
            enumFields = fields.elements();
            while (enumFields.hasMoreElements())
            {
                field = (MessageField) enumFields.nextElement();
                dos.writeByte(field.getFieldId()); // Field Id
                dos.writeShort(field.getFieldData().length); // Field Length
                dos.write(field.getFieldData()); // Field Data

                if (temp != 0) break;
            }

            try
            {
                // if there are fields, then write the end of fields marker: 0xFF
                if (fields.size() > 0) dos.writeByte(255);
            }
            catch (IOException e)
            {
                throw e;
            }

            // write the tail
            dos.writeByte(13); // CR
        }
        catch (IOException e)
        {
            Trace.logError(strings[68], strings[69], e);
            return null;
        }

        // retrieve the byte array
        byteArray = baos.toByteArray();

        return byteArray;

    } // toByteArray(void)

    private static Adsap2Message createMessage(int commandId, Vector fields)
            throws ExceptionNotSupported
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: this method is responsible for creating the appropriate
    // message based on the command id
    // ///////////////////////////////////////////////////////////////////////////////
    {
        try
        {
            switch (commandId)
            {

                case 131:
                {
                    return new Adsap2PreauthorizeReply(fields);
                }

                case 132:
                {
                    return new Adsap2AuthorizeReply(fields);
                }

                case 3:
                {
                    return new Adsap2PreauthorizeRequest(fields);
                }

                case 4:
                {
                    return new Adsap2AuthorizeRequest(fields);
                }

                case 1:
                {
                    return new Adsap2SetCertificatesRequest(fields);
                }

                case 2:
                {
                    return new Adsap2ClearCertificatesRequest(fields);
                }

                case 129:
                case 130:
                {
                    return new Adsap2StatusReply(commandId, fields);
                }

                default:
                {
                    Trace.logError(strings[48], strings[49] + commandId + "");
                    throw new ExceptionNotSupported();
                }
            }
        }
        catch (ExceptionNotSupported e)
        {
            throw e;
        }

    } // Adsap2Message createMessage(int,Vector)

    public static Adsap2Message readMessage(DataInputStream in) throws ExceptionRequestFailed,
            IOException
    // ///////////////////////////////////////////////////////////////////////////////
    //
    // M E T H O D D E S C R I P T I O N
    //
    // ///////////////////////////////////////////////////////////////////////////////
    // Description: this method will read the appropriate fields from the open
    // socket and then create the appropriate message
    // ///////////////////////////////////////////////////////////////////////////////
    { // readMessage(DataInputStream)
      // read each field from the socket
        int temp = Adsap2Message.loopFlag;
        int fieldId = 0;
        int commandId = 0;
        int recordLength = 0;
        int fieldLength = 0;
        int tail = 0;
        Vector fields = new Vector();
        byte[] field = null;
        byte[] data = null;
        String packetId = null;
        DataInputStream dis = null;

        Trace.logInfo(strings[23], strings[27]);

        try
        {
            // read the header
            Trace.logInfo(strings[2], strings[42]);

            int head = in.readByte(); // SOH
            try
            {
                // if the SOH is not correct, the message is invalid
                if (head != 1)
                {
                    Trace.logError(strings[32], strings[18] + head + "");
                    throw new ExceptionRequestFailed();
                }
            }
            catch (ExceptionNotSupported e)
            {
                throw e;
            }

            Trace.logInfo(strings[8], strings[36]);

            byte[] pid = new byte[6];
            in.readFully(pid, 0, 6);
            packetId = new String(pid);

            try
            {
                Trace.logInfo(strings[38], strings[6] + packetId);

                if (!packetId.equalsIgnoreCase(strings[35]))
                {
                    Trace.logError(strings[4], strings[14]);
                    throw new ExceptionRequestFailed();
                }
            }
            catch (ExceptionNotSupported e)
            {
                throw e;
            }

            // read the command id
            Trace.logInfo(strings[33], strings[13]);

            commandId = in.readUnsignedByte();

            Trace.logInfo(strings[9], strings[28] + commandId);

            // read the record length
            Trace.logInfo(strings[43], strings[40]);

            recordLength = in.readInt();

            try
            {
                Trace.logInfo(strings[10], strings[5] + recordLength);
                if (recordLength < 0 || recordLength > 8192)
                {
                    Trace.logError(strings[24], strings[41]);
                    throw new ExceptionRequestFailed();

                }
            }
            catch (ExceptionNotSupported e)
            {
                throw e;
            }

            Trace.logInfo(strings[16], strings[26]);
            data = new byte[recordLength];
            in.readFully(data, 0, recordLength);

            // read the tail
            Trace.logInfo(strings[3], strings[7]);
            Trace.logInfo(strings[29], strings[30]);

            tail = in.readByte();

            try
            {
                if (tail != 13)
                {
                    Trace.logError(strings[25], strings[31] + tail);
                    throw new ExceptionRequestFailed();
                }
            }
            catch (ExceptionNotSupported e)
            {
                throw e;
            }

            // read the fields, if there is any data
            Trace.logInfo(strings[15], strings[17]);
            if (recordLength > 0)
            {
                Trace.logInfo(strings[11], strings[34]);

                // extract the content from the byte array
                dis = new DataInputStream(new ByteArrayInputStream(data));

                // read the fields
                while (dis.available() > 1)
                {
                    // read the field number
                    fieldId = dis.readUnsignedByte();
                    // read the field length
                    fieldLength = dis.readUnsignedShort();
                    Trace.logInfo(strings[21], strings[19] + fieldId + strings[12] + fieldLength);
                    // read the field data
                    field = new byte[fieldLength];
                    dis.readFully(field, 0, fieldLength);
                    // add the field to the list
                    fields.add(new MessageField(fieldId, field));
                    if (temp != 0)
                    {
                        AsnObject.loopCounter++;
                        break;
                    }
                }
                if (temp != 0)
                    Trace.logInfo(strings[20], strings[22]);
            }
            else
                Trace.logInfo(strings[20], strings[22]);

            return createMessage(commandId, fields);
        }
        catch (ExceptionNotSupported e)
        {
            Trace.logError(strings[37], strings[39], e);
            throw new ExceptionRequestFailed();
        }

    } // static readMessage(DataInputStream)


    // stuff used to decode strings
    private static char[] decodeChars(String s) {
        char[] result = s.toCharArray();
        if (result.length < 2) {
            result[0] = (char)(result[0] ^ 32);
        }
        return result;
    }

    private static String decodeString(char[] ca) {
        int length = ca.length;
        char[] result = ca;
        for (int i = 0; i < length; i++) {
            int a;
            switch (i % 5) {
                case 0: a = 69; break;
                case 1: a = 118; break;
                case 2: a = 69; break;
                case 3: a = 120; break;
                default: a = 32; break;
            }
            result[i] = (char)(result[i] ^ a);
        }
        return new String(result).intern();
    }

}
