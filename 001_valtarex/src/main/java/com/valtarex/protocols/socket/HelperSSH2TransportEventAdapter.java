/*
 * Accepts the server's host key during SSH2 key exchange only when it is an RSA public key, and
 * keeps that key for later reading through getPublicKey. kexAuthenticateHost stores the key before
 * checking its type, so getPublicKey also returns a rejected non-RSA key from the last exchange;
 * it returns null before any exchange, and keeps the prior value if reading the key throws.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.mindbright.jca.security.PublicKey;
import com.mindbright.jca.security.interfaces.RSAPublicKey;
import com.mindbright.ssh2.SSH2Signature;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.ssh2.SSH2TransportEventAdapter;

public class HelperSSH2TransportEventAdapter extends SSH2TransportEventAdapter
{
   PublicKey publicKey;
   
   /**
    * Log tags and texts for the Trace calls, built once at class load by running each literal
    * through toXorChars and xorDecode.
    */
   private static final String messages[] = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
   };


   @Override
   public boolean kexAuthenticateHost(SSH2Transport t, SSH2Signature sig)
   {
       Trace.logFine(messages[3], messages[4]);
       try
       {
           publicKey = sig.getPublicKey();
       }
       catch (Exception e)
       {
           Trace.logError(messages[3], messages[6], e);
           // Returning false refuses the host, so a signature whose key cannot be read fails
           // authentication rather than passing unchecked.
           return false;
       }
       if (publicKey instanceof RSAPublicKey)
       {
           Trace.logFine(messages[2], messages[0]);
           return true;
       }
       else
       {
           Trace.logFine(messages[5], messages[1]);
           return false;
       }
   }

   public PublicKey getPublicKey()
   {
       return publicKey;
   }
   
    /**
     * A one-character input gets its only char XORed with 68 here, on top of the positional mask
     * xorDecode applies afterwards.
     */
    private static char[] toXorChars(String source)
    {
        char[] bytes = source.toCharArray();
        if(bytes.length < 2)
        {
            bytes[0] = (char) (bytes[0] ^ 68);
        }
        return bytes;
    }
    
    /**
     * XORs each char in place with one of five masks chosen by position modulo 5, then interns the
     * resulting string.
     */
    private static String xorDecode(char [] bytes)
    {
       for(int i = 0, n = bytes.length; i < n; i++)
       {
           int mask;
           switch(i % 5)
           {
               case 0: mask = 106; break;
               case 1: mask = 56; break;
               case 2: mask = 4; break;
               case 3: mask = 125; break;
               default: mask = 68; break;
           }
           bytes[i] = (char) (bytes[i] ^ mask);
       }
       return new String(bytes).intern();
    }

}
