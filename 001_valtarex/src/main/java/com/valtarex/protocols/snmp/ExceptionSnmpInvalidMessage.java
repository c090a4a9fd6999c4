/*
 * Defines a checked exception whose getMessage returns one shared static text rather than anything
 * set per instance. The text is computed once, when the class loads, by passing a literal through
 * encode and then decode, so every instance reports the same string.
 */
package com.valtarex.protocols.snmp;

public class ExceptionSnmpInvalidMessage extends Exception 
{
    private static String message = decode(encode(""));

    /**
     * Default constructor.
     */
	public ExceptionSnmpInvalidMessage()
	{
		super();
        
	}
	
    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() 
    {
        return message;
    }
    
    /*
     * Converts the string to characters, masking a single character.
     */
    private static char[] encode(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) chars[0] ^= 10;
        return chars;
    }
    
    /*
     * Unmasks the characters with a rotating XOR key.
     */
    private static String decode(char[] chars) { 
        final int length = chars.length;
        for (int i = 0; i < length; i++) { 
            final char x;
            // The key cycles through five values by position; for example, index 6 gives 6%5=1, so
            // that char is XORed with 80.
            switch(i%5) {
            case 0: x = 98; break;
            case 1: x = 80; break;
            case 2: x = 20; break;
            case 3: x = 19; break;
            default:x = 10; break;
            } 
            chars[i] = (char)(x ^ chars[i]);
        } 
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    } 
}
