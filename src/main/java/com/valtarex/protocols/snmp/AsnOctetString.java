package com.valtarex.protocols.snmp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
  * This class is used to store ASN Octet Strings.
  *
  * Data is stored as non-structured data.
  * Those data could be strings or some other binary data, eg. encrypted data etc.
 */
public class AsnOctetString
		extends AsnObject
{
	/** This is used to display the Octet String as MAC Address (separated by “-”). */
	public static final int MACADDRESS_FORMAT = 1;

	/** This is used to display the Ocet String as a String where, if any
	character is nonprintable, every byte is written in escaped form.
	*/
	public static final int GENERAL_DISPLAY_FORMAT = 2;

	/** This is used to display the Octet String as a string. */
	public static final int RAW_DISPLAY_FORMAT = 3;

	protected byte[] m_byOctetStringValue = null;

	/**
	 * The constructor without values.
	 */
	public AsnOctetString()
	{
		super(ASN_OCTETSTRING);
	}

	public AsnOctetString(int nSyntax)
	{
		super(nSyntax);
	}

	/**
	 * The constructor with byte array as value.
	 */
	public AsnOctetString(byte[] value)
	{
		super(ASN_OCTETSTRING);
		setOctetStringValue(value);
	}

	/**
	 * The constructor with a display string as value.
	 */
	public AsnOctetString(String value)
	{
		super(ASN_OCTETSTRING);
		setDisplayStringValue(value);
	}

	/**
	 * This method sets the value of the Octet String object, held in a byte array.
	 *
	 * @param value The value to be set.
	 */
	public void setOctetStringValue(byte[] value)
	{
		if (value == null)
		{
			m_byOctetStringValue = null;
			return;
		}

		m_byOctetStringValue = value;
	}

	/**
	 * This method returns the data stored in this object as a byte array.
	 *
	 * @return Returns the data stored in this object as a byte array
	 */
	public byte[] getOctetStringValue()
	{
		return m_byOctetStringValue;
	}

	/**
	 * This method sets the value of the Octet String object, held in a string.
	 *
	 * @param value The value to be set.
	 */
	public void setDisplayStringValue(String value)
	{
		if (value == null)
		{
			m_byOctetStringValue = null;
			return;
		}

		if (value.length() == 0)
		{
			m_byOctetStringValue = null;
			return;
		}
		int n;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		String substring;
		while (value.length() > 0)
		{
			if ((n = value.indexOf(escapeMarker)) != -1)
			{
				try
				{
					dos.writeBytes(value.substring(0, n));
				}
				catch (IOException ex)
				{
				}
				if (value.length() < (n + 6))
				{
					try
	                {
						dos.writeBytes(value.substring(n));
	                }
	                catch (IOException ex)
	                {
	                }
					value = "";
					continue;
				}
				substring = value.substring(n, n + 6);
				value = value.substring(n + 6);
				if (substring.charAt(5) == '>')
				{
					try
					{
						Integer i = Integer.decode(substring.substring(1, 5));
						try
	                    {
							dos.writeByte((byte)i.intValue());
	                    }
	                    catch (IOException ex1)
	                    {
	                    }
					}
					catch (NumberFormatException nfex)
					{
						try
	                    {
							dos.writeBytes(substring);
	                    }
	                    catch (IOException ex1)
	                    {
	                    }
					}
					continue;
				}
				else
				{
					try
	                {
						dos.writeBytes(substring);
	                }
	                catch (IOException ex1)
	                {
	                }
				}
			}
			else
			{
				try
                {
					dos.writeBytes(value);
                }
                catch (IOException ex2)
                {
                }
				value = "";
			}
		}
		m_byOctetStringValue = baos.toByteArray();
	}

	/**
	 * This method returns the data coded as a string.
	 *
	 * @return Returns the data coded as a string, escaped binary data
	 */
	public String getStringValue()
	{
		if (m_byOctetStringValue == null)
			return "";

		StringBuffer strOctetStringValue = new StringBuffer();

		// check if octet string is printable
		boolean bOctetIsPrintable = false;
		for (int i=0; i<m_byOctetStringValue.length; i++)
		{
			int x =  (m_byOctetStringValue[i] & 0xff);
			if (x < 0x20 || x >= 0x7f)
			{
				bOctetIsPrintable = true;
				break;
			}
		}

		if (bOctetIsPrintable)
		{
			for (int i=0; i<m_byOctetStringValue.length; i++)
			{
				String strHexValue = Integer.toHexString((m_byOctetStringValue[i] & 0xff) );
				if (strHexValue.length() == 1) strHexValue = "0" + strHexValue;
				strOctetStringValue.append(escapeMarker);
				strOctetStringValue.append(strHexValue.toUpperCase());
				strOctetStringValue.append(">");
			}
			return strOctetStringValue.toString();
		}

		return new String(m_byOctetStringValue);
	}

	/**
	 * This method returns the data coded as a string.
	 *
	 * @return Returns the data coded as a string where nonprintable characters are not escaped
	 */
	public String getRawStringValue()
	{
		if (m_byOctetStringValue == null)
			return "";

		return new String(m_byOctetStringValue);
	}

	/**
	 * This method returns the data coded as a string.
	 *
	 * @return Returns the data coded as a string.
	 * @exception ExceptionVarBindIncompatibleSyntax is generated
	 * when the syntax for the VarBind is not
	 * binary octet string.
	 */

	public String getStringValue(int nFormat) throws ExceptionVarBindIncompatibleSyntax, ExceptionVarBindInvalidFormat
	{
		if (getSyntax() == AsnObject.ASN_OCTETSTRING)
		{
			if (nFormat == MACADDRESS_FORMAT)
				return toMacAddressString();
			else if (nFormat == GENERAL_DISPLAY_FORMAT)
				return this.getStringValue();
			else if (nFormat == RAW_DISPLAY_FORMAT)
				return this.getRawStringValue();
			else
				throw new ExceptionVarBindInvalidFormat(nFormat);
		}
		throw new ExceptionVarBindIncompatibleSyntax(m_nSyntax);
	}

	private String toMacAddressString()
	{
		if (m_byOctetStringValue == null)
			return null;

		StringBuffer strMacAddress = new StringBuffer();

		for (int nPos=0; nPos<m_byOctetStringValue.length; nPos++)
		{
			String strHexValue = Integer.toHexString((m_byOctetStringValue[nPos] & 0xff) );
			if (strHexValue.length() == 1)
				strHexValue = "0" + strHexValue;

			strMacAddress.append(strHexValue.toUpperCase());
			strMacAddress.append("-");
		}
		if (strMacAddress.length() > 0)
			strMacAddress.setLength(strMacAddress.length() - 1);
		return strMacAddress.toString();
	}

	/**
	* This method writes the octets of this object onto the stream.
	*
	* @exception ExceptionSnmpInvalidMessage is generated
	* when there is an error writing to the stream.
	*/
	public void encodeValue(DataOutputStream dos) throws ExceptionSnmpInvalidMessage
	{
		try
		{
			if (m_byOctetStringValue == null)
				return;
			dos.write(m_byOctetStringValue);
		}
		catch (IOException ex)
		{
			throw new ExceptionSnmpInvalidMessage();
		}
	}
	public int getSizeOfValueField()
	{
		if (m_byOctetStringValue == null)
			return 0;

		return m_byOctetStringValue.length;
	}
	public void decodeValue(DataInputStream dis, int nSize) throws ExceptionSnmpInvalidMessage
	{
		try
		{
			m_byOctetStringValue = new byte[nSize];
			dis.readFully(m_byOctetStringValue);
		}
		catch (IOException ex)
		{
			m_byOctetStringValue = null;
		}
	}

	private static String escapeMarker = decodeXor(toXorChars(""));

     //--------------------------------------------------------------------
     //  Private methods:
     //--------------------------------------------------------------------


     private static char[] toXorChars( String value ) {
          char[] chars = value.toCharArray();
          if ( chars.length == 1 ) {
               chars[ 0 ] ^= 72;
          }
          return chars;
     }

     private static String decodeXor( char[] encoded ) {
          for ( int i = 0, length = encoded.length; i < length; ++i ) {
               int val = 0;
               switch ( i % 5 ) {
                    case 0: val = 20; break;
                    case 1: val = 103; break;
                    case 2: val = 67; break;
                    case 3: val = 124; break;
                    default: val = 72; break;
               }
               encoded[ i ] ^= val;
          }
          return new String( encoded ).intern();
     }

}
