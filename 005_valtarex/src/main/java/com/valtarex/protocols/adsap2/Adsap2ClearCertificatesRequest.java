/*
 * ADSAP 2 Clear Certificates request, command id 2, which carries no fields. isValid fails as soon
 * as any field is present. isReplyValid accepts only a non-null reply with command id 130 that
 * also passes the reply's own isValid.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

import java.util.Vector;

/**
 *  ADSAP 2 Clear Certificates request message
 */
public class Adsap2ClearCertificatesRequest extends Adsap2Message {

	// Encoded trace categories and messages
	private static final String[] TRACE_STRINGS = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
	
	protected Adsap2ClearCertificatesRequest() {
		super(2, null);
	}

	/**
	 * Builds the message from a received field list. isValid rejects it if that list gives it any
	 * fields.
	 */
	protected Adsap2ClearCertificatesRequest(Vector fieldList) {
		super(2, fieldList);
	}

	@Override
	public boolean isValid() {
		if (getNumberOfFields() > 0) {
			Trace.logError(TRACE_STRINGS[0], TRACE_STRINGS[1]);
			return false;
		}
		return true;
	}

	@Override
	public boolean isReplyValid(Adsap2Message reply) {
		Trace.logInfo(TRACE_STRINGS[2], TRACE_STRINGS[6]);
		if (reply == null) {
			Trace.logError(TRACE_STRINGS[3], TRACE_STRINGS[4]);
			return false;
		}
		// Any other reply id is logged with its value and rejected before the reply's own
		// validation runs.
		if (reply.getCommandId() != 130) {
			Trace.logError(TRACE_STRINGS[7], TRACE_STRINGS[5] + reply.getCommandId() + "");
			return false;
		}
		return (reply.isValid());
	}
	
	public static Adsap2ClearCertificatesRequest createClearCertificatesRequest() {
		return new Adsap2ClearCertificatesRequest();
	}
	
	/**
	 * Applies key 127 to the first char only when the input has fewer than two chars, before
	 * decodeString runs.
	 */
	private static char[] decodeChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= (char)127;
		}
		return chars;
	}
	
	/**
	 * Uses the same index mod 5 scheme as the handler, with keys 110, 85, 86, 122, 127. For
	 * example, index 6 gives 6 mod 5 = 1, so it uses 85.
	 */
	private static String decodeString(char[] encoded) {
		for (int i = 0, l = encoded.length; i < l; i++) {
			switch (i % 5) {
			case 0:
				encoded[i] ^= (char)110;
				break;
			case 1:
				encoded[i] ^= (char)85;
				break;
			case 2:
				encoded[i] ^= (char)86;
				break;
			case 3:
				encoded[i] ^= (char)122;
				break;
			default:
				encoded[i] ^= (char)127;
				break;
			}
		}
		return new String(encoded).intern();
	}
}
