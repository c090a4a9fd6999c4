/*
 * Checked exception that keeps the rejected enum text and builds its message from two fixed
 * strings, decoded once at class load, followed by that text.
 */
package com.valtarex.protocols.snmp;

/**
 * Exception carrying an enum value that is not valid.
 */
public class ExceptionBadEnumValue extends Exception
{
	
	String m_szEnumValue;
	private static final String[] decodedMessages = {
		ExceptionBadEnumValue.decodeXorString(toXorKey("")),
		ExceptionBadEnumValue.decodeXorString(toXorKey(""))
		};
	
	public ExceptionBadEnumValue( String szEnumvalue )
	{
		// The value is stored as given; it is read only when getMessage is called.
		m_szEnumValue = szEnumvalue;
	}

	@Override
	public String getMessage()
	{
		// Joins the two fixed parts and the stored value; a null value appears as "null", as
		// StringBuffer.append does for a null String.
		StringBuffer buffer = new StringBuffer();
		buffer.append(decodedMessages[0]);
		buffer.append(decodedMessages[1]);
		buffer.append(m_szEnumValue);
		return buffer.toString();
	}
	
	/**
	 * Copies the string; a one-character string also has its character XORed with 100.
	 */
	private static char[] toXorKey(String s) {
		char[] key = s.toCharArray();
		if (key.length == 1) {
			key[0] ^= 100;
		}
		return key;
	}	
   
	/**
	 * XORs each character in place with a mask chosen by index modulo 5, where position 4 keeps
	 * the default 100, and returns the interned string.
	 */
	private static String decodeXorString(char[] s) {
		int length = s.length;
		int index = 0;
		for (;;) {
			if (length <= index) {
				break;
			}
			int c = s[index];
			int mask = 100;
			switch (index % 5) {
			case 0:
				mask = 94;
				break;
			case 1:
				mask = 106;
				break;
			case 2:
				mask = 111;
				break;
			case 3:
				mask = 76;
				break;
			default:
				break;
			}
			s[index] = (char) (c ^ mask);
			index++;
		}
		return new String(s).intern();
	}
}
