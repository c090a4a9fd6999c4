/*
 * Static PKI helpers built on the JDK's internal sun.security classes. Key pairs come from two
 * pools: one serves requested lengths up to 1024 and the other lengths up to 2048. Those pairs
 * feed the certificate builders, which make an X.509 v3 certificate for a public key, valid for
 * ten years and signed by a given private key or by the pair's own. The CSR builders turn an
 * existing certificate plus its private key into a signed PKCS#10 request, and the extension
 * readers pull raw or text values back out of a certificate. createRSAPrivateKeyPEM hand-encodes
 * an RSA private key as DER and wraps the base64 of it in fixed-width lines between two text
 * markers. Every literal string comes from the STRINGS table, built once at class load, so each
 * call site depends on a fixed index.
 */
package com.valtarex.lib.security;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sun.security.pkcs10.PKCS10;
import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.AlgorithmId;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.Extension;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

public class PKIHelper
{
      /**
       * Every string the class uses, each built once at class load by
       * decodeString(toXorChars(...)); the code refers to them only by index, so inserting or
       * reordering entries changes which value every call site receives.
       */
      private static final String[] STRINGS = {
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars("")),
            decodeString(toXorChars("")) };
      /**
       * One SecureRandom for the whole class, handed to package code through getRandom().
       */
      private static SecureRandom random = new SecureRandom();
      /**
       * Read once at class load through Integer.getInteger, so it is 10 when the property is unset
       * or not a valid integer; it is declared before the pools, so it is already set while they
       * are constructed.
       */
      private static final int poolSize = Integer.getInteger(decodeString(toXorChars("")),10);
      /**
       * Pool behind getKeyPair(), getKeyPair(n) for n up to 1024, and recycleKeyPair().
       */
      private static KeyPairPool1024 keyPairPool = new KeyPairPool1024();
      /**
       * Pool behind getKeyPairFor2048() and getKeyPair(n) for 1025 to 2048.
       */
      private static KeyPairPool2048 keyPair2048Source = new KeyPairPool2048();

      private PKIHelper()
      {}

      public static KeyPair getKeyPair()
      {
            return keyPairPool.take();
      }

      public static KeyPair getKeyPair(int keyLength)
      {
            // the pools hold 1024 and 2048 bit pairs: a longer key cannot be served
            if (keyLength > 2048)
            {
                  throw new IllegalArgumentException(String.valueOf(keyLength));
            }
            // Any length up to 1024, including small ones such as 512, takes from the first pool;
            // 1025 through 2048 takes from the second.
            return keyLength > 1024?keyPair2048Source.take():keyPairPool.take();
      }

      public static KeyPair getKeyPairFor2048()
      {
            return keyPair2048Source.take();
      }

      /**
       * Puts the pair into keyPairPool, the same pool getKeyPair() takes from, whatever the pair's
       * length.
       */
      public static void recycleKeyPair(KeyPair keyPair)
      {
            keyPairPool.put(keyPair);
      }

      public static X509Certificate generateCertificate(String dn,KeyPair keyPair)
      {
            // The pair's own private key signs the certificate for its public key, with no
            // extensions.
            return generateSignedCertificate(dn,keyPair,keyPair.getPrivate(),null);
      }

      public static X509Certificate generateCertificate(String dn,KeyPair keyPair,Map extValues)
      {
            // Signed with the pair's own private key, adding the given OID-to-value extensions.
            return generateSignedCertificate(dn,keyPair,keyPair.getPrivate(),extValues);
      }

      public static X509Certificate generateSignedCertificate(String dn,KeyPair keyPair,PrivateKey signingKey)
      {
            return generateSignedCertificate(dn,keyPair,signingKey,null);
      }

      /**
       * Builds a certificate for keyPair's public key and signs it with signingKey, which need not
       * belong to keyPair. Returns null, after logging, when the name cannot be parsed, the key
       * does not suit the algorithm, or encoding or signing fails. A map key that is not a String,
       * or a value that is neither byte[] nor String, raises ClassCastException instead.
       */
      public static X509Certificate generateSignedCertificate(String dn,
            KeyPair keyPair,PrivateKey signingKey,Map extValues)
      {
            X509Certificate cert = null;
            try
            {
                  CertificateExtensions extSet;
                  Signature signature;
                  X500Name issuer;

                  // Prepare the information required for generating an X.509 certificate
                  issuer = new X500Name(dn);
                  signature = Signature.getInstance(STRINGS[ 53 ]);
                  // initSign throws InvalidKeyException, caught below, when signingKey cannot be
                  // used with the algorithm; the Signature object itself serves only to supply the
                  // algorithm name for AlgorithmId.
                  signature.initSign(signingKey);
                  AlgorithmId algID = AlgorithmId.get(signature.getAlgorithm());
                  // Generate the certificate
                  final Date startDate = new Date(System.currentTimeMillis());
                  // Ten 365-day years from now, ignoring leap days: 10 × 365 × 86,400,000 ms =
                  // 315,360,000,000 ms, which needs the long literals because it overflows int.
                  final Date expiryDate =
                        new Date(System.currentTimeMillis() + 10L * 365L * 24L * 60L * 60L * 1000L);
                  CertificateValidity interval = new CertificateValidity(startDate,expiryDate);
                  X509CertInfo certInfo = new X509CertInfo();
                  certInfo.set(STRINGS[ 46 ],new CertificateVersion(CertificateVersion.V3));
                  // The serial number is the current time in whole seconds cast to int, so two
                  // certificates built within the same second get the same serial.
                  certInfo
                        .set(STRINGS[ 40 ],new CertificateSerialNumber((int)(System.currentTimeMillis() / (long)1000)));
                  certInfo.set(STRINGS[ 45 ],new CertificateAlgorithmId(algID));
                  // The same X500Name object is stored under two keys, here and again below, so
                  // the certificate carries the given name in both fields.
                  certInfo.set(STRINGS[ 49 ],issuer);
                  certInfo.set(STRINGS[ 47 ],new CertificateX509Key(keyPair.getPublic()));
                  certInfo.set(STRINGS[ 44 ],interval);
                  certInfo.set(STRINGS[ 43 ],issuer);

                  // A null or empty map leaves the extensions field unset.
                  if (extValues != null && extValues.size() > 0)
                  {
                        extSet = new CertificateExtensions();

                        for (Iterator it = extValues.entrySet().iterator();it.hasNext();)
                        {
                              Map.Entry entry = (Map.Entry)it.next();
                              DerOutputStream derOut = new DerOutputStream();

                              // Each value is wrapped in a DER OCTET STRING: a byte[] as it is, a
                              // String as its bytes in the charset named by STRINGS[42].
                              if (entry.getValue() instanceof byte[])
                              {
                                    derOut.putOctetString(
                                          (byte[])(byte[])entry.getValue());
                              }
                              else
                              {
                                    derOut.putOctetString(
                                          ((String)entry.getValue()).getBytes(STRINGS[ 42 ]));
                              }

                              // The map key must be an OID string: it becomes the extension's
                              // identifier and also its name in extSet, and every extension is
                              // non-critical. A key that does not parse as an OID throws
                              // IOException, which is logged and yields null.
                              Extension ext = new Extension(ObjectIdentifier.of(((String)
                                    entry.getKey())),false,derOut.toByteArray());
                              extSet.set(((String)entry.getKey()),ext);
                        }

                        certInfo.set(STRINGS[ 48 ],extSet);
                  }

                  X509CertImpl certImpl = new X509CertImpl(certInfo);
                  // Signs with the algorithm named by STRINGS[41], which is looked up separately
                  // from the STRINGS[53] name used to build algID.
                  certImpl.sign(signingKey,STRINGS[ 41 ]);
                  cert = certImpl;
            }
            catch (java.security.GeneralSecurityException ge)
            {
                  // Failures are logged and swallowed, so callers see only a null return.
                  Trace.logError(STRINGS[ 50 ],STRINGS[ 51 ],ge);
            }
            catch (java.io.IOException ioe)
            {
                  Trace.logError(STRINGS[ 54 ],STRINGS[ 52 ],ioe);
            }

            return cert;
      }

      public static X509Certificate generateCertificate(String dn,KeyPair keyPair,String signingAlgo)
      {
            // Signed with the pair's own private key under the caller's algorithm name, with no
            // extensions.
            return generateSignedCertificate(dn,keyPair,keyPair.getPrivate(),null,signingAlgo);
      }

      /**
       * Same steps as the four-argument generateSignedCertificate, but signingAlgo supplies both
       * the recorded AlgorithmId and the actual signature, so the two names always agree. An
       * unknown name ends in a logged NoSuchAlgorithmException and a null return.
       */
      public static X509Certificate generateSignedCertificate(String dn,KeyPair keyPair,
            PrivateKey signingKey,Map extValues,String signingAlgo)
      {
            X509Certificate cert = null;
            try
            {
                  CertificateExtensions extSet;
                  Signature signature;
                  X500Name issuer;

                  // Prepare the information required for generating an X.509 certificate
                  issuer = new X500Name(dn);
                  signature = Signature.getInstance(signingAlgo);
                  signature.initSign(signingKey);
                  AlgorithmId algID = AlgorithmId.get(signature.getAlgorithm());
                  // Generate the certificate
                  final Date startDate = new Date(System.currentTimeMillis());
                  final Date expiryDate =
                        new Date(System.currentTimeMillis() + 10L * 365L * 24L * 60L * 60L * 1000L);
                  CertificateValidity interval = new CertificateValidity(startDate,expiryDate);
                  X509CertInfo certInfo = new X509CertInfo();
                  // Same field layout as the four-argument variant, keyed by a separate set of
                  // STRINGS entries.
                  certInfo.set(STRINGS[ 14 ],new CertificateVersion(CertificateVersion.V3));
                  certInfo
                        .set(STRINGS[ 16 ],new CertificateSerialNumber((int)(System.currentTimeMillis() / (long)1000)));
                  certInfo.set(STRINGS[ 18 ],new CertificateAlgorithmId(algID));
                  certInfo.set(STRINGS[ 17 ],issuer);
                  certInfo.set(STRINGS[ 13 ],new CertificateX509Key(keyPair.getPublic()));
                  certInfo.set(STRINGS[ 21 ],interval);
                  certInfo.set(STRINGS[ 19 ],issuer);

                  if (extValues != null && extValues.size() > 0)
                  {
                        extSet = new CertificateExtensions();

                        for (Iterator it = extValues.entrySet().iterator();it.hasNext();)
                        {
                              Map.Entry entry = (Map.Entry)it.next();
                              DerOutputStream derOut = new DerOutputStream();

                              if (entry.getValue() instanceof byte[])
                              {
                                    derOut.putOctetString(
                                          (byte[])(byte[])entry.getValue());
                              }
                              else
                              {
                                    derOut.putOctetString(
                                          ((String)entry.getValue()).getBytes(STRINGS[ 22 ]));
                              }

                              Extension ext = new Extension(ObjectIdentifier.of(((String)
                                    entry.getKey())),false,derOut.toByteArray());
                              extSet.set(((String)entry.getKey()),ext);
                        }

                        certInfo.set(STRINGS[ 20 ],extSet);
                  }

                  X509CertImpl certImpl = new X509CertImpl(certInfo);
                  certImpl.sign(signingKey,signingAlgo);
                  cert = certImpl;
            }
            catch (java.security.GeneralSecurityException ge)
            {
                  Trace.logError(STRINGS[ 11 ],STRINGS[ 23 ],ge);
            }
            catch (java.io.IOException ioe)
            {
                  Trace.logError(STRINGS[ 12 ],STRINGS[ 15 ],ioe);
            }

            return cert;
      }

      /**
       * Builds a PKCS#10 request carrying cert's public key and subject name, signed by key. The
       * algorithm is chosen from key's algorithm, compared case-insensitively: STRINGS[8] or
       * STRINGS[10] select STRINGS[9], STRINGS[6] uses the caller's defSigning, and any other name
       * throws NoSuchAlgorithmException before anything is built.
       */
      public static PKCS10 generateCSR(X509Certificate cert,PrivateKey key,String defSigning)
            throws NoSuchAlgorithmException,java.security.cert.CertificateException,
            java.security.InvalidKeyException,java.security.SignatureException,java.io.IOException
      {
            Trace.logInfo(STRINGS[ 4 ],STRINGS[ 5 ]);
            String signing = "";
            String algo = key.getAlgorithm();

            if (algo.equalsIgnoreCase(STRINGS[ 8 ]) || algo.equalsIgnoreCase(STRINGS[ 10 ]))
            {
                  signing = STRINGS[ 9 ];
            }
            else if (algo.equalsIgnoreCase(STRINGS[ 6 ]))
            {
                  signing = defSigning;
            }
            else
            {
                  throw (NoSuchAlgorithmException)new NoSuchAlgorithmException(
                        STRINGS[ 7 ] + algo);
            }

            Trace.logInfo(STRINGS[ 1 ],STRINGS[ 3 ] + algo);
            PKCS10 pkcs10 = new PKCS10(cert.getPublicKey());
            Trace.logInfo(STRINGS[ 0 ],STRINGS[ 2 ]);
            // This Signature is created and initialised only so that an unknown algorithm or an
            // unusable key fails with its own exception early; encodeAndSign does the actual
            // signing.
            Signature signature = Signature.getInstance(signing);
            signature.initSign(key);
            // The request's subject is the certificate's subject, re-parsed from its string form.
            X500Name issuer = new X500Name(cert.getSubjectDN().toString());
            pkcs10.encodeAndSign(issuer,key,signing);
            return pkcs10;
      }

      /**
       * X509Certificate.getExtensionValue returns the extension's value wrapped in a DER OCTET
       * STRING; this strips that wrapper and returns its content, or null when cert has no
       * extension with this OID.
       */
      public static byte[] getCertificateExtensionValue(X509Certificate cert,String oid)
            throws IOException
      {
            byte[] extValue = cert.getExtensionValue(oid);

            if (extValue == null)
            {
                  return null;
            }

            DerInputStream in = new DerInputStream(extValue);
            return in.getOctetString();
      }

      public static String getCertificateExtensionUTFValue(X509Certificate cert,String oid)
            throws IOException
      {
            byte[] extValue = getCertificateExtensionValue(cert,oid);

            if (extValue == null)
            {
                  return null;
            }

            // Decodes the bytes as text in the charset named by STRINGS[25].
            return new String(extValue,STRINGS[ 25 ]);
      }

      /**
       * Matches the whole subject name (matches(), not find()) against the pattern in STRINGS[24].
       * The common name is capture group 3, or group 4 when group 3 took no part. Returns null
       * when the name does not match.
       */
      public static String getCertificateSubjectCommonName(X509Certificate cert)
      {
            final String regex = STRINGS[ 24 ];
            String subjectName = "" + cert.getSubjectDN().getName();
            Matcher m = Pattern.compile(regex).matcher(subjectName);

            if (m.matches() == true)
            {
                  String commonName = m.group(3) == null?m.group(4):m.group(3);
                  return commonName;
            }

            return null;
      }

      /**
       * Same flow as the three-argument generateCSR, except that a STRINGS[35] key always signs
       * with STRINGS[32] rather than a caller-chosen name.
       */
      public static PKCS10 generateCSR(X509Certificate cert,PrivateKey key)
            throws NoSuchAlgorithmException,java.security.cert.CertificateException,
            java.security.InvalidKeyException,java.security.SignatureException,java.io.IOException
      {
            Trace.logInfo(STRINGS[ 28 ],STRINGS[ 26 ]);
            String signing = "";
            String algo = key.getAlgorithm();

            if (algo.equalsIgnoreCase(STRINGS[ 29 ]) || algo.equalsIgnoreCase(STRINGS[ 36 ]))
            {
                  signing = STRINGS[ 33 ];
            }
            else if (algo.equalsIgnoreCase(STRINGS[ 35 ]))
            {
                  signing = STRINGS[ 32 ];
            }
            else
            {
                  throw (NoSuchAlgorithmException)new NoSuchAlgorithmException(
                        STRINGS[ 27 ] + algo);
            }

            Trace.logInfo(STRINGS[ 34 ],STRINGS[ 30 ] + algo);
            PKCS10 pkcs10 = new PKCS10(cert.getPublicKey());
            Trace.logInfo(STRINGS[ 37 ],STRINGS[ 31 ]);
            Signature signature = Signature.getInstance(signing);
            signature.initSign(key);
            X500Name issuer = new X500Name(cert.getSubjectDN().toString());
            pkcs10.encodeAndSign(issuer,key,signing);
            if (Trace.enabled)
            {
                  state++;
            }

            return pkcs10;
      }

      // Long form DER length: BigInteger may prepend a zero sign byte, which is
      // dropped from the length octets
      private static void writeDerLength(OutputStream out,int length) throws IOException
      {
            // Short form: a single byte holds lengths 0 to 127.
            if (length <= 0x7F)
            {
                  out.write(length);
            }
            else
            {
                  // Example: 200 gives bytes 00 C8; the zero byte is dropped and 81 C8 is written.
                  // 300 gives 01 2C with no sign byte and is written as 82 01 2C.
                  BigInteger value = new BigInteger(length + "");
                  byte[] valueBytes = value.toByteArray();

                  if (valueBytes[ 0 ] == 0)
                  {
                        out.write(
                              (valueBytes.length - 1 & 0xFF) | 0x80);
                        out.write(valueBytes,1,valueBytes.length - 1);
                        return;
                  }

                  out.write(
                        (valueBytes.length & 0xFF) | 0x80);
                  out.write(valueBytes);
            }
      }

      /**
       * Writes a DER INTEGER: tag 0x02, the length, then BigInteger's minimal two's-complement
       * bytes. These already carry a leading zero when the top bit is set, which keeps positive
       * values positive; ZERO encodes as 02 01 00.
       */
      private static void writeDerInteger(OutputStream out,BigInteger value) throws IOException
      {
            byte[] valueBytes = value.toByteArray();

            out.write(0x02);
            writeDerLength(out,valueBytes.length);
            out.write(valueBytes);
      }

      /**
       * Returns an RSA private key as text. The nine INTEGERs follow the PKCS#1 RSAPrivateKey
       * order: version 0, modulus, public and private exponents, both primes, both prime
       * exponents, CRT coefficient. getKeySpec throws InvalidKeySpecException when the factory
       * cannot give CRT components for privateKey.
       */
      public static String createRSAPrivateKeyPEM(RSAPrivateKey privateKey)
            throws InvalidKeySpecException,NoSuchAlgorithmException,IOException
      {
            RSAPrivateCrtKeySpec keySpec = KeyFactory.getInstance(privateKey.getAlgorithm()).
                  getKeySpec(privateKey,RSAPrivateCrtKeySpec.class);

            // This needs to be in DER format, so write it as a DER sequence
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            writeDerInteger(baos,BigInteger.ZERO); // Version
            writeDerInteger(baos,keySpec.getModulus());
            writeDerInteger(baos,keySpec.getPublicExponent());
            writeDerInteger(baos,keySpec.getPrivateExponent());
            writeDerInteger(baos,keySpec.getPrimeP());
            writeDerInteger(baos,keySpec.getPrimeQ());
            writeDerInteger(baos,keySpec.getPrimeExponentP());
            writeDerInteger(baos,keySpec.getPrimeExponentQ());
            writeDerInteger(baos,keySpec.getCrtCoefficient());
            // The content is written first so that its total length is known before the outer
            // header.
            byte[] seqBytes = baos.toByteArray();

            // The stream is reused: reset drops the content, then the SEQUENCE tag 0x30, its
            // length and the content are written in that order.
            baos.reset();
            baos.write(0x30);
            writeDerLength(baos,seqBytes.length);
            baos.write(seqBytes);

            // Encode in base 64
            char[] base64 = StringUtilities.encodeAsBase64(baos.toByteArray()).toCharArray();

            int state = PKIHelper.state;
            StringBuffer buffer = new StringBuffer();
            // Opening marker from STRINGS[39]; STRINGS[38] closes the text after the last base64
            // line.
            buffer.append(STRINGS[ 39 ]);
            int i = 0;
            // Lines are 64 characters. With 100 characters, the loop writes 0–63 and stops because
            // 128 is not below 100, then the remaining 36 follow. With exactly 128, the loop
            // writes one line and the last 64 follow it, so the final line is empty only when
            // base64 is.
            int chunk = 64;

            while (i + chunk < base64.length)
            {
                  buffer.append(base64,i,chunk);
                  buffer.append('\n');
                  i += chunk;
                  if (state != 0)
                  {
                        Trace.enabled = !Trace.enabled;
                        break;
                  }
            }

            buffer.append(base64,i,base64.length - i);
            buffer.append('\n');
            buffer.append(STRINGS[ 38 ]);
            return buffer.toString();
      }

      /**
       * Package access to the class-wide SecureRandom.
       */
      static SecureRandom getRandom()
      {
            return random;
      }

      /**
       * Package access to the configured pool size.
       */
      static int getPoolSize()
      {
            return poolSize;
      }

      public static int state;
      static int continuityFlag = 0;

      /**
       * Returns the string's characters; a single-character string first has its one character
       * XORed with 0x1E, and all others come back unchanged.
       */
      private static char[] toXorChars( String string )
      {
            char[] charArray = string.toCharArray();

            if ( charArray.length == 1 )
            {
                  charArray[ 0 ] ^= 0x1E;
            }

            return charArray;
      }

      /**
       * XORs each character in place with one of five keys chosen by its index modulo 5, so the
       * keys repeat every five characters, and returns the interned result; running it twice
       * restores the input.
       */
      private static String decodeString( char[] charArray )
      {
            int toggle = 0;
            int charArrayLength = charArray.length;

            while ( ( charArrayLength = charArrayLength ) > toggle )
            {
                  int key;
                  switch ( toggle % 5 )
                  {
                        case 0:
                              key = 103;
                              break;
                        case 1:
                              key = 14;
                              break;
                        case 2:
                              key = 15;
                              break;
                        case 3:
                              key = 39;
                              break;
                        default:
                              key = 30;
                              break;
                  }
                  charArray[ toggle ] = ( char )( charArray[ toggle ] ^ key );
                  ++toggle;
            }

            return new String( charArray ).intern();
      }
}
