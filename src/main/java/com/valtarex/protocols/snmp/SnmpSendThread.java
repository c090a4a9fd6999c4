/*
 * Builds SNMP messages from queued requests and sends each one as a UDP datagram to port 161 of
 * the request's address. Callers hand requests in through addRequest. performTask, run by the
 * ThreadContinuous base, takes one request per call from the shared queue, waiting up to the
 * service timeout. It encodes the request as a BER sequence of version, community and PDU, then
 * sends it through the socket returned by ThreadSnmpService. Failures are logged rather than
 * thrown out of the call.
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
     * Shared between callers of addRequest and this thread's performTask, which removes at most
     * one request per call.
     */
    BlockingQueue requestQueue = new BlockingQueue();
    /**
     * Each log text is built at class load by scrambleChars and then unscrambleString; the methods
     * below index this array directly, so reordering entries changes what each log call prints.
     */
    private static final String[] encodedStrings =
    {
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars("")),
        unscrambleString(scrambleChars(""))
    };

    SnmpSendThread() 
    {
        super(0L);
        Trace.logInfo(encodedStrings[4], encodedStrings[3]);
    }

    /**
     * Only logs and enqueues; the request is encoded and sent later by performTask on this thread,
     * not by the caller.
     */
    public synchronized void addRequest(SnmpRequest request)
    {
        Trace.logInfo(encodedStrings[0], encodedStrings[2] + request.getRequestId() + encodedStrings[1]);
        requestQueue.add(request);
    }

    /* (non-Javadoc)
	 * @see com.valtarex.lib.util.ThreadContinuous#performTask()
	 */
    protected void performTask()
    {
        // Read once per call, so a stop raised while the varbind loop is running is not seen until
        // the next call.
        boolean stopFlag = AbstractMibAccess.stopFlag;

        try
        {
            Assert.isNotEventDispatchThread();

            // Waits up to ThreadSnmpService.getTimeoutMillis(); an ExceptionNoValue thrown here
            // falls to the empty catch below and ends this call without logging.
            SnmpRequest request = (SnmpRequest)this.requestQueue.remove(ThreadSnmpService.getTimeoutMillis());  // go ahead and block for up to the timeout value

                Trace.logInfo(encodedStrings[7], encodedStrings[13]  +request.getRequestId() + encodedStrings[16]);

                // Send to SNMP agent
                AsnSequence snmpMessage = new AsnSequence();
                // Per the SNMP standard, version 0 marks SNMPv1; version, community and PDU must
                // be added in this order.
                snmpMessage.add(new AsnInteger32(0));  // Version = 0

                snmpMessage.add(new AsnOctetString(request.getCommunity()));

                Integer requestIdAsInt = new Integer(request.getRequestId());

                // The PDU tag comes from the request type, so this one path builds whichever PDU
                // kind the request names; error status and error index go out as 0.
                AsnSequence getRequestPdu = new AsnSequence(request.getRequestType());
                getRequestPdu.add(new AsnInteger32(requestIdAsInt.intValue()));  // Request ID
                getRequestPdu.add(new AsnInteger32(0));  // Error Status
                getRequestPdu.add(new AsnInteger32(0));  // Error Index

                snmpMessage.add(getRequestPdu);
                // The list is attached to the PDU before it is filled; each item added in the loop
                // is a two-element sequence of OID then value.
                AsnSequence varbindList = new AsnSequence(); // all varbinds
                getRequestPdu.add(varbindList);
                VarBind varbind;

                VarBindList vblst = request.getVarBindList();
                for (int i = 0; i < vblst.size(); ++i)
                {
                    AsnSequence varbindItem = new AsnSequence();
                    varbindList.add(varbindItem);
                    varbind = vblst.varbindAt(i);
                    varbindItem.add(varbind.getOidName());

                    Trace.logInfo(encodedStrings[8], encodedStrings[12] + request.getRequestId() + encodedStrings[23] + varbind.getOidName().getStringValue());
                    varbindItem.add(varbind.getAsnObject());
                    // The check comes after an item is complete, so a stop keeps the varbinds
                    // added so far, and that shorter message is still encoded and sent below.
                    if(stopFlag)
                        break;
                }

                // Set up the output stream.
                ByteArrayOutputStream outputDataStream = new ByteArrayOutputStream();

                // create a data output stream filter with the Output Stream filter.
                DataOutputStream dataSequence = new DataOutputStream(outputDataStream);

                // Write the entire snmpMessage AsnSequence object to dataSequence.
                snmpMessage.encodeTag(dataSequence);
                // Writes tag, then length, then value in BER order; the length counts only the
                // value field, not the tag or the length bytes themselves.
                AsnSequence.encodeLength(dataSequence, snmpMessage.getSizeOfValueField());
                snmpMessage.encodeValue(dataSequence);

                // Convert the Output Stream to a byte stream
                byte sendData[] = outputDataStream.toByteArray();

                // Create the datagram packet
                DatagramPacket sendPacket = new DatagramPacket(
                    sendData,
                    sendData.length,
                    request.getAddress(),
                    161);

                Trace.logInfo(encodedStrings[22],  encodedStrings[21]  + request.getRequestId());
                // Port 161 is the standard SNMP agent port; each call sends at most one datagram.
                ThreadSnmpService.getSocket().send(sendPacket);
        }
        catch(ExceptionNoValue ee)
        {
        }
        catch(IOException ee)
        {
            // Stream or socket failures end the call here after logging, and the request is not
            // sent again.
            Trace.logError(encodedStrings[15], encodedStrings[19]
                + ee.getMessage());
        }
        catch(ExceptionSnmpInvalidMessage ee)
        {
            Trace.logError(encodedStrings[17], encodedStrings[24] + ee.getMessage());
        }
        catch (ExceptionInvalidIndex ee)
        {
            Trace.logError(encodedStrings[11], encodedStrings[9] + ee.getMessage());
        }
        catch(ExceptionInvalidArgument ee) 
        {
            Trace.logError(encodedStrings[20], encodedStrings[14]
                + ee.getMessage());
        }
        catch(Exception e) 
        {
            // Placed last so the specific handlers above are matched first; anything else is
            // logged instead of propagating out of performTask.
            Trace.logError(encodedStrings[18], encodedStrings[10]
                + e.getMessage());
        }
    }

    /* (non-Javadoc)
	 * @see com.valtarex.lib.util.ThreadContinuous#cleanup()
	 */
    protected void cleanup()
    {
        // Any Exception from logging is swallowed, so cleanup does not throw an Exception.
        try 
        {
            Trace.logInfo(encodedStrings[5], encodedStrings[6]);
        }
        catch(Exception e)
        {}
    }

    
    
    // First stage of string decoding: single-character strings get an extra XOR
    private static char[] scrambleChars(String string)
    {
      char[] values = string.toCharArray();
      // Only a one-character string gets this extra XOR with 37 before the keyed pass, so its
      // character is XORed with 37 and then with 22; empty or longer strings pass through
      // unchanged.
      if(values.length == 1) 
      {
        values[0] = (char)(values[0] ^ 37);                
      }
      return values;
    }

    // Second stage of string decoding: XOR each character with a 5-byte repeating key
    private static String unscrambleString(char[] chars)
    {
      int i = 0;
      for(int j = chars.length; i < j ; i++)
      {
        // The key is chosen by i % 5, cycling 22, 69, 8, 90, 37; for example, index 6 gives 6 % 5
        // = 1, so that character is XORed with 69. An empty array skips the loop.
        chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 22 : i % 5 == 1 ? 69 : i % 5 == 2 ? 8 : i % 5 == 3 ? 90 : 37));
      }
      // intern() returns the pooled instance, so equal results share one String object.
      return (new String(chars)).intern();
    }
}
