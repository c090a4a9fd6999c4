package com.valtarex.protocols.asxr;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class AsxrCredentials
{
    private String host;
    private PrivateKey clientKey;
    private X509Certificate[] clientCertificateChain;
    private X509Certificate[] trustedCertificates;

    /**
     * AsxrCredentials stores the key, client/trusted certificates, and host
     * address used by an ASXR session.
     * 
     * @param host
     *            the IP address/host name of the device to connect to
     * @param clientKey
     *            the client private key
     * @param clientCertificateChain
     *            the client certificate chain
     * @param trustedCertificates
     *            the trusted certificates
     */
    public AsxrCredentials(String host, PrivateKey clientKey, X509Certificate[] clientCertificateChain, X509Certificate[] trustedCertificates)
    {
        this.host = host;
        this.clientKey = clientKey;
        this.clientCertificateChain = clientCertificateChain;
        this.trustedCertificates = trustedCertificates;
    }

    /**
     * Returns true only if each field (host, clientKey, clientCertificateChain,
     * and trustedCertificate) are the same in both this object and o.
     * 
     * @param o
     *            the object to compare against this object
     * @return true if this object equals o
     */
    public boolean equals(Object o)
    {
        AsxrCredentials credentials = (AsxrCredentials) o;

        if ((credentials.host == null && host != null) || (host == null && credentials.host != null) || (host != null && !host.equals(credentials.host)))
        {
            return false;
        }

        if (!Arrays.equals(clientCertificateChain, credentials.clientCertificateChain))
        {
            return false;
        }

        if (!Arrays.equals(trustedCertificates, credentials.trustedCertificates))
        {
            return false;
        }

        if ((credentials.clientKey == null && clientKey != null) || (clientKey == null && credentials.clientKey != null) || (clientKey != null && !clientKey.equals(credentials.clientKey)))
        {
            return false;
        }

        return true;
    }

    /**
     * Returns a hash code for the credentials. This is a simple implementation
     * that just XORs together the hashCode() of each field.
     * 
     * @return the hash code for this object
     */
    public int hashCode()
    {
        int rc = 0x43298073;

        if (host != null)
        {
            rc ^= host.hashCode();
        }

        if (clientKey != null)
        {
            rc ^= clientKey.hashCode();
        }

        if (clientCertificateChain != null)
        {
            for (int i = 0; i < clientCertificateChain.length; ++i)
            {
                if (clientCertificateChain[i] != null)
                {
                    rc ^= clientCertificateChain[i].hashCode();
                }
            }
        }

        if (trustedCertificates != null)
        {
            for (int i = 0; i < trustedCertificates.length; ++i)
            {
                if (trustedCertificates[i] != null)
                {
                    rc ^= trustedCertificates[i].hashCode();
                }
            }
        }

        return rc;
    }

    /**
     * Returns the IP address/host name of the device.
     * 
     * @return the host name of the device
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Returns the client's private key.
     * 
     * @return client private key
     */
    public PrivateKey getClientKey()
    {
        return clientKey;
    }

    /**
     * Returns the client's certificate chain.
     * 
     * @return the client's certificate chain
     */
    public X509Certificate[] getClientCertificateChain()
    {
        return clientCertificateChain;
    }

    /**
     * Returns the list of trusted certificates.
     * 
     * @return the list of trusted certificates
     */
    public X509Certificate[] getTrustedCertificates()
    {
        return trustedCertificates;
    }
}
