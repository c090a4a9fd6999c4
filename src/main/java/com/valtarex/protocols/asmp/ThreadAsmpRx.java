package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.DataInputStream;
import java.util.ResourceBundle;

/**
 * This class represents a thread that continuously receives messages from the server
 */
public class ThreadAsmpRx extends ThreadContinuous
{
	/**
	 * The amount of time to sleep in between messages
	 */
	public static final long MSGLOOP_SLEEP_TIME = 5;

	private int pendingCount = 0;

	/**
	 * Requests that have been received and are waiting to be taken.
	 */
	private BlockingQueue requestQueue = new BlockingQueue();

	/**
	 * Input stream for the connection
	 */
	private DataInputStream input = null;

	/**
	 * <code>true</code> if we are currently connected to the server.
	 */
	private boolean connected = false;

	/**
	 * The session that owns this thread
	 */
	private ThreadAsmpSession session = null;

	// Loads the message bundle; each string can be accessed by its key
	static{
        messages = ResourceBundle.getBundle(decrypt(toXorChars("")));
	}

	/**
	 * Internationalized strings
	 */
	static ResourceBundle messages;
	
	/**
	 * UNINTERNATIONALIZED STRINGS (DO NOT TRANSLATE)
	 */
	private static String[] strings = {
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
			decrypt(toXorChars("")), 
			decrypt(toXorChars("")), 
			decrypt(toXorChars(""))
	};

	/**
	 * ThreadAsmp constructor
	 * @param session the session that owns this thread
	 * @param input the connected server to receive from
	 */
	ThreadAsmpRx(ThreadAsmpSession session, DataInputStream input)
	{
		super(MSGLOOP_SLEEP_TIME);
		Trace.logInfo(strings[16], strings[24]);
		this.setName(strings[23]);
		this.input = input;
		this.session = session;
		connected = true;
	}

	/**
	 * Get the next request from this receiver
	 * @return an AsmpRequest
	 * @throws ExceptionNoValue if no request could be taken from the queue
	 */
	AsmpRequest nextRequest() throws ExceptionNoValue
	{
		AsmpRequest request = null;

		try 
		{
			final int WAIT_TIME = 1000;
			request = (AsmpRequest)requestQueue.remove(WAIT_TIME);
		} catch (ExceptionInvalidArgument e){
			Trace.logError(strings[16], e.getMessage(), e);

			throw new ExceptionNoValue();
		}

		return request;
	}

	/** 
	 * this method is called to perform a task.
	 */
	protected void performTask()
	{
		try {
			int sequence;
			int command;
			int messageLength;
			int messageEndByte;
			byte[] messageBuffer;

			Trace.logInfo(strings[16], strings[15]);

			// Message layout:
			// 1 byte		start of message, 0x01
			// 4 bytes		magic signature
			// 2 bytes		sequence number
			// 1 byte		command ID
			// 4 bytes		payload length
			// n bytes		payload
			// 1 byte		end of message, 0x0D

			// start of message
			int b = input.readByte();
			if (b != 0x01){
				return;
			}

			Trace.logInfo(strings[16], strings[10]);

			// magic signature
			Trace.logInfo(strings[16], strings[20]);
			byte[] header = new byte[4];
			input.readFully(header, 0,header.length);

			String messageStart = new String(header);
			Trace.logInfo(strings[16], strings[11] + messageStart);
			if (!messageStart.equalsIgnoreCase(strings[0])){
				Trace.logError(strings[16], strings[17]);
				return;
			}
			Trace.logInfo(strings[16], strings[1]);

			// Sequence number
			sequence = input.readUnsignedShort();
			Trace.logInfo(strings[16], strings[14] + sequence);

			// Command
			Trace.logInfo(strings[16], strings[2]);
			command = input.readUnsignedByte();
			Trace.logInfo(strings[16], strings[12] + command);

			// Get message length
			Trace.logInfo(strings[16], strings[8]);
			messageLength = input.readInt();
			Trace.logInfo(strings[16], strings[7] + messageLength);

			// check the length
			if (messageLength > 262144) {
				Trace.logError(strings[16], strings[5]);
				return;
			}

			// next, read the message body
			Trace.logInfo(strings[16], strings[21]);

			messageBuffer = new byte[messageLength];
			input.readFully(messageBuffer, 0, messageLength);

			// now, read the message end
			Trace.logInfo(strings[16], strings[13]);

			Trace.logInfo(strings[16], strings[19]);
			messageEndByte = input.readByte();
			if (messageEndByte != 0x0D)
			{
				Trace.logError(strings[16], strings[9] + messageEndByte);
				return;
			}	    
			Trace.logInfo(strings[16], strings[6]);

			// AsnOctetString a lot easier to deal with than a byte[]
			AsmpRequest request = new AsmpRequest(messageBuffer, command, sequence);
			AsnOctetString messageString = new AsnOctetString(messageBuffer);
			Trace.logInfo(strings[16], strings[18] + messageString.getStringValue());
			requestQueue.add(request);
		} catch (Exception e) {

			// A read error or corrupt data ends the connection, unless a backward compatible
			// SSL session is still being set up
			Trace.logInfo(strings[16], strings[3] + e.getMessage());
			session.notifyObserverConnectionLost(messages.getString(strings[4]));
			boolean skipConnectionClose = 	(session.isSslConnection() &&
					session.isBackwardCompatible() && 
					!session.isSessionSetupComplete());
			if (!skipConnectionClose) {
				input = null;
				connected = false;
				stopThread();
			}
		}
	}

	/**
	 * This method cleans up the thread.  It gets called when the thread is halted.
	 */
	protected void cleanup()
	{
		try 
		{
			Trace.logInfo(strings[16], strings[22]);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Returns whether ThreadAsmpRx is connected to a remote device.
	 */
	public boolean isConnected()
	{
		return connected;
	}        
	
	private static char[] toXorChars(final String stringToXor) {
		char[] xorChars = stringToXor.toCharArray();
		if (xorChars.length == 1) {
			xorChars[0] = (char) ((int) xorChars[0] ^ 0x25);
		}
		return xorChars;
	}

	// Decodes a string obfuscated with a repeating five-key XOR.
	private static String decrypt(final char[] obChars) {
		final char[] keys = {'K', '7', '&', 'O', '%'};
		final int intLength = obChars.length;
		for (int i1 = 0; i1 < intLength; i1++) {
			obChars[i1] = (char) ((int) obChars[i1] ^ keys[i1 % keys.length]);
		}
		return new String(obChars).intern();
	}
}
