/*
 * Receives SNMP response datagrams on a background thread, decodes each one into a GetResponse and
 * queues it for callers. Each performTask call blocks on the socket of ThreadSnmpService, parses
 * one message down to its varbinds and adds the result to the shared queue. Meanwhile, remove
 * waits on that queue for at most the service's timeout. Decoding and I/O failures are logged and
 * the datagram is dropped, so the loop keeps running. Log texts come from a static table built at
 * class initialization through toXorChars and decryptString.
 */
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

class SnmpResponseReceiver extends ThreadContinuous {
    /**
     * Hands parsed responses from the receiving thread to the callers of remove.
     */
    BlockingQueue responses;
    private static final String[] strings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

    SnmpResponseReceiver() {
        super(0L);
        this.responses = new BlockingQueue();
        Trace.logInfo(this.strings[16], this.strings[15]);
    }

    public GetResponse remove() throws InterruptedException, ExceptionNoValue {
        try {
            // An ExceptionInvalidArgument from the timed queue wait is logged and rethrown as
            // ExceptionNoValue.
            return (GetResponse)this.responses.remove(ThreadSnmpService.getTimeoutMillis());
        }
        catch (ExceptionInvalidArgument e) {
            Trace.logError(this.strings[18], this.strings[17] + e.getMessage());
            throw new ExceptionNoValue();
        }
    }

    protected void performTask() {
        boolean bl = AbstractMibAccess.stopFlag;
        try {
            Assert.isNotEventDispatchThread();
            // Datagrams longer than 8192 bytes are truncated by receive. The decoder reads lengths
            // from the encoding, not from packet.getLength().
            byte[] data = new byte[8192];
            DatagramPacket packet = new DatagramPacket(data, 8192);
            ThreadSnmpService.getSocket().receive(packet);
            Trace.logInfo(this.strings[0], this.strings[8]);
            data = packet.getData();
            ByteArrayInputStream baStream = new ByteArrayInputStream(data);
            DataInputStream dataStream = new DataInputStream(baStream);
            int tag = AsnObject.decodeTag(dataStream);
            // 48 is the BER tag of a SEQUENCE, which wraps the whole SNMP message. Any other first
            // tag causes the datagram to be dropped.
            if (tag != 48) {
                Trace.logError(this.strings[10], this.strings[4]);
                return;
            }
            int length = AsnObject.decodeLength(dataStream);
            AsnSequence messageSequence = new AsnSequence();
            messageSequence.decodeValue(dataStream, length);
            // The second arguments are the expected BER tags: 2 for INTEGER, 4 for OCTET STRING
            // and 162 for the GetResponse PDU.
            AsnInteger32 snmpVersionObj = (AsnInteger32)messageSequence.asnobjectAt(0, 2);
            AsnOctetString communityStringObj = (AsnOctetString)messageSequence.asnobjectAt(1, 4);
            AsnSequence resultVarBindsSequence = (AsnSequence)messageSequence.asnobjectAt(2, 162);
            // The PDU fields come in this order: request id, error status, error index, then the
            // varbind SEQUENCE.
            AsnInteger32 reqIdObj = (AsnInteger32)resultVarBindsSequence.asnobjectAt(0, 2);
            AsnInteger32 errStatusObj = (AsnInteger32)resultVarBindsSequence.asnobjectAt(1, 2);
            AsnInteger32 errIndexObj = (AsnInteger32)resultVarBindsSequence.asnobjectAt(2, 2);
            AsnSequence varBindsSequence = (AsnSequence)resultVarBindsSequence.asnobjectAt(3, 48);
            VarBindList varBindList = new VarBindList();
            int index = 0;
            while (index < varBindsSequence.size()) {
                AsnSequence varBindSequence = (AsnSequence)varBindsSequence.asnobjectAt(index, 48);
                AsnObjectIdentifier oidObj = (AsnObjectIdentifier)varBindSequence.asnobjectAt(0, 6);
                AsnObject asnValueObj = varBindSequence.asnobjectAt(1, 0);
                VarBind varBind = new VarBind(oidObj, asnValueObj);
                varBindList.addVarBind(varBind);
                ++index;
                // bl holds stopFlag as it was read when the task began. If it is set, the loop
                // stops after the first varbind, so the list holds at most one.
                if (bl) break;
            }
            GetResponse getResponse = new GetResponse(varBindList, reqIdObj.getIntegerValue(), errStatusObj.getIntegerValue(), errIndexObj.getIntegerValue());
            Trace.logInfo(this.strings[3], this.strings[12] + getResponse.getRequestId() + this.strings[1]);
            // Only a fully parsed response is queued; a failure anywhere above skips this add.
            this.responses.add(getResponse);
            return;
        }
        catch (ExceptionSnmpInvalidMessage e) {
            Trace.logError(this.strings[11], this.strings[7] + e.getMessage());
            return;
        }
        catch (NoSuchElementException e) {
            Trace.logError(this.strings[9], this.strings[13] + e.getMessage());
            return;
        }
        catch (IOException e) {
            Trace.logError(this.strings[5], this.strings[14] + e.getMessage());
            return;
        }
        catch (Exception e) {
            // This also catches a ClassCastException from the casts above when a field decodes to
            // an unexpected type.
            Trace.logError(this.strings[6], this.strings[2] + e.getMessage());
            return;
        }
    }

    protected void cleanup() {
        // Any exception thrown while logging during cleanup is swallowed.
        try {
            Trace.logInfo(this.strings[19], this.strings[20]);
        }
        catch (Exception exception) {
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a one-character input is XORed with 0x24 first; all other inputs pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x24);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-character XOR key.
    private static String decryptString(char[] chars) {
        int n = chars.length;
        // arrc is the same array as chars, so the XOR works in place on the fresh copy that
        // toCharArray produced.
        char[] arrc = chars;
        int n2 = 0;
        while (n > n2) {
            arrc[n2] = (char)(arrc[n2] ^ "\u001a\"ZH$".charAt(n2 % 5));
            ++n2;
        }
        return new String(arrc).intern();
    }
}
