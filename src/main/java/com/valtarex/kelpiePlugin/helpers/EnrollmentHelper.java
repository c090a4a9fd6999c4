package com.valtarex.kelpiePlugin.helpers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.kelpiePlugin.network.PluginAsmpConnection;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2ConnectionPool;
import com.valtarex.protocols.adsap2.Adsap2Key;
import com.valtarex.protocols.asmp.AsmpConnectionPool;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Enrolls a unit into the host and takes it out again: its security mode and trap destination over ASMP, its
 * certificates over ADSAP2 (the host's system certificate, and a new unit certificate and key that the host's
 * system key signs).
 */
public class EnrollmentHelper
{
    private static final String TRACE_CONTEXT = "EnrollmentHelper";
    /** The unused address of the unit's address tables. */
    private static final String NO_ADDRESS = "0.0.0.0";

    private DSViewInterface m_dsview;
    private Map m_unitMap;
    private Unit m_unit;
    private boolean m_bSecure;

    public EnrollmentHelper(DSViewInterface dsview, Map unitMap, boolean bSecure) throws NmmOperationException
    {
        this(dsview, unitMap);
        m_bSecure = bSecure;
    }

    /** Refuses a unit that no NMM of the plug-in manages. */
    public EnrollmentHelper(DSViewInterface dsview, Map unitMap) throws NmmOperationException
    {
        m_dsview = dsview;
        m_unitMap = unitMap;
        m_unit = new Unit(unitMap);
        m_unit.getNmm();
    }

    /** Secure: the unit takes only the enrolled host's certificate; else it trusts all. */
    public void setSecurityMode(boolean bSecure) throws NmmOperationException
    {
        Map values = new HashMap();
        values.put("dsSecurityMode", bSecure ? "secure" : "trustall");
        setMibData(values);
    }

    /** Gives the unit the host's system certificate and a new certificate and key of its own; returns the unit's
     *  certificate under "AvctUnitCertificate". */
    public Map setCertificates() throws Exception
    {
        DSViewCertHelper certHelper = new DSViewCertHelper();
        Long oid = Long.valueOf(m_unit.getOid());
        KeyPair kp = m_dsview.getUtilityService().generateKeyPair();
        X509Certificate unitCert = PKIHelper.generateSignedCertificate("CN=" + m_unit.getName(), kp,
            certHelper.getDSViewPrivateKey(oid));
        Trace.logInfo(TRACE_CONTEXT, "setCertificates(): " + m_unit.getName() + " secure " + m_bSecure);
        sendCertificates(certHelper, unitCert, kp);
        Map certificates = new HashMap();
        certificates.put("AvctUnitCertificate", unitCert);
        return certificates;
    }

    /** The unit's map takes the new certificates; pooled connections made with the old ones are dropped. */
    public void updateCerts(Map certificates)
    {
        m_unitMap.putAll(certificates);
        AsmpConnectionPool.clearByAddress(m_unit.getIpAddress());
        Adsap2ConnectionPool.clearByAddress(m_unit.getIpAddress());
    }

    /** Adds (bSet) or removes this host's address among the unit's trap hosts. */
    public void setTrapDestination(boolean bSet) throws NmmOperationException
    {
        String szHost;
        try (DatagramSocket ds = new DatagramSocket()) {
            // the address the unit reaches this host at; connecting a datagram socket sends nothing
            ds.connect(InetAddress.getByName(m_unit.getIpAddress()), 162);
            szHost = ds.getLocalAddress().getHostAddress();
        } catch (Exception ex) {
            throw new NmmOperationException(ex);
        }
        Map rows = getMibTableData("trapHostIpAddress[]");
        String szFree = null;
        Map values = new LinkedHashMap();
        for (Iterator iter = rows.keySet().iterator(); iter.hasNext();) {
            Object idx = iter.next();
            String szAddress = String.valueOf(((List) rows.get(idx)).get(0));
            if (szAddress.equals(szHost)) {
                if (bSet)
                    return;
                values.put("trapHostIpAddress[" + idx + "]", NO_ADDRESS);
            } else if (szFree == null && (szAddress.equals(NO_ADDRESS) || szAddress.length() == 0)) {
                szFree = "trapHostIpAddress[" + idx + "]";
            }
        }
        if (bSet) {
            if (szFree == null)
                throw new NmmOperationException("No free trap host entry on " + m_unit.getName());
            values.put(szFree, szHost);
        }
        if (!values.isEmpty())
            setMibData(values);
    }

    /** Empties the unit's list of authentication servers. */
    public void clearAuthServers() throws NmmOperationException
    {
        Map rows = getMibTableData("dsAuthServerIpAddress[]");
        Map values = new LinkedHashMap();
        for (Iterator iter = rows.keySet().iterator(); iter.hasNext();)
            values.put("dsAuthServerIpAddress[" + iter.next() + "]", NO_ADDRESS);
        if (!values.isEmpty())
            setMibData(values);
    }

    /** Takes the certificates off the unit and out of its map. */
    public void clearCertificates() throws DSViewException
    {
        try {
            sendCertificates(new DSViewCertHelper(), null, null);
        } catch (DSViewException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DSViewException(ex);
        }
        m_unitMap.remove("AvctUnitCertificate");
        AsmpConnectionPool.clearByAddress(m_unit.getIpAddress());
        Adsap2ConnectionPool.clearByAddress(m_unit.getIpAddress());
    }

    /** Sets the certificates (kp not null) or clears them over ADSAP2; a status other than 0 fails. */
    private void sendCertificates(DSViewCertHelper certHelper, X509Certificate unitCert, KeyPair kp) throws Exception
    {
        Long oid = Long.valueOf(m_unit.getOid());
        X509Certificate dsviewCert = certHelper.getDSViewCertificate(oid);
        Adsap2Key key = new Adsap2Key(m_unit.getIpAddress(), certHelper.getDSViewPrivateKey(oid), dsviewCert,
            PluginAsmpConnection.getApplianceCert(m_unitMap));
        Adsap2Client a2c = (Adsap2Client) Adsap2ConnectionPool.getInstance().borrowObject(key);
        try {
            int nStatus = (kp != null ? a2c.setCertificates(dsviewCert, unitCert, kp.getPrivate()) : a2c.clearCertificates()).getStatus();
            if (nStatus != 0)
                throw new NmmOperationException("Certificates refused by " + m_unit.getName() + ": status " + nStatus);
        } finally {
            Adsap2ConnectionPool.getInstance().returnObject(key, a2c);
        }
    }

    private Map getMibTableData(String szName) throws NmmOperationException
    {
        List names = new ArrayList();
        names.add(szName);
        try {
            return PluginAsmpHelper.getMibTableData(m_unitMap, names);
        } catch (Exception ex) {
            throw new NmmOperationException(ex);
        }
    }

    private void setMibData(Map values) throws NmmOperationException
    {
        try {
            PluginAsmpHelper.setMibData(m_unitMap, values);
        } catch (Exception ex) {
            throw new NmmOperationException(ex);
        }
    }
}
