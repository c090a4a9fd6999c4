/*
 * Accepts a certificate chain only when its first certificate equals one of the certificates given
 * at construction, and accepts any chain when none were given. Client checks reuse the server
 * check, so both directions follow the same rule.
 */
package com.valtarex.protocols.socket;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class CertificateTrustManager implements X509TrustManager
{
  /**
   * Null, an empty array, or an array holding a single null leave _certificates null, which turns
   * checking off; new X509Certificate[] { null } is one example.
   */
  private CertificateTrustManager(X509Certificate[] certificates)
  {
    if ((certificates != null) && (certificates.length != 0) && (
      (certificates.length != 1) || (certificates[0] != null)))
    {
      _certificates = certificates;
    }
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType)
    throws CertificateException
  {
    checkServerTrusted(chain, authType);
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType)
    throws CertificateException
  {
    if (_certificates == null)
    {
      // no certs to compare against, everything is good
      return;
    }

    if ((chain == null) || (chain.length == 0))
    {
      // With certificates configured, a missing or empty chain is refused with the first message.
      throw new CertificateException(_errorMessages[0]);
    }
        
    for (int i = 0; i < _certificates.length; i++)
    {
      // Only chain[0] is compared, through equals; the rest of the chain and authType play no part
      // in the decision.
      if (chain[0].equals(_certificates[i]))
      {
        return;    
      }
    }
    throw new CertificateException(_errorMessages[1]);
  }

  public X509Certificate[] getAcceptedIssuers()
  {
    // Returns the stored array itself, which is null when checking is off.
    return _certificates;
  }

  private X509Certificate[] _certificates = null;
  
  private static String[] _errorMessages = new String[] { decodeString(stringToChars("")),
          decodeString(stringToChars("")) };
  
  // XOR-decodes the characters with a repeating five-value key
  private static String decodeString(char[] a) {
		for (int ix=0, iy=a.length; ix < iy; ++ix) {
			int key;
			switch (ix % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 55;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 46;
					break;
			}
			a[ix] = (char) (a[ix] ^ key);
		}
		return new String(a).intern();
	}

    private static char[] stringToChars(String s) {
		char[] charArray = s.toCharArray();
		
		if (charArray.length == 1) {
	        charArray[0] ^= 0x2e;
		}
		
		return charArray;
    }
}
