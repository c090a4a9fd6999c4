/*
 * Connects the abstract MIB access operations to one SNMP peer: get, getNext and set each pass
 * their VarBindList, together with the peer given to the constructor, to SnmpHelper and return its
 * response. Loading the class starts the shared ThreadSnmpService.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.net.SocketException;

public
class SnmpMibAccess extends AbstractMibAccess {

  static {
    // start the SnmpService
    try {
      ThreadSnmpService.startup();
    }
    catch (SocketException e) {
      // The SocketException is logged and not rethrown, so class initialization still completes.
      Trace.logError(decodeString(toChars("")), decodeString(toChars("")), e);
    }
  }

  private SnmpPeer peer;

  public
    SnmpMibAccess(SnmpPeer peer) {
    super();
    this.peer = peer;
  }

  @Override
  protected SnmpResponse get(VarBindList list) {
    return SnmpHelper.get(list, peer);
  }

  @Override
  protected SnmpResponse getNext(VarBindList list) {
    return SnmpHelper.getNext(list, peer);
  }

  @Override
  protected SnmpResponse set(VarBindList list) {
    return SnmpHelper.set(list, peer);
  }
  private static char[] toChars( String str )
  {
    char[] array = str.toCharArray();
    // Only a one-char string has its first char XORed with 0x79 here; longer strings are returned
    // unchanged.
    if( array.length == 1 )
 {
   array[0] ^= 0x79;
   }
   return array;
   }
   /**
    * Each char is XORed with a key chosen by its position modulo 5, so the five keys repeat along
    * the string, and the result is interned.
    */
   private static String decodeString( char[] array )
   {
     for( int i = 0, j = array.length; j > i; i++ )
 {
   int cipher = 0;
     switch( i % 5 )
   {
     case 0 :
   {
       cipher = 36;
     break;
       }
   case 1 :
     {
         cipher = 75;
   break;
       }
     case 2 :
   {
       cipher = 75;
     break;
       }
   case 3 :
     {
         cipher = 53;
   break;
       }
     default   :
         {
             cipher = 121;
         }
       }
         array[i] ^= cipher;     
     }
     return        new String(array).intern();
   }    

}
