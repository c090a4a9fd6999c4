package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This threads sends commands to the server to keep the session
 * open and prevent the server from timing out and closing the connection
 */
class AsmpKeepAliveThread extends ThreadContinuous
{
	/**
	 * The session that is to be kept alive
	 */
	private final ThreadAsmpSession session;

	/**
	 * UNINTERNATIONALIZED STRINGS (DO NOT TRANSLATE)
	 */
	static private String[] strings = {
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")), 
		decrypt(toXorChars("")),
		decrypt(toXorChars(""))
	};

	/**
	 * Constructor.
	 * 
	 * @param session the session to keep alive
	 */
	AsmpKeepAliveThread(final ThreadAsmpSession session)
	{
		super(60 * 1000);

		this.session = session;
	}

	/**
	 * This method is called to perform a task.  This method sends a configuration request
	 * to the server and checks the status that comes back.
	 */
	protected void performTask()
	{
		int counter = ThreadAsmpSession.counter;
		int status;

		try
		{
			// Configuration request: two tagged two-byte values (tags 1 and 2), each preceded
			// by its length, followed by the 0xff end tag.

			ByteArrayOutputStream byteWriter = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(byteWriter);
			output.writeByte(0x01);
			output.writeShort(2);
			output.writeShort(60);
			output.writeByte(2);
			output.writeShort(2);
			output.writeShort(120);
			output.writeByte(0xff);
			byte[] payload = byteWriter.toByteArray();

			AsmpRequest asmpRequest = new AsmpRequest(payload, 38, ThreadAsmpSession.nextSequenceNumberFor(this.session));
			//send the keep alive message.
			Trace.logInfo(strings[8], strings[0]);
			if (ThreadAsmpSession.sendAndWaitFor(session, asmpRequest, session.getIntProperty(strings[11], strings[6])) != 0) {
				Trace.logError(strings[8], strings[7]);
				session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[1]));
				return;
			}
			byte[] bytes = asmpRequest.getData();
			if (bytes == null) {
				Trace.logError(strings[8], strings[5]);
				session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[1]));
				return;
			}
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream input = new DataInputStream(bais);

			// the response is a list of tagged values ending with 0xff; tag 1 holds the status
			status = 4097;
			int b1;
			while (true) {
				b1 = input.readUnsignedByte();
				if ((b1 == 0xff) && (counter == 0)) 
					break;
				if (b1 == 1) {
					input.readUnsignedShort();
					status = input.readUnsignedShort();
					if (counter == 0)
						continue;
				}
				input.readFully(new byte[input.readUnsignedShort()]);
				if (counter != 0)
					break;
			}

			Trace.logInfo(strings[8], strings[2] + status);
			if (status == 0) 
			{
				Trace.logInfo(strings[8], strings[3]);
				if (counter == 0)
					return;
			}
			if (status == 256) 
			{
				Trace.logInfo(strings[8], strings[4]);
				if (counter == 0)
					return;
			}

			//the keep-alive failed, close the connection.
			Trace.logError(strings[8], strings[7]);
			session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[1]));
			return;
		}
		catch (IOException e)
		{
			//the keep-alive failed, close the connection.
			Trace.logError(strings[8], strings[9]);
			session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[1]));
		}
		catch (ExceptionRequestFailed e)
		{
			//the keep-alive failed, close the connection.
			Trace.logError(strings[8], strings[10] + e.getMessage());
			session.notifyObserverConnectionLost(ThreadAsmpSession.messages.getString(strings[1]));
		}
	}

	private static char[] toXorChars(final String stringToXor) {
		char[] xorChars = stringToXor.toCharArray();
		if (xorChars.length == 1) {
			xorChars[0] = (char) ((int) xorChars[0] ^ 0x6c);
		}
		return xorChars;
	}

	// Decodes a string obfuscated with a repeating five-key XOR.
	private static String decrypt(final char[] obChars) {
		final char[] keys = {'s', 'm', 'l', 'Q', 'l'};
		final int intLength = obChars.length;
		for (int i1 = 0; i1 < intLength; i1++) {
			obChars[i1] = (char) ((int) obChars[i1] ^ keys[i1 % keys.length]);
		}
		return new String(obChars).intern();
	}
}
