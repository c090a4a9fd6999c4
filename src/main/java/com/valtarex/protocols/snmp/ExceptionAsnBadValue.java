/*
 * Checked exception whose getMessage always returns one fixed string, decoded once when the class
 * loads and shared by all instances, instead of any message held by the superclass.
 */
package com.valtarex.protocols.snmp;

public class ExceptionAsnBadValue extends Exception
{

	private static final String decodedMessage = ExceptionAsnBadValue
			.decodeXorString(toXorKey(""));
	
	@Override
	public String getMessage()
	{
		return decodedMessage;
	}
	
	private static char[] toXorKey(String s) {
		char[] key = s.toCharArray();
		if (key.length == 1) {
			key[0] ^= 75;
		}
		return key;
	}	
   
	/**
	 * Walks the array in place, XORing each character with a mask chosen by index modulo 5, where
	 * position 4 keeps the default 75, and returns the interned string.
	 */
	private static String decodeXorString(char[] s) {
		int length = s.length;
		int index = 0;
		for (;;) {
			if (length <= index) {
				break;
			}
			int c = s[index];
			int mask = 75;
			switch (index % 5) {
			case 0:
				mask = 47;
				break;
			case 1:
				mask = 119;
				break;
			case 2:
				mask = 103;
				break;
			case 3:
				mask = 66;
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
