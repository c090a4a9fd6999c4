/*
 * Maps SNMP error-status codes to message text. Codes 0 to 6 follow the error-status values
 * carried in SNMP responses, and TIMEOUT and NORESOURCE are local codes set outside that range so
 * they cannot clash with a protocol value.
 */
package com.valtarex.protocols.snmp;

public class SnmpErrorStatus {

	public static final int NOERROR = 0;
	public static final int TOOBIG = 1;
	public static final int NOSUCHNAME = 2;
	public static final int BADVALUE = 3;
	public static final int READONLY = 4;
	public static final int GENERR = 5;
	public static final int NOACCESS = 6;
	
	public static final int TIMEOUT = 100;
	public static final int NORESOURCE = 101;


	/**
	 * Returns the message for a code; any code not listed, including negative ones, gets the
	 * generic text in strings[6].
	 */
	public static String getErrorStatusMessage(int errorStatus) {
		switch (errorStatus) {
		case NOERROR:
			return strings[9];
		case TOOBIG:
			return strings[5];
		case NOSUCHNAME:
			return strings[3];
		case BADVALUE:
			return strings[1];
		case READONLY:
			return strings[7];
		case GENERR:
			return strings[4];
		case NOACCESS:
			return strings[8];			
		case TIMEOUT:
			return strings[2];
		case NORESOURCE:
			return strings[0];
		default :
			return strings[6];
		}

	}
	/**
	 * Messages decoded once when the class loads; the switch picks entries by index, so reordering
	 * this array changes which code gets which message.
	 */
	private static String[] strings = { decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")) };
	/**
	 * Copies the literal into a char array; one shorter than two has its first character XORed
	 * with 0x6f.
	 */
	private static char[] toChars(String string)
    {
        char[] chars = string.toCharArray();

        if (chars.length < 2)
            chars[0] =(char)(chars[0] ^ 0x6f);

        return chars;
    }
    /**
     * Restores the text in place by XOR with a five-character key repeated by index mod 5, then
     * interns it.
     */
    private static String decode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] =(char)(chars[i] ^ (i % 5 == 0 ? (char)':'
                    : (i %5 == 1 ? (char)'^' : (i % 5 == 2 ? (char)'5'
                            : (i % 5 == 3 ? (char)'#' : (char)'o')))));

        return (new String(chars)).intern();
    }

}
