package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Class to support the ASN.1 NULL type
 */
public class AsnNull extends AsnObject
{
    private static String nullLabel = decodeXor(toXorChars(""));

    /**
     * Class constructor for Null datatype
     */
    public AsnNull(){ super( 5 ); }

    /**
     * Gets the string representation of the null value
     *
     * @return String the string representation
     */
    public String getStringValue()
    {
        return nullLabel;
    }
    /**
     * Encode the value part (null has no value)
     *
     * @param output the output stream to which the value will be added
     * @exception ExceptionSnmpInvalidMessage never thrown here
     */
    public void encodeValue ( DataOutputStream output )
    throws ExceptionSnmpInvalidMessage {}

    /**
     * gets the size of the value field
     *
     * @return the size of the value field
     */
    public int getSizeOfValueField(){ return 0; }

    /**
     * Decode the value part (null has no value)
     *
     * @param input The DataInputStream from which to read the next value
     * @param sizeOfValueField The number of octets in the value field
     * @exception ExceptionSnmpInvalidMessage the value field is not empty
     */
    public void decodeValue ( DataInputStream input, int sizeOfValueField )
    throws ExceptionSnmpInvalidMessage
    {
       
        if ( sizeOfValueField != 0 )
        	throw new ExceptionSnmpInvalidMessage();
        	
    }
    private static char[] toXorChars(String in) {
        char chars[] = in.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 65;
        }
        return chars;
    }
    private static String decodeXor(char[] chars) {
        int pattern;
        for (int i = 0, bound = chars.length; i < bound; i++) {
            switch (i % 5) {
                case 0:
                    pattern = 101;
                    break;
                case 1:
                    pattern = 84;
                    break;
                case 2:
                    pattern = 76;
                    break;
                case 3:
                    pattern = 21;
                    break;
                default:
                    pattern = 65;
                    break;
            }
            chars[i] ^= pattern;
        }
        return new String(chars).intern();
    }
}
