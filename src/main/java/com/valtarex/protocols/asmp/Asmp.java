package com.valtarex.protocols.asmp;

public class Asmp
{
	public static final int ASMP_PORT = 3211;
	public static final String ASMP_VERSION = decodeString(xorChars("")); // ASMP Version

	public static final int SOH = 0x01; /* Start Of Header */
	public static final int TERMINATOR = 0x0D; /* Command Terminator */
	public static final int FIELD_TERM = 0xFF; /* Field Terminator */
	public static final int MAX_SIZE = 1024 * 256; 
	public static final int MAX_SEQUENCE = 0xFFFF;

	// packet contents
	public static final int SOH_FIELD_LENGTH = 1; /* Length of SOH field */
	public static final int SIGNATURE_FIELD_LENGTH = 4; /* Length of Command Signature field */
	public static final int SEQUENCE_FIELD_LENGTH = 2; /* Length of command sequence number field */
	public static final int COMMAND_ID_FIELD_LENGTH = 1; /* Length of command identifier field */
	public static final int DATA_LENGTH_FIELD_LENGTH = 4; /* Length of command data length field */
	public static final int TERMINATOR_FIELD_LENGTH = 1; /* Length of command data terminator field (just after any enclosed data) */

	/****
	 * Command identifiers / command fields
	 ****/
	public static final int LOGIN_REQUEST = 0x01; /* Login command request */
	public static final int LOGIN_REPLY = 0x81; /* Reply to login command */
	public static final int LOGIN_REQUEST_FIELD_USERNAME = 0x01;
	public static final int LOGIN_REQUEST_FIELD_PASSWORD = 0x02;
	public static final int LOGIN_REPLY_FIELD_STATUS = 0x01;

	public static final int LOGOUT_REQUEST = 0x02; /* Logout command request */
	public static final int LOGOUT_REPLY = 0x82; /* Reply to logout command */
	public static final int LOGOUT_REPLY_FIELD_STATUS = 1;

	public static final int SNMP_GET_REQUEST = 0x10; /* SNMP Get command request */
	public static final int SNMP_GET_REPLY = 0x90; /* Reply to SNMP Get command request */
	public static final int SNMP_GETNEXT_REQUEST = 0x11; /* SNMP Getnext command request */
	public static final int SNMP_GETNEXT_REPLY = 0x91; /* Reply to SNMP Getnext command request */
	public static final int SNMP_SET_REQUEST = 0x12; /* SNMP Set command request */
	public static final int SNMP_SET_REPLY = 0x92; /* Reply to SNMP Set command request */

	public static final int SNMP_REQUEST_FIELD_VARBIND = 0x01; /* snmp request VarBind field */
	public static final int SNMP_REQUEST_FIELD_USERNAME = 0x02; /* snmp request Username field */

	public static final int SNMP_REPLY_FIELD_ERROR_STATUS = 0x01; /* snmp reply error status field */
	public static final int SNMP_REPLY_FIELD_ERROR_INDEX = 0x02; /* snmp reply error index field */
	public static final int SNMP_REPLY_FIELD_VARBIND = 0x03; /* snmp reply VarBind field */

	public static final int OPEN_WRITE_REQUEST = 0x20; /* Begin file transfer to the MA */
	public static final int OPEN_WRITE_REPLY = 0xA0; /* Reply to 'Open file transfer' command */
	public static final int OPEN_WRITE_REQUEST_FIELD_FILENAME = 0x01; /* Filename to be written */
	public static final int OPEN_WRITE_REQUEST_FIELD_FILE_SIZE = 0x02; /* Total size of data to transmit */
	public static final int OPEN_WRITE_REQUEST_FIELD_FILE_TYPE = 0x03; /* Value indicating the type of the file */

	public static final int OPEN_WRITE_REPLY_FIELD_STATUS = 0x01;

	public static final int WRITE_REQUEST = 0x21; /* Next block of data to MA */
	public static final int WRITE_REPLY = 0xA1;
	public static final int WRITE_REQUEST_FIELD_BLOCK_NUMBER = 0x01; /* Sequential block identifier (block zero to MAX_SEQUENCE) */
	public static final int WRITE_REQUEST_FIELD_BLOCK_DATA = 0x02; /* Data of this block */
	public static final int WRITE_REPLY_FIELD_STATUS = 0x01;
	public static final int WRITE_REPLY_FIELD_BLOCK_NUMBER = 0x02;

