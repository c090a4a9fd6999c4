package com.valtarex.protocols.socket;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * Records that the SSL handshake of a socket has completed.
 */
class SSLHandshakeCompletedListener implements HandshakeCompletedListener
{
    private volatile boolean handshakeCompleted = false;

    public void handshakeCompleted(HandshakeCompletedEvent event)
    {
        handshakeCompleted = true;
    }

    public boolean isHandshakeCompleted()
    {
        return handshakeCompleted;
    }
}
