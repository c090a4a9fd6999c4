package com.valtarex.protocols.snmp;

/**
 * SMI timeticks (100ths of seconds).
 */
public class AsnTimeTicks extends AsnUnsigned32
{
    public AsnTimeTicks()
    {
        super(ASN_TIMETICKS, 0);
    }
}
