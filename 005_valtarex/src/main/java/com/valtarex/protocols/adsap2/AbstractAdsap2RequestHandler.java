/*
 * Base ADSAP 2 request handler whose per-command hooks subclasses override. handleRequest rejects
 * a null or invalid message, switches on the command id, and casts the request to that command's
 * subtype before calling its hook. Trace text comes from a static table that is XOR-decoded once,
 * when the class loads.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

public abstract class AbstractAdsap2RequestHandler implements InterfaceAdsap2RequestHandler {
	
	// Encoded trace categories and messages
	private static final String[] TRACE_STRINGS = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

	/**
	 * The default supplies no certificates, so callers must cope with a null array.
	 */
	@Override
	public X509Certificate[] getCertificates(String ipAddress) {
		// no certificates by default
		return null;
	}

	@Override
	public void serverStopped() {
		// Only logs the stop, since this base class keeps no state of its own.
		Trace.logInfo(TRACE_STRINGS[7], TRACE_STRINGS[6]);
	}
	
	@Override
	public Adsap2Message handleRequest(String ip, Adsap2Message request) throws ExceptionRequestFailed, ExceptionNotSupported {
		Adsap2Message response;
		if (request == null) {
			Trace.logError(TRACE_STRINGS[3], TRACE_STRINGS[2]);
			throw new ExceptionRequestFailed();
		}
		if (request.isValid() == false) {
			Trace.logError(TRACE_STRINGS[5], TRACE_STRINGS[0]);
			throw new ExceptionRequestFailed();
		}
		// Each case casts to the subtype for its id, so a message whose id disagrees with its
		// class throws ClassCastException. For example, Adsap2ClearCertificatesRequest passes id
		// 2. Any id outside 1 to 4 is logged and ends in ExceptionNotSupported.
		switch (request.getCommandId()) {
		default:
			Trace.logError(TRACE_STRINGS[4], TRACE_STRINGS[1] + request.getCommandId() + "");
			throw new ExceptionNotSupported();
		case 1:
			response = handleSetCertificatesRequest(ip, (Adsap2SetCertificatesRequest) request);
			break;
		case 2:
			response = handleClearCertificatesRequest(ip, (Adsap2ClearCertificatesRequest) request);
			break;
		case 3:
			response = handlePreAuthorizeRequest(ip, (Adsap2PreauthorizeRequest) request);
			break;
		case 4:
			response = handleAuthorizeRequest(ip, (Adsap2AuthorizeRequest) request);
			break;
		}
		return response;
	}
	
	/**
	 * The default hooks ignore ip and request and return a reply with status 256. Override them to
	 * act on the message.
	 */
	protected Adsap2StatusReply handleSetCertificatesRequest(String ip, Adsap2SetCertificatesRequest request) throws ExceptionRequestFailed {
		return Adsap2StatusReply.createSetCertificatesReply(256);
	}
	
	protected Adsap2StatusReply handleClearCertificatesRequest(String ip, Adsap2ClearCertificatesRequest request) throws ExceptionRequestFailed {
		return Adsap2StatusReply.createClearCertificatesReply(256);
	}
	
	protected Adsap2PreauthorizeReply handlePreAuthorizeRequest(String ip, Adsap2PreauthorizeRequest request) throws ExceptionRequestFailed {
		return Adsap2PreauthorizeReply.createPreauthorizeReply(256);
	}
	
	protected Adsap2AuthorizeReply handleAuthorizeRequest(String ip, Adsap2AuthorizeRequest request) throws ExceptionRequestFailed {
		return Adsap2AuthorizeReply.createAuthorizeReply(256);
	}
	
	/**
	 * Applies key 35 to the first char only when the input has fewer than two chars. xorDecode
	 * then XORs that char again with 111.
	 */
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= (char)35;
		}
		return chars;
	}
	
	/**
	 * Decodes in place by XORing each char with a key picked by index mod 5 (111, 101, 57, 5, 35).
	 * For example, index 7 gives 7 mod 5 = 2, so it uses 57. The result is interned, so equal
	 * strings share one instance.
	 */
	private static String xorDecode(char[] encoded) {
		for (int i = 0, l = encoded.length; i < l; i++) {
			switch (i % 5) {
			case 0:
				encoded[i] ^= (char)111;
				break;
			case 1:
				encoded[i] ^= (char)101;
				break;
			case 2:
				encoded[i] ^= (char)57;
				break;
			case 3:
				encoded[i] ^= (char)5;
				break;
			default:
				encoded[i] ^= (char)35;
				break;
			}
		}
		return new String(encoded).intern();
	}
}
