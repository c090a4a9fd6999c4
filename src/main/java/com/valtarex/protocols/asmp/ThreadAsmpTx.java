package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class represents a thread that continuously sends messages to the server
 */
public class ThreadAsmpTx extends ThreadContinuous
{
	/**
	 * Internal queue of requests that we need to send to the server
	 */
	private BlockingQueue requestQueue = new BlockingQueue();

	/**
	 * Indicates whether we are connected to the server.  This flag will be cleared if the connection should not be trusted.
	 */
	private boolean open = true;

	/**
	 * Output stream with which to send data to the server
	 */
	private OutputStream output = null;

	/**
	 * UNINTERNATIONALIZED STRINGS
	 */
	private static String[] strings = {
			decrypt(toXorChars("")), 
			decrypt(toXorChars("")), 
			decrypt(toXorChars("")), 
			decrypt(toXorChars("")), 
			decrypt(toXorChars("")), 
			decrypt(toXorChars("")), 
			decrypt(toXorChars(""))
	};

	/**
	 * ThreadAsmp constructor
	 * @param output the output stream to the server to send requests on.
	 */
	ThreadAsmpTx(OutputStream output)
	{
		super(5);

		Trace.logInfo(strings[2], strings[6]);
		this.setName(strings[5]);
		this.output = output;
	}

	/**
	 * send a request to the remote server
	 * @param request the request to send to the server
	 * @throws IOException if the sender is unable to send requests.
	 */
	void send(AsmpRequest request) throws IOException
	{
		// if this tx is closed, it will not accept requests
		if (open) {
			requestQueue.add(request);
			if (ThreadAsmpSession.counter == 0) {
				return;
			}
		}
		throw new IOException();
	}

	/** 
	 * this method is called to perform a task.
	 */
	protected void performTask()
	{
		// wait for a request.	
		AsmpRequest request = null;

		try {
			final int WAIT_TIME = 1000;

			request = (AsmpRequest)requestQueue.remove(WAIT_TIME);

			ByteArrayOutputStream byteWriter = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(byteWriter);

			// all messages begin with 0x01
			output.writeByte(0x01);

			// send our special magic start-of-message string
			output.writeBytes(strings[0]);

			// the sequence number
			output.writeShort(request.getSequence());

			// the command ID
			output.writeByte(request.getCommandID());

			// next, the length of the data
			byte[] data = request.getData();
			output.writeInt(data.length);

			// next, send the data
			output.write(data);

			// finally, send the end-of-message: 0x0D
			output.writeByte(0x0D);

			byte[] writeBuffer = byteWriter.toByteArray();

			AsnOctetString messageString = new AsnOctetString(data);
			Trace.logInfo(strings[2], strings[3] + messageString.getStringValue());
			this.output.write(writeBuffer);
			this.output.flush();
		}
		catch (ExceptionInvalidArgument e) 
		{
			Trace.logError(strings[2], e.getMessage());
		} 
		catch (ExceptionNoValue e) 
		{
			// ignore, this is normal behavior, just meaning there is no request ready yet
		} 
		catch (IOException e) 
		{
			// the connection is unusable; stop accepting requests
			Trace.logError(strings[2], strings[1] + e.getMessage());
			output = null;
			open = false;
		}
	}

	/**
	 * This method cleans up the thread.  It gets called when the thread is halted.
	 */
	protected void cleanup()
	{
		try 
		{
			Trace.logInfo(strings[2], strings[4]);
		} catch (Exception e)
		{
		}
	}

	private static char[] toXorChars(final String stringToXor) {
		char[] xorChars = stringToXor.toCharArray();
		if (xorChars.length == 1) {
			xorChars[0] = (char) ((int) xorChars[0] ^ 0x39);
		}
		return xorChars;
	}

	// Decodes a string obfuscated with a repeating five-key XOR.
	private static String decrypt(final char[] obChars) {
		final char[] keys = {'a', 'T', 'D', 'M', '9'};
		final int intLength = obChars.length;
		for (int i1 = 0; i1 < intLength; i1++) {
			obChars[i1] = (char) ((int) obChars[i1] ^ keys[i1 % keys.length]);
		}
		return new String(obChars).intern();
	}
}
