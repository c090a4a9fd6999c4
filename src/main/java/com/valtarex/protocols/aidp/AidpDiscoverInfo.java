/*
 * Holds one discovered device's model, MAC address, IP address, subnet mask, gateway, hostname and
 * a bit mask of supported addressing modes. Callers read these through getters and ask about
 * single modes through the four flag tests.
 */
package com.valtarex.protocols.aidp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.AsnObject;

/**
 * AIDP Discover information
 */
public class AidpDiscoverInfo {
	private int model;
	MacAddress macAddress;
	IpAddress ipAddress;
	IpAddress subnetMask;
	IpAddress gateway;
	String hostname = "";
	/**
	 * The five-argument constructor keeps these defaults, so hostname stays empty and only static
	 * IPv4 is reported.
	 */
	int supportedModes = MODE_STATIC_IPV4;
	
	/**
	 * Each mode is a separate bit, so modes combine with OR; for example 0x05 reports static IPv4
	 * and static IPv6.
	 */
	public static final int MODE_STATIC_IPV4 = 0x01;
	public static final int MODE_DYNAMIC_IPV4 = 0x02;
	public static final int MODE_STATIC_IPV6 = 0x04;
	public static final int MODE_DYNAMIC_IPV6 = 0x08;
	
	/**
	 * Shared by all instances; only the seven-argument constructor changes it.
	 */
	public static int instanceCount = 0;
	
	public AidpDiscoverInfo(
		int model,
		MacAddress macAddress,
		IpAddress ipAddress,
		IpAddress subnetMask,
		IpAddress gateway)
	{
		this.model = model;
		this.macAddress = macAddress;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
		this.gateway = gateway;
	}

	public AidpDiscoverInfo(
		int model,
		MacAddress macAddress,
		IpAddress ipAddress,
		IpAddress subnetMask,
		IpAddress gateway,
		String hostname,
		int supportedModes)
	{
		this.model = model;
		this.macAddress = macAddress;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
		this.gateway = gateway;
		this.hostname = hostname;
		this.supportedModes = supportedModes;
		// Counts only while AsnObject.guardFlag is nonzero.
		if (AsnObject.guardFlag != 0) {
			instanceCount++;
		}
	}

	public int getModel() {
		return model;
	}

	public MacAddress getMacAddress() {
		return macAddress;
	}

	public IpAddress getIpAddress() {
		return ipAddress;
	}

	public IpAddress getSubnetMask() {
		return subnetMask;
	}

	public IpAddress getGateway() {
		return gateway;
	}
	
	public String getHostname() {
		return hostname;
	}
	
	public int getSupportedModes() {
		return supportedModes;
	}
	
	/**
	 * Masks one bit and compares it with the flag, so other set bits do not matter; 0x0A & 0x01 is
	 * 0, giving false.
	 */
	public boolean isStaticIpv4Supported() {
		return ((supportedModes & MODE_STATIC_IPV4) == MODE_STATIC_IPV4);
	}
	
	public boolean isDyanmicIpv4Supported() {
		return ((supportedModes & MODE_DYNAMIC_IPV4) == MODE_DYNAMIC_IPV4);
	}
	
	public boolean isStaticIpv6Supported() {
		return ((supportedModes & MODE_STATIC_IPV6) == MODE_STATIC_IPV6);
	}
	
	/**
	 * With 0x0A, 0x0A & 0x08 is 0x08, so this returns true.
	 */
	public boolean isDyanmicIpv6Supported() {
		return ((supportedModes & MODE_DYNAMIC_IPV6) == MODE_DYNAMIC_IPV6);
	}
}
