/*
 * Implements X509KeyManager by presenting one fixed private key and certificate chain, whatever
 * alias, key type, issuers or socket is asked about. The alias methods return entries from a
 * four-entry string table decoded at class load, and getCertificateChain and getPrivateKey ignore
 * the alias passed back to them. The constructor is private, so instances can only be created from
 * inside this class.
 */
package com.valtarex.protocols.socket;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class SingleCertKeyManager implements X509KeyManager
{
    private PrivateKey privateKey;

    private X509Certificate[] certificateChain;

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };
    
    private SingleCertKeyManager(PrivateKey key, X509Certificate[] certificates)
    {
        this.certificateChain = certificates;
        this.privateKey = key;
    }

    /**
     * A null chain is turned into an empty array so callers never get null. A stored chain is
     * returned as the same array object, so changes a caller makes to it change the stored chain.
     */
    public X509Certificate[] getCertificateChain(String alias)
    {
        if (certificateChain == null)
        {
            return new X509Certificate[0];
        }
        else
        {
            return certificateChain;
        }
    }

    /**
     * Returns the key given to the constructor for every alias, including null if null was given.
     */
    public PrivateKey getPrivateKey(String alias)
    {
        return privateKey;
    }

    /**
     * The same alias is returned for every keyType, issuers and socket.
     */
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
    {
        return strings[2];
    }

    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
    {
        return strings[0];
    }

    /**
     * Always returns a one-element array, independent of keyType and issuers.
     */
    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
        return new String[] {strings[3]};
    }

    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        return new String[] {strings[1]};
    }
    
    // prepares an encoded string table entry for decoding
    private static char[] toXorChars(String src)
    {
        char ch[] = src.toCharArray();
        int len = ch.length;
        // Only single-character entries get an extra XOR with '\n' before fromXorChars applies its
        // five-value key; all other entries pass through unchanged.
        if (len == 1)
        {
            ch[0] ^= '\n'; 
        }
        return ch;
    }
    
    // decodes a string table entry with a repeating five-value XOR key
    private static String fromXorChars(char[] src)
    {
        int len = src.length;
        for (int i = 0; i < len ; i++)
        {
            int key = 0;
            // The same position rule as the other table applies but with different keys; for
            // example, index 6 gives 6 % 5 = 1 and so '{'.
            switch (i % 5)
            {
                case 0:
                    key = '8'; 
                    break;
                case 1:
                    key = '{'; 
                    break;
                case 2:
                    key = 'B'; 
                    break;
                case 3:
                    key = ':'; 
                    break;
                default:
                    key = '\n'; 
            }
            src[i] ^= key;
        }
        return new String(src).intern();
    }
}
