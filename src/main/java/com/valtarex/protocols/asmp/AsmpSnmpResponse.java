package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBindList;

/**
 * The result of an SNMP request over ASMP: the varbinds with the error status
 * (below 256 an SNMP status, from 256 an ASMP status of AsmpErrorStatus) and index.
 */
public class AsmpSnmpResponse extends SnmpResponse
{
	public AsmpSnmpResponse(VarBindList varBindList, int nErrorStatus, int nErrorIndex)
	{
		super(varBindList, nErrorStatus, nErrorIndex);
	}
}
