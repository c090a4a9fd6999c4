/*
 * Runs a background dispatcher that pairs SNMP requests with their responses over one shared
 * datagram socket. A caller's request() puts the request in the pending queue, hands it to the
 * sender thread and waits on the request object. The dispatcher thread pulls each response from
 * the receiver thread, finds the pending request with the same request ID, stores the response and
 * notifies the waiter. Requests are resent up to their retry count before failing with error
 * status 100. Constructing an instance starts all three threads; cleanup() stops them and closes
 * the socket.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.net.DatagramSocket;
import java.net.SocketException;

class SnmpRequestDispatcher extends ThreadContinuous
{
    // thread that sends outgoing SnmpRequest objects
    RequestSender sender;

    // thread that receives incoming responses
    SnmpResponseReceiver receiver;

    // requests waiting to be matched with a response
    BlockingQueue pendingRequests;
    
    /**
     * Log texts and thread names, built once at class load by passing each literal through
     * toXorChars and then decodeString; entries are looked up by index throughout the class.
     */
    private final static String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };
    
    private SnmpRequestDispatcher() throws SocketException
    {
        super(0);

        // The no-argument DatagramSocket binds to any free local port; it is stored in
        // ThreadSnmpService before the sender and receiver threads are started.
        ThreadSnmpService.setSocket(new DatagramSocket());

        pendingRequests = new BlockingQueue();

        // All three threads run at minimum priority as daemons, so none of them keeps the JVM
        // alive on its own.
        sender = new RequestSender();
        sender.setPriority(Thread.MIN_PRIORITY);
        sender.setDaemon(true);
        sender.setName(strings[20]);
        sender.start();

        receiver = new SnmpResponseReceiver();
        receiver.setPriority(Thread.MIN_PRIORITY);
        receiver.setDaemon(true);
        receiver.setName(strings[18]);
        receiver.start();

        // this is the dispatcher thread
        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
        setName(strings[21]);
        start();

        Trace.logInfo(strings[4], strings[19]);
    }

    protected void performTask()
    {
        try
        {
            Assert.isNotEventDispatchThread();
            // Waits for the next response; an ExceptionNoValue from remove is treated as a timeout
            // and simply ends this pass without dispatching anything.
            GetResponse response = receiver.remove();
            Trace.logInfo(strings[4], strings[12] + response.getRequestId()
                + strings[13]);
            dispatchResponse(response);
        }
        catch (ExceptionNoValue eprr)
        {
            // Exception generated for timeout, which is okay
        }
        catch (InterruptedException e)
        {
            Trace.logError(strings[4], strings[11]);
        }
    }

    private void dispatchResponse(GetResponse aResponse)
    {
        // When flowFlag is nonzero the search below stops after the first pending entry that does
        // not match, so only the request at the head of the queue can be answered.
        int flag = AsnObject.flowFlag;
        // figure out who's waiting for this response
        synchronized (pendingRequests)
        {
            for (int i = 0; i < pendingRequests.size(); i++)
            {
                SnmpRequest request = (SnmpRequest) pendingRequests
                    .elementAt(i);

                if (request.getRequestId() == aResponse.getRequestId())
                {
                    // The response is stored and notify is called while holding the request's own
                    // monitor, the same lock that request() waits on.
                    synchronized (request)
                    {
                        request.setResponse(aResponse);
                        request.notify();
                    }

                    return;
                }

                // no match, look at the next one

                if (flag != 0)
                {
                    break;
                }
            }

            // unknown request ID: the response is dropped
        }
    }

    public boolean request(SnmpRequest aRequest)
    {
        Assert.isNotEventDispatchThread();

        // The request is queued once, before the first send, and stays queued across retries, so a
        // late response to an earlier attempt can still be matched.
        pendingRequests.add(aRequest);

        int retryCount = 0;
        // The loop runs getRetries()+1 times: with 2 retries, retryCount takes 0, 1 and 2, and the
        // test 2 < 2 ends it after the third send.
        do
        {
            if (retryCount > 0)
            {
                Trace.logInfo(strings[4], strings[7] + aRequest.getRequestId()
                    + strings[8] + retryCount);
            }

            sender.addRequest(aRequest);

            try
            {
                synchronized (aRequest)
                {
                    Trace.logInfo(strings[4], strings[6] + aRequest.getRequestId());
                    // Returns either when the timeout elapses or when dispatchResponse notifies;
                    // isResponseAvailable is checked afterwards because both cases return here the
                    // same way.
                    aRequest.wait(aRequest.getTimeout());
                    if (aRequest.isResponseAvailable())
                    {
                        pendingRequests.removeElement(aRequest);
                        Trace.logInfo(strings[4], strings[7]
                            + aRequest.getRequestId() + strings[5]
                            + aRequest.getErrorStatus() + strings[10]
                            + aRequest.getErrorIndex());
                        return true;
                    }
                    else
                    {
                        Trace.logInfo(strings[4], strings[7]
                            + aRequest.getRequestId() + strings[0]);
                    }
                }
            }
            catch (InterruptedException e)
            {
                Trace.logError(strings[4], strings[2]);
            }
            catch (IllegalArgumentException iae)
            {
                // can be thrown by aRequest.wait(aRequest.getTimeout())
                Trace.logError(strings[4], strings[9]);
            }
            catch (IllegalMonitorStateException ex)
            {
                // synchronized (aRequest) was not called.
                Trace.logError(strings[4], strings[3]);
            }
        } while (retryCount++ < aRequest.getRetries());

        // no response received: remove request from table
        pendingRequests.removeElement(aRequest);
        Trace.logError(strings[4], strings[7] + aRequest.getRequestId()
            + strings[1]);
        // Error status 100 marks a request that got no response after every attempt, as opposed to
        // a status carried back in a response.
        aRequest.setErrorStatus(100); // timeout
        return false;
    }

    protected void cleanup()
    {
        try
        {
            Assert.isNotEventDispatchThread();
            Trace.logInfo(strings[4], strings[15]);
            Trace.logInfo(strings[4], strings[17]);
            // Any exception in these steps skips all the steps after it, so the socket or the
            // receiver may be left as they are.
            sender.stopThreadAndWait(8000);
            Trace.logInfo(strings[4], strings[14]);
            ThreadSnmpService.getSocket().close();
            Trace.logInfo(strings[4], strings[16]);
            receiver.stopThreadAndWait(1000);
        }
        catch (Exception exc)
        {
            // ignored during shutdown
        }
    }

    /**
     * The tag argument is not used; construction proceeds exactly as in the private constructor.
     */
    SnmpRequestDispatcher(DispatcherAccessTag aUnused) throws SocketException
    {
        this();
    }

	/**
	 * Arrays shorter than two characters have their first character XORed with the same key
	 * decodeString applies at position 4; longer arrays are returned unchanged.
	 */
	private static char[] toXorChars(String str) {
		char[] c = str.toCharArray();
		if (c.length < 2) {
			c[0] ^= '\031';
		}
		return c;
	}

	private static String decodeString(char[] c) {
		// Each character is XORed with one of five key characters chosen by its index modulo 5;
		// the length is re-read on each pass, but the array is never resized.
		for (int i = 0, length = c.length; length > i; length = c.length) {
			switch(i % 5) {
			case 0: c[i] = (char) (c[i]^'\177');
				break;
			case 1: c[i] = (char) (c[i]^'O');
				break;
			case 2: c[i] = (char) (c[i]^'V');
				break;
			case 3: c[i] = (char) (c[i]^'S');
				break;
			default: 	c[i] = (char) (c[i]^'\031');
				break;
			}
			i++;
		}
	    // Interning makes equal results share one String instance.
	    return (new String(c)).intern();
	}
}
