package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
  * This class defines the common methods and members for any ASN object.
 */
public abstract class AsnObject
{
	protected int m_nSyntax = 0;

	/**
	 * This method returns the type of ASN Object
	 *
	 * @return 	ASN_INTEGER32 or any other ASN Object Syntax supported by the class.
	 * @see com.valtarex.protocols.snmp.VarBind
	 */

	public int getSyntax()
	{
		return m_nSyntax;
	}

	AsnObject(int nSyntax)
	{
		m_nSyntax = nSyntax;
	}

	/**
	 * This method defines the Syntax values.
	 * ASN objects are self describing objects, this mean
	 * that an ASN object has attached to it the Syntax of
	 * the stored value.
	 */


	// ASN Universal Identifiers

	/** ASN.1 integer identifier. */
	public static final int ASN_INTEGER32			= 0x2;					// universal, primitive

	/** ASN.1 bit string (array of bytes) identifier. */
	public static final int ASN_BITS				= 0x3;					// universal, primitive

	/** ASN.1 octet string (array of bytes) identifier. */
	public static final int ASN_OCTETSTRING			= 0x4;					// universal, primitive

	/** ASN.1 null identifier. */
	public static final int ASN_NULL				= 0x5;					// universal, primitive

	/** ASN.1 object identifier (integer array) identifier. */
	public static final int ASN_OBJECTIDENTIFIER	= 0x6;					// universal, primitive

	/** ASN.1 tagged sequence (struct) identifier. */
	public static final int ASN_SEQUENCE			= 0x30;					// universal, constructed

	// ASN Application Identifiers

	/** SNMP get-request identifier. */
	public static final int SNMP_PDU_GET			= 0xA0;					// application, constructed

	/** SNMP get-next-request identifier. */
	public static final int SNMP_PDU_GETNEXT		= 0xA1;					// application, constructed

	/** SNMP response identifier. */
	public static final int SNMP_PDU_RESPONSE		= 0xA2;					// application, constructed

	/** SNMP set-request identifier. */
	public static final int SNMP_PDU_SET			= 0xA3;					// application, constructed

	/** SNMP trap (Version 1) identifier. */
	public static final int SNMP_PDU_V1TRAP			= 0xA4;					// application, constructed

	// ASN SMI Identifiers

	/** SMI IP address (array of bytes) identifier. */
	public static final int ASN_IPADDRESS			= 0x40;					// application, primitive

	/** SMI 32-bit counter identifier. */
	public static final int ASN_COUNTER32			= 0x41;					// application, primitive

	/** SMI 32-bit gauge (counter coerced to absolute value) identifier. */
	public static final int ASN_GAUGE32			    = 0x42;					// application, primitive
	/** SMI 32-bit unsigned value. */
	public static final int ASN_UNSIGNED32			= 0x42;					// application, primitive

	/** SMI 32-bit timeticks (count of 100ths of seconds) identifier. */
	public static final int ASN_TIMETICKS			= 0x43;					// application, primitive

	/** SMI opaque (array of bytes) identifier. */
	public static final int ASN_OPAQUE			    = 0x44;					// application, primitive

	////////////////////////////////////////////////////////////////////////////
	// Encoding methods
	////////////////////////////////////////////////////////////////////////////

