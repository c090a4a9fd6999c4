/*
 * Runs a background loop that takes queued SNMP requests and turns each into an ASN.1 message
 * holding a version, a community string and a PDU. The PDU carries the request id, zeroed error
 * fields and the variable bindings. The message is encoded to bytes and handed to the shared
 * ThreadSnmpService as a UDP datagram addressed to port 161 of the request's address. Callers
 * enqueue through addRequest, and performTask, run repeatedly by the ThreadContinuous base,
 * removes and sends one request per pass. Build or send failures are logged and that request is
 * dropped.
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

/*
 * Class polls the snmpRequests queue and sends out received requests.
 */
class ThreadSnmpRequestSender extends ThreadContinuous {

    /**
     * Shared between addRequest callers, which add to it, and performTask, which removes one
     * request per pass.
     */
    BlockingQueue requestQueue = new BlockingQueue();

    ThreadSnmpRequestSender() {
        super(0L);
        Trace.logInfo(strings[2], strings[3]);
    }

    /**
     * Synchronized on this sender, so concurrent callers enqueue one at a time; nothing is encoded
     * or sent here.
     */
    public synchronized void addRequest(SnmpRequest snmpRequest) {
        Trace.logInfo(strings[2], strings[0] + snmpRequest.getRequestId() + strings[1]);

        // Add the request to queue and exit
        requestQueue.add(snmpRequest);
    }

    protected void performTask() {
        // Read once per pass, so a change during the build does not affect this message.
        int earlyExit = AsnObject.earlyExit;
        try {
            // The queue wait below can block for up to 1000 ms, so this must not run on the event
            // dispatch thread.
            Assert.isNotEventDispatchThread();
            // Wait for a request from the queue
            SnmpRequest snmpRequest = (SnmpRequest) requestQueue.remove(1000L);
            Trace.logInfo(strings[2], strings[11] + snmpRequest.getRequestId() + strings[6]);

            // Convert SnmpRequest to an ASN message
            AsnSequence message = new AsnSequence();
            // SNMP encodes version 1 as the value 0.
            message.add(new AsnInteger32(0));

            AsnOctetString snmpCommunity = new AsnOctetString(snmpRequest.getCommunity());
            message.add(snmpCommunity);

            // Create TAG value for PDU
            Integer requestId = new Integer(snmpRequest.getRequestId());
            // The PDU tag comes from the request type, so one build path serves every request
            // kind.
            AsnSequence pdu = new AsnSequence(snmpRequest.getRequestType());

            // Now build the PDU
            pdu.add(new AsnInteger32(requestId.intValue()));
            // Requests always carry zero error fields; only responses set them.
            pdu.add(new AsnInteger32(0)); // errorStatus
            pdu.add(new AsnInteger32(0)); // errorIndex

            message.add(pdu);

            // Create the variable bindings list for the PDU
            AsnSequence varBindListSeq = new AsnSequence();
            pdu.add(varBindListSeq);

            VarBindList vars = snmpRequest.getVarBindList();
            for(int i = 0; i < vars.size(); i++) {
                AsnSequence varBind = new AsnSequence();
                varBindListSeq.add(varBind);
                // Add the variable binding to the list
                VarBind var = vars.varbindAt(i);
                varBind.add(var.getOidName());
                varBind.add(var.getAsnObject());
                // With earlyExit nonzero, a list of three bindings encodes only the first.
                if(earlyExit != 0) {
                    break;
                }
            }

            // Convert the ASN message into a byte format.
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream tempOutStream = new DataOutputStream(byteStream);
            // Tag, then length of the value field, then value, in that order; the length is taken
            // after every binding has been added.
            message.encodeTag(tempOutStream);
            AsnSequence.encodeLength(tempOutStream, message.getSizeOfValueField());
            message.encodeValue(tempOutStream);
            byte message_buffer[] = byteStream.toByteArray();

            // Form the packet
            DatagramPacket packet = new DatagramPacket(message_buffer, message_buffer.length, snmpRequest.getAddress(), 161);

            Trace.logInfo(strings[2], strings[10] + snmpRequest.getRequestId());

            // Send the packet out
            ThreadSnmpService.getInstance().send(packet);
            return;
        }
        catch(ExceptionNoValue cantHappenIgnore) {
        }
        catch(IOException ioExc) {
            // Each handler only logs, so a bad request is discarded and the next pass proceeds
            // normally.
            Trace.logError(strings[2], strings[9] + ioExc.getMessage());
        }
        catch(ExceptionSnmpInvalidMessage badMessage) {
            Trace.logError(strings[2], strings[4] + badMessage.getMessage());
        }
        catch(ExceptionInvalidIndex badIndex) {
            Trace.logError(strings[2], strings[8] + badIndex.getMessage());
        }
        catch(ExceptionInvalidArgument badArg) {
            Trace.logError(strings[2], strings[5] + badArg.getMessage());
        }
        catch(Exception unknownExc) {
            Trace.logError(strings[2], strings[7] + unknownExc.getMessage());
        }

    }

    protected void cleanup() {
        try {
            Trace.logInfo(strings[2], strings[12]);
        }
        catch(Exception ignored) {
        }
    }

    /**
     * A one-character string has its character XORed with a fixed character; longer strings pass
     * through unchanged.
     */
    private static char[] decodeChars(String str) {
        char[] array = str.toCharArray();
        if(array.length < 2) {
            array[0] = (char) (array[0] ^ '$');
        }
        return array;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, then interns the
     * result.
     */
    private static String decode(char[] array) {
        int secSiz = array.length;
        char[] secStr = array;
        for(int i = 0; secSiz > i; i++) {
            secStr[i] = (char) (secStr[i] ^ (i % 5 == 0 ? '~' : i % 5 == 1 ? '$' : i % 5 == 2
                ? 5 : i % 5 == 3 ? '}' : '$'));
        }
        return new String(secStr).intern();
    }

    /**
     * Log texts built once at class load; every log call above uses entry 2 as its first argument.
     */
    private static final String strings[] = {
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")), decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")),
        decode(decodeChars("")) };

}
