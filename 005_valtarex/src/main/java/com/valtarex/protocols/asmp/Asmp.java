/*
 * Holds the ASMP wire constants as static fields: the default port, a version string decoded at
 * class load, framing byte values and field sizes. For each message type it also gives the request
 * and reply command codes and the numeric IDs of the fields that message carries. The only logic
 * is in the private helpers that produce ASMP_VERSION. The int fields are compile-time constants,
 * so code that uses them inlines the values and must be recompiled if one changes.
 */
package com.valtarex.protocols.asmp;

//=================================================================================================

public class Asmp
{
    public final static int ASMP_PORT = 3211;
    /**
     * Built by a method call, so unlike the int constants it is not a compile-time constant; other
     * classes read it at run time, after Asmp has initialized.
     */
    public final static String ASMP_VERSION = xorDecode(xorChars(""));
    public final static int SOH = 0x01; // 1
    public final static int TERMINATOR = 0x0D; // 0x0D
    /**
     * 0xFF also equals BROADCAST, so one byte value serves both as the field terminator and as the
     * broadcast command code.
     */
    public final static int FIELD_TERM = 0xFF; // 255
    /**
     * 256 * 1024 = 262144 bytes.
     */
    public final static int MAX_SIZE = 256 * 1024;
    /**
     * 65535 = 2^16 - 1, the largest value the 2-byte sequence field can hold.
     */
    public final static int MAX_SEQUENCE = 65535;
    /**
     * Byte widths of the framing fields; summed, 1 + 4 + 2 + 1 + 4 + 1 = 13 bytes of framing per
     * message.
     */
    public final static int SOH_FIELD_LENGTH = 1;
    public final static int SIGNATURE_FIELD_LENGTH = 4;
    public final static int SEQUENCE_FIELD_LENGTH = 2;
    public final static int COMMAND_ID_FIELD_LENGTH = 1;
    public final static int DATA_LENGTH_FIELD_LENGTH = 4;
    public final static int TERMINATOR_FIELD_LENGTH = 1;

    /**
     * Each reply code is its request code with the 0x80 bit set: 0x01 | 0x80 = 0x81, 0x10 | 0x80 =
     * 0x90 and 0x31 | 0x80 = 0xB1.
     */
    public final static int LOGIN_REQUEST = 0x01;
    public final static int LOGIN_REPLY = 0x81;
    /**
     * Field IDs are numbered per message, so 0x01 recurs across messages and identifies a field
     * only together with its command code.
     */
    public final static int LOGIN_REQUEST_FIELD_USERNAME = 0x01;
    public final static int LOGIN_REQUEST_FIELD_PASSWORD = 0x02;
    public final static int LOGIN_REPLY_FIELD_STATUS = 0x01;

    public final static int LOGOUT_REQUEST = 0x02;
    public final static int LOGOUT_REPLY = 0x82;
    public final static int LOGOUT_REPLY_FIELD_STATUS = 0x01;

    public final static int SNMP_GET_REQUEST = 0x10;
    public final static int SNMP_GET_REPLY = 0x90;
    public final static int SNMP_GETNEXT_REQUEST = 0x11;
    public final static int SNMP_GETNEXT_REPLY = 0x91;
    public final static int SNMP_SET_REQUEST = 0x12;
    public final static int SNMP_SET_REPLY = 0x92;

    public final static int SNMP_REQUEST_FIELD_VARBIND = 0x01;
    public final static int SNMP_REQUEST_FIELD_USERNAME = 0x02;
    public final static int SNMP_REPLY_FIELD_ERROR_STATUS = 0x01;
    public final static int SNMP_REPLY_FIELD_ERROR_INDEX = 0x02;
    public final static int SNMP_REPLY_FIELD_VARBIND = 0x03;

