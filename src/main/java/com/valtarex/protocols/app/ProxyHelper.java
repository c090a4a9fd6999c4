package com.valtarex.protocols.app;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ProxyHelper {

	public final static int MAX_BUFFER_SIZE = 256 * 1024;

	static boolean isFull(ByteBuffer buf) {
		int cap = buf.capacity();
		return (buf.position() == cap) && (buf.limit() == cap);
	}

	static boolean isEmpty(ByteBuffer buf) {
		int cap = buf.capacity();
		return (buf.position() == 0) && (buf.limit() == cap);
	}

	// When this happens, we're reading from the internet and going into a
	// local buffer, we need to change two things:
	// 1. give us a bigger buffer to read from the internet.
	// 2. give our subordinate a bigger buffer to write locally.
	static void expandReadBuffer(SocketAttachment att, SocketAttachment subAtt) {
		ByteBuffer buffer = att.getReadBuffer();
		int cap = buffer.capacity();
		if (cap < MAX_BUFFER_SIZE) {
			ByteBuffer newBuffer = ByteBuffer.allocateDirect(cap * 2);
			newBuffer.put(buffer);
			newBuffer.flip();
			att.setReadBuffer(newBuffer);
			if (subAtt != null) {
				subAtt.setWriteBuffer(newBuffer);
				subAtt.updateWriteInterest();
			}
			att.updateReadInterest();
		}
	}

	static void expandWriteBuffer(SocketAttachment att, SocketAttachment subAtt) {
		int cap = att.getWriteBuffer().capacity();
		if (cap < MAX_BUFFER_SIZE) {
			ByteBuffer newBuffer = ByteBuffer.allocateDirect(cap * 2);
			newBuffer.flip();
			att.setWriteBuffer(newBuffer);
			if (subAtt != null) {
				subAtt.setReadBuffer(newBuffer);
				subAtt.updateReadInterest();
			}
			att.updateWriteInterest();
		}
	}

	static void relay(SocketAttachment att, SocketAttachment subAtt) throws IOException {

		boolean readFull = isFull(att.getReadBuffer());
		boolean writeEmpty = isEmpty(att.getWriteBuffer());

		att.handle();

		if (readFull && isEmpty(att.getReadBuffer()))
			expandReadBuffer(att, subAtt);
		if (writeEmpty && isFull(att.getWriteBuffer()))
			expandWriteBuffer(att, subAtt);

		if (subAtt != null) {
			subAtt.updateReadInterest();
			subAtt.updateWriteInterest();
		}
	}

}
