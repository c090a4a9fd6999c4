/*
 * Holds one protocol field as a numeric id plus raw bytes, and converts between those bytes and
 * typed values. Static factories encode shorts, longs, single bytes, text, certificates and keys
 * into a byte array, and the getters parse the same layouts back. Numbers use DataOutputStream and
 * DataInputStream, so they are big-endian. Getters log through Trace and return null when parsing
 * fails, while factories log and throw ExceptionRequestFailed. Every log text, charset,
 * certificate type, key algorithm and key format name comes from a static table built when the
 * class loads.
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

public class MessageField {
	/**
	 * Identifier passed in by the caller; no method here checks or interprets it.
	 */
	private int fieldId;
	/**
	 * The constructor stores the caller's array and getFieldData returns that same array, so a
	 * change made through either side is seen by this field.
	 */
	private byte[] fieldData;

	/**
	 * Each entry goes through toXorChars and then decodeString at class load; the other methods
	 * refer to entries only by index, so reordering the table breaks every lookup.
	 */
	private static final String[] strings = {
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
		decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
	};

	public MessageField(int fieldId, byte[] fieldData) {
		this.fieldId = fieldId;
		this.fieldData = fieldData;
	}

	public int getFieldId() {
		return fieldId;
	}

	public byte[] getFieldData() {
		return fieldData;
	}

	// convienience methods for retrieving objects from field data

	public Short getShort() {
		DataInputStream i = null;
		// readShort needs two bytes: data {0x01, 0x02} gives 258, and any bytes after the second
		// are ignored.
		i = new DataInputStream(new ByteArrayInputStream(fieldData));
		try {
			return new Short(i.readShort());
		} catch (IOException e) {
			Trace.logInfo(strings[25], strings[24] + fieldData.length + "");
			return null;
		}

	}

	public Long getLong() {
		DataInputStream i = null;
		i = new DataInputStream(new ByteArrayInputStream(fieldData));
		try {
			// Needs eight big-endian bytes; with fewer the catch below returns null, and extra
			// bytes are ignored.
			return new Long(i.readLong());
		} catch (IOException e) {
			Trace.logInfo(strings[39], strings[40] + fieldData.length + "");
			return null;
		}
	}

	public Byte getByte() {
		// An empty array is checked up front because indexing it would throw rather than return
		// null.
		if (fieldData.length < 1) {
			Trace.logInfo(strings[28], strings[29] + fieldData.length + "");
			return null;
		}
		// Only the first byte is used, and it is signed, so 0xFF yields -1.
		Byte b = new Byte(fieldData[0]);
		return b;
	}

	public String getUTF() {
		try {
			// The whole array is decoded with the charset named in the table; if that charset is
			// unsupported, null is returned.
			return new String(this.fieldData, strings[14]);
		} catch (UnsupportedEncodingException e) {
			Trace.logInfo(strings[12], strings[13]);
			return null;
		}
	}

	public X509Certificate getX509Cert() {
		try {
			// The whole array is parsed as one certificate of the table's type, and the result is
			// cast to X509Certificate.
			return (X509Certificate) CertificateFactory.getInstance(strings[2])
					.generateCertificate(new ByteArrayInputStream(fieldData));

		} catch (CertificateException e) {
			Trace.logError(strings[1], strings[0], e);
			return null;
		}
	}

	public PublicKey getX509PublicKey() {
		try {
			// Expects the standard X.509 SubjectPublicKeyInfo encoding; an unknown algorithm and a
			// malformed spec are logged separately, and both return null.
			X509EncodedKeySpec x500EncodedKeySpec = new X509EncodedKeySpec(fieldData);
			return KeyFactory.getInstance(strings[44]).generatePublic(x500EncodedKeySpec);
		} catch (NoSuchAlgorithmException e) {
			Trace.logError(strings[43], strings[45], e);
			return null;
		} catch (InvalidKeySpecException e) {
			Trace.logError(strings[46], strings[47], e);
			return null;
		}
	}

	public PublicKey getRSAPublicKey() {
		try {
			// The raw bytes are first wrapped in RSAEncodedPublicKeySpec, and that object's key
			// spec, not the bytes, is handed to the KeyFactory.
			RSAEncodedPublicKeySpec spec = new RSAEncodedPublicKeySpec(fieldData);
			return KeyFactory.getInstance(strings[32]).generatePublic(spec.getKeySpec());
		} catch (NoSuchAlgorithmException e) {
			Trace.logError(strings[35], strings[33], e);
			return null;
		} catch (InvalidKeySpecException e) {
			Trace.logError(strings[34], strings[36], e);
			return null;
		}
	}

	public PrivateKey getPrivateKey() {
		try {
			// Expects PKCS#8-encoded private key bytes; errors are handled as in the public key
			// getters.
			PKCS8EncodedKeySpec pkcs8Spec = new PKCS8EncodedKeySpec(fieldData);
			return KeyFactory.getInstance(strings[10]).generatePrivate(pkcs8Spec);
		} catch (NoSuchAlgorithmException e) {
			Trace.logError(strings[11], strings[8], e);
			return null;
		} catch (InvalidKeySpecException e) {
			Trace.logError(strings[9], strings[7], e);
			return null;
		}
	}

	public static MessageField createMessageFieldUTF(int id, String value) throws ExceptionRequestFailed {
		// Null is rejected here so the log can name the field id before getBytes is called.
		if (value == null) {
			Trace.logError(strings[17], strings[19] + id + "");
			throw new ExceptionRequestFailed();
		}
		byte[] byteRepString;
		try {
			byteRepString = value.getBytes(strings[20]);
		} catch (UnsupportedEncodingException e) {
			Trace.logError(strings[18], strings[21] + id + "", e);
			throw new ExceptionRequestFailed();
		}
		return new MessageField(id, byteRepString);
	}

	public static MessageField createMessageFieldShort(int id, int value) throws ExceptionRequestFailed {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(baos);

		try {
			// Only the low 16 bits are written: 70000 (0x11170) becomes bytes 0x11, 0x70, which
			// getShort reads back as 4464.
			o.writeShort(value);
		} catch (IOException e) {
			Trace.logError(strings[5], strings[6] + id + "", e);
			throw new ExceptionRequestFailed();
		}
		return new MessageField(id, baos.toByteArray());
	}

	public static MessageField createMessageFieldLong(int id, long value) throws ExceptionRequestFailed {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(baos);

		try {
			// Always writes eight bytes, the layout getLong expects.
			o.writeLong(value);
		} catch (IOException e) {
			Trace.logError(strings[3], strings[4] + id + "", e);
			throw new ExceptionRequestFailed();
		}
		return new MessageField(id, baos.toByteArray());
	}

	public static MessageField createMessageFieldByte(int id, int value) throws ExceptionRequestFailed {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(baos);

		try {
			// Only the low 8 bits survive: 300 is stored as 0x2C, which getByte returns as 44.
			o.writeByte(value);
		} catch (IOException e) {
			Trace.logError(strings[16], strings[15] + id + "", e);
			throw new ExceptionRequestFailed();
		}
		return new MessageField(id, baos.toByteArray());
	}

	/* convienience methods for creating MessageFieds with Objects */
	public static MessageField createMessageFieldX509Cert(int id, X509Certificate cert) throws ExceptionRequestFailed {
		try {
			// Stores the certificate's encoded form, which getX509Cert parses back.
			return new MessageField(id, cert.getEncoded());
		} catch (CertificateEncodingException e) {
			Trace.logError(strings[26], strings[27] + id + "", e);
			throw new ExceptionRequestFailed();
		}
	}

	public static MessageField createMessageFieldPrivateKey(int id, PrivateKey key) throws ExceptionRequestFailed {
		// A key whose getFormat is null or names neither accepted private format is refused, so
		// the stored bytes match a layout the getters can parse.
		if (!isPrivateKeyFormat(key.getFormat())) {
			Trace.logError(strings[37], strings[38]);
			throw new ExceptionRequestFailed();
		}
		return new MessageField(id, key.getEncoded());
	}

	public static MessageField createMessageFieldPublicKey(int id, PublicKey key) throws ExceptionRequestFailed {
		// The same gate for public keys, using their own two accepted format names.
		if (!isPublicKeyFormat(key.getFormat())) {
			Trace.logError(strings[22], strings[23]);
			throw new ExceptionRequestFailed();
		}
		return new MessageField(id, key.getEncoded());
	}

	private static boolean isPublicKeyFormat(String format) {
		// Compares without regard to case against two table entries; a null format returns false.
		if ((format != null)
				&& (format.equalsIgnoreCase(strings[30]) || format.equalsIgnoreCase(strings[31]))) {
			return true;
		}
		return false;
	}

	private static boolean isPrivateKeyFormat(String format) {
		if ((format != null)
				&& (format.equalsIgnoreCase(strings[41]) || format.equalsIgnoreCase(strings[42]))) {
			return true;
		}
		return false;
	}
	/**
	 * Turns the line into a char array; a one-char line also has its first char XORed with 0x37,
	 * and longer lines pass through unchanged.
	 */
	private static char[] toXorChars(String line) {
		char[] cs = line.toCharArray();

		if(cs.length < 2) {
			cs[0] ^= 0x37;
		}

		return cs;
	}

	// XORs each char with a repeating five-value key
	private static String decodeString(char[] xs) {
		// Works in place on the given array, so the caller's array is changed.
		for(int i = 0, ilen = xs.length ; i < ilen ; i++) {
			// The key value is picked by the position modulo 5, so the same five values repeat
			// across the string.
			xs[i] ^= switch(i%5) {
				case 0 -> 0x1b;
				case 1 -> 0x05;
				case 2 -> 0x13;
				case 3 -> 0x23;
				default -> 0x37;
			};
		}

		// Interning makes equal decoded strings share one instance.
		return (new String(xs)).intern();
	}
}
