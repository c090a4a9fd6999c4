/*
 * Serves the host's tool requests for a managed unit: it answers support queries, lists viewer
 * tools for a target and prepares remote sessions. performToolSetup handles only pre-authorization
 * setup requests. It builds a client certificate through generateAdsapCertificate, borrows a
 * pooled Adsap2 client to pre-authorize that certificate against the controller, and translates
 * the reply into a session status and flags. It then reads channel ports and encryption settings
 * through getEncryptionLevelsByChannel. getToolList chooses between the appliance's tools, of
 * which there are none, and one viewer entry for each typed connection of the target.
 */
package com.valtarex.kelpiePlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.dsview.external.nmmapi.redirection.AvctKvmRedirection;
import com.valtarex.kelpiePlugin.helpers.DSViewCertHelper;
import com.valtarex.kelpiePlugin.network.PluginAsmpConnection;
import com.valtarex.kelpiePlugin.nmms.model.ConnectionPath;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.model.UnitConnection;
import com.valtarex.kelpiePlugin.services.Nmm;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2ConnectionPool;
import com.valtarex.protocols.adsap2.Adsap2Key;
import com.valtarex.protocols.adsap2.Adsap2PreauthorizeReply;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KelpiePluginToolInterface implements ToolInterface {
    /**
     * Used as the context tag on every trace line written by this class.
     */
    private final String TRACE_CONTEXT = "KelpiePluginToolInterface";
    private KelpiePlugAddOn m_addOnObject;

    public KelpiePluginToolInterface(KelpiePlugAddOn addOnObject) {
        m_addOnObject = addOnObject;
    }

    //------------------------------------------------------------------------[
    // ToolInterface
    public boolean isToolSupported( String szToolType, Map entityMap ) throws DSViewException {
        // No check is made: every tool type is reported as supported, and the unit's AvctName is
        // read only for the log line.
        Trace.logInfo(TRACE_CONTEXT, "isToolSupported called with " + szToolType + " for unit " + entityMap.get("AvctName").toString());
        return true;
    }

    /**
     * Likewise reports support for every tool type, whatever the controller, target or properties.
     */
    public boolean isToolSupportedByTarget( String szToolType, Map controllerMap, Map targetMap, Map propMap ) throws DSViewException {
        Trace.logInfo(TRACE_CONTEXT, "isToolSupportedByTarget called with " + szToolType);
        return true;
    }

    /**
     * Returns an empty map unless the properties classify the call as a pre-authorization tool
     * setup. In that case the reply always carries AvctClassification, avctSessionStatus and the
     * session channel map. The certificate, key pair, type, preemption, user and sharing flags
     * appear only when the steps before them succeed.
     */
    public Map performToolSetup(Map controllerMap, Map targetMap, Map propertiesMap)   {
        // The target's connection maps, passed to certificate generation so that it can pick the
        // matching management connection.
        List conns = (List)targetMap.get("AvctAConnections");
        Trace.logInfo(TRACE_CONTEXT, "Entered method: performToolSetup");
        Map response = new HashMap();
        // Both conditions are required: AvctClassification must be avctToolSetup and the
        // avctToolSetup entry must be avctToolSetupPreAuth. Any other request falls through to the
        // empty response.
        if ("avctToolSetup".equals(propertiesMap.get("AvctClassification"))
                && "avctToolSetupPreAuth".equals(propertiesMap.get("avctToolSetup")))
        {
            Trace.logInfo(TRACE_CONTEXT, "performToolSetup: mode = " + (String)propertiesMap.get("avctToolSessionMode"));
            Trace.logInfo(TRACE_CONTEXT, "performToolSetup: type = " + (String)propertiesMap.get("avctToolSessionType"));
            Trace.logInfo(TRACE_CONTEXT, "performToolSetup: user = " + (String)propertiesMap.get("avctToolSetupUser"));
            Trace.logInfo(TRACE_CONTEXT, "performToolSetup: preemption = " + propertiesMap.get("avctToolSetupPreemption"));
            Trace.logInfo(TRACE_CONTEXT, "performToolSetup: rights = " + (String)propertiesMap.get("avctToolSetupRights"));


            response.put( "AvctClassification", "avctToolSetupReply" );
            // Declared outside the try so the finally block can return the borrowed client to the
            // pool; key stays null if a failure happens before borrowing, and then nothing is
            // returned.
            Adsap2Key key = null;
            Adsap2Client a2c = null;
            Trace.logInfo(TRACE_CONTEXT, "performToolSetup: mode=" + (String)propertiesMap.get("avctToolSessionMode") + " type=" + (String)propertiesMap.get("avctToolSessionType"));
            // Target unit whose user-side mappings certificate generation searches to build the
            // connection path.
            Unit tu = new Unit(null, targetMap);
            try
            {

                // Controller unit; its oid selects which system certificate and private key the
                // helper loads for the pre-authorization channel.
                Unit unit = new Unit(controllerMap);
                String ipAddress = (String)controllerMap.get("AvctAddress");
                UtilityService utilService = KelpiePlugAddOn.getDSViewInterface().getUtilityService();

                // The fresh key pair is used twice: its public half goes into the generated
                // certificate, and the pair itself is handed back to the caller in the reply
                // together with that certificate.
                KeyPair kp = utilService.generateKeyPair();
                X509Certificate cert = generateAdsapCertificate( kp, tu, propertiesMap, conns );
                Trace.logInfo(TRACE_CONTEXT, "performToolSetup: Generated certificate " + cert.toString());
                Long unitOid = new Long(unit.getOid());

                DSViewCertHelper certHelper = new DSViewCertHelper();
                X509Certificate x509SystemDSViewCert = certHelper.getDSViewCertificate(unitOid);
                PrivateKey dsviewSystemPrivateKey = certHelper.getDSViewPrivateKey(unitOid);

                // Identifies the pooled connection to borrow; the same key object is passed back
                // with returnObject in the finally block.
                key = new Adsap2Key(ipAddress, dsviewSystemPrivateKey, x509SystemDSViewCert, PluginAsmpConnection.getApplianceCert(controllerMap));
                a2c = (Adsap2Client)Adsap2ConnectionPool.getInstance().borrowObject(key);

                // The controller is asked to pre-authorize the generated certificate, and its
                // numeric status is mapped to a session status string below.
                Adsap2PreauthorizeReply reply = a2c.preAuthorize(cert);
                int nStatus = reply.getStatus();
                Trace.logInfo(TRACE_CONTEXT, "performToolSetup:" + "Got PreAuthStatus: " + nStatus + " Msg: " + reply);

                // set session status
                switch (nStatus)
                {
                    // Only 0, 257, 258, 263 and 264 have their own strings; any other code, e.g.
                    // 259, reports avctUnavailable.
                    case 0:
                        response.put("avctSessionStatus", "avctNoError");
                        break;
                    case 257:
                        response.put("avctSessionStatus", "avctBusy");
                        break;
                    case 258:
                        response.put("avctSessionStatus", "avctBlocked");
                        break;
                    case 263:
                        response.put("avctSessionStatus", "avctUpgrading");
                        break;
                    case 264:
                        response.put("avctSessionStatus", "avctTooManySession");
                        break;
                    default:
                        response.put("avctSessionStatus", "avctUnavailable");
                        break;
                }
                String type = (String)propertiesMap.get("avctToolSessionType");


                // Only a type equal to avctVm, ignoring case, is reported as virtual media; any
                // other type, including avctNative, is reported as avctKvm.
                if(type.equalsIgnoreCase("avctVm")){
                    response.put("AvctType", "avctVm");
                } else{
                    response.put("AvctType", "avctKvm");
                }
                response.put("avctToolSetupReplyCert", cert);
                response.put("avctToolSetupReplyKeyPair", kp);
                try
                {
                    // Reply fields are read in separate try blocks, so a failing getter only
                    // substitutes its default (preemption level 1, empty user) without losing the
                    // status already set.
                    response.put("AvctPreemptionLevel", new Integer(reply.getPreemptionLevel()));
                }
                catch (Exception e1) {
                    response.put("AvctPreemptionLevel", new Integer(1));
                }
                try
                {
                    response.put("AvctUser",reply.getUsername());
                }
                catch (Exception e1)
                {
                    response.put("AvctUser","");
                }
                try
                {
                    // Each flag is reported true when its bit is clear; e.g. state 2 gives
                    // shareable true and stealthable false. If getSessionState throws, neither
                    // flag is added.
                    int nSessionState = reply.getSessionState();
                    // bit 1: not shareable, bit 2: not stealthable
                    if ((nSessionState & 1) == 0)
                        response.put("avctSessionShareable", new Boolean(true));
                    else
                        response.put("avctSessionShareable", new Boolean(false));
                    if ((nSessionState & 2) == 0)
                        response.put("avctSessionStealthable", new Boolean(true));
                    else
                        response.put("avctSessionStealthable", new Boolean(false));
                    int i = 1;
                }
                catch (Exception e1)
                {
                }
            } catch (Exception ex)
            {
                // A failure anywhere above is reported as unavailable. Channel settings are still
                // added below.
                Trace.logError(TRACE_CONTEXT, "performToolSetup: Adsap Exception", ex);
                response.put("avctSessionStatus", "avctUnavailable");
            }
            finally
            {
                // Return the client to the connection pool
                if (key != null) {
                    try
                    {
                        // Runs after both success and failure, so a borrowed client always goes
                        // back to the pool; an error while returning it does not replace the
                        // response.
                        Adsap2ConnectionPool.getInstance().returnObject(key, a2c);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            // Each of the three channel maps holds a port and an encrypted flag, and all three are
            // nested under avctSessionChannel in the response.
            Map channels = new HashMap();
            Map channelKM = new HashMap();
            Map channelVideo = new HashMap();
            Map channelVM = new HashMap();
            PluginAsmpConnection conn = new PluginAsmpConnection();

            try
            {
                Unit unit = new Unit(controllerMap);
                Nmm nmm = unit.getNmm();
                // Ports come from the controller's Nmm ids. The KM channel is always marked
                // encrypted, while video and virtual media take the flags read from the appliance.
                channelKM.put( "avctSessionChannelPort", new Integer(nmm.getId("kmPort")) );
                channelKM.put( "avctSessionChannelEncrypted", Boolean.TRUE);
                // The connection is opened only for the MIB read; the finally block also closes it
                // if an exception interrupts these steps.
                conn.openConnection(controllerMap);
                Map eMap = this.getEncryptionLevelsByChannel(conn);
                conn.closeConnection();
                channelVideo.put( "avctSessionChannelPort", new Integer(nmm.getId("videoPort")) );
                // If the MIB read failed, eMap holds the fallback flags: video encrypted, virtual
                // media not.
                channelVideo.put( "avctSessionChannelEncrypted", eMap.get("video") );
                channelVM.put( "avctSessionChannelPort", new Integer(nmm.getId("vmPort")) );
                channelVM.put( "avctSessionChannelEncrypted", eMap.get("virtualMedia") );
            }
            catch (Exception ex) {
                // Any failure replaces all three channels with the fixed port 2068 and the
                // fallback flags (encrypted for KM and video, not for virtual media), overwriting
                // any values already put.
                channelKM.put( "avctSessionChannelPort", new Integer(2068) );
                channelKM.put( "avctSessionChannelEncrypted", Boolean.TRUE );
                channelVideo.put( "avctSessionChannelPort", new Integer(2068) );
                channelVideo.put( "avctSessionChannelEncrypted", Boolean.TRUE );
                channelVM.put( "avctSessionChannelPort", new Integer(2068) );
                channelVM.put( "avctSessionChannelEncrypted", Boolean.FALSE );
                Trace.logError(TRACE_CONTEXT, "performToolSetup: Failed To Get Encryption States - setting TRUE", ex );
            } finally {
                try {
                    conn.closeConnection();
                } catch (Exception ex1) {
                }
            }
            channels.put( "avctSessionChannelKM", channelKM );
            channels.put( "avctSessionChannelVideo", channelVideo );
            channels.put( "avctSessionChannelVirtualMedia", channelVM );
            response.put("avctSessionChannel", channels );
        }
        return response;
    }

    /**
     * Builds the client certificate for pre-authorization. Session attributes (preemption, mode,
     * timeout, role, type) and the connection ids along the path to the target are stored in a map
     * under dotted keys, and the subject is CN set to the escaped user name. Throws
     * DSViewException when none of the target's user-side connections matches the passed
     * connection list.
     */
    private X509Certificate generateAdsapCertificate( KeyPair kp, Unit targetUnit, Map propertiesMap, List connectionsList ) throws DSViewException
    {
        HashMap map = new HashMap();
        // Concatenation with "" stores the preemption value as text, giving "null" when the
        // property is absent.
        map.put( "1.3.6.1.4.1.10418.6.1.2", "" + propertiesMap.get("avctToolSetupPreemption") );
        String szMode = "NORMAL";
        // Mode names are compared ignoring case. An unrecognised mode keeps NORMAL, and several
        // inputs share one output, e.g. avctShare and avctShareNonExclusive both give SHARE.
        String mode = (String)propertiesMap.get("avctToolSessionMode");
        if(mode.equalsIgnoreCase("avctStealth"))
            szMode = "STEALTH";
        else if(mode.equalsIgnoreCase("avctScan"))
            szMode = "SCAN";
        else if(mode.equalsIgnoreCase("avctExclusive"))
            szMode = "EXCLUSIVE";
        else if(mode.equalsIgnoreCase("avctPreemptNonExclusive"))
            szMode = "PREEMPT";
        else if(mode.equalsIgnoreCase("avctPreemptExclusive"))
            szMode = "PREEMPT_EXCLUSIVE";
        else if(mode.equalsIgnoreCase("avctShare"))
            szMode = "SHARE";
        else if(mode.equalsIgnoreCase("avctShareNonExclusive"))
            szMode = "SHARE";
        else if(mode.equalsIgnoreCase("avctPassive"))
            szMode = "PASSIVE";
        else if(mode.equalsIgnoreCase("avctSharePassiveNonExclusive"))
            szMode = "PASSIVE";
        else if(mode.equalsIgnoreCase("avctPassiveShare"))
            szMode = "SHARE_PASSIVE";
        else if(mode.equalsIgnoreCase("avctForceShare"))
            szMode = "SHARE_FORCE";
        else if(mode.equalsIgnoreCase("avctPassiveForceShare"))
            szMode = "SHARE_PASSIVE_FORCE";
        map.put( "1.3.6.1.4.1.10418.6.1.3", szMode );
        map.put( "1.3.6.1.4.1.10418.6.1.4", "300" );            // inactivity timeout

        String rights = (String)propertiesMap.get("avctToolSetupRights");
        // Only the two admin rights raise the role; any other rights value is encoded as USER.
        String szRole = "USER";
        if (rights.equalsIgnoreCase("avctRightControllerAdmin")){
            szRole = "APPLIANCE ADMIN";
        } else if(rights.equalsIgnoreCase("avctRightUserAdmin")){
            szRole = "USER ADMIN";
        }
        map.put( "1.3.6.1.4.1.10418.6.1.5", szRole );

        String type = (String)propertiesMap.get("avctToolSessionType");

        // No type entry is written for avctNative. Otherwise avctKvm gives VIDEO, avctVm gives
        // VIRTUAL_MEDIA, and any other type falls back to NATIVE.
        if (!type.equalsIgnoreCase("avctNative"))
        {
            String szType = "NATIVE";
            if (type.equalsIgnoreCase("avctKvm"))
                szType = "VIDEO";
            else if (type.equalsIgnoreCase("avctVm"))
                szType = "VIRTUAL_MEDIA";
            map.put( "1.3.6.1.4.1.10418.6.1.6", szType );
        }

        UnitConnection targetConnection = null;
        // find identifier for the management connection
        List<UnitConnection> unitConnections = targetUnit.getUserSideUnitMappings();
        Iterator iter = unitConnections.iterator();
        unitLoop:
        while(iter.hasNext())
        {
            UnitConnection uc = (UnitConnection)iter.next();
            Iterator iter2 = connectionsList.iterator();
            while (iter2.hasNext())
            {
                Map aconn = (Map)iter2.next();
                if (aconn.get( "AvctOid" ).equals( uc.getEntityMap().get( "AvctOid" ) ))
                {
                    targetConnection = uc;
                    break unitLoop;
                }
            }
        }

        if (targetConnection == null) {
            String szErrMsg = "Unable to find connection for the target " + targetUnit.getName();
            Trace.logInfo(TRACE_CONTEXT, "generateAdsapCertificate: " + szErrMsg);
            throw new DSViewException(szErrMsg);
        }

        // When the connection's user-side unit is not an appliance, the first user-side mapping of
        // that unit is put before the target connection, giving a two-hop path. Otherwise, or when
        // that unit has no mappings, the path holds only the target connection.
        Unit cu = targetConnection.getUserSideUnit();
        ConnectionPath connectionPath  = new ConnectionPath(targetConnection);
        if(!cu.isAppliance()){
            unitConnections = cu.getUserSideUnitMappings();
            if (cu != null && unitConnections.isEmpty() != true)
            {
                    UnitConnection unitSideConnection = (UnitConnection) unitConnections.get(0);
                    connectionPath  = new ConnectionPath(unitSideConnection, targetConnection);
            }
        }

        // Connection ids are numbered from 128 upward in path order, and null or empty ids are
        // skipped; e.g. a two-hop path with ids "A" and "B" writes keys ending in .128 and .129.
        int nIdx = 128;
        iter = connectionPath.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection)iter.next();
            if (!uc.isConnectionIdNull())
            {
                String szId = uc.getConnectionId();
                if ((szId != null) && (szId.length() > 0))
                {
                    map.put( "1.3.6.1.4.1.10418.6.1." + nIdx, szId );
                    nIdx++;
                }
            }
        }

        // Each space, #, backslash, +, comma, double quote, angle bracket and semicolon is
        // prefixed with a backslash so the name fits in a distinguished name; e.g. "a,b c" becomes
        // "a\,b\ c".
        String escUserName = ((String)propertiesMap.get("avctToolSetupUser")).replaceAll("[ #\\\\+,\"<>;]", "\\\\$0");
        KelpiePlugAddOn.getDSViewInterface().getUtilityService();
        X509Certificate cert = PKIHelper.generateCertificate( "CN=" + escUserName, kp, map );
        try
        {
            cert.checkValidity();
        }
        catch( Exception ex )
        {
            int i = 1;
        }
        return cert;
    }

    /**
     * Both maps must hold AvctOid as a Long or the cast fails. The oids are compared as text: when
     * the target is the appliance itself the appliance list is used, otherwise the target's list.
     */
    public List getToolList( Map applianceInfo, Map targetInfo) {
        List toolList = Collections.EMPTY_LIST;
        String applianceOid = ((Long)applianceInfo.get("AvctOid")).toString();
        String targetOid = ((Long)targetInfo.get("AvctOid")).toString();
        if (applianceOid.equals(targetOid)) {
            toolList = this.getApplianceTools();
        } else {
            toolList = this.getTargetTools(targetInfo);
        }
        return toolList;
    }

    private List getApplianceTools(){
        // Appliances offer no tools; the shared immutable empty list is returned.
        return Collections.EMPTY_LIST;
    }

    /**
     * Adds one identical viewer entry, each with a new AvctKvmRedirection, for every connection
     * map that has an AvctType. For example, three connections with one untyped give two entries,
     * and a missing or empty list gives an empty list.
     */
    private List getTargetTools(Map targetMap) {
        List viewerMaps = new ArrayList();
        List conns = (List)targetMap.get( "AvctAConnections" );
        if( conns != null && !conns.isEmpty() )
        {
            Iterator iter = conns.iterator();
            while( iter.hasNext() )
            {
                Map conn = (Map)iter.next();
                String szConnType = (String)conn.get( "AvctType" );
                if (szConnType == null)
                    continue;

                Map kvmViewerMap = new HashMap();
                kvmViewerMap.put("AvctClassification", "avctNmmToolData");
                kvmViewerMap.put("avctToolRedirect", new AvctKvmRedirection());
                kvmViewerMap.put( "avctTool", "myViewer");
                viewerMaps.add(kvmViewerMap);
            }
        }
        return viewerMaps;
    }

    /**
     * Returns Booleans under "video" and "virtualMedia", each true if any of table rows 1 to 4 is
     * enabled. Both are false when the MIB read returns null. If any exception is thrown, video is
     * true and virtualMedia is false.
     */
    private Map getEncryptionLevelsByChannel(PluginAsmpConnection conn) {
        //get the encryption levels
        Map mapEncryptionLevelsByChannel = new HashMap();

        try
        {
            // The MIB access reuses the session of the connection the caller opened, so conn must
            // be open before this call.
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            Boolean bVideoIsEncrypted = Boolean.FALSE;
            Boolean bVmIsEncrypted = Boolean.FALSE;
            HashSet set = new HashSet();
            // Both tables are requested in one get using the [] form, and their rows are then read
            // back by index.
            set.add( "dsVideoEncryptionTableControl[]" );
            set.add( "dsVirtualMediaEncryptionTableControl[]" );
            MibMap mm = ama.get(set);
            if( mm != null ) {
                // A row missing from the result makes toString throw, which ends in the catch with
                // the fallback values.
                for (int i =1; i <= 4; i++) {
                    if (mm.get("dsVideoEncryptionTableControl[" + i + "]").toString().equals("enabled"))
                        bVideoIsEncrypted = Boolean.TRUE;
                    if (mm.get("dsVirtualMediaEncryptionTableControl[" + i + "]").toString().equals("enabled"))
                        bVmIsEncrypted = Boolean.TRUE;
                }

                Trace.logInfo(TRACE_CONTEXT + ":getEncryptionLevelsByChannel", "VideoEncryption = " + bVideoIsEncrypted.toString() + ", VMedia Encryption = " + bVmIsEncrypted.toString() );

            }
            else
                Trace.logError(TRACE_CONTEXT + ":getEncryptionLevelsByChannel", "Failed To Get Encryption States" );
            mapEncryptionLevelsByChannel.put( "video", bVideoIsEncrypted );
            mapEncryptionLevelsByChannel.put( "virtualMedia", bVmIsEncrypted );
        }
        catch( Exception e ) {
            // These fallback values match the flags performToolSetup uses when its whole channel
            // step fails.
            mapEncryptionLevelsByChannel.put( "video", Boolean.TRUE );
            mapEncryptionLevelsByChannel.put( "virtualMedia", Boolean.FALSE );
            Trace.logError(TRACE_CONTEXT, "getEncryptionLevelsByChannel: Failed To Get Encryption States", e );
        }
        return mapEncryptionLevelsByChannel;
    }
}
