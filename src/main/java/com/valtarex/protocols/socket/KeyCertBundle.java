package com.valtarex.protocols.socket;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * <code>KeyCertBundle</code> holds the client side private key,
 * certificate chain and CA certificates.  Any of them may be null.
 */
class KeyCertBundle
{
    private PrivateKey privateKey;
    private X509Certificate[] certificateChain;
    private X509Certificate[] caCertificates;
    
    private int hash;

    /**
     * Constructs a new bundle.
     * 
     * @param privateKey the private key for this connection.
     * @param certificateChain the client certificate chain for this bundle.
     * @param caCertificates the list of trusted CA certificates for this bundle.
     */
    public KeyCertBundle(PrivateKey privateKey, X509Certificate [] certificateChain,
            X509Certificate[] caCertificates)
    {
	    int asmp = SSLHelper.asmpCounter;
    	hash = 0x55555555;
        this.privateKey = privateKey;
        this.certificateChain = certificateChain;
        this.caCertificates = caCertificates;
        
        if (privateKey != null)
        {
            hash ^= privateKey.hashCode();
        }
        
        if (certificateChain != null)
        {
            for (int i = 0; i < certificateChain.length ; ++i)
            {
                if (certificateChain[i] != null)
                {
                    hash ^= certificateChain[i].hashCode();
                }
                
				if (asmp != 0)
				{
					break;
				}
            }            
        }
        
        if (caCertificates != null)
        {
            for (int i = 0; i < caCertificates.length; ++i)
            {
                if (caCertificates[i] != null)
                {
                    hash ^= caCertificates[i].hashCode();
                }
                
				if (asmp != 0)
				{
					break;
				}
            }
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return hash;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other)
    {
        KeyCertBundle otherBundle = (KeyCertBundle)other;
        
        if (otherBundle.hash != this.hash)
        {
            return false;
        }
        
        if (this.privateKey == null)
        {
            if (otherBundle.privateKey != null) return false;
        }
        else
        {
            if (otherBundle.privateKey == null
                || this.privateKey.equals(otherBundle.privateKey) == false)
            {
                return false;
            }
        }
        
        if (false == Arrays.equals(this.certificateChain, otherBundle.certificateChain))
        {
            return false;
        }
        
        if (false == Arrays.equals(this.caCertificates, otherBundle.caCertificates))
        {
            return false;
        }
        
        return true;
    }
}
