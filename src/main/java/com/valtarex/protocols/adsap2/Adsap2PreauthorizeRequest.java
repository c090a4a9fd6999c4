/*
 * Builds and checks the preauthorize request, command id 3, whose single field 1 carries the
 * session X509 certificate. createPreauthorizeRequest rejects a null certificate, and isValid only
 * requires field 1 to be present. isReplyValid accepts a reply only if it is non-null, has command
 * id 131 and passes its own isValid, which for messages parsed by Adsap2Message.readMessage is the
 * Adsap2PreauthorizeReply check.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Preauthorize request of the ADSAP-2 protocol.
 */
public class Adsap2PreauthorizeRequest extends Adsap2Message {
	protected Adsap2PreauthorizeRequest(Vector fields) {
		super(3, fields);
	}

	/**
	 * Throws ExceptionRequestFailed if field 1 is missing or does not convert to a certificate.
	 */
	public X509Certificate getSessionCertificate()
			throws ExceptionRequestFailed {
		return (getFieldDataX509Cert(1));
	}

	public boolean isValid() {
		if (!isFieldAvailable(1)) {
			Trace.logError(strings[3], strings[5]);
			
			return false;
		}
		return true;
	}
	
	public boolean isReplyValid(Adsap2Message reply) {
		Trace.logInfo(strings[3], strings[2]);
		
		if(reply == null){
			
		   Trace.logError(strings[3], strings[0]);
		   
		   return false;
		}
		if (reply.getCommandId() != 131){
			
		   Trace.logError(strings[3], strings[1]
				   + reply.getCommandId()+"");
		   
		   return false;
		}
		// Calls the reply's own isValid override, so the status and field rules of the reply class
		// decide the result.
		return (reply.isValid());
	}

	public static Adsap2PreauthorizeRequest createPreauthorizeRequest(
			X509Certificate sessionCertificate) throws ExceptionRequestFailed {
		Vector fields;

		if (sessionCertificate == null) {
			Trace.logError(strings[3],strings[4]);

			throw (new ExceptionRequestFailed());
		}

		fields = new Vector();

		fields.add(MessageField.createMessageFieldX509Cert(
				1, sessionCertificate));

		return (new Adsap2PreauthorizeRequest(fields));
	}

	/**
	 * Only a one-char input is XORed, with 126, before decodeString runs.
	 */
	private static char[] decodeChars(String s) {
		char[] output = s.toCharArray();

		if (output.length == 1)
			output[0] ^= 126;
		return output;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions, then interns the
	 * result.
	 */
	private static String decodeString(char[] encrypted) {
		int outputLength = encrypted.length;
		char[] output = encrypted;
		for (int a = 0; a < outputLength; a++) {
			output[a] ^= ((a % 5 == 0) ? 36 : ((a % 5 == 1) ? 74 : ((a % 5 == 2) ? 46 : ((a % 5 == 3) ? 106 : 126))));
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
		decodeString(decodeChars("")) 
		
		};
}
