/*
 * Sends SNMP get, get-next and set requests to one peer and wraps the reply in an SnmpResponse.
 * Each public method funnels into sendRequest with the PDU tag for its operation; the
 * single-VarBind overloads first wrap the binding in a new list.
 */
package com.valtarex.protocols.snmp;

public class SnmpHelper
{
    private SnmpHelper()
    {
        super();
    }
    /**
     * Requests the current values of all bindings in the list from the peer in one PDU.
     */
    public static SnmpResponse get(VarBindList varBindList, SnmpPeer peer)
    {
        // GetRequest PDU tag
        return sendRequest(varBindList, peer, 160);
    }
    public static SnmpResponse get(VarBind varBind, SnmpPeer peer)
    {
        VarBindList varBindList = new VarBindList();
        varBindList.addVarBind(varBind);
        return get(varBindList, peer);
    }
    /**
     * Asks for the bindings that follow each listed identifier, the step used to walk a MIB tree.
     */
    public static SnmpResponse getNext(VarBindList varBindList, SnmpPeer peer)
    {
        // GetNextRequest PDU tag
        return sendRequest(varBindList, peer, 161);
    }
    public static SnmpResponse getNext(VarBind varBind, SnmpPeer peer)
    {
        VarBindList varBindList = new VarBindList();
        varBindList.addVarBind(varBind);
        return getNext(varBindList, peer);
    }
    /**
     * Writes the values carried in the bindings to the peer.
     */
    public static SnmpResponse set(VarBindList varBindList, SnmpPeer peer)
    {
        // SetRequest PDU tag
        return sendRequest(varBindList, peer, 163);
    }
    public static SnmpResponse set(VarBind varBind, SnmpPeer peer)
    {
        VarBindList varBindList = new VarBindList();
        varBindList.addVarBind(varBind);
        return set(varBindList, peer);
    }
    /**
     * Copies the peer's address, community, timeout and retry count into one SnmpRequest and
     * blocks on the shared ThreadSnmpService until it reports success or failure. On failure the
     * response carries a null var-bind list, but the error status and index are still read from
     * the request.
     */
    private static SnmpResponse sendRequest(
            VarBindList varBindList,
            SnmpPeer peer,
            int tag)
    {
        SnmpRequest request = new SnmpRequest(varBindList,
                                              peer.getAddress(),
                                              peer.getCommunity(),
                                              tag,
                                              peer.getTimeout(),
                                              peer.getRetryCount());
        boolean requestOK = ThreadSnmpService.getInstance().request(request);
        VarBindList vbl = null;
        if (requestOK) vbl = request.getVarBindList();
        return new SnmpResponse(vbl,
                                request.getErrorStatus(),
                                request.getErrorIndex());
    }
}
