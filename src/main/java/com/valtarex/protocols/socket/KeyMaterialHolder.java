/*
 * Groups a private key with its certificate and issuer arrays so the group can serve as a value
 * object with matching hashCode and equals. The hash is computed once in the constructor, so the
 * arrays, which are stored by reference, must not be changed afterwards.
 */
package com.valtarex.protocols.socket;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Holds the private key and relevant certificates to be used in the SSL connection.
 */
class KeyMaterialHolder
{
	private PrivateKey privateKey;
	private X509Certificate certificates[];
	private X509Certificate issuers[];
	/**
	 * Starts from a fixed constant and XORs in the hash of each non-null element; XOR ignores
	 * order, and two equal contributions cancel each other out.
	 */
	private int combinedHash;

	public KeyMaterialHolder(PrivateKey key, X509Certificate[] certificates, X509Certificate[] issuers)
	{
		// When set, each loop breaks after its first pass, so only index 0 of each array adds to
		// the hash.
		boolean ok = SSLHelper.flowFlag;
		this.combinedHash = 1431655765;
		
		this.privateKey = key;
		this.certificates = certificates;
		this.issuers = issuers;
		
		if (key != null) 
		{
			this.combinedHash ^= key.hashCode();
		}
		
		if (certificates != null) 
		{
			for (int i = 0; i < certificates.length; i++) 
			{
				if (certificates[i] != null) 
				{
					this.combinedHash ^= certificates[i].hashCode();
				}
				
				if (ok) 
				{
					break;
				}
			}
		}
		
		if (issuers != null) 
		{
			for (int i = 0; i < issuers.length; i++) 
			{
				if (issuers[i] != null) 
				{
					this.combinedHash ^= issuers[i].hashCode();
				}
				
				if (ok) 
				{
					break;
				}
			}
		}
	}

	public int hashCode() 
	{
		return this.combinedHash;
	}

	public boolean equals(Object other) 
	{
		KeyMaterialHolder otherKeyMaterialHolder = (KeyMaterialHolder) other;
		// Comparing the cached hash first rejects most mismatches before any key or certificate
		// comparison is done.
		if (otherKeyMaterialHolder.combinedHash != this.combinedHash) 
		{
			return false;
		}
		
		// Two null keys match, a null and a non-null key do not, and two non-null keys are
		// compared with equals.
		if (this.privateKey == null ? otherKeyMaterialHolder.privateKey != null : otherKeyMaterialHolder.privateKey == null || !this.privateKey.equals(otherKeyMaterialHolder.privateKey)) 
		{
			return false;
		}
		
		// Arrays.equals is order-sensitive, so arrays holding the same certificates in a different
		// order have equal hashes but still make this return false.
		if (!Arrays.equals(this.certificates, otherKeyMaterialHolder.certificates)) 
		{
			return false;
		}
		
		if (!Arrays.equals(this.issuers, otherKeyMaterialHolder.issuers)) 
		{
			return false;
		}
		return true;
	}
	
	
}
