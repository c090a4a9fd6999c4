package com.valtarex.kelpiePlugin.nmms.status;

import com.valtarex.kelpiePlugin.nmms.interfaces.StatusFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.model.ConnectionStatus;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.model.UnitStatus;
import com.valtarex.kelpiePlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.kelpiePlugin.services.Nmm;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.kelpiePlugin.utils.PluginUtils;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.asmp.AsmpSnmpHelper;
import com.valtarex.protocols.asmp.AsmpSnmpResponse;
import com.valtarex.protocols.snmp.VarBind;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;

public class KelpieStatusSupport implements StatusFeatureInterface
{

    private static final String TRACE_CONTEXT = "KelpieStatusSupport";

    private static final String AGG_SERVER_STATUS_OID = "1.3.6.1.4.1.10418.18.2.1.20.0";

    private static final int MINIMUM_SPC_PORT_INDEX = 100;

    private static final int DASH_POSITION = 6;

    private static final int AGG_STATUS_ENTRY_SESSION_POWER_KVM_STATUS_OFFSET = 8;

    private static final int AGG_STATUS_ENTRY_VM_STATUS_OFFSET = 9;

    private static final int POWER_STATUS_OFF = 1;

    private static final int POWER_STATUS_ON = 2;

    private static final int SESSION_STATUS_IDLE = 1;

    private static final int SESSION_STATUS_ACTIVE_VIEWER = 2;

    private static final int SESSION_STATUS_ACTIVE_VM = 2;

    private static final int SESSION_STATUS_BLOCKED = 3;

    private static final int AGGR_STATUS_REC_SIZE_DEFAULT = 9;

    private static final int AGGR_STATUS_REC_SIZE_VM = 10;

    private static final int AGG_SVR_STATUS_V1 = 1;

    private static final int AGG_SVR_STATUS_V2 = 2;

    private static final int AGG_SVR_STATUS_V3 = 3;

    /**
     * Column indexes are even positions into a row of AGG_SVR_STATUS_FIELDS. The field length sits
     * at the index and its offset inside the record sits at index + 1. A length of 0 marks a field
     * absent from that version, and getAggSvrStatusField reports it as -1.
     */
    private static final int PORT_IDX = 0;

    private static final int CHANNEL_IDX = 2;

    private static final int POWER_DEVICE_IDX = 4;

    private static final int SOCKET_IDX = 6;

    private static final int EID_IDX = 8;

    private static final int POWER_STATUS_IDX = 10;

    /**
     * Power status and viewer session status share the byte at record offset 8. Power is in the
     * upper 4 bits and the viewer session is in the lower 4 bits.
     */
    private static final int VIEWER_SESSION_STATUS_IDX = 12;

    private static final int VM_SESSION_STATUS_IDX = 14;

    private static final int ENTRY_SIZE_IDX = 0;

    private static final int HEADER_SIZE_IDX = 1;

    // Per version: pairs of (field length, offset within the record)
    private static final int[][] AGG_SVR_STATUS_FIELDS =
    {
        {//
            0, 0, // Port
            0, 0, // Channel
            0, 0, // Power Device
            0, 0, // Socket/Cascade
            0, 0, // EID
            0, 0, // Power Status
            0, 0, // Viewer Session Status
            0, 0 // VM Session Status
        }, 
        { //
            1, 0, // Port
            1, 1, // Channel
            0, 0, // Power Device
            1, 1, // Socket/Cascade
            6, 2, // EID
            1, 8, // Power Status
            1, 8, // Viewer Session Status
            0, 0 // VM Session Status
        }, 
        { //
            1, 0, // Port
            1, 1, // Channel
            0, 0, // Power Device
            1, 1, // Socket/Cascade
            6, 2, // EID
            1, 8, // Power Status
            1, 8, // Viewer Session Status
            1, 9 // VM Session Status
        }, 
        { //
            1, 0, // Port
            1, 1, // Channel
            1, 1, // Power Device
            1, 2, // Socket/Cascade
            6, 2, // EID
            1, 8, // Power Status
            1, 8, // Viewer Session Status
            1, 9 // VM Session Status
        }
    };

    /**
     * Indexed by version number, each row is {record size, header size}. getVersion never returns
     * 0, so row 0 only keeps the rows lined up with version numbers, and its zero record size is
     * never used as a divisor. Version 3 has 10-byte records after a 2-byte header: a zero byte,
     * then the version byte.
     */
    private static final int[][] AGG_SVR_STATUS_STRUCT =
    {
            {0, 0}, {AGGR_STATUS_REC_SIZE_DEFAULT, 0},
            {AGGR_STATUS_REC_SIZE_VM, 0}, {AGGR_STATUS_REC_SIZE_VM, 2}
    };

