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
 * This is a thread that will send snmp requests. When a new request that must
 * be sent is added to this object, the thread will asynchronously pick up that
 * request and send it.
 */
class SnmpRequestSender extends ThreadContinuous
{
	/**
	 * The list of pendng requests that need to be sent. When this queue is not
	 * empty we will be processing a request.
	 */
	BlockingQueue queue = new BlockingQueue();

	/**
	 * Constructs a new object.
	 */
	SnmpRequestSender()
	{
		super(0L);
		Trace.logInfo(encodedStrings[0], encodedStrings[1]);
	}

	/**
	 * Adds a new request to the queue. The thread will pick up this request
	 * and send it eventually.
	 */
	public synchronized void addRequest(SnmpRequest request)
	{
		Trace.logInfo(encodedStrings[0], encodedStrings[11] + request.getRequestId() + encodedStrings[10]);
		queue.add(request);
	}

	/**
	 * Takes the next pending request from the queue, encodes it as an snmp
	 * message and sends it to the agent.
	 */
	protected void performTask()
	{
		try
		{
			Assert.isNotEventDispatchThread();
			SnmpRequest request = (SnmpRequest)queue.remove(1000L);

			Trace.logInfo(encodedStrings[0], encodedStrings[8] + request.getRequestId() + encodedStrings[6]);

			// message: version, community, PDU
			AsnSequence message = new AsnSequence();
			message.add(new AsnInteger32(0));
			message.add(new AsnOctetString(request.getCommunity()));

			Integer requestId = new Integer(request.getRequestId());

			// PDU: request id, error status, error index, variable bindings
			AsnSequence getRequest = new AsnSequence(request.getRequestType());
			getRequest.add(new AsnInteger32(requestId.intValue()));
			getRequest.add(new AsnInteger32(0));
			getRequest.add(new AsnInteger32(0));
			message.add(getRequest);

			AsnSequence varBindList = new AsnSequence();
			getRequest.add(varBindList);

			VarBindList vbl = request.getVarBindList();
			for (int i=0; i<vbl.size(); i++)
			{
				AsnSequence varBind = new AsnSequence();
				varBindList.add(varBind);
				VarBind varBind2   = vbl.varbindAt(i);
				varBind.add(varBind2.getOidName());
				varBind.add(varBind2.getAsnObject());
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			message.encodeTag(dos);
			AsnSequence.encodeLength(dos, message.getSizeOfValueField());
			message.encodeValue(dos);
			byte[] bytes = baos.toByteArray();

			// 161 is the standard snmp agent port
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, request.getAddress(), 161);
			Trace.logInfo(encodedStrings[0], encodedStrings[5] + request.getRequestId());
			ThreadSnmpService.getInstance().send(packet);
		}
		catch (ExceptionNoValue smew)
		{
			// no request was waiting
		}
		catch (IOException e)
		{
			Trace.logError(encodedStrings[0], encodedStrings[7] + e.getMessage());
		}
		catch (ExceptionSnmpInvalidMessage e)
		{
			Trace.logError(encodedStrings[0], encodedStrings[9] + e.getMessage());
		} 
		catch (ExceptionInvalidIndex e)
		{
			Trace.logError(encodedStrings[0], encodedStrings[3] + e.getMessage());
		} 	 	
		catch (ExceptionInvalidArgument e)	
		{
			Trace.logError(encodedStrings[0], encodedStrings[4] + e.getMessage());
		}
		catch (Exception e)
		{
			Trace.logError(encodedStrings[0], encodedStrings[2] + e.getMessage());
		}
	}
	    	
	protected void cleanup()
	{
		try
		{
			Trace.logInfo(encodedStrings[0], encodedStrings[12]);
		}
		catch (Exception e)
		{
		}
	}
	
	private static final String[] encodedStrings =
		{
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		xorDecode(toXorChars("")), 
		};
	
	
	private static char[] toXorChars(String str)
        {
		char[] xorChars = str.toCharArray();
		
		if (xorChars.length < 2)
		{
			xorChars[0] = (char)(xorChars[0] ^ '\u0074');
		}
		
		return xorChars;
	}
	
	/**
	 * Converts an array of characters to a normal string using XOR
	 * @param xorChars
	 * 			the array of characters to decode
	 * @return
	 * 			the normal string
	 */
	private static String xorDecode(char[] xorChars)
	{
		char[] workChars = xorChars;
		
		for (int i=0; i<workChars.length; i++)
		{
			char callChar = workChars[i];
			
			switch (i % 5)
			{
			case 0:
				callChar = (char)(callChar ^ 105);
				break;
			case 1:
				callChar = (char)(callChar ^ 5);
				break;
			case 2:
				callChar = (char)(callChar ^ 28);
				break;
			case 3:
				callChar = (char)(callChar ^ 57);
				break;
			default:
				callChar = (char)(callChar ^ 116);
				break;
			}
			
			workChars[i] = callChar;
		}
		
		return new String(workChars).intern();
	}
}
