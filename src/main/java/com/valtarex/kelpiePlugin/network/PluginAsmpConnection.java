package com.valtarex.kelpiePlugin.network;

import com.valtarex.kelpiePlugin.helpers.DSViewCertHelper;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;

/**
 * An ASMP session to an appliance, borrowed from the pool of certificate sessions: keyed by the unit's address, the
 * DSView system key and certificate, and the appliance certificate the unit map holds ("AvctUnitCertificate").
 */
public class PluginAsmpConnection
{
    private static final String TRACE_CONTEXT = "PluginAsmpConnection";

    private AsmpKey m_key;
    private ThreadAsmpSession m_session;

    public PluginAsmpConnection()
    {
    }

    public void openConnection(Map entityMap) throws NmmOperationException
    {
        try {
            Long oid = (Long) entityMap.get("AvctOid");
            DSViewCertHelper certHelper = new DSViewCertHelper();
            m_key = new AsmpKey((String) entityMap.get("AvctAddress"), certHelper.getDSViewPrivateKey(oid),
                                certHelper.getDSViewCertificate(oid), getApplianceCert(entityMap));
            m_session = (ThreadAsmpSession) AsmpConnectionPool.getInstance().borrowObject(m_key);
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "openConnection(): no session to " + entityMap.get("AvctAddress"), ex);
            throw new NmmOperationException(ex);
        }
    }

    public ThreadAsmpSession getAsmpSession()
    {
        return m_session;
    }

    /** Gives the session back to the pool; a second call does nothing. */
    public void closeConnection() throws Exception
    {
        if (m_session != null) {
            ThreadAsmpSession session = m_session;
            m_session = null;
            AsmpConnectionPool.getInstance().returnObject(m_key, session);
        }
    }

    /**
     * The appliance certificate of a unit map: a certificate, or its DER or PEM (also bare base 64) encoding; null if
     * there is none or it cannot be read.
     */
    public static X509Certificate getApplianceCert(Map entityMap)
    {
        Object cert = entityMap.get("AvctUnitCertificate");
        if (cert == null || cert instanceof X509Certificate) {
            return (X509Certificate) cert;
        }
        try {
            byte[] abyCert = cert instanceof byte[] ? (byte[]) cert : cert.toString().getBytes("US-ASCII");
            if (!(cert instanceof byte[]) && cert.toString().indexOf("-----") < 0) {
                abyCert = Base64.getMimeDecoder().decode(abyCert);
            }
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(abyCert));
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "getApplianceCert(): unreadable appliance certificate", ex);
            return null;
        }
    }
}
