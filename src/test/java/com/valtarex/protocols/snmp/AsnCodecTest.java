/*
 * Round-trips SNMP-shaped BER data through the AsnObject classes and checks that malformed input
 * is refused. encode writes the outer tag, then the length of the value field, then the value.
 * decode reads the tag, asserting a SEQUENCE (0x30), then the length, then the sequence body.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The BER codec, through an SNMP message built and read back as SnmpSendThread and SnmpResponseReceiver do. */
public class AsnCodecTest
{
    /**
     * The length has to sit between tag and value; getSizeOfValueField supplies it, and
     * encodeValue writes the content with no length prefix of its own.
     */
    private static byte[] encode(AsnObject message) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        message.encodeTag(out);
        AsnObject.encodeLength(out, message.getSizeOfValueField());
        message.encodeValue(out);
        return bytes.toByteArray();
    }

    /**
     * Only an outer SEQUENCE is accepted, and decodeValue is handed the length that decodeLength
     * has just read.
     */
    private static AsnSequence decode(byte[] data) throws Exception
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        assertEquals(0x30, AsnObject.decodeTag(in));
        AsnSequence message = new AsnSequence();
        message.decodeValue(in, AsnObject.decodeLength(in));
        return message;
    }

    @Test(timeout = 10000)
    public void eachTypeEncodesAndDecodesBack() throws Exception
    {
        AsnSequence message = new AsnSequence();
        message.add(new AsnInteger32(0));
        message.add(new AsnOctetString("public"));
        // SNMP_PDU_RESPONSE gives the PDU the context tag 0xA2, which the decoded copy is checked
        // against.
        AsnSequence pdu = new AsnSequence(AsnObject.SNMP_PDU_RESPONSE);
        message.add(pdu);
        pdu.add(new AsnInteger32(-7));
        pdu.add(new AsnNull());
        // (int) 2147483648L wraps to Integer.MIN_VALUE, so the sub-identifier reads back as
        // 2147483648 only if the codec treats it as unsigned.
        pdu.add(new AsnObjectIdentifier(new int[] { 1, 3, 6, 1, 4, 1, (int) 2147483648L, 1 }));
        pdu.add(new AsnIpAddress(new byte[] { 127, 0, 0, 1 }));
        // 0xfffffffe has the top bit set, which checks that Counter32 values stay unsigned in a
        // long.
        pdu.add(new AsnUnsigned32(AsnObject.ASN_COUNTER32, 0xfffffffeL));
        pdu.add(new AsnUnsigned32(AsnObject.ASN_GAUGE32, 300));
        pdu.add(new AsnUnsigned32(AsnObject.ASN_TIMETICKS, 128));
        // 300 bytes exceeds 127, so this length takes the long form 0x82 0x01 0x2C, and the empty
        // string below covers a length of zero.
        pdu.add(new AsnOctetString(new byte[300]));
        pdu.add(new AsnOctetString(new byte[0]));

        AsnSequence back = decode(encode(message));
        // asnobjectAt takes an index and the tag expected there: 2 INTEGER, 4 OCTET STRING, 5
        // NULL, 6 OBJECT IDENTIFIER, and 0x40 to 0x43 for IpAddress, Counter32, Gauge32 and
        // TimeTicks.
        assertEquals(0, ((AsnInteger32) back.asnobjectAt(0, 2)).getIntegerValue());
        assertEquals("public", ((AsnOctetString) back.asnobjectAt(1, 4)).getStringValue());
        AsnSequence p = (AsnSequence) back.asnobjectAt(2, 0xA2);
        assertEquals(-7, ((AsnInteger32) p.asnobjectAt(0, 2)).getIntegerValue());
        assertTrue(p.asnobjectAt(1, 5) instanceof AsnNull);
        assertEquals("1.3.6.1.4.1.2147483648.1", ((AsnObjectIdentifier) p.asnobjectAt(2, 6)).getStringValue());
        assertEquals("127.0.0.1", ((AsnIpAddress) p.asnobjectAt(3, 0x40)).getStringValue());
        assertEquals(0xfffffffeL, ((AsnCounter32) p.asnobjectAt(4, 0x41)).getUnsignedValue());
        assertEquals(300, ((AsnGauge32) p.asnobjectAt(5, 0x42)).getUnsignedValue());
        assertEquals(128, ((AsnTimeTicks) p.asnobjectAt(6, 0x43)).getUnsignedValue());
        assertEquals(300, ((AsnOctetString) p.asnobjectAt(7, 4)).getOctetStringValue().length);
        assertEquals("", ((AsnOctetString) p.asnobjectAt(8, 4)).getStringValue(AsnOctetString.MACADDRESS_FORMAT));
    }

    @Test
    public void malformedMessagesAreRefused() throws Exception
    {
        // This encodes as 30 08 04 06 followed by the six letters, so index 2 holds the
        // octet-string tag that unknownTag overwrites.
        byte[] data = encode(sequenceOf(new AsnOctetString("public")));
        // Without its last two bytes the message has lengths that promise more data than remains.
        byte[] cut = new byte[data.length - 2];
        System.arraycopy(data, 0, cut, 0, cut.length);
        byte[] unknownTag = data.clone();
        // 0x09 replaces the OCTET STRING tag with one that the decoder does not accept.
        unknownTag[2] = 0x09;
        byte[] wrongType = encode(sequenceOf(new AsnInteger32(1)));
        // A sequence that holds an INTEGER whose value field is zero bytes long.
        byte[] emptyInteger = { 0x30, 0x02, 0x02, 0x00 };
        for (byte[] bad : new byte[][] { cut, unknownTag, emptyInteger })
        {
            try
            {
                decode(bad);
                fail();
            }
            catch (ExceptionSnmpInvalidMessage expected)
            {
            }
        }
        try
        {
            // Decoding succeeds here; the error comes only when asnobjectAt asks for tag 4 where
            // an INTEGER sits.
            decode(wrongType).asnobjectAt(0, 4);
            fail();
        }
        catch (ExceptionSnmpInvalidMessage expected)
        {
        }
    }

    private static AsnSequence sequenceOf(AsnObject o) throws Exception
    {
        AsnSequence s = new AsnSequence();
        s.add(o);
        return s;
    }
}
