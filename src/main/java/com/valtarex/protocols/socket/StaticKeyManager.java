package com.valtarex.protocols.socket;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * The StaticKeyManager is a KeyManager that returns the private key and certificate chain
 * specified in the constructor.
 *
 */
class StaticKeyManager implements X509KeyManager
{
	// The single alias name we return from each method.
	private static final String alias = decodeString(decodeChars(""));
	
	private X509Certificate [] certificateChain;
	
	private PrivateKey privateKey;

	/**
	 * Create the StaticKeyManager.
	 * 
	 * @param pKey the private key
	 * @param certChain the certificate chain
	 */
	StaticKeyManager (PrivateKey pKey, X509Certificate[] certChain)
	{
		super();
		this.certificateChain = certChain;
		privateKey = pKey;
	}

	/**
	 * Returns the certificate chain
	 */
	@Override
	public X509Certificate[] getCertificateChain(String string)
	{
		return certificateChain == null ? new X509Certificate[0] : certificateChain;
	}

	/**
	 * Returns the private key
	 */
	@Override
	public PrivateKey getPrivateKey(String string)
	{
		return privateKey;
	}

	/**
	 * Returns the single supported alias.
	 */
	@Override
	public String chooseClientAlias(String [] keyType, Principal [] issuers, Socket socket)
	{
		return alias;
	}

	/**
	 * Returns the single supported alias.
	 */
	@Override
	public String chooseServerAlias(String keyType, Principal [] issuers, Socket socket)
	{
		return alias;
	}

	/**
	 * Returns the single supported alias.
	 */
	@Override
	public String [] getClientAliases(String keyType, Principal [] issuers)
	{
		return (new String [] { alias });
	}

	/**
	 * Returns the single supported alias.
	 */
	@Override
	public String [] getServerAliases(String keyType, Principal [] issuers)
	{
		return (new String [] { alias });
	}

        private static String decodeString(char[] mystring) {
                for(int i = 0, kind, inner_len = mystring.length; i < inner_len; i++) {
                        switch(i % 5) {
                                case 0: kind = 96; break;
                                case 1: kind = 69; break;
                                case 2: kind = 78; break;
                                case 3: kind = 65; break;
                                default: kind = 50;
                        }
                        mystring[i] ^= kind;
                }
                return new String(mystring).intern();
        }

        private static char[] decodeChars(String mystring) {
                char[] mychar = mystring.toCharArray();
                if (mychar.length == 1) {
                     mychar[0] ^= 0x32;
                }
                return mychar;
        }
		
}