    @Override
    public void init(Nmm nmm, Element interfaceElement)
        throws ExceptionRequestFailed
    {
        // Only logs; nothing from nmm or interfaceElement is kept.
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    @Override
    public UnitStatus getStatusInformation(Unit unit, Map ripInfo)
        throws NmmOperationException
    {

        UnitStatus unitStatus = new UnitStatus(unit.getOid());
        byte[] abyAggServerStatus = null;
        if (Trace.isTraceEnabled())
        {
        }

        NmmAsmpConnection conn = new NmmAsmpConnection();
        try
        {
            conn.openConnection(unit);
            VarBind vb = new VarBind(AGG_SERVER_STATUS_OID);
            AsmpSnmpResponse response = AsmpSnmpHelper
                .get(vb, conn.getAsmpSession());

            if (response.hasError())
            {
                // Error status 4096 maps to status 1, the same as a failed request. Any other
                // error status maps to 3.
                if (response.getErrorStatus() == 4096)
                {
                    unitStatus
                        .setStatus(1);
                    return unitStatus;
                }
                unitStatus.setStatus(3);
                return unitStatus;
            }
            abyAggServerStatus = response.getVarBindList().varbindAt(0)
                .getOctetStringValue();
        }
        catch (NoSuchElementException e)
        {
            // Invalid arguments also map to 3. Request failures and any other exception map to 1.
            unitStatus.setStatus(3);
            return unitStatus;
        }
        catch (ExceptionRequestFailed erfException)
        {
            unitStatus
                .setStatus(1);
            return unitStatus;
        }
        catch (ExceptionInvalidArgument eiaException)
        {
            unitStatus.setStatus(3);
            return unitStatus;
        }
        catch (Exception e)
        {
            unitStatus
                .setStatus(1);
            return unitStatus;
        }
        finally
        {
            // This runs after every early return as well. Close failures are only logged, so they
            // cannot replace the status already set.
            try
            {
                conn.closeConnection();
            }
            catch (Exception exception)
            {
                Trace
                    .logError(TRACE_CONTEXT,
                        "Unable to return ASMP Connection to the pool",
                        exception);
            }
        }

        // Status 2 is set only after a successful read. A malformed packet does not change it; it
        // only leaves connections out.
        unitStatus.setStatus(2);
        addConnectionStatusInfo(unitStatus, abyAggServerStatus, ripInfo);
        unitStatus.setCompleteStatusIndicator(true);
        unitStatus.setInfoOnAllSessions(false);
        getColumnsExtendedProperties(unit);

        return unitStatus;
    }

    /**
     * This routine parses a packet of data that contains connection status
     * information for a list of connections of a particular unit. The packet of
     * data will be in one of the following formats: 1. A versioned packet:
     * Byte0:Byte(0x00) Byte1:One byte that indicates the version, followed by
     * the list of records. 2. An unversioned packet, where only the list of
     * records is present and the version is derived from the packet size.
     * 
     * @param unitStatus The instance holding the connection status information
     *        to be updated
     * @param abyAggServerStatus The packet of data holding the connection
     *        status information
     * @param ripInfo Map whose values are lists of RIP strings, used to
     *        determine the session type.
     */
    public static void addConnectionStatusInfo(UnitStatus unitStatus,
        byte[] abyAggServerStatus, Map ripInfo)
    {
        if ((abyAggServerStatus == null) || (abyAggServerStatus.length <= 0))
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logInfo(TRACE_CONTEXT, "No Aggregate data passed.");
            }
            return;
        }

