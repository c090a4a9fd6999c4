/*
 * Turns queued SNMP requests into encoded messages and sends each as a UDP datagram to port 161,
 * the standard SNMP agent port. Callers hand requests in through addRequest, and each performTask
 * call takes one request from the shared queue. It builds a version 0 (SNMPv1) message holding the
 * community string and a PDU with the request id, two zero fields and the varbind list. It then
 * encodes the message and sends it on the socket from ThreadSnmpService. A failing request is
 * logged and dropped, while ExceptionNoValue is swallowed without logging.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;

class SnmpSendThread extends ThreadContinuous
{
    /**
     * Shared between threads calling addRequest, which add to it, and this thread's performTask,
     * which removes from it, so the two sides meet only through this queue.
     */
    BlockingQueue requestQueue = new BlockingQueue();

    SnmpSendThread()
    {
        super(0L);
        Trace.logInfo(logMessages[1], logMessages[12]);
    }

    /**
     * Add a request to the queue
     * @param request com.valtarex.protocols.snmp.SnmpRequest
     */
    public synchronized void addRequest(SnmpRequest request)
    {
        Trace.logInfo(logMessages[1], logMessages[11] + request.getRequestId() + logMessages[10]);
        requestQueue.add(request);
    }

    /**
     * Remove a SnmpRequest object from the queue, encodes it into a binary packet
     *      and write it to the datagram socket.
     */
    protected void performTask()
    {
    	// The flag is read once per call, so the varbind loop below uses a single value for the
    	// whole message even if the flag changes meanwhile.
    	boolean  bIsVarBindWalk = AbstractMibAccess.isVarBindWalk;
        try
        {
            Assert.isNotEventDispatchThread();
            SnmpRequest request = (SnmpRequest) requestQueue.remove(1000L);

            Trace.logInfo(logMessages[1], logMessages[8] + request.getRequestId() + logMessages[0]);

            AsnSequence packet = new AsnSequence();

            // Add the SNMP version to the packet.
            packet.add(new AsnInteger32(0));

            // Add the community string.
            packet.add(new AsnOctetString(request.getCommunity()));

            // Set the reqeustId.
            Integer requestId = new Integer(request.getRequestId());

            // Add the PDU.
            AsnSequence pdu = new AsnSequence(request.getRequestType());

            // In SNMP PDU order these are request-id, error-status and error-index, and the last
            // two are always 0 in a request.
            pdu.add(new AsnInteger32(requestId.intValue()));
            pdu.add(new AsnInteger32(0));
            pdu.add(new AsnInteger32(0));
            packet.add(pdu);

            // Add the VarBind List.
            AsnSequence varbinds = new AsnSequence();
            pdu.add(varbinds);

            VarBindList varbindList = request.getVarBindList();

            // Convert each VarBind into an (OID, value) sequence
            for (int varbindIndex=0; varbindIndex < varbindList.size(); varbindIndex++)
            {
                AsnSequence varbind = new AsnSequence();
                varbinds.add(varbind);

                VarBind vb = varbindList.varbindAt(varbindIndex);
                varbind.add(vb.getOidName());
                varbind.add(vb.getAsnObject());
                
                // In walk mode only the first varbind is encoded. For example, a list of three
                // varbinds yields one (OID, value) sequence, from index 0.
                if ( bIsVarBindWalk )
                {
                	break;
                }
            }

            // Encode the packet
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream raw = new DataOutputStream(bos);

            // The outer message is written as tag, then the length of its value field, then the
            // value, which is the BER tag-length-value layout.
            packet.encodeTag(raw);
            AsnSequence.encodeLength(raw, packet.getSizeOfValueField());
            packet.encodeValue(raw);

            byte[] bytes = bos.toByteArray();
            // Port 161 is the well-known SNMP agent port, and the request supplies the target
            // address.
            DatagramPacket sendPacket = new DatagramPacket(bytes, bytes.length, request.getAddress(), 161);

            Trace.logInfo(logMessages[1], logMessages[7] + request.getRequestId());
            ThreadSnmpService.getSocket().send(sendPacket);
        }
        catch (ExceptionNoValue e)
        {
        }
        catch (IOException e)
        {
            Trace.logError(logMessages[1], logMessages[3] + e.getMessage());
        }
        catch (ExceptionSnmpInvalidMessage e)
        {
            Trace.logError(logMessages[1], logMessages[6] + e.getMessage());
        }
        catch (com.valtarex.protocols.snmp.ExceptionInvalidIndex e)
        {
            Trace.logError(logMessages[1], logMessages[5] + e.getMessage());
        }
        catch (com.valtarex.lib.exceptions.ExceptionInvalidArgument e)
        {
            Trace.logError(logMessages[1], logMessages[2] + e.getMessage());
        }
        catch (Exception e)
        {
            Trace.logError(logMessages[1], logMessages[4] + e.getMessage());
        }
    }

    /**
     * Exceptions from logging are swallowed, so cleanup itself never throws.
     */
    protected void cleanup() 
    {
        try {
            Trace.logInfo(logMessages[1], logMessages[9]);
        }
        catch (Exception e) {}
    }

    private static String[] logMessages =
    { 
	    decodeString(decodeChars("")),
	    decodeString(decodeChars("")),
	    decodeString(decodeChars("")),
	    decodeString(decodeChars("")),
	    decodeString(decodeChars("")),
	    decodeString(decodeChars("")),
	    decodeString(decodeChars("")),  
	    decodeString(decodeChars("")),
	    decodeString(decodeChars("")),
	    decodeString(decodeChars("")),
	    decodeString(decodeChars("")),
	    decodeString(decodeChars("")),    
	    decodeString(decodeChars(""))
	    }; 
    private static char[] decodeChars(String obfuscatedString) {
        char[] result = obfuscatedString.toCharArray();
        if (result.length < 2) {
            result[0] = (char) (result[0] ^ 'y');
        }
        return result;
    }

    /**
     * Each character of the passed array is changed in place by XOR with one of five constant
     * characters, chosen by its index modulo 5. The result is interned, so equal messages share
     * one String instance.
     */
    private static String decodeString(char[] toDecode) {
        for (int i = 0, length = toDecode.length; i < length; i++)
            toDecode[i] = (char) (toDecode[i] ^ ((i % 5 == 0) ? '|' : ((i % 5 == 1) ? '%'
                    : ((i % 5 == 2) ? '\'' : ((i % 5 == 3) ? 0x1A : 'y')))));
        return new String(toDecode).intern();
    }

}
