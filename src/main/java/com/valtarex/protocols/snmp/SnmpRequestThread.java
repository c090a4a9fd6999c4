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

/**
 * This thread processes SnmpRequest objects.
 * The associated SnmpRequest object is located in a queue; addRequest is synchronized to prevent the requestQueue.add
 * and the requestQueue.remove from colliding.
 */
class SnmpRequestThread extends com.valtarex.lib.util.ThreadContinuous
{
    BlockingQueue requestQueue = new BlockingQueue();
    private static final String[] strings = {
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
        decode(toXorChars("")),
    };

    /**
     * Constructs a SnmpRequestThread and logs its creation.
     */
    SnmpRequestThread()
    {
        super(0L);
        Trace.logInfo(strings[23], strings[24]);
    }

    /**
     * Adds a SnmpRequest object into a queue to be processed by this thread.
     * The synchronized modifier adds an object level lock before the add command can be executed.
     *
     * @param inRequest The request that is about to be processed.
     */
    public synchronized void addRequest(SnmpRequest inRequest)
    {
        Trace.logInfo(strings[20], strings[22] + inRequest.getRequestId() + strings[21]);
        requestQueue.add(inRequest);
    }

    /**
     * Process the SnmpRequest object and send it to the agent.
     */
    protected void performTask()
    {
        SnmpRequest request;

        try
        {
            Assert.isNotEventDispatchThread();

            request = (SnmpRequest) requestQueue.remove(ThreadSnmpService.getTimeoutMillis());
            Trace.logInfo(strings[8], strings[5] + request.getRequestId() + strings[3]);

            // Create the SNMP PDU that is to be transmitted.
            AsnSequence pdu = new AsnSequence();

            // SNMP Version: 0==V1
            pdu.add(new AsnInteger32(0));

            // SNMP community
            pdu.add(new AsnOctetString(request.getCommunity()));

            Integer requestId = new Integer(request.getRequestId());

            // SNMP command + Request ID
            AsnSequence command = new AsnSequence(request.getRequestType());
            command.add(new AsnInteger32(requestId.intValue()));
            command.add(new AsnInteger32(0));
            command.add(new AsnInteger32(0));
            pdu.add(command);

            // Create the AsnSequence to hold the request varbinds
            AsnSequence seq;
            AsnSequence varBindList = new AsnSequence();
            command.add(varBindList);

            // Extract the OID and the value object from the VarBind object
            VarBind bind = null;
            VarBindList list = request.getVarBindList();

            for (int i = 0; i < list.size(); i++)
            {
                seq = new AsnSequence();		   // Create the AsnSequence to hold the request oid and value
                varBindList.add(seq);

                bind = list.varbindAt(i);
                seq.add(bind.getOidName());
                Trace.logInfo(strings[10], strings[19] + request.getRequestId() + strings[14] + bind.getOidName().getStringValue());

                // Add the value object
                seq.add(bind.getAsnObject());

            }

            // Encode the pdu and send it to the agent
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            pdu.encodeTag(dos);
            AsnSequence.encodeLength(dos, pdu.getSizeOfValueField());
            pdu.encodeValue(dos);
            byte[] pduData = baos.toByteArray();

            DatagramPacket packet = new DatagramPacket(pduData, pduData.length, request.getAddress(), 161);

            // Send the request
            Trace.logInfo(strings[15], strings[11] + request.getRequestId());
            ThreadSnmpService.getSocket().send(packet);
        } catch (ExceptionNoValue e)
        {
        } catch (IOException e)
        {
            Trace.logError(strings[4], strings[12] + e.getMessage());
        } catch (ExceptionSnmpInvalidMessage e)
        {
            Trace.logError(strings[13], strings[17] + e.getMessage());
        } catch (ExceptionInvalidIndex e)
        {
            Trace.logError(strings[6], strings[18] + e.getMessage());
        } catch (ExceptionInvalidArgument e)
        {
            Trace.logError(strings[9], strings[7] + e.getMessage());
        } catch (Exception e)
        {
            Trace.logError(strings[2], strings[16] + e.getMessage());
        }
    }

    protected void cleanup()
    {
        try
        {
            Trace.logInfo(strings[1], strings[0]);
        } catch (Exception e)
        {
        }
    }

    private static char[] toXorChars(String input)
    {
        char[] output = input.toCharArray();

        if (output.length == 1)
        {
            output[0] ^= 0x1e;
        }

        return output;
    }

    private static String decode(char[] input)
    {
        for (int j = 0, limit = input.length; j < limit; j++)
        {
            input[j] ^= ((j % 5) == 0) ? 0x06 : ((j % 5) == 1) ? 0x08 : ((j % 5) == 2) ? 0x29 : ((j % 5) == 3) ? 0x54 : 0x1e;
        }

        return new String(input).intern();
    }
}
