/*
 * Carries a failed SNMP operation as a checked exception. Its message joins the caller's text, the
 * class and message of an optional cause, and details of an optional SnmpResponse. Each
 * constructor builds that text through buildMessage before calling the superclass. The fixed
 * fragments come from a static table built at class initialization by toXorChars and decodeXor.
 * When a response is given, it is kept for getSnmpResponse.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionNoValue;

/**
 * Exception thrown by SNMP operation calls to the machinery APIs.
 *
 */
public class SnmpOperationException
  extends Exception {
  private SnmpResponse m_response;
  public static boolean strictMode = false;

  /**
   * No response is stored here, so getSnmpResponse returns null.
   */
  public SnmpOperationException(String message, Throwable cause) {
    super(buildMessage(message, null, cause), cause);
  }

  public SnmpOperationException(
    String message,
    SnmpResponse response,
    Throwable cause) {
    super(buildMessage(message, response, cause), cause);
    m_response = response;
  }

  public SnmpOperationException(String message, SnmpResponse response) {
    super(buildMessage(message, response, null));
    m_response = response;
  }

  /**
   * Gets the {@link SnmpResponse} which caused the exception or <code>null</code>
   *
   * @return a SnmpResponse instance which was responsible for this exception or <code>null</code>,
   *         if the exception is not caused by a SnmpResponse packet
   */
  public SnmpResponse getSnmpResponse() {
    return m_response;
  }

  /**
   * Builds a detailed exception message from a high level SNMP Operation exception message, the
   * cause if available and the SnmpResponse if available
   */
  private static String buildMessage(
    String message,
    SnmpResponse response,
    Throwable cause) {
    String causeMessage = "";
    if (cause != null) {
      // String concatenation appends a null cause message as the text null.
      causeMessage = errorMessages[1] + cause.getClass().getName() + errorMessages[0] + cause.getMessage();
    }
    String responseMessage = "";
    if (response != null) {
      String indexMessage = errorMessages[3];
      int index = response.getErrorIndex();
      VarBindList vbList = response.getVarBindList();
      if (vbList == null) {
        indexMessage = errorMessages[9];
      }
      else {
        VarBind vb = null;
        try {
          // SNMP error indexes count varbinds from 1, so an index of 3 reads position 2. If
          // varbindAt throws ExceptionInvalidIndex, vb stays null and the slot 8 text is used.
          vb = vbList.varbindAt(index - 1);
        }
        catch (ExceptionInvalidIndex eii) {
          // this is ok, do nothing
        }
        if (vb == null) {
          indexMessage = errorMessages[8];
        }
        else {
          indexMessage = vb.getName();
          // If the varbind has no OID value, the slot 4 text is appended in its place, so the
          // message can still be built.
          try {
            AsnObjectIdentifier oid = vb.getOidName();
            indexMessage += "" + oid.getStringValue() + "";
          }
          catch (ExceptionNoValue env) {
            indexMessage += errorMessages[4];
          }

        }
      }
      // The status and index are appended as decimal numbers. The index part is either the varbind
      // name with its OID or one of the fallback texts.
      responseMessage = errorMessages[5] + response.getErrorStatus() + errorMessages[6] + index + errorMessages[2] + indexMessage;
    }
    // Absent parts contribute empty strings, so every constructor produces the same layout.
    return errorMessages[7] + message + errorMessages[10] + causeMessage + responseMessage;
  }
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
	    decodeXor(toXorChars("")),
	    decodeXor(toXorChars("")),
	  };
	  private static char[] toXorChars( String str )
	  {
	  char[] array = str.toCharArray();
	  // Only a one-character input is XORed with 0x55 first; all other inputs pass through
	  // unchanged.
	  if( array.length == 1 )
	  {
	  array[0] ^= 0x55;
	   }
	   return array;
	   }
	   private static String decodeXor( char[] array )
	   {
	     for( int i = 0, j = array.length; j > i; i++ )
	   {
	     int cipher = 0;
	     // The key cycles through 26, 55, 124, 47, 85 by i % 5, so i = 6 uses 55.
	     switch( i % 5 )
	     {
	       case 0 :
	       {
	         cipher = 26;
	         break;
	         }
	       case 1 :
	       {
	         cipher = 55;
	         break;
	         }
	       case 2 :
	       {
	         cipher = 124;
	         break;
	         }
	       case 3 :
	       {
	         cipher = 47;
	         break;
	         }
	       default   :
	       {
	         cipher = 85;
	         }
	       }
	       array[i] ^= cipher;
	      }
	   return new String(array).intern();
	}    

}
