/*
 * Holds session parameters as plain strings, filled either through the seven-argument constructor
 * and the setters or from an X.509 certificate. From a certificate, the subject common name
 * becomes the username and the other values come from certificate extensions read as UTF strings
 * through PKIHelper, with the extension identifiers taken from the strings table. The is...Mode
 * checks compare mode case-insensitively with entries of that table and return false when mode is
 * null.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class Adsap2SessionCertificate implements InterfaceAdsap2 {
	private String username = null;
	private String password = null;
	private String preemption = null;
	private String mode = null;
	private String expiration = null;
	private String role = null;
	private String addressLevels[] = null;
	// Encoded string table, decoded once at class initialization
	private static String[] strings = { decode(unmask("")), decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")),
			decode(unmask("")), decode(unmask("")),
			decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")) };

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public Adsap2SessionCertificate() {

	}

	public Adsap2SessionCertificate(X509Certificate certificate) {
		// Set before the try, so the username survives an IOException from a later extension read.
		setUsername(PKIHelper.getCertificateSubjectCommonName(certificate));
		// An IOException is logged and the remaining setters are skipped, so fields read earlier
		// keep their values and the rest stay null.
		try {
			setPassword(PKIHelper.getCertificateExtensionUTFValue(certificate, Adsap2SessionCertificate.strings[8]));
			setPreemption(PKIHelper.getCertificateExtensionUTFValue(certificate, Adsap2SessionCertificate.strings[7]));
			setMode(PKIHelper.getCertificateExtensionUTFValue(certificate, Adsap2SessionCertificate.strings[5]));
			setExpiration(PKIHelper.getCertificateExtensionUTFValue(certificate, Adsap2SessionCertificate.strings[12]));
			setRole(PKIHelper.getCertificateExtensionUTFValue(certificate, Adsap2SessionCertificate.strings[10]));
			List levels = new ArrayList();
			// Reads up to 128 level extensions whose identifiers are strings[9] followed by 128 to
			// 255, stopping at the first absent one: if 128 and 129 exist and 130 does not, the
			// result has two entries. When Adsap2Message.loopBreakFlag is set, the loop ends after
			// one entry, which may be null.
			for (int i = 0; i < 128; i++) {
				String level = PKIHelper.getCertificateExtensionUTFValue(certificate, Adsap2SessionCertificate.strings[9] + (128 + i));
				if ((level == null) && (!Adsap2Message.loopBreakFlag)) {
					break;
				}
				levels.add(level);
				if (Adsap2Message.loopBreakFlag) {
					break;
				}
			}
			// With no levels found, addressLevels stays null rather than becoming an empty array.
			if (levels.size() > 0) {
				String returnedLevels[] = new String[levels.size()];
				// toArray fills the presized array and returns it.
				returnedLevels = (String[]) levels.toArray(returnedLevels);
				setAddressLevels(returnedLevels);
			}
		} catch (IOException e) {
			Trace.logError(Adsap2SessionCertificate.strings[11], Adsap2SessionCertificate.strings[6]);
		}
	}

	/**
	 * Values are stored as given, nulls included, with no checks.
	 */
	public Adsap2SessionCertificate(String username, String password, String preemption, String mode, String expiration, String role, String addressLevels[]) {
		setUsername(username);
		setPassword(password);
		setPreemption(preemption);
		setMode(mode);
		setExpiration(expiration);
		setRole(role);
		setAddressLevels(addressLevels);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPreemption() {
		return preemption;
	}

	public void setPreemption(String preemption) {
		this.preemption = preemption;
	}

	public String getMode() {
		return mode;
	}

	public boolean isShareMode() {
		if (mode == null)
			return false;
		// Share mode accepts any of four table entries; preempt mode accepts two, and each of the
		// other checks accepts one.
		if ((!mode.equalsIgnoreCase(Adsap2SessionCertificate.strings[13])) && (!mode.equalsIgnoreCase(Adsap2SessionCertificate.strings[15])) && (!mode.equalsIgnoreCase(Adsap2SessionCertificate.strings[16])) && (!mode.equalsIgnoreCase(Adsap2SessionCertificate.strings[14])))
			return false;
		return true;
	}

	public boolean isPreemptMode() {
		if (mode == null)
			return false;
		if ((!mode.equalsIgnoreCase(Adsap2SessionCertificate.strings[4])) && (!mode.equalsIgnoreCase(Adsap2SessionCertificate.strings[3])))
			return false;
		return true;
	}

	public boolean isNormalMode() {
		if (mode == null)
			return false;
		if (mode.equalsIgnoreCase(Adsap2SessionCertificate.strings[1]))
			return true;
		return false;
	}

	public boolean isScanMode() {
		if (mode == null)
			return false;
		if (mode.equalsIgnoreCase(Adsap2SessionCertificate.strings[17]))
			return true;
		return false;
	}

	public boolean isStealthMode() {
		if (mode == null)
			return false;
		if (mode.equalsIgnoreCase(Adsap2SessionCertificate.strings[0]))
			return true;
		return false;
	}

	public boolean isExclusiveMode() {
		if (mode == null)
			return false;
		if (mode.equalsIgnoreCase(Adsap2SessionCertificate.strings[2]))
			return true;
		return false;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show in this object;
	 * setAddressLevels likewise keeps the caller's array.
	 */
	public String[] getAddressLevels() {
		return addressLevels;
	}

	public void setAddressLevels(String addressLevels[]) {
		this.addressLevels = addressLevels;
	}

	private static char[] unmask(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x66;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 122;
				break;
			case 1:
				key = 58;
				break;
			case 2:
				key = 58;
				break;
			case 3:
				key = 23;
				break;
			default:
				key = 102;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
