package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

class ProxyConnection extends SocketAttachment
{
    private final ProxyServer server;
    private ProxyPacket pendingPacket;
    private ProxyConnection peer;
    private boolean connected = true;
    private long lastActivity = System.currentTimeMillis();

    private static String[] strings = new String[] { decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")), decode(stringToChars("")) };

	public ProxyConnection(ProxyServer server, SocketChannel channel) throws IOException
	{
		// The initial connection from a client is that read/write buffers start out empty 
		super(channel, ProxyServer.getSelector(server),ProxyServer.getLock(server), (ByteBuffer)ByteBuffer.allocateDirect(2048).flip(),(ByteBuffer)ByteBuffer.allocateDirect(2048).flip());
		this.server = server;
		ProxyServer.getPendingConnections(server).add(this);
		pendingPacket = new ProxyPacket();
		
		handle();
	}
	
	public ProxyConnection(ProxyServer server, SocketChannel channel, ProxyConnection peer) throws IOException
	{
		super(channel, ProxyServer.getSelector(server), ProxyServer.getLock(server), peer.getWriteBuffer(), peer.getReadBuffer());
		connected = false;
		this.server = server;
		this.peer = peer;
		peer.peer = this;
	}

	public boolean checkForTimeOut(long now)
	{
		if (peer == null && now - ProxyServer.OPEN_TUNNEL_TIMEOUT > lastActivity)
		{
			Trace.logError(strings[0], strings[1] + toString());
			close();
			return true;
		}
		return false;
	}
	public String toString()
	{
		if (peer == null)
		{
			return channel.socket().getRemoteSocketAddress() + strings[7]; 
		}
		else
		{
			return channel.socket().getRemoteSocketAddress() + strings[8] + peer.channel.socket().getRemoteSocketAddress();
		} 
	}

	private void completeConnect()
	{
		ProxyPacket packet = new ProxyPacket(129);
		try
		{
			if (channel.finishConnect())
			{
				key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
				packet.addField(1, new byte[]{0,0});
				peer.write(packet.toByteArray());
				ProxyServer.getConnectionMap(server).put(this, toString());
				connected = true;
			}
			else
			{
				throw new IOException();
			}
		}
		catch (IOException ex)
		{
			packet.addField(1, new byte[]{1,1});
			try
			{
				// This write could conceivably occur before the peer connection has had an opportunity to write its login reply.
				// but the write/read buffers for the peer ARE the same as for this one, so its guaranteed to be properly sequenced.
				peer.write(packet.toByteArray());
			}
			catch (Exception ex2)
			{
			}
			peer.pendingPacket = new ProxyPacket();
            peer.peer = null;
            peer = null; // the client stays open to read the reply and log in again
			close();
		}
	}

	public void close()
	{
		// Make sure connection is NOT in the connection map anymore...
		try
		{
			ProxyServer.getConnectionMap(server).remove(this);		
		}
		catch (Exception ex)
		{
		}
		super.close();
        ProxyConnection peerCopy = peer; // cleared first so the peer's close does not come back to close this one again
        peer = null;
		if (peerCopy != null)
		{
            peerCopy.close();
		}
	}
	
	
	public void handle() throws IOException
	{
		if (!connected && (key.interestOps() | SelectionKey.OP_CONNECT) != 0)
		{
			completeConnect();
		}
		try
		{
			if (pendingPacket != null)
			{
				flushWrites();
				pendingPacket.read(channel);
				if (pendingPacket.isComplete())
				{
					lastActivity = System.currentTimeMillis();
					if (pendingPacket.isValid())										
					{
						if (pendingPacket.getCmd() == 1)
						{
							byte[] data = pendingPacket.getField(1);
							Long sessionId = new Long(new BigInteger(data).longValue());
							ProxyServer.Session session = null;
							synchronized (ProxyServer.getSessionMap(server))
							{
								session = (ProxyServer.Session)ProxyServer.getSessionMap(server).remove(sessionId);
								if (session != null && session.isExpired())
									session = null;
							}
							if (session == null)
							{
								// Login failed...just queue up reply error next time its writable
								ProxyPacket replyPkt = new ProxyPacket(129);
								replyPkt.addField(1,new byte[]{1,1});
								write(replyPkt.toByteArray());
								// Reset pending packet
								pendingPacket = new ProxyPacket();							
							}
							else
							{
								// Login successful.  Put off reply packet until its writable again.
								ProxyServer.getPendingConnections(server).remove(this);
								pendingPacket = null;
								SocketChannel channel = SocketChannel.open();
								channel.socket().setTcpNoDelay(true);
								channel.socket().setKeepAlive(true);
								ProxyConnection peerCopy = new ProxyConnection(server,channel,this);
								peer = peerCopy; // careful of race conditions here as peer maybe cleared before success or failure reporting occurs.
								peerCopy.key.interestOps(peerCopy.key.interestOps() | SelectionKey.OP_CONNECT);
								try
								{
									channel.connect(new InetSocketAddress(ProxyServer.Session.readHost(session),ProxyServer.Session.readPort(session)));
								}
								catch (Exception ex)
								{
									Trace.logError(strings[5], strings[4],ex);									
									peerCopy.peer = null; // so that closing it leaves this client open for the reply
									peerCopy.close();
									ProxyPacket replyPkt = new ProxyPacket(129);
									replyPkt.addField(1,new byte[]{1,1});
									write(replyPkt.toByteArray());
									pendingPacket = new ProxyPacket();							
									peer = null;
								}
							}
						}
						else
						{
							Trace.logError(strings[5], strings[2]);
							close();
						}
					}
					else
					{
						Trace.logError(strings[5], strings[6]);
						close();
					}
				}
			}
			else
			{
				boolean readUpdateNeeded = ProxyHelper.isFull(getReadBuffer());
				boolean writeUpdateNeeded = ProxyHelper.isEmpty(getWriteBuffer());
				super.handle();
				if (readUpdateNeeded && ProxyHelper.isEmpty(getReadBuffer()))
				{
					ProxyHelper.expandReadBuffer(this,peer);
				}
				if (writeUpdateNeeded && ProxyHelper.isFull( getWriteBuffer()))
				{
					ProxyHelper.expandWriteBuffer(this,peer);
				}
				if (peer != null)
				{
					peer.updateWriteInterest();
					peer.updateReadInterest();
				}
			}
		}
		catch (Exception ex)
		{
			Trace.logError(strings[5], strings[3],ex);
			close();
		}
	}

	private static char[] stringToChars(String string)
	{
		char[] chars = string.toCharArray();
		if(chars.length == 1) chars[0] = (char)(chars[0] ^ 34);
		return chars;
	}

	private static String decode(char[] c)
	{
		int i;
		for (i = 0; c.length > i; i++)
			c[i] = (char)(c[i] ^ (char) ((i % 5)==0 ? 89 : (i % 5)==1 ? 55 : (i % 5)==2 ? 10 :  (i % 5)==3 ? 103 : 34));
		return new String(c).intern();
	}
}