    /**
     * File transfer uses codes 0x20 to 0x25, each with a reply 0x80 higher; the write and read
     * replies carry a block number field alongside the status.
     */
    public final static int OPEN_WRITE_REQUEST = 0x20;
    public final static int OPEN_WRITE_REPLY = 0xA0;
    public final static int OPEN_WRITE_REQUEST_FIELD_FILENAME = 0x01;
    public final static int OPEN_WRITE_REQUEST_FIELD_FILE_SIZE = 0x02;
    public final static int OPEN_WRITE_REQUEST_FIELD_FILE_TYPE = 0x03;
    public final static int OPEN_WRITE_REPLY_FIELD_STATUS = 0x01;
    public final static int WRITE_REQUEST = 0x21;
    public final static int WRITE_REPLY = 0xA1;
    public final static int WRITE_REQUEST_FIELD_BLOCK_NUMBER = 0x01;
    public final static int WRITE_REQUEST_FIELD_BLOCK_DATA = 0x02;
    public final static int WRITE_REPLY_FIELD_STATUS = 0x01;
    public final static int WRITE_REPLY_FIELD_BLOCK_NUMBER = 0x02;
    public final static int CLOSE_WRITE_REQUEST = 0x22;
    public final static int CLOSE_WRITE_REPLY = 0xA2;
    public final static int CLOSE_WRITE_REPLY_FIELD_STATUS = 0x01;
    public final static int OPEN_READ_REQUEST = 0x23;
    public final static int OPEN_READ_REPLY = 0xA3;
    public final static int OPEN_READ_REQUEST_FIELD_FILENAME = 0x01;
    public final static int OPEN_READ_REPLY_FIELD_STATUS = 0x01;
    public final static int OPEN_READ_REPLY_FIELD_FILE_SIZE = 0x02;
    public final static int READ_REQUEST = 0x24;
    public final static int READ_REPLY = 0xA4;
    public final static int READ_REQUEST_FIELD_BLOCK_NUMBER = 0x01;
    public final static int READ_REPLY_FIELD_STATUS = 0x01;
    public final static int READ_REPLY_FIELD_BLOCK_NUMBER = 0x02;
    public final static int READ_REPLY_FIELD_BLOCK_DATA = 0x03;
    public final static int CLOSE_READ_REQUEST = 0x25;
    public final static int CLOSE_READ_REPLY = 0xA5;
    public final static int CLOSE_READ_REPLY_FIELD_STATUS = 0x01;

    public final static int KEEP_ALIVE_REQUEST = 0x26;
    public final static int KEEP_ALIVE_REPLY = 0xA6;
    public final static int KEEP_ALIVE_REQUEST_FIELD_INTERVAL = 0x01;
    public final static int KEEP_ALIVE_REQUEST_FIELD_TIMEOUT = 0x02;
    public final static int KEEP_ALIVE_REPLY_FIELD_STATUS = 0x01;

    public final static int SESSION_SETUP_REQUEST = 0x30;
    public final static int SESSION_SETUP_REPLY = 0xB0;
    public final static int SESSION_SETUP_REQUEST_FIELD_CONN_TYPE = 0x01;
    public final static int SESSION_SETUP_REPLY_FIELD_STATUS = 0x01;
    public final static int SESSION_SETUP_SSL_CONNECTION = 0x01;
    public final static int SESSION_SETUP_TCP_CONNECTION = 0x02;

    public final static int VERSION_REQUEST = 0x31;
    public final static int VERSION_REPLY = 0xB1;
    public final static int VERSION_REQUEST_FIELD_CLIENT_VERSION = 0x01;
    public final static int VERSION_REPLY_FIELD_STATUS = 0x01;
    public final static int VERSION_REPLY_FIELD_MA_VERSION = 0x02;

    /**
     * Unlike the other command codes, 0xFF has no request partner below 0x80.
     */
    public final static int BROADCAST = 0xFF;
    public final static int BROADCAST_FIELD_TYPE = 0x01;
    public final static int BROADCAST_FIELD_MESSAGE = 0x02;
    public final static int BROADCAST_FIELD_MESSAGE_CODE = 0x03;
    public final static int BROADCAST_TYPE_CONN_TERMINATED = 0x01;

    //=============================================================================================
    
    // Decoding helpers for the XOR-masked string constants.
    private static char[] xorChars(String s)
    {
        // A one-char input gets 0x75 here, the same value as the default key, and then the index-0
        // key 102 in xorDecode.
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x75;
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles with position modulo 5: index 8 gives 8 % 5 = 3 and key 47.
            switch (i % 5)
            {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] ^= key;
        }
        // The input array is overwritten in place before the String is built and interned.
        return new String(chars).intern();
    }
}
