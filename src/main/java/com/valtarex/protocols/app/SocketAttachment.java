/*
 * Wraps one non-blocking SocketChannel registered with a Selector, together with a read buffer, a
 * stock write buffer and a FIFO queue of byte arrays waiting to be sent. currentWriteBuffer points
 * either at the stock buffer or at a buffer taken from the queue. updateReadInterest and
 * updateWriteInterest keep the key's OP_READ and OP_WRITE bits in step with the buffers. The
 * selector thread calls handle, which flushes writes before reading; other threads call write,
 * which queues data and wakes the selector under the shared lock. Between reads the read buffer is
 * left flipped, ready for a consumer to take bytes from it.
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

public class SocketAttachment
{
    private LinkedList writeQueue  = new LinkedList();
    private ByteBuffer readBuffer;
    private ByteBuffer writeBuffer;
    private ByteBuffer currentWriteBuffer;
    SocketChannel channel;
    /**
     * Replaced by register whenever the channel moves to another selector.
     */
    SelectionKey key;
    /**
     * Shared monitor held while write wakes the selector and changes interest ops.
     */
    private Object lock;
    private static String[] strings = {
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars(""))
        ,
        decode(stringToChars("")),
        decode(stringToChars("")),
        decode(stringToChars("")) };
    
    public SocketAttachment(SocketChannel channel,
                            Selector selector,
                            Object lock,
                            ByteBuffer readBuffer,
                            ByteBuffer writeBuffer)
        throws IOException
    {
        // Must precede register, which rejects a channel in blocking mode.
        channel.configureBlocking(false); // make the channel non-blocking
        
        this.channel = channel;
        this.readBuffer = readBuffer;
        this.writeBuffer = writeBuffer;
        this.currentWriteBuffer = this.writeBuffer;
        this.lock = lock;

        register(selector);
    }
    
    void register(Selector selector) throws IOException
    {
        Trace.logInfo(strings[4],
        strings[5]+this.channel+" "+selector+" "+key);
        if (key != null)
        {
            try
            {
                key.cancel();
            }
            catch(Exception e) { }
        }
        // Registers with no interest first, then sets OP_READ and OP_WRITE from the state of the
        // buffers; any previous key was cancelled just above.
        key = channel.register(selector, 0, this);
        Trace.logInfo(strings[4],strings[3]+this.channel+" "+key);
        updateReadInterest();
        updateWriteInterest();
    }
    
    public void close()
    {
        try
        {
            // Detaching first means a selection of this key before the cancel takes effect finds
            // no attachment.
            key.attach(null);
        }
        catch(Exception e) {}
        
        // drop the references to the ByteBuffers
        readBuffer = writeBuffer = currentWriteBuffer = null;
        
        try
        {
            key.cancel();
        }
        catch(Exception e) {}
        
        try
        {
            channel.close();
        }
        catch(Exception e) { }
    }

    public void write(byte[] bytes)
    {
        synchronized(writeQueue)
        {
            // add the bytes to the write queue
            writeQueue.addLast(ByteBuffer.wrap(bytes));
            
            // check if the current buffer is the writeBuffer, and if so, pull
            // from the writeQueue.
            if(writeQueue.size() == 1 && currentWriteBuffer == writeBuffer)
            {
                currentWriteBuffer = (ByteBuffer)writeQueue.removeFirst();
            }
        }
        
        synchronized(lock)
        {
            // Makes a blocked select return so the new OP_WRITE interest is acted on.
            key.selector().wakeup();

            try
            {
                updateWriteInterest();
            }
            catch(CancelledKeyException cke)
            {
                // After close has cancelled the key, interestOps throws; the error is only logged.
                Trace.logError(strings[7], strings[6], cke);
            }
        }
    }
    final void updateWriteInterest()
    {
        // OP_WRITE is wanted exactly while currentWriteBuffer still has bytes to send.
        if(currentWriteBuffer.hasRemaining())
        {
            key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
        }
        else
        {
            key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
        }
    }
    
    final void updateReadInterest()
    {
        // The buffer sits flipped between reads, so position 0 with limit at capacity means it is
        // full of unread bytes, as after a 2048-byte fill of a 2048-byte buffer; reading pauses
        // until a consumer takes some.
        if((readBuffer.limit() == readBuffer.capacity()) && 
           (readBuffer.position() == 0))
        {
            key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
        }
        else
        {
            key.interestOps(key.interestOps() | SelectionKey.OP_READ);
        }
    }
    
    ByteBuffer getReadBuffer() 
    { 
        return readBuffer; 
    }
    
    ByteBuffer getWriteBuffer() 
    {
        return writeBuffer; 
    }
    
    void setReadBuffer(ByteBuffer readBuffer)
    {
        this.readBuffer = readBuffer;
    }
    
    void setWriteBuffer(ByteBuffer writeBuffer)
    {
        synchronized(writeQueue)
        {
            ByteBuffer oldWriteBuffer = this.writeBuffer;
            
            this.writeBuffer = writeBuffer;

            // If the old stock buffer was the one being written, writing continues from the new
            // one.
            if(oldWriteBuffer == currentWriteBuffer)
            {
                currentWriteBuffer = this.writeBuffer;
            }
        }
    }
    
    void flushWrites() throws IOException
    {
        if((key.readyOps() & SelectionKey.OP_WRITE) != 0)
        {
            int written = channel.write(currentWriteBuffer);

            // Keeps writing while each call moves more than 1024 bytes; a call that moves 1024 or
            // fewer, including 0 when the socket is full, ends the burst.
            while(written > 1024)
            {
                written = channel.write(currentWriteBuffer);
            }
        
            // Only a drained buffer from the queue is replaced: by the next queued one or, when
            // the queue is empty, by the stock buffer.
            if(!currentWriteBuffer.hasRemaining() && 
               currentWriteBuffer != writeBuffer)
            {
                synchronized(writeQueue)
                {
                    if(writeQueue.size() == 0)
                    {
                        // return to the stock buffer
                        currentWriteBuffer = writeBuffer;
                    }
                    else
                    {
                        currentWriteBuffer = (ByteBuffer)writeQueue.removeFirst();
                    }
                }
            }
            
            updateWriteInterest();
        }
    }
    
    void readInput() throws IOException
    {
        if((key.readyOps() & SelectionKey.OP_READ) != 0)
        {
            // compact moves unread bytes to the front and readies the buffer for filling; position
            // 50 and limit 150 become 100 bytes at index 0 with position 100.
            readBuffer.compact();
            
            int read = channel.read(readBuffer);
        
            // End of stream reaches the caller as an IOException.
            if(read == -1)
            {
                Trace.logError(strings[1], strings[0]); 
                throw new IOException(strings[2]); 
            }

            // Keeps reading while each call brings more than 1024 bytes; a smaller read, or a full
            // buffer, ends the burst.
            while(read > 1024)
            {
                read = channel.read(readBuffer);
            }

            // Restores read mode for the consumer and for updateReadInterest: position 0, limit at
            // the end of the data.
            readBuffer.flip();

            updateReadInterest();
        }
    }
    
    void handle() throws IOException
    {
        // Output goes first, then input, each only if the key's ready set allows it.
        flushWrites();
        readInput();
    }

    /**
     * A one-character string is XORed with 'D' here before decode runs; longer strings pass
     * through unchanged.
     */
    private static char[] stringToChars(String s)
    {
        char[] chars = s.toCharArray();
        
        if(chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 'D');
        }
        
        return chars;
    }

    /**
     * XORs each char in place with one of five constants chosen by its index modulo 5, then
     * interns the result.
     */
    private static String decode(char[] chars)
    {
        int i = 0, len = chars.length;
        
        while(i < len)
        {
            switch(i % 5)
            {    			
                case 0 : chars[i] = (char)(chars[i] ^ ';'); break;
                case 1 : chars[i] = (char)(chars[i] ^ 2); break;
                case 2 : chars[i] = (char)(chars[i] ^ '.'); break;
                case 3 : chars[i] = (char)(chars[i] ^ 'Z'); break;
    			default: chars[i] = (char)(chars[i] ^ 'D');
            }
    		
            i++;
        }

        return new String(chars).intern();
    }
}
