/*
 * Sends a keep-alive request over an ASMP session and reports a lost connection when the reply is
 * missing or bad. performTask encodes type-length-value fields ended by 0xFF, sends them with the
 * session's next sequence number, and waits for the result. It then scans the reply for the status
 * in field 1. Status 0 or 0x100 ends the run quietly. Any other status, a nonzero send result,
 * null data or a read error calls notifyObserverConnectionLost.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class KeepAliveThread extends ThreadContinuous
{
	final ThreadAsmpSession session;
	
	
	KeepAliveThread(ThreadAsmpSession session)
	{
		super(60000L);
		
		this.session = session;
	}
	
	
	protected void performTask()
	{
		// Read once per run. When nonzero, the quiet returns are skipped. Parsing then runs past
		// the 0xFF marker until a read fails, and the IOException handler reports the loss.
		int transmitFault = AsmpMibAccess.transmitFault;
		
		try
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream doStream = new DataOutputStream(buffer);
			
	    	// Field 1 with a two byte value
			doStream.writeByte(1);
			// Each field is a one-byte tag, a two-byte length, then the value. The two fields and
			// the end marker give 5 + 5 + 1 = 11 bytes.
			doStream.writeShort(2);
			doStream.writeShort(60);
	    	// Field 2 with a two byte value
			doStream.writeByte(2);
			doStream.writeShort(2);
			doStream.writeShort(120);
	    	// End of fields
			doStream.writeByte(0xFF);

			byte[] data = buffer.toByteArray();
			AsmpRequest request = new AsmpRequest(data, 
				38, 
				ThreadAsmpSession.nextSequenceFor(session));
	    	
	    	Trace.logFine(strings[10], 
	    	    strings[1]);
	    	
			int result = ThreadAsmpSession.sendAndWaitFor(session, request, 
				session.getIntProperty(strings[11], strings[5]));

			if (result != 0)
			{
				Trace.logError(strings[10], 
				    strings[7]);
				session.notifyObserverConnectionLost(ThreadAsmpSession.resourceBundle.getString(strings[9]));
	    		return;			
			}
			
			// The data is read back from the same request object after the send. A null result
			// counts as a lost connection.
			data = request.getData();
			if (data == null)
			{
				Trace.logError(strings[10], 
				    strings[0]);
				session.notifyObserverConnectionLost(ThreadAsmpSession.resourceBundle.getString(strings[9]));
	    		return;			
			}

			ByteArrayInputStream biStream = new ByteArrayInputStream(data);
			DataInputStream diStream = new DataInputStream(biStream);
			// This starting value means a reply with no field 1 falls through to the failure path.
			int status = 0x1001;
			
			int field;
			do
			{
				field = diStream.readUnsignedByte();
				
				if ((field == 0xFF) && (transmitFault == 0))
	    			break;				
				
				if (field == 1)
				{
					// field 1 is status
					diStream.readUnsignedShort();
					// Field 1's length is read and dropped, which assumes a two-byte value. Then
					// continue jumps to the loop condition, so the skip below is bypassed.
					status = diStream.readUnsignedShort();
					if (transmitFault == 0)
						continue;
				}

				// Read the data portion of this field, just skip it
				int length = diStream.readUnsignedShort();
				// Other tags are skipped by their length. A truncated reply throws EOFException,
				// an IOException handled below.
				byte[] fieldData = new byte[length];
				diStream.readFully(fieldData);
			} while (transmitFault == 0);

	    	Trace.logFine(strings[10], 
	    	    strings[2] + status);
			    
	    	if (status == 0)
	    	{
	    		// Success, do nothing
	    		Trace.logFine(strings[10], 
	    		    strings[4]);
	    		if (transmitFault == 0)
	    			return;
	    	}
	    	
	    	// Status 0x100 is logged on its own but is still treated as a normal end.
	    	if (status == 0x100)
	    	{
	    		// Session table full
	    		Trace.logFine(strings[10], 
	    		    strings[6]);
	    		if (transmitFault == 0)
	    			return;
	    	}
	    	
			Trace.logError(strings[10], 
			    strings[7]);
			session.notifyObserverConnectionLost(ThreadAsmpSession.resourceBundle.getString(strings[9]));
		}
		catch (IOException e)
		{
			Trace.logError(strings[10], strings[8]);
			session.notifyObserverConnectionLost(ThreadAsmpSession.resourceBundle.getString(strings[9]));
		}
		catch (ExceptionRequestFailed e)
		{
			Trace.logError(strings[10], 
			    strings[3] + e.getMessage());
			session.notifyObserverConnectionLost(ThreadAsmpSession.resourceBundle.getString(strings[9]));
		}
	}
	
	private static final String[] strings = new String[] {
/*  0 */            xorDecode(toXorChars("")),
/*  1 */            xorDecode(toXorChars("")),
/*  2 */            xorDecode(toXorChars("")),
/*  3 */            xorDecode(toXorChars("")),
/*  4 */            xorDecode(toXorChars("")),
/*  5 */            xorDecode(toXorChars("")),
/*  6 */            xorDecode(toXorChars("")),
/*  7 */            xorDecode(toXorChars("")),
/*  8 */            xorDecode(toXorChars("")),
/*  9 */            xorDecode(toXorChars("")),
/* 10 */            xorDecode(toXorChars("")),
/* 11 */            xorDecode(toXorChars("")) };
	/**
	 * Input shorter than two characters has its first character flipped with 0x8 before decoding.
	 */
	private static char[] toXorChars(String str) {
		char[] result = str.toCharArray();
		if (result.length < 2) {
			result[0] ^= 0x8;
		}
		return result;
	}

	private static String xorDecode(char[] arr) {
		for (int n = 0; n < arr.length; n++) {
			// The key cycles through five values by index mod 5. Interning returns the pooled
			// instance.
			arr[n] ^= (char)(n % 5 == 0 ? 0x59 : n % 5 == 1 ? 0x6B : n % 5 == 2 ? 0x3C : n % 5 == 3 ? 0x2E : 0x8);
		}
		return new String(arr).intern();
	}
}
