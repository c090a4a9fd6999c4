/*
 * Unsigned 32-bit value under ASN_GAUGE32; AsnSequence decodes tag 0x42 into it.
 */
package com.valtarex.protocols.snmp;

/**
 * SMI 32-bit gauge.
 */
public class AsnGauge32 extends AsnUnsigned32
{
    public AsnGauge32()
    {
        super(ASN_GAUGE32, 0);
    }
}
