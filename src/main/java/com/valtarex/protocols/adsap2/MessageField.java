/*
 * Wraps one protocol field, a numeric id plus raw bytes, and converts between those bytes and
 * typed values. The static factories encode a string, short, byte, certificate or key into bytes
 * and return a new field, and the getters parse the bytes back. The two sides handle failure
 * differently: getters log and return null, while factories log and throw ExceptionRequestFailed.
 * Charset names, algorithm names, key formats and log texts come from a static string table built
 * when the class loads, and every Trace call uses table entry 0 as its first argument.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.RSAEncodedPublicKeySpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class MessageField
{
	/**
	 * Both fields are set once in the constructor and never changed here; the byte array is kept
	 * and returned by reference, so later changes by a caller are visible through getFieldData.
	 */
	private int fieldId;
	private byte[] fieldData;

	/**
	 * Entries are used by index: 9 is the charset for getUTF and createMessageFieldUTF, 6 is both
	 * the certificate type and a public-key format, 2 is the KeyFactory algorithm, and the rest
	 * are log texts; each entry passes through toKeyChars and then decodeString.
	 */
	private static String[] encodedStrings = new String[] {
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
		decodeString(toKeyChars("")), //$NON-NLS-1$
    };

	public MessageField (int iFieldID, byte[] aFieldData)
	{
		fieldId = iFieldID;
		fieldData = aFieldData;
	}

	public int getFieldId ()
	{
		return (fieldId);
	}

	public byte[] getFieldData ()
	{
		return (fieldData);
	}

	public Short getShort ()
	{
	    Short sResult = null;
	    DataInputStream dataInputStream =
	        new DataInputStream (new ByteArrayInputStream (fieldData));

	    try
	    {
	        // readShort takes the first two bytes big-endian, so {0x01, 0x02} gives 258 and any
	        // further bytes are ignored; with fewer than two bytes it throws, and the method logs
	        // the length and returns null.
	        sResult = new Short (dataInputStream.readShort ());
	    }
	    catch (IOException ioException)
	    {
	        // invalid field data
	    	Trace.logInfo( encodedStrings[0], encodedStrings[12]+fieldData.length);
	    }

        return (sResult);
	}

	public Byte getByte ()
	{
	    // An empty array yields null instead of an index error; otherwise only the first byte is
	    // returned, signed, so 0xC8 comes back as -56.
	    if (fieldData.length < 1)
	    {
	        // invalid field data
	    	Trace.logInfo( encodedStrings[0], encodedStrings[11]+fieldData.length);
	        return (null);
	    }

	    return (new Byte (fieldData[0]));
	}

	public String getUTF ()
	{
        String sUTF = null;

        try
        {
            // Uses the same table charset as createMessageFieldUTF, so a string written there
            // reads back unchanged here; an unsupported charset yields null.
            sUTF = new String (fieldData, encodedStrings[9]);
        }
        catch (UnsupportedEncodingException encodingException)
        {
        	Trace.logInfo( encodedStrings[0], encodedStrings[10]);
        }

        return (sUTF);
	}

	public X509Certificate getX509Cert ()
	{
	    X509Certificate x509Cert = null;

	    try
	    {
	        CertificateFactory certFactory =
	            CertificateFactory.getInstance (encodedStrings[6]);

	        // Bytes that do not parse as a certificate are logged and give null.
	        x509Cert = (X509Certificate)certFactory.generateCertificate (
	            new ByteArrayInputStream (fieldData));
	    }
	    catch (CertificateException certificateException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[5], certificateException);
	    }

        return (x509Cert);
	}

	/**
	 * Expects the X.509 encoding that createMessageFieldPublicKey stores when the key format
	 * matches, whereas getRSAPublicKey first converts the bytes through RSAEncodedPublicKeySpec
	 * before using the same KeyFactory.
	 */
	public PublicKey getX509PublicKey ()
	{
	    PublicKey publicKey = null;

	    try
	    {
            // wrap the X509 encoded key data
            X509EncodedKeySpec x509EncodedKeySpec =
                new X509EncodedKeySpec (fieldData);

            KeyFactory keyFactory =
                KeyFactory.getInstance (encodedStrings[2]);

            publicKey = keyFactory.generatePublic (x509EncodedKeySpec);
	    }
	    catch (NoSuchAlgorithmException algorithmException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[3],algorithmException);
	    }
	    catch (InvalidKeySpecException keyException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[3], keyException);
	    }

        return (publicKey);
	}

	public PublicKey getRSAPublicKey ()
	{
	    PublicKey publicKey = null;

	    try
	    {
            RSAEncodedPublicKeySpec rsaEncodedPublicKeySpec =
                new RSAEncodedPublicKeySpec (fieldData);

            KeyFactory keyFactory = KeyFactory.getInstance (encodedStrings[2]);

            publicKey = keyFactory.generatePublic (rsaEncodedPublicKeySpec.getKeySpec ());
	    }
	    catch (NoSuchAlgorithmException algorithmException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[3],algorithmException);
	    }
	    catch (InvalidKeySpecException keyException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[3], keyException);
	    }

        return (publicKey);
	}

	/**
	 * Parses the bytes as PKCS#8; an unknown algorithm and a malformed key log the same message
	 * and both return null.
	 */
	public PrivateKey getPrivateKey ()
	{
	    PrivateKey privateKey = null;

	    try
	    {
            // wrap the PKCS8 encoded key data
            PKCS8EncodedKeySpec x509EncodedKeySpec =
                new PKCS8EncodedKeySpec (fieldData);

            KeyFactory keyFactory = KeyFactory.getInstance (encodedStrings[2]);
            privateKey = keyFactory.generatePrivate (x509EncodedKeySpec);
	    }
	    catch (NoSuchAlgorithmException algorithmException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[1], algorithmException);
	    }
	    catch (InvalidKeySpecException keyException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[1], keyException);
	    }

        return (privateKey);
	}

	public static MessageField createMessageFieldUTF (
	    int iFieldID, String sString) throws ExceptionRequestFailed
	{
		byte[] aBytes = null;

	    // reject a missing string
	    if (sString == null)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[14]+iFieldID);
	        // Unlike the getters, this factory never builds a field from a null string or from a
	        // charset failure; it logs the field id and throws.
	        throw new ExceptionRequestFailed ();
	    }

	    // encode the string
	    try
	    {
            aBytes = sString.getBytes (encodedStrings[9]);
	    }
	    catch (UnsupportedEncodingException encodingException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[4] +iFieldID, encodingException);
	        throw new ExceptionRequestFailed ();
	    }

	    return (new MessageField (iFieldID, aBytes));
	}

	public static MessageField createMessageFieldShort (
	    int iFieldID, int iValue) throws ExceptionRequestFailed
	{
	    ByteArrayOutputStream byteArrayOutputStream =
	        new ByteArrayOutputStream ();

	    DataOutputStream dataOutputStream =
	        new DataOutputStream (byteArrayOutputStream);

	    try
	    {
	        // writeShort keeps only the low 16 bits: 70000 becomes 0x1170 (4464), and 40000 is
	        // stored as 0x9C40, which getShort reads back as -25536.
	        dataOutputStream.writeShort (iValue);
	    }
	    catch (IOException ioException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[4]+iFieldID, ioException);
	        throw new ExceptionRequestFailed ();
	    }

	    return (new MessageField (iFieldID,
	        byteArrayOutputStream.toByteArray ()));
	}

	public static MessageField createMessageFieldByte (
	    int iFieldID, int iValue) throws ExceptionRequestFailed
	{
	    ByteArrayOutputStream byteArrayOutputStream =
	        new ByteArrayOutputStream ();

	    DataOutputStream dataOutputStream =
	        new DataOutputStream (byteArrayOutputStream);

	    try
	    {
	        // writeByte keeps only the low 8 bits, so 300 is stored as 44.
	        dataOutputStream.writeByte (iValue);
	    }
	    catch (IOException ioException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[4]+iFieldID, ioException);
	        throw new ExceptionRequestFailed ();
	    }

	    return (new MessageField (iFieldID,
	        byteArrayOutputStream.toByteArray ()));
	}

	public static MessageField createMessageFieldX509Cert (
	    int iFieldID, X509Certificate x509Cert)
	    throws ExceptionRequestFailed
	{
		byte[] aBytes = null;

	    try
	    {
	        // getEncoded returns the DER form, which getX509Cert parses back.
	        aBytes = x509Cert.getEncoded ();
	    }
	    catch (CertificateEncodingException encodingException)
	    {
	    	Trace.logError( encodedStrings[0], encodedStrings[4]+iFieldID, encodingException);
	        throw new ExceptionRequestFailed ();
	    }

	    return (new MessageField (iFieldID, aBytes));
	}

	public static MessageField createMessageFieldPrivateKey (
	    int iFieldID, PrivateKey privateKey) throws ExceptionRequestFailed
	{
	    // A key is stored only if its getFormat matches table entry 8 or 7, ignoring case;
	    // getPrivateKey can read it back only if that encoding is PKCS#8.
	    if (!isPrivateKeyFormat (privateKey.getFormat ()))
	    {
	        Trace.logError( encodedStrings[0], encodedStrings[16]);
	        throw new ExceptionRequestFailed ();
	    }

	    return (new MessageField (iFieldID, privateKey.getEncoded ()));
	}

    public static MessageField createMessageFieldPublicKey (
        int iFieldID, PublicKey publicKey) throws ExceptionRequestFailed
    {
        // The format must match entry 6 or 13, ignoring case; getX509PublicKey reads the stored
        // bytes back.
        if (!isPublicKeyFormat (publicKey.getFormat ()))
        {
        	Trace.logError( encodedStrings[0], encodedStrings[15]);
            throw new ExceptionRequestFailed ();
        }

        return (new MessageField (iFieldID, publicKey.getEncoded ()));
    }

	private static boolean isPublicKeyFormat (String sFormat)
	{
	    // A null format means the key reports no encoding, so it is rejected.
	    if (sFormat != null &&
	        (sFormat.equalsIgnoreCase (encodedStrings[6])
	        || sFormat.equalsIgnoreCase (encodedStrings[13])))
	    {
	        return (true);
	    }

	    return (false);
	}

    private static boolean isPrivateKeyFormat (String sFormat)
    {
        if (sFormat != null &&
            (sFormat.equalsIgnoreCase (encodedStrings[8])
            || sFormat.equalsIgnoreCase (encodedStrings[7])))
        {
            return (true);
        }

        return (false);
    }

    /**
	 * @param transString
	 */
	private static char[] toKeyChars( String transString ) {
		int iLength = 0;

		char[] buf = transString.toCharArray();

		iLength = buf.length;
		// Only a one-character input is changed here, XORed with 0x78; decodeString then XORs it
		// again with 0x52 because it sits at position 0.
		if( iLength == 1 )
		{
			buf[0] = (char) (buf[0]^0x78);
		}

		return buf;
	}

	/**
	 * Reverses the position-dependent XOR applied to the string table.
	 * @param buf
	 */
	private static String decodeString( char[] buf ) {
		int iLength = buf.length;
		for( int i = 0; i < iLength; i++ )
		{
			// Each character is XORed in place with a key chosen by its position mod 5, so
			// position 7 uses 0x67; the result is interned so that equal entries share one
			// instance.
			switch( i % 5 )
			{
				case 0:
					buf[i]=(char)(buf[i]^0x52);
					break;
				case 1:
					buf[i]=(char)(buf[i]^0x21);
					break;
				case 2:
					buf[i]=(char)(buf[i]^0x67);
					break;
				case 3:
					buf[i]=(char)(buf[i]^0x42);
					break;
				default:
					buf[i]=(char)(buf[i]^0x78);
					break;
			}
		}
		return (new String( buf )).intern();
	}
}
