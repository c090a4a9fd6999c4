/*
 * Implements the plugin side of ConfigManagementInterface. Requests arrive as string-keyed maps
 * and are turned into calls on the Nmm found for a unit's type and its feature interfaces
 * (Discover, ConfigFile, Upgrade, Data), or into direct ASMP reads and EnrollmentHelper calls, and
 * the answers are turned back into maps. Discovery is layered: discoveryByRange() finds units by
 * AIDP multicast and hands each one to discovery(), which checks classification and status before
 * configuredDiscovery() builds the unit map and its nested KVM connection maps through addServer()
 * and addCascadeSwitch(). Depending on the method, unit-side failures are either rethrown as
 * DSViewException or logged and answered with an empty or partial map. Several methods write into
 * the maps they are given, such as the resolved type, the responding status, the certificates or
 * the DHCP column.
 */
package com.valtarex.kelpiePlugin;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.kelpiePlugin.helpers.EnrollmentHelper;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.helpers.PushPullHelper;
import com.valtarex.kelpiePlugin.network.PluginAsmpConnection;
import com.valtarex.kelpiePlugin.nmms.discover.DiscoverHelper;
import com.valtarex.kelpiePlugin.nmms.discover.DiscoveredConnection;
import com.valtarex.kelpiePlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.kelpiePlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.interfaces.UpgradeFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.model.User;
import com.valtarex.kelpiePlugin.pushpull.PushPullObject;
import com.valtarex.kelpiePlugin.services.Nmm;
import com.valtarex.kelpiePlugin.services.NmmCommunicationException;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.kelpiePlugin.services.NmmService;
import com.valtarex.kelpiePlugin.utils.PluginUtils;
import com.valtarex.kelpiePlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KelpiePluginConfigManagementInterface implements ConfigManagementInterface {
	/**
	 * Log context name passed with every Trace call in this class.
	 */
	public static final String TRACE_CONTEXT = "kelpiePluginConfigManagementInterface";
	private KelpiePlugAddOn m_pluginMain;
	
	private static Integer m_UnitSyncCounter = new Integer(0);
	private static Boolean m_bUseUnitSyncDefaultInfo = Boolean.TRUE;
	private static Boolean m_bAddConn = Boolean.FALSE;
		
	public KelpiePluginConfigManagementInterface (KelpiePlugAddOn plugInAddOn)
	{
		m_pluginMain = plugInAddOn;
	}
	
	
	/*--------------------------------------------------------------------------
	 * discovery() - validates the classification and the responding status,
	 *   then delegates to configuredDiscovery().
	 *--------------------------------------------------------------------------
	 */
	public List discovery(Map entityMap, Map info) throws DSViewException
	{
		// Only the three discovery classifications are accepted; a missing or other
		// AvctClassification raises error 1001 before any network call.
		List returnList = new ArrayList();
		Trace.logInfo(TRACE_CONTEXT,"discovery() entered");
		
		String szClassification = (String) entityMap.get("AvctClassification");
		if(szClassification == null)
			throw new DSViewException(1001);
		
		if(szClassification.equals("avctConfiguredDiscovery") ||
			szClassification.equals("avctUnit") ||
			szClassification.equals("avctRangeDiscovery"))
		{
			// A missing status does not block discovery; only the exact value avctNotResponding
			// does, and it fails before the unit is contacted.
			String status = (String) info.get("AvctAsmpStatus");
			if(status != null && status.equals("avctNotResponding"))
			{
				throw new DSViewException("avctNotResponding");
			}
			Trace.logInfo(TRACE_CONTEXT,"discovery(): calling configuredDiscovery()");
			return configuredDiscovery(entityMap,info);
		}
		throw new DSViewException(1001);
	}
	
	
	/*--------------------------------------------------------------------------
	 * configuredDiscovery() - discovers the given unit through its Nmm's discover
	 *   feature and returns a list holding the unit map with its KVM connections.
	 *--------------------------------------------------------------------------
	 */
	public List configuredDiscovery(Map entityMap, Map info) throws DSViewException
	{
		// Resolves the Nmm for the unit, asks its Discover feature for a DiscoveredUnit and
		// flattens that into one unit map in a one-element list. An empty list comes back both for
		// failures and for "nothing found", so callers cannot tell those cases apart from the
		// result alone.
		List returnList = new ArrayList();
		Trace.logInfo(TRACE_CONTEXT,"configuredDiscovery() entered");
		
		Map unitMap = null;
		List connectionList = null;
		DiscoveredUnit du = null;
		Nmm nmm = null; 
		DiscoverFeatureInterface dfi = null;
		
		String szTargetAddr = (String) entityMap.get("AvctAddress");
		String szType = (String) entityMap.get("AvctType");
		Trace.logInfo(TRACE_CONTEXT,"kelpiePluginConfigManagementInterface.configuredDiscovery() called, ip address: "+szTargetAddr);
		try
		{

			// Without AvctType, the type is learned by reading the sysObjectId over ASMP with the
			// read community and mapping it to an Nmm. Its nmmApiType is then written back into
			// the caller's entityMap, so later steps and later calls see it.
			if(szType == null)
			{
				//we need to get the type. use sysObjId.
				// requires community string
				String szCommunity = (String) entityMap.get("AvctReadCommunity");
				String szSysObjectId = DiscoverHelper.getSysObjectIdViaAsmp(szTargetAddr, szCommunity, info);
				nmm = NmmService.getInstance().findNmmBySysObjId(szSysObjectId);
				szType = nmm.getId("nmmApiType");
				entityMap.put("AvctType", szType);
			}
			else
			{
				nmm = NmmService.getInstance().findNmmByEntityType(szType);
			}		
			
			// Feature interfaces are looked up by name; a null here means this Nmm offers no
			// discovery, which is reported as an empty list rather than an error.
			dfi = (DiscoverFeatureInterface)nmm.getFeatureInterface("Discover");
			if(dfi == null)
			{                                    
				Trace.logInfo(TRACE_CONTEXT,"configuredDiscovery() returning no DFI, ip address: "+szTargetAddr);
				return new ArrayList();
			}
			
			// A unit that carries AvctUnitCertificate is discovered through a Unit object built
			// from the map; otherwise the raw entity and info maps go to the Discover feature.
			if(entityMap.containsKey("AvctUnitCertificate"))
			{
				
				Unit unit = null;
				unit = new Unit(entityMap);
				du = dfi.discover(unit);
			}

			else
				du = dfi.discover(entityMap, info);
			
			if(du == null)
			{
				Trace.logInfo(TRACE_CONTEXT,"configuredDiscovery(): dfi.discover() returned null unit for "+szTargetAddr);
				return Collections.EMPTY_LIST;
			}
			
			// The caller's info map is marked responding only after a unit was actually returned.
			info.put("AvctAsmpStatus","avctResponding");
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT,"configuredDiscovery(): NmmOperationException",noe);
			return new ArrayList();
		}
		
		unitMap = new HashMap();
		connectionList = new ArrayList();

		unitMap.put("AvctClassification","avctUnit");
		unitMap.put("AvctName",du.getName());		
		unitMap.put("AvctAddress",du.getAddress());
		// The next put replaces this one, so the map carries szType (the requested or
		// sysObjectId-resolved type) rather than the type the unit reported.
		unitMap.put("AvctType",du.getType());
		unitMap.put("AvctType",szType);
		unitMap.put("AvctMacAddress",du.getMacAddress());
		unitMap.put("AvctMigrationNeeded","false");
		// connectionList is stored before it is filled; the loop below adds to this same list
		// object, so the unit map sees every connection.
		unitMap.put("AvctZConnections",connectionList);
		unitMap.put("AvctPartNumber", du.getPartNumber());
		unitMap.put("AvctSerialNumber", du.getSerialNumber());
		unitMap.put("AvctAssetTag", du.getAssetTag());
		unitMap.put("AvctDescription", du.getSysDescription());
		unitMap.put("AvctIsManagable", du.isManagable());
		
		Map extMap = new HashMap();
		unitMap.put("AvctExtendedProperties",extMap);
		
		
		// Each KVM connection whose user side is this unit becomes one entry. A cascade link
		// becomes a switch entry with its own servers nested inside; any other link becomes a
		// server entry. Connections whose user side is another unit, and non-KVM connections, are
		// skipped.
		Iterator iter = du.getConnections().iterator();
		while(iter.hasNext())
		{
			DiscoveredConnection dc = (DiscoveredConnection)iter.next();
			// connection type 1 is a KVM connection
			if(dc.getConnectionType() == 1)
			{
				if(dc.isCascadeKvmConnection() && 
					(dc.getUserSideUnit().getName().equals(du.getName())))
				{					
					addCascadeSwitch(dc,connectionList);
				}
				else
				{
					// only connections whose user side is the current unit are added
					if(dc.getUserSideUnit().getName().equals(du.getName()))
					{
						addServer(1,dc,connectionList);
					}
				}
			}
		}
		returnList.add(unitMap);
		Trace.logInfo(TRACE_CONTEXT,"configuredDiscovery() returning unit, ip address: "+szTargetAddr);
		return returnList;
	}
	
	
	/*--------------------------------------------------------------------------
	 * discoverByRange() - discovers units over AIDP in the given IPv6 network
	 *--------------------------------------------------------------------------
	 * entityMap keys used:
		
			AvctDiscoverIpv6Network
			AvctDiscoverIpv6Bits
		
	returning all the units per the range passed in
	 * */
	public List discoveryByRange(Map entityMap, Map discoveryInfoMap) throws DSViewException
	{	
		Trace.logInfo(TRACE_CONTEXT,"discoverByRange() entered");

		String ipV6Net = (String)entityMap.get("AvctDiscoverIpv6Network");
		// Both the network and the prefix length must be non-empty strings, but a prefix that is
		// not a number falls back to 64 instead of failing.
		if(ipV6Net == null || ipV6Net.length() == 0)
		{
			Trace.logInfo(TRACE_CONTEXT,"discoverByRange(): no IPV6 Address entered");
			throw new DSViewException("No IPV6 Range passed");
		}
		String prefixLen = (String)entityMap.get("AvctDiscoverIpv6Bits");
		if(prefixLen == null || prefixLen.length() == 0)
		{
			Trace.logInfo(TRACE_CONTEXT,"discoverByRange(): no IPV6 Prefix Length entered");
			throw new DSViewException("No IPV6 Prefix Length entered");
		}
		int prefixLength = 64;
		try
		{
			prefixLength = Integer.parseInt(prefixLen);
		}
		catch(NumberFormatException nfe)
		{
			Trace.logInfo(TRACE_CONTEXT,"discoverByRange(): invalid IPV6 Prefix, defaulting to prefix= 64");
		}
		
		InetAddress ia = null;
		try 
		{
			// getByName also accepts a host name here, resolving it through the usual InetAddress
			// lookup.
			ia = InetAddress.getByName(ipV6Net);
		}
		catch (UnknownHostException uhe)
		{
			Trace.logInfo(TRACE_CONTEXT,"discoverByRange(): could not convert " + ipV6Net + " to an InetAddress ");
			throw new DSViewException("Could not convert address");						
		}
		
		// default to the global scope multicast address
		String mcAddr = "ff0E::ffff:3211"; //default
		
		if(Utils.isOrgLocalAddress(ia.getAddress()[0]))
		{
			// organization local scope
			mcAddr = "ff08::ffff:3211";
		}
		else if(ia.isLinkLocalAddress())
		{
			// link local
			mcAddr = "ff02::ffff:3211"; 
		}
		
		AidpDiscoverInfo[] adi = null; 
		try
		{
			AidpSession sess = new AidpSession(InetAddress.getByName(mcAddr));
	
			// discoverIPV6 queries the given network and prefix length over AIDP; a null reply
			// array makes this method return null rather than an empty list.
			adi = sess.discoverIPV6(ia, prefixLength);
			
		}
		catch(UnknownHostException uhe)
		{
			Trace.logInfo(TRACE_CONTEXT,"discoverByRange(): could not convert " + mcAddr + " to an InetAddress ");
			throw new DSViewException("Could not convert address");			
		}
		catch(IOException ioe)
		{
			Trace.logInfo(TRACE_CONTEXT,"discoverByRange(): received IOException when discoverIPV6() called");
			throw new DSViewException(ioe.getMessage());
		}
		if(adi != null)
		{
			List duList = new ArrayList();
			String aidpType = "";
			// A reply is followed up only when its model, turned into a string, is among the Nmm
			// service's aidp ids.
			Set ids = NmmService.getInstance().getIds("aidp");
			
			for(int i = 0; i < adi.length; i++)
			{
				aidpType = "" + adi[i].getModel();
				if(ids.contains(aidpType))
				{
					// Each unit gets its own copy of entityMap with its own AvctAddress and
					// AvctType, so the caller's map is left unchanged. A unit whose Nmm cannot be
					// found is skipped silently.
					Map newMap = new HashMap();
					newMap.putAll(entityMap);
					newMap.put("AvctAddress", adi[i].getIpAddress().toString());
					try
					{
						Nmm nmm = NmmService.getInstance().findNmmByAidpType(aidpType);
						newMap.put("AvctType", nmm.getId("nmmApiType"));
					}
					catch(NmmOperationException noe)
					{
						continue;
					}
					// discovery() runs with the shared discoveryInfoMap; a DSViewException it
					// throws is not caught here, so it ends the whole range scan.
					List dl = discovery(newMap, discoveryInfoMap);
					if(dl != null)
					{
						duList.addAll(dl);
					}
				}
			}			
			Trace.logInfo(TRACE_CONTEXT,"discoverByRange(): returning List");
			return duList;
				
		}
		Trace.logInfo(TRACE_CONTEXT,"discoverByRange(): returning NULL");
		return null;
	}
	
	public int computeNetPrefixLen(InetAddress ia)
	{
		byte[] addr = ia.getAddress();
		int len = addr.length;
		int mask = len * 8;
		byte currByte;
		byte checkMask;
		for(int i = len-1; i>=0; i--)
		{
			currByte = addr[i];
			checkMask = 1;
			for(int j=0; j<8; j++)
			{
				if((currByte & checkMask) == checkMask)
				{
					// this is the start of the host address
					// break out
					i=-1;
					break;
				}
				mask--;
				// The cast keeps the mask a byte, so at the top bit it becomes -128. Sign
				// extension applies to both sides of the &, so the test still holds exactly when
				// that bit is set.
				checkMask = (byte)(checkMask<<1);
			}
		}
		return mask;
	}
	
	/**
	 * Adds one server connection map to connectionList; the map is added first and then filled, as
	 * it is the same object. AvctZEnd is set only when the connection has a target-side unit, so a
	 * connection map may lack it.
	 */
	private void addServer(int level, DiscoveredConnection dc,List connectionList)
	{
		Map connectionMap = new HashMap();
		connectionList.add(connectionMap);
		connectionMap.put("AvctClassification","avctConnection");
		
		connectionMap.put("AvctAEndPort",new Integer(dc.getUserSidePort()));
		connectionMap.put("AvctAEndLabel",dc.getUserSideLabel());
		connectionMap.put("AvctZEndPort",new Integer(dc.getTargetSidePort()));
		connectionMap.put("AvctZEndLabel",dc.getTargetSideLabel());
		connectionMap.put("AvctIdentifier",dc.getConnectionId());
		connectionMap.put("AvctType","avctKvm");
		
		if(dc.isOnlineConnection())
			connectionMap.put("AvctStatus","avctOnline");
		else
			connectionMap.put("AvctStatus","avctOffline");

		Map endPointMap = new HashMap();
		// target side unit == server
		DiscoveredUnit du = dc.getTargetSideUnit();
		if(du != null)
		{
			endPointMap.put("AvctClassification","avctUnit");
			endPointMap.put("AvctName",du.getName());

			if(du.isStatusOnline())
				endPointMap.put("AvctPowerStatus","avctOn");
			else
				endPointMap.put("AvctPowerStatus","avctOff");
			endPointMap.put("AvctIsDefaultName",new Boolean(du.isDefaultName()));
			connectionMap.put("AvctZEnd",endPointMap);
		}
	}
	
	/**
	 * Builds a connection map for a cascaded switch whose AvctZEnd describes the switch itself.
	 * Every KVM connection of the switch becomes a server entry in the switch's own
	 * AvctZConnections list. Unlike addServer(), this method needs a target-side unit, because its
	 * name, type and connections are read.
	 */
	private void addCascadeSwitch(DiscoveredConnection dc,List connectionList)
	{
		List zConnections = new ArrayList();
		// target side unit == the cascaded switch
		DiscoveredUnit du = dc.getTargetSideUnit();
		Iterator iter = du.getConnections().iterator();
		if(iter != null)
		{
			while(iter.hasNext())
			{
				DiscoveredConnection dcServer = (DiscoveredConnection)iter.next();
				if(dcServer.getConnectionType() == 1)
				{
					// for now, we assume these are servers.
					addServer(2,dcServer,zConnections);
				}
			}
		}
		// create a Map of the switch, whose Z connections are the list of devices connected.
		
		Map connectionMap = new HashMap();
		connectionList.add(connectionMap);
		connectionMap.put("AvctClassification","avctConnection");
		
		connectionMap.put("AvctAEndPort",new Integer(dc.getUserSidePort()));
		connectionMap.put("AvctAEndLabel",dc.getUserSideLabel());
		connectionMap.put("AvctZEndPort",new Integer(dc.getTargetSidePort()));
		connectionMap.put("AvctZEndLabel",dc.getTargetSideLabel());
		connectionMap.put("AvctIdentifier",dc.getConnectionId());
		connectionMap.put("AvctType","avctKvm");

		if(dc.isOnlineConnection())
			connectionMap.put("AvctStatus","avctOnline");
		else
			connectionMap.put("AvctStatus","avctOffline");

		Map endPointMap = new HashMap();
		endPointMap.put("AvctClassification","avctUnit");
		endPointMap.put("AvctName",du.getName());
		
		// A non-empty unit type is used as the switch type. Only an empty type falls back to a
		// generic model chosen by size, and 0 or more than 16 servers keep this 1X24 default.
		String switchType = "avctGeneric_SW_1X24";
		
		if(du.getType().equals("avctAutoView_2000"))
			switchType = "avctAutoView_2000";
		else if(du.getType().equals("avctDellBlade"))
			switchType = "avctDellBlade";
		else if(!du.getType().equals(""))
			switchType = du.getType();
		else
		{
			// no type known: pick a generic switch by the number of connected devices
			switch(zConnections.size())
			{
				// Example: a cascade with 6 KVM servers and no type becomes avctGeneric_SW_1X8,
				// and one with 10 becomes avctBlade_1X10.
				case 1:
				case 2:
				case 3:
				case 4:
					switchType = "avctGeneric_SW_1X4";
					break;
				case 5:
				case 6:
				case 7:
				case 8:
					switchType = "avctGeneric_SW_1X8";
					break;
				case 9:
				case 10:					
					switchType = "avctBlade_1X10";
					break;
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
					switchType = "avctGeneric_SW_1X16";
					break;
				default:
					break;
			}
		}
		endPointMap.put("AvctType",switchType);
		// The switch is always reported as powered on, whatever its actual state.
		endPointMap.put("AvctPowerStatus","avctOn");
		endPointMap.put("AvctZConnections",zConnections);
		connectionMap.put("AvctZEnd", endPointMap);
	}

	public Map getIndicators(Map unit) throws DSViewException
	{
		// AvctClassification must be present. A unit is read directly, and a trap is read through
		// the unit map it holds under AvctUnit. Any other classification returns an empty map
		// without contacting a device.
		Trace.logInfo(TRACE_CONTEXT,"getIndicators() entered - "+m_UnitSyncCounter);
		
		String szClassification = (String) unit.get("AvctClassification");
		
		Map retMap = null;
		if(szClassification.equals("avctUnit"))
		{
			try
			{
				retMap = getIndicatorsFromMib(unit);
				return retMap;
			}
			catch(Exception ex)
			{
				// Any failure reading a unit, communication errors included, reaches the caller as
				// a DSViewException.
				Trace.logError(TRACE_CONTEXT,"getIndicators() - UNIT",ex);
				throw new DSViewException(ex);
			}
		}
		else if(szClassification.equals("avctTrap"))
		{
			try
			{
				// get the indicators from the trap's unit
				Map trapUnit = (Map) unit.get("AvctUnit");
				retMap = getIndicatorsFromMib(trapUnit);
				return retMap;
			}
			catch(NmmOperationException ex)
			{
				Trace.logError(TRACE_CONTEXT,"getIndicators() - TRAP",ex);
				throw new DSViewException(ex);
			}
		}
		else
		{
			return new HashMap();
		}
	}
	
	private Map getIndicatorsFromMib(Map enityMap) throws 
		NmmOperationException, 
		NmmCommunicationException
	{
		// Opens an ASMP connection from the entity map, reads the two change counters and returns
		// them in an inner map under avctRoot. A counter the unit does not return is left out, so
		// callers must accept an inner map with one key or none. The key spellings differ in case
		// (AvctNameChange, avctTopologyChange) and are matched as written.
		Map retMap = new HashMap();
		PluginAsmpConnection conn = new PluginAsmpConnection();
		
		// AvctAddress must be present, because it is turned into a string for this log line.
		Trace.logInfo(TRACE_CONTEXT,"getIndicatorsFromMib() entered - "+enityMap.get("AvctAddress").toString());

		try
		{
			conn.openConnection(enityMap);		
			AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
				
			Map mapSyncInfo = new HashMap();
			Object nameChanged = ama.get("mpNameChangedCounter");
			if(nameChanged != null) 
			{			
				mapSyncInfo.put("AvctNameChange",nameChanged.toString());
			}

			Object topoChanged = ama.get("mpTopologyChangedCounter");
			if(topoChanged != null) 
				mapSyncInfo.put("avctTopologyChange",topoChanged.toString());
			
			retMap.put("avctRoot",mapSyncInfo);
			
			Trace.logInfo(TRACE_CONTEXT,"getIndicatorsFromMib() returning - "+enityMap.get("AvctAddress").toString());
			return retMap;
		}
		catch(NmmOperationException noException)
		{
			// Errors reach the caller in three forms: NmmOperationException passes through
			// unchanged, SNMP errors become NmmCommunicationException, and anything else becomes
			// NmmOperationException.
			Trace.logError(TRACE_CONTEXT,"getIndicatorsFromMib(): NmmOperationException",noException);
			throw noException;
		}
		catch(SnmpOperationException soeException)
		{
			Trace.logError(TRACE_CONTEXT,"getIndicatorsFromMib(): SnmpOperationException",soeException);
			throw new NmmCommunicationException(soeException);					
		}
		catch(Exception exception)
		{
			Trace.logError(TRACE_CONTEXT,"getIndicatorsFromMib(): exception",exception);
			throw new NmmOperationException(exception);
		}
		finally
		{
			try
			{
				// The connection is closed on every path; a close failure is only logged, so it
				// cannot replace the result or the original exception.
				conn.closeConnection();
			}
			catch (Exception e)
			{
				Trace.logError(TRACE_CONTEXT,"getIndicatorsFromMib(): failed To return ASMP connection", e);
			}	
		}
	}
	
 	/*--------------------------------------------------------------------------
	 * pushNames -
	 * This method is called to configure the names of the endpoints specified
	 * 
	 * pushNames(Map,Map)
	 * 	entityMap - the unit properties
	 *	
	 *	namesMap
	 *		Map -> has a key=entity string, value=name
	 *
	 * 	returns a Map containing the result string per entity:
	 * 	avctSuccess, avctFailed 
	 *--------------------------------------------------------------------------
	 */
 	public Map pushNames(Map entityMap,Map namesMap) throws DSViewException
 	{
 		// Returns one result per entity key of namesMap. Only the avctUnit classification is
 		// handled; other classifications return an empty map, and a missing one throws a
 		// NullPointerException.
 		Map mapPushNameResults = new HashMap();
 		
 		String szClassification = (String)entityMap.get("AvctClassification");

		if (szClassification.equals("avctUnit"))
 		{
			PluginAsmpConnection conn = new PluginAsmpConnection();
	 		try
			{
				// Unit construction, opening the connection and entity parsing all sit inside this
				// try. A failure there does not throw; it adds key "1" with avctFailed next to any
				// per-entity results already recorded.
				Unit unit = new Unit(entityMap);
	 			conn.openConnection(entityMap);
				Iterator iter = namesMap.keySet().iterator();
				while(iter.hasNext()) 
	 			{
	 				String entity = (String) iter.next();
					PushPullObject po = PushPullHelper.parseEntityString(KelpiePlugAddOn.getDSViewInterface(), unit, entity, (String)namesMap.get(entity));
					
					// a failed push marks only this entity as failed
					try
					{
						po.pushName(conn);
						mapPushNameResults.put(entity,"avctSuccess");
					}
					catch(NmmOperationException ex)
					{
						mapPushNameResults.put(entity,"avctFailed");
					}
	 			 }
	 			conn.closeConnection();
	 			// After the last push, the method waits 4 seconds before returning the results.
	 			Thread.sleep(4000);
 		 	}
			catch(Exception ex)
			{
				mapPushNameResults.put("1","avctFailed");
			}
			finally
			{
				try
				{
					conn.closeConnection();
				}
				catch (Exception e)
				{
				}
			}
 		}
 	    return mapPushNameResults;
 	}
	
	
	/*--------------------------------------------------------------------------
	 * enroll()
	 * Enrolls the unit: sets the security mode, sets and updates the certificates
	 * and sets the trap destination.
	 *
	 * enroll(Map,Map)
	 * 		- entityMap related properties for the unit we want to enroll
	 * 		- map with the enrollment data (secure mode)
	 *--------------------------------------------------------------------------
	 */
	
	public Map enroll(Map unit,Map info) throws DSViewException
	{
		// Order matters: the security mode is set before the certificates are created, then the
		// certificates are updated and the trap destination is set. Errors up to the certificate
		// step become DSViewException, while a trap destination failure is ignored, so enrollment
		// still succeeds without traps.
		Trace.logInfo(TRACE_CONTEXT,"enroll() entered");
		Map returnMap = new HashMap();
		returnMap.put("AvctClassification","avctUnit");

		String szClassification = (String) unit.get("AvctClassification");
		szClassification = (String) info.get("AvctClassification");
		
		// info must hold a Boolean under avctSecureMode; a missing value throws a
		// NullPointerException on unboxing.
		boolean bSecure = ((Boolean)info.get("avctSecureMode")).booleanValue();
		EnrollmentHelper enroll = null;
		Map mapCertificates = null;
		
		try
		{
			enroll = new EnrollmentHelper(KelpiePlugAddOn.getDSViewInterface(),unit, bSecure);
			enroll.setSecurityMode(bSecure);
			mapCertificates = enroll.setCertificates();
		}
		catch(Exception ex)
		{
			throw new DSViewException(ex);
			
		}
		enroll.updateCerts(mapCertificates);
		try
		{
			enroll.setTrapDestination(true);
		}
		catch(Exception ex)
		{
			// if traps fail, don't fail enrollment
		}
			// The certificate entries are also merged into the caller's unit map, so the DHCP step
			// reads a map that already holds them. The same entries are then copied into the
			// result after its extended properties are set.
			unit.putAll(mapCertificates);
			
			// set the DHCP value into the unit's extended properties
			setDhcptoUnitExtendedProperties(returnMap,unit);
			returnMap.putAll(mapCertificates);
		return returnMap;
	}
	/*--------------------------------------------------------------------------
	 * setDhcptoUnitExtendedProperties()
	 *  - set the DHCP value into the extended properties of the returned map
	 *--------------------------------------------------------------------------
	 */
	private void setDhcptoUnitExtendedProperties(Map returnMap, Map unitMap)
	{
		// Reuses the unit's own extended properties map when one exists, so the DHCP column is
		// also written into the caller's unit; only a unit without one gets a fresh map. With no
		// DHCP value, the map is still put into the result unchanged.
		Map tempMap = (Map) unitMap.get("AvctExtendedProperties");
		
		if(tempMap == null)
			tempMap = new HashMap();

		String szDhcp = PluginAsmpHelper.getDhcpValue(unitMap);
		if(szDhcp != null)
			PluginUtils.setDSRDefinedColumnValue(tempMap, "column.customized.mpuDhcp", szDhcp);
		
		returnMap.put("AvctExtendedProperties",tempMap);
	}
	
	
	/*--------------------------------------------------------------------------
	 * deenroll()
	 * Clears the security mode, the auth servers and the certificates of the unit.
	 *
	 * deenroll(Map)
	 * 		- The Unit properties
	 *--------------------------------------------------------------------------
	 */
	public void deenroll(Map unit) throws DSViewException
	{
		// A failure to create the helper aborts with DSViewException. Failures while clearing the
		// security mode or the auth servers are ignored, so the certificates are cleared
		// regardless.
		Trace.logInfo(TRACE_CONTEXT,"deenroll() entered");
		Map returnMap = new HashMap();
		returnMap.put("AvctClassification","avctUnit");

		String szClassification = (String) unit.get("AvctClassification");
		EnrollmentHelper enroll = null;
		
		try
		{
			enroll = new EnrollmentHelper(KelpiePlugAddOn.getDSViewInterface(), unit);
		}
		catch(NmmOperationException ex)
		{
			throw new DSViewException(ex);
		}
		try
		{
			enroll.setSecurityMode(false);
			enroll.clearAuthServers();
		}
		catch(Exception ex)
		{			
		}
		enroll.clearCertificates();		
	}
	
	/***************************************
	 * ConfigFiles
	 **********************************/
	
	/*--------------------------------------------------------------------------
	 * pullFile() - retrieves the config or user database file from the unit
	 * through the config file feature interface.
	 *--------------------------------------------------------------------------
	 * 
	 */
	public Map pullFile(Map unit, Map fileCategoryMap, Map mapConnectionInfo) throws DSViewException
	{
		// The category is read from mapConnectionInfo, not from fileCategoryMap. Only avctConfig
		// and avctUserConfig fetch data, delivered as a byte stream. For any category,
		// AvctFileType is the Nmm's configFile id for avctConfig and its userdbFile id otherwise,
		// and AvctFileCategory echoes the requested value.
		Map returnMap = new HashMap();
		
		
		returnMap.put("AvctClassification","avctFile");
		
		File file = null;
		boolean bIsConfig = "avctConfig".equals(mapConnectionInfo.get("AvctFileCategory"));
		boolean bIsUserConfig = "avctUserConfig".equals(mapConnectionInfo.get("AvctFileCategory"));
		try
		{
			Unit unitObject = new Unit(unit);
			
			Nmm nmm = unitObject.getNmm();

			if(bIsConfig || bIsUserConfig)
			{
				ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface)nmm.getFeatureInterface("ConfigFile");
				// This DSViewException is not wrapped by the catch below, which only takes
				// NmmOperationException.
				if(cfi == null)
					throw new DSViewException("Unable to find Configuration Feature interface for " + unitObject.getName());
				// 1 = config file, 2 = user database file
				byte[] data = cfi.retrieveFile(unitObject,bIsConfig?1:2);
				
				returnMap.put("AvctFileDataInputstream",new ByteArrayInputStream(data));

			}
			
			String sConfigFileType = nmm.getId("configFile");
			String sDbFileType = nmm.getId("userdbFile");
			returnMap.put("AvctFileType",bIsConfig?sConfigFileType:sDbFileType);
						
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT,"pullFile() called",noe);
			throw new DSViewException("Caught NOE on pullFile",noe);
		}
		returnMap.put("AvctFileCategory",(String)mapConnectionInfo.get("AvctFileCategory"));
		return returnMap;
	}

	/*--------------------------------------------------------------------------
	 * pushFile() - for firmware upgrades and config file restores.
	 * 
	 * pushFile(Map,Map,Map)
	 *  - Map unit
	 *  - file map with the data inputstream and the file category
	 *--------------------------------------------------------------------------
	 */
	public Map pushFile(Map unit, Map mapFileData, Map configMap) throws DSViewException
	{
		// Firmware goes to the Upgrade feature. Every other category, avctUserConfig included, is
		// restored through ConfigFile with type 1 for avctConfig and 2 otherwise. Both paths read
		// the stream from configMap, not mapFileData. Example: avctFirmware on an Nmm without an
		// Upgrade feature does nothing and returns AvctReboot false with no AvctFileStatus.
		String fileCategory = (String)configMap.get("AvctFileCategory");
		String szUpgradeStatus = null;
		
		boolean bIsConfig = "avctConfig".equals(fileCategory);
		boolean bIsFirmware = "avctFirmware".equals(fileCategory);
		boolean bModemReboot = false;
		
		try
		{
			Unit unitObject = new Unit(unit);
			
			Nmm nmm = unitObject.getNmm();
			
			if(bIsFirmware)
			{
				UpgradeFeatureInterface ufi = (UpgradeFeatureInterface)nmm.getFeatureInterface("Upgrade");
				if(ufi != null)
				{
					InputStream inputStream = (InputStream)configMap.get("AvctFileDataInputstream");
					// The upgrade result may carry a status string and a reboot flag. Each is
					// copied only when present, so otherwise the starting null status and false
					// reboot flag remain.
					Map results = ufi.upgrade(unitObject,new User(),inputStream);
					
					if(results.get("AvctFileStatus")!= null)
						szUpgradeStatus = (String) results.get("AvctFileStatus");
					
					if(results.get("AvctReboot")!= null)
						bModemReboot = ((Boolean) results.get("AvctReboot")).booleanValue();
				}
			}
			else
			{
				ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface)nmm.getFeatureInterface("ConfigFile");
				if(cfi == null)
					throw new DSViewException("Unable to find Configuration Feature interface for " + unitObject.getName());
				InputStream inputStream = (InputStream)configMap.get("AvctFileDataInputstream");
				bModemReboot = cfi.restoreFile(unitObject,inputStream,bIsConfig?1:2);
			}	
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT,"pushFile(): NmmOperationException",noe);
			throw new DSViewException("Caught NmmOperationException on pushFile()",noe);
		}
		catch(Exception e) 
		{
			Trace.logError(TRACE_CONTEXT,"pushFile(): exception",e);
			// A DSViewException raised inside the try, such as the missing ConfigFile feature, is
			// rethrown unchanged; any other exception is wrapped.
			if(e instanceof DSViewException)
				throw (DSViewException)e;
			throw new DSViewException("Caught exception on pushFile()",e);
		}
		Map returnMap = new HashMap();
		returnMap.put("AvctClassification","avctFileOperation");
		if(bIsFirmware && (szUpgradeStatus != null))
			returnMap.put("AvctFileStatus",szUpgradeStatus);
		
		// AvctReboot is always present in the result, autoboxed to a Boolean.
		returnMap.put("AvctReboot",bModemReboot);
		return returnMap;
	}
	
	/***************************************
	 * END ConfigFiles
	 **********************************/

	
	/*--------------------------------------------------------------------------
	 * setSecurity(Unit,boolean) - sets the security mode of the unit, sets and
	 * 		updates its certificates and sets the trap destination.
	 *--------------------------------------------------------------------------
	 */
	public void setSecurity(Unit unit, boolean bSecurMode) throws DSViewException
	{
		// Runs the same sequence as enroll() on the unit's entity map. It does not merge the
		// certificates into that map or return them, and a trap destination failure is ignored.
		Trace.logInfo(TRACE_CONTEXT,"setSecurity() entered");
		Map entityMap = unit.getEntityMap();
		Map returnMap = new HashMap();
		returnMap.put("AvctClassification","avctUnit");
		String szClassification = (String) entityMap.get("AvctClassification");
		szClassification = "avctUnit";
		EnrollmentHelper enroll = null;
		Map mapCertificates = null;
		
		try
		{
			enroll = new EnrollmentHelper(KelpiePlugAddOn.getDSViewInterface(), entityMap, bSecurMode);
			enroll.setSecurityMode(bSecurMode);
			mapCertificates = enroll.setCertificates();
		}
		catch(Exception ex)
		{
			throw new DSViewException(ex);			
		}
		enroll.updateCerts(mapCertificates);
		try
		{
			enroll.setTrapDestination(true);
		}
		catch(Exception ex)
		{
			// if traps fail, don't fail enrollment
		}
	}
	
	
	/*--------------------------------------------------------------------------
	 * migrate()
	 * just logs information about the pending migration for now.
	 * 
	 * migrate(Map unit, Map unitInfo)
	 * 		- updated unit properties
	 * 		- updated state information
	 *--------------------------------------------------------------------------
	 */

	public void migrate(Map unit,Map unitInfo) throws DSViewException
	{
		// Both maps must be non-null, since their toString() builds the log line.
		Trace.logInfo(TRACE_CONTEXT,"migrate() entered; unit = "+unit.toString()+", unit properties = "+unitInfo.toString());
	}	
	
	public Map getData(Map controllerMap, Map targetMap, Map searchMap) throws DSViewException
	{
		// The search-map variant answers with null rather than a data map.
		return null;
	}
	
	public Map getData(Map controllerMap, Map targetMap, List lDataKeys) throws DSViewException
	{
		// Only the first recognised key in lDataKeys is served, and its result is returned at
		// once. For example, [AvctRebootRequired, AvctVersions] yields only reboot data. With no
		// recognised key, the result holds just the avctData classification.
		Map recursiveMap = null;
		Iterator iter = lDataKeys.iterator();
		while(iter.hasNext())
		{
			String szDataKey = (String) iter.next();
			if("AvctVersions".equals(szDataKey))
			{
				recursiveMap = getVersionsData(controllerMap,targetMap,szDataKey);
				return recursiveMap;
			}
			if("AvctRebootRequired".equals(szDataKey))
			{
				recursiveMap = getRebootRequiredData(controllerMap,targetMap,szDataKey);
				return recursiveMap;
			}
		}
		Map dataMap = new HashMap();
		dataMap.put("AvctClassification", "avctData");
		return dataMap;
	}
	
	public Map getVersionsData(Map controllerMap, Map targetMap, String szDataKey) throws DSViewException
	{
		// Reads both component tables in one Data feature call and joins them on their shared row
		// key. The version of the row named Application (any case) becomes AvctVersionApp, and
		// that of Boot becomes AvctVersionBoot; rows with other names are ignored. Errors are
		// logged, and the map built so far is returned, holding at least the classification.
		Map dataMap = new HashMap();
		dataMap.put("AvctClassification", "avctData");
		try
		{
			Unit unit = new Unit(controllerMap);
			Nmm nmm = unit.getNmm();
			DataFeatureInterface dfi = (DataFeatureInterface)nmm.getFeatureInterface("Data");
			
			if(dfi != null)
			{
				Set vars = new HashSet();
				vars.add("componentVersionName[]");
				vars.add("componentVersionVersion[]");
				Map map = dfi.get(unit,vars);
				
				Map componentVersionName = (Map)map.get("componentVersionName[]");
				Map componentVersionVersion = (Map)map.get("componentVersionVersion[]");
				
				String szOid = "";
				String szName = "";
				String szVersion = "";
				Iterator nameIterator = componentVersionName.keySet().iterator();
				Map versionMap = new HashMap();
				while(nameIterator.hasNext())
				{
					// A name row without a matching version row gives a null version for that
					// entry.
					szOid = (String) nameIterator.next();
					szName = (String) componentVersionName.get(szOid);
					szVersion = (String) componentVersionVersion.get(szOid);
					if(szName.equalsIgnoreCase("Application"))
						versionMap.put("AvctVersionApp", szVersion);
					if(szName.equalsIgnoreCase("Boot"))
						versionMap.put("AvctVersionBoot", szVersion);
				}
				dataMap.put(szDataKey,versionMap);
			}
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT,"getVersionsData(): received NmmOperationException",noe);
		}
		catch(Exception e)
		{
			Trace.logError(TRACE_CONTEXT,"getVersionsData(): received an exception",e);
		}
		return dataMap;
	}
	
	public Map getRebootRequiredData(Map controllerMap, Map targetMap, String szDataKey) throws DSViewException
	{
		// Only the exact string yes maps to TRUE; any other value or a missing one gives FALSE.
		// Without a Data feature, or on error, the key is absent and only the classification is
		// returned.
		Map dataMap = new HashMap();
		dataMap.put("AvctClassification", "avctData");
		try
		{
			Unit unit = new Unit(controllerMap);
			Nmm nmm = unit.getNmm();
			DataFeatureInterface dfi = (DataFeatureInterface)nmm.getFeatureInterface("Data");
			if(dfi != null)
			{
				Set vars = new HashSet();
				
				vars.add("rebootRequired"); 
				Map map = dfi.get(unit,vars);
				
				String szRebootRequired = (String)map.get("rebootRequired");
				if((szRebootRequired != null) && (szRebootRequired.equals("yes")))
					dataMap.put(szDataKey,Boolean.TRUE);
				else
					dataMap.put(szDataKey,Boolean.FALSE);
			}
		}
		catch(NmmOperationException noe)
		{
			Trace.logError(TRACE_CONTEXT,"getRebootRequiredData(): received NmmOperationException",noe);
		}
		catch(Exception e)
		{
			Trace.logError(TRACE_CONTEXT,"getRebootRequiredData(): received an exception",e);
		}
		return dataMap;
	}
	
	/**
	 * Extended data is not provided; always returns an empty map.
	 */
	public Map getExtendedData(Map unitMap, Map portMap, Map unitInfo) {
		// Collections.EMPTY_MAP is immutable, so callers cannot add entries to the returned map.
		return Collections.EMPTY_MAP;
	}
	
}
