/*
 * Models the preauthorize reply, command id 131, built on Adsap2StatusReply, whose status value
 * decides which other fields must be present. Four createPreauthorizeReply overloads each accept
 * only the status codes that fit their arguments, then add the status as field 1 followed by
 * username (2), preemption level (3) and session state (4) as needed. isValid applies the same
 * status-to-field rules to a received reply, and Adsap2PreauthorizeRequest.isReplyValid relies on
 * it.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
 * Preauthorize reply of the ADSAP-2 protocol.
 */
public class Adsap2PreauthorizeReply extends Adsap2StatusReply {
	protected Adsap2PreauthorizeReply(Vector fields) {
		super(131, fields);
	}

	public String getUsername() throws ExceptionRequestFailed {
		return (getFieldDataUTF(2));
	}

	public int getPreemptionLevel() throws ExceptionRequestFailed {
		return (getFieldDataByte(3));
	}

	public int getSessionState() throws ExceptionRequestFailed {
		return (getFieldDataByte(4));
	}

	/**
	 * Rules: statuses 0 and 256 allow only one field, 257 needs fields 3 and 4, 258 needs field 3,
	 * 261 needs field 2, and any other status passes. Failing to read the status makes the reply
	 * invalid.
	 */
	public boolean isValid() {
		Trace.logInfo(strings[0],strings[10]);

		int status;
		try {
			status = getStatus();
		} catch (ExceptionRequestFailed e) {
			Trace.logError(strings[0], strings[6]);

			return false;
		}
		// statuses 0 and 256 carry only the status field
		if ((status == 0 || status == 256) && getNumberOfFields() > 1) {
			Trace.logError(strings[0], strings[8]);
			
			return false;
		}
		if (status == 257 && (!isFieldAvailable(3) 
			|| !isFieldAvailable(4))) {
			Trace.logError(strings[0],strings[5]);

			return false;
		}
		if (status == 258
			&& !isFieldAvailable(3)) {
			Trace.logError(strings[0],strings[9]);

			return false;
		}
		if (status == 261
			&& !isFieldAvailable(2)) {
			Trace.logError(strings[0],strings[7]);
			
			return false;
		}

		return true;
	}

	/**
	 * Accepts only values 0 to 3. Example: 2 & ~3 = 0 passes, while 6 & ~3 = 4 fails; negative
	 * values have high bits set and fail too.
	 */
	private static boolean isValidSessionState(int sessionState) {
		// only the two lowest bits may be set
		if ((sessionState & ~3) == 0) {
			Trace.logInfo(strings[0], strings[3]	+ sessionState + "");

			return true;
		}
		Trace.logInfo(strings[0],	 strings[4]
			 + sessionState + "");

		return false;
	}

	/**
	 * Status-only reply; accepts only 0 and 256, which isValid limits to a single field.
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int status)
			throws ExceptionRequestFailed {
		Vector fields;

		if (status != 0 && status != 256) {
			Trace.logError(strings[0],
				strings[1]	+ status + "");
			
			throw (new ExceptionRequestFailed());
		}

		fields = new Vector();

		fields.add(MessageField.createMessageFieldShort(1, status));
		return (new Adsap2PreauthorizeReply(fields));
	}

	/**
	 * Reply for status 261, which must carry the username in field 2.
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int status,
			String username) throws ExceptionRequestFailed {
		Vector fields;

		if (status != 261) {
			Trace.logError(strings[0],
				strings[1]	 + status + "");
			
			throw (new ExceptionRequestFailed());
		}

		fields = new Vector();

		fields.add(MessageField.createMessageFieldShort(1, status));
		fields.add(MessageField.createMessageFieldUTF(2, username));

		return (new Adsap2PreauthorizeReply(fields));
	}

	/**
	 * Reply for status 257 with fields 3 and 4; the session state must pass isValidSessionState,
	 * and the preemption level is not range-checked here.
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int status,
			int preemptionLevel, int sessionState) throws ExceptionRequestFailed {
		Vector fields;

		if (status != 257) {
			Trace.logError(strings[0],
				strings[1]	 + status + "");
			
			throw (new ExceptionRequestFailed());
		}
		if (!isValidSessionState(sessionState)) {
			Trace.logError(strings[0],strings[2]
				+ sessionState + "");
			
			throw (new ExceptionRequestFailed());
		}

		fields = new Vector();

		fields.add(MessageField.createMessageFieldShort(1, status));
		fields.add(MessageField.createMessageFieldByte(3,
			preemptionLevel));
		fields.add(MessageField.createMessageFieldByte(
			4, sessionState));

		return (new Adsap2PreauthorizeReply(fields));
	}

	/**
	 * Reply for status 258 with only the preemption level in field 3.
	 */
	public static Adsap2PreauthorizeReply createPreauthorizeReply(int status,
			int preemptionLevel) throws ExceptionRequestFailed {
		Vector fields;

		if (status != 258) {
			Trace.logError(strings[0],
				strings[1]	 + status + "");
			
			throw (new ExceptionRequestFailed());
		}

		fields = new Vector();

		fields.add(MessageField.createMessageFieldShort(1, status));
		fields.add(MessageField.createMessageFieldByte(3,
			preemptionLevel));

		return (new Adsap2PreauthorizeReply(fields));
	}

	/**
	 * Only a one-char input is XORed, with 71; the result goes on to decodeString.
	 */
	private static char[] decodeChars(String charString) {
		char[] output = charString.toCharArray();

		if (output.length == 1)
			output[0] ^= 71;
		return output;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions and interns the result.
	 */
	private static String decodeString(char[] encrypted) {
		int outputLength = encrypted.length;
		char[] output = encrypted;
		for (int a = 0; a < outputLength; a++) {
			output[a] ^= ((a % 5 == 0) ? 7 : ((a % 5 == 1) ? 14 : ((a % 5 == 2) ? 9 : ((a % 5 == 3) ? 83 : 71))));
		}

		return (new String(output)).intern();
	}

	/* Encoded strings, decoded at class initialization */

	private static String[] strings = { 
	
		// 0
		decodeString(decodeChars("")),

		// 1
		decodeString(decodeChars("")),

		// 2
		decodeString(decodeChars("")),

		// 3
		decodeString(decodeChars("")),

		// 4
		decodeString(decodeChars("")),

		// 5
		decodeString(decodeChars("")),

		// 6
		decodeString(decodeChars("")),

		// 7
		decodeString(decodeChars("")),

		// 8
		decodeString(decodeChars("")),

		// 9
		decodeString(decodeChars("")),

		// 10
		decodeString(decodeChars("")) };

}
