/*
 * Checked exception that carries an int syntax code given to the constructor. getMessage joins two
 * static text pieces and then that number. Both pieces are built once when the class loads, each
 * by running a literal through encode and then decode.
 */
package com.valtarex.protocols.snmp;

public class ExceptionVarBindIncompatibleSyntax extends Exception
{
	private int m_nSyntax = 0;

    private static String[] texts = {decode(encode("")),
                                        decode(encode("")) };
    
	/**
	 * Constructs a new exception.
	 */
	public ExceptionVarBindIncompatibleSyntax (int nSyntax)
	{
	    m_nSyntax = nSyntax;
	}

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() 
    {

        StringBuffer sb = new StringBuffer();
        // texts[1] goes before texts[0]; the two sibling exceptions append them in the opposite
        // order.
        sb.append(texts[1]).append(texts[0]);
        sb.append(m_nSyntax);
		
		return sb.toString();
    }
    
    /*
     * Converts the string to characters, masking a single character.
     */
    private static char[] encode(String value) {
        char[] chars = value.toCharArray();
        // Only a string of exactly one character is changed. Its char is XORed with 0x3E (62), the
        // same key decode uses at indexes 4, 9, 14 and so on; empty or longer strings pass through
        // unchanged.
        if (chars.length == 1) chars[0] ^=   0x3E;
        return chars;
    }
    
    /*
     * Unmasks the characters with a rotating XOR key.
     */
    private static String decode(char[] chars) { 
        final int length = chars.length;
        for (int i = 0; i < length; i++) { 
            final char x;
            // Example: index 7 gives 7%5=2, so that char is XORed with 5; applying the same key
            // twice restores a char.
            switch(i%5) {
            case 0: x = 37; break;
            case 1: x = 69; break;
            case 2: x = 5; break;
            case 3: x = 42; break;
            default:x = 62; break;
            } 
            chars[i] = (char)(x ^ chars[i]);
        } 
        return new String(chars).intern();
    } 
}
