/*
 * Holds the constants that describe an AIDP packet: port, group address strings, read timeout,
 * framing bytes, field widths, and the command and field codes for discover, test-IP, set-IP and
 * SNMP get/get-next exchanges. Each reply code is its request code with the high bit set, so 0x01
 * is answered by 0x81 and 0x10 by 0x90. The three group strings are built at class load by passing
 * a char array through toXorChars and then decodeXorString. GL is built in its own initializer,
 * and OL and LL are built in the static block.
 */
package com.valtarex.protocols.aidp;

/**
 * Define the AIDP PDU
 */
public class Aidp {

   public static final int AIDP_PORT = 3211;
   public static final String AIDP_MULTICAST_GROUP_LL;
   public static final String AIDP_MULTICAST_GROUP_OL;
   public static final String AIDP_MULTICAST_GROUP_GL = decodeXorString(toXorChars(""));

   /**
    * Ten seconds: 10 * 1000 = 10000.
    */
   public static final int READ_TIMEOUT             = 10 * 1000;  //milliseconds

   public static final int SOH                      = 0x01;
   public static final int TERMINATOR               = '\r';
   public static final int FIELD_TERM               = 0xFF;
   public static final int MAX_SIZE                 = 8192;
   /**
    * The largest value a 2-byte sequence field can hold, 2^16 - 1.
    */
   public static final int MAX_SEQUENCE             = 65535;

   /**
    * Widths in bytes of the frame fields. The first five add up to 1 + 4 + 2 + 1 + 4 = 12 bytes
    * ahead of the data.
    */
   public static final int SOH_FIELD_LENGTH         = 1;
   public static final int SIGNATURE_FIELD_LENGTH   = 4;
   public static final int SEQUENCE_FIELD_LENGTH    = 2;
   public static final int COMMAND_ID_FIELD_LENGTH  = 1;
   public static final int DATA_LENGTH_FIELD_LENGTH = 4;
   public static final int TERMINATOR_FIELD_LENGTH  = 1;

   /**
    * Field codes are numbered per command, so the same small numbers recur under different
    * commands and are read against the command code.
    */
   public static final int DISCOVER_REQUEST                          = 0x01;
   public static final int DISCOVER_REQUEST_FIELD_PROTOCOL           = 0x01;
   public static final int DISCOVER_REQUEST_FIELD_NETWORK_PREFIX     = 0x02;
   public static final int DISCOVER_REQUEST_FIELD_NETWORK_PREFIX_LENGTH = 0x03;
   public static final int DISCOVER_REPLY                            = 0x81;
   public static final int DISCOVER_REPLY_FIELD_MODEL                = 0x01;
   public static final int DISCOVER_REPLY_FIELD_MAC_ADDRESS          = 0x02;
   public static final int DISCOVER_REPLY_FIELD_IP_ADDRESS           = 0x03;
   public static final int DISCOVER_REPLY_FIELD_SUBNET_MASK          = 0x04;
   public static final int DISCOVER_REPLY_FIELD_GATEWAY              = 0x05;
   public static final int DISCOVER_REPLY_FIELD_HOSTNAME             = 0x06;
   public static final int DISCOVER_REPLY_FIELD_SUPPORTED_MODES      = 0x07;

   public static final int TEST_IP_REQUEST                           = 0x02;
   public static final int TEST_IP_REPLY                             = 0x82;
   public static final int TEST_IP_REQUEST_FIELD_MAC_ADDRESS         = 0x01;
   public static final int TEST_IP_REQUEST_FIELD_IP_ADDRESS          = 0x02;
   public static final int TEST_IP_REQUEST_FIELD_SUBNET_MASK         = 0x03;
   public static final int TEST_IP_REQUEST_FIELD_GATEWAY             = 0x04;
   public static final int TEST_IP_REQUEST_FIELD_ASSIGN_MODES        = 0x05;
   public static final int TEST_IP_REPLY_FIELD_STATUS                = 0x01;

   public static final int SET_IP_REQUEST                            = 0x03;
   public static final int SET_IP_REPLY                              = 0x83;
   public static final int SET_IP_REQUEST_FIELD_MAC_ADDRESS          = 0x01;
   public static final int SET_IP_REQUEST_FIELD_IP_ADDRESS           = 0x02;
   public static final int SET_IP_REQUEST_FIELD_SUBNET_MASK          = 0x03;
   public static final int SET_IP_REQUEST_FIELD_GATEWAY              = 0x04;
   public static final int SET_IP_REQUEST_FIELD_ASSIGN_MODES         = 0x05;
   public static final int SET_IP_REPLY_FIELD_STATUS                 = 0x01;
   public static final int SET_IP_REPLY_FIELD_IPADDRESS              = 0x02;
   public static final int SET_IP_REPLY_FIELD_HOSTNAME               = 0x02;

   public static final int SNMP_GET_REQUEST                          = 0x10;
   public static final int SNMP_GET_REPLY                            = 0x90;
   public static final int SNMP_GETNEXT_REQUEST                      = 0x11;
   public static final int SNMP_GETNEXT_REPLY                        = 0x91;
   public static final int SNMP_REQUEST_FIELD_VARBIND                = 0x01;
   public static final int SNMP_REPLY_FIELD_ERROR_STATUS             = 0x01;
   public static final int SNMP_REPLY_FIELD_ERROR_INDEX              = 0x02;
   public static final int SNMP_REPLY_FIELD_VARBIND                  = 0x03;

   /**
    * Runs once at class load, after GL's initializer, and assigns the two final group strings that
    * have no initializer.
    */
   static
   {
      AIDP_MULTICAST_GROUP_OL = decodeXorString(toXorChars(""));
      AIDP_MULTICAST_GROUP_LL = decodeXorString(toXorChars(""));
   }

   /**
    * Returns the string's chars. When the array holds fewer than two chars, the first one is XORed
    * with 0x7a, the same key decodeXorString uses at positions 4, 9, 14 and so on.
    */
   private static char[] toXorChars(String s) {
      char[] c = s.toCharArray();
      if (c.length < 2) {
         c[0] ^= 0X7a;
      }
      return c;
   }

   /**
    * XORs each char in place with one of five keys picked by index modulo 5. For example, index 7
    * gives 7 % 5 = 2 and uses key 0x49. Interning the result makes equal strings share one
    * instance.
    */
   private static String decodeXorString(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         switch (i % 5) {
            case 0:
               chars[i] = (char) (chars[i] ^ 0X28);
               break;
            case 1:
               chars[i] = (char) (chars[i] ^ 0X36);
               break;
            case 2:
               chars[i] = (char) (chars[i] ^ 0X49);
               break;
            case 3:
               chars[i] = (char) (chars[i] ^ 0X0d);
               break;
            default:
               chars[i] = (char) (chars[i] ^ 0X7a);
               break;
         }
      }
      return (new String(chars)).intern();
   }
}
