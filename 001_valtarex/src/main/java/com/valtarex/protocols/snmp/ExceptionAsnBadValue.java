/*
 * Checked exception whose message is one fixed text, built once when the class initializes by
 * passing a stored string through the private XOR helpers below; getMessage returns that shared
 * interned string, so every instance reports the same message.
 */
package com.valtarex.protocols.snmp;

/**
  * This class defines an exception for any bad values encountered.
 */
public class ExceptionAsnBadValue
	extends Exception
{
	public String getMessage()
	{
		return encodedMessage;
	}

	private static String encodedMessage = decodeXor(toXorChars(""));

     //--------------------------------------------------------------------
     //  Private methods:
     //--------------------------------------------------------------------


     private static char[] toXorChars( String value ) {
          char[] chars = value.toCharArray();
          if ( chars.length < 2 ) {
               chars[ 0 ] ^= 68;
          }
          return chars;
     }

     private static String decodeXor( char[] encoded ) {
          // Each character is XORed in place with one of five keys chosen by its index modulo 5;
          // index 7, for example, uses the case 2 key.
          for ( int i = 0, length = encoded.length; i < length; ++i ) {
               int val = 0;
               switch ( i % 5 ) {
                    case 0: val = 47; break;
                    case 1: val = 40; break;
                    case 2: val = 95; break;
                    case 3: val = 106; break;
                    default: val = 68; break;
               }
               encoded[ i ] ^= val;
          }
          return new String( encoded ).intern();
     }

}
