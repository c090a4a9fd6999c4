/*
 * Checked exception for a bad index, built either with a caller's message or with a fixed default
 * message decoded once at class load.
 */
package com.valtarex.protocols.snmp;

public class ExceptionInvalidIndex extends Exception
{
	public ExceptionInvalidIndex( String m)
	{
		super( m);
	}

	private static final String decodedMessage = ExceptionInvalidIndex
			.decodeXorString(toXorKey(""));
	
	public ExceptionInvalidIndex()
	{
		// Static fields are set before any constructor runs, so the default message is ready here.
		super( decodedMessage);
	}
	
	/**
	 * Copies the string; a one-character string also has its character XORed with 90.
	 */
	private static char[] toXorKey(String s) {
		char[] key = s.toCharArray();
		if (key.length == 1) {
			key[0] ^= 90;
		}
		return key;
	}	
   
	/**
	 * XORs each character in place with a mask chosen by position modulo 5 and returns the
	 * interned string.
	 */
	private static String decodeXorString(char[] key) {
		int keyLen = key.length;
		for (int i = 0; i < keyLen; i++) {
			switch (i % 5) {
			case 0:
				key[i] ^= 61;
				break;
			case 1:
				key[i] ^= 70;
				break;
			case 2:
				key[i] ^= 107;
				break;
			case 3:
				key[i] ^= 91;
				break;
			default:
				key[i] ^= 90;
				break;
			}
		}
		return new String(key).intern();
	}
}
