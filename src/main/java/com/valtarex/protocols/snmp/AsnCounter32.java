/*
 * Unsigned 32-bit value under ASN_COUNTER32; AsnSequence decodes tag 0x41 into it.
 */
package com.valtarex.protocols.snmp;

/**
 * SMI 32-bit counter.
 */
public class AsnCounter32 extends AsnUnsigned32
{
    public AsnCounter32()
    {
        super(ASN_COUNTER32, 0);
    }
}
