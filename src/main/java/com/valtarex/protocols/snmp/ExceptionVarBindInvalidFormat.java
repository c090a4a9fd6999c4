/*
 * Checked exception that stores an int format code from its constructor. getMessage builds its
 * text from two static pieces and then appends that code. The pieces are decoded once at class
 * load, each from encode's output.
 */
package com.valtarex.protocols.snmp;

public class ExceptionVarBindInvalidFormat extends Exception
{
    private int m_nFormat = 0;

    private static String[] texts = {decode(encode("")),
        decode(encode(""))};
    
	/**
	 * Constructs a new exception.
	 */
	public ExceptionVarBindInvalidFormat (int nFormat)
	{
		super();
        
        m_nFormat = nFormat;
	}

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() 
    {

        StringBuffer sb = new StringBuffer();
        // texts[0] comes first here, so the index order in this array decides the message wording.
        sb.append(texts[0]).append(texts[1]);
		sb.append(m_nFormat);
		
		return sb.toString();
    }
    
    /*
     * Converts the string to characters, masking a single character.
     */
    private static char[] encode(String value) {
        char[] chars = value.toCharArray();
        // A one-character string has its char XORed with 0x4A (74), which equals decode's key for
        // indexes of the form 5k+4. Strings of any other length are returned unmasked.
        if (chars.length == 1) chars[0] ^=    0x4A;
        return chars;
    }
    
    /*
     * Unmasks the characters with a rotating XOR key.
     */
    private static String decode(char[] chars) { 
        final int length = chars.length;
        for (int i = 0; i < length; i++) { 
            final char x;
            // Example: index 8 gives 8%5=3, so that char is XORed with 123 before being written
            // back in place.
            switch(i%5) {
            case 0: x = 85; break;
            case 1: x = 81; break;
            case 2: x = 29; break;
            case 3: x = 123; break;
            default:x = 74; break;
            } 
            chars[i] = (char)(x ^ chars[i]);
        } 
        return new String(chars).intern();
    } 
    
}
