/*
 * Supplies one fixed private key and certificate chain to TLS key-manager callers, ignoring the
 * alias, key types, issuers and socket passed in. The alias-choosing and alias-listing methods
 * return entries of a static string table that is built once, at class load, by running each entry
 * through prepare and then decode. The key and chain methods return the fields set by the
 * constructor.
 */
package com.valtarex.protocols.socket;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Key manager that always offers the same private key and certificate chain.
 */
class SingleKeyManager implements X509KeyManager
{
    private X509Certificate[] certificateChain;
    private PrivateKey privateKey;
    /**
     * Each entry is built at class initialization. The four alias methods each read a different
     * index.
     */
    private static final String[] STRINGS = {decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    SingleKeyManager(PrivateKey privateKey, X509Certificate[] certificateChain)
    {
        this.certificateChain = certificateChain;
        this.privateKey = privateKey;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias)
    {
        // A null chain comes back as an empty array, so callers never get null from this method.
        if (certificateChain == null)
        {
            return new X509Certificate[0];
        }
        return certificateChain;
    }

    @Override
    public PrivateKey getPrivateKey(String alias)
    {
        // The alias is ignored, and this returns null if the manager was built with a null key.
        return privateKey;
    }

    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket)
    {
        return STRINGS[2];
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
    {
        return STRINGS[0];
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
        return new String[]{STRINGS[3]};
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        return new String[]{STRINGS[1]};
    }

    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with 0xc. Empty or longer inputs pass
        // through unchanged.
        if (chars.length == 1)
        {
            chars[0] ^= 0xc;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        int length = chars.length;
        for (int i = 0; length > i; i++)
        {
            char c = chars[i];
            int mask;
            // The mask repeats every five positions, so index 7 gives 7 % 5 = 2 and mask 8.
            switch (i % 5)
            {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 13;
                    break;
                default:
                    mask = 12;
                    break;
            }
            // This XOR writes back into the caller's array rather than a copy.
            chars[i] = (char) (c ^ mask);
        }
        // Interning makes equal results share one instance.
        return new String(chars).intern();
    }
}
