/*
 * Bundles a private key with a certificate array and an extra certificate array so the three can
 * serve as one hash key. The constructor computes the hash once from every non-null part. equals
 * first compares that stored hash, then the keys with equals, then both arrays element by element,
 * where a null array matches only null.
 */
package com.valtarex.protocols.socket;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

class CertKeyPair
{
   private int hash;

   private PrivateKey privateKey;
   private X509Certificate[] certificates;
   private X509Certificate[] extraCertificates;

   public CertKeyPair(PrivateKey privateKey, X509Certificate[] certificates, X509Certificate[] extraCertificates)
   {
      // Each non-null part is XORed into a fixed seed. As a result, reordering the certificates
      // leaves the hash unchanged, and two equal certificates in one array cancel each other out.
      this.hash = 0x55555555;
      this.privateKey = privateKey;
      this.certificates = certificates;
      this.extraCertificates = extraCertificates;
      if (privateKey != null) this.hash ^= privateKey.hashCode();
      if (certificates != null)
      {
         for (int i = 0; i < certificates.length; i++)
         {
            if (certificates[i] != null)
            {
               this.hash ^= certificates[i].hashCode();
            }
         }
      }
      if (extraCertificates != null)
      {
         for (int i = 0; i < extraCertificates.length; i++)
         {
            if (extraCertificates[i] != null)
            {
               this.hash ^= extraCertificates[i].hashCode();
            }
         }
      }
   }

   @Override
   public int hashCode()
   {
      return hash;
   }

   @Override
   public boolean equals(Object obj)
   {
      CertKeyPair other = (CertKeyPair) obj;
      if (other.hash != this.hash) return false;
      if (this.privateKey == null)
      {
         if (other.privateKey != null) return false;
      }
      else
      {
         if (other.privateKey == null || !this.privateKey.equals(other.privateKey)) return false;
      }
      if (!Arrays.equals(this.certificates, other.certificates)) return false;
      if (!Arrays.equals(this.extraCertificates, other.extraCertificates)) return false;
      return true;
   }
}
