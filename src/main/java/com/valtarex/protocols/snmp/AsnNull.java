/*
 * Represents the ASN.1 NULL value as an AsnObject with an empty value field: it writes no value
 * bytes, reports a value size of 0, and on decoding accepts only a length of zero. Its string form
 * is one fixed string built once when the class loads and shared by every instance.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class AsnNull extends AsnObject {

	private static final String decodedValue = AsnNull
			.decodeXorString(toXorKey(""));

	public AsnNull() {
		// Passes 5 to the AsnObject constructor.
		super(5);
	}

	public String getStringValue() {
		return decodedValue;
	}

	@Override
	public void encodeValue(DataOutputStream outPort)
			throws ExceptionSnmpInvalidMessage {

	}

	@Override
	public int getSizeOfValueField() {
		return 0;
	}

	@Override
	public void decodeValue(DataInputStream inPort, int length)
			throws ExceptionSnmpInvalidMessage {
		// Any nonzero length is rejected, since a NULL carries no content.
		if (length != 0) {
			throw new ExceptionSnmpInvalidMessage();
		}
	}
	
	/**
	 * Copies the string; a one-character string also has its character XORed with 24.
	 */
	private static char[] toXorKey(String s) {
		char[] key = s.toCharArray();
		if (key.length == 1) {
			key[0] ^= 24;
		}
		return key;
	}	
   
	/**
	 * XORs each character in place with a mask picked by position modulo 5 and returns the
	 * interned string.
	 */
	private static String decodeXorString(char[] key) {
		int keyLen = key.length;
		for (int i = 0; i < keyLen; i++) {
			switch (i % 5) {
			case 0:
				key[i] ^= 10;
				break;
			case 1:
				key[i] ^= 2;
				break;
			case 2:
				key[i] ^= 84;
				break;
			case 3:
				key[i] ^= 6;
				break;
			default:
				key[i] ^= 24;
				break;
			}
		}
		return new String(key).intern();
	}
}
