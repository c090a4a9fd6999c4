package com.valtarex.protocols.snmp;

/**
 * The result of an SNMP request: the returned varbinds with the error status and index.
 */
public class SnmpResponse
{
    private VarBindList m_varBindList = null;
    private int m_nErrorStatus = 0;
    private int m_nErrorIndex = 0;

    public SnmpResponse(VarBindList varBindList, int nErrorStatus, int nErrorIndex)
    {
        m_varBindList = varBindList;
        m_nErrorStatus = nErrorStatus;
        m_nErrorIndex = nErrorIndex;
    }

    /**
     * @return true if the error status is not 0 (noError).
     */
    public boolean hasError()
    {
        return m_nErrorStatus != 0;
    }

    public int getErrorStatus()
    {
        return m_nErrorStatus;
    }

    public int getErrorIndex()
    {
        return m_nErrorIndex;
    }

    public VarBindList getVarBindList()
    {
        return m_varBindList;
    }
}
