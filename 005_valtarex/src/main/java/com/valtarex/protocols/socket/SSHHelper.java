/*
 * Fetches an SSH server's RSA host key by running an SSH2 handshake up to the end of key exchange,
 * then wraps that key in a locally built X.509 certificate. getSshServerPubKeyCertificate builds
 * the transport preferences with buildSshProperties and seeds the shared SecureRandomAndPad
 * through initSecureRandom. It then opens the connection, boots the transport and waits for key
 * exchange before reading the key captured by the event adapter. The random source and its seed
 * object are static and created lazily, so the first call builds them and later calls only reseed.
 * Most labels, property keys and values come from a string table decoded when the class loads.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.mindbright.nio.NetworkConnection;
import com.mindbright.ssh2.SSH2;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Properties;

public class SSHHelper
{
    /**
     * Shared random source handed to each SSH2Transport; created on the first initSecureRandom
     * call and reseeded on every later one.
     */
    public static SecureRandomAndPad m_secureRandom = null;
    
    /**
     * Entropy source used to seed m_secureRandom, created once by getRandomSeed and then reused
     * for the life of the class.
     */
    public static RandomSeed m_randomSeed = null;
    
    /**
     * Returns a certificate carrying the server's RSA host key under a subject built from a table
     * prefix plus usrName. It returns null when connecting, key exchange, key rebuilding or
     * certificate generation fails, because each of those failures is logged and swallowed. Once
     * the transport exists it is disconnected whether or not the steps succeed.
     */
    public static X509Certificate getSshServerPubKeyCertificate(String usrName, String ip, int port)
    {
        X509Certificate certificate = null;
        SSH2Transport tr = null;
        Socket socket = null;

        // get the public key from the ssh server and create a certificate 
        // for it using its cn (usrName)
        try
        {
            // build the SSH preferences
            SSH2Preferences prefs = new SSH2Preferences(buildSshProperties(ip));

            // seed secure random
            initSecureRandom();

            Trace.logFine(strings[73], strings[74] + usrName + strings[70] + ip + "" + port);

            // open a network connection to the destination address and port
            NetworkConnection networkConnection = NetworkConnection.open(ip, port);
            
            // create SSH2Transport
            tr = new SSH2Transport(networkConnection, prefs, m_secureRandom);
            
            Trace.logFine(strings[72], strings[77] + usrName);

            // The adapter receives transport events and keeps the host key seen during key
            // exchange; getPublicKey is read only after waitForKEXComplete returns.
            HelperSSH2TransportEventAdapter cb = new HelperSSH2TransportEventAdapter();

            // The handler must be registered before boot, or the key exchange callbacks that
            // capture the host key would not reach cb.
            tr.setEventHandler(cb);

            try
            {
                Trace.logFine(strings[85], strings[89]);
                
                // boot starts the protocol exchange in the transport; the following wait blocks
                // until key exchange is done, which is what makes the captured key available.
                tr.boot();    
                
                Trace.logFine(strings[79], strings[82]);
                
                // wait for key exchange to complete
                tr.waitForKEXComplete();

                // get the public key
                RSAPublicKey rsaPubKey = (RSAPublicKey) cb.getPublicKey();
                // The cast assumes an RSA host key; any other key type throws ClassCastException,
                // which the inner catch logs, leaving certificate null. Rebuilding from modulus
                // and exponent turns the library's key into a key object from the standard
                // provider.
                RSAPublicKeySpec keySpec = new RSAPublicKeySpec(rsaPubKey.getModulus(),
                        rsaPubKey.getPublicExponent());

                // generate public key from above keySpec and its algo
                KeyFactory keyFactory = KeyFactory.getInstance(strings[86]);
                // If the table entry names an algorithm no provider supports,
                // KeyFactory.getInstance throws NoSuchAlgorithmException and the inner catch
                // handles it.
                PublicKey remotePublicKey = keyFactory.generatePublic(keySpec);

                // take a local key pair and replace its public key with
                // the remotePublicKey
                KeyPair keyPair = PKIHelper.getKeyPair();
                // The new pair keeps the local private key but carries the server's public key, so
                // the certificate certifies the remote key while any private-key use inside
                // generateCertificate falls on the local key.
                keyPair = new KeyPair(remotePublicKey, keyPair.getPrivate());

                // generate the certificate for the above keys replacing cn of the subject
                certificate = PKIHelper.generateCertificate(strings[91] + usrName, keyPair);

                Trace.logFine(strings[80], strings[87]);
            }
            catch (Exception e)
            {
                // Covers every failure after the transport is created; the error is logged with
                // usrName and the method goes on to return null.
                Trace.logError(strings[95], strings[76] + usrName + strings[78] + e.getMessage(), e);
            }
        }
        catch (IOException e)
        {
            // Reached for IOExceptions thrown before the inner try, such as from building
            // preferences, opening the connection or constructing the transport.
            Trace.logError(strings[81], strings[90] + e.getMessage(), e);
        }
        finally
        {
            // Runs on success and on failure alike, so the handshake connection is shut down after
            // the key has been taken or the attempt has failed.
            if (tr != null)
            {
                tr.normalDisconnect(strings[83]);
            }
            try
            {
                if (socket != null)
                {
                    socket.close();
                }
            }
            catch (IOException e)
            {
                Trace.logError(strings[88], strings[84] + e.getMessage(), e);
            }
        }

        return certificate;
    }
    
    /**
     * Builds the Properties given to SSH2Preferences. Keys and most values are table entries, the
     * target ip is stored under one key, and one value is produced by SSH2.getPackageVersion. One
     * extra entry is added only while tracing is enabled.
     */
    private static Properties buildSshProperties(String ip)
    {
        Properties sshProperties = new Properties();
        sshProperties.put(strings[62], strings[20]);
        sshProperties.put(strings[39], strings[30]);
        sshProperties.put(strings[31], strings[11]);
        sshProperties.put(strings[6], strings[59]);
        sshProperties.put(strings[65], strings[19]);
        sshProperties.put(strings[50], strings[14]);
        sshProperties.put(strings[55], strings[32]);
        sshProperties.put(strings[46], strings[9]);
        sshProperties.put(strings[29], "");
        sshProperties.put(strings[35], "");
        // The version text is built by the library from two table entries and the numbers 1 and 0.
        sshProperties.put(strings[52], SSH2.getPackageVersion(strings[5], 
                1, 0, strings[37]));
        sshProperties.put(strings[68], strings[21]);
        sshProperties.put(strings[1], ip);
        sshProperties.put(strings[53], strings[33]);
        sshProperties.put(strings[2], strings[15]);
        sshProperties.put(strings[13], strings[18]);
        sshProperties.put(strings[56], strings[41]);
        sshProperties.put(strings[43], strings[44]);
        sshProperties.put(strings[7], strings[49]);
        sshProperties.put(strings[57], strings[40]);
        sshProperties.put(strings[0], strings[66]);
        sshProperties.put(strings[23], "");
        sshProperties.put(strings[63], strings[48]);
        sshProperties.put(strings[42], strings[28]);
        sshProperties.put(strings[60], strings[10]); 
        sshProperties.put(strings[16], ""); 
        sshProperties.put(strings[25], ""); 
        sshProperties.put(strings[4], ""); 
        sshProperties.put(strings[64], strings[67]);
        sshProperties.put(strings[26], strings[47]);
        sshProperties.put(strings[45], strings[38]);
        sshProperties.put(strings[22], strings[54]);
        sshProperties.put(strings[27], strings[12]);
        sshProperties.put(strings[17], strings[24]);
        sshProperties.put(strings[3], "");
        sshProperties.put(strings[51], "");
        sshProperties.put(strings[58], strings[34]);
        sshProperties.put(strings[8], strings[61]);
        if (Trace.isTraceEnabled())
        {
            sshProperties.put(strings[36], "");
        }
        return sshProperties;
        
    }

    /**
     * On the first call it blocks for 20 seed bytes and wraps a new SecureRandom built from them.
     * On later calls it feeds the existing generator at most 20 bytes, limited by the bits the
     * seed source has available. For example, 100 available bits give 100 / 8 = 12 bytes, while
     * 400 bits give 50, capped at 20. Every call then sets a fresh 20-byte pad seed.
     */
    private static void initSecureRandom()
    {
        RandomSeed randomSeed = getRandomSeed();
        int availableBytes;

        if (m_secureRandom == null)
        {
            byte[] data = randomSeed.getBytesBlocking(20, false);
            m_secureRandom = new SecureRandomAndPad(new SecureRandom(data));
        }
        else
        {
            // convert available bits to bytes
            availableBytes = randomSeed.getAvailableBits() / 8;
            // use up to a 20 byte seed from randomSeed
            byte[] data = randomSeed.getBytesBlocking(availableBytes > 20 ? 20 : availableBytes);
            m_secureRandom.setSeed(data);
        }
        // The pad seed uses getBytes rather than the blocking call used for the main seed.
        m_secureRandom.setPadSeed(randomSeed.getBytes(20));
    }

    /**
     * Lazily creates the shared RandomSeed from two table entries and returns the same instance on
     * every later call.
     */
    private static RandomSeed getRandomSeed()
    {
        if (m_randomSeed == null)
        {
            m_randomSeed = new RandomSeed(strings[96], strings[97]);
        }

        return m_randomSeed;
    }
    
    /**
     * Entries are produced once at class load by passing each literal through toXorChars and then
     * fromXorChars. Methods look entries up by position, so inserting or reordering entries
     * changes every lookup.
     */
    private static final String[] strings = new String[] {
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), 
        fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))
        };
    
    // prepares an encoded string table entry for decoding
    private static char[] toXorChars(String src)
    {
        char ch[] = src.toCharArray();
        int len = ch.length;
        // Only single-character entries get an extra XOR with 0x19 before fromXorChars applies its
        // cycling key; longer entries pass through unchanged.
        if (len < 2)
        {
            ch[0] ^= 0x19; 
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
            // The key depends on position modulo 5; for example, index 7 gives 7 % 5 = 2 and so
            // '{'. Because XOR with the same key undoes itself, running this loop again on its
            // output gives back the input.
            switch (i % 5)
            {
                case 0:
                    key = 'q'; 
                    break;
                case 1:
                    key = 19; 
                    break;
                case 2:
                    key = '{'; 
                    break;
                case 3:
                    key = 'a'; 
                    break;
                default:
                    key = 25; 
            }
            src[i] ^= key;
        }
        // intern returns the pooled instance, so equal table entries share one String object.
        return new String(src).intern();
    }    
}
