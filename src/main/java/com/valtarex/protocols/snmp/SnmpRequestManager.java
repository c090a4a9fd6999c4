/*
 * Runs SNMP request/response exchange over one shared UDP socket. The constructor installs a new
 * DatagramSocket through ThreadSnmpService, then starts a sender thread, a response-receiver
 * thread and this thread itself, all as priority-1 daemons. A caller's thread runs request, which
 * adds the request to the pending list, hands it to the sender and waits on the request's own
 * monitor. This thread's performTask takes each response from the receiver, and dispatchResponse
 * matches it by request id to wake that waiter. cleanup stops the sender, closes the socket, then
 * stops the receiver.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.net.DatagramSocket;
import java.net.SocketException;

class SnmpRequestManager extends ThreadContinuous {
    /**
     * Requests still awaiting a response. dispatchResponse scans it while holding its lock;
     * request adds each entry and removes it on success or after the last retry.
     */
    BlockingQueue requests;
    SnmpSendThread sender;
    SnmpResponseReceiver receiver;
    private static final String[] strings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

    /**
     * The socket is installed before either worker thread is started, so both find it already set.
     */
    private SnmpRequestManager() throws SocketException {
        super(0L);
        ThreadSnmpService.setSocket(new DatagramSocket());
        this.requests = new BlockingQueue();
        this.sender = new SnmpSendThread();
        this.sender.setPriority(1);
        this.sender.setDaemon(true);
        this.sender.setName(this.strings[31]);
        this.sender.start();
        this.receiver = new SnmpResponseReceiver();
        this.receiver.setPriority(1);
        this.receiver.setDaemon(true);
        this.receiver.setName(this.strings[29]);
        this.receiver.start();
        this.setPriority(1);
        this.setDaemon(true);
        this.setName(this.strings[30]);
        this.start();
        Trace.logInfo(this.strings[33], this.strings[32]);
    }

    /**
     * One pass handles one response taken from the receiver. On ExceptionNoValue the pass ends
     * silently without dispatching anything.
     */
    protected void performTask() {
        try {
            Assert.isNotEventDispatchThread();
            GetResponse r = this.receiver.remove();
            Trace.logInfo(this.strings[37], this.strings[38] + r.getRequestId() + this.strings[35]);
            this.dispatchResponse(r);
        }
        catch (ExceptionNoValue e) {
        }
        catch (InterruptedException e) {
            Trace.logError(this.strings[36], this.strings[34]);
        }
    }

    /**
     * Only the first pending request with the same id gets the response. setResponse and notify
     * run under that request's lock, which is what lets the wait in request return. A response
     * whose request was already removed matches nothing and is dropped.
     */
    private void dispatchResponse(GetResponse response) {
        boolean bl = AbstractMibAccess.stopFlag;
        synchronized (this.requests) {
            int i = 0;
            while (i < this.requests.size()) {
                SnmpRequest request = (SnmpRequest)this.requests.elementAt(i);
                if (request.getRequestId() == response.getRequestId()) {
                    synchronized (request) {
                        request.setResponse(response);
                        request.notify();
                        break;
                    }
                }
                ++i;
                if (bl) break;
            }
        }
    }

    /**
     * Sends once, then up to getRetries() more times. With retries 2, i takes 0, 1, 2, giving
     * three sends, each followed by a wait of up to getTimeout() ms. Returns true as soon as a
     * response is available. Otherwise it removes the request, sets error status 100 and returns
     * false.
     */
    public boolean request(SnmpRequest request) {
        Assert.isNotEventDispatchThread();
        this.requests.add(request);
        int i = 0;
        do {
            if (i > 0) {
                Trace.logInfo(this.strings[19], this.strings[15] + request.getRequestId() + this.strings[21] + i);
            }
            this.sender.addRequest(request);
            try {
                synchronized (request) {
                    Trace.logInfo(this.strings[22], this.strings[27] + request.getRequestId());
                    // The wait can end through dispatchResponse's notify, through the timeout, or
                    // spuriously, so only isResponseAvailable decides success. If the response
                    // lands before the wait starts, the notify is missed, but the check after the
                    // timeout still finds it. A timeout of 0 waits with no limit, and a negative
                    // one throws IllegalArgumentException.
                    request.wait(request.getTimeout());
                    if (request.isResponseAvailable()) {
                        this.requests.removeElement(request);
                        Trace.logInfo(this.strings[17], this.strings[26] + request.getRequestId() + this.strings[9] + request.getErrorStatus() + this.strings[12] + request.getErrorIndex());
                        return true;
                    }
                    Trace.logInfo(this.strings[23], this.strings[11] + request.getRequestId() + this.strings[20]);
                }
            }
            catch (InterruptedException e) {
                Trace.logError(this.strings[8], this.strings[16]);
            }
            catch (IllegalArgumentException e) {
                Trace.logError(this.strings[24], this.strings[13]);
            }
            catch (IllegalMonitorStateException e) {
                Trace.logError(this.strings[10], this.strings[25]);
            }
        } while ((++i) <= request.getRetries());
        this.requests.removeElement(request);
        Trace.logError(this.strings[18], this.strings[14] + request.getRequestId() + this.strings[28]);
        request.setErrorStatus(100);
        return false;
    }

    /**
     * The sender is stopped, waiting up to 8000 ms, before the socket is closed. The receiver is
     * stopped last, waiting up to 1000 ms. Any exception along the way is swallowed, so the steps
     * after it are skipped.
     */
    protected void cleanup() {
        try {
            Assert.isNotEventDispatchThread();
            Trace.logInfo(this.strings[4], this.strings[3]);
            Trace.logInfo(this.strings[7], this.strings[5]);
            this.sender.stopThreadAndWait(8000L);
            Trace.logInfo(this.strings[0], this.strings[6]);
            ThreadSnmpService.getSocket().close();
            Trace.logInfo(this.strings[2], this.strings[1]);
            this.receiver.stopThreadAndWait(1000L);
        }
        catch (Exception exception) {
        }
    }

    /**
     * Package-visible way in to the private constructor; the tag itself is not used.
     */
    SnmpRequestManager(ConstructorTag constructorTag) throws SocketException {
        this();
    }

    /**
     * A single-character input gets an extra XOR with 0x75 before decryptString applies its key.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x75);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-character XOR key.
    private static String decryptString(char[] chars) {
        int n = chars.length;
        char[] arrc = chars;
        int n2 = 0;
        while (n > n2) {
            arrc[n2] = (char)(arrc[n2] ^ "\u0011D~%u".charAt(n2 % 5));
            ++n2;
        }
        return new String(arrc).intern();
    }
}
