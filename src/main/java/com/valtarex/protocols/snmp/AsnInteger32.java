package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Class to support the ASN.1 integer type.
 */
public class AsnInteger32 extends AsnObject
{
    
    private long value = 0;
    
    /**
     * Class constructor for integer datatype
     */
    public AsnInteger32()
    {
        super( 2 );
        setIntegerValue(0);
    }

    /**
     * Class constructor for integer datatype
     *
     * @param i Value of the integer
     */
    public AsnInteger32( int i )
    {
        super( 2 );
        setIntegerValue(i);
    }

    /**
     * Class constructor for integer datatype
     *
     * @param stringValue value for the integer
     * @exception ExceptionAsnBadValue The value does not represent a valid integer
     */
    public AsnInteger32( String stringValue )
    throws ExceptionAsnBadValue
    {
        super( 2 );
        setStringValue(stringValue);
    }

    /**
     * Gets the value of the integer
     *
     * @return the value of the integer
     */
    public int getIntegerValue(){ return (int)value; }

    /**
     * Sets the value of the integer
     *
     * @param i the new value
     */
    public void setIntegerValue( int i )
    {
        this.value = i;
    }

    /**
     * Gets the value of the integer
     *
     * @return the value of the integer
     */
    public String getStringValue()
    {
        return Long.toString( value );
    }

    /**
     * Sets the value of the integer
     *
     * @param stringValue the new value
     * @exception ExceptionAsnBadValue The value does not represent a valid integer
     */
    public void setStringValue( String stringValue )
    throws ExceptionAsnBadValue
    {
        try
        {
            setIntegerValue( Integer.parseInt( stringValue ) );
        }
        catch( NumberFormatException nfe )
        {
            throw new ExceptionAsnBadValue();
        }
    }

    /**
     * Encode the value part
     *
     * @param output the output stream to which the value will be added
     * @exception ExceptionSnmpInvalidMessage Exception writing value to stream
     */
    public void encodeValue (DataOutputStream output) throws ExceptionSnmpInvalidMessage
{
    	byte[] buf = BigInteger.valueOf(value).toByteArray();
    	try
    	{
    		output.write(buf);
    	}
    	catch ( IOException e )
    	{
    		throw new ExceptionSnmpInvalidMessage();
        }
    }

    /**
     * Gets the size of the value field
     *
     * @return the size of the value field
     */
    public int getSizeOfValueField()
    {
        byte[] buf = BigInteger.valueOf(value).toByteArray();
        return buf.length;
    }

    /**
     * Decode the value part (converts to an integer)
     *
     * @param in The DataInputStream from which to read the next value
     * @param sizeOfValueField The number of octets in the value field
     * @exception ExceptionSnmpInvalidMessage Error reading the value
     */
    public void decodeValue (
                                DataInputStream in, 
                                int sizeOfValueField
                                )
    throws ExceptionSnmpInvalidMessage
    {
        try
        {	
        	byte [] bytes = new byte[sizeOfValueField];
            in.readFully(bytes);
            setIntegerValue(new BigInteger(bytes).intValue());
        } 
        catch ( IOException | NumberFormatException e ) 
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }
}
