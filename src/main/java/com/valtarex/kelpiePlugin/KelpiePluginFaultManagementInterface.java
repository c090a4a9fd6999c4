/*
 * Builds status and session maps for a unit from MIB table reads and NMM feature calls. For a unit
 * entity or a trap that names one, getStatusInformation reads the rip and server tables and asks
 * the Status feature for per-connection status. getConnectionMap then files each ConnectionStatus
 * under a relationship id made from port, type and identifier strings. getSessionInformation asks
 * the Session feature for a target's sessions and turns each into an id plus attribute map through
 * getSessionsAtributesMap, while disconnectSession hands the session map to the Session feature.
 * Trap configuration is not supported.
 */
package com.valtarex.kelpiePlugin;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.nmms.interfaces.SessionFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.interfaces.StatusFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.model.ConnectionStatus;
import com.valtarex.kelpiePlugin.nmms.model.Session;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.model.UnitSessionStatus;
import com.valtarex.kelpiePlugin.nmms.model.UnitStatus;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * @file: KelpiePluginFaultManagementInterface.java
 * 
 * @Description
 * Implements the following methods of the FaultManagementInterface interface:
 * configureTraps, getConfigurableTraps, getStatusInformation,
 * getSessionInformation and disconnectSession.
 */
public class KelpiePluginFaultManagementInterface implements FaultManagementInterface,
        DSViewConstantsInterface {
	/**
	 * Context tag given to every Trace call in this class, so its log lines can be filtered
	 * together.
	 */
	public static final String TRACE_CONTEXT = "kelpiePluginFaultManagementInterface";
	/**
	 * Add-on passed in by the constructor and held for the life of this instance.
	 */
	private KelpiePlugAddOn m_pluginIFace;
	private static int m_StatusCounter = 0;

	public KelpiePluginFaultManagementInterface(KelpiePlugAddOn pluginIFace) {
		m_pluginIFace = pluginIFace;
	}

	/**
	 * Any call fails with UnsupportedOperationException, which is unchecked and so is not wrapped
	 * in a DSViewException.
	 */
	public List getConfigurableTraps(Map securityContext) throws DSViewException {
	    throw new UnsupportedOperationException("Not supported yet.");
	}

    	public void configureTraps(Map securityContext, List traps) throws DSViewException {
	    throw new UnsupportedOperationException("Not supported yet.");
	}

    	/**
    	 * This overload throws DSViewException code 1005 unconditionally, so status is only
    	 * available through the single-map overload.
    	 */
    	public Map getStatusInformation(Map entityMap, List connList) throws DSViewException {
		throw new DSViewException(1005);
	}

	/**
	 * Handles two entity kinds: an avctUnit entity serves directly as the unit map, while an
	 * avctTrap entity with a non-null AvctSpecificId carries its unit under AvctUnit. Any other
	 * classification, or a trap without a specific id, returns an empty map. A null
	 * AvctClassification throws NullPointerException at the first equals call.
	 */
	public Map getStatusInformation(Map entityMap) throws DSViewException {

		Map mapStatusData = new HashMap();
		String szClassification = (String)entityMap.get("AvctClassification");
		Integer szSpecificId = (Integer)entityMap.get("AvctSpecificId");
		if (szClassification.equals("avctUnit")) {
			UnitStatus uStatus = null;
			Map ripInfo = null;
			Map spcInfo = null;
			Map serverInfo = null;
			try {
				Unit unit = new Unit(entityMap);
				Trace.logInfo(TRACE_CONTEXT, "getStatusInformation() entered for unit, ip address: " + unit.getIpAddress());

				// get mib data needed for status
				ArrayList vars = new ArrayList();
				// These five rip columns feed both the Status feature and isLevelTwoRip, which
				// searches the row lists of ripInfo for a rip id and the level-two marker.
				vars.add("RipInputPort[]");
				vars.add("RipId[]");
				vars.add("RipSwitchChan[]");
				vars.add("RipConnLvl[]");
				vars.add("RipInterfaceType[]");
				ripInfo = PluginAsmpHelper.getMibTableData(entityMap,vars);

				// get connection status
				StatusFeatureInterface sfi =(StatusFeatureInterface)(unit.getNmm().getFeatureInterface("Status"));
				uStatus = sfi.getStatusInformation(unit, ripInfo);
			
				// A server table failure is only logged: serverInfo stays null and status is still
				// returned.
				try {
					vars = new ArrayList();
					vars.add("ServerRipId[]");
					vars.add("ServerPath[]");
					serverInfo = PluginAsmpHelper.getMibTableData(entityMap,vars);
				} catch (Exception exc) {
					Trace.logError(TRACE_CONTEXT,"getStatusInformation - servers", exc);
				}
			}
			catch (NmmOperationException noe) {
				// Both catch paths log and rethrow as DSViewException with the same message and
				// cause; only the log text differs, which shows whether the Status feature or an
				// earlier step failed.
				Trace.logError(TRACE_CONTEXT, "getStatusInformation - sfi", noe);
				throw new DSViewException(noe.getMessage(), noe);
			}
			catch (Exception e) {
				Trace.logError(TRACE_CONTEXT, "getStatusInformation - getMibData", e);
				throw new DSViewException(e.getMessage(), e);
			}

			// add status of the unit
			mapStatusData.put("avctRoot", getStatusMap("avctResponding", null, "avctOn"));
                
			// add status of target and connections, if any
			Map addStatusData = getConnectionMap(uStatus, ripInfo, spcInfo, serverInfo);
			// Connection keys all begin with avctRoot followed by |, so putAll cannot replace the
			// plain avctRoot entry.
			mapStatusData.putAll(addStatusData);
		} else if (szClassification.equals("avctTrap") && szSpecificId != null) { 
			String ipAddress = (String)entityMap.get("AvctAddress");
			// When AvctAddress is missing, the agent address is written back into the caller's
			// entityMap, so the caller sees the change after this returns.
			if (ipAddress == null) {
				ipAddress = (String)entityMap.get("AvctAgentAddress");
				// store the agent address as the entity address
				entityMap.put("AvctAddress", ipAddress);
			}
			Trace.logInfo(TRACE_CONTEXT, "getStatusInformation() entered for trap, ip address: " + ipAddress);
			UnitStatus uStatus = null;
			Map ripInfo = null;
			Map spcInfo = null;
			Map serverInfo = null;
			try {
				// Unlike the unit branch, the Unit and both MIB reads use the nested AvctUnit map,
				// not the trap map itself.
				Map unitMap = (Map)entityMap.get("AvctUnit");
				Unit unit = new Unit(unitMap);

				// get mib data needed for status
				ArrayList vars = new ArrayList();
				vars.add("RipInputPort[]");
				vars.add("RipId[]");
				vars.add("RipSwitchChan[]");
				vars.add("RipConnLvl[]");
				vars.add("RipInterfaceType[]");
				ripInfo = PluginAsmpHelper.getMibTableData(unitMap,vars);

				// get connection status
				StatusFeatureInterface sfi =(StatusFeatureInterface)(unit.getNmm().getFeatureInterface("Status"));
				uStatus = sfi.getStatusInformation(unit,ripInfo);
				
				try {
					vars = new ArrayList();
					vars.add("ServerRipId[]");
					vars.add("ServerPath[]");
					serverInfo = PluginAsmpHelper.getMibTableData(unitMap,vars);
				} catch (Exception exc) {
					Trace.logError(TRACE_CONTEXT,"getStatusInformation - servers", exc);
				}
			}
			catch (NmmOperationException noe) {
				Trace.logError(TRACE_CONTEXT, "getStatusInformation - sfi", noe);
				throw new DSViewException(noe.getMessage(), noe);
			}
			catch (Exception e) {
				Trace.logError(TRACE_CONTEXT, "getStatusInformation - getMibData", e);
				throw new DSViewException(e.getMessage(), e);
			}

			// add status of the unit
			mapStatusData.put("avctRoot", getStatusMap("avctResponding", null, "avctOn"));
                
			// add status of target and connections, if any
			Map addStatusData = getConnectionMap(uStatus, ripInfo, spcInfo, serverInfo);
			mapStatusData.putAll(addStatusData);

			Trace.logInfo(TRACE_CONTEXT, "getStatusInformation() returning for trap, ip address: " + ipAddress);

		}

		return mapStatusData;
	}

        /**
         * Adds one entry per ConnectionStatus, keyed by relationship id. A cascade of 0 marks a
         * direct connection: a level-two rip becomes a port-only element, otherwise the rip id is
         * the identifier. For example, port 3 and rip R1 give avctRoot|3,avctKvm,R1. A non-zero
         * cascade produces a two-element id. Connections that yield the same id collapse into one
         * entry, and the later one wins.
         */
        protected Map getConnectionMap(UnitStatus uStatus, Map ripInfo, Map spcInfo, Map serverInfo) {

		Map connMap = new HashMap();
                // uStatus and its connection list must be non-null here, or this line throws
                // NullPointerException.
                List conns = uStatus.getConnectionStatusList();
                Iterator connIter = conns.listIterator();
                while (connIter.hasNext()) {
                        ConnectionStatus cs = (ConnectionStatus)connIter.next();
			if (cs.getCascade() == 0) {
				if (isLevelTwoRip(ripInfo, cs.getRip())) {
					addLevel2Cascade(cs, connMap);
				} else {
					// add single target
					addServer(cs, connMap, ripInfo);
				}
			} else {
				// add abstract connection
				addCascadeTarget(cs, connMap);
			}
                }

                return connMap;
        }

	/**
	 * Uses the first row list in ripInfo that contains the rip id, and returns true only if that
	 * same list also holds the resource value for data.symbols.RipConnLvl.levelTwo. No matching
	 * row, or an empty map, gives false. Every value must be an ArrayList, or the cast throws
	 * ClassCastException.
	 */
	private boolean isLevelTwoRip(Map ripInfo, String szRipId) {
		ResourceHandler rh = ResourceHandler.getInstance();
		Iterator iter = ripInfo.values().iterator();
		while (iter.hasNext()) {
			ArrayList al = (ArrayList)iter.next();
			if (al.contains(szRipId)) {
				return (al.contains(rh.getResource("data.symbols.RipConnLvl.levelTwo")));
			}
		}
		return false;
	}

	private void addServer(ConnectionStatus cs, Map connMap, Map ripInfo) {

		// The element id joins port, type and rip id, so port 5 with rip R7 is stored under
		// avctRoot|5,avctKvm,R7.
		String szConnectionAendPort = "" + cs.getPort();
		String szConnectionType = getConnectionType(ripInfo, cs.getRip());
		String szConnectionIdentifier = cs.getRip();
		String szConnectionElementId = 
			getConnectionElementId(szConnectionAendPort, szConnectionType, szConnectionIdentifier);
		String szElementRelationshipId = getSingleConnectionElementRelationshipId(szConnectionElementId);

		Map sessionStatusMap = getSessionStatusMap(cs);
		String szPowerStatus = getConnectionPowerStatus(cs);
		Map connectionStatusMap = getStatusMap("avctResponding", sessionStatusMap, szPowerStatus);

		connMap.put(szElementRelationshipId, connectionStatusMap);

	}

	/**
	 * The identifier is left empty, so port 2 yields avctRoot|2,avctKvm, ending in a trailing
	 * comma.
	 */
	private void addLevel2Cascade(ConnectionStatus cs, Map connMap) {
		String szConnectionAendPort = "" + cs.getPort();
		String szConnectionType = "avctKvm";
		String szConnectionIdentifier = "";
		String szConnectionElementId = 
			getConnectionElementId(szConnectionAendPort, szConnectionType, szConnectionIdentifier);
		String szElementRelationshipId = getSingleConnectionElementRelationshipId(szConnectionElementId);
            		
		Map sessionStatusMap = getSessionStatusMap(cs);
		String szPowerStatus = getConnectionPowerStatus(cs);
		Map connectionStatusMap = getStatusMap("avctResponding", sessionStatusMap, szPowerStatus);
		connMap.put(szElementRelationshipId, connectionStatusMap);

	}

	/**
	 * Builds two elements: the first holds the port and rip id, and the second uses the cascade
	 * number as both port and identifier. For example, port 4, rip R2 and cascade 9 give
	 * avctRoot|4,avctKvm,R2|9,avctKvm,9. getSessionsAtributesMap builds the same shape for
	 * sessions that have a switch channel.
	 */
	private void addCascadeTarget(ConnectionStatus cs, Map connMap) {

                        // target port address A
                        String szConnectionAendPort1 = "" + cs.getPort();
                        // target type A
                        String szConnectionType1 = "avctKvm";
                        // target identifier A
                        String szConnectionIdentifier1 = cs.getRip();
                        // target connection element id A
                        String szConnectionElementId1 = getConnectionElementId(szConnectionAendPort1, szConnectionType1, szConnectionIdentifier1);
            
                        // target port address B
                        String szConnectionAendPort2 = "" + cs.getCascade();
                        // target type B
                        String szConnectionType2 = "avctKvm";
                        // target identifier B
                        String szConnectionIdentifier2 = "" + cs.getCascade();
                        // target connection element id B
                        String szConnectionElementId2 = getConnectionElementId(szConnectionAendPort2, szConnectionType2, szConnectionIdentifier2);

                        String szElementRelationshipId = getDoubleConnectionElementRelationshipId(szConnectionElementId1, szConnectionElementId2);


                Map sessionStatusMap = getSessionStatusMap(cs);
		String szPowerStatus = getConnectionPowerStatus(cs);
		Map connectionStatusMap = getStatusMap("avctResponding", sessionStatusMap, szPowerStatus);
		connMap.put(szElementRelationshipId, connectionStatusMap);

	}

	/**
	 * The first element has a single-space identifier, and the second takes its port from the
	 * server path through getCascadeSwitchPortNumber. For example, port 1, rip R3 and path a-6
	 * give avctRoot|1,avctKvm, |6,avctKvm,R3. serverInfo must be non-null here.
	 */
	private void addLevel2Server(ConnectionStatus cs, Map connMap, Map ripInfo, Map serverInfo) {

		String szConnectionAendPort1 = "" + cs.getPort();
				String szConnectionType1 = "avctKvm";
				String szConnectionIdentifier1 = " ";
				String szConnectionElementId1 =
					getConnectionElementId(szConnectionAendPort1, szConnectionType1, szConnectionIdentifier1);
            			
				String szConnectionAendPort2 = "" + getCascadeSwitchPortNumber(serverInfo, cs.getRip());
				String szConnectionType2 = getConnectionType(ripInfo, cs.getRip());
				String szConnectionIdentifier2 = cs.getRip();
				String szConnectionElementId2 =
					getConnectionElementId(szConnectionAendPort2, szConnectionType2, szConnectionIdentifier2);

				String szElementRelationshipId =
					getDoubleConnectionElementRelationshipId(szConnectionElementId1, szConnectionElementId2);


		Map sessionStatusMap = getSessionStatusMap(cs);
		String szPowerStatus = getConnectionPowerStatus(cs);
		Map connectionStatusMap = getStatusMap("avctResponding", sessionStatusMap, szPowerStatus);
		connMap.put(szElementRelationshipId, connectionStatusMap);

	}

	/**
	 * Reduces the sessions to at most one state per type: type 2 writes avctKvm and type 3 writes
	 * avctVm. Status 2 maps to avctActive, 4 to avctBlocked and any other value to avctIdle. A
	 * later session of the same type overwrites an earlier one, and other types are skipped.
	 */
	private Map getSessionStatusMap(ConnectionStatus cs) {
		HashMap sessionStatus = new HashMap();
		Iterator iter = cs.getSessions().iterator();
		while(iter.hasNext()) {
			ConnectionStatus.SessionInfo si = (ConnectionStatus.SessionInfo)iter.next();
			switch (si.getType()) {
				case 2: if (si.getStatus() == 2) {
							sessionStatus.put("avctKvm", "avctActive");
						} else if (si.getStatus() == 4) {
							sessionStatus.put("avctKvm", "avctBlocked");
						} else {
							sessionStatus.put("avctKvm", "avctIdle");
						}
						break;
				case 3: if (si.getStatus() == 2) {
							sessionStatus.put("avctVm", "avctActive");
						} else if (si.getStatus() == 4) {
							sessionStatus.put("avctVm", "avctBlocked");
						} else {
							sessionStatus.put("avctVm", "avctIdle");
						}
						break;
				default:
						break;
			}
		}
		// When no type 2 or 3 session was seen, an idle KVM entry is added, so the returned map is
		// never empty.
		if (sessionStatus.isEmpty()) {
			sessionStatus.put("avctKvm", "avctIdle");
		}
		return sessionStatus;
	}

	/**
	 * Both unit and connection entries use this shape; the session map may be null, as it is for
	 * the unit root.
	 */
	private Map getStatusMap(String szOperationalStatus, Map mapSessionStatusByType, String szPowerStatus) {
		Map map = new HashMap();
		map.put("AvctOperationalStatus", szOperationalStatus);
		map.put("avctSessionStatus", mapSessionStatusByType);
		map.put("AvctPowerStatus", szPowerStatus);
		return map;
	}

        /**
         * Power values 2 and 4 count as on; every other value, 0 included, reports avctOff.
         */
        private String getConnectionPowerStatus(ConnectionStatus cs) {
                if (cs.getPowerStatus() == 2 || cs.getPowerStatus() == 4) {
			return "avctOn";
		}
		return "avctOff";
        }

        /**
         * Fields are joined with commas exactly as given; the relationship-id builders below then
         * join elements with |.
         */
        private String getConnectionElementId(String szConnectionAendPort, String szConnectionType, String szConnectionIdentifier) {
		return (szConnectionAendPort + "," + szConnectionType + "," + szConnectionIdentifier);
        }

        private String getSingleConnectionElementRelationshipId(String szConnectionElementId) {
            return ("avctRoot" + "|" + szConnectionElementId);
        }

        private String getDoubleConnectionElementRelationshipId(String szConnectionElementId1, String szConnectionElementId2) {
            return ("avctRoot" + "|" + szConnectionElementId1 + "|" + szConnectionElementId2);

        }

        /**
         * Ignores both arguments and returns avctKvm for every rip.
         */
        private String getConnectionType(Map ripInfo, String szRipId) {
                return "avctKvm";
        }

        /**
         * Takes the first server row list containing the rip id, reads its element at index 1 as a
         * path, splits it on dashes and parses the second segment, so a-12-b yields 12. No match
         * returns 0. A path without a dash throws ArrayIndexOutOfBoundsException, and a
         * non-numeric segment throws NumberFormatException.
         */
        private int getCascadeSwitchPortNumber(Map serverInfo, String szRipId) {
                int SERVER_PATH_INDEX = 1;
                Iterator iter = serverInfo.values().iterator();
                while (iter.hasNext()) {
                        ArrayList al = (ArrayList)iter.next();
                        if (al.contains(szRipId)) {
                                String serverPath = (String)al.get(SERVER_PATH_INDEX);
                                String[] segments = serverPath.split("-");
                                return Integer.parseInt(segments[1]);
                        }
                }
                return 0;
        }


	/**
	 * Only avctUnit controllers are queried; any other classification gets an empty map with no
	 * AvctList. The target is addressed by the Long AvctOid in entityMap, so a missing oid throws
	 * NullPointerException, which is not wrapped in DSViewException.
	 */
	public Map getSessionInformation(Map controllerMap, Map entityMap)
			throws DSViewException {
		
		Map sessionData = new HashMap();
		List listSessions = new ArrayList();
		String szClassification = (String)controllerMap.get("AvctClassification");
		if (szClassification.equals("avctUnit")) {

			UnitSessionStatus uss = null;
			try {
				Unit unit = new Unit(controllerMap);
				Unit target = new Unit(unit.getNmm(), ((Long)entityMap.get("AvctOid")).longValue());
				SessionFeatureInterface sfi = (SessionFeatureInterface)(unit.getNmm().getFeatureInterface("Session"));
				uss = sfi.getSessionInformation(unit, target);
			}
			catch (NmmOperationException noe) {
				Trace.logError(TRACE_CONTEXT, "disconnectSession - sfi", noe);
				throw new DSViewException(noe.getMessage(), noe);
			}
                
			// Each session becomes one AvctList entry, in the order the Session feature returned
			// them.
			ListIterator<Session> sessionIter = uss.getSessions().listIterator();
			
			while (sessionIter.hasNext()) {
				Session session = (Session)sessionIter.next();
				listSessions.add(getSessionsAtributesMap(session));
			}
			
			sessionData.put("AvctList", listSessions);
		}
		
		return sessionData;
	}

	/**
	 * Builds an entity id in the same form as the status connection ids. A non-zero switch channel
	 * adds a second element, so port 4, rip R2 and channel 9 give
	 * avctRoot|4,avctKvm,R2|9,avctKvm,9. A null or zero channel gives avctRoot|4,avctKvm,R2, and
	 * AvctSwitchPort then holds 0.
	 */
	public Map getSessionsAtributesMap(Session session) {
			int channel = 0;
			Integer ssc = session.getSwitchChannel();
			if (ssc != null) {
				channel = ssc.intValue();
			}
			String entity = "";
			if (channel != 0) {
				entity = "avctRoot" + "|" + session.getPort().toString() + "," + "avctKvm" + "," + session.getRip() + "|" + channel + "," + "avctKvm" + "," + channel; 
			} else {
				entity = "avctRoot" + "|" + session.getPort().toString() + "," + "avctKvm" + "," + session.getRip(); 
			}
			Map mapSessionInfo = new HashMap();
			// AvctId is the session index as a string, while the other attributes hold the
			// session's values as returned.
			mapSessionInfo.put("AvctId", ""+session.getSessionIndex());
			mapSessionInfo.put("AvctPort", session.getPort());
			mapSessionInfo.put("AvctSwitchPort", new Integer(channel));
			mapSessionInfo.put("AvctUser", session.getUserName());
			mapSessionInfo.put("AvctIpAddress", session.getClientAddress());
			mapSessionInfo.put("AvctPreemptionLevel", session.getPreemptionLevelObject());
			mapSessionInfo.put("AvctOwner", session.getOwner());
			long t = (new Date()).getTime();
			t -= session.getStartDate().getTime() * 1000;
			// AvctStartTime stores the raw millisecond value from getStartDate.
			mapSessionInfo.put("AvctStartTime", new Long(session.getStartDate().getTime()));
			if (session.getOwner() != null) {
				mapSessionInfo.put("AvctOwner", session.getOwner());
			}
			// The first matching test wins. A virtualMedia session type is checked before any mode
			// text, then substrings in the order exclusive, active, passive, scanning and stealth,
			// with avctNormal as the fallback. A mode containing both exclusive and active
			// therefore maps to avctExclusive.
			String sessionMode = session.getMode();
			if (session.getSessionType().equals("virtualMedia")) {
				mapSessionInfo.put("AvctType", "avctVm");
				mapSessionInfo.put("AvctMode", "avctVirtualMedia");
			} else if (sessionMode.indexOf("exclusive") >= 0) {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctExclusive");
			} else if (sessionMode.indexOf("active") >= 0) {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctShare");
			} else if (sessionMode.indexOf("passive") >= 0) {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctPassive");
			} else if (sessionMode.indexOf("scanning") >= 0) {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctScan");
			} else if (sessionMode.indexOf("stealth") >= 0) {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctStealth");
			} else {
				mapSessionInfo.put("AvctType", "avctKvm");
				mapSessionInfo.put("AvctMode", "avctNormal");
			}
			// avctId holds the entity id, and AvctAttributes holds the field map built above.
			Map sessionMap = new HashMap();
			sessionMap.put("avctId", entity);
			sessionMap.put("AvctAttributes", mapSessionInfo);
			return sessionMap;
	}

	/**
	 * The Session feature gets the controller unit and the session map, with null in the target
	 * position, so targetMap does not affect the result.
	 */
	public void disconnectSession(Map controllerMap, Map targetMap, Map sessionMap) 
			throws DSViewException {
		
		try {
			Unit unit = new Unit(controllerMap);
			SessionFeatureInterface sfi = (SessionFeatureInterface)(unit.getNmm().getFeatureInterface("Session"));
			sfi.disconnectSession(unit, null, sessionMap);
		}
		catch (NmmOperationException noe) {
			Trace.logError(TRACE_CONTEXT, "disconnectSession - sfi", noe);
			throw new DSViewException(noe.getMessage(), noe);
		}
	}
}
