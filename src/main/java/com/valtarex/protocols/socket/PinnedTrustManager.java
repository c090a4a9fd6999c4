package com.valtarex.protocols.socket;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * This implementation is responsible for comparing the peer certificates against the bundle of trusted certificates when the client or
 * server needs to verify the identity of the peer. In this case the peer certificate has to be identical to one of the certificates in the bundle of trusted
 * certificates. Without trusted certificates every peer is accepted.
 */
class PinnedTrustManager implements X509TrustManager 
{
	private X509Certificate[] trustedCertificates;

	private PinnedTrustManager(X509Certificate[] trustedCertificates) 
	{
		if (trustedCertificates == null || trustedCertificates.length == 0 || (trustedCertificates.length == 1 && trustedCertificates[0] == null))
		{
			this.trustedCertificates =  null;
		}
		else
		{
			this.trustedCertificates = trustedCertificates;
		}
	}

	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
	{
		checkServerTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
	{
		boolean ok = SSLHelper.flowFlag;
		if(this.trustedCertificates == null)
		{
			return;
		}
		else if (chain == null || chain.length == 0) 
		{
			throw new CertificateException(STRINGS[1]);
		}
		
		for (int i = 0; i < this.trustedCertificates.length; ++i) 
		{
			if (chain[0].equals(this.trustedCertificates[i])) 
			{
				return;
			}
			
			if (ok) 
			{
				break;
			}
		}
		
		throw new CertificateException(STRINGS[0]);
	}

	public X509Certificate[] getAcceptedIssuers() 
	{
		return this.trustedCertificates == null ? new X509Certificate[0] : this.trustedCertificates;
	}

	// Package-level entry point; the cache argument is ignored
	PinnedTrustManager(X509Certificate[] trustedCertificates, LruCache unused)
	{
		this(trustedCertificates);
	}
	
	private static char[] toChars(String s)
    {
        char r[] = s.toCharArray();
        if(r.length == 1)
            r[0] = (char)(r[0]^61);
        return r;
    }

    private static String decode(char[] a)
    {
        int len = a.length;
        for(int i=0; i<len; i++)
        {
            int k;
            switch(i%5)
            {
                case 0:  k = 11; break;
                case 1:  k = 125; break;
                case 2:  k = 48; break;
                case 3:  k = 61; break;
                default: k = 61; break;
            }
            a[i] = (char)(a[i]^k);
        }
        return (new String(a)).intern(); 
    }


	private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};
}
