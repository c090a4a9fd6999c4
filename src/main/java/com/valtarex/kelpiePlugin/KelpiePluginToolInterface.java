/*
 * Serves the host's tool requests for this plugin: support checks, session setup replies and the
 * per-target viewer list. performToolSetup is the main path. For pre-authorization it generates a
 * key pair, has generateAdsapCertificate build a certificate that encodes the session mode, role,
 * type and the target's connection path, and pre-authorizes it through a pooled ADSAP client. It
 * then maps the reply to session status, user and share flags, and reads channel ports and
 * encryption over an ASMP connection via getEncryptionLevelsByChannel. The HTML5 viewer setup
 * instead returns fixed channel values plus the result of checkUnitHTML5ViewerSupport. The only
 * shared state is the add-on object, used to reach the DSView utility service.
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

	private final String TRACE_CONTEXT = "KelpiePluginToolInterface";
	/**
	 * Gives access to the DSView interface; performToolSetup takes the utility service from it to
	 * generate the session key pair.
	 */
	private KelpiePlugAddOn m_addOnObject;
	
	/**
	 * Returned unchanged as "UMGPassthroughUMIQIp" in every HTML5 viewer setup reply; it is not
	 * derived from either input map.
	 */
	private final String DUMMY_UMIQ_IP = "10.15.19.8";
	
	public KelpiePluginToolInterface(KelpiePlugAddOn addOnObject)
	{
		m_addOnObject=addOnObject;
	}

    
    /**
     * Determines whether or not the nmm subsystem supports the target tool.
     */
    public boolean isToolSupported(String szToolType, Map entityMap) throws DSViewException {
    	// Every tool type is reported as supported; the only requirement is that entityMap holds
    	// "AvctName" for the trace message.
    	Trace.logInfo(TRACE_CONTEXT, "isToolSupported called with " + szToolType + " for unit " + entityMap.get("AvctName").toString());
        return true;
    }
    
    /**
     * Determines whether or not the nmm subsystem supports a given control tool for a target 
     * device.
     */
    public boolean isToolSupportedByTarget(String szToolType, Map controllerMap, Map targetMap, Map paramMap) throws DSViewException {
    	// Reports support for every tool type on every target without looking at the maps.
    	Trace.logInfo(TRACE_CONTEXT, "isToolSupportedByTarget called with " + szToolType);
        return true;
    }

    /**
     * Performs the tool session setup: pre-authorization, certificate and channel information.
     * 
     * @param controllerMap
     *            - properties of the unit to be redirected.
     * @param targetMap
     *            - properties of the target, including its A-side connections
     * @param propertiesMap
     *            - may contain: "avctToolSetup", "avctToolSessionMode", "avctToolSessionType",
     *              "avctToolSetupUser", "avctToolSetupPreemption", "avctToolSetupRights"
     * @return response map - contains: "avctSessionStatus", "AvctType", "avctToolSetupReplyCert"
     *              "UMGPassthroughUMIQIp", "avctToolSetupReplyKeyPair", "AvctPreemptionLevel", "AvctUser",
     *              "avctSessionShareable", "avctSessionStealthable", "avctSessionChannel", "AvctClassification"
     */
    public Map performToolSetup(Map controllerMap, Map targetMap, Map propertiesMap) {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: performToolSetup");
        
        Map response = new HashMap();
        
        // Only requests classified "avctToolSetup" are handled; any other classification returns
        // an empty map.
        if (propertiesMap.get("AvctClassification").equals("avctToolSetup"))
        {
            response.put("AvctClassification","avctToolSetupReply");
        	// Two setup kinds are handled, pre-authorization and the HTML5 viewer; any other
        	// "avctToolSetup" value returns a map holding only the reply classification.
        	if(propertiesMap.get("avctToolSetup").equals("avctToolSetupPreAuth")) 
            {
                Trace.logInfo(TRACE_CONTEXT, "performToolSetup: mode = "+(String)propertiesMap.get("avctToolSessionMode")); 
                Trace.logInfo(TRACE_CONTEXT, "performToolSetup: type = "+(String)propertiesMap.get("avctToolSessionType")) ;
                Trace.logInfo(TRACE_CONTEXT, "performToolSetup: user = "+(String)propertiesMap.get("avctToolSetupUser"));
                Trace.logInfo(TRACE_CONTEXT, "performToolSetup: preemption = "+propertiesMap.get("avctToolSetupPreemption"));
                Trace.logInfo(TRACE_CONTEXT, "performToolSetup: rights = "+(String)propertiesMap.get("avctToolSetupRights")) ;

                response.put("AvctClassification","avctToolSetupReply");
                
                Adsap2Key key = null;
                Adsap2Client a2c = null;

                // Create a unit for the target passed in.
                Unit tu = new Unit(null, targetMap);
                
                // Any exception from key generation, certificate building, the connection pool or
                // the pre-authorization call lands in the catch below, which sets
                // "avctUnavailable". Channel gathering still runs afterwards, so a reply is always
                // built.
                try {
                    // Create a unit for the user-side top unit
                    Unit unit = new Unit(controllerMap);

                    // Send off here with the following informaion:
                    String ipAddress = (String) controllerMap.get("AvctAddress");

                    UtilityService utilService = m_addOnObject.getDSViewInterface().getUtilityService();


                    // Here we generate a keypair
                    KeyPair kp = utilService.generateKeyPair();

                    // The target's A-side connections decide which of the target's user-side
                    // mappings the certificate's connection path starts from.
                    List conns = (List)targetMap.get("AvctAConnections");
                    
                    // Throws DSViewException when no mapping matches a listed connection; here
                    // that ends up as an "avctUnavailable" status.
                    X509Certificate cert = generateAdsapCertificate(kp, tu, propertiesMap,conns);
                    
                    Long unitOid = unit.getOid();
                    
                    // The following code will return the DSView Certificate and private key
                    DSViewCertHelper certHelper = new DSViewCertHelper();
                    // The DSView certificate and private key are fetched per unit OID and paired
                    // with the appliance certificate to form the pool key for this appliance
                    // address.
                    X509Certificate x509SystemDSViewCert = certHelper.getDSViewCertificate(unitOid);
                    PrivateKey dsviewSystemPrivateKey = certHelper.getDSViewPrivateKey(unitOid);

                    key = new Adsap2Key(ipAddress, dsviewSystemPrivateKey, x509SystemDSViewCert, 
                    		PluginAsmpConnection.getApplianceCert(controllerMap));
                    
                    // The borrowed client is handed back in the finally block under the same key.
                    a2c = (Adsap2Client) Adsap2ConnectionPool.getInstance().borrowObject(key);
                    Adsap2PreauthorizeReply reply = a2c.preAuthorize(cert);

                    int nStatus = reply.getStatus();
                    
                    Trace.logInfo(TRACE_CONTEXT, "performToolSetup:Got PreAuthStatus: " + nStatus + " Msg: " + reply);
                    
                    // This is where we return the status information
                    switch (nStatus)
                    {
                    // Reply status codes map to host session states: 0 no error, 257 busy, 258
                    // blocked, 263 upgrading, 264 too many sessions; any other value, for example
                    // 259, becomes "avctUnavailable".
                    case 0:
                    	response.put("avctSessionStatus","avctNoError");
                    	break;
                    case 257: 
                    	response.put("avctSessionStatus","avctBusy");  
                    	break;
                    case 258: 
                        response.put("avctSessionStatus","avctBlocked"); 
                        break;
                    case 263:
                    	response.put("avctSessionStatus","avctUpgrading"); 
                    	break;
                    case 264:
                    	response.put("avctSessionStatus","avctTooManySession"); 
                    	break;
                    default:
                    	response.put("avctSessionStatus","avctUnavailable");
                    	break;
                    }

                    String type = (String)propertiesMap.get("avctToolSessionType");

                    // Only "avctVm" (case-insensitive) is reported as a VM session; every other
                    // type, including "avctNative", is reported as "avctKvm".
                    if(type.equalsIgnoreCase("avctVm")) {
                    	response.put("AvctType", "avctVm");
                    } else {
                    	response.put("AvctType", "avctKvm");
                    }

                    // The certificate and the key pair it was signed with are both returned, so
                    // the caller holds the private key that matches the certificate.
                    response.put("avctToolSetupReplyCert", cert);
                    response.put("avctToolSetupReplyKeyPair", kp);
                    
                    
                    // Attempt to get some parameter values - of which NOT all may be present... 
                    try
                    {
                        // If the reply cannot supply a preemption level, 1 is reported instead.
                        response.put("AvctPreemptionLevel", new Integer(reply.getPreemptionLevel()));
                    }
                    catch(Exception e1)
                    {
                        // Return a 1 - just to have something set.
                        response.put("AvctPreemptionLevel", new Integer(1));
                    }

                    try
                    {
                        // If the reply cannot supply a user name, an empty string is reported
                        // instead.
                        response.put("AvctUser", reply.getUsername());  
                    }
                    catch(Exception e2)
                    {
                        // Return an empty string - just to have something set.
                        response.put("AvctUser", "");
                    }
                    
                    try
                    {
                        // bit 1 = no share, bit 2 = no stealth
                        int nSessionState = reply.getSessionState();
                        // A clear bit means the capability is allowed; for example, state 2 gives
                        // shareable true and stealthable false, and state 3 gives false for both.
                        // If getSessionState throws, neither key is put into the response.
                        if ((nSessionState & 1) == 0)
                        {
                            response.put("avctSessionShareable", new Boolean(true));
                        }
                        else
                        {
                            response.put("avctSessionShareable", new Boolean(false));
                        }
                        if ((nSessionState & 2) == 0)
                        {
                            response.put("avctSessionStealthable", new Boolean(true));
                        }
                        else
                        {
                            response.put("avctSessionStealthable", new Boolean(false));
                        }   
                    }
                    catch(Exception e)
                    {
                        // There is no info in the state - 
                    }
                    
                } catch(Exception ex) {
                    // A pre-authorization failure is logged and reported as unavailable; the method
                    // still gathers channel data and returns a reply.
                    Trace.logError(TRACE_CONTEXT, "performToolSetup: Adsap Exception", ex);
                    response.put("avctSessionStatus","avctUnavailable");
                } finally {
                    // The key is null only when the failure came before the Adsap2Key was built,
                    // in which case nothing was borrowed and nothing is returned to the pool.
                    if(key != null) {
                        try {
                            Adsap2ConnectionPool.getInstance().returnObject(key, a2c);
                        } catch(Exception ex) { /* squash */ }
                    }
                }
                // end of generating the ADSAP certificate

                
                // Here we gather the channel ports and encryption states from the appliance

                Map channels = new HashMap();
                // Each channel map holds a port and an encrypted flag, and all three are nested
                // under "avctSessionChannel".
                Map channelKM = new HashMap();
                Map channelVideo = new HashMap();
                Map channelVM = new HashMap();
                
                // Defaults used on failure:
                //   KM: Port=2068, Encrypted = TRUE
                //   Video: Port=2068, Encrypted = TRUE
                //   VM: Port=2068, Encrypted = FALSE
                
                PluginAsmpConnection conn = new PluginAsmpConnection();
                // The ports come from Nmm id lookups and key/mouse is always flagged encrypted.
                // Any failure, including the id lookups or opening the connection, overwrites all
                // three channels with the defaults, replacing values already put.
                try {
                    Unit unit = new Unit(controllerMap);
                    Nmm nmm = unit.getNmm();
                    channelKM.put("avctSessionChannelPort", new Integer(nmm.getId("kmPort")));
                    channelKM.put("avctSessionChannelEncrypted", Boolean.TRUE);
                    
                    // Here we first need to open a connection to the device
                    conn.openConnection(controllerMap);
                    
                    // the following will get returned: 
                    //  Video --> video and VM --> virtualMedia
                    Map eMap = getEncryptionLevelsByChannel(conn);
                    // The connection is closed as soon as the encryption read is done; the finally
                    // block also attempts a close and ignores any exception it raises.
                    conn.closeConnection();
                    
                    channelVideo.put("avctSessionChannelPort", new Integer(nmm.getId("videoPort")));
                    // getEncryptionLevelsByChannel returns the defaults below on its own failure.
                    channelVideo.put("avctSessionChannelEncrypted", eMap.get("video"));
                    
                    channelVM.put("avctSessionChannelPort", new Integer(nmm.getId("vmPort")));
                    channelVM.put("avctSessionChannelEncrypted", eMap.get("virtualMedia"));
                } catch(Exception ex) {
                    // return the defaults
                    channelKM.put("avctSessionChannelPort", new Integer(2068));
                    channelKM.put("avctSessionChannelEncrypted", Boolean.TRUE);
                    
                    channelVideo.put("avctSessionChannelPort", new Integer(2068));
                    channelVideo.put("avctSessionChannelEncrypted", Boolean.TRUE);
                    
                    channelVM.put("avctSessionChannelPort", new Integer(2068));
                    channelVM.put("avctSessionChannelEncrypted", Boolean.FALSE);
                    
                    Trace.logError(TRACE_CONTEXT, "performToolSetup: Failed To Get Encryption States - setting TRUE", ex);
                } finally {
                    try { conn.closeConnection(); } catch (Exception e ) {}
                }

                // These three channel keys are used by both the pre-authorization and the HTML5
                // setup branches.
                channels.put("avctSessionChannelKM", channelKM);
                channels.put("avctSessionChannelVideo", channelVideo);
                channels.put("avctSessionChannelVirtualMedia", channelVM);
                
                // Add the channel map to the response map
                response.put("avctSessionChannel", channels);
            }
        	else if(propertiesMap.get("avctToolSetup").equals("HTML5KVMViewer"))
        	{
        		// The HTML5 branch skips pre-authorization and certificate generation entirely and
        		// always reports "avctNoError".
        		response.put("avctSessionStatus","avctNoError");
        		response.put("UMGPassthroughUMIQIp", DUMMY_UMIQ_IP);
                response.put("AvctType","avctKvm");
        		// The value is the string "true" or "false" returned by the appliance query, not a
        		// Boolean.
        		response.put("PluginSupportsHTML5Processing", checkUnitHTML5ViewerSupport(controllerMap));
        		response.put("AvctUser","");
        		// Autoboxed to Integer 1, the same value the pre-authorization branch uses when
        		// the reply has no preemption level.
        		response.put("AvctPreemptionLevel",1);

        		Map channels = new HashMap();
                Map channelKM = new HashMap();
                Map channelVideo = new HashMap();
                Map channelVM = new HashMap();
                
                // All three channels use fixed port 4206; key/mouse and video are flagged
                // encrypted and virtual media is not.
                channelKM.put("avctSessionChannelPort", 4206);
                channelKM.put("avctSessionChannelEncrypted", true);
                
                channelVideo.put("avctSessionChannelPort", 4206);
                channelVideo.put("avctSessionChannelEncrypted", true);

                channelVM.put("avctSessionChannelPort", 4206);
                channelVM.put("avctSessionChannelEncrypted", false);
                
                channels.put("avctSessionChannelKM", channelKM);
                channels.put("avctSessionChannelVideo", channelVideo);
                channels.put("avctSessionChannelVirtualMedia", channelVM);
                
                // Add the channel map to the response map
                response.put("avctSessionChannel", channels);
        	}
        }
        // else not toolSetup or PreAuth
        return response;
    }
    
    /**
     * This method queries the appliance to check for HTML5 viewer support
     */
    private String checkUnitHTML5ViewerSupport(Map controllerMap) {
        // "false" is returned unless the appliance value is exactly "enabled"; it is also returned
        // on any failure to connect or query.
        String szResponse = "false";
 
        PluginAsmpConnection conn = new PluginAsmpConnection();
        try {
        	
        	conn.openConnection(controllerMap);
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            
            HashSet set = new HashSet();
            set.add("dsApplianceHTML5ViewerSupport");

            // Only the single HTML5 viewer support variable is requested through the ASMP session
            // opened on the controller map.
            MibMap mm = ama.get(set);
            
            // Any exception from the query or from this comparison is caught below and gives
            // "false".
            if (mm.get("dsApplianceHTML5ViewerSupport").equals("enabled"))
            {
            	Trace.logInfo("checkUnitHTML5ViewerSupport", "HTML5 viewer supported and enabled");
            	szResponse = "true"; // success key
            }
            else
            {
            	Trace.logInfo("checkUnitHTML5ViewerSupport", "HTML5 viewer supported but disabled");
            }
        } catch (Exception e1) {
        	Trace.logInfo("checkUnitHTML5ViewerSupport", "No HTML5 viewer support for this unit");
            // Returning from the catch still runs the finally block, so the connection is closed
            // on this path too.
            return szResponse;
        } finally {
            try { conn.closeConnection(); } catch(Exception e) {}
        }
        return szResponse;
    }
    
    /**
     * Generate the ADSAP certificate
     * @param kp key pair
     * @param targetUnit user-side defined unit to be redirected
     * @param propertiesMap user, mode, type, preemption info
     * @param connectionsList list of a side connections
     */
    private X509Certificate generateAdsapCertificate(KeyPair kp, Unit targetUnit, Map propertiesMap, List connectionsList)
    				throws DSViewException {

        // Here we need to allocate the space for the data to be filled into and passed back
        HashMap map = new HashMap();
        // The preemption value is stringified by concatenation, so an absent value is stored as
        // the text "null".
        map.put("1.3.6.1.4.1.10418.6.1.2", ""+propertiesMap.get("avctToolSetupPreemption"));

        String szMode = "NORMAL";
        // The mode must be non-null. Matching is case-insensitive, and several host modes share
        // one value (for example "avctShareNonExclusive" and "avctShare" both give "SHARE"). An
        // unrecognised mode stays "NORMAL".
        String mode = (String)propertiesMap.get("avctToolSessionMode");
        if(mode.equalsIgnoreCase("avctStealth")) {
        	szMode = "STEALTH";
        } else if(mode.equalsIgnoreCase("avctScan")) {
        	szMode = "SCAN";
        } else if(mode.equalsIgnoreCase("avctExclusive")) {
        	szMode = "EXCLUSIVE";
        } else if(mode.equalsIgnoreCase("avctPreemptNonExclusive")) {
        	szMode = "PREEMPT";
        } else if(mode.equalsIgnoreCase("avctPreemptExclusive")) {
            szMode = "PREEMPT_EXCLUSIVE";
        } else if(mode.equalsIgnoreCase("avctShare")) {
            szMode = "SHARE";
        } else if(mode.equalsIgnoreCase("avctShareNonExclusive")) {
            szMode = "SHARE";
        } else if(mode.equalsIgnoreCase("avctPassive")) {
            szMode = "PASSIVE";
        } else if(mode.equalsIgnoreCase("avctSharePassiveNonExclusive")) {
            szMode = "PASSIVE";
        } else if(mode.equalsIgnoreCase("avctPassiveShare")) {
            szMode = "SHARE_PASSIVE";
        } else if(mode.equalsIgnoreCase("avctForceShare")) {
            szMode = "SHARE_FORCE";
        } else if(mode.equalsIgnoreCase("avctPassiveForceShare")) {
            szMode = "SHARE_PASSIVE_FORCE";
        }
        
        map.put("1.3.6.1.4.1.10418.6.1.3", szMode);
        map.put("1.3.6.1.4.1.10418.6.1.4", "300");

        String rights = (String)propertiesMap.get("avctToolSetupRights");
        String szRole = "USER";
        // Controller admin rights give "APPLIANCE ADMIN", user admin rights give "USER ADMIN", and
        // any other rights value gives "USER".
        if(rights.equalsIgnoreCase("avctRightControllerAdmin")) {
        	szRole = "APPLIANCE ADMIN";
        } else if (rights.equalsIgnoreCase("avctRightUserAdmin")) {
        	szRole = "USER ADMIN";
        }
        map.put("1.3.6.1.4.1.10418.6.1.5", szRole);

        String type = (String)propertiesMap.get("avctToolSessionType");
        // A native session leaves the type entry out entirely. Other types map kvm to "VIDEO" and
        // vm to "VIRTUAL_MEDIA"; any other non-native value, for example "avctFoo", is stored as
        // "NATIVE".
        if(!type.equalsIgnoreCase("avctNative")) {
            String szType = "NATIVE";

            if(type.equalsIgnoreCase("avctKvm")) {
                szType = "VIDEO";
            } else if(type.equalsIgnoreCase("avctVm")) {
                szType = "VIRTUAL_MEDIA";
            }
            map.put("1.3.6.1.4.1.10418.6.1.6", szType);
        }

        List<UnitConnection> unitConnections = targetUnit.getUserSideUnitMappings();
        UnitConnection targetConnection = null;
        
        // Picks the first of the target's user-side mappings whose "AvctOid" equals that of any
        // listed A-connection. The labelled break exits both loops at the first match, so the
        // order of the target's mappings decides ties.
        overloop: for (UnitConnection uc : unitConnections) {
        	for (Iterator iter = connectionsList.iterator(); iter.hasNext();) {
        		Map aconn = (Map) iter.next();
        		if (aconn.get("AvctOid").equals(uc.getEntityMap().get("AvctOid"))) {
        			targetConnection = uc;
        			break overloop;
        		}
        	}
        }
        
        if (targetConnection == null) {
        	// this is unexpected
        	String szErrMsg = "Unable to find connection for the target " + targetUnit.getName();
        	Trace.logInfo(TRACE_CONTEXT, "generateAdsapCertificate: " + szErrMsg);
        	throw new DSViewException(szErrMsg);
        }
        
        // now we have a uc that coorelates to the selected aconn

        Unit cu = targetConnection.getUserSideUnit();
        // By default the path holds just the matched connection.
        ConnectionPath connectionPath = new ConnectionPath(targetConnection);
        
        // When the next unit up is not an appliance, its first user-side mapping is placed ahead
        // of the target connection, giving a two-hop path; any further mappings of that unit are
        // ignored.
        if(!cu.isAppliance()) {
        	unitConnections = cu.getUserSideUnitMappings();
        	
            if(cu != null && !unitConnections.isEmpty()) {
                UnitConnection unitSideConnection = unitConnections.get(0);
                connectionPath = new ConnectionPath(unitSideConnection , targetConnection);
            }
        }
        	
        // populate the rest of the map with the appropriate virtual URI branch ids
        int nIdx = 128;
        // Connection ids along the path fill consecutive numbered entries from 128 upward, and
        // null or empty ids use no index. For example, ids "3", "" and "7" give entry 128 = "3"
        // and entry 129 = "7".
        for(Iterator iter = connectionPath.iterator(); iter.hasNext();)
        {
            UnitConnection uc = (UnitConnection)iter.next();
            if(!uc.isConnectionIdNull()) {
                String szId = uc.getConnectionId();
                if (szId != null && szId.length() > 0) {
                    map.put("1.3.6.1.4.1.10418.6.1." + nIdx, szId);
                    nIdx++;
                }
            }
        }

        // Generate the self-signed certificate
        // Escape the DN special characters in the user name with a '\'
        String escUserName = ((String) propertiesMap.get("avctToolSetupUser")).replaceAll("[ #\\\\+,\"<>;]", "\\\\$0");

        m_addOnObject.getDSViewInterface().getUtilityService();
        // The subject is the escaped user name, for example "a,b" becomes "CN=a\,b". The
        // certificate is signed with the private half of the same key pair that performToolSetup
        // returns, and the attribute map built above is passed to the generator.
        X509Certificate cert = PKIHelper.generateSignedCertificate("CN=" + escUserName, kp, kp.getPrivate(), map, "SHA512WithRSA");
        try {
        	cert.checkValidity();
        } catch(Exception ex) {
        	// validity is not enforced here
        }

        return(cert);
    }
    
	@Override
	public List getToolList(Map applianceInfo, Map targetInfo) {
		List toolList = Collections.EMPTY_LIST;
		
		// Both "AvctOid" values must be Long. They are compared as strings, and equal ids mean the
		// request is for the appliance itself.
		String applianceOid = ((Long)applianceInfo.get("AvctOid")).toString();
		String targetOid = ((Long)targetInfo.get("AvctOid")).toString();

		if(applianceOid.equals(targetOid)) {
			toolList = getApplianceTools();
		} else {
			toolList = getTargetTools(targetInfo);
		}

		return toolList;
	}
	
	/**
	 * The shared immutable empty list is returned, so the appliance gets no tools and callers
	 * cannot add to the result.
	 */
	private List getApplianceTools() {
		List applianceList = Collections.EMPTY_LIST;
		return applianceList;
	}
	
	private List getTargetTools(Map targetMap) {
		List viewerMaps = new ArrayList();
		
        // One identical viewer entry is added for each A-connection whose "AvctType" is non-null.
        // A missing connection list yields an empty, modifiable list.
        List conns = (List)targetMap.get("AvctAConnections");
        if(conns != null)
        {
        	for (Iterator iter = conns.iterator(); iter.hasNext();)
            {
                Map conn = (Map) iter.next();
                String szConnType = (String) conn.get("AvctType");
                if (szConnType != null)
                {
                	Map kvmViewerMap = new HashMap();
                	kvmViewerMap.put("AvctClassification", "avctNmmToolData");
                	kvmViewerMap.put("avctToolRedirect", new AvctKvmRedirection());
                	kvmViewerMap.put("avctTool", "myViewer");
                	viewerMaps.add(kvmViewerMap);
                }
            }
        }
        return viewerMaps;
	}
	
	/*
	 * returns Video encryption and Virtual Media encryption booleans
	 * 
	 */
    private Map getEncryptionLevelsByChannel(PluginAsmpConnection conn)
    {
        // The result always holds both "video" and "virtualMedia" keys on every path.
        Map mapEncryptionLevelsByChannel = new HashMap();

        try {
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());

            // Both flags start FALSE, so a null MibMap leaves both FALSE; the catch path instead
            // reports video TRUE.
            Boolean bVideoIsEncrypted = Boolean.FALSE;
            Boolean bVmIsEncrypted = Boolean.FALSE;

            HashSet set = new HashSet();
            set.add("dsVideoEncryptionTableControl[]");
            set.add("dsVirtualMediaEncryptionTableControl[]");

            MibMap mm = ama.get(set);

            if (mm != null)
            {
                // see if any of the video/virtual media connections is encrypted
                // four possible connections
                for(int i = 1; i <=4; i ++)
                {
                    // Rows 1 to 4 are checked, and one "enabled" row is enough to flag its
                    // channel; for example, only video row 3 enabled gives video TRUE and virtual
                    // media FALSE. A missing row makes toString throw, which leads to the defaults
                    // in the catch.
                    if(mm.get("dsVideoEncryptionTableControl[" + i + "]").toString().equals("enabled"))
                    {
                        bVideoIsEncrypted = Boolean.TRUE;
                    }
                    if(mm.get("dsVirtualMediaEncryptionTableControl[" + i + "]").toString().equals("enabled"))
                    {
                        bVmIsEncrypted = Boolean.TRUE;
                    }
                }
                Trace.logInfo("KelpiePluginToolInterface:getEncryptionLevelsByChannel", "VideoEncryption = " + bVideoIsEncrypted.toString() + ", " + "VMedia Encryption = " + bVmIsEncrypted.toString());
            }
            else
            {
                Trace.logError("KelpiePluginToolInterface:getEncryptionLevelsByChannel", "Failed To Get Encryption States");
            }
            mapEncryptionLevelsByChannel.put("video", bVideoIsEncrypted);
            mapEncryptionLevelsByChannel.put("virtualMedia", bVmIsEncrypted);
            
        } catch(Exception e) {
            // the default encryption states are returned
            Trace.logError("KelpiePluginToolInterface", "getEncryptionLevelsByChannel: Failed To Get Encryption States", e);
            // These defaults match the video and virtual media values performToolSetup falls back
            // to when the whole channel read fails.
            mapEncryptionLevelsByChannel.put("video", Boolean.TRUE);
            mapEncryptionLevelsByChannel.put("virtualMedia", Boolean.FALSE);
        }

        return mapEncryptionLevelsByChannel;
    }
	
	
}
