/*
 * Pairs a MIB object's name with an ASN value. The name is kept both as the caller's text and as
 * the resolved OID, and the value is replaced by typed setters and read back by typed getters.
 * Each getter checks the value's type first and throws ExceptionVarBindIncompatibleSyntax when the
 * value is of another kind.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.net.IpAddress;

/**
 * A variable binding: the name of a MIB object (as given and as OID) with its ASN value.
 * A varbind without a value holds ASN NULL, as in a get request.
 */
public class VarBind
{
    private String m_szName = null;
    private AsnObjectIdentifier m_oidName = null;
    /**
     * Starts as ASN NULL so getSyntax and getStringValue work before any value is set; every
     * constructor and setter stores a new non-null object here.
     */
    private AsnObject m_value = new AsnNull();

    public VarBind()
    {
    }

    /**
     * setName can fail, so a bad or unknown name stops construction instead of producing a varbind
     * without an OID.
     */
    public VarBind(String szName) throws ExceptionUnknownMibName, ExceptionInvalidArgument
    {
        setName(szName);
    }

    public VarBind(AsnObjectIdentifier oidName, AsnObject value)
    {
        m_oidName = oidName;
        // The text name is derived from the OID, so getName returns the OID's string form rather
        // than a MIB symbol.
        m_szName = oidName.getStringValue();
        m_value = (value != null) ? value : new AsnNull();
    }

    public String getName()
    {
        return m_szName;
    }

    /**
     * Sets the name; the OID is resolved through the loaded MIBs.
     */
    public void setName(String szName) throws ExceptionUnknownMibName, ExceptionInvalidArgument
    {
        if (szName == null || szName.length() == 0)
        {
            throw new ExceptionInvalidArgument();
        }
        // The OID is resolved before either field is assigned, so a failed lookup leaves the old
        // name and OID unchanged.
        m_oidName = Mib.NameToOid(szName);
        m_szName = szName;
    }

    public AsnObjectIdentifier getOidName() throws ExceptionNoValue
    {
        // This is only null after the no-argument constructor when setName has not been called
        // yet.
        if (m_oidName == null)
        {
            throw new ExceptionNoValue();
        }
        return m_oidName;
    }

    public AsnObject getAsnObject()
    {
        return m_value;
    }

    public int getSyntax()
    {
        return m_value.getSyntax();
    }

    public String getStringValue()
    {
        if (m_value instanceof AsnOctetString) return ((AsnOctetString) m_value).getStringValue();
        if (m_value instanceof AsnInteger32) return ((AsnInteger32) m_value).getStringValue();
        if (m_value instanceof AsnUnsigned32) return ((AsnUnsigned32) m_value).getStringValue();
        if (m_value instanceof AsnObjectIdentifier) return ((AsnObjectIdentifier) m_value).getStringValue();
        if (m_value instanceof AsnNull) return ((AsnNull) m_value).getStringValue();
        // Any value of another type, such as an IP address, yields an empty string here rather
        // than an exception.
        return "";
    }

    public int getIntegerValue() throws ExceptionVarBindIncompatibleSyntax
    {
        if (!(m_value instanceof AsnInteger32))
        {
            throw new ExceptionVarBindIncompatibleSyntax(getSyntax());
        }
        return ((AsnInteger32) m_value).getIntegerValue();
    }

    public long getUnsignedValue() throws ExceptionVarBindIncompatibleSyntax
    {
        if (!(m_value instanceof AsnUnsigned32))
        {
            throw new ExceptionVarBindIncompatibleSyntax(getSyntax());
        }
        return ((AsnUnsigned32) m_value).getUnsignedValue();
    }

    public IpAddress getIpAddressValue() throws ExceptionVarBindIncompatibleSyntax
    {
        if (!(m_value instanceof AsnIpAddress))
        {
            throw new ExceptionVarBindIncompatibleSyntax(getSyntax());
        }
        return new IpAddress(((AsnIpAddress) m_value).getIpAddressValue());
    }

    public byte[] getOctetStringValue() throws ExceptionVarBindIncompatibleSyntax
    {
        // Unlike the other getters, this checks the syntax code rather than the value's class
        // before casting.
        if (getSyntax() != AsnObject.ASN_OCTETSTRING)
        {
            throw new ExceptionVarBindIncompatibleSyntax(getSyntax());
        }
        return ((AsnOctetString) m_value).getOctetStringValue();
    }

    public int[] getOidValue() throws ExceptionVarBindIncompatibleSyntax
    {
        if (!(m_value instanceof AsnObjectIdentifier))
        {
            throw new ExceptionVarBindIncompatibleSyntax(getSyntax());
        }
        return ((AsnObjectIdentifier) m_value).getOidValue();
    }

    public void setIntegerValue(int nValue)
    {
        m_value = new AsnInteger32(nValue);
    }

    /**
     * @param nSyntax ASN_COUNTER32, ASN_GAUGE32 (ASN_UNSIGNED32) or ASN_TIMETICKS.
     */
    public void setUnsignedValue(long lValue, int nSyntax) throws ExceptionVarBindInvalidSyntax
    {
        // Only these three syntaxes are accepted; the chosen code is stored in the value, so
        // getSyntax later reports it, for example ASN_TIMETICKS instead of ASN_COUNTER32.
        if (nSyntax != AsnObject.ASN_COUNTER32 && nSyntax != AsnObject.ASN_GAUGE32 && nSyntax != AsnObject.ASN_TIMETICKS)
        {
            throw new ExceptionVarBindInvalidSyntax(nSyntax);
        }
        m_value = new AsnUnsigned32(nSyntax, lValue);
    }

    public void setIpAddressValue(IpAddress ipAddress)
    {
        // A null address throws NullPointerException because getBytes is called on it.
        m_value = new AsnIpAddress(ipAddress.getBytes());
    }

    public void setOctetStringValue(byte[] value)
    {
        m_value = new AsnOctetString(value);
    }

    public void setOidValue(int[] value)
    {
        m_value = new AsnObjectIdentifier(value);
    }

    public void setNullValue()
    {
        m_value = new AsnNull();
    }

    public void copyFrom(VarBind varBind)
    {
        // References are copied, not cloned, so both varbinds then share the same OID and value
        // objects.
        m_szName = varBind.m_szName;
        m_oidName = varBind.m_oidName;
        m_value = varBind.m_value;
    }
}