	public static final int CLOSE_WRITE_REQUEST = 0x22; /* End of transfer */
	public static final int CLOSE_WRITE_REPLY = 0xA2;
	public static final int CLOSE_WRITE_REPLY_FIELD_STATUS = 0x01;

	public static final int OPEN_READ_REQUEST = 0x23; /* Begin file transfer from the MA */
	public static final int OPEN_READ_REPLY = 0xA3; /* Reply to 'Open file transfer' command */
	public static final int OPEN_READ_REQUEST_FIELD_FILENAME = 0x01; /* Filename to be read */
	public static final int OPEN_READ_REPLY_FIELD_STATUS = 0x01;
	public static final int OPEN_READ_REPLY_FIELD_FILE_SIZE = 0x02; /* Total size of data to transmit */

	public static final int READ_REQUEST = 0x24; /* Request next block from MA */
	public static final int READ_REPLY = 0xA4;
	public static final int READ_REQUEST_FIELD_BLOCK_NUMBER = 0x01; /* Sequential block identifier (block zero to MAX_SEQUENCE) */
	public static final int READ_REPLY_FIELD_STATUS = 0x01;
	public static final int READ_REPLY_FIELD_BLOCK_NUMBER = 0x02;
	public static final int READ_REPLY_FIELD_BLOCK_DATA = 0x03; /* Data of this block */

	public static final int CLOSE_READ_REQUEST = 0x25; /* End of read request */
	public static final int CLOSE_READ_REPLY = 0xA5;
	public static final int CLOSE_READ_REPLY_FIELD_STATUS = 0x01;

	public static final int KEEP_ALIVE_REQUEST = 0x26; // check to see if client is still connected
	public static final int KEEP_ALIVE_REPLY = 0xA6;
	public static final int KEEP_ALIVE_REQUEST_FIELD_INTERVAL = 0x01; // keep-alive interval
	public static final int KEEP_ALIVE_REQUEST_FIELD_TIMEOUT = 0x02; // keep-alive timeout
	public static final int KEEP_ALIVE_REPLY_FIELD_STATUS = 0x01;

	public static final int SESSION_SETUP_REQUEST = 0x30; // request to setup a session with the MA
	public static final int SESSION_SETUP_REPLY = 0xB0;
	public static final int SESSION_SETUP_REQUEST_FIELD_CONN_TYPE = 0x01; // Connection type to be established
	public static final int SESSION_SETUP_REPLY_FIELD_STATUS = 0x01;
	public static final int SESSION_SETUP_SSL_CONNECTION = 0x01;		// Connection types for SESSION_SETUP_REQUEST_FIELD_CONN_TYPE
	public static final int SESSION_SETUP_TCP_CONNECTION = 0x02;
	
	
	public static final int VERSION_REQUEST = 0x31; // simple version request
	public static final int VERSION_REPLY = 0xB1;
	public static final int VERSION_REQUEST_FIELD_CLIENT_VERSION = 0x01;
	public static final int VERSION_REPLY_FIELD_STATUS = 0x01;
	public static final int VERSION_REPLY_FIELD_MA_VERSION = 0x02; // version of MA reply
	
	public static final int BROADCAST = 0xFF; // Broadcast packet type.
	public static final int BROADCAST_FIELD_TYPE = 0x01; // BroadcastType Field
	public static final int BROADCAST_FIELD_MESSAGE = 0x02; // Broadcast Message field. (Arbitrary descriptive string.)
	public static final int BROADCAST_FIELD_MESSAGE_CODE = 0x03; //Message code
	
	// Broadcast Types
	public static final int BROADCAST_TYPE_CONN_TERMINATED = 0x01; //All connections were terminated.

	/* XOR the only char of a one-char string with 113 */
	private static char[] xorChars(String string)
	{
		char[] chars = string.toCharArray();
		if(chars.length == 1) chars[0] = (char)(chars[0] ^ 113);
		return chars;
	}

	/* decode the chars with a five-value rotating XOR key */
	private static String decodeString(char[] c)
	{
		for (int i = 0; c.length > i; i++)
		{
			switch (i % 5)
			{
			case 0:
				c[i] = (char) (c[i] ^ 90);
				break;
			case 1:
				c[i] = (char) (c[i] ^ 109);
				break;
			case 2:
				c[i] = (char) (c[i] ^ 119);
				break;
			case 3:
				c[i] = (char) (c[i] ^ 114);
				break;
			default:
				c[i] = (char) (c[i] ^ 113);
			}
		}
		return new String(c).intern();
	}
}
