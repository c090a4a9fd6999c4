/*
 * Defines the integer status codes for ASMP requests and maps each one to a message held in a
 * static table of 26 strings. The table is built once, when the class is initialized. Codes 0 to 6
 * use the standard SNMP error-status values. Codes 256 to 271 are ASMP-specific, and 4096 and 4097
 * cover client-side outcomes. getErrorStatusMessage chooses a table entry for a code through a
 * switch and uses one fallback entry for any code it does not list.
 */
package com.valtarex.protocols.asmp;

public class AsmpErrorStatus
{

   // SNMP Request Error Status codes

   public static final int NOERROR = 0;

   public static final int TOOBIG = 1;  // Exceeded ASMP Maximum UDP Packet size

   public static final int NOSUCHNAME = 2; // Invalid OID index

   public static final int BADVALUE = 3; // Invalid value for the OID index

   public static final int READONLY = 4;

   public static final int GENERR = 5; // OID Not implemented in ASMP

   public static final int NOACCESS = 6; // Access was denied, For example, old non-SSL-capable client was denied access to a new SSL-Capable ASMP device

   /**
    * ASMP-specific codes start at 256, above the SNMP range of 0 to 6, so the two sets of values
    * can never collide.
    */
   public static final int INVALID_REQUEST = 256;

   public static final int APPLIANCE_ERROR = 257; // General ASMP Error

   public static final int OUT_OF_MEMORY = 258;

   public static final int UNKNOWN_USER_PASSWORD = 259; // Invalid Credentials

   public static final int MAX_SESSIONS_ACTIVE = 260; // Concurrency limit was exceeded

   public static final int NO_USER_LOGGED_IN = 261;

   public static final int FILE_ALREADY_OPEN_FOR_WRITE = 262;

   public static final int FILE_NOT_OPEN_FOR_WRITE = 263;

   public static final int FILE_ALREADY_OPEN_FOR_READ = 264;

   public static final int FILE_NOT_OPEN_FOR_READ = 265;

   public static final int FILE_NOT_OPEN = 266;

   public static final int FILE_NOT_FOUND = 267;

   public static final int LOCKED_USER = 268;

   public static final int USER_ACCESS_DENIED = 269; // Insufficient privileges for this operation

   public static final int AUTH_SERVER_ERROR = 270; // Error occurred at the authentication server. Its either misconfigured or not able to use

   public static final int BAD_CA_CERT = 271; // For a CA cert, root CA certificate may be missing, corrupt
   // or expired.

   public static final int REQUEST_TIMEOUT = 4096;

   /**
    * REQUEST_TIMEOUT and BAD_REPLY sit far above the device codes; AsmpSnmpHelper.sendRequest
    * reports REQUEST_TIMEOUT itself when a request fails.
    */
   public static final int BAD_REPLY = 4097;

   /**
    * The entry order does not follow the code order; only the switch in getErrorStatusMessage ties
    * codes to indices, so inserting or reordering entries silently changes which message a code
    * gets.
    */
   private static final String strings[] = {
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")) };

   /**
    * Every index from 0 to 25 is returned by exactly one case, so each table entry belongs to one
    * code; for example, READONLY (4) returns strings[10] and BAD_REPLY (4097) returns strings[0].
    */
   public static String getErrorStatusMessage(int errorStatus)
   {
      switch (errorStatus) {
      case NOERROR:
         return strings[8];
      case TOOBIG:
         return strings[22];
      case NOSUCHNAME:
         return strings[23];
      case BADVALUE:
         return strings[20];
      case READONLY:
         return strings[10];
      case GENERR:
         return strings[18];
      case NOACCESS:
         return strings[13];
      case INVALID_REQUEST:
         return strings[1];
      case APPLIANCE_ERROR:
         return strings[7];
      case OUT_OF_MEMORY:
         return strings[15];
      case UNKNOWN_USER_PASSWORD:
         return strings[11];
      case MAX_SESSIONS_ACTIVE:
         return strings[24];
      case NO_USER_LOGGED_IN:
         return strings[21];
      case FILE_ALREADY_OPEN_FOR_WRITE:
         return strings[16];
      case FILE_NOT_OPEN_FOR_WRITE:
         return strings[14];
      case FILE_ALREADY_OPEN_FOR_READ:
         return strings[2];
      case FILE_NOT_OPEN_FOR_READ:
         return strings[5];
      case FILE_NOT_OPEN:
         return strings[25];
      case FILE_NOT_FOUND:
         return strings[9];
      case LOCKED_USER:
         return strings[19];
      case USER_ACCESS_DENIED:
         return strings[4];
      case AUTH_SERVER_ERROR:
         return strings[17];
      case BAD_CA_CERT:
         return strings[6];
      case REQUEST_TIMEOUT:
         return strings[3];
      case BAD_REPLY:
         return strings[0];
      // Any unlisted code, such as 7, 255 or 272, gets this shared fallback entry.
      default:
         return strings[12];
      }
   }


 // Strings to decrypt
   private static char[] stringToChars(String s){
     // When the literal has fewer than two characters, its single character is first XORed with
     // one fixed value before decryptString applies its own key.
     char[] ac = s.toCharArray();
     if(ac.length < 2){
         ac[0] = (char)(ac[0] ^ 0x72);
     }
     return ac;
   }

   private static String decryptString(char[] ac){
     char[] decrypted = ac;
     // Each character is XORed in place with a five-entry key chosen by position modulo 5; for
     // example, index 7 uses key entry 2 (82, 125, 28, 8, 114 → 28).
     for(int i = 0, len = decrypted.length; i < len; i++){
       decrypted[i] = (char)(decrypted[i] ^
             new int[] {82, 125, 28, 8, 114}[i%5]);
     }
     // Interning makes equal results share a single String instance across the table.
     return new String(decrypted).intern();
   }
}
