/*
 * Defines the AIDP wire constants: the port, one multicast group address per scope, framing byte
 * values and field sizes, and the command and field ids for each request and reply. The three
 * group addresses are built when the class loads by passing a literal through encode and then
 * decode. Every other value is a plain compile-time constant.
 */
package com.valtarex.protocols.aidp;

/**
 * AIDP protocol constants
 */
public class Aidp
{
	/** Port number used by AIDP */
	public final static int AIDP_PORT = 3211;
	
	/** IP multicast group address for link-local scope */
	public final static String AIDP_MULTICAST_GROUP_LL =
		decode(encode(""));
		
	/** IP multicast group address for organization-local scope */
	public final static String AIDP_MULTICAST_GROUP_OL =
		decode(encode(""));
		
	/** IP multicast group address for global scope */
	public final static String AIDP_MULTICAST_GROUP_GL =
		decode(encode(""));

	/** read timeout */
	public final static int READ_TIMEOUT = 4000;
	  
	// common constants
	public final static int SOH = 1;
	public final static int TERMINATOR = 13;
	public final static int FIELD_TERM = 255;
	public final static int MAX_SIZE = 8192;
	/**
	 * 65535 is the largest value that two unsigned bytes can hold, which matches
	 * SEQUENCE_FIELD_LENGTH.
	 */
	public final static int MAX_SEQUENCE = 65535;

	public final static int SOH_FIELD_LENGTH = 1;
	public final static int SIGNATURE_FIELD_LENGTH = 4;
	public final static int SEQUENCE_FIELD_LENGTH = 2;
	public final static int COMMAND_ID_FIELD_LENGTH = 1;
	public final static int DATA_LENGTH_FIELD_LENGTH = 4;
	public final static int TERMINATOR_FIELD_LENGTH = 1;

	// command constants
	public final static int DISCOVER_REQUEST = 1;
	/**
	 * Field ids are numbered from 1 within each command, so the same number stands for different
	 * fields in different commands, and a field id is meaningful only together with its command
	 * id.
	 */
	public final static int DISCOVER_REQUEST_FIELD_PROTOCOL = 1;
	public final static int DISCOVER_REQUEST_FIELD_NETWORK_PREFIX = 2;
	public final static int DISCOVER_REQUEST_FIELD_NETWORK_PREFIX_LENGTH = 3;

	/**
	 * Each reply id is its request id plus 0x80, so DISCOVER_REQUEST 1 gives 129 (0x81). Because
	 * every request id here is below 0x80, the high bit alone tells a reply from a request.
	 */
	public final static int DISCOVER_REPLY = DISCOVER_REQUEST + 0x80;
	public final static int DISCOVER_REPLY_FIELD_MODEL = 1;
	public final static int DISCOVER_REPLY_FIELD_MAC_ADDRESS = 2;
	public final static int DISCOVER_REPLY_FIELD_IP_ADDRESS = 3;
	public final static int DISCOVER_REPLY_FIELD_SUBNET_MASK = 4;
	public final static int DISCOVER_REPLY_FIELD_GATEWAY = 5;
	public final static int DISCOVER_REPLY_FIELD_HOSTNAME = 6;
	public final static int DISCOVER_REPLY_FIELD_SUPPORTED_MODES = 7;

	/**
	 * The same rule gives 0x82 for the reply to this request.
	 */
	public final static int TEST_IP_REQUEST = 2;
	public final static int TEST_IP_REPLY = TEST_IP_REQUEST + 0x80;
	public final static int TEST_IP_REQUEST_FIELD_MAC_ADDRESS = 1;
	public final static int TEST_IP_REQUEST_FIELD_IP_ADDRESS = 2;
	public final static int TEST_IP_REQUEST_FIELD_SUBNET_MASK = 3;
	public final static int TEST_IP_REQUEST_FIELD_GATEWAY = 4;
	public final static int TEST_IP_REQUEST_FIELD_ASSIGN_MODES = 5;
	public final static int TEST_IP_REPLY_FIELD_STATUS = 1;

	public final static int SET_IP_REQUEST = 3;
	public final static int SET_IP_REPLY = SET_IP_REQUEST + 0x80;
	public final static int SET_IP_REQUEST_FIELD_MAC_ADDRESS = 1;
	public final static int SET_IP_REQUEST_FIELD_IP_ADDRESS = 2;
	public final static int SET_IP_REQUEST_FIELD_SUBNET_MASK = 3;
	public final static int SET_IP_REQUEST_FIELD_GATEWAY = 4;
	public final static int SET_IP_REQUEST_FIELD_ASSIGN_MODES = 5;
	public final static int SET_IP_REPLY_FIELD_STATUS = 1;
	public final static int SET_IP_REPLY_FIELD_IPADDRESS = 2;
	public final static int SET_IP_REPLY_FIELD_HOSTNAME = 2;
	
	/**
	 * SNMP replies follow the same rule: 0x10 gives 0x90 and 0x11 gives 0x91.
	 */
	public final static int SNMP_GET_REQUEST = 0x10;
	public final static int SNMP_GET_REPLY = SNMP_GET_REQUEST + 0x80;
	public final static int SNMP_GETNEXT_REQUEST = 0x11;
	public final static int SNMP_GETNEXT_REPLY = SNMP_GETNEXT_REQUEST + 0x80;
	public final static int SNMP_REQUEST_FIELD_VARBIND = 1;
	public final static int SNMP_REPLY_FIELD_ERROR_STATUS = 1;
	public final static int SNMP_REPLY_FIELD_ERROR_INDEX = 2;
	public final static int SNMP_REPLY_FIELD_VARBIND = 3;

	/**
	 * Returns the characters unchanged, except that a single character is XORed with 0x2e.
	 */
	private static char[] encode(final String string) {
		char[] result = string.toCharArray();
		if (result.length == 1) {
			result[0] = (char) (result[0] ^ 0x2e);
		}
		return result;
	}
	 
	private static String decode(final char[] chars) {
		for (int i = 0, n; ((n = chars.length) > i); i++) {
			// Each character is XORed in place with the entry of the five-value key chosen by its
			// position mod 5, so position 3 uses 0x6e; the key array is created anew on each pass.
			chars[i] = (char) (chars[i] ^ new int[]{0x72, 0x6b, 0x11, 0x6e, 0x2e}[i % 5]);
		}
		return new String(chars).intern();
	}
}
