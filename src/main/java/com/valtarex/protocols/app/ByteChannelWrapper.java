/*
 * Forwards every ByteChannel call unchanged to one wrapped channel, adding no buffering or state
 * of its own.
 */
package com.valtarex.protocols.app;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

class ByteChannelWrapper implements ByteChannel
{
    /**
     * Not checked for null, so a null channel fails only on the first forwarded call.
     */
    private final ByteChannel channel;
    
    ByteChannelWrapper(ByteChannel channel) throws IOException
    {
        this.channel = channel;
    }
    
    public int write(ByteBuffer bb) throws IOException
    {
        return channel.write(bb);
    }
    
    public int read(ByteBuffer bb) throws IOException
    {
        return channel.read(bb);
    }
    
    public boolean isOpen()
    {
        return channel.isOpen();
    }
    
    public void close() throws IOException
    {
        // Closes the wrapped channel too, so others sharing it lose it.
        channel.close();
    }
}
