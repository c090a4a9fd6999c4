package com.valtarex.protocols.snmp;

/**
 * A decoded get-response PDU: the response with the request id it answers.
 */
public class GetResponse extends SnmpResponse
{
    private int m_nRequestId = 0;

    public GetResponse(VarBindList varBindList, int nRequestId, int nErrorStatus, int nErrorIndex)
    {
        super(varBindList, nErrorStatus, nErrorIndex);
        m_nRequestId = nRequestId;
    }

    public int getRequestId()
    {
        return m_nRequestId;
    }
}
