package com.valtarex.lib.security;

import static org.junit.Assert.*;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import sun.security.util.DerInputStream;
import sun.security.util.DerOutputStream;
import sun.security.util.DerValue;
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

/**
 * PKIHelper and RSAEncodedPublicKeySpec. The key algorithm of the pools, PKIHelper's signature
 * and key algorithm names, certificate field names, charset, CN pattern and PEM lines are blank table entries.
 */
public class PKIHelperTest
{
    static final String OID = "1.3.6.1.4.1.10418.6.1.1";
    static KeyPair keyPair;

    @BeforeClass
    public static void setUp() throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        keyPair = gen.generateKeyPair();
    }

    @Test
    public void poolsStopOnBlankKeyAlgorithm() throws Exception
    {
        // each pool's thread asks KeyPairGenerator for algorithm "" and ends: take() waits for ever
        for (final int bits : new int[] { 1024, 2048 })
        {
            Thread t = new Thread(() -> PKIHelper.getKeyPair(bits));
            t.setDaemon(true);
            t.start();
            t.join(500);
            assertTrue(t.isAlive());
        }
    }

    // a key longer than the pools hold is refused at once instead of a 1024 bit pair
    @Test(timeout = 5000)
    public void keyLongerThanThePoolsIsRefused()
    {
        try
        {
            PKIHelper.getKeyPair(4096);
            fail();
        }
        catch (IllegalArgumentException e)
        {
        }
    }

    @Test
    public void certificatesStopOnBlankNames() throws Exception
    {
        Map<String, String> ext = new HashMap<String, String>();
        ext.put(OID, "value");
        // self-signed: the signature algorithm is blank
        assertNull(PKIHelper.generateCertificate("CN=lib", keyPair));
        // SHA512WithRSA given by the caller: the X509CertInfo field names are blank
        assertNull(PKIHelper.generateSignedCertificate("CN=lib", keyPair, keyPair.getPrivate(), ext, "SHA512WithRSA"));
    }

    @Test
    public void csrStopsOnBlankKeyAlgorithmNames() throws Exception
    {
        for (int overload = 0; overload < 2; overload++)
        {
            try
            {
                if (overload == 0)
                    PKIHelper.generateCSR(null, keyPair.getPrivate(), "SHA512WithRSA");
                else
                    PKIHelper.generateCSR(null, keyPair.getPrivate());
                fail();
            }
            catch (NoSuchAlgorithmException e)
            {
                // the message names the key algorithm that was not matched
                assertTrue(e.getMessage().endsWith("RSA"));
            }
        }
    }

    @Test
    public void readsExtensionBackButNotAsText() throws Exception
    {
        // a certificate made here with the JDK's own names stands for one the peer sends
        X509CertInfo info = new X509CertInfo();
        X500Name name = new X500Name("CN=lib test");
        info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
        info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(1));
        info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get("SHA512WithRSA")));
        info.set(X509CertInfo.SUBJECT, name);
        info.set(X509CertInfo.ISSUER, name);
        info.set(X509CertInfo.KEY, new CertificateX509Key(keyPair.getPublic()));
        info.set(X509CertInfo.VALIDITY, new CertificateValidity(new Date(), new Date(System.currentTimeMillis() + 86400000L)));
        DerOutputStream der = new DerOutputStream();
        der.putOctetString("value".getBytes("UTF-8"));
        CertificateExtensions exts = new CertificateExtensions();
        exts.set(OID, new Extension(ObjectIdentifier.of(OID), false, der.toByteArray()));
        info.set(X509CertInfo.EXTENSIONS, exts);
        X509CertImpl cert = new X509CertImpl(info);
        cert.sign(keyPair.getPrivate(), "SHA512WithRSA");

        assertArrayEquals("value".getBytes("UTF-8"), PKIHelper.getCertificateExtensionValue(cert, OID));
        assertNull(PKIHelper.getCertificateExtensionValue(cert, "1.2.3.4"));
        try
        {
            PKIHelper.getCertificateExtensionUTFValue(cert, OID);
            fail();
        }
        catch (UnsupportedEncodingException e)
        {
            // blank charset name
        }
        // the CN pattern is blank: it matches no subject
        assertNull(PKIHelper.getCertificateSubjectCommonName(cert));
    }

    @Test
    public void pemHoldsTheKeyWithoutHeaderLines() throws Exception
    {
        RSAPrivateKey key = (RSAPrivateKey)keyPair.getPrivate();
        String pem = PKIHelper.createRSAPrivateKeyPEM(key);
        String[] lines = pem.split("\n");
        for (int i = 0; i < lines.length - 1; i++)
            assertEquals(64, lines[i].length());
        // header and footer are blank entries: the text is the base 64 of the DER RSAPrivateKey alone
        DerValue[] seq = new DerInputStream(Base64.getMimeDecoder().decode(pem)).getSequence(9);
        assertEquals(9, seq.length);
        assertEquals(BigInteger.ZERO, seq[0].getBigInteger());
        assertEquals(key.getModulus(), seq[1].getBigInteger());
        assertEquals(key.getPrivateExponent(), seq[3].getBigInteger());
    }

    @Test
    public void rsaPublicKeyFromItsEncoding() throws Exception
    {
        RSAPublicKey pub = (RSAPublicKey)keyPair.getPublic();
        DerOutputStream body = new DerOutputStream();
        body.putInteger(pub.getModulus());
        body.putInteger(pub.getPublicExponent());
        DerOutputStream seq = new DerOutputStream();
        seq.write(DerValue.tag_Sequence, body);
        RSAPublicKeySpec spec = new RSAEncodedPublicKeySpec(seq.toByteArray()).getKeySpec();
        assertEquals(pub.getModulus(), spec.getModulus());
        assertEquals(pub.getPublicExponent(), spec.getPublicExponent());
        // bad data: the fallback modulus is a blank literal, which BigInteger refuses
        try
        {
            new RSAEncodedPublicKeySpec(new byte[] { 1, 2 });
            fail();
        }
        catch (NumberFormatException e)
        {
        }
    }
}
