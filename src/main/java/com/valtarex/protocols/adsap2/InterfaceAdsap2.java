package com.valtarex.protocols.adsap2;

/**
 * Common definitions of the ADSAP2 client, server and messages.
 */
public interface InterfaceAdsap2
{
    /** the cipher suites both ends of an ADSAP2 session enable (RSA keys, TLS 1.2) */
    String[] ADSAP2_CIPHERS = {
        "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
        "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
        "TLS_RSA_WITH_AES_256_CBC_SHA",
        "TLS_RSA_WITH_AES_128_CBC_SHA" };
}
