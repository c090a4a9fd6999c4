package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;

import java.net.DatagramSocket;
import java.net.SocketException;

class SnmpDispatcher extends ThreadContinuous
{
	BlockingQueue pendingRequests;
	SnmpSendThread sender;
	SnmpReceiver receiver;
    private static String[] strings = {
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka("")),
        ks(ka(""))
    };

	private SnmpDispatcher() throws SocketException
	{
		super(0);

		// create a socket
		ThreadSnmpService.a(new DatagramSocket());

		// create a queue to hold pending requests
		pendingRequests = new BlockingQueue();
		
		// create a thread to send SNMP queries
		sender = new SnmpSendThread();
		sender.setPriority(Thread.MIN_PRIORITY);
		sender.setDaemon(true);
		sender.setName(strings[8]);
		sender.start();

		// create a thread to receive SNMP responses
		receiver = new SnmpReceiver();
		receiver.setPriority(Thread.MIN_PRIORITY);
		receiver.setDaemon(true);
		receiver.setName(strings[7]);
		receiver.start();


		// create our dispatching thread and start it
		setPriority(Thread.MIN_PRIORITY);
		setDaemon(true);
		setName(strings[6]);
		start();

		Trace.logInfo(strings[0], strings[5]);
	}

	protected void performTask()
	{
		try
		{
			
			Assert.isNotEventDispatchThread();

			// attempt to get the next response from the receiver
			GetResponse r = receiver.remove();
			
			Trace.logInfo(strings[0], strings[10] + r.getRequestId() + strings[11]); 
		
			dispatchResponse(r);
		}
		catch(ExceptionNoValue e)
		{
		}
		catch(InterruptedException e)
		{
			Trace.logError(strings[0], strings[9]);
		}
	}

	private void dispatchResponse(GetResponse response) 
	{
        int index = 0;
		synchronized(pendingRequests)
		{
			for(index = 0 ; index < pendingRequests.size() ; index ++)
			{
				SnmpRequest req = (SnmpRequest) pendingRequests.elementAt(index);
				if ( req.getRequestId() == response.getRequestId() )
				{
					synchronized(req)
					{
						req.setResponse(response);
						req.notify();
					}
					return;
				}

                if ( AbstractMibAccess.bVar ) break;
			}
		}

		// No pending request matches this response id.
	}
	

	public boolean request(SnmpRequest request) 
	{
		Assert.isNotEventDispatchThread();
			
		// add the request to the pendingRequests queue
		pendingRequests.add( request );
	
		int attempt = 0;
		do
		{
			// write message to log to indicate we're retrying this request
			if ( attempt > 0 ) Trace.logInfo(strings[0], strings[18] + request.getRequestId() + strings[13] + attempt );


			// send a request to the sender 
			sender.addRequest(request);

			// now wait until such time as the response has been received
			try
			{
				synchronized(request)
				{
					Trace.logInfo(strings[0], strings[15] + request.getRequestId()); 

					request.wait( request.getTimeout() );
				
					if ( request.isResponseAvailable() )
					{
						// if response was available, then remove the request from the
						// pending requests queue.  
						pendingRequests.removeElement(request);
						Trace.logInfo(strings[0], strings[18] + request.getRequestId() + strings[21] + request.getErrorStatus() + strings[19] + request.getErrorIndex());
						return true;
					}
					else
					{
                        Trace.logInfo(strings[0], strings[18] + request.getRequestId() + strings[17]); 
					}
				}
			}
			catch(InterruptedException e)
			{
				Trace.logError(strings[0], strings[20]);
			}
			catch(IllegalArgumentException e)
			{
				Trace.logError(strings[0], strings[14]);
			}
			catch(IllegalMonitorStateException ex1)
			{
				Trace.logError(strings[0], strings[12]);
			}
		}
		while( attempt ++ < request.getRetries() );

		// we had a timeout, so remove the request from the pending requests queue, 
		// set the error status in the request and return false.
		pendingRequests.removeElement(request);
		Trace.logError(strings[0], strings[18] + request.getRequestId() + strings[16] ); 
		request.setErrorStatus(100);

		return false;

	}

    protected void cleanup() 
    {
		try
		{
			Assert.isNotEventDispatchThread();

			Trace.logInfo(strings[0], strings[1]); 
	

			// stop the sender thread
			Trace.logInfo(strings[0], strings[4]); 
			sender.stopThreadAndWait(8000);

			// close the socket to unblock the receiver
			Trace.logInfo(strings[0], strings[3]); 
			ThreadSnmpService.a().close();

			// stop the receiver thread
			Trace.logInfo(strings[0], strings[2]); 
			receiver.stopThreadAndWait(1000);
		}
		catch(Exception ex)
        {
        }

	
    }

    private static char[] ka(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    private static String ks(char[] chars) {
        for (int i=0; i < chars.length; i++) {
            chars[i] ^= switch(i % 5) {
                case 0 -> 'R';
                case 1 -> '{';
                case 2 -> '+';
                case 3 -> '<';
                case 4 -> 'e';
                default -> 'e';
            };
        }
        return new String(chars).intern();
    }
}
