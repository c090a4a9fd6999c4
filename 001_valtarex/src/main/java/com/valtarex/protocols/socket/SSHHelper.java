/*
 * Connects to an SSH2 server over TCP, runs the transport handshake until key exchange completes,
 * and turns the RSA host key that the event handler captured into a certificate named after the
 * given alias. The server's key is rebuilt as a standard java.security key and paired with the
 * private key from PKIHelper before certificate generation. The random seed source and the padded
 * secure random are static, created on first use and reused by every later call, with
 * initSecureRandom reseeding them each time. Handshake and I/O failures are logged and give a null
 * result.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.mindbright.jca.security.SecureRandom;
import com.mindbright.jca.security.interfaces.RSAPublicKey;
import com.mindbright.ssh2.SSH2;
import com.mindbright.ssh2.SSH2Preferences;
import com.mindbright.ssh2.SSH2Transport;
import com.mindbright.util.RandomSeed;
import com.mindbright.util.SecureRandomAndPad;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.RSAPublicKeySpec;
import java.util.Properties;

/**
 * Fetches the public key of an SSH2 server and wraps it in an X.509 certificate.
 */
public class SSHHelper
{

	/**
	 * Created on first use by getRandomSeed and then kept for every later call; it is public and
	 * static, so one instance serves the whole process.
	 */
	public static RandomSeed m_randomSeed;
	/**
	 * Built by the first initSecureRandom call from 20 blocking seed bytes; later calls only
	 * reseed it and replace its pad seed.
	 */
	public static SecureRandomAndPad m_secureRandom;

