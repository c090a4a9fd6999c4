package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * This is the request manager. It is responsible for ensuring SnmpRequests
 * actually get sent and getting the results back to the requesting object.
 */
class SnmpRequestManager extends ThreadContinuous
{
    /**
     * Decoded string constants.
     */
    private static final String[] strings = {decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars("")), decryptString(toChars("")),
            decryptString(toChars(""))};

    /**
     * Requests that have yet to receive a response
     */
    BlockingQueue requestQueue;

    /**
     * Thread responsible for sending the requests.
     */
    SnmpRequestSender requestSender;

    /**
     * Thread that receives the responses from the Agent.
     */
    SnmpResponseReceiver responseReceiver;

    /**
     * Create a DatagramSocket and use it to initialize the components used for
     * sending/receiving SNMP messages.
     */
    private SnmpRequestManager() throws SocketException
    {
        super(0L);

        ThreadSnmpService.setSocket(new DatagramSocket());

        requestQueue = new BlockingQueue();

        requestSender = new SnmpRequestSender();
        requestSender.setPriority(Thread.MIN_PRIORITY);
        requestSender.setDaemon(true);
        requestSender.setName(strings[13]);
        requestSender.start();

        responseReceiver = new SnmpResponseReceiver();
        responseReceiver.setPriority(Thread.MIN_PRIORITY);
        responseReceiver.setDaemon(true);
        responseReceiver.setName(strings[12]);
        responseReceiver.start();

        setPriority(Thread.MIN_PRIORITY);
        setDaemon(true);
        setName(strings[14]);
        start();

        Trace.logInfo(strings[6], strings[11]);
    }

    /**
     * Waits for responses from the Agent and forwards those responses to the
     * object that sent the request.
     */
    protected void performTask()
    {
        try
        {
            Assert.isNotEventDispatchThread();

            GetResponse response = responseReceiver.remove();
            Trace.logInfo(strings[6], strings[16] + response.getRequestId() + strings[17]);

            dispatchResponse(response);
        }
        catch (ExceptionNoValue e)
        {
            return;
        }
        catch (InterruptedException e)
        {
            Trace.logError(strings[6], strings[15]);
        }
    }

    /**
     * Sends the given response to the object that originated the request.
     * 
     * @param response
     *               The response to send.
     */
    private void dispatchResponse(GetResponse response)
    {
        synchronized (requestQueue)
        {
            for (int i = 0; i < requestQueue.size(); i++)
            {
                SnmpRequest request = (SnmpRequest) requestQueue.elementAt(i);

                if (request.getRequestId() == response.getRequestId())
                {
                    synchronized (request)
                    {
                        request.setResponse(response);
                        request.notify();
                    }
                    break;
                }
                if (AsnObject.flowFlag != 0)
                {
                    break;
                }
            }
        }
    }

    /**
     * This is the main interface for this class. It queues the request, waits
     * for transmission of the request to resolve the request, and returns the
     * results.
     * 
     * @param request
     *               The request to send
     * @return true if the response was obtained, false if not obtained
     */
    public boolean request(SnmpRequest request)
    {
        // Sending a request requires network IO, which should never be done
        // by the event dispatch thread. Catch a programming error by
        // asserting that we're not on that thread here.
        Assert.isNotEventDispatchThread();

        // Add this request object onto our request queue.
        requestQueue.add(request);

        // Assume we'll fail
        boolean ok = false;
        int sendCount = 0;
        do
        {
            if (sendCount > 0)
            {
                Trace.logInfo(strings[6], strings[7] + request.getRequestId() + strings[0]
                        + sendCount);
            }

            // Queue up the request to be sent by the request sender thread
            requestSender.addRequest(request);

            try
            {
                synchronized (request)
                {
                    Trace.logInfo(strings[6], strings[9] + request.getRequestId());
                    request.wait(request.getTimeout());

                    if (request.isResponseAvailable())
                    {
                        // All done. Remove this request from the list of
                        // requests that have not been assigned a response.
                        requestQueue.removeElement(request);
                        ok = true;
                        Trace.logInfo(strings[6], strings[7] + request.getRequestId()
                                + strings[4] + request.getErrorStatus()
                                + strings[10] + request.getErrorIndex());
                        break;
                    }
                    Trace.logInfo(strings[6], strings[7] + request.getRequestId()
                            + strings[8]);
                }
            }
            catch (InterruptedException e)
            {
                Trace.logError(strings[6], strings[1]);
            }
            catch (IllegalArgumentException e2)
            {
                // Should never happen
                Trace.logError(strings[6], strings[5]);
            }
            catch (IllegalMonitorStateException e2)
            {
                // Should never happen
                Trace.logError(strings[6], strings[2]);
            }
        }
        while (sendCount++ < request.getRetries());

        if (!ok)
        {
            requestQueue.removeElement(request);
            Trace.logError(strings[6], strings[7] + request.getRequestId()
                    + strings[3]);
            request.setErrorStatus(100);
        }

        return ok;
    }

    /**
     * Override to close the transport provider and stop the other threads.
     */
    protected void cleanup()
    {
        try
        {
            Assert.isNotEventDispatchThread();

            Trace.logInfo(strings[6], strings[21]);

            Trace.logInfo(strings[6], strings[20]);
            // Gently stop the request sending thread.
            requestSender.stopThreadAndWait(8000);

            Trace.logInfo(strings[6], strings[19]);
            // Stop receiving any additional messages
            ThreadSnmpService.getSocket().close();

            Trace.logInfo(strings[6], strings[18]);
            // Gently stop the receiver thread after the socket connection
            // terminates.
            responseReceiver.stopThreadAndWait(1000);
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
            chars[0] = (char) (124 ^ chars[0]);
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
                    xorValue = 11;
                    break;
                case 1:
                    xorValue = 50;
                    break;
                case 2:
                    xorValue = 24;
                    break;
                case 3:
                    xorValue = 35;
                    break;
                default:
                    xorValue = 124;
                    break;
            }
            chars[i] ^= xorValue;
        }

        return (new String(chars)).intern();
    }
}
