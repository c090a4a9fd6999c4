/*
 * Wraps another ByteChannel and passes each read, write, open check and close straight to it,
 * returning its results and adding no state of its own.
 */
package com.valtarex.protocols.app;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

final class ChannelDelegate implements ByteChannel {

    /**
     * Package-visible, so same-package code can reach the wrapped channel directly.
     */
    final ByteChannel delegate;

    ChannelDelegate(ByteChannel delegate) {
        this.delegate = delegate;
    }

    public int write(ByteBuffer src) throws IOException {
        return delegate.write(src);
    }

    public int read(ByteBuffer dst) throws IOException {
        return delegate.read(dst);
    }

    public boolean isOpen() {
        return delegate.isOpen();
    }

    public void close() throws IOException {
        delegate.close();
    }
}
