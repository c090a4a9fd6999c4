/*
 * Key manager that answers every request with the one private key and certificate chain it was
 * built with, ignoring key types, issuers, sockets and the alias asked for. Every alias query
 * returns the same class-wide alias.
 */
package com.valtarex.protocols.socket;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * This implementation of X509KeyManager will always deliver the same key/certificate material.
 */

class FixedKeyManager implements X509KeyManager 
{
	private X509Certificate[] certificateChain;
	private PrivateKey privateKey;
	/**
	 * Decoded once at class initialisation through toChars and decode, and shared by all
	 * instances.
	 */
	private static final String alias = decode(toChars(""));
	
	private FixedKeyManager(PrivateKey privateKey, X509Certificate[] certificateChain)
	{
		this.certificateChain = certificateChain;
		this.privateKey = privateKey;
	}
	
	public X509Certificate[] getCertificateChain(String alias)
	{
		// A null chain is reported as an empty array rather than as null.
		if(this.certificateChain == null)
		{
			return new X509Certificate[0];
		}
		return this.certificateChain;
	}

	/**
	 * As in getCertificateChain, the alias argument is ignored.
	 */
	public PrivateKey getPrivateKey(String alias)
	{
		return this.privateKey;
	}

	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
	{
		return alias;
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
	{
		return alias;
	}

	public String[] getClientAliases(String keyType, Principal[] issuers)
	{
		return new String[] { alias };
	}

	public String[] getServerAliases(String keyType, Principal[] issuers)
	{
		return new String[] { alias };
	}

	// Package-level entry point; the cache argument is ignored
	FixedKeyManager(PrivateKey privateKey, X509Certificate[] certificateChain, LruCache unused)
	{
		this(privateKey, certificateChain);
	}
    
	/**
	 * A one-character input is XORed with 84 here, and decode then XORs it again with 107 at index
	 * 0.
	 */
	private static char[] toChars(String s)
    {
        char r[] = s.toCharArray();
        if(r.length == 1)
            r[0] = (char)(r[0]^84);
        return r;
    }

    /**
     * XORs in place with a key picked by position modulo 5, so index 6 uses 6 % 5 = 1 and key 12,
     * then interns the result.
     */
    private static String decode(char[] a)
    {
        int len = a.length;
        for(int i=0; i<len; i++)
        {
            int k;
            switch(i%5)
            {
                case 0:  k = 107; break;
                case 1:  k = 12; break;
                case 2:  k = 43; break;
                case 3:  k = 118; break;
                default: k = 84; break;
            }
            a[i] = (char)(a[i]^k);
        }
        return (new String(a)).intern(); 
    }


}
