/*
 * Defines integer SNMP error-status codes and maps each one to a message from a static table.
 * Codes 0 to 6 are protocol errors, and 100 and 101 are local timeout and resource conditions. The
 * table is filled once at class initialization by passing each entry through toXorChars and then
 * decodeXor, so a lookup only indexes the finished array.
 */
package com.valtarex.protocols.snmp;

public
class SnmpErrorStatus  {

  public static final int NOERROR      = 0;
  public static final int TOOBIG       = 1;
  public static final int NOSUCHNAME   = 2;
  public static final int BADVALUE     = 3;
  public static final int READONLY     = 4;
  public static final int GENERR       = 5;
  public static final int NOACCESS     = 6;
  public static final int TIMEOUT      = 100;
  public static final int NORESOURCE   = 101;

  private static final String[] errorMessages = {
    decodeXor(toXorChars("")),
    decodeXor(toXorChars("")),
    decodeXor(toXorChars("")),
    decodeXor(toXorChars("")),
    decodeXor(toXorChars("")),
    decodeXor(toXorChars("")),
    decodeXor(toXorChars("")),
    decodeXor(toXorChars("")),
    decodeXor(toXorChars("")),
    decodeXor(toXorChars(""))
  };

  /**
   * Slots are not in code order: NOERROR reads slot 8 and TOOBIG reads slot 2. Any code without a
   * case, such as 7 or -1, gets slot 3.
   */
  public static String getErrorStatusMessage(int status) {
    switch (status) {
      case NOERROR : return errorMessages[8];
      case TOOBIG  : return errorMessages[2];
      case NOSUCHNAME: return errorMessages[6];
      case BADVALUE: return errorMessages[9];
      case READONLY: return errorMessages[7];
      case GENERR  : return errorMessages[0];
      case NOACCESS: return errorMessages[1];
      case TIMEOUT : return errorMessages[4];
      case NORESOURCE: return errorMessages[5];
      default      : return errorMessages[3];
    }
  }
  private static char[] toXorChars( String str )
  {
    char[] array = str.toCharArray();
    // Only a one-character input has its character XORed with 0x65 first; inputs of any other
    // length pass through unchanged.
    if( array.length == 1 )
  {
    array[0] ^= 0x65;
   }
   return array;
   }
   private static String decodeXor( char[] array )
   {
     for( int i = 0, j = array.length; j > i; i++ )
   {
     int cipher = 0;
     // The key repeats every five positions as 102, 97, 30, 104, 101. Position 7 gives 7 % 5 = 2,
     // so it uses 30.
     switch( i % 5 )
   {
     case 0 :
     {
       cipher = 102;
       break;
   }
       case 1 :
   {
   cipher = 97;
     break;
       }
   case 2 :
     {
         cipher = 30;
   break;
       }
     case 3 :
   {
       cipher = 104;
     break;
       }
   default   :
     {
         cipher = 101;
       break;
       }
     }
       array[i] ^= cipher;
         }
   return        new String(array).intern();
 }    

}
