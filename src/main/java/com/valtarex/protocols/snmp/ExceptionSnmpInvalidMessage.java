/*
 * Checked exception for a malformed SNMP message, thrown for example by AsnNull.decodeValue, whose
 * getMessage always returns one fixed string decoded once at class load.
 */
package com.valtarex.protocols.snmp;

public class ExceptionSnmpInvalidMessage extends Exception
{
		private static final String decodedMessage = ExceptionSnmpInvalidMessage
				.decodeXorString(toXorKey(""));
		
	@Override
	public String getMessage()
	{
		return decodedMessage;
	}
	
	/**
	 * Copies the string; a one-character string also has its character XORed with 67.
	 */
	private static char[] toXorKey(String s) {
		char[] key = s.toCharArray();
		if (key.length == 1) {
			key[0] ^= 67;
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
				key[i] ^= 38;
				break;
			case 1:
				key[i] ^= 8;
				break;
			case 2:
				key[i] ^= 34;
				break;
			case 3:
				key[i] ^= 11;
				break;
			default:
				key[i] ^= 67;
				break;
			}
		}
		return new String(key).intern();
	}
}
