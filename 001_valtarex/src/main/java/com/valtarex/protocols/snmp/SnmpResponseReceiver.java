package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.NoSuchElementException;

class SnmpResponseReceiver extends ThreadContinuous
{
    /**
     * Responses to SnmpRequests that have been received from the agent.
     */
    BlockingQueue responseQueue;

    /**
     * Decoded string constants.
     */
    private static final String[] strings = {decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars(""))};

    /**
     * Creates the response queue used by this thread.
     */
    SnmpResponseReceiver()
    {
        super(0L);
        responseQueue = new BlockingQueue();
        Trace.logInfo(strings[1], strings[11]);
    }

    /**
     * Removes a message(s) from the response queue.
     * 
     * @exception InterruptedException
     *                   thrown if the thread is interrupted while waiting for
     *                   more data.
     * @exception ExceptionNoValue
     *                   thrown if no data is available.
     */
    public GetResponse remove() throws InterruptedException, ExceptionNoValue
    {
        try
        {
            return (GetResponse) responseQueue.remove(1000);
        }
        catch (ExceptionInvalidArgument e)
        {
            Trace.logError(strings[1], strings[2] + e.getMessage());
            throw new ExceptionNoValue();
        }
    }

    /**
     * Waits for data on the socket. When data is received, converts
     * the data into a datagram packet, then converts that into a GetResponse
     * packet, then places the GetResponse packet on the GetResponse queue.
     */
    protected void performTask()
    {
        try
        {
            Assert.isNotEventDispatchThread();

            // Ready a 8K receive buffer.
            byte[] buf = new byte[8 * 1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);

            ThreadSnmpService.getSocket().receive(packet);
            Trace.logInfo(strings[1], strings[5]);

            buf = packet.getData();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(buf);
            DataInputStream bufInputStream = new DataInputStream(byteStream);

            // Grab the first byte type out of the packet
            int tag = AsnObject.decodeTag(bufInputStream);
            if (tag != 0x30)
            {
                // Invalid type found
                Trace.logError(strings[1], strings[9]);
                return;
            }

            // Grab the length of the sequence out of the packet
            int length = AsnObject.decodeLength(bufInputStream);

            AsnSequence sequence = new AsnSequence();
            sequence.decodeValue(bufInputStream, length);
            AsnInteger32 version = (AsnInteger32) sequence.asnobjectAt(0, 0x02);
            AsnOctetString communityString =
                    (AsnOctetString) sequence.asnobjectAt(1, 0x04);
            AsnSequence getResponse =
                    (AsnSequence) sequence.asnobjectAt(2, 0xa2);
            AsnInteger32 requestId =
                    (AsnInteger32) getResponse.asnobjectAt(0, 0x02);
            AsnInteger32 errorStatus =
                    (AsnInteger32) getResponse.asnobjectAt(1, 0x02);
            AsnInteger32 errorIndex =
                    (AsnInteger32) getResponse.asnobjectAt(2, 0x02);
            AsnSequence varBindList =
                    (AsnSequence) getResponse.asnobjectAt(3, 0x30);

            VarBindList varBindSequence = new VarBindList();
            for (int i = 0; i < varBindList.size(); i++)
            {
                AsnSequence varBindEntry =
                        (AsnSequence) varBindList.asnobjectAt(i, 0x30);
                AsnObjectIdentifier objectId =
                        (AsnObjectIdentifier) varBindEntry.asnobjectAt(0, 0x06);
                AsnObject variable = varBindEntry.asnobjectAt(1, 0);
                varBindSequence.addVarBind(new VarBind(objectId, variable));
                if (AsnObject.flowFlag != 0)
                {
                    break;
                }
            }

            GetResponse response =
                    new GetResponse(varBindSequence, requestId.getIntegerValue(),
                            errorStatus.getIntegerValue(),
                            errorIndex.getIntegerValue());
            Trace.logInfo(strings[1], strings[8] + response.getRequestId() + strings[10]);
            responseQueue.add(response);
        }
        catch (ExceptionSnmpInvalidMessage e)
        {
            Trace.logError(strings[1], strings[7] + e.getMessage());
        }
        catch (NoSuchElementException e2)
        {
            Trace.logError(strings[1], strings[4] + e2.getMessage());
        }
        catch (IOException e3)
        {
            // This exception is thrown, for instance, if the socket is closed
            Trace.logError(strings[1], strings[6] + e3.getMessage());
        }
        catch (Exception e)
        {
            Trace.logError(strings[1], strings[3] + e.getMessage());
        }
    }

    /**
     * Logs a message when the thread is cleaned up.
     */
    protected void cleanup()
    {
        try
        {
            Trace.logInfo(strings[1], strings[0]);
        }
        catch (Exception e)
        {
        }
    }

    private static char[] toChars(String obfuscated)
    {
        char[] chars = obfuscated.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char) (17 ^ chars[0]);
        }
        return chars;
    }

    private static String decryptString(char[] chars)
    {
        int size = chars.length;

        for (int i = 0; i < size; i++)
        {
            char xorValue = 0;
            switch (i % 5)
            {
                case 0:
                    xorValue = 59;
                    break;
                case 1:
                    xorValue = 5;
                    break;
                case 2:
                    xorValue = 64;
                    break;
                case 3:
                    xorValue = 114;
                    break;
                default:
                    xorValue = 17;
                    break;
            }
            chars[i] ^= xorValue;
        }

        return (new String(chars)).intern();
    }
}
