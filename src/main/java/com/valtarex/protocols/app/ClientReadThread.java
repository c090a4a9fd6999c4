/*
 * Forwards bytes arriving on the owner's client socket to the owner's remote output stream. Each
 * performTask call reads what the socket reports as available and writes it on. End of stream, or
 * any exception other than InterruptedIOException, closes the owner's sockets through
 * closeSocketsOf and stops the thread. An interrupted read is swallowed without stopping.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;

class ClientReadThread
    extends ThreadContinuous
{

    final IPv6ProxyClient owner;


    ClientReadThread(IPv6ProxyClient instance)
    {
            super(0L);
            owner = instance;
    }


    public void performTask()
    {
        ByteArrayOutputStream sockReadBuf = new ByteArrayOutputStream();

        if (owner.stopped)
        {
            stopThread();
        }
        try
        {
            InputStream clientIn = owner.clientSocket.getInputStream();
            int availBytes = clientIn.available();
            // available() can report zero while more data is still coming, so the buffer is given
            // at least one byte and read then blocks until a byte or end of stream arrives; for
            // example, 0 available gives a 1-byte buffer and 5 available gives a 5-byte buffer.
            if (availBytes == 0)
            {
                availBytes = 1;
            }

            byte[] readBuf = new byte[availBytes];
            int bytesRead = clientIn.read(readBuf);

            if (bytesRead == -1)
            {
                // A read of -1 means the client closed its end, so both sockets are closed and the
                // thread stops.
                IPv6ProxyClient.closeSocketsOf(owner);
                stopThread();
                return;
            }
            else if (bytesRead <= 0)
            {
                return;
            }

            for (int i = 0; i < bytesRead; ++i)
            {
                sockReadBuf.write(readBuf[i]);
            }

            byte[] outBuf = sockReadBuf.toByteArray();

            if (owner.clientSocket.isConnected())
            {
                owner.remoteOutput.write(outBuf);
                sockReadBuf.reset();
            }
            else
            {
                IPv6ProxyClient.closeSocketsOf(owner);
            }
        }
        catch (SocketException e)
        {
            e.printStackTrace();
            stopThread();
            IPv6ProxyClient.closeSocketsOf(owner);
        }
        catch (InterruptedIOException e)
        {
            // Don't terminate on a repeatable interrupted IO exception.  We may be blocked in a read.
        }

        catch (IOException e)
        {
            e.printStackTrace();
            stopThread();
            IPv6ProxyClient.closeSocketsOf(owner);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            stopThread();
            IPv6ProxyClient.closeSocketsOf(owner);
        }
    }
}
