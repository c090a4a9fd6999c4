package com.valtarex.protocols.adsap2;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/*
 * Container for attributes of an ADSAP2 client session, used as the key
 * of the pool of active sessions. equals() and hashCode() identify the session.
 */
public class Adsap2Key
{
    private String address = null;
    private PrivateKey privateKey = null;
    private X509Certificate[] clientCertificateChain = null;
    private X509Certificate[] trustedCertificateChain = null;
    
    /**
     * Creates a key object specifying the server address, the private
     * key and the certificate chains that must be used in the SSL certificate
     * exchange.
     * @param address The destination address of the server.
     * @param privateKey The key to be used in the SSL handshake.
     * @param clientCertificateChain The certificate chain bound to the key and to the client.
     * @param trustedCertificateChain The trusted certificate chain.
     */
        public Adsap2Key(String address, 
                                        PrivateKey privateKey, 
                                        X509Certificate[] clientCertificateChain,
                                        X509Certificate[] trustedCertificateChain)
        {
                this.address = address;
                this.privateKey = privateKey;
                this.clientCertificateChain = clientCertificateChain;
                this.trustedCertificateChain = trustedCertificateChain;
        }

    /** 
     * Creates a key object specifying the server address, the private 
     * key and single certificates that must be used in the SSL certificate 
     * exchange.
     * @param address The destination address of the server. 
     * @param privateKey The key to be used in the SSL handshake. 
     * @param clientCertificate The certificate bound to the key and to the client. 
     * @param trustedCertificate The trusted certificate. 
     */ 
    public Adsap2Key(String address, 
                                        PrivateKey privateKey, 
                                        X509Certificate clientCertificate, 
                                        X509Certificate trustedCertificate) 
    { 
                this(address, privateKey,            
                        new X509Certificate[] {clientCertificate}, 
                        new X509Certificate[] {trustedCertificate}); 
    } 
     
    /**
     * Gets the address of this key object.
     */
    public String getAddress()
    {
        return address;
    }
    
    /**
     * Gets the private key of this key object
     */
    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }
    
    /**
     * Gets the client certificate chain of this key object.
     */
    public X509Certificate[] getClientCertificateChain()
    {
        return clientCertificateChain;
    }
    
    /**
     * Gets the trusted certificate chain of this key object.
     */
    public X509Certificate[] getTrustedCertificateChain()
    {
        return trustedCertificateChain;
    }
    
    /**
     * Calculates the hash code from the destination address.
     */
    public int hashCode()
    {
        return address.hashCode();
    }
    
    /**
     * Returns whether the supplied object matches this object.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Adsap2Key)) return false;
        Adsap2Key test = (Adsap2Key)obj;
        return valuesEqual(address, test.address) &&
                        valuesEqual(privateKey, test.privateKey) &&
                        valuesEqual(clientCertificateChain, test.clientCertificateChain) &&
                        valuesEqual(trustedCertificateChain, test.trustedCertificateChain);
    }
    
    private boolean valuesEqual(Object a, Object b)
    {
        if (a == null) return b == null;
        if (b == null) return false;
        if (a instanceof Object[] && b instanceof Object[])
        {
            return Arrays.equals((Object[])a, (Object[])b);
        }
        else
        {
            return a.equals(b);
        }
    }
}
