/*
 * Discovers appliances either one at a time over an SNMP session or across an IPv6 network by
 * multicast AIDP, using the Nmm held by the superclass in m_nmm to list supported IDs. The SNMP
 * path reads appliance properties, rejects unsupported sysObjectIds, gathers server, RIP and
 * cascade-switch info, and drops servers whose RIP ID has no RIP entry. It then builds a
 * DiscoveredUnit with its connections and recategorizes blade-enclosure targets. The range path
 * finds appliances on the network, keeps those whose model is listed for aidp, and discovers each
 * through another discover overload with the found address filled in.
 */
package com.valtarex.kelpiePlugin.nmms.discover;

import com.valtarex.kelpiePlugin.services.NmmCommunicationException;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.kelpiePlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class KelpieDiscoverSupport extends AbstractDiscoverSupport
{
	private static final String TRACE_CONTEXT = "KelpieDiscoverSupport";

	/**
	 * Steps run in a fixed order: properties first, so an unsupported appliance fails before any
	 * server, RIP or cascade query is sent.
	 */
	@Override
	protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info) throws  NmmOperationException
	{
		Trace.logInfo(TRACE_CONTEXT + ":discover", "Getting basic appliance info");
		Properties applianceProperties = getApplianceProperties(session);

		// The value is requested as sysObjectID but stored by getApplianceProperties under
		// sysObjectId, the key read here.
		String szSysObjectId = applianceProperties.getProperty("sysObjectId");
		Set setSupportedSyObjectIds = m_nmm.getIds("snmp");
		// A null supported-ID set is handled like an unlisted ID: discovery stops with error code
		// 101.
		if (setSupportedSyObjectIds == null
			|| !setSupportedSyObjectIds.contains(szSysObjectId))
		{
			Trace.logError(TRACE_CONTEXT + ":discover", "The sysObjectId=" + szSysObjectId
				  + " returned by address=" + session.getAddress()
				  + " is not supported by the Nmm");
			throw new NmmOperationException(null, 101);
		}

		Trace.logInfo(TRACE_CONTEXT + ":discover", "Getting server info");
		List serverInfoList = getServerInfo(session);

		Trace.logInfo(TRACE_CONTEXT + ":discover", "Getting RIP info");
		HashMap hmRipInfo = getRipInfo(session);

		// now create a list of server info that doesn't contain any rips with RIP IDs that don't exist in the RIP table
		List noRipList = combineServerInfoAndRipInfo(serverInfoList, hmRipInfo);

		// iterate through nonRipList and remove from serverInfoList
		Iterator iterNoRip = noRipList.iterator();
		// Walking the separate noRipList means serverInfoList is never modified while it is being
		// iterated; List.remove(Object) drops the first element equal to each entry.
		while (iterNoRip.hasNext())
		{
			ServerInfo serverInfo = (ServerInfo)iterNoRip.next();
			Trace.logInfo(TRACE_CONTEXT + ":discover", "Removing server name=" + serverInfo.getName()
				+ " on appliance port=" + serverInfo.getPortNumber()
				+ " from list of servers found because a RIP with" + " RIP ID=" + serverInfo.getRipId()
				+ " does not exist" + " in the RIP table");
			serverInfoList.remove(serverInfo);
		}

		List csInfoList = null;

		Trace.logInfo(TRACE_CONTEXT + ":discover", "Getting cascade switch info");
		csInfoList = getCsInfo(session);
		
		Trace.logInfo(TRACE_CONTEXT + ":discover", "Creating connections and target devices for discovered appliance");
		// The servers left after the removal and the cascade-switch info are turned into the
		// unit's connections here.
		DiscoveredUnit duAppliance = createDiscoveredUnit(applianceProperties, serverInfoList, csInfoList);

		return duAppliance;
	}

	/**
	 * Fetches all listed MIB values in one SNMP get and maps them to the property names used
	 * elsewhere in discovery; an SnmpOperationException is rethrown as NmmCommunicationException.
	 */
	protected Properties getApplianceProperties(ApplianceSnmpSession session) throws NmmCommunicationException
	{
		try
		{
			HashSet hs = new HashSet();
			hs.add("sysDescr");
			hs.add("sysObjectID");
			hs.add("sysContact");
			hs.add("sysName");
			hs.add("sysLocation");
			hs.add("dsInputPortTotal");
			hs.add("dsPartNumber");
			hs.add("dsSerialNumber");
			hs.add("dsMibMajorVersion");
			hs.add("dsMibMinorVersion");
			hs.add("dsEIDNumber");
			hs.add("dsSecurityMode");
			hs.add("dsSecurityCredentials");

			Trace.logInfo(TRACE_CONTEXT + ":getApplianceProperties", "Sending SNMP request to get appliance properties");
			MibMap mibMap = session.get(hs);

			Trace.logInfo(TRACE_CONTEXT + ":getApplianceProperties", "Getting values from response");
			String szSysDescr = (String)mibMap.get("sysDescr");
			String szSysObjectId = (String)mibMap.get("sysObjectID");
			String szSysContact = (String)mibMap.get("sysContact");
			String szSysName = (String)mibMap.get("sysName");
			String szSysLocation = (String)mibMap.get("sysLocation");
			// The integer MIB values are cast to Integer and turned into decimal strings because
			// Properties stores strings.
			String szInputPortTotal = ((Integer)mibMap.get("dsInputPortTotal")).toString();
			String szPartNumber = (String) mibMap.get("dsPartNumber");
			String szSerialNumber = (String) mibMap.get("dsSerialNumber");
			String szMibMajorVer = ((Integer) mibMap.get("dsMibMajorVersion")).toString();
			String szMibMinorVer = ((Integer) mibMap.get("dsMibMinorVersion")).toString();
			String szEidNumber = (String) mibMap.get("dsEIDNumber");
			String szSecurityMode = (String) mibMap.get("dsSecurityMode");
			String szSecurityCreds = (String) mibMap.get("dsSecurityCredentials");
			
			Trace.logInfo(TRACE_CONTEXT + ":getApplianceProperties", "Getting the MAC address of the appliance");
			String szMacAddress = getMacAddress(session);

			// no system name so use MAC address if any; else use IP address
			String szApplianceName = szSysName;
			// Fallback order is sysName, then MAC address, then session address. Example: sysName
			// "" with MAC "" gives the session address as the name.
			if (szSysName.length() == 0)
			{
				if (szMacAddress.length() != 0)
				{
					szApplianceName = szMacAddress;
				}
				else
				{
					szApplianceName = session.getAddress();
				}
			}

			Trace.logInfo(TRACE_CONTEXT + ":getApplianceProperties", "Creating properties for the information found");
			Properties properties = new Properties();
			properties.setProperty("name", szApplianceName);
			// Category is fixed to 1 and type comes from the Nmm's dsview ID; the raw sysName is
			// still stored separately even when the name fell back.
			properties.setProperty("category", Integer.toString(1));
			properties.setProperty("type", m_nmm.getId("dsview"));
			properties.setProperty("ipAddress1", session.getAddress());

			properties.setProperty("sysDescr", szSysDescr);
			properties.setProperty("sysObjectId", szSysObjectId);
			properties.setProperty("sysContact", szSysContact);
			properties.setProperty("sysName", szSysName);
			properties.setProperty("sysLocation", szSysLocation);
			properties.setProperty("inputPortTotal", szInputPortTotal);
			properties.setProperty("partNumber", szPartNumber);
			properties.setProperty("serialNumber", szSerialNumber);
			properties.setProperty("mibMajorVer", szMibMajorVer);
			properties.setProperty("mibMinorVer", szMibMinorVer);
			properties.setProperty("assetTag", szEidNumber);
			properties.setProperty("securityMode", szSecurityMode);
			properties.setProperty("securityCredentials", szSecurityCreds);

			// macAddress1 is set only when a MAC was found, so readers see an absent key rather
			// than an empty value.
			if (szMacAddress.length() != 0)
			{
				properties.setProperty("macAddress1", szMacAddress);
			}

			Trace.logInfo(TRACE_CONTEXT + ":getApplianceProperties",
					  "Found the following properties: " + properties);
			return properties;
		}
		catch (SnmpOperationException soe)
		{
			Trace.logError(TRACE_CONTEXT+":getApplianceProperties", "Mib Access failed", soe);
			throw new NmmCommunicationException(soe);
		}
	}

	/**
	 * Wraps the appliance properties in a unit, marks whether its name is a default one and
	 * whether it can be managed, then attaches the cascade and KVM connections.
	 */
	protected DiscoveredUnit createDiscoveredUnit(
										Properties applianceProperties,
										List serverInfoList,
										List csInfoList)
	{
		//
		// create and initialize DiscoveredUnit with the appliance
		// information that was found
		//
		DiscoveredUnit duAppliance = new DiscoveredUnit(applianceProperties);
		String szMacAddress = duAppliance.getMacAddress();
		// The default-name check uses the appliance name pattern and MAC index fields held by the
		// superclass.
		boolean bIsDefaultName = isDefaultName(szMacAddress, 
				m_szApplianceNamePattern, duAppliance.getFullName(), m_nApplianceMacIndex);
		duAppliance.setIsDefaultName(bIsDefaultName);
		duAppliance.setIsManagable(isManagable(applianceProperties));
		Trace.logInfo(TRACE_CONTEXT + ":createDiscoveredUnit",  "Appliance name=" + duAppliance.getFullName() 
				+ " isDefaultName=" + duAppliance.isDefaultName() + " isManagable=" + duAppliance.isManagable());

		//
		// add cascade and KVM connections to appliance or cascaded switch if
		// server list contain switch connections and CS name is set
		//
		Trace.logInfo(TRACE_CONTEXT + ":createDiscoveredUnit", "Creating cascade and KVM connections...");
		createCascadeAndKvmConnections(duAppliance, serverInfoList, csInfoList);

		// The enclosure update reads the appliance's cascade/KVM connections, so it is called
		// after those connections are built.
		updateDellEnclosureUnits(duAppliance);
		
		return duAppliance;
	}
	
	/**
	 * For each cascade/KVM connection whose target has the blade-enclosure type string, sets that
	 * target's category to Utils.appendString("3", "5"). It also sets category "6,2" on every unit
	 * reached through that target's own connections. Targets of other types are left unchanged.
	 */
	private void updateDellEnclosureUnits(DiscoveredUnit duAppliance)
	{
		Iterator iterApplianceConnections = duAppliance.getCascadeKvmConnections().iterator();
		while(iterApplianceConnections.hasNext())
		{
			//get the cascade/kvm connection
			DiscoveredConnection dcCascadeKvm = (DiscoveredConnection)iterApplianceConnections.next();
			  
			//get the server
			DiscoveredUnit duTargetSide = dcCascadeKvm.getTargetSideUnit();
			if (duTargetSide != null)
			{
				String szUnitType = duTargetSide.getProperty("type");
				if (szUnitType != null && szUnitType.equals("avctDellBlade")){
					//it's a blade enclosure
                    //update to a server/switch
					String szCascadeCategories = Utils.appendString("3", "5");
					duTargetSide.setProperty("category", szCascadeCategories);
					
					//update the categories of the units connected to the enclosure
					List<DiscoveredConnection> listConn = duTargetSide.getConnections();
					Iterator<DiscoveredConnection> iter = listConn.iterator();
					while (iter.hasNext()) {
						DiscoveredConnection dcToTarget = iter.next();
						// Null connections and null targets inside the enclosure are skipped
						// rather than failing the whole update.
						if (dcToTarget != null) {
							DiscoveredUnit du = dcToTarget.getTargetSideUnit();
							if (du != null) {
								String szTargetCategories = "6,2";
								du.setProperty("category", szTargetCategories);
							}
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Outcomes: both values missing gives true, only one missing gives false, mode trustall gives
	 * true whatever the credentials, mode secure with unassigned credentials gives true, and every
	 * other pair gives false.
	 */
	protected boolean isManagable(Properties applianceProperties)
	{
		final String TRUSTALL_MODE = "trustall";
		final String SECURE_MODE = "secure";

		// Comparisons use compareTo and are case-sensitive, so "Secure" or "Unassigned" count as
		// other values and give false.
		final String UNASSIGNED_CREDENTIALS = "unassigned";
		final String ASSIGNED_CREDENTIALS = "assigned";

		String szSecurityMode = applianceProperties.getProperty("securityMode");
		String szSecurityCredentials = applianceProperties.getProperty("securityCredentials");

		if (szSecurityMode == null && szSecurityCredentials == null)
		{
			// manageable - no security values reported

			return true;
		}
		else if (szSecurityMode == null || szSecurityCredentials == null)
		{
			// not manageable - only one of the security values was reported

			return false;
		}
		else // security mode is trustall or secure
		{
			// if the mode is trustall then the appliance is manageable
			if (szSecurityMode.compareTo(TRUSTALL_MODE) == 0)
			{
				// manageable

				return true;
			}
			else
			{
				// if secure and there are no credentials assigned then ok; otherwise not manageable
				if (szSecurityMode.compareTo(SECURE_MODE) == 0
					&& szSecurityCredentials.compareTo(UNASSIGNED_CREDENTIALS) == 0)
				{
					// manageable

					return true;
				}
				else
				{
					// not manageable
					
					return false;
				}
			}
		}
	}
	
	/**
	 * Needs a non-empty network address and prefix length in the entity map; missing either throws
	 * NmmOperationException before anything is sent.
	 */
	@Override
	public List<DiscoveredUnit> discoverByRange(Map entityMap, Map info) throws NmmOperationException
	{
		Trace.logInfo(TRACE_CONTEXT+":discoverByRange", "Entered for " + m_nmm.getId("uniqueId"));

	    //find the aidp ipv6 network
		String ipV6Net = (String)entityMap.get("AvctDiscoverIpv6Network");
		
		if ((ipV6Net == null) || (ipV6Net.length() == 0))
		{
			Trace.logInfo(TRACE_CONTEXT+":discoverByRange", "No IPV6 Address entered");
			throw new NmmOperationException("No IPV6 Range passed");
		}
		
		//get the prefix length
		String prefixLen = (String)entityMap.get("AvctDiscoverIpv6Bits");

		if ((prefixLen == null) || (prefixLen.length() == 0))
		{
			Trace.logInfo(TRACE_CONTEXT+":discoverByRange", "No IPV6 Prefix Length entered");
			throw new NmmOperationException("No IPV6 Prefix Length entered");
		}
		InetAddress ia = null;
		int prefixLength = 64;
		try
		{
			// A non-numeric prefix length makes parseInt throw NumberFormatException, which is not
			// caught here and leaves the method.
			ia = InetAddress.getByName(ipV6Net);
			prefixLength = Integer.parseInt(prefixLen);
		}
		catch(UnknownHostException uhe)
		{
			Trace.logInfo(TRACE_CONTEXT+":discoverByRange", 
					      "Could not convert " + ipV6Net + " to an InetAddress ");
			throw new NmmOperationException("Could not convert address");
		}

		// The multicast group is chosen by the network's scope: a site-local or link-local network
		// gets its own group, any other address the ff0E group.
		String mcAddr = "ff0E::ffff:3211";
		if (ia.isSiteLocalAddress())
		{
			mcAddr = "ff08::ffff:3211";
		}
		else if (ia.isLinkLocalAddress())
		{
			mcAddr = "ff02::ffff:3211";
		}

        AidpDiscoverInfo[] adi = null;
        boolean done = false;
		int retries = 0;
		// Retries only while binding fails: each BindException adds one to retries, and the loop
		// ends once retries reaches 5, so at most five attempts are made.
		while (!done && retries <= 4)
		{
		   try
		   {
                AidpSession sess  = new AidpSession(InetAddress.getByName(mcAddr));

			    //discover using aidp, getting back an appliance discover info
			    adi = sess.discoverIPV6(ia, prefixLength);
			    done = true;
			}
			catch (UnknownHostException uhe)
			{
				Trace.logInfo(TRACE_CONTEXT+":discoverByRange", 
						      "Could not convert " + mcAddr + " to an InetAddress ");
				throw new NmmOperationException("Could not convert address");
			}
			catch (BindException be)
			{
                 Trace.logInfo(TRACE_CONTEXT+":discoverByRange", 
						      "Received a BindException on the discoverIPV6 call " +
						        m_nmm.getId("uniqueId"));
				// BindException is a subclass of IOException, so its catch must come before the
				// IOException catch, which ends discovery at once.
				retries += 1;
			}
			catch (IOException ioe)
			{
				Trace.logInfo(TRACE_CONTEXT+":discoverByRange", 
					      "Received an IOException on the discoverIPV6 call");
				throw new NmmOperationException(ioe.getMessage());
			}
			if (!done)
			{
				try
				{
					// The wait grows with each failure: 6, 12, 18, 24 and 30 seconds, 90 seconds
					// in all, including a wait after the fifth failure.
					Thread.sleep(6000 * retries);
				}
				catch (InterruptedException ex)
				{
					// keep the interrupt status and stop retrying
					Thread.currentThread().interrupt();
					// An interrupt during the wait ends the retries at once and restores the
					// thread's interrupt flag.
					break;
				}
			}
	    }
		// If every attempt failed, adi is still null and the method returns null rather than an
		// empty list.
		if (!done)
		{
			Trace.logInfo(TRACE_CONTEXT+":discoverByRange", 
				      "Failed on retries for Nmm ID:" + m_nmm.getId("uniqueId"));
		}

        ArrayList<DiscoveredUnit> duList = new ArrayList<DiscoveredUnit>();
        if (adi != null)
		{
		    // An empty AIDP result gives an empty list, not null; appliances whose model is not in
		    // the Nmm's aidp ID set are skipped.
		    Set ids = m_nmm.getIds("aidp");
		    for (int i = 0; i < adi.length; i++)
		    {
			    // The model is turned into a string so it can be looked up in the aidp ID set.
			    String aidpType = "" + adi[i].getModel();
			    if (ids.contains(aidpType))
			    {
			        Map newMap = new HashMap();
					// Each appliance gets its own copy of the entity map, so setting AvctAddress
					// does not change the caller's map or the next appliance's entry.
					newMap.putAll(entityMap);
				    newMap.put("AvctAddress", adi[i].getIpAddress().toString());
				    DiscoveredUnit du = discover(newMap,info);
					if (du != null)
					{
					    duList.add(du);
					}
			    }
	        }
			Trace.logInfo(TRACE_CONTEXT+":discoverByRange", "Leaving for " + m_nmm.getId("uniqueId"));
			return duList;
		}
		else
		{
		   Trace.logInfo(TRACE_CONTEXT+":discoverByRange", "Leaving for " +
				         m_nmm.getId("uniqueId") + ", returning NULL");
		}
		return null;
	}

	public int computeNetPrefixLen(InetAddress ia)
	{
		// count the address bits up to the last set bit
		byte[] addr =  ia.getAddress();
		int len = addr.length;
		byte currByte;
		int mask = len * 8;
		byte checkMask;

		int i;
		for (i = len-1; i >= 0; i--)
		{
			currByte = addr[i];
			checkMask = (byte)0x01;
			for (int j = 0; j < 8; j++)
			{
				// Both bytes are sign-extended the same way, so the test still works for bit 7,
				// where checkMask is negative.
				if((currByte & checkMask)==checkMask)
				{
					// Setting i to -1 and breaking ends both loops, because the outer i-- then
					// takes i below 0.
					i = -1;
					break;
				}
				mask--;
				checkMask = (byte)(checkMask << 1);
			}
		}
		return mask;
	}

}
