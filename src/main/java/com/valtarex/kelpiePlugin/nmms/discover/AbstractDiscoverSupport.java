package com.valtarex.kelpiePlugin.nmms.discover;

import com.valtarex.kelpiePlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.services.Nmm;
import com.valtarex.kelpiePlugin.services.NmmCommunicationException;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.ExceptionVarBindIncompatibleSyntax;
import com.valtarex.protocols.snmp.Mib;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.TypeConversion;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains common discovery support implementations that are shared among appliances. A dedicated appliance can overwrite the actual
 * implementation. The derived class should implement the protected discover function that takes an ApplianceSnmpSession.
 * 
 */
public abstract class AbstractDiscoverSupport implements DiscoverFeatureInterface
{
    private final static String TRACE_CONTEXT = "AbstractDiscoverSupport";

    // Reference to the NMM object that will be used to get interface
    // or configuration data
    protected Nmm m_nmm = null;

    // The following data members are regular expressions that can
    // be used for matching names to the default names. This data is
    // populated from the XML configuration element as part of the init
    // method. Appliances can overwrite this data by changing the values
    // from derived implementation classes in their respective model.
    protected String m_szApplianceNamePattern = "";

    /**
     * Keys are the numbered attribute names such as "powerTd1", and the values are regular
     * expressions. getNumberedAttributes fills it.
     */
    protected Properties m_powerTdNamePatterns = new Properties();

    protected String m_szSerialTdNamePattern = "";

    protected Properties m_cascadePowerNamePatterns = new Properties();

    protected String m_szSolTdNamePattern = "";

    // Default value is -1 for all the MAC address index variables. This
    // is to indicate that attribute was not present in the XML configuration
    protected int m_nApplianceMacIndex = -1;

    /**
     * -1 means no MAC check. Any other value is the character position in the target name where
     * the last three MAC octets are expected.
     */
    protected int m_nPowerTdMacIndex = -1;

    protected int m_nSerialTdMacIndex = -1;

    protected int m_nCascadePowerMacIndex = -1;

    protected int m_nSolTdMacIndex = -1;

    // Expected name format for direct KVM target connected to the appliance
    protected String m_szVideoTdNamePattern = "";

    // Expected name format for cascaded KVM target connected to the appliance
    protected String m_szCascadedVideoTdNamePattern = "";

    // ServerTable OIDs
    protected String m_szServerTableIndexOid = "";

    protected String m_szServerTableInputPortOid = "";

    protected String m_szServerTableSwitchChannelOid = "";

    protected String m_szServerTableRipOid = "";

    protected String m_szServerTableNameOid = "";

    protected String m_szServerTablePowerStatusOid = "";

    protected String m_szServerTablePathOid = "";

    // RipTable OIDs
    protected String m_szRipTableIndexOid = "";

    protected String m_szRipTableInputPortOid = "";

    protected String m_szRipTableIdOid = "";

    protected String m_szRipTableRipTypeOid = "";

    protected String m_szRipTableConnectionLevelOid = "";

    protected String m_szRipTableSwitchChannelsOid = "";

    protected String m_szRipTableSwitchTypeOid = "";

    protected String m_szRipTableStatusOid = "";

    // CsTable OIDs
    protected String m_szCsTableMibMajorVerValue = "";

    protected String m_szCsTableIndexOid = "";

    protected String m_szCsTableInputPortOid = "";

    protected String m_szCsTableRipIdOid = "";

    protected String m_szCsTableType = "";

    protected String m_szCsTableChannelsOid = "";

    protected String m_szCsTableStatusOid = "";

    protected String m_szCsTableNameOid = "";

    // EntityTable OIDs
    protected String m_szEntityTableMibMajorVerValue = "";

    protected String m_szEntityTableIndexOid = "";

    protected String m_szEntityTableTypeOid = "";

    protected String m_szEntityTableNameOid = "";

    protected String m_szEntityTableLayeredOnOid = "";

    /*******************************************************************************************
     * The appliance specific discovery that is run over an established SNMP session.
     * 
     * @param snmpSession
     *            the SNMP session to the appliance
     * @param info
     *            interface credentials
     * @return DiscoveredUnit object
     ***************************************************************************************************/
    protected abstract DiscoveredUnit discover(ApplianceSnmpSession snmpSession, Map info) throws NmmOperationException;

    /*******************************************************************************************
     * This function gets called by the Discoverer before the discover function gets called. This
     * function reads an XML configuration element that contains information on target device name
     * patterns, and SNMP table OIDs that are needed. This data will be used for parsing the
     * discovered data to discover new entities and connections between entities.
     * 
     * @param nmm
     *            for getting configuration information if needed
     * @param initData
     *            the XML data for the interface
     * @throws ExceptionRequestFailed
     *             if an invalid MAC address index is present in the input XML tree
     ***************************************************************************************************/
    @Override
    public void init(Nmm nmm,
                     org.w3c.dom.Element initData) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init(): init called");

        // m_nmm stays null until this assignment, so init must run before any discover call that
        // reaches getValidSysObjIds.
        m_nmm = nmm;

