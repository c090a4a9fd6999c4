/*
 * Connects to a proxy server over a blocking socket channel and starts a worker thread that runs a
 * selector loop. openServerSocket and openSocket send an open-tunnel request (command 1) and block
 * on the object monitor until the worker stores a reply with command 129, the worker stops, or the
 * constructor timeout passes; the reply's two status bytes become statusCode. A zero status opens
 * the tunnel. In listening mode the worker binds a local listener, accepts one peer and relays
 * bytes both ways. Otherwise the connection is handed back as a blocking Socket and the worker
 * stops.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class ProxyClient implements Runnable {
    public static final int INITIAL_BUFFER_SIZE = 2 * 1024;
    public static final int MAX_BUFFER_SIZE = 256 * 1024;
    /**
     * select waits at most 60 s, so the loop re-checks worker even when nothing wakes the
     * selector.
     */
    public static final long SELECT_TIMEOUT = 60000;
        
    /**
     * Read into on every call of processIncoming until complete, then replaced so the next reply
     * starts fresh.
     */
    private ProxyPacket incomingPacket = new ProxyPacket();
    private int statusCode = 0;
    /**
     * requestStatus detects a new reply by a change of this reference, not by its content.
     */
    private ProxyPacket lastReply = null;
    
    /**
     * Set by the open method before sending; the worker reads it when a success reply arrives to
     * choose listener or handover mode.
     */
    private boolean listening = false;
    
    private Thread worker;
    
    /**
     * Once true, selected keys are relayed instead of parsed, and further requestStatus calls
     * throw.
     */
    private boolean tunnelOpen = false;
    private ServerSocketChannel serverChannel; 
    private SocketChannel tunnelChannel;
    private SocketAttachment clientAttachment;
    private SocketAttachment peerAttachment;
    private Selector selector = null;
	/**
	 * Serialises requestStatus, so at most one request at a time is waiting on lastReply.
	 */
	private Object connectLock = new Object();
    private Object selectorLock = new Object();
	/**
	 * Bounds both the socket read timeout and the wait for a reply; 0 means no limit.
	 */
	private int timeoutMillis;

    // encoded log and exception messages
    private static String[] messages = {
            decode(encode("")), decode(encode("")),
            decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")), decode(encode("")), decode(encode(""))};
    
    public ProxyClient(String remoteHost, int remotePort, int timeoutMillis) throws IOException {
        this.timeoutMillis = timeoutMillis;
    	final SocketChannel socketChannel = SocketChannel.open();
        socketChannel.socket().setTcpNoDelay(true);
        socketChannel.socket().setKeepAlive(true);
        socketChannel.configureBlocking(true);
        if (timeoutMillis != 0) {
        	socketChannel.socket().setSoTimeout(timeoutMillis);
        }
        
        socketChannel.connect(new InetSocketAddress(remoteHost, remotePort));
        // In blocking mode connect returns only when connected or throws, so this check normally
        // passes.
        if (!socketChannel.finishConnect()) {
            throw new IOException(messages[3]);
        }
        
        selector = Selector.open();

        // Both buffers start flipped, with position and limit 0, so nothing counts as readable
        // until data is put in.
        clientAttachment = new SocketAttachment(
            socketChannel, 
            selector, 
            selectorLock,
            (ByteBuffer) ByteBuffer.allocateDirect(INITIAL_BUFFER_SIZE).flip(),
            (ByteBuffer) ByteBuffer.allocateDirect(INITIAL_BUFFER_SIZE).flip()
        );
        
        // Started last so that selector and clientAttachment exist before run uses them.
        worker = new Thread(this, messages[2] + remoteHost + "" + remotePort + "");
        worker.start();
    }

    public int getLastStatusCode() {
        return statusCode;
    }

    public int openServerSocket(long timeoutMillis) throws IOException {
        listening = true;
        requestStatus(timeoutMillis);
        
        // This is -1 when the status was non-zero, because the worker binds serverChannel only on
        // a success reply.
        return serverChannel == null ? -1 : serverChannel.socket().getLocalPort();
    }
    
    public Socket openSocket(long timeoutMillis) throws IOException {
        listening = false;
        requestStatus(timeoutMillis);

        return tunnelChannel == null ? null : new ChannelSocket(tunnelChannel);
    }
    
    private final void requestStatus(long timeoutMillis) throws IOException {
    	synchronized (connectLock) {
    		if (tunnelOpen) {
    			Trace.logError(messages[6], messages[5]);
                throw new IOException(messages[5]);
    		}
	        final ProxyPacket request = new ProxyPacket(1);
	        // The value is sent as minimal big-endian two's-complement bytes: 5000 becomes 0x13
	        // 0x88. ProxyConnection reads field 1 of command 1 back with new BigInteger(data) as
	        // its session key.
	        request.addField(1, java.math.BigInteger.valueOf(timeoutMillis).toByteArray());
	        
	        synchronized (this) {
	            // Captured before the write, so a reply stored after the write is seen as a
	            // different reference.
	            final ProxyPacket refReply = lastReply;
	            // The deadline comes from the constructor timeout, not from the argument.
	            final long deadline = System.currentTimeMillis() + this.timeoutMillis;

	            clientAttachment.write(request.toByteArray());
	            
	            // A new reply whose command is not 129 does not end the wait; the loop goes on
	            // until a 129 reply, a stopped worker, or the deadline.
	            while (
	                    (worker != null) 
	                    && ((this.lastReply == refReply) || (this.lastReply.getCmd() != 129))
	                    && ((this.timeoutMillis <= 0) || (System.currentTimeMillis() < deadline))
	            ) {	
	                try {
	                    // Math.max(1, ...) keeps a spent remainder from becoming wait(0), which
	                    // would block with no limit.
	                    wait(this.timeoutMillis > 0 ? Math.max(1, deadline - System.currentTimeMillis()) : 0);
	                } catch (InterruptedException ex) {
	                }
	            }
	            
	            // Reached with no 129 reply when the worker has stopped or the deadline has
	            // passed.
	            if ((this.lastReply == refReply) || (this.lastReply.getCmd() != 129)) {
	                Trace.logError(
	                    messages[6], 
	                    messages[7] + worker + messages[4]
	                );
	                throw new IOException(messages[8]);
	            }
	            final byte[] statusBytes = lastReply.getField(1);
	            // The two bytes are combined as an unsigned big-endian value: {1,1} gives 257,
	            // which ProxyConnection sends on failure, and {0,0} gives 0, meaning success.
	            statusCode = ((statusBytes[0] & 0xff) << 8) + (statusBytes[1] & 0xff); 
	        }
    	}
    } 

    public void stop() {
        Trace.logInfo(
            messages[1], 
            messages[0]
        );

        Thread refWorkerThread = worker; 
        
        // Clearing worker makes run leave its loop at the next check and makes a waiting
        // requestStatus give up. notifyAll wakes that wait, and wakeup ends a blocked select at
        // once.
        worker = null;
        
        synchronized (this) {
            notifyAll();
        }
        
        if (refWorkerThread != null) {
            refWorkerThread.interrupt();
        }
        
        if (selector != null) {
            selector.wakeup();
        }
    }
    
    public void run() {
        try {
        	// Starting at 1 means one empty select is not enough to replace the selector; it takes
        	// two in a row.
        	int previousSelectCount = 1;

            Thread currentThread = Thread.currentThread();
            
            while (true) {
                // The loop ends when stop has cleared worker or worker names a different thread.
                if (worker == currentThread) {
                } else {
                    break;
                }
                
                // The empty block makes the worker wait for any thread holding selectorLock before
                // selecting again; the same lock object is also given to every SocketAttachment.
                synchronized (selectorLock) {
                }
                
                final long startMillis = System.currentTimeMillis(); 
                final int selectCount = selector.select(SELECT_TIMEOUT);
                final long endMillis = System.currentTimeMillis();

                
                for (
                    Iterator it = selector.selectedKeys().iterator(); 
                    it.hasNext();
                ) {
                    final SelectionKey key = (SelectionKey) it.next();
                    final Object attachment = key.attachment();

                    // Removing the key from the selected set keeps it from being handled again
                    // after the next select.
                    it.remove();
                    
                    final SelectableChannel channel = key.channel(); 
                    if (channel instanceof ServerSocketChannel) {
                        final SocketChannel newSocketChannel = ((ServerSocketChannel) channel).accept();
                        if (newSocketChannel != null) {
                            newSocketChannel.socket().setTcpNoDelay(true);
                            newSocketChannel.socket().setKeepAlive(true);
                            
                            // The client attachment's buffers are passed in swapped order, so the
                            // two attachments share them crosswise and relaying needs no copying
                            // between them.
                            peerAttachment = new SocketAttachment(
                                newSocketChannel,
                                selector, 
                                selectorLock,
                                clientAttachment.getWriteBuffer(),
                                clientAttachment.getReadBuffer()
                            );
                            // Only one peer is taken: the accept key is cancelled and the listener
                            // is closed after the first accept.
                            key.cancel();

                            serverChannel.close();
                        }
                    } else {
                        // Until the tunnel opens, any ready key belongs to the server connection
                        // and carries reply bytes.
                        if (!tunnelOpen) {
                            processIncoming();
                        } else if (attachment == clientAttachment) {
                            ProxyHelper.relay(clientAttachment, peerAttachment);
                        } else if (attachment == peerAttachment) {
                            ProxyHelper.relay(peerAttachment, clientAttachment);
                        }
                    }
                }
                
                // a selector that keeps returning immediately with no keys is replaced by a fresh one
                if (
                    (selectCount == 0) 
                    && (previousSelectCount == 0)
                    && (startMillis + 10 > endMillis)
                ) {
                    Trace.logInfo(
                        messages[15],
                        messages[12]
                    );

                    final Selector newSelector = Selector.open();
                    // Every key of the old selector is moved to the new one: SocketAttachment
                    // objects re-register themselves, and other channels keep their interest ops
                    // and attachment.
                    for (Iterator it = selector.keys().iterator(); it.hasNext();) {
                        SelectionKey key = (SelectionKey) it.next();
                        
                        Object attachment = key.attachment();
                        if (attachment instanceof SocketAttachment) {
                            ((SocketAttachment) attachment).register(newSelector);
                        } else {
                            key.channel().register(newSelector, key.interestOps(), key.attachment());
                        }
                    }

                    // The old selector is closed only after the copy, because closing it cancels
                    // its keys.
                    selector.close();
                    selector = newSelector;
                    
                    previousSelectCount = 1;
                } else {
                    previousSelectCount = selectCount;
                }
            }
        } catch (IOException ex) {
            Trace.logError(messages[15], messages[14], ex);
        } finally {
            Trace.logInfo(messages[15], messages[13]);
            
            try {
                // Each close sits in its own try so one failure cannot skip the rest.
                // peerAttachment is null when no peer was ever accepted, and that failure is
                // swallowed too.
                clientAttachment.close();
            } catch (Exception ex) {
            }

            try {
                peerAttachment.close();
            } catch (Exception ex) {
            }

            try {
                selector.close();
            } catch (Exception ex) {
            }

            // Clearing worker and notifying lets a requestStatus still waiting for a reply leave
            // its loop and throw.
            worker = null;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    private void processIncoming() throws IOException {
        clientAttachment.flushWrites();
        
        incomingPacket.read(clientAttachment.channel);
        if (incomingPacket.isComplete()) {
            if (incomingPacket.isValid()) {                        
                synchronized (this) {
                    lastReply = incomingPacket;
                    incomingPacket = new ProxyPacket(); // the next reply is read into a new packet
                    
                    notifyAll();

                    // Success means command 129 with both status bytes equal to 0.
                    if (
                        (lastReply.getCmd() == 129)
                        && (lastReply.getField(1)[0] == 0)
                        && (lastReply.getField(1)[1] == 0)
                    ) {
                        // Set while holding the monitor, and the waiter reacquires it only after
                        // this block ends, so serverChannel or tunnelChannel is already assigned
                        // when requestStatus returns.
                        tunnelOpen = true;
                        
                        if (listening) {
                            serverChannel = ServerSocketChannel.open();
                            serverChannel.configureBlocking(false);
                            // Port 0 lets the system choose a free port, which openServerSocket
                            // then reports.
                            serverChannel.socket().bind(
	                            new InetSocketAddress(messages[11], 0)
	                        );

                            // 16 is SelectionKey.OP_ACCEPT, so the next select reports the peer's
                            // incoming connection.
                            serverChannel.register(selector, 16, null); 
                        } else {
                            // The channel is detached from the attachment before the attachment is
                            // closed, then switched to blocking mode so ChannelSocket can use it
                            // as a plain socket.
                            tunnelChannel = clientAttachment.channel;

                            clientAttachment.channel = null;
                            clientAttachment.close();
                            
                            tunnelChannel.socket().setTcpNoDelay(false);
                            tunnelChannel.configureBlocking(true);

                            // Called from the worker itself, so the selector loop ends after this
                            // pass.
                            stop();
                        }
                    }
                }
            } else {
                Trace.logError(messages[10], messages[9]);
                // A complete but invalid packet ends the worker, and a waiting requestStatus then
                // throws.
                stop();
            }
        }       
    }

    private static char[] encode(final String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x1b);
        }
        return result;
    }

    private static String decode(final char[] chars) {
        for (int i = 0, n; ((n = chars.length) > i); i++) {
            chars[i] = (char) (chars[i] ^ new int[]{0x3e, 0x2c, 0x64, 0x5b, 0x1b}[i % 5]);
        }
        return new String(chars).intern();
    }
}