        int nVersion = getVersion(abyAggServerStatus);
        if (nVersion == -1)
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logInfo(TRACE_CONTEXT, "Could not determine the version");
            }
            // invalid status received
            return;
        }
        int nEntrySize = AGG_SVR_STATUS_STRUCT[nVersion][ENTRY_SIZE_IDX];
        int nHeaderSize = AGG_SVR_STATUS_STRUCT[nVersion][HEADER_SIZE_IDX];
        // For version 3 the length must be 2 more than a multiple of 10. For example, 22 bytes
        // holds two records, at offsets 2 and 12. Versions 1 and 2 have no header, so their length
        // must be an exact multiple. On a mismatch no connection status is added at all.
        if ((abyAggServerStatus.length % nEntrySize) != nHeaderSize)
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logInfo(TRACE_CONTEXT, "Aggregate data not properly formatted.");
            }
            // data format is invalid
            return;
        }

        ByteBuffer bbAggSvrStatus = ByteBuffer.wrap(abyAggServerStatus);

        // Records follow the header back to back. For example, 22 bytes in version 3 gives (22 -
        // 2) / 10 = 2 records.
        int nAggServerRecs = (abyAggServerStatus.length - nHeaderSize)
            / nEntrySize;

        // Parse through the records, skipping the first nHeaderSize bytes
        int nRecordOffset;
        for (int nAggRec = 0; nAggRec < nAggServerRecs; nAggRec++)
        {
            nRecordOffset = (nAggRec * nEntrySize) + nHeaderSize;
            ConnectionStatus connectionStatus = new ConnectionStatus();
            int nValue = getAggSvrStatusField(nVersion, nRecordOffset, PORT_IDX,
                bbAggSvrStatus);
            if (nValue == -1)
            {
                if (Trace.isTraceEnabled())
                {
                    Trace.logInfo(TRACE_CONTEXT,
                        "Invalid port information, skipping record");
                }
                continue; // Undefined port range, process the next one
            }
            connectionStatus.setPort(nValue);
            String szRipId = null;

            // Only main-appliance ports get a RIP. For SPC ports szRipId stays null, so
            // getSessionType treats them as KVM.
            if (connectionStatus.getPort() < MINIMUM_SPC_PORT_INDEX) // Main
                                                                     // appliance,
                                                                     // directly
                                                                     // connected
            {
                nValue = getAggSvrStatusField(nVersion, nRecordOffset,
                    CHANNEL_IDX, bbAggSvrStatus);
                connectionStatus.setCascade(nValue);
                szRipId = getRipEid(nVersion, nRecordOffset,
                    EID_IDX, bbAggSvrStatus);
                connectionStatus.setRip(szRipId);
            }
            else
            {
                nValue = getAggSvrStatusField(nVersion, nRecordOffset,
                    POWER_DEVICE_IDX, bbAggSvrStatus);
                // In versions 1 and 2 the power device field has length 0 and reads as -1, so the
                // port is left unchanged. Otherwise, port 105 on power device 3 becomes 3 * 100 +
                // 5 = 305, while a device value of 0 or 1 keeps the raw port. Either way the port
                // stays at or above 100, so the check further down still treats it as an SPC port.
                if (nValue > 1)
                {
                    int nPort = connectionStatus.getPort()
                        - MINIMUM_SPC_PORT_INDEX;
                    nValue = nValue * 100 + nPort;
                    connectionStatus.setPort(nValue);
                }
                nValue = getAggSvrStatusField(nVersion, nRecordOffset,
                    SOCKET_IDX, bbAggSvrStatus);
                connectionStatus.setCascade(nValue);
                // Connection status will be handled by the slavepc(s) status
            }

            // parse power status from the upper 4 bits
            nValue = getAggSvrStatusField(nVersion, nRecordOffset,
                POWER_STATUS_IDX, bbAggSvrStatus);
            // getAggSvrStatusField masks the value to 0..255, so the shift gives 0..15. For
            // example, byte 0x21 gives power status 2 (on) and viewer session 1 (idle).
            nValue = nValue >>> 4;

            switch (nValue)
            {
                case POWER_STATUS_ON:
                    connectionStatus.setPowerStatus(2);
                    break;
                case POWER_STATUS_OFF:
                    connectionStatus.setPowerStatus(3);
                    break;
                default:
                    if (Trace.isTraceEnabled())
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Unexpected power status("
                            + nValue + ")");
                    }
                    connectionStatus
                        .setPowerStatus(0);
                    break;
            }

            // get the connection session information
            nValue = getAggSvrStatusField(nVersion, nRecordOffset,
                VIEWER_SESSION_STATUS_IDX, bbAggSvrStatus);

            // getting the KVM or viewer status
            nValue = nValue & 0x0F;

            // 1 means serial and 2 means KVM. The viewer status is recorded under this type, and
            // VM status is read only for KVM.
            int sessionType = getSessionType(ripInfo, szRipId);

            switch (nValue)
            {
                case SESSION_STATUS_IDLE:
                    connectionStatus
                        .setSessionStatus(
                            sessionType,
                            1);
                    break;
                case SESSION_STATUS_ACTIVE_VIEWER:
                    connectionStatus
                        .setSessionStatus(
                            sessionType,
                            2);
                    break;
                case SESSION_STATUS_BLOCKED:
                    connectionStatus
                        .setSessionStatus(
                            sessionType,
                            4);
                    break;
                default:
                    Trace.logInfo(TRACE_CONTEXT,
                        "Unexpected KVM session status(" + nValue + ")");
                    connectionStatus.setSessionStatus(
                        0,
                        0);
                    break;
            }

            // get the virtual media session information. This is only
            // present from version 2 of the status packet on
            if (sessionType == 2)
            {
                nValue = getAggSvrStatusField(nVersion, nRecordOffset,
                    VM_SESSION_STATUS_IDX, bbAggSvrStatus);
                // This test must come before the shift. In version 1 the VM field reads as -1, and
                // -1 >>> 4 is a large positive number that would hit the default case and clear
                // the session status.
                if (nValue != -1)
                {
                    // VM status is the upper 4 bits of the byte at offset 9. It is recorded under
                    // session type 3.
                    nValue = nValue >>> 4;
                    switch (nValue)
                    {
                        case SESSION_STATUS_IDLE:
                            connectionStatus
                                .setSessionStatus(
                                    3,
                                    1);
                            break;
                        case SESSION_STATUS_ACTIVE_VM:
                            connectionStatus
                                .setSessionStatus(
                                    3,
                                    2);
                            break;
                        case SESSION_STATUS_BLOCKED:
                            connectionStatus
                                .setSessionStatus(
                                    3,
                                    4);
                            break;
                        default:
                            if (Trace.isTraceEnabled())
                            {
                                Trace.logInfo(TRACE_CONTEXT,
                                    "Unexpected VM session status(" + nValue
                                        + ")");
                            }
                            connectionStatus
                                .setSessionStatus(
                                    0,
                                    0);
                            break;
                    }
                }
            }

            // This runs after all session parsing, so for SPC ports it overrides whatever session
            // status was set above.
            if (connectionStatus.getPort() >= MINIMUM_SPC_PORT_INDEX)
            {
                // For slave pc(s) let the kvm host mange the session status
                connectionStatus.setSessionStatus(
                    0,
                    0);
            }

            if (Trace.isTraceEnabled())
            {
                Trace.logInfo(TRACE_CONTEXT, "ConnectionStatus="
                    + connectionStatus);
            }
            unitStatus.addConnectionStatus(connectionStatus);
        }
    }

    /**
     * Returning the new extended properties according to the unit so as to set
     * the new attributes of the column
     * 
     * @param unit
     */
    public static void getColumnsExtendedProperties(Unit unit)
    {
        // Maps the mpDhcpControl property to this column key and passes the map to PluginUtils.
        // Nothing is returned.
        String szDHCPCol = "column.customized.mpuDhcp";
        String szNetworkDhcpControl = "mpDhcpControl";
        Map extPropMap = new HashMap();
        extPropMap.put(szNetworkDhcpControl, szDHCPCol);
        PluginUtils.updateExtProperties(unit, extPropMap);
    }

    /**
     * Returns the aggregate server status message's version number or -1
     * 
     * @param abyAggServerStatus - byte array of the packet
     * @return the version number, or -1 if it could not be determined
     */
    public static int getVersion(byte[] abyAggServerStatus)
    {
        int nVersion = -1;
        int nAggrServerStatusSize = abyAggServerStatus.length;

        // A leading zero byte marks a versioned packet, and only version 3 is recognised there;
        // any other version byte yields -1. Unversioned packets are told apart by length alone.
        if (abyAggServerStatus[0] == 0)
        {
            switch (abyAggServerStatus[1])
            {
                case AGG_SVR_STATUS_V3:
                    nVersion = AGG_SVR_STATUS_V3;
                    break;
                default:
                    Trace.logInfo(TRACE_CONTEXT,
                        "Unrecognized aggregegate server status version="
                            + abyAggServerStatus[1]);
                    break;
            }
        }
        else if ((nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_DEFAULT == 0)
            && (nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_VM == 0))
        {
            // The array has entries of both size 9 and size 10.
            byte byRightMostBits = (byte) (abyAggServerStatus[AGG_STATUS_ENTRY_VM_STATUS_OFFSET] & 0x0F);
            // The right most 4 bits of the VM status byte in the first size
            // 10 entry must be all zeroes.
            if ((byRightMostBits & 0xFF) == 0)
            {
                // Reached only when the length is a multiple of both 9 and 10: 90, 180 and so on.
                // For example, 90 bytes is ten version 1 records or nine version 2 records. Byte 9
                // is then either the VM status byte of the first version 2 record or the port byte
                // of the second version 1 record. A zero low nibble there selects version 2.
                nVersion = AGG_SVR_STATUS_V2;
            }
            else
            {
                nVersion = AGG_SVR_STATUS_V1;
            }
        }
        else if (nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_DEFAULT == 0)
        {
            nVersion = AGG_SVR_STATUS_V1;
        }
        else if (nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_VM == 0)
        {
            nVersion = AGG_SVR_STATUS_V2;
        }
        return nVersion;
    }

    /**
     * Returns agg svr field info
     * 
     * @param nVersion
     * @param nRecordOffset
     * @param nColIdx Column Index requested.
     * @param bbAggSvrStatus Byte buffer containing status info from the agg svr
     * @return -1 if the field is invalid, otherwise the field.
     */
    private static int getAggSvrStatusField(int nVersion, int nRecordOffset,
        int nColIdx, ByteBuffer bbAggSvrStatus)
    {
        int nValue;
        try
        {
            int nValueLength = AGG_SVR_STATUS_FIELDS[nVersion][nColIdx];
            if (nValueLength == 1)
            {
                // ByteBuffer.get returns a signed byte, so the mask is needed; without it 0xF0
                // would read as -16 instead of 240.
                nValue = bbAggSvrStatus.get(nRecordOffset
                    + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx + 1]);
                nValue = nValue & 0x000000FF;
            } // 2 bytes
            else if (nValueLength == 2)
            {
                // ByteBuffer.wrap creates a big-endian buffer, so the high byte comes first. No
                // field in the table currently has length 2.
                nValue = bbAggSvrStatus.getShort(nRecordOffset
                    + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx + 1]);
                nValue = nValue & 0x0000FFFF;
            }
            else
            {
                // A length of 0 means the field is absent in this version. That returns -1, as
                // does any read past the buffer's end, which is caught below.
                nValue = -1;
            }
        }
        catch (Exception ex)
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logError(TRACE_CONTEXT,
                    "Unable to get a field from the agg svr status object", ex);
            }
            nValue = -1;
        }
        return nValue;
    }

    /**
     * Returns the RIP string built from the EID field of a record
     * 
     * @param nVersion
     * @param nRecordOffset
     * @param nColIdx Column Index requested.
     * @param bbAggSvrStatus Byte buffer containing status info from the agg svr
     * @return the RIP string, or an empty string if it could not be created.
     */
    private static String getRipEid(int nVersion, int nRecordOffset,
        int nColIdx, ByteBuffer bbAggSvrStatus)
    {
        // Any read or conversion failure returns this empty string.
        String szRip = "";

        try
        {
            int nValueLength = AGG_SVR_STATUS_FIELDS[nVersion][nColIdx];
            byte[] abyRip = new byte[nValueLength];
            for (int nEidByte = 0; nEidByte < nValueLength; ++nEidByte)
            {
                abyRip[nEidByte] = bbAggSvrStatus.get(nRecordOffset
                    + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx + 1] + nEidByte);
            }
            // Convert the EID bytes to a RIP string
            szRip = StringUtilities.toTwoByteAsciiHex(abyRip);

            // Inserts a dash after the first six characters. A string of exactly six characters
            // gets a trailing dash, and shorter strings are returned unchanged.
            if (szRip.length() >= DASH_POSITION)
            {
                szRip = new StringBuffer(szRip).insert(DASH_POSITION, '-')
                    .toString();
            }
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to create RIP", ex);
        }
        return szRip;
    }

    /**
     * Determines the session type based on its RIP and RIP information
     * 
     * @param ripInfo -- A map whose values are ArrayLists that contain RIP
     *        strings and their interface types.
     * @param szRipId -- The RIP of the session/port
     * @return 2 for a KVM session or 1 for a serial session
     */
    private static int getSessionType(Map ripInfo, String szRipId)
    {
        // A missing map or RIP defaults to KVM (2). SPC ports always reach here with a null RIP.
        if ((ripInfo == null) || (szRipId == null))
        {
            return 2;
        }

        ResourceHandler rh = ResourceHandler.getInstance();

        // iterate through the lists to find this rip
        Iterator iter = ripInfo.values().iterator();
        while (iter.hasNext())
        {
            // Each map value must be an ArrayList, or the cast throws ClassCastException. The
            // first list containing the RIP decides the result, by whether it also holds one of
            // the serial interface type resource strings.
            ArrayList al = (ArrayList) iter.next();
            if (al.contains(szRipId))
            {
                if (al.contains(rh
                    .getResource("data.symbols.RipInterfaceType.mpsrl"))
                    || al.contains(rh
                        .getResource("data.symbols.RipInterfaceType.serial")))
                {
                    return 1;
                }
                return 2;
            }
        }

        // if rip not found, assume vkvm
        return 2;
    }

}
