package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
  * This class is used to store ASN.1 Object Identifiers.
  *
  * Object identifiers are integer sequences.
  * Each component is stored in base 128, seven bits per byte, with the
  * high bit set on every byte but the last one of the component.
*/
public class AsnObjectIdentifier
		extends AsnObject
{
	private int[] oidComponents = null;

	/**
	 * Constructor of the class without any values.
	 *
	 */
	public AsnObjectIdentifier()
	{
		super(ASN_OBJECTIDENTIFIER);
	}

	/**
	 * Constructor of the class with the oid value specified in a integer array.
	 *
	 * @param oidValue The value to be set to this OID
	 */
	public AsnObjectIdentifier(int[] oidValue)
	{
		super(ASN_OBJECTIDENTIFIER);
		setOidValue(oidValue);
	}

	/**
	 * This method is used to set the value of the OID
	 *
	 * @param _oidComponents The value for the OID
	 */
	public void setOidValue(int[] _oidComponents)
	{
		oidComponents = _oidComponents;
	}
	/**
	 * Method to retrieve the value of the OID.
	 *
	 * @return The value of the OID in an integer array
	 */
	public int[] getOidValue()
	{
		return oidComponents;
	}

	/**
	 * Method to retrieve the value of the OID.
	 * The stringvalue contains the "." separated dotted object-identifier-format (eg. 1.2.1.2.1.10.1).
	 *
	 * @return The value of the OID in a String
	 */
	 public String getStringValue()
	{
		if (oidComponents == null)
			return "";

		StringBuffer strOidValue = new StringBuffer();

		for (int i = 0; i < oidComponents.length; i ++)
		{
			strOidValue.append(oidComponents[i] & 0xFFFFFFFFL);
			strOidValue.append(".");
		}

		strOidValue.setLength(strOidValue.length() - 1);
		return strOidValue.toString();
	}

	/**
	 * Method to encode the value.
	 * Here the values are encoded in a byte “optimized” way.
	 * The first two components are combined into one value (first * 40 + second).
	 * Each value is divided into 7 bit long groups which are stored on a byte.
	 * Every byte but the last one of a value is marked with a 1 in the highest bit,
	 * the last byte is marked with a zero in the highest bit.
	 *
	 * @param dos The stream where the encoded data is sent
	 * @exception ExceptionSnmpInvalidMessage when there is an error encoding the value
	 */
	public void encodeValue(DataOutputStream dos) throws ExceptionSnmpInvalidMessage
	{
		if (oidComponents == null)
			throw new ExceptionSnmpInvalidMessage();

		if (oidComponents.length < 2)
			throw new ExceptionSnmpInvalidMessage();

		try
		{
        	for ( int i = 0; i < oidComponents.length; i++ )
    		{
    			int value;
    			if (i == 0)
    			{
    				// the first two components share one sub-identifier
    				value = oidComponents[ 0 ]*40 + oidComponents[ 1 ];
    				i++;
    			}
    			else
    			{
    				value = oidComponents[ i ];
    			}

	          	// calculate number of output characters needed, based on value
    	     	int temp = value;

		        int numBytes = 1;
        		while ( (temp >>>= 7) != 0 )
	            numBytes++;

    		    // write the number using the fewest number of 7bit characters possible
	    	    byte[] b7array = new byte[numBytes];
		        b7array[ numBytes-1 ] = (byte) (value & 0x7f);
        		while ( (value >>>= 7) != 0 && numBytes-- > 0 )
	  			{
            		b7array[ numBytes-1 ] = (byte) (value & 0x7f);
            		b7array[ numBytes-1 ] |= 0x80;
	    		}
		        dos.write( b7array );
    		}
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}

	/**
	 * This method returns the length needed for the encoded value of the OID.
	 *
	 * @return The total number of bytes needed for the value of the OID
	 */
	public int getSizeOfValueField()
	{
		if (oidComponents == null)
			return 0;

		if (oidComponents.length < 2)
			return 0;

		int l = 0;

        for ( int i = 0; i < oidComponents.length; i++ )
   		{
	          	// calculate number of output characters needed, based on value
    	     	int temp;
    	     	if (i == 0)
    	     	{
    	     		// the first two components share one sub-identifier
    	     		temp = oidComponents[ 0 ]*40 + oidComponents[ 1 ];
    	     		i++;
    	     	}
    	     	else
    	     	{
    	     		temp = oidComponents[ i ];
    	     	}
				l++;

        		while ( (temp >>>= 7) != 0 )
    			{
					l++;
				}
   		}

		return l;
	}

	/**
	 * This method decodes the value for the OID.
	 * Here the values are decoded as they were encoded in a byte “optimized” way.
	 * The first byte holds the first two components (first * 40 + second).
	 * Each byte marked with a 1 in the highest bit contributes its 7 low bits
	 * to the current component; a byte marked with a zero in the highest bit
	 * completes the component.
	 *
	 * @param dis The stream from where the encoded value is read
	 * @param nSize The size of the values
	 * @exception ExceptionSnmpInvalidMessage when there is an error decoding the value
	 */
	public void decodeValue(DataInputStream dis, int nSize) throws ExceptionSnmpInvalidMessage
	{
		if (nSize < 1)
			throw new ExceptionSnmpInvalidMessage();

		int nValue = 0;
		int i;
		try
		{
			byte[] b = new byte[nSize];
			dis.readFully(b);
			i = 0;
			int[] oidValues = new int[2];
			oidValues[1] = b[0] % 40;
			oidValues[0] = (b[0]  - oidValues[1])/ 40;
			i = 1;

			while (i < b.length)
			{
				if (((char) b[i] & 0x80) != 0x0)
				{
	            	nValue = nValue << 7;
	            	nValue = nValue | (b[i] & 0x7f); // "|" is "OR"
				}
				else
				{
	            	nValue = nValue << 7;
	            	nValue = nValue | (b[i] & 0x7f); // "|" is "OR"
					int[] oidTemp = new int[oidValues.length + 1];
					System.arraycopy(oidValues, 0, oidTemp, 0, oidValues.length);
					oidTemp[oidValues.length] = nValue;
					oidValues = oidTemp;
					nValue = 0;
				}
				i++;
			}
			this.setOidValue(oidValues);
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}
}
