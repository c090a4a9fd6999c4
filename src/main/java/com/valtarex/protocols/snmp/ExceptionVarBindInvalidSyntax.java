/*
 * Checked exception that records an int syntax code passed to the constructor. getMessage
 * concatenates two static text pieces, texts[0] then texts[1], followed by the code. The pieces
 * are prepared once when the class loads, by encode and then decode.
 */
package com.valtarex.protocols.snmp;

public class ExceptionVarBindInvalidSyntax extends Exception
{
	private int m_nInvalidSyntax = 0;

    private static String[] texts = {decode(encode("")),decode(encode(""))};

	/**
	 * Constructs a new exception.
	 */
	public ExceptionVarBindInvalidSyntax (int nInvalidSyntax)
	{
		super();
		m_nInvalidSyntax = nInvalidSyntax;
	}

    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() 
    {

        StringBuffer sb = new StringBuffer();
    
        sb.append(texts[0]).append(texts[1]);
        sb.append(m_nInvalidSyntax);
		return sb.toString();
    }
    
    /*
     * Converts the string to characters, masking a single character.
     */
    private static char[] encode(String value) {
        char[] chars = value.toCharArray();
        // Only exactly one character is masked, by XOR with 0x7B (123), matching decode's key at
        // indexes 4, 9, 14 and so on.
        if (chars.length == 1) chars[0] ^=    0x7B;
        return chars;
    }
    
    /*
     * Unmasks the characters with a rotating XOR key.
     */
    private static String decode(char[] chars) { 
        final int length = chars.length;
        for (int i = 0; i < length; i++) { 
            final char x;
            // Example: index 5 gives 5%5=0, so that char is XORed with 59; decode overwrites the
            // array it receives.
            switch(i%5) {
            case 0: x = 59; break;
            case 1: x = 81; break;
            case 2: x = 19; break;
            case 3: x = 89; break;
            default:x = 123; break;
            } 
            chars[i] = (char)(x ^ chars[i]);
        } 
        return new String(chars).intern();
    } 
}
