/*
 * Carries one request and reply at a time over an SSLSocket. startSession must come first, since
 * it binds the output stream and wraps the input in the DataInputStream that every send and
 * receive uses. performRequest is the calling side (check, send, read, check the reply) and
 * processRequest the answering side (read, pass to the handler with the peer's IP, send the
 * handler's reply). Both claim the in-progress flag through tryBeginRequest and release it in a
 * finally block.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.SSLSocket;

public class Adsap2Session {
	private SSLSocket socket = null;
	private OutputStream output = null;
	private DataInputStream input = null;
	private boolean requestInProgress = false;
	// Encoded string table, decoded once at class initialization
	private static String[] strings = { decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")) };

	public Adsap2Session(SSLSocket socket) {
		this.socket = socket;
	}

	/**
	 * Both streams are set together by startSession, so either being null means it has not run.
	 */
	public synchronized boolean isSessionStarted() {
		if ((output != null) && (input != null))
			return true;
		return false;
	}

	public synchronized void startSession() throws ExceptionRequestFailed, IOException {
		if (isSessionStarted()) {
			Trace.logError(Adsap2Session.strings[2], Adsap2Session.strings[3]);
			throw new ExceptionRequestFailed();
		}
		output = socket.getOutputStream();
		input = new DataInputStream(socket.getInputStream());
	}

	public synchronized boolean isRequestInProgress() {
		return requestInProgress;
	}

	/**
	 * Synchronized so the check and set of the flag happen as one step; a true argument fails when
	 * a request is already running, and a false argument clears the flag.
	 */
	private synchronized boolean tryBeginRequest(boolean requestInProgress) {
		if (requestInProgress) {
			if (isRequestInProgress()) {
				Trace.logError(Adsap2Session.strings[2], Adsap2Session.strings[4]);
				return false;
			}
			this.requestInProgress = true;
			if (!Adsap2Message.loopBreakFlag) {
				return true;
			}
		}
		this.requestInProgress = false;
		return true;
	}

	/**
	 * A null message or a null serialization raises ExceptionRequestFailed before any byte is
	 * written; the flush pushes the whole message out before the caller blocks on the reply.
	 */
	private void sendMessage(Adsap2Message message) throws ExceptionRequestFailed, IOException {
		if (message == null) {
			Trace.logError(Adsap2Session.strings[2], Adsap2Session.strings[1]);
			throw new ExceptionRequestFailed();
		}
		byte bytes[] = message.toByteArray();
		if (bytes == null) {
			Trace.logError(Adsap2Session.strings[2], Adsap2Session.strings[0]);
			throw new ExceptionRequestFailed();
		}
		output.write(bytes);
		output.flush();
	}

	private Adsap2Message receiveMessage() throws ExceptionRequestFailed, IOException {
		return Adsap2Message.readMessage(input);
	}

	public Adsap2Message performRequest(Adsap2Message request) throws ExceptionRequestFailed, IOException {
		Adsap2Message reply = null;
		if (request == null) {
			Trace.logError(Adsap2Session.strings[2], Adsap2Session.strings[7]);
			throw new ExceptionRequestFailed();
		}
		// The flag is taken before the request is validated, so every later exit, including a
		// rejected request, passes through the finally that clears it.
		if (!tryBeginRequest(true)) {
			Trace.logError(Adsap2Session.strings[2], Adsap2Session.strings[9]);
			throw new ExceptionRequestFailed();
		}
		try {
			if (!request.isValid()) {
				Trace.logError(Adsap2Session.strings[2], Adsap2Session.strings[6]);
				throw new ExceptionRequestFailed();
			}
			sendMessage(request);
			reply = receiveMessage();
			// isReplyValid decides whether the reply matches this request; on a mismatch both
			// command ids go to the log.
			if (!request.isReplyValid(reply)) {
				Trace.logError(Adsap2Session.strings[2], Adsap2Session.strings[5] + request.getCommandId() + Adsap2Session.strings[8] + Adsap2Session.strings[10] + reply.getCommandId() + "");
				throw new ExceptionRequestFailed();
			}
		} finally {
			tryBeginRequest(false);
		}
		return reply;
	}

	public void processRequest(InterfaceAdsap2RequestHandler requestHandler) throws ExceptionRequestFailed, ExceptionNotSupported, IOException {
		if (requestHandler == null) {
			Trace.logError(Adsap2Session.strings[2], Adsap2Session.strings[12]);
			throw new ExceptionRequestFailed();
		}
		if (!tryBeginRequest(true)) {
			Trace.logError(Adsap2Session.strings[2], Adsap2Session.strings[9]);
			throw new ExceptionRequestFailed();
		}
		try {
			Adsap2Message request = receiveMessage();
			// Textual address of the connected peer, passed to the handler together with the
			// request.
			String ipAddress = this.socket.getInetAddress().getHostAddress();
			Trace.logInfo(Adsap2Session.strings[2], Adsap2Session.strings[13]);
			Adsap2Message reply = requestHandler.handleRequest(ipAddress, request);
			Trace.logInfo(Adsap2Session.strings[2], Adsap2Session.strings[11]);
			// A null reply from the handler fails in sendMessage with ExceptionRequestFailed and
			// nothing is sent.
			sendMessage(reply);
		} finally {
			tryBeginRequest(false);
		}
	}

	private static char[] unmask(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x25;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 74;
				break;
			case 1:
				key = 85;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 14;
				break;
			default:
				key = 37;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
