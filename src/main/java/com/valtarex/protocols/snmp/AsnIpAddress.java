package com.valtarex.protocols.snmp;

import com.valtarex.lib.net.IpAddress;

/**
 * SMI IpAddress: an octet string of 4 bytes with its own tag.
 */
public class AsnIpAddress extends AsnOctetString
{
    public AsnIpAddress()
    {
        super(ASN_IPADDRESS);
    }

    public AsnIpAddress(byte[] value)
    {
        super(ASN_IPADDRESS);
        setOctetStringValue(value);
    }

    public byte[] getIpAddressValue()
    {
        return getOctetStringValue();
    }

    public String getStringValue()
    {
        return new IpAddress(getOctetStringValue()).getString();
    }
}
