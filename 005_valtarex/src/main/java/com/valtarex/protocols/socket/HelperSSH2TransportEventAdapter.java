/*
 * Decides whether to accept an SSH2 server's host key during key exchange, and keeps the extracted
 * key so getPublicKey can return it afterwards. kexAuthenticateHost pulls the public key out of
 * the host key signature and accepts the host only when that key is an RSA public key. Log message
 * text comes from a static table that each entry builds at class load by passing it through
 * toXorChars and then decodeChars.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.mindbright.ssh2.SSH2Signature;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.ssh2.SSH2TransportEventAdapter;

import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Host Key verification at SSH Transport layer
 */
public class HelperSSH2TransportEventAdapter extends SSH2TransportEventAdapter
{

   /**
    * Written on every kexAuthenticateHost call and null before the first one; it keeps the
    * extracted key even when that key is rejected as non-RSA.
    */
   PublicKey publicKey;
   
   //not localized
    private static final String[] strings = { decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")),
            decodeChars(toXorChars("")) };

    /**
     * Returns true only for an RSA key and false both when extraction fails and when the key is of
     * any other type.
     */
    public boolean kexAuthenticateHost(SSH2Transport transport,
            SSH2Signature hostKey)
    {
        Trace.logFine(strings[5], strings[6]);

        try
        {
            publicKey = hostKey.getPublicKey();
        }
        catch (Exception ncae)
        {
            // A failure to extract the key rejects the host instead of letting the exception
            // escape from the hook.
            Trace.logError(strings[0], strings[2], ncae);
            return false;
        }

        try
        {
            if(publicKey instanceof RSAPublicKey )
            {
                Trace.logFine(strings[1], strings[4]);
                return true;
            }
        }catch(Exception e)
        {
            throw e;
        }

        Trace.logFine(strings[3], strings[7]);
        return false;
    }

    public PublicKey getPublicKey()
    {
        // Returns the last key examined by kexAuthenticateHost, which is not necessarily one that
        // was accepted.
        return publicKey;
    }
    
    //not localized
    private static char[] toXorChars(String s)
    {
        char localc[] = s.toCharArray();
        if (localc.length < 2)
            localc[0] = (char) (localc[0] ^ 0x12);
        return localc;
    }

    private static String decodeChars(char[] c)
    {
        // Each char is XORed with one of five keys chosen by its index modulo 5, so the pattern
        // repeats every five chars; index 7, for example, takes the case 2 key. The array is
        // changed in place and the result is interned.
        for (int i = 0, len = c.length, k; i < len; i++)
        {
            switch (i % 5)
            {
                case 0:
                    k = 0x78;
                break;
                case 1:
                    k = 0x28;
                break;
                case 2:
                    k = 0x4c;
                break;
                case 3:
                    k = 0x1f;
                break;
                default:
                    k = 0x12;
            }
            c[i] = (char) (c[i] ^ k);
        }
        return (new String(c)).intern();
    }
}
