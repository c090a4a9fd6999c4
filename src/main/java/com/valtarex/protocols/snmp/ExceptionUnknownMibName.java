package com.valtarex.protocols.snmp;

public class ExceptionUnknownMibName extends Exception
{
    private static String[] texts = {decode(encode("")),decode(encode(""))};

    String m_szMibObject = null;
    
    /**
     * Constructs a new exception.
     * 
     * @param szMibObject String that doesn't match any known MIB object.
     */
	public ExceptionUnknownMibName (String szMibObject)
	{
		super();
        m_szMibObject = szMibObject;
	}
    
    /* (non-Javadoc)
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() 
    {

        StringBuffer sb = new StringBuffer();
        sb.append(texts[1]).append(texts[0]);
        sb.append(m_szMibObject);
		
		return sb.toString();
    }
    
    /*
     * Converts the string to characters, masking a single character.
     */
    private static char[] encode(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^=  0x5A;
        return chars;
    }
    
    /*
     * Unmasks the characters with a rotating XOR key.
     */
    private static String decode(char[] chars) { 
        final int length = chars.length;
        for (int i = 0; i < length; i++) { 
            final char x;
            switch(i%5) {
            case 0: x = 36; break;
            case 1: x = 85; break;
            case 2: x = 115; break;
            case 3: x = 4; break;
            default:x = 90; break;
            } 
            chars[i] = (char)(x ^ chars[i]);
        } 
        return new String(chars).intern();
    } 
}
