package com.valtarex.protocols.snmp;

/**
  * This exception should be thrown when a parameter index is out of bounds.
  * This exception is used by classes such as <code>VarBindList</code> when
 * indexing varbinds.
 */
public class ExceptionInvalidIndex
	extends Exception
{
    /**
     * Creates the exception object with a specified error message
     * 
     * @param m_szMessage Is the error message
     */
	public ExceptionInvalidIndex(String m_szMessage)
	{
		super(m_szMessage);
	}

    /**
      * Creates the exception object with no error message specified
      */
	public ExceptionInvalidIndex()

	{
		super(encodedMessage);
	}

	private static String encodedMessage = decodeXor(toXorChars(""));

     //--------------------------------------------------------------------
     //  Private methods:
     //--------------------------------------------------------------------


     private static char[] toXorChars( String value ) {
          char[] chars = value.toCharArray();
          if ( chars.length < 2 ) {
               chars[ 0 ] ^= 74;
          }
          return chars;
     }

     private static String decodeXor( char[] encoded ) {
          for ( int i = 0, length = encoded.length; i < length; ++i ) {
               int val = 0;
               switch ( i % 5 ) {
                    case 0: val = 68; break;
                    case 1: val = 73; break;
                    case 2: val = 89; break;
                    case 3: val = 82; break;
                    default: val = 74; break;
               }
               encoded[ i ] ^= val;
          }
          return new String( encoded ).intern();
     }

}
