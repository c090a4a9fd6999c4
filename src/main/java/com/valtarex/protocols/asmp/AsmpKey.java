/*
 * Identifies a pool target by address plus one of two credential sets: a private key with client
 * and trusted certificates, or a username and password. The constructor chosen fixes
 * certificateBased and leaves the other set null. Equality compares every field null-safely, while
 * hashing uses the address alone.
 */
package com.valtarex.protocols.asmp;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class AsmpKey
{
    private String address = null;
    private boolean certificateBased = false;

    private PrivateKey privateKey = null;
    private X509Certificate clientCertificate = null;
    private X509Certificate trustedCertificate = null;

    private String username = null;
    private String password = null;

    public AsmpKey(String address, PrivateKey key, X509Certificate clientCert,
            X509Certificate trustedCert)
    {
        this.address = address;
        this.privateKey = key;
        this.clientCertificate = clientCert;
        this.trustedCertificate = trustedCert;
        this.certificateBased = true;
    }

    public AsmpKey(String address, String username, String password)
    {
        this.address = address;
        this.username = username;
        this.password = password;
        this.certificateBased = false;
    }

    public String getAddress()
    {
        return address;
    }

    public boolean isCertificateBased()
    {
        return certificateBased;
    }

    public PrivateKey getPrivateKey()
    {
        return privateKey;
    }

    public X509Certificate getClientCertificate()
    {
        return clientCertificate;
    }

    public X509Certificate getTrustedCertificate()
    {
        return trustedCertificate;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public int hashCode()
    {
        // Consistent with equals, since equal keys share an address; two keys for the same address
        // with different passwords hash alike but stay distinct. A null address makes this throw
        // NullPointerException.
        return address.hashCode();
    }

    public boolean equals(Object obj)
    {
        boolean equal = false;
        if (obj instanceof AsmpKey)
        {
            AsmpKey tmp = (AsmpKey) obj;
            equal = true;
            equal = (equal && equalValues(address, tmp.address));
            // Keys built by different constructors always differ here, even when their address is
            // the same.
            equal = (equal && certificateBased == tmp.certificateBased);
            equal = (equal && equalValues(privateKey, tmp.privateKey));
            equal = (equal && equalValues(clientCertificate, tmp.clientCertificate));
            equal = (equal && equalValues(trustedCertificate, tmp.trustedCertificate));
            equal = (equal && equalValues(username, tmp.username));
            equal = (equal && equalValues(password, tmp.password));
        }
        return equal;
    }

    /**
     * Two nulls count as equal and one null as unequal; otherwise the first value's equals
     * decides, which for certificates compares their encoded forms.
     */
    private boolean equalValues(Object first, Object second)
    {
        if (first == null)
        {
            return second == null ? true : false;
        }
        if (second == null)
        {
            return false;
        }
        return first.equals(second);
    }
}
