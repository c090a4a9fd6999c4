package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

/**
 * Processes the requests an Adsap2Server receives.
 */
public interface InterfaceAdsap2RequestHandler
{
    /**
     * Returns the certificates a client at the given address must present (the first one is pinned).
     */
    X509Certificate[] getCertificates(String clientAddress);

    /**
     * Called once the server has stopped.
     */
    void serverStopped();

    /**
     * Handles a request from the client at the given address and returns the reply to send.
     */
    Adsap2Message handleRequest(String clientAddress, Adsap2Message request)
        throws ExceptionRequestFailed, ExceptionNotSupported;
}
