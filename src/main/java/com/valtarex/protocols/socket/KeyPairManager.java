/*
 * Hands a TLS engine a single private key and certificate chain as its key manager. Every alias
 * choice or listing gives the same one stored alias, and the key and chain lookups ignore the
 * alias they are passed.
 */
package com.valtarex.protocols.socket;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class KeyPairManager implements X509KeyManager
{
  private KeyPairManager(PrivateKey privateKey, X509Certificate[] certificateChain)
  {
    _certificateChain = certificateChain;
    _privateKey = privateKey;
  }
  
  public X509Certificate[] getCertificateChain(String alias1)
  {              
    // A missing chain comes back as an empty array rather than null.
    if (_certificateChain == null)
    {
      return new X509Certificate[0];
    }
    else
    {
      return _certificateChain;
    }
  }
  
  public PrivateKey getPrivateKey(String alias)
  {        
    // The alias argument is ignored, so every request gets the one stored key.
    return _privateKey;
  }

  public String chooseClientAlias(String[] keyType, Principal[] issuer,
          Socket socket)
  {
    return _alias;
  }

  public String chooseServerAlias(String keyType, Principal[] issuer,
          Socket socket)
  {
    return _alias;
  }

  public String[] getClientAliases(String keyType, Principal[] issuer)
  {
    return new String[] { _alias };
  }

  public String[] getServerAliases(String keyType, Principal[] issuer)
  {
    return new String[] { _alias };
  }

  private X509Certificate[] _certificateChain = null;
  private PrivateKey _privateKey = null;
  
  /**
   * Computed once at class load and shared by all instances.
   */
  private static String _alias = decodeString(stringToChars(""));
  
  // XOR-decodes the characters with a repeating five-value key
  private static String decodeString(char[] a) {
		for (int ix=0, iy=a.length; ix < iy; ++ix) {
			int key;
			// The key cycles by position: index 7 gives 7 % 5 = 2, so key 126.
			switch (ix % 5) {
				case 0:
					key = 69;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 45;
					break;
				default:
					key = 1;
					break;
			}
			a[ix] = (char) (a[ix] ^ key);
		}
		// Interning lets equal decoded values share one String instance.
		return new String(a).intern();
  }

  private static char[] stringToChars(String s)
  {
    char[] charArray = s.toCharArray();
    
    // A one-character input has its lowest bit flipped here; inputs of any other length pass
    // through unchanged.
    if (charArray.length == 1)
    {
        charArray[0] ^= 1;
    }
    
    return charArray;
    }
}
