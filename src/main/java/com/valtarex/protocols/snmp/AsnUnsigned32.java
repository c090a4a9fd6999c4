/*
 * Holds an SMI unsigned 32-bit value as a long masked to 0..4294967295 and moves it to and from
 * BER content bytes; getSizeOfValueField and encodeValue derive the same byte array, so the
 * declared length matches the bytes written.
 */
package com.valtarex.protocols.snmp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Class to support the SMI unsigned 32-bit types (Counter32, Gauge32/Unsigned32, TimeTicks).
 */
public class AsnUnsigned32 extends AsnObject
{
    private long value = 0;

    public AsnUnsigned32(int nSyntax, long value)
    {
        super(nSyntax);
        setUnsignedValue(value);
    }

    public long getUnsignedValue()
    {
        return value;
    }

    public void setUnsignedValue(long value)
    {
        this.value = value & 0xffffffffL;
    }

    public String getStringValue()
    {
        return Long.toString(value);
    }

    public void encodeValue(DataOutputStream output) throws ExceptionSnmpInvalidMessage
    {
        try
        {
            // toByteArray gives the shortest two's-complement form and adds a leading zero byte
            // when the top bit is set, so 128 is written as 00 80 and 0 as a single 00 byte.
            output.write(BigInteger.valueOf(value).toByteArray());
        }
        catch (IOException e)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }

    public int getSizeOfValueField()
    {
        return BigInteger.valueOf(value).toByteArray().length;
    }

    public void decodeValue(DataInputStream in, int sizeOfValueField) throws ExceptionSnmpInvalidMessage
    {
        try
        {
            byte[] bytes = new byte[sizeOfValueField];
            in.readFully(bytes);
            // The bytes are read as a positive big-endian magnitude, so 00 80 gives 128;
            // setUnsignedValue then keeps only the low 32 bits of longer input.
            setUnsignedValue(new BigInteger(1, bytes).longValue());
        }
        catch (IOException e)
        {
            throw new ExceptionSnmpInvalidMessage();
        }
    }
}