        // Only element children are considered; text and comment nodes between them are skipped.
        // Tag names are compared case-sensitively.
        NodeList children = initData.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if (node instanceof Element)
            {
                Element element = (Element) node;
                String szTagName = element.getTagName();
                // If a tag appears twice, the later element overwrites what the earlier one set. A
                // table with no tag keeps its "" OIDs.
                if (szTagName.equals("defaultnamehints"))
                {
                    parseDefaultNameHints(element);
                }
                else if (szTagName.equals("serverTable"))
                {
                    parseServerTableOids(element);
                }
                else if (szTagName.equals("ripTable"))
                {
                    parseRipTableOids(element);
                }
                else if (szTagName.equals("csTable"))
                {
                    parseCsTableOids(element);
                }
                else if (szTagName.equals("entityTable"))
                {
                    parseEntityTableOids(element);
                }
                else
                {
                    Trace.logInfo(TRACE_CONTEXT, "init(): Ignoring tag=" + szTagName);
                }
            }
        }
    }

    /*******************************************************************************************
     * The function calls the actual discover function implemented by the appliance specific
     * discover feature class. It gives it the ApplianceSnmpSession, so that the session can be
     * shared among the services used for discovering the appliance.
     * 
     * @param filterAttributeConfigMap
     *            appliance credentials
     * @param osGathererMap
     *            interface credentials
     * @return DiscoveredUnit object, or null if the appliance is not supported
     ***************************************************************************************************/
    @Override
    public DiscoveredUnit discover(Map filterAttributeConfigMap, Map osGathererMap) throws NmmOperationException
    {
    	String host = (String)filterAttributeConfigMap.get("AvctAddress");
        String community = (String) filterAttributeConfigMap.get("AvctReadCommunity");
        String szSystemObjectId = null;
        Set setSupportedSysObjectIds = null;
        
        // No read community in the filter map means the SNMP default "public" is used for both the
        // sysObjectID query and the session.
        if (community == null)
        {
        	community = "public";
        }
        
        szSystemObjectId = DiscoverHelper.getSysObjectIdViaAsmp(host, community, osGathererMap);
        	
    	setSupportedSysObjectIds = getValidSysObjIds();
        	
       	// The check happens before any session is opened, so unsupported or unreachable appliances
       	// cost only the ASMP query. A null result from getValidSysObjIds also means "not
       	// supported".
       	if ( (szSystemObjectId == null) ||
         	 (setSupportedSysObjectIds == null) ||
        	 (!setSupportedSysObjectIds.contains(szSystemObjectId)) 
        	)
        {
        	return null;
        }    	
        
    	Trace.logInfo(TRACE_CONTEXT, "discover(): called with address=" + host);
        Trace.logInfo(TRACE_CONTEXT, "discover(): Establishing a network session to " + host);
        
        ApplianceSnmpSession snmpSession = null;
        
        // The session is created outside the try block: if the constructor throws, there is
        // nothing to clean up. Once it exists, the finally block releases it even when the
        // subclass discover throws.
        snmpSession = new ApplianceSnmpSession(host, community, true, false);

        try
        {
            return discover(snmpSession,osGathererMap);
        }
        finally
        {
            snmpSession.cleanup();
        }
    }

    /**************************************************************************
    * Get the valid Ids for the supported system object IDs.
    * 
    * @return the IDs for the sysObjectID
    **************************************************************************/
   protected Set getValidSysObjIds()
   {
	   // Subclasses may override this to narrow or widen the supported sysObjectIDs. A null return
	   // makes discover skip the appliance.
	   Set	setSupportedSysObjectIds = m_nmm.getIds("snmp");
	    
	    return setSupportedSysObjectIds;
   }

    
    /******************************************************************************************************
     * The function calls the actual discover function implemented by the appliance specific discover
     * feature class. It creates the ApplianceSnmpSession and gives it the object to discover.
     * 
     * @param toDiscover
     *            the unit to be discovered
     * @return DiscoveredUnit object
     ***************************************************************************************************/
    @Override
    public DiscoveredUnit discover(Unit toDiscover) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "discover(): called with unit name=" + toDiscover.getName());
        Trace.logInfo(TRACE_CONTEXT, "discover(): Establishing a network session to " + toDiscover.getName());
        ApplianceSnmpSession snmpSession = new ApplianceSnmpSession(toDiscover);

        try
        {
            // An empty map is passed so the subclass always receives a non-null info map, even
            // though no credentials come with a Unit.
            return discover(snmpSession, new HashMap());
        }
        finally
        {
            snmpSession.cleanup();
        }
    }

    /*********************************************************************************************
     * This function used to discover the units in discover by range. Currently it is implemented
     * as a no operation function.
     * 
     * @param filterAttributeConfigMap
     *            the configuration credentials
     * @param osGathererMap
     *            the configuration credentials for the services
     * @return null indicating unsupported operation
     ******************************************************************************************************/
    @Override
    public List<DiscoveredUnit> discoverByRange(Map filterAttributeConfigMap, Map osGathererMap) throws NmmOperationException
    {
        // Callers receive null rather than an empty list, so they must check for null before
        // iterating.
        return null;
    }

    /*********************************************************************************************
     * This function checks whether the target device name matches the given default name pattern.
     * If a MAC index is given, the name must additionally contain the last part of the MAC address
     * starting at that index.
     * 
     * @param macAddress
     *            the MAC address of the appliance to which the target device belongs
     * @param targetNameRegex
     *            the regular expression for matching the target device name
     * @param targetName
     *            the name of the target device
     * @param targetNameMacIndex
     *            the MAC index starting position within the target name, -1 for none
     * @return true if the target name is default, false otherwise
     ***************************************************************************************************/
    protected boolean isDefaultName(String macAddress,
                                    String targetNameRegex,
                                    String targetName,
                                    int targetNameMacIndex)
    {
        // The MAC comparison runs only after the pattern matches, and only when an index other
        // than -1 and a non-null MAC are given. An empty MAC with a real index therefore makes
        // every name non-default.
        boolean isDefaultName = doesNameMatchPattern(targetNameRegex, targetName);
        if (isDefaultName && (targetNameMacIndex != -1) && (macAddress != null))
        {
            // The MAC address check is only done when a MAC index is given
            isDefaultName = isMacAddressInName(macAddress, targetName, targetNameMacIndex);
        }
        return isDefaultName;
    }

    /******************************************************************************************
     * This function checks whether the target device name matches any of the given default name
     * patterns.
     * 
     * @param macAddress
     *            the MAC address of the appliance to which the target device belongs
     * @param targetNameMap
     *            the name patterns to match against
     * @param targetName
     *            the name of the target device
     * @param targetNameMacIndex
     *            the MAC index starting position within the target name
     * @return true if the target name matches one of the name patterns, false otherwise
     *****************************************************************************************/
    protected boolean isDefaultName(String macAddress,
                                    Properties targetNameMap,
                                    String targetName,
                                    int targetNameMacIndex)
    {
        // Properties values come back in hash order, but since any single match returns true, the
        // order does not change the result. An empty map gives false.
        Collection collection = targetNameMap.values();
        Iterator iter = collection.iterator();
        while (iter.hasNext())
        {
            String targetNamePattern = (String) iter.next();
            if (isDefaultName(macAddress, targetNamePattern, targetName, targetNameMacIndex))
            {
                return true;
            }
        }
        return false;
    }

    /**********************************************************************************************
     * This function gets the MAC address from the very first interface that has interface type
     * ethernet.
     * 
     * @param client
     *            the client connection to the appliance
     * @return the MAC address if it is found, empty string otherwise
     *************************************************************************************************/
    protected String getMacAddress(ApplianceSnmpSession client)
    {
        final String IF_TYPE = "mib-2.interfaces.ifTable.ifEntry.ifType";
        final String IF_PHYS_ADDRESS = "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress";
        final int IF_TYPE_ETHERNET = 6;
        SnmpResponse response;
        String macAddress;

        try
        {
            // Find the index for ethernet in the ifTable via getNext operations
            AsnObjectIdentifier ifTypeOid = Mib.NameToOid(IF_TYPE);
            VarBind varbindToSend = new VarBind("mib-2.interfaces.ifTable.ifEntry.ifType");

            int intValue;
            VarBindList vbList;
            AsnObjectIdentifier ifEntryOID;

            for (;;)
            {
                // Loop to iterate through the various interfaces
                response = client.getNext(varbindToSend);
                // An SNMP error status ends the search with an empty string, just as running off
                // the table does, so callers cannot tell the two apart.
                if (response.hasError())
                {
                    Trace.logError(TRACE_CONTEXT,
                                   "getMacAddress(): SNMP Request failed with error code="
                                           + response.getErrorStatus());
                    return "";
                }
                // Each getNext continues from the varbind returned last time, so the walk visits
                // the ifType column one row at a time until a row has type 6 (ethernetCsmacd in
                // the standard ifType numbering) or the walk leaves the column.
                vbList = response.getVarBindList();
                ifEntryOID = Mib.NameToOid(vbList.varbindAt(0).getName());

                // Check that the OID returned still belongs to the ifTable
                if ((Mib.OidCompare(ifTypeOid, ifEntryOID) != ifTypeOid.getOidValue().length)
                        || (ifTypeOid.getOidValue().length + 1 != ifEntryOID.getOidValue().length))
                {
                    // The walk stops when the returned OID is no longer ifType followed by exactly
                    // one sub-identifier, meaning getNext has moved past the column. In that case
                    // no ethernet interface exists, and the caller gets an empty string, never
                    // null.
                    Trace.logInfo(TRACE_CONTEXT,
                                  "getMacAddress(): Could not find an ethernet interface in the ifTable");
                    return "";
                }

                // To find the interface type of the current interface
                intValue = vbList.varbindAt(0).getIntegerValue();
                if (intValue == IF_TYPE_ETHERNET)
                {
                    break;
                }
                varbindToSend = vbList.varbindAt(0);
            }

            // Found the mac address
            int macAddrIndex = ifEntryOID.getOidValue()[ifEntryOID.getOidValue().length - 1];
            // The single trailing sub-identifier of the matching ifType OID is the row's ifIndex.
            // For example, ifType.3 leads to a get of ifPhysAddress.3 for the same interface.
            varbindToSend = new VarBind(IF_PHYS_ADDRESS + "." + macAddrIndex);
            response = client.get(varbindToSend);
            if (response.hasError())
            {
                Trace.logError(TRACE_CONTEXT,
                               "getMacAddress(): SNMP Request failed with error code="
                                       + response.getErrorStatus());
                return "";
            }
            vbList = response.getVarBindList();
            macAddress = MacAddress.getString(vbList.varbindAt(0).getOctetStringValue());
            return macAddress;
        }
        catch (ExceptionInvalidArgument ex)
        {
            Trace.logError(TRACE_CONTEXT, "getMacAddress(): Invalid argument", ex);
        }
        catch (ExceptionUnknownMibName ex)
        {
            Trace.logError(TRACE_CONTEXT, "getMacAddress(): Unknown MIB name", ex);
        }
        catch (ExceptionVarBindIncompatibleSyntax ex)
        {
            Trace.logError(TRACE_CONTEXT, "getMacAddress(): Incompatible syntax", ex);
        }
        catch (ExceptionInvalidIndex ex)
        {
            Trace.logError(TRACE_CONTEXT, "getMacAddress(): Invalid index", ex);
        }
        // Every MIB lookup or varbind conversion failure is logged and also yields an empty
        // string, so this method never returns null.
        return "";
    }

    /****************************************************************************************************
     * This function gets the information about servers from the server table.
     * 
     * @param snmpSession
     *            the SNMP session to the appliance
     * @return a list containing the information obtained for every entry in the server table
     * @throws NmmCommunicationException
     *             if SNMP access to the server table fails.
     *******************************************************************************************************/
    protected List getServerInfo(ApplianceSnmpSession snmpSession) throws NmmCommunicationException
    {
        List serverInfoList = new ArrayList();
        try
        {
            // Build a set of all the variables in the interested tables
            HashSet oidSet = new HashSet();
            oidSet.add(m_szServerTableIndexOid + "[]");
            oidSet.add(m_szServerTableInputPortOid + "[]");
            oidSet.add(m_szServerTableSwitchChannelOid + "[]");
            oidSet.add(m_szServerTableNameOid + "[]");
            oidSet.add(m_szServerTablePowerStatusOid + "[]");
            oidSet.add(m_szServerTablePathOid + "[]");

            if ((m_szServerTableRipOid != null) && (m_szServerTableRipOid.length() != 0))
            {
                oidSet.add(m_szServerTableRipOid + "[]");
            }

            // Get the server table information
            Trace.logInfo(TRACE_CONTEXT, "getServerInfo(): Sending SNMP request to get server information");
            // Each column name gets the "[]" suffix to request the whole column. Because the names
            // go into a HashSet, two columns configured with the same OID are fetched once and
            // then read back as the same cell.
            MibMap entriesMap = snmpSession.get(oidSet);

            // Get the indexes that represent the entries. The keys are appended to the
            // column names to look up the values of each entry.
            MibMap indexMap = (MibMap) entriesMap.get(m_szServerTableIndexOid + "[]");

            // Go through the index map and go get the information from the different tables
            // associated to each entry.
            Trace.logInfo(TRACE_CONTEXT, "getServerInfo(): Evaluating the data returned...");
            // Rows are driven by the keys of the index column. The key is an instance suffix
            // appended to each column name, so a row missing from the index column is never read,
            // even if other columns have it.
            Iterator iter = indexMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                String szKey = (String) mapEntry.getKey();
                // Port and channel must be present as Integer for every row. A missing cell or a
                // value of another type raises an unchecked exception, which the
                // SnmpOperationException handler does not convert.
                int port = ((Integer) entriesMap.get(m_szServerTableInputPortOid + szKey)).intValue();
                int switchChannel = ((Integer) entriesMap.get(m_szServerTableSwitchChannelOid + szKey)).intValue();
                String remoteId = "";
                // The RIP column is optional: with no ripIdOid attribute configured, it is left
                // out of the request and every server gets "" as its RIP ID, which will not match
                // any RIP table entry unless one is keyed by "".
                if ((m_szServerTableRipOid != null) && (m_szServerTableRipOid.length() != 0))
                {
                    remoteId = (String) entriesMap.get(m_szServerTableRipOid + szKey);
                }
                String serverName =
                        (String) entriesMap.get(m_szServerTableNameOid + szKey);
                int powerStatus = 0;
                
                Object oPowerStatus = entriesMap.get(m_szServerTablePowerStatusOid + szKey);
                String szPowerStatus = TypeConversion.asString(oPowerStatus,"");

                // Case-insensitive mapping: "off" gives 1, "on" gives 2, and any other text gives
                // 0. Later code treats 1 as powered off, both for the stuck-RIP skip and for the
                // powerStatus property.
                if (szPowerStatus.equalsIgnoreCase("off"))
                {
                    powerStatus = 1;
                }
                else if (szPowerStatus.equalsIgnoreCase("on"))
                {
                    powerStatus = 2;
                }
                else
                {
                    powerStatus = 0;
                }
 
                String serverPath = (String) entriesMap.get(m_szServerTablePathOid + szKey);

                ServerInfo serverInfo = new ServerInfo(port, remoteId, switchChannel, serverName, serverPath);
                serverInfo.setPowerStatus(powerStatus);
                serverInfoList.add(serverInfo);
                Trace.logInfo(TRACE_CONTEXT, "getServerInfo(): Discovered server name="
                        + serverName + " Port=" + port + " RIP ID=" + remoteId + " Channel="
                        + switchChannel + " Power Status=" + powerStatus + " Server Path=" + serverPath);
            }
        }
        catch (SnmpOperationException ex)
        {
            Trace.logError(TRACE_CONTEXT, "getServerInfo(): Mib Access failed", ex);
            throw new NmmCommunicationException(ex);
        }
        return serverInfoList;
    }

    /*************************************************************************************************
     * This function gets the information about RIPs from the RIP table.
     * 
     * @param snmpSession
     *            the SNMP session to the appliance.
     * @return the map of RIP information keyed by RIP ID, from all the entries in the RIP table.
     * @throws NmmCommunicationException
     *******************************************************************************************************/
    protected HashMap getRipInfo(ApplianceSnmpSession snmpSession) throws NmmCommunicationException
    {
        HashMap hmRips = new HashMap();
        try
        {
            // Build a set of all the variables in the interested tables
            HashSet oidSet = new HashSet();
            oidSet.add(m_szRipTableIndexOid + "[]");
            oidSet.add(m_szRipTableInputPortOid + "[]");
            oidSet.add(m_szRipTableIdOid + "[]");
            oidSet.add(m_szRipTableRipTypeOid + "[]");
            oidSet.add(m_szRipTableConnectionLevelOid + "[]");
            oidSet.add(m_szRipTableSwitchChannelsOid + "[]");
            oidSet.add(m_szRipTableStatusOid + "[]");

            // Get the RIP table information
            Trace.logInfo(TRACE_CONTEXT, "getRipInfo: Sending SNMP request to get the RIP information");
            MibMap entriesMap = snmpSession.get(oidSet);

            // Get the indexes that represent the entries. The keys are appended to the
            // column names to look up the values of each entry.
            MibMap indexMap = (MibMap) entriesMap.get(m_szRipTableIndexOid + "[]");

            // Go through the index map and go get the information from the different tables
            // associated to each entry.
            Trace.logInfo(TRACE_CONTEXT, "getRipInfo: Evaluating the data returned...");
            // Rows follow the RIP index column; the cells of each row are found by appending the
            // row key to each column name.
            Iterator iter = indexMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                String szKey = (String) mapEntry.getKey();
                // Port and switch channels must be Integer values in every row, otherwise an
                // unchecked exception escapes this method.
                int port = ((Integer) entriesMap.get(m_szRipTableInputPortOid + szKey)).intValue();
                String remoteId = (String) entriesMap.get(m_szRipTableIdOid + szKey);
                String remoteType = (String) entriesMap.get(m_szRipTableRipTypeOid + szKey);

                // The switch type is not read from the table and is always set to the same value
                int switchType = 2;

                // Obtain the connection level information and convert to boolean
                Object oConnLevel = entriesMap.get(m_szRipTableConnectionLevelOid + szKey);
                String szConnLevel = TypeConversion.asString(oConnLevel, "");
              
                // Only the exact text "levelOne", ignoring case, counts as directly connected. Any
                // other value, including an empty one, means the RIP is behind something else.
                boolean isConnectedDirectlyToAppliance = szConnLevel.
                                                         equalsIgnoreCase("levelOne");

                // Obtain the number of switch channels
                int switchChannels = ((Integer) entriesMap.get(m_szRipTableSwitchChannelsOid + szKey)).intValue();

                //Convert the status information into connection status (1 = offline, 2 = online)
                Object oRipStatus =  entriesMap.get(m_szRipTableStatusOid + szKey);
                String szRipStatus = TypeConversion.asString(oRipStatus,"");
                
                int status;
                // Only "offline" gives 1. Every other value, including empty or unknown text, is
                // treated as online (2).
                if (szRipStatus.equalsIgnoreCase("offline"))
                {
                    status = 1;
                }
                else
                {
                    status = 2;
                }

                RipInfo remoteInfo = new RipInfo(port, remoteId, remoteType, switchType,
                                                 isConnectedDirectlyToAppliance, switchChannels,
                                                 status);
                // The map is keyed by RIP ID, so when two rows carry the same ID, the later row
                // replaces the earlier one.
                hmRips.put(remoteInfo.getRipId(), remoteInfo);
                Trace
                        .logInfo(TRACE_CONTEXT, "getRipInfo: Discovered RipId=" + remoteId
                                + " RipType=" + remoteType + " Port=" + port + " ConnectionLevel="
                                + szConnLevel + " Channels=" + switchChannels + " Status="
                                + szRipStatus);
            }
        }
        catch (SnmpOperationException ex)
        {
            Trace.logError(TRACE_CONTEXT, "getRipInfo: Mib Access failed", ex);
            throw new NmmCommunicationException(ex);
        }
        return hmRips;
    }

    /****************************************************************************************************
     * This function gets the information about cascade switches from the Cascade Switch Table.
     * 
     * @param snmpSession
     *            the SNMP session to the appliance.
     * @return the list containing the information obtained from all the entries in the Cascade
     *         Switch Table.
     * @throws NmmCommunicationException
     *******************************************************************************************************/
    protected List getCsInfo(ApplianceSnmpSession snmpSession) throws NmmCommunicationException
    {
        List csInfoList = new ArrayList();
        try
        {
            // Build a set of all the variables in the interested tables
            HashSet oidSet = new HashSet();
            oidSet.add(m_szCsTableIndexOid + "[]");
            oidSet.add(m_szCsTableInputPortOid + "[]");
            oidSet.add(m_szCsTableRipIdOid + "[]");
            oidSet.add(m_szCsTableType + "[]");
            oidSet.add(m_szCsTableChannelsOid + "[]");
            oidSet.add(m_szCsTableStatusOid + "[]");
            oidSet.add(m_szCsTableNameOid + "[]");

            // Get the cascade switch table information
            Trace.logInfo(TRACE_CONTEXT, "getCsInfo(): Sending SNMP request to get cascade switch information");
            MibMap entriesMap = snmpSession.get(oidSet);

            // Get the indexes that represent the entries. The keys are appended to the
            // column names to look up the values of each entry.
            MibMap indexMap = (MibMap) entriesMap.get(m_szCsTableIndexOid + "[]");

            // Go through the index map and go get the information from the different tables
            // associated to each entry.
            Trace.logInfo(TRACE_CONTEXT, "getCsInfo(): Evaluating the data returned...");
            // Rows follow the cascade switch index column. Port and channel cells must be Integer
            // values for every row.
            Iterator iter = indexMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                String szKey = (String) mapEntry.getKey();
                int port = ((Integer) entriesMap.get(m_szCsTableInputPortOid + szKey)).intValue();
                String remoteId = (String) entriesMap.get(m_szCsTableRipIdOid + szKey);

                // Convert the switch type string to a numeric type. The comparison is case
                // insensitive; anything not recognized is treated as generic.
                Object oType = entriesMap.get(m_szCsTableType + szKey);
                String szType = TypeConversion.asString(oType,"");
                
                int type;
                
                // Case-insensitive: "autoview2000" gives 3, "dellGlacierA" or "dellBlade" give 4,
                // and everything else gives 2.
                if (szType.equalsIgnoreCase("autoview2000"))
                {
                    type = 3;
                }
                else if (szType.equalsIgnoreCase("dellGlacierA") || szType.equalsIgnoreCase("dellBlade"))
                {
                    type = 4;
                }
                else
                {
                    type = 2;
                }

                int channels = ((Integer) entriesMap.get(m_szCsTableChannelsOid + szKey)).intValue();

                // Convert the status information into connection status (1 = offline, 2 = online)
                Object oStatus = (entriesMap.get(m_szCsTableStatusOid + szKey));
                String szStatus = TypeConversion.asString(oStatus, "");
                                
                int status;
                
                // Same rule as the RIP table: only "offline" is offline (1), and anything else
                // counts as online (2).
                if (szStatus.equalsIgnoreCase("offline"))
                {
                    status = 1;
                }
                else
                {
                    status = 2;
                }
                String switchName = (String) entriesMap.get(m_szCsTableNameOid + szKey);

                CsInfo csInfo = new CsInfo(port, remoteId, type, channels, status, switchName);
                csInfoList.add(csInfo);
                Trace
                        .logInfo(TRACE_CONTEXT, "getCsInfo(): Discovered switch name="
                                + switchName + " Port=" + port + " RIP ID=" + remoteId + " Type="
                                + type + " Channels=" + channels + " Status=" + status);
            }
        }
        catch (SnmpOperationException ex)
        {
            Trace.logError(TRACE_CONTEXT, "getCsInfo(): Mib Access failed", ex);
            throw new NmmCommunicationException(ex);
        }

        return csInfoList;
    }

    /****************************************************************************************************
     * This function gets the information about entities from the Entity Table.
     * 
     * @param snmpSession
     *            the SNMP session to the appliance.
     * @return the list containing the information obtained from all the entries in the Entity
     *         Table.
     * @throws NmmCommunicationException
     *******************************************************************************************************/
    protected List getEntityInfo(ApplianceSnmpSession snmpSession) throws NmmCommunicationException
    {

        List entityInfoList = new ArrayList();
        try
        {
            // Build a set of all the variables in the interested tables
            HashSet oidSet = new HashSet();
            oidSet.add(m_szEntityTableIndexOid + "[]");
            oidSet.add(m_szEntityTableTypeOid + "[]");
            oidSet.add(m_szEntityTableNameOid + "[]");
            oidSet.add(m_szEntityTableLayeredOnOid + "[]");

            // Get the entity table information
            Trace.logInfo(TRACE_CONTEXT, "getEntityInfo(): Sending SNMP request to get entity information");
            MibMap entriesMap = snmpSession.get(oidSet);

            // Get the indexes that represent the entries. The keys are appended to the
            // column names to look up the values of each entry.
            MibMap indexMap = (MibMap) entriesMap.get(m_szEntityTableIndexOid + "[]");

            String szKey;
            int id;
            int layeredOnId;
            String name;
            int type;

            // Go through the index map and go get the information from the different tables
            // associated to each entry.
            Trace.logInfo(TRACE_CONTEXT, "getEntityInfo(): Evaluating the data returned...");
            Iterator iter = indexMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                szKey = (String) mapEntry.getKey();
                // The entity ID is the value of the index column itself, so that column must hold
                // Integer values. The layered-on column must be an Integer in every row too.
                id = ((Integer) entriesMap.get(m_szEntityTableIndexOid + szKey)).intValue();
                layeredOnId = ((Integer) entriesMap.get(m_szEntityTableLayeredOnOid + szKey)).intValue();
                name = (String) entriesMap.get(m_szEntityTableNameOid + szKey);

                // Convert the type string into a numeric type using a case insensitive
                // comparison; unrecognized types map to 0.
                Object oType = entriesMap.get(m_szEntityTableTypeOid + szKey);
                String szType = TypeConversion.asString(oType,"");
                
                // Case-insensitive mapping to 1 to 5 in the order dedicatedCli, serialPort, sol,
                // spc, pmd. Any other text gives 0.
                if (szType.equalsIgnoreCase("dedicatedCli"))
                {
                    type = 1;
                }
                else if (szType.equalsIgnoreCase("serialPort"))
                {
                    type = 2;
                }
                else if (szType.equalsIgnoreCase("sol"))
                {
                    type = 3;
                }
                else if (szType.equalsIgnoreCase("spc"))
                {
                    type = 4;
                }
                else if (szType.equalsIgnoreCase("pmd"))
                {
                    type = 5;
                }
                else
                {
                    type = 0;
                }

                EntityInfo entityInfo = new EntityInfo(id, layeredOnId, name, type);
                entityInfoList.add(entityInfo);
                Trace.logInfo(TRACE_CONTEXT, "getEntityInfo(): Discovered entity name="
                        + name + " ID=" + id + " Layered On ID=" + layeredOnId + " Type=" 
                        + type);
            }
        }
        catch (SnmpOperationException ex)
        {
            Trace.logError(TRACE_CONTEXT, "getEntityInfo(): Mib Access failed", ex);
            throw new NmmCommunicationException(ex);
        }

        return entityInfoList;
    }

    /***************************************************************************************************
     * This function gets the information about serial ports from the serial port list given to it.
     * 
     * @param serialPortInfoList
     *            the list of contents of the serial port table
     * @param portNumber
     *            the port number to get the serial port info for
     * @return SerialPortInfo object for the port if found, null otherwise
     *******************************************************************************************************/
    protected SerialPortInfo findSerialPort(List serialPortInfoList, int portNumber)
    {
        SerialPortInfo portInfoReturn = null;

        Iterator iter = serialPortInfoList.iterator();
        while (iter.hasNext())
        {
            SerialPortInfo portInfo = (SerialPortInfo) iter.next();
            // Returns the first entry with this port number; later duplicates are ignored.
            if (portInfo.getPortNumber() == portNumber)
            {
                portInfoReturn = portInfo;
                break;
            }
        }
        return portInfoReturn;
    }

    /*******************************************************************************************************
     * The function goes through the cascade switches in the discovered unit data structure and sets the type
     * data member of the unit where it is not yet set. The type is determined by using the number of KVM
     * connections belonging to the unit.
     * 
     * @param duAppliance
     *            the appliances whose cascade switches needs to be checked for type.
     *******************************************************************************************************/
    protected void setUnitTypeForCascadeSwitches(DiscoveredUnit duAppliance)
    {
        List dcList = duAppliance.getCascadeKvmConnections();
        Iterator iterConnections = dcList.iterator();
        while (iterConnections.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection) iterConnections.next();
            DiscoveredUnit duSwitch = dc.getTargetSideUnit();

            String szUnitType = duSwitch.getType();
            // A type already set, whether by a subclass or an earlier call, is never overwritten.
            // Only null or empty types are filled in.
            if ((szUnitType == null) || (szUnitType.length() == 0))
            {
                // The count is taken when this runs, so it reflects only the KVM connections
                // already added to the switch. For example, 16 connections give
                // avctGeneric_SW_1X16, and 12 connections, which matches no case, fall to the
                // 24-port default.
                int nChannels = duSwitch.getKvmConnections().size();
                switch (nChannels)
                {
                    case 8:
                        szUnitType = "avctGeneric_SW_1X8";
                        break;
                    case 10:
                        szUnitType = "avctBlade_1X10";
                        break;
                    case 16:
                        szUnitType = "avctGeneric_SW_1X16";
                        break;
                    case 24:
                        szUnitType = "avctGeneric_SW_1X24";
                        break;
                    case 32:
                        szUnitType = "avctGeneric_SW_1X32";
                        break;
                    default :
                        szUnitType = "avctGeneric_SW_1X24";					// Assume this switch is a 24 port and not a blade
                        break;
                }
                duSwitch.setProperty("type", szUnitType); 
            }
        }
    }

    /*******************************************************************************************************
     * The function goes through the list of servers and attaches the RIP information previously obtained
     * from the RIP table, matched by RIP ID.
     * 
     * @param serverInfoList
     *            the server list currently available with the KVM connection information
     * @param hmRipInfo
     *            the RIP information from the RIP table, keyed by RIP ID
     * @return the list of all servers for which no matching RIP information was found.
     *******************************************************************************************************/
    protected List combineServerInfoAndRipInfo(List serverInfoList, HashMap hmRipInfo)
    {
        // Initialise the list of servers that did not get matching RIP information.
        List serverInfoNoRipFoundList = new ArrayList();
        Iterator iterServers = serverInfoList.iterator();
        while (iterServers.hasNext())
        {
            ServerInfo serverInfo = (ServerInfo) iterServers.next();
            String szRipId = serverInfo.getRipId();

            // A server whose RIP ID has no entry, including a null ID, keeps whatever RIP
            // information it already had and is also reported in the returned list. The input list
            // itself is never shortened.
            RipInfo ripInfo = (RipInfo) hmRipInfo.get(szRipId);
            if (ripInfo != null)
            {
                serverInfo.setRipInfo(ripInfo);
            }
            else
            {
                // Add this server to the list of servers with unknown rip.
                serverInfoNoRipFoundList.add(serverInfo);
            }
        }

        return serverInfoNoRipFoundList;
    }

    /*******************************************************************************************************
     * This function creates the direct KVM connections and the connections to cascade devices for the
     * appliance under discovery based on the information obtained from the SNMP tables. Afterwards it
     * updates the connection status of the switches attached to the appliance and sets their unit type.
     * 
     * @param duAppliance
     *            the Discovered Unit to which the cascade connections need to be added to.
     * @param serverInfoList
     *            the list of server information
     * @param csInfoList
     *            the cascade switch information present in the cascade switch table
     *******************************************************************************************************/
    protected void createCascadeAndKvmConnections(DiscoveredUnit duAppliance,
                                                  List serverInfoList,
                                                  List csInfoList)
    {
    	Trace.logInfo(TRACE_CONTEXT + ":createCascadeAndKvmConnections","serverInfoList: " + serverInfoList.toString());
    	Trace.logInfo(TRACE_CONTEXT + ":createCascadeAndKvmConnections","csInfoList: " + csInfoList.toString());
    	
    	// Hash map containing switches, mapped by appliance ports
        HashMap hmSwitches = new HashMap();

        // hmSwitches lives for the whole loop, so all servers on the same appliance port share one
        // switch, keyed by the port number as a string.
        Iterator iterServers = serverInfoList.iterator();
        while (iterServers.hasNext())
        {
            // When the channel is 0 or less, getRipInfo() is dereferenced, so every such server
            // must already have RIP information attached, for example by
            // combineServerInfoAndRipInfo. Servers with a positive channel skip that call because
            // of the short-circuit and always go the cascaded route.
            ServerInfo serverInfo = (ServerInfo) iterServers.next();

            // Servers without a switch channel whose RIP is not connected to a switch are
            // attached directly to the appliance; all others are behind a cascade switch.
            if (serverInfo.getChannelNumber() <= 0 && !serverInfo.getRipInfo().isConnectedToSwitch())
            {
                createDirectKvmConnection(duAppliance, serverInfo);
            }
            else
            {
                createCascadedKvmConnection(duAppliance, serverInfo, hmSwitches, csInfoList);
            }
        }

        // Update the connection status for the cascaded KVM connections between the appliance and
        // the switches without connection ID: a switch is online if at least one of its connections
        // is online, offline otherwise.
        Trace.logInfo(TRACE_CONTEXT, "createCascadeAndKvmConnections(): Updating " +
                                     "connection status of directly attached switches");
                                     
        // Only cascade connections without a connection ID are recomputed. These are the ones
        // createCascadeSwitch creates for RIPs that are not level one. Connections that carry a
        // RIP ID keep the status set from their own RIP.
        Iterator iterApplianceConnections =
                 duAppliance.getCascadeKvmConnections().iterator();
        
        while (iterApplianceConnections.hasNext())
        {
            DiscoveredConnection dcCascadeKvm = 
                (DiscoveredConnection) iterApplianceConnections.next();

            if (dcCascadeKvm.getConnectionId() == null)
            {
                // The status starts as offline (1). It becomes online (2) as soon as one
                // connection of the switch is online, so a switch with no connections, or with no
                // target unit, stays offline.
                int nConnectionStatus = 1;
                DiscoveredUnit duCascadeKvm = dcCascadeKvm.getTargetSideUnit();

                if (duCascadeKvm != null)
                {
                    Iterator iterSwitchConnections =
                             duCascadeKvm.getConnections().iterator();
                
                    while (iterSwitchConnections.hasNext())
                    {
                        // The switch will be set to online if even one connection of the
                        // switch is online
                        DiscoveredConnection dcCascadeSwitch = 
                            (DiscoveredConnection) iterSwitchConnections.next();

                        if (dcCascadeSwitch.getConnectionStatus() == 2)
                        {
                            nConnectionStatus = 2;
                            break;
                        }
                    }
                }
                
                dcCascadeKvm.setConnectionStatus(nConnectionStatus);

                Trace
                        .logInfo(TRACE_CONTEXT,
                                 "createCascadeAndKvmConnections(): Updated connection status for the switch on appliance port="
                                         + dcCascadeKvm.getUserSidePort() + " to status="
                                         + nConnectionStatus);
            }
        }
        // This must come last: the switch type is derived from how many KVM connections each
        // switch holds, and those are all added in the loop above.
        setUnitTypeForCascadeSwitches(duAppliance);
    }

    /*****************************************************************************************************
     * This function creates the KVM connection to the target device connected directly to the appliance.
     * 
     * @param duAppliance
     *            the discovered unit for the appliance
     * @param serverInfo
     *            object with all the relevant information about the KVM connection and target device
     ******************************************************************************************************/
    protected void createDirectKvmConnection(DiscoveredUnit duAppliance,
                                             ServerInfo serverInfo)
    {
        // Create the video connection from this appliance to the target device connected
        // directly to the appliance.
        DiscoveredUnit duTargetDevice = new DiscoveredUnit(serverInfo.getName(), 2);

        // Called with an empty MAC and index -1, so only the video target pattern decides. No MAC
        // comparison is made for direct targets.
        boolean isDefaultName = isDefaultName("", m_szVideoTdNamePattern, duTargetDevice.getFullName(), -1);
        duTargetDevice.setIsDefaultName(isDefaultName);

        Trace.logInfo(TRACE_CONTEXT, "createDirectKvmConnection(): KVM TD name="
                + duTargetDevice.getFullName() + " isDefaultName=" + duTargetDevice.isDefaultName());

        int nAppliancePort = serverInfo.getPortNumber();
        RipInfo ripInfo = serverInfo.getRipInfo();

        // No connection is created without RIP information, and the target device object built
        // above is then discarded.
        if (ripInfo != null)
        {
            // The RIP ID is used as the connection ID
            String szConnectionId = ripInfo.getRipId();

            DiscoveredConnection dcKvmConnection =
                    new DiscoveredConnection(duAppliance,
                                             nAppliancePort,
                                             "" + nAppliancePort,
                                             duTargetDevice,
                                             -1,
                                             "",
                                             szConnectionId,
                                             1,
                                             null);

            // Any RIP status other than online (2) marks the connection offline (1). getRipInfo
            // produces 1 only for "offline", so that is the case that reaches this branch.
            if (ripInfo.getStatus() != 2)
            {
                dcKvmConnection.setConnectionStatus(1);
            }

            // Add this connection to the list of connections going from this appliance.
            duAppliance.addConnection(dcKvmConnection);
        }
        else
        {
            Trace.logError(TRACE_CONTEXT, "createDirectKvmConnection(): Connection with no RIP is not supported. No KVM connection created.");
        }
    }

    /*****************************************************************************************************
     * This function creates the KVM connection to the target device behind a cascade switch.
     * 
     * @param duAppliance
     *            the discovered unit for the appliance
     * @param serverInfo
     *            object with all the relevant information about the KVM connection and target device
     * @param hmSwitches
     *            a hash map containing the discovered cascade switches on the appliance. The map uses
     *            the appliance port as the key.
     * @param csInfoList
     *            list containing the information about cascade switches obtained from the Cascade
     *            Switch Table
     *******************************************************************************************************/
    protected void createCascadedKvmConnection(DiscoveredUnit duAppliance,
                                               ServerInfo serverInfo,
                                               HashMap hmSwitches,
                                               List csInfoList)
    {
    	//If the server has a channel number of zero and a power off status, then this is possibly just a stuck RIP behind 
    	//a cascade switch, not an actual server/TD
    	if (serverInfo.getChannelNumber()==0 && serverInfo.getPowerStatus()==1){
    		// Applies only to channel 0 together with power status 1 (mapped from "off" in the
    		// server table). Channel 0 with any other power status is still treated as a target
    		// device.
    		Trace.logInfo(TRACE_CONTEXT+"createCascadedKvmConnection", serverInfo.getRipId() + " may be a stuck RIP, skipping");
    		return;
    	}
    	
        // Create the video connection from the cascaded switch to the target device connected to the
        // cascade switch.
        DiscoveredUnit duTargetDevice = new DiscoveredUnit(serverInfo.getName(), 2);

        // Uses the cascaded pattern rather than the direct video pattern, and again with index -1,
        // so names are matched without any MAC check.
        boolean isDefaultName = isDefaultName("", m_szCascadedVideoTdNamePattern, duTargetDevice.getFullName(), -1);
        duTargetDevice.setIsDefaultName(isDefaultName);

        Trace.logInfo(TRACE_CONTEXT, "createCascadedKvmConnection(): KVM TD name="
                + duTargetDevice.getFullName() + " isDefaultName=" + duTargetDevice.isDefaultName());
        

        // See if a cascade switch connected to the appliance has already been discovered
        DiscoveredUnit duSwitch = (DiscoveredUnit) hmSwitches.get(serverInfo.getPortNumber() + "");
        // The first server seen on a port creates the switch; later servers on that port reuse it.
        // If creation fails, nothing is stored, and the next server on that port tries again.
        if (duSwitch == null)
        {
            // Create the cascade switch connected to this appliance port
            duSwitch = createCascadeSwitch(duAppliance, serverInfo, csInfoList);

            // A null switch means the server had no RIP information. The target device built above
            // is then dropped without being attached to anything.
            if (duSwitch == null)
            {
                Trace.logError(TRACE_CONTEXT, "createCascadedKvmConnection(): Unable to create cascade switch. No cascaded KVM connection created.");
                return;
            }

            // Add the switch to the hash map
            hmSwitches.put(serverInfo.getPortNumber() + "", duSwitch);
        }

        RipInfo ripInfo = serverInfo.getRipInfo();

        //Create the displayed port string from the server path
        String[] splitServerPath;
        String displayedServerPath = "";

        // getPath() must not be null, and it is split before the RIP check below, so the path is
        // needed even for servers without RIP information. Only the channel parse at the
        // RIP-not-level-one branch relies on there being a second element.
        splitServerPath = serverInfo.getPath().split("-");

        // The displayed string joins the parts with " - " and drops one leading zero from each
        // part. For example, "03-07" is shown as "3 - 7", and "00-12" as "0 - 12". Only a single
        // zero is dropped, so "007" becomes "07".
        for (String spElement : splitServerPath)
        {
            if (!displayedServerPath.isEmpty()){
            	displayedServerPath += " - ";
            }

            //Evaluate if first element is a 0
            if (spElement.startsWith("0"))
            {
                //Discard the 0
                displayedServerPath += spElement.substring(1);
            }
            else
            {
            	displayedServerPath += spElement;
            }
        }
        // Initialize the discovered connection
        if (ripInfo != null)
        {
        	String szTdConnectionId = null;
        	int nSwitchChannel = 0;
        	
        	// A level-one RIP sits directly on the appliance, so the server table channel
        	// identifies the switch port, and its decimal string becomes the connection ID. For
        	// deeper RIPs, the RIP ID is the connection ID and the switch channel comes from the
        	// second element of the server path.
        	if(ripInfo.isConnectedDirectlyToAppliance())
        	{
            	szTdConnectionId = Integer.toString(serverInfo.getChannelNumber());
            	nSwitchChannel = serverInfo.getChannelNumber();
        	}
        	else
        	{
        		szTdConnectionId = ripInfo.getRipId();
            	// This parse needs a path with at least two dash-separated parts, the second
            	// numeric. A path such as "03-07" gives channel 7, because parseInt accepts the
            	// leading zero. A path with no dash throws ArrayIndexOutOfBoundsException, and a
            	// non-numeric part throws NumberFormatException; neither is caught in this method.
            	nSwitchChannel = Integer.parseInt(splitServerPath[1]);
        	}
        	        	
            DiscoveredConnection dcKvmConnection =
                    new DiscoveredConnection(duSwitch,
                                             nSwitchChannel,
                                             displayedServerPath,
                                             duTargetDevice,
                                             -1,
                                             "",
                                             szTdConnectionId,
                                             1,
                                             null);

            if (ripInfo.getStatus() != 2)
            {
                dcKvmConnection.setConnectionStatus(1);
            }
            else if((ripInfo.getStatus() == 2) 
            		   && ripInfo.isConnectedDirectlyToAppliance() 
            		   && (serverInfo.getPowerStatus() == 1))
            {	
            	// The "off" power property is set only when the RIP is online, level one and the
            	// server reported power status 1 ("off" in the server table mapping). Offline RIPs
            	// and deeper RIPs never get this property here.
            	duTargetDevice.setProperty("powerStatus", 
            			                   "off");
            }
           
            // Add this connection to the list of connections going from the switch.
            duSwitch.addConnection(dcKvmConnection);
        }
        else
        {
            Trace
                    .logError(TRACE_CONTEXT,
                              "createCascadedKvmConnection(): Connection with no RIP is not supported. No cascaded KVM connection created.");
        }
    }

    /******************************************************************************************************
     * This function creates a cascade switch connected to the given appliance.
     * 
     * @param duAppliance
     *            the discovered unit for the appliance
     * @param serverInfo
     *            object with all the relevant information about the KVM connection and target device
     * @param csInfoList
     *            list containing the information about cascade switches obtained from the Cascade
     *            Switch Table

     * @return the newly created DiscoveredUnit object for the cascade switch, or null if the server has
     *         no RIP information
     *******************************************************************************************************/
    protected DiscoveredUnit createCascadeSwitch(DiscoveredUnit duAppliance,
                                                 ServerInfo serverInfo,
                                                 List csInfoList)
    {
        int nAppliancePort = serverInfo.getPortNumber();

        // The name of the switch as seen from the cascade switch table. If this is empty then a
        // name will be constructed for the same.
        String szSwitchName = "";
        
        // With a null csInfoList, or no entry for this port, the name falls through to the
        // generated MAC or IP based name below.
        if (csInfoList != null)
        {
            szSwitchName = getCsNameByPort(nAppliancePort, csInfoList);
        }

        if (szSwitchName.length() == 0)
        {
            // Construct the switch name using the port number and the appliance MAC address/IP address.
            szSwitchName =
                    createCascadeSwitchName(duAppliance.getProperties(), nAppliancePort);

        }

        // Create the switch discovered unit data structure
        DiscoveredUnit duSwitch = new DiscoveredUnit(szSwitchName,3);
        // A switch is built for every call, but it is added to the appliance only when RIP
        // information exists; otherwise it is discarded.
        duSwitch.setProperty("cascadeDeviceSubCategory", "1");

        RipInfo ripInfo = serverInfo.getRipInfo();
        if (ripInfo != null)
        {
            // The type is left empty here and set later from the number of connections
            duSwitch.setProperty("type", "");

            // The type was left empty above so that setUnitTypeForCascadeSwitches fills it in
            // later, once the number of KVM connections is known.
            String szSwitchConnectionId = null;

            // Create a KVM connection object between appliance and the cascade switch
            if (ripInfo.isConnectedDirectlyToAppliance())
            {
                // The cascade switch is connected to the appliance through a level one RIP,
                // so the RIP id is used as the connection id.
                szSwitchConnectionId = ripInfo.getRipId();
            }
            else
            {
                szSwitchConnectionId = null;
            }

            // A null connection ID is the marker createCascadeAndKvmConnections uses to recompute
            // this connection's status from the switch's own connections.
            DiscoveredConnection dcSwitch =
                    new DiscoveredConnection(duAppliance,
                                             nAppliancePort,
                                             "" + nAppliancePort,
                                             duSwitch,
                                             -1,
                                             "",
                                             szSwitchConnectionId,
                                             1,
                                             null);
            // Only a level-one RIP that is not online marks the link offline right away. For
            // deeper RIPs the status is left for the later aggregation over the switch's
            // connections.
            if (ripInfo != null)
            {
                if (ripInfo.getStatus() != 2)
                {
                    if(ripInfo.isConnectedDirectlyToAppliance())
                    {
                    	dcSwitch.setConnectionStatus(1);
                    }
                }
            }
            // Add this connection to the list of connections going from this appliance.
            duAppliance.addConnection(dcSwitch);
        }
        else
        {
            // A null name serves as the flag for the return statement. The unit built above is not
            // returned and was never added to the appliance.
            szSwitchName = null;
            Trace.logError(TRACE_CONTEXT, "createCascadeSwitch(): Connection with no RIP is not supported. No cascade switch created.");
        }

        // Returns null exactly when the server had no RIP information.
        return szSwitchName == null ? null : duSwitch;
    }

    /************************************************************************************************
     * This function searches the CS info list for a cascade switch connected to a particular port.
     * 
     * @param nAppliancePort
     *            the port number to which the switch is connected
     * @param csInfoList
     *            the list of all cascade switches discovered from the SNMP query
     * @return the name of the switch if found, empty string if not found
     ***************************************************************************************************/
    protected String getCsNameByPort(int nAppliancePort,
                                    List csInfoList)
    {
        Iterator iter = csInfoList.iterator();
        while (iter.hasNext())
        {
            CsInfo ci = (CsInfo) iter.next();
            // The first entry with a matching port wins. An entry whose name is null counts as
            // "not found" and makes the caller generate a name.
            if (ci.getPortNumber() == nAppliancePort)
            {
                // A missing name is returned as an empty string
                String szName = ci.getName();
                if (szName != null)
                {
                    return szName;
                }
                else
                {
                    return "";
                }
            }
        }
        return "";
    }

    /*************************************************************************************************
     * This function creates the name of a cascade switch connected to the specified port of the
     * appliance.
     * 
     * @param applianceProperties
     *            the properties of the appliance to which the switch is connected.
     * @param nAppliancePort
     *            the port of the appliance to which this switch is connected
     * @return the generated name of the cascade switch
     ***************************************************************************************************/
    protected String createCascadeSwitchName(Properties applianceProperties,
                                             int nAppliancePort)
    {
        String szSwitchName = "";
        String szMacAddress =
                applianceProperties.getProperty("macAddress1");
        // A colon-separated "00:11:22:33:44:55" with port 3 becomes "33-44-55 P3 SW". A
        // macAddress1 value shorter than 9 characters throws StringIndexOutOfBoundsException,
        // since nothing here catches it.
        if (szMacAddress != null)
        {
            // Keep the last part of the mac address and replace the ':' with '-'
            szMacAddress = szMacAddress.substring(9);
            szMacAddress = szMacAddress.replace(':', '-');

            // A switch name built from the same MAC and port is identical on every discovery, so
            // repeated runs produce the same generated name.
            szSwitchName = szMacAddress + " P" + nAppliancePort + " SW";
        }
        else
        {
            // Without a mac address, the IP address is used for identifying the switch.
            szSwitchName =
                    applianceProperties.getProperty("ipAddress1") + " P"
                            + nAppliancePort + " SW";
        }
        return szSwitchName;
    }

    
    /*************************************************************************************************
     * This function creates the name of a port. The current implementation is very similar to that of
     * cascade switch name.
     * 
     * @param applianceProperties
     *            the properties of the appliance to which the port belongs.
     * @param nPortNumber
     *            the port number of the appliance
     * @return the generated name of the port
     ***************************************************************************************************/
    protected String createPortName(Properties applianceProperties,
                                    int nPortNumber)
    {
        String szPortName = "";
        String szMacAddress =
            applianceProperties.getProperty("macAddress1");
        // Same scheme as the cascade switch name without the " SW" suffix. For example,
        // "00:11:22:33:44:55" and port 5 give "33-44-55 P5". macAddress1 must be at least 9
        // characters when present.
        if (szMacAddress != null)
         {
            // Keep the last part of the mac address and replace the ':' with '-'
            szMacAddress = szMacAddress.substring(9);
            szMacAddress = szMacAddress.replace(':', '-');

            szPortName = szMacAddress + " P" + nPortNumber;
        }
        else
        {
            szPortName =
                    applianceProperties.getProperty("ipAddress1") + " P"
                            + nPortNumber;
        }
        return szPortName;
    }

    /**************************************************************************************************
     * This function checks for a valid name. A valid name is one that is not NULL and does not consist
     * of just space characters.
     * 
     * @param szName
     *            the name to be checked for validity
     * @return true if the name was valid, false otherwise
     ***************************************************************************************************/
    protected boolean isValidName(String szName)
    {
        // Only the space character counts as blank. "   " is invalid, while a name made only of
        // tabs is valid.
        if ((szName != null) && (szName.length() != 0))
        {
            boolean isValid = false;
            for (int i = 0; i < szName.length(); i++)
            {
                if (szName.charAt(i) != ' ')
                {
                    isValid = true;
                    break;
                }
            }
            return isValid;
        }
        else
        {
            return false;
        }
    }

    /*************************************************************************************************
     * This function checks if the entity table is supported on the appliance or not by doing a version
     * check on the appliance MIB version data and the one in the configuration.
     * 
     * @param applianceProperties
     *            the property values of the appliance
     * @return true if the entity table is supported, false otherwise.
     **************************************************************************************************/
    protected boolean isEntityTableSupported(Properties applianceProperties)
    {
        // Three settings must all be present: an index OID from the entityTable element, a
        // configured major version, and an appliance "mibMajorVer" property. Any one missing means
        // unsupported.
        if ((m_szEntityTableIndexOid == null) || (m_szEntityTableIndexOid.length() == 0))
        {
            return false;
        }

        // Only the major MIB version is compared
        if ((m_szEntityTableMibMajorVerValue == null)
                || (m_szEntityTableMibMajorVerValue.length() == 0))
        {
            return false;
        }

        String szMibMajorVer = applianceProperties.getProperty("mibMajorVer");
        if ((szMibMajorVer == null) || (szMibMajorVer.length() == 0))
        {
            return false;
        }

        try
        {
            // The appliance version must be at least the configured one. For example, with "2"
            // configured, an appliance at "2" or "3" is supported and one at "1" is not.
            // Non-numeric text on either side is logged and counted as unsupported.
            if (Integer.parseInt(szMibMajorVer) < 
                Integer.parseInt(m_szEntityTableMibMajorVerValue))
            {
                return false;
            }
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "isEntityTableSupported(): Invalid value " +
                                          "for MIB version", nfe);
            return false;
        }
        return true;
    }

    /************************************************************************************************************
     * This function returns a boolean value indicating whether the name being compared matches the specified
     * regular expression.
     * 
     * @param szPattern
     *            the regular expression to match the name against
     * @param szName
     *            The name to be matched against the regular expression specified
     * @return Indication of whether the name matched the specified regular expression
     *******************************************************************************************************/

    private boolean doesNameMatchPattern(String szPattern,
                                         String szName)
    {
        try
        {
            // No configured pattern means no name is ever a default name, whatever the MAC index
            // says.
            if ((szPattern == null) || (szPattern.length() == 0))
            {
                return false;
            }

            // The pattern is compiled again on every call. Nothing is cached between names.
            Pattern p = Pattern.compile(szPattern);
            Matcher matcher = p.matcher(szName);

            // find() accepts a match anywhere in the name, so a pattern must be anchored with ^
            // and $ to require a whole-name match.
            if (!matcher.find())
            {
                return false;
            }

        }
        catch (PatternSyntaxException pse)
        {
            // A malformed pattern from the configuration is logged and treated as a non-match
            // instead of stopping discovery.
            Trace.logError(TRACE_CONTEXT, "doesNameMatchPattern(): Invalid regular expression", pse);
            return false;
        }
        return true;
    }

    /**************************************************************************************************
     * This function compares and checks if the MAC address matches the MAC address within the given
     * name.
     * 
     * @param macAddress
     *            the macAddress to be searched for in the name
     * @param targetName
     *            the name in which MAC address is to be searched for
     * @param targetNameMacIndex
     *            the index in the name from which MAC address starts in the name
     * @return true if the MAC address was found to appear at the specified location, false otherwise
     ***************************************************************************************************/
    private boolean isMacAddressInName(String macAddress,
                                       String targetName,
                                       int targetNameMacIndex)
    {
        try
        {
            // macAddress must be at least 9 characters long. For a colon-separated address such as
            // "00:11:22:33:44:55", substring(9) keeps the last three octets, "33:44:55".
            String szMacAddress = macAddress.substring(9);
            // Takes exactly 8 characters of the name at the index and turns '-' into ':'. With
            // index 4, the name "KVM-33-44-55" yields "33:44:55" and matches the example above. A
            // name too short for index+8 ends in the catch and returns false.
            String szName = targetName.substring(targetNameMacIndex, targetNameMacIndex + 8);
            szName = szName.replace('-', ':');
            return szMacAddress.equals(szName);
        }
        catch (IndexOutOfBoundsException ex)
        {
            // Index errors from either string mean "no match" rather than an error, so an empty
            // MAC address with a non-negative index always gives false.
            return false;
        }
    }

    /**********************************************************************************************************************
     * This function gets the information about the XML tag DefaultNameHints from init data and initializes default name
     * patterns from the assigned attributes. It also reads the MAC address index for the corresponding names.
     * 
     * @param elementDefaultNameHints
     *            the element DefaultNameHints from the XML tree
     * @exception ExceptionRequestFailed
     *                if a proper MAC address index value is not available from the input XML tree.
     **********************************************************************************************************************/
    private void parseDefaultNameHints(Element elementDefaultNameHints) throws ExceptionRequestFailed
    {
        // DOM getAttribute returns "" for an absent attribute, so a missing hint clears the
        // pattern to "" and disables default-name matching for that kind of target.
        m_szApplianceNamePattern = elementDefaultNameHints.getAttribute("appliance");
        m_szSerialTdNamePattern = elementDefaultNameHints.getAttribute("serialTd");
        m_szVideoTdNamePattern = elementDefaultNameHints.getAttribute("videoTd");
        m_szCascadedVideoTdNamePattern = elementDefaultNameHints.getAttribute("cascadedVideoTd");
        m_szSolTdNamePattern = elementDefaultNameHints.getAttribute("solTd");

        // Numbered patterns are read as cascadeDevPower1, cascadeDevPower2 and so on, stopping at
        // the first missing one. They are added into the existing Properties, so entries from an
        // earlier init remain unless the same key is written again.
        getNumberedAttributes(m_cascadePowerNamePatterns, "cascadeDevPower", 
        		              elementDefaultNameHints);
        
        getNumberedAttributes(m_powerTdNamePatterns, "powerTd", 
		                     elementDefaultNameHints);
        
        // An empty or absent index attribute keeps the field's current value, which starts at -1
        // (no MAC check). A negative number such as -1 is accepted as written.
        try
        {
            String szMacIndex = 
            			elementDefaultNameHints.getAttribute("applianceMacAddrIndex");
            if ((szMacIndex != null) && (szMacIndex.length() != 0))
            {
                m_nApplianceMacIndex = Integer.parseInt(szMacIndex);
            }

            szMacIndex = elementDefaultNameHints.getAttribute("serialTdMacAddrIndex");
            if ((szMacIndex != null) && (szMacIndex.length() != 0))
            {
                m_nSerialTdMacIndex = Integer.parseInt(szMacIndex);
            }

            szMacIndex = elementDefaultNameHints.getAttribute("solTdMacAddrIndex");
            if ((szMacIndex != null) && (szMacIndex.length() != 0))
            {
                m_nSolTdMacIndex = Integer.parseInt(szMacIndex);
            }
            
            String szMacAddress = 
            			elementDefaultNameHints.getAttribute("cascadeDevPowerMacAddrIndex");
            if ((szMacAddress != null) && (szMacAddress.length() != 0))
            {
                m_nCascadePowerMacIndex = Integer.parseInt(szMacAddress);
            }

            szMacAddress = elementDefaultNameHints.getAttribute("powerTdMacAddrIndex");
            if ((szMacAddress != null) && (szMacAddress.length() != 0))
            {
                m_nPowerTdMacIndex = Integer.parseInt(szMacAddress);
            }
            
        }
        catch (NumberFormatException nfe)
        {
            // Fields assigned before the bad value, including all name patterns and any earlier
            // indexes, keep their new values when init fails here.
            Trace.logError(TRACE_CONTEXT, "parseDefaultNameHints(): Invalid MAC address index", nfe);
            throw new ExceptionRequestFailed();
        }
    }

    /*******************************************************************************************************
     * This function gets the information about the XML tag ServerTable from init data and initializes the
     * various OID strings for ServerTable that are present in it. Only the table name prefix for the table
     * entries are obtained from the init data and the actual variable names are constructed during the SNMP
     * polling.
     * 
     * @param elementServerTable
     *            the element ServerTable from the XML init tree.
     ******************************************************************************************************/
    private void parseServerTableOids(Element elementServerTable)
    {
        // Every server table OID is overwritten, with absent attributes becoming "". An absent
        // ripIdOid is what turns the optional RIP column off in getServerInfo.
        m_szServerTableIndexOid = elementServerTable.getAttribute("indexOid");
        m_szServerTableInputPortOid = elementServerTable.getAttribute("inputPortOid");
        m_szServerTableRipOid = elementServerTable.getAttribute("ripIdOid");
        m_szServerTableSwitchChannelOid = elementServerTable.getAttribute("switchChannelOid");
        m_szServerTableNameOid = elementServerTable.getAttribute("nameOid");
        m_szServerTablePowerStatusOid = elementServerTable.getAttribute("powerStatusOid");
        m_szServerTablePathOid = elementServerTable.getAttribute("connectionPathOid");
    }

    /******************************************************************************************************
     * This function gets the information about the XML tag RipTable from init data and initializes the
     * various OID strings for RipTable that are present in it. Only the table name prefix for the table
     * entries are obtained from the init data and the actual variable names are constructed during the SNMP
     * polling.
     * 
     * @param elementRipTable
     *            the element RipTable from the XML init tree.
     ********************************************************************************************************/
    private void parseRipTableOids(Element elementRipTable)
    {
        // All RIP table OIDs are replaced together. switchTypeOid is stored, but getRipInfo does
        // not include it in its request.
        m_szRipTableIndexOid = elementRipTable.getAttribute("indexOid");
        m_szRipTableInputPortOid = elementRipTable.getAttribute("inputPortOid");
        m_szRipTableIdOid = elementRipTable.getAttribute("ripIdOid");
        m_szRipTableRipTypeOid = elementRipTable.getAttribute("ripTypeOid");
        m_szRipTableSwitchChannelsOid = elementRipTable.getAttribute("switchChannelsOid");
        m_szRipTableConnectionLevelOid = elementRipTable.getAttribute("connectionLevelOid");
        m_szRipTableSwitchTypeOid = elementRipTable.getAttribute("switchTypeOid");
        m_szRipTableStatusOid = elementRipTable.getAttribute("statusOid");
    }

    /***************************************************************************************************
     * This function gets the information about the XML tag CsTable from init data and initializes the
     * various OID strings for CsTable that are present in it. Only the table name prefix for the table
     * entries are obtained from the init data and the actual variable names are constructed during the SNMP
     * polling.
     * 
     * @param elementCsTable
     *            the element CsTable from the XML init tree.
     *****************************************************************************************************/
    private void parseCsTableOids(Element elementCsTable)
    {
        // The attribute "typeOid" is stored in m_szCsTableType, the field getCsInfo appends "[]"
        // to.
        m_szCsTableMibMajorVerValue = elementCsTable.getAttribute("mibMajorVerValue");
        m_szCsTableIndexOid = elementCsTable.getAttribute("indexOid");
        m_szCsTableInputPortOid = elementCsTable.getAttribute("inputPortOid");
        m_szCsTableRipIdOid = elementCsTable.getAttribute("ripIdOid");
        m_szCsTableType = elementCsTable.getAttribute("typeOid");
        m_szCsTableChannelsOid = elementCsTable.getAttribute("channelsOid");
        m_szCsTableStatusOid = elementCsTable.getAttribute("statusOid");
        m_szCsTableNameOid = elementCsTable.getAttribute("nameOid");
    }

    /**************************************************************************************************
     * This function gets the information about the XML tag EntityTable from init data and initializes the
     * various OID strings for EntityTable that are present in it. Only the table name prefix for the table
     * entries are obtained from the init data and the actual variable names are constructed during the SNMP
     * polling.
     * 
     * @param elementEntityTable
     *            the element EntityTable from the XML init tree.
     ****************************************************************************************************/
    private void parseEntityTableOids(Element elementEntityTable)
    {
        // An absent indexOid leaves "" here, which makes isEntityTableSupported return false
        // regardless of the appliance's MIB version.
        m_szEntityTableMibMajorVerValue = elementEntityTable.getAttribute("mibMajorVerValue");
        m_szEntityTableIndexOid = elementEntityTable.getAttribute("indexOid");
        m_szEntityTableTypeOid = elementEntityTable.getAttribute("typeOid");
        m_szEntityTableNameOid = elementEntityTable.getAttribute("nameOid");
        m_szEntityTableLayeredOnOid = elementEntityTable.getAttribute("layeredOnOid");
    }

    /****************************************************************************************************
     * This function does the property setup for the attributes with names terminating in numbers.
     * 
     * @param props
     *            the properties object to be used as output place holder for the regular expressions
     * @param szAttrName
     *            the prefix of the attribute name
     * @param element
     *            the xml element
     ****************************************************************************************************/
    private void getNumberedAttributes(Properties props,
                                       String szAttrName,
                                       Element element)
    {
        String szName;
        String szValue;
        int nAttrNum = 1;
        while (true)
        {
            // Counting starts at 1 and stops at the first absent or empty attribute. A gap hides
            // everything after it: with powerTd1, powerTd2 and powerTd4 defined, only the first
            // two are read.
            szName = szAttrName + nAttrNum;
            szValue = element.getAttribute(szName);
            if ((szValue == null) || (szValue.length() == 0))
            {
                break;
            }
            // Keys keep their numbered attribute name, for example "powerTd2". Only the values are
            // used when matching.
            props.put(szName, szValue);
            nAttrNum++;
        }
    }

    /**************************************************************************************************
     * This function returns a boolean value indicating whether a full appliance discovery should be done.
     * Full discovery is recommended unless the AvctAsmpStatus attribute has a value of avctNotResponding,
     * or avctResponding with AvctAsmpType set to something other than the NMM's SNMP id.
     * 
     * @param discoverInfo
     *            Map containing appliance information
     * @return Indication of whether a full discovery should be done
     ****************************************************************************************************/
    @SuppressWarnings("unused")
	private boolean isFullDiscoveryNeeded(Map discoverInfo)
    {
        String protoStatus;
        String protoType;
        String nmmId;

        protoStatus = (String) discoverInfo.get(
            "AvctAsmpStatus");

        // No AvctAsmpStatus at all means a full discovery.
        if (protoStatus != null)
        {
            // If AvctAsmpStatus = avctResponding check the AvctAsmpType.
            // If AvctAsmpType is the SNMP id, scan over the SNMP, otherwise do not.
            // If AvctAsmpStatus = avctNotResponding do not scan.
            if (protoStatus.equals("avctResponding"))
            {
                protoType = (String) discoverInfo.get(
                    "AvctAsmpType");
                nmmId = m_nmm.getId("snmp");
                // A responding appliance is skipped only when its type is present and differs from
                // the NMM's SNMP id. A missing type still means a full discovery.
                if ((protoType != null) && !protoType.equals(nmmId))
                {
                    return false;
                }
            }
            else
            {
                // Any status other than avctResponding or avctNotResponding also leads to a full
                // discovery.
                if (protoStatus.equals("avctNotResponding"))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
