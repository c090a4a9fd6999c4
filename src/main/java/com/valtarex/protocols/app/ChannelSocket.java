/*
 * Presents a SocketChannel as a plain Socket. Its streams read and write through a
 * ByteChannelWrapper built around the channel. Every other overridden call is forwarded to the
 * channel's own socket. The superclass Socket created by the implicit super() is never connected,
 * so any Socket method not overridden here acts on that idle instance, not on the channel.
 */
package com.valtarex.protocols.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

class ChannelSocket extends Socket {
	/**
	 * Socket belonging to the channel; it is the target of every forwarded option, state and
	 * lifecycle call.
	 */
	private Socket s;
	/**
	 * Created once in the constructor and shared by every stream returned from getInputStream and
	 * getOutputStream.
	 */
	private ByteChannel wrapper;

	ChannelSocket(SocketChannel sc) {
		s = sc.socket();
		this.wrapper = ChannelSocket.wrapChannel(sc);
	}
	/**
	 * Each call returns a new stream over the same wrapper. Closing any returned stream closes the
	 * wrapper channel.
	 */
	public InputStream getInputStream() throws IOException {
		return Channels.newInputStream(wrapper);
	}
	public OutputStream getOutputStream() throws IOException {
		return Channels.newOutputStream(wrapper);
	}

	/**
	 * The wrapper constructor may throw anything. The catch passes it on unchanged, so a checked
	 * exception can escape without a throws clause.
	 */
	private static ByteChannel wrapChannel(ByteChannel delegate) {
		try {
			return new ByteChannelWrapper(delegate);
		} catch (Throwable t) {
			// Pass on whatever the wrapper threw, checked or not
			throw ChannelSocket.<RuntimeException>rethrowUnchecked(t);
		}
	}

	public int getLocalPort() {
		return s.getLocalPort();
	}
	public int getPort() {
		return s.getPort();
	}
	public int getReceiveBufferSize() throws SocketException {
		return s.getReceiveBufferSize();
	}
	public int getSendBufferSize() throws SocketException {
		return s.getSendBufferSize();
	}
	public int getSoLinger() throws SocketException {
		return s.getSoLinger();
	}
	public int getSoTimeout() throws SocketException {
		return s.getSoTimeout();
	}
	public int getTrafficClass() throws SocketException {
		return s.getTrafficClass();
	}
	/**
	 * Closes only the channel's socket and never calls close on the wrapper. Closing a socket
	 * obtained from a SocketChannel also closes that channel.
	 */
	public void close() throws IOException {
		s.close();
	}
	public void shutdownInput() throws IOException {
		s.shutdownInput();
	}
	public void shutdownOutput() throws IOException {
		s.shutdownOutput();
	}
	public boolean getKeepAlive() throws SocketException {
		return s.getKeepAlive();
	}
	public boolean getOOBInline() throws SocketException {
		return s.getOOBInline();
	}
	public boolean getReuseAddress() throws SocketException {
		return s.getReuseAddress();
	}
	public boolean getTcpNoDelay() throws SocketException {
		return s.getTcpNoDelay();
	}
	public boolean isBound() {
		return s.isBound();
	}
	public boolean isClosed() {
		return s.isClosed();
	}
	public boolean isConnected() {
		return s.isConnected();
	}
	public boolean isInputShutdown() {
		return s.isInputShutdown();
	}
	public boolean isOutputShutdown() {
		return s.isOutputShutdown();
	}
	public void sendUrgentData(int value) throws IOException {
		s.sendUrgentData(value);
	}
	public void setReceiveBufferSize(int size) throws SocketException {
		s.setReceiveBufferSize(size);
	}
	public void setSendBufferSize(int size) throws SocketException {
		s.setSendBufferSize(size);
	}
	public void setSoTimeout(int timeout) throws SocketException {
		s.setSoTimeout(timeout);
	}
	public void setTrafficClass(int value) throws SocketException {
		s.setTrafficClass(value);
	}
	public void setKeepAlive(boolean on) throws SocketException {
		s.setKeepAlive(on);
	}
	public void setOOBInline(boolean on) throws SocketException {
		s.setOOBInline(on);
	}
	public void setReuseAddress(boolean on) throws SocketException {
		s.setReuseAddress(on);
	}
	public void setTcpNoDelay(boolean on) throws SocketException {
		s.setTcpNoDelay(on);
	}
	public void setSoLinger(boolean on, int timeout) throws SocketException {
		s.setSoLinger(on, timeout);
	}
	public String toString() {
		return s.toString();
	}
	public InetAddress getInetAddress() {
		return s.getInetAddress();
	}
	public InetAddress getLocalAddress() {
		return s.getLocalAddress();
	}
	public SocketAddress getLocalSocketAddress() {
		return s.getLocalSocketAddress();
	}
	public SocketAddress getRemoteSocketAddress() {
		return s.getRemoteSocketAddress();
	}
	public void bind(SocketAddress local) throws IOException {
		s.bind(local);
	}
	/**
	 * Because s belongs to a SocketChannel, the channel's blocking-mode rules apply: connecting
	 * while the channel is non-blocking raises IllegalBlockingModeException.
	 */
	public void connect(SocketAddress remote) throws IOException {
		s.connect(remote);
	}
	public void connect(SocketAddress remote, int timeout) throws IOException {
		s.connect(remote,timeout);
	}
	/**
	 * Returns the original SocketChannel, not the wrapper used by the streams.
	 */
	public SocketChannel getChannel() {
		return s.getChannel();
	}

	/**
	 * T is inferred as RuntimeException at the call site, and the cast to it is erased. The
	 * compiler therefore sees no checked exception, while the original Throwable is still thrown.
	 * The method never returns normally; the RuntimeException return type only lets callers write
	 * "throw".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
