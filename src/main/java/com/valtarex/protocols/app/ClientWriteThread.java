/*
 * Copies data from the owner's remote input stream to the owner's client socket, one byte per
 * performTask call. The byte is read with a blocking call and then written to the socket's output
 * stream while holding the owner's monitor. End of the remote stream, an IO error or a
 * disconnected socket closes the owner's sockets through closeSocketsOf and stops the thread.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class ClientWriteThread
    extends ThreadContinuous
{

    final IPv6ProxyClient owner;


    ClientWriteThread(IPv6ProxyClient p)
    {
            super(0L);
            owner = p;
    }


    public void performTask()
    {
        ByteArrayOutputStream remoteDataBuffer = new ByteArrayOutputStream();
        try
        {
            // read one byte from the remote input; -1 when the remote end has closed
            int nByte = owner.remoteInput.read();
            if (nByte == -1)
            {
                IPv6ProxyClient.closeSocketsOf(owner);
                stopThread();
                return;
            }
            remoteDataBuffer.write(nByte);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            IPv6ProxyClient.closeSocketsOf(owner);
            stopThread();
        }

        if (owner.stopped)
        {
            stopThread();
        }
        // The buffer stays empty when the read threw an IOException, so nothing is sent in that
        // case.
        if (remoteDataBuffer.size() != 0 )
        {
            try
            {
                // Holding the owner's monitor stops this write from interleaving with other code
                // that synchronizes on the same instance.
                synchronized(owner)
                {
                    OutputStream out = owner.clientSocket.getOutputStream();
                    if(owner.clientSocket.isConnected())
                    {
                        if (out != null && remoteDataBuffer != null)
                        {
                            out.write(remoteDataBuffer.toByteArray());
                        }
                    }
                    else
                    {
                        IPv6ProxyClient.closeSocketsOf(owner);
                        stopThread();
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                stopThread();
                IPv6ProxyClient.closeSocketsOf(owner);
            }
        }
    }
}
