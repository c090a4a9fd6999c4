/*
 * Binds one non-blocking socket to a selector and attaches itself to the key, so a selector loop
 * can call handle when the socket is ready. Incoming bytes go into a caller-supplied read buffer
 * that is kept in read mode between calls. Outgoing data is either the base write buffer or byte
 * arrays queued by write, sent one at a time. Read and write interest are recomputed after each
 * change, so the selector only wakes for work the buffers can take.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

public class SocketAttachment {
    /**
     * Buffers waiting behind the one in flight; this list is also the monitor that guards the
     * swaps of writeBuffer.
     */
    private LinkedList pendingWrites;
    private ByteBuffer readBuffer;
    private ByteBuffer baseWriteBuffer;
    /**
     * Points either at baseWriteBuffer or at the queued buffer currently being drained.
     */
    private ByteBuffer writeBuffer;
    SocketChannel channel;
    SelectionKey key;
    /**
     * Caller-supplied monitor held while a writing thread changes interest ops.
     */
    private Object lock;
    private static final String[] strings = {Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars("")),
            Strings.unscrambleToString(Strings.toScrambledChars(""))};

    static class Strings {
        Strings() {
        }

        private static char[] toScrambledChars(String str) {
            char[] chars = str.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x11);
            }
            return chars;
        }

        private static String unscrambleToString(char[] chars) {
            int len = chars.length;
            for (int i = 0; i < len; i++) {
                char c = chars[i];
                int i2 = i % 5;
                chars[i] = (char) (c ^ (i2 != 0 ? i2 != 1 ? i2 != 2 ? i2 != 3 ? 17 : 46 : 7 : 71 : 11));
            }
            return new String(chars).intern();
        }
    }

    public SocketAttachment(SocketChannel channel, Selector selector, Object lockObj, ByteBuffer readBuffer, ByteBuffer writeBuffer) throws IOException {
        this.pendingWrites = new LinkedList();
        // Must come before register, since SelectableChannel.register rejects blocking channels.
        channel.configureBlocking(false);
        this.channel = channel;
        this.readBuffer = readBuffer;
        this.baseWriteBuffer = writeBuffer;
        this.writeBuffer = this.baseWriteBuffer;
        this.lock = lockObj;
        register(selector);
    }

    /**
     * Cancels any previous key, registers with no interest and this object as the attachment, then
     * sets interest from the current buffer state.
     */
    void register(Selector selector) throws IOException {
        Trace.logInfo(strings[8], strings[6] + this.channel + " " + selector + " " + this.key);
        if (this.key != null) {
            try {
                this.key.cancel();
            } catch (Exception e) {
            }
        }
        this.key = this.channel.register(selector, 0, this);
        Trace.logInfo(strings[5], strings[7] + this.channel + " " + this.key);
        updateReadInterest();
        updateWriteInterest();
    }

    public void close() {
        try {
            this.key.attach((Object) null);
        } catch (Exception ex) {
        }
        this.readBuffer = null;
        this.baseWriteBuffer = null;
        this.writeBuffer = null;
        try {
            this.key.cancel();
        } catch (Exception ex2) {
        }
        try {
            this.channel.close();
        } catch (Exception ex3) {
        }
    }

    public void write(byte[] data) {
        synchronized (this.pendingWrites) {
            this.pendingWrites.addLast(ByteBuffer.wrap(data));
            // A new buffer goes straight into flight only when it is the sole queued item and the
            // base buffer is current; otherwise doWrite takes it once the current one drains.
            if (this.pendingWrites.size() == 1) {
                if (this.writeBuffer == this.baseWriteBuffer) {
                    this.writeBuffer = (ByteBuffer) this.pendingWrites.removeFirst();
                }
            }
        }
        synchronized (this.lock) {
            // Wakes the selector so a select that is already blocked picks up the new write
            // interest.
            this.key.selector().wakeup();
            try {
                updateWriteInterest();
            } catch (CancelledKeyException e) {
                Trace.logError(strings[0], strings[1], e);
            }
        }
    }

    final void updateWriteInterest() {
        if (this.writeBuffer.hasRemaining()) {
            // 4 is OP_WRITE; -5 has every bit set except 4, so the else branch clears it.
            this.key.interestOps(this.key.interestOps() | 4);
        } else {
            this.key.interestOps(this.key.interestOps() & (-5));
        }
    }

    final void updateReadInterest() {
        // The buffer is kept flipped, so a limit at capacity with position 0 means it is full of
        // unconsumed bytes; OP_READ (1) stays cleared until the consumer frees space.
        if (this.readBuffer.limit() == this.readBuffer.capacity() && this.readBuffer.position() == 0) {
            this.key.interestOps(this.key.interestOps() & (-2));
        } else {
            this.key.interestOps(this.key.interestOps() | 1);
        }
    }

    ByteBuffer getReadBuffer() {
        return this.readBuffer;
    }

    ByteBuffer getWriteBuffer() {
        // Returns the base buffer, not the queued one in flight.
        return this.baseWriteBuffer;
    }

    void setReadBuffer(ByteBuffer nbuf) {
        this.readBuffer = nbuf;
    }

    void setWriteBuffer(ByteBuffer nbuf) {
        synchronized (this.pendingWrites) {
            ByteBuffer obuf = this.baseWriteBuffer;
            this.baseWriteBuffer = nbuf;
            // A queued buffer already in flight keeps sending, and doWrite falls back to the new
            // base once it drains.
            if (obuf == this.writeBuffer) {
                this.writeBuffer = this.baseWriteBuffer;
            }
        }
    }

    void doWrite() throws IOException {
        if ((this.key.readyOps() & 4) != 0) {
            int n = this.channel.write(this.writeBuffer);
            // Stops after the first write of 1024 bytes or fewer, including a write of 0.
            while (n > 1024) {
                n = this.channel.write(this.writeBuffer);
            }
            // A drained queued buffer is replaced by the next queued one, or by the base buffer
            // when the queue is empty; the base buffer itself is never swapped out here.
            if (!this.writeBuffer.hasRemaining() && this.writeBuffer != this.baseWriteBuffer) {
                synchronized (this.pendingWrites) {
                    if (this.pendingWrites.size() == 0) {
                        this.writeBuffer = this.baseWriteBuffer;
                    } else {
                        this.writeBuffer = (ByteBuffer) this.pendingWrites.removeFirst();
                    }
                }
            }
            updateWriteInterest();
        }
    }

    void doRead() throws IOException {
        if ((this.key.readyOps() & 1) != 0) {
            // compact moves unread bytes to the front and switches to write mode, so the read
            // appends after them.
            this.readBuffer.compact();
            int n = this.channel.read(this.readBuffer);
            // End of stream reaches the caller of handle as an IOException.
            if (n == -1) {
                Trace.logError(strings[4], strings[2]);
                throw new IOException(strings[3]);
            }
            while (n > 1024) {
                n = this.channel.read(this.readBuffer);
            }
            // flip returns to read mode, with position 0 and limit at the end of the data, for the
            // consumer and for updateReadInterest.
            this.readBuffer.flip();
            updateReadInterest();
        }
    }

    void handle() throws IOException {
        // Flushes output before reading; each step acts only if its ready bit is set on the key.
        doWrite();
        doRead();
    }
}