	/**
	 * Get X.509 Certificate of SSH2 public key
	 */
	public static X509Certificate getSshServerPubKeyCertificate(String certAlias, String ipAddress, int port)
	{
		// Read once on entry; the finally block uses this copy to decide whether to close the
		// socket even after a transport was created.
		boolean flowFlag = SSLHelper.flowFlag;
		X509Certificate cert = null;
		Socket socket = null;
		SSH2Transport trans = null;
		try
		{
			SSH2Preferences prefs = new SSH2Preferences(createSshProperties(ipAddress));
			// The random source has to be ready before the SSH2Transport is constructed, because
			// it is passed into that constructor.
			initSecureRandom();
			Trace.logFine(STRINGS[13], STRINGS[11] + certAlias + STRINGS[3] + ipAddress + port);
			socket = new Socket(ipAddress, port);
			trans = new SSH2Transport(socket, prefs, m_secureRandom);
			Trace.logFine(STRINGS[13], STRINGS[15] + certAlias);
			// The handler is attached before boot(), and its key is read only after
			// waitForKEXComplete() returns.
			HelperSSH2TransportEventAdapter eventHander = new HelperSSH2TransportEventAdapter();
			trans.setEventHandler(eventHander);
			try
			{
				Trace.logFine(STRINGS[13], STRINGS[2]);
				trans.boot();
				Trace.logFine(STRINGS[13], STRINGS[12]);
				trans.waitForKEXComplete();
				// The cast expects an RSA host key; any other key type throws ClassCastException,
				// which the inner catch logs, leaving cert null.
				RSAPublicKey rsaPublicKey = (RSAPublicKey)eventHander.getPublicKey();
				// The key type here comes from the com.mindbright.jca package, so its modulus and
				// exponent are copied into a spec and rebuilt through java.security.KeyFactory.
				RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(rsaPublicKey.getModulus(), rsaPublicKey.getPublicExponent());
				KeyFactory keyFactory = KeyFactory.getInstance(STRINGS[7]);
				PublicKey publicKey = keyFactory.generatePublic(rsaPublicKeySpec);
				// Only the private half of this pair is used, so the combined pair holds the
				// server's public key with a locally held private key rather than a matching pair.
				KeyPair keyPairTmp = PKIHelper.getKeyPair();
				KeyPair keyPair = new KeyPair(publicKey, keyPairTmp.getPrivate());
				cert = PKIHelper.generateCertificate(STRINGS[16] + certAlias, keyPair);
				Trace.logFine(STRINGS[13], STRINGS[14]);
			}
			catch (Exception e)
			{
				// Covers the handshake, key conversion and certificate generation; cert stays null
				// and the transport is still disconnected in finally.
				Trace.logError(STRINGS[9], STRINGS[6] + certAlias + STRINGS[8] + e.getMessage(), e);
			}
		}
		catch (IOException e)
		{
			// Covers failures opening the socket or creating the transport; exceptions that are
			// not IOException and occur outside the inner try propagate after finally runs.
			Trace.logError(STRINGS[13], STRINGS[4] + e.getMessage(), e);
		}
		finally
		{
			if (trans != null)
			{
				// Runs whether or not the handshake succeeded, so a half-open session is always
				// shut down before returning.
				trans.normalDisconnect(STRINGS[5]);
			}

			// The socket is closed directly only when no transport was set up
			if (socket != null && (trans == null || flowFlag))
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
					Trace.logError(STRINGS[13], STRINGS[10] + e.getMessage(), e);
				}
			}
		}

		// Null whenever any step above failed and was logged.
		return cert;
	}

	/**
	 * Builds the settings handed to SSH2Preferences; only the target address varies between calls,
	 * plus one extra entry when tracing is enabled, and the client version comes from
	 * SSH2.getPackageVersion.
	 */
	private static Properties createSshProperties(String ipAddress)
	{
		Properties prop = new Properties();
		prop.put(STRINGS[23], STRINGS[42]);
		prop.put(STRINGS[66], STRINGS[40]);
		prop.put(STRINGS[60], STRINGS[29]);
		prop.put(STRINGS[34], STRINGS[29]);
		prop.put(STRINGS[52], STRINGS[63]);
		prop.put(STRINGS[37], STRINGS[63]);
		prop.put(STRINGS[44], STRINGS[19]);
		prop.put(STRINGS[64], STRINGS[19]);
		prop.put(STRINGS[47], "");
		prop.put(STRINGS[57], "");
		prop.put(STRINGS[20], SSH2.getPackageVersion(STRINGS[22], 1, 0, STRINGS[38]));
		prop.put(STRINGS[61], STRINGS[65]);
		prop.put(STRINGS[39], ipAddress);
		prop.put(STRINGS[59], STRINGS[59]);
		prop.put(STRINGS[28], STRINGS[25]);
		prop.put(STRINGS[27], STRINGS[19]);
		prop.put(STRINGS[46], STRINGS[46]);
		prop.put(STRINGS[62], STRINGS[62]);
		prop.put(STRINGS[35], STRINGS[35]);
		prop.put(STRINGS[53], STRINGS[53]);
		prop.put(STRINGS[68], STRINGS[68]);
		prop.put(STRINGS[32], "");
		prop.put(STRINGS[41], STRINGS[41]);
		prop.put(STRINGS[33], STRINGS[36]);
		prop.put(STRINGS[56], STRINGS[21]);
		prop.put(STRINGS[50], "");
		prop.put(STRINGS[26], "");
		prop.put(STRINGS[30], "");
		prop.put(STRINGS[51], STRINGS[43]);
		prop.put(STRINGS[55], STRINGS[43]);
		prop.put(STRINGS[54], STRINGS[43]);
		prop.put(STRINGS[24], STRINGS[43]);
		prop.put(STRINGS[18], STRINGS[67]);
		prop.put(STRINGS[58], STRINGS[43]);
		prop.put(STRINGS[31], "");
		prop.put(STRINGS[17], "");
		prop.put(STRINGS[49], STRINGS[43]);
		prop.put(STRINGS[45], STRINGS[67]);
		if (Trace.isTraceEnabled())
		{
			prop.put(STRINGS[48], "");
		}
		return prop;
	}

	/**
	 * On the first call, 20 blocking bytes seed a new generator, with a second reseed when
	 * flowFlag is set; on later calls the existing generator is reseeded with availableBits/8
	 * bytes capped at 20, so 100 available bits give 12 bytes and 400 bits give 20. Each call then
	 * replaces the pad seed with 20 bytes from getBytes.
	 */
	private static void initSecureRandom()
	{
		RandomSeed rs = getRandomSeed();
		int seedLen;
		if (m_secureRandom == null)
		{
			byte[] baSeed = rs.getBytesBlocking(20, false);
			m_secureRandom = new SecureRandomAndPad(new SecureRandom(baSeed));
			if (SSLHelper.flowFlag)
			{
				seedLen = rs.getAvailableBits() / 8;
				if (seedLen > 20)
				{
					seedLen = 20;
				}
				baSeed = rs.getBytesBlocking(seedLen);
				m_secureRandom.setSeed(baSeed);
			}
		}
		else
		{
			seedLen = rs.getAvailableBits() / 8;
			if (seedLen > 20)
			{
				seedLen = 20;
			}
			byte[] baSeed = rs.getBytesBlocking(seedLen);
			m_secureRandom.setSeed(baSeed);
		}
		byte padSeed[] = rs.getBytes(20);
		m_secureRandom.setPadSeed(padSeed);
	}

	/**
	 * Creates the seed source on first use and returns the cached instance afterwards.
	 */
	private static RandomSeed getRandomSeed()
	{
		if (m_randomSeed == null)
		{
			m_randomSeed = new RandomSeed(STRINGS[0], STRINGS[1]);
		}
		return m_randomSeed;
	}

	private static char[] toChars(String s)
	{
		char r[] = s.toCharArray();
		if (r.length < 2)
			r[0] = (char)(r[0] ^ 31);
		return r;
	}

	/**
	 * Each char is XORed with a key picked by its index modulo 5, so the keys repeat every five
	 * positions, and the result is interned.
	 */
	private static String decode(char[] a)
	{
		int len = a.length;
		for (int i = 0; i < len; i++)
		{
			int k;
			switch (i % 5)
			{
				case 0:
					k = 42;
					break;
				case 1:
					k = 96;
					break;
				case 2:
					k = 24;
					break;
				case 3:
					k = 7;
					break;
				default:
					k = 31;
					break;
			}
			a[i] = (char)(a[i] ^ k);
		}
		return (new String(a)).intern();
	}

	private static final String STRINGS[] = {decode(toChars("")), decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")),
		decode(toChars("")), decode(toChars("")), decode(toChars(""))};
}