	/**
	 * This method encodes the type of the data. The type values are
	 * defined in <code>AsnObject</code>.
	 *
	 * @param dos Is the <code>DataOutputStream</code> on wich the data is encoded
	 * @exception ExceptionSnmpInvalidMessage is generated when
	 * there is an error encoding the data . Is then passed on to the  class that generated the response.
     * @see com.valtarex.protocols.snmp.AsnObject
	 */
	public void encodeTag(DataOutputStream dos) throws ExceptionSnmpInvalidMessage
	{
		try
		{
			dos.writeByte((byte) m_nSyntax);
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}

	/**
	 * This method determines the size of the type of the data.
	 *
	 * @return The size of the tag field, which is always 1.
     * @see com.valtarex.protocols.snmp.AsnObject
	 */
	public int getSizeOfTagField()
	{
		return 1;
	}

	/**
	 * This method determines the type of the data. The type values are
	 * defined in <code>AsnObject</code>.
	 *
	 * @param dis Is the <code>DataInputStream</code> with the data to be read
	 * @return Returns the following: ASN_INTEGER32, ASN_BITS, ASN_OCTETSTRING,
	 * ASN_NULL, ASN_OBJECTIDENTIFIER, ASN_SEQUENCE, ASN_IPADDRESS,
	 * ASN_COUNTER32, ASN_GAUGE32, ASN_TIMETICKS, or -1 at the end of the stream.
	 * @exception ExceptionSnmpInvalidMessage is generated when
	 * there is an error decoding the data from the <code>DataInputStream</code>
     * @see com.valtarex.protocols.snmp.AsnObject
	 */
	public static int decodeTag(DataInputStream dis) throws ExceptionSnmpInvalidMessage
	{
		int nTag;
		try
		{
			nTag = dis.readUnsignedByte();
		}
		catch (EOFException eofex)
		{
			// we don't treat EOF as an exception
			return -1;
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
		return nTag;
	}

	/**
	 * This method takes in a long true length.
	 *
	 * @param dos This is the <code>DataOutputStream</code> to which the length is encoded
	 * @param length The true amount of data in the stream starting behind the length
	 * @exception ExceptionSnmpInvalidMessage is generated when
	 * there is an error encoding the data into the <code>DataOutputStream</code>
     * @see com.valtarex.protocols.snmp.AsnObject
	 */
	public static void encodeLength(DataOutputStream dos, long length) throws ExceptionSnmpInvalidMessage
	{
		long rest = length & 0x7fffffffffffffffl;

		try
		{
			if (rest < 0x80l)
			{
				dos.writeByte((byte) rest);
			}
			else
			{
				int n = getSizeOfLengthField(rest) - 1;

				dos.writeByte((byte) 0x80 | ((byte) n));

				byte[] bytes = new byte[n];

				while (n-- > 0)
				{
					bytes[n] = (byte) (rest & 0xff);
					rest >>= 8;
				}

				dos.write(bytes);
			}
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}

	/**
	 * This method returns the length needed in a <code>DataOutputStream</code> to encode a length.
	 *
	 * @param length The true amount of data in the stream starting behind the length
	 * @return the total length size
     * @see com.valtarex.protocols.snmp.AsnObject

     */
	public static int getSizeOfLengthField(long length)
	{
	    long rest = length & 0x7fffffffffffffffl;

        if (rest < 0x80l) return 1;

		int n = 0;

		do
		{
			n++;
		}
		while ((rest >>= 8) > 0);

        return (n + 1);
	}

	/**
	 * This method decodes a length.
	 *
	 * @param dis This is the <code>DataInputStream</code> from which
	 * the length will be read
	 * @return The decoded length
	 * @exception ExceptionSnmpInvalidMessage is generated when
	 * there is an error decoding the data from the <code>DataInputStream</code>
     * @see com.valtarex.protocols.snmp.AsnObject
	 */
	public static int decodeLength(DataInputStream dis) throws ExceptionSnmpInvalidMessage
	{

		try
		{
			int nLength;
			byte b = dis.readByte();

			// Check out high order bit
			if ((b & 0x80) != 0)
			{
				int n = b & 0x7f;

				nLength = 0;

				for (int i = 0; i < n; i ++)
				{
					nLength <<= 8;
					nLength = nLength | dis.readUnsignedByte();
				}

				// Sanity check: length limited to 8 Kb.

				if (nLength < 0 || nLength > (8 * 1024))
				{
					String m_szErrorMessage = encodedStrings[1];
					Trace.logError(m_szErrorMessage, encodedStrings[0] + Integer.toString(nLength));
					throw new ExceptionSnmpInvalidMessage();
				}
			}
			else
			{
				nLength = b & 0x7F;
			}
			return nLength;
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}

	/**
	 * This method returns the length needed in a <code>DataOutputStream</code> to encode the value.
	 *
	 * @return the size of the value which was fetched
	 * @see com.valtarex.protocols.snmp.AsnObject
     */
	abstract public int getSizeOfValueField();

	/**
	 * This method encodes ASN object onto a <code>DataOutputStream</code>.
	 *
	 * @param dos This is the <code>DataOutputStream</code> on which
	 * the data will be encoded
	 * @exception ExceptionSnmpInvalidMessage is generated when
	 * there is an error encoding the data into the <code>DataOutputStream</code>
	 * @see com.valtarex.protocols.snmp.AsnObject
     */
	abstract public void encodeValue(DataOutputStream dos) throws ExceptionSnmpInvalidMessage;

	/**
	 * This method decodes the value ASN object from a <code>DataInputStream</code>.
	 *
	 * @param dis This is the <code>DataInputStream</code> from which
	 * the data will be read
	 * @exception ExceptionSnmpInvalidMessage is generated when
	 * there is an error decoding the data from the <code>DataInputStream</code>
     * @see com.valtarex.protocols.snmp.AsnObject
	 */
	abstract public void decodeValue(DataInputStream dis, int nLength) throws ExceptionSnmpInvalidMessage;
    public static int guardFlag;
    public static int counter, flowCounter, loopCounter, stateFlag;

	 private static String[] encodedStrings = {
	  decodeXor(toXorChars("")),
	  decodeXor(toXorChars("")),
	};

     //--------------------------------------------------------------------
     //  Private methods:
     //--------------------------------------------------------------------


     private static char[] toXorChars( String value ) {
          char[] chars = value.toCharArray();
          if ( chars.length == 1 ) {
               chars[ 0 ] ^= 61;
          }
          return chars;
     }

     private static String decodeXor( char[] encoded ) {
          for ( int i = 0, length = encoded.length; i < length; ++i ) {
               int val = 0;
               switch ( i % 5 ) {
                    case 0: val = 113; break;
                    case 1: val = 91; break;
                    case 2: val = 80; break;
                    case 3: val = 28; break;
                    default: val = 61; break;
               }
               encoded[ i ] ^= val;
          }
          return new String( encoded ).intern();
     }

}
