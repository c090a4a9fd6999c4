/*
 * Checked exception that keeps the rejected enumeration text and builds its message on each
 * getMessage call from two fixed strings, prepared once at class load by the private XOR helpers,
 * followed by that value.
 */
package com.valtarex.protocols.snmp;

/**
  * This class defines an exception for bad enumeration values encountered.
 */
public class ExceptionBadEnumValue
	extends Exception
{
	String m_szEnumValue;

	/**
	 * The constructor which takes the bad value as a parameter.
	 */
	public ExceptionBadEnumValue(String szEnumValue)
	{
		m_szEnumValue = szEnumValue;
	}
	public String getMessage()
	{
		StringBuffer sb = new StringBuffer();

		// The second stored string goes before the first, so the array order differs from the
		// message order.
		sb.append(encodedStrings[1]);
		sb.append(encodedStrings[0]);
		sb.append(m_szEnumValue);
		return sb.toString();
	}

	private static String[] encodedStrings = {
	  decodeXor(toXorChars("")),
	  decodeXor(toXorChars("")),
	  };

     //--------------------------------------------------------------------
     //  Private methods:
     //--------------------------------------------------------------------


     private static char[] toXorChars( String value ) {
          char[] chars = value.toCharArray();
          // Only an array shorter than two gets this extra XOR on its first character, on top of
          // decodeXor's per-index XOR.
          if ( chars.length < 2 ) {
               chars[ 0 ] ^= 79;
          }
          return chars;
     }

     private static String decodeXor( char[] encoded ) {
          for ( int i = 0, length = encoded.length; i < length; ++i ) {
               int val = 0;
               switch ( i % 5 ) {
                    case 0: val = 72; break;
                    case 1: val = 26; break;
                    case 2: val = 10; break;
                    case 3: val = 69; break;
                    default: val = 79; break;
               }
               encoded[ i ] ^= val;
          }
          return new String( encoded ).intern();
     }
}
