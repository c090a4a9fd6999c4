package com.valtarex.kelpiePlugin.services;

import com.valtarex.kelpiePlugin.helpers.XmlHelper;
import com.valtarex.lib.debug.Trace;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds the NMM definitions (xml/nmms/*.xml) the plug-in loaded and finds the NMM of a unit.
 */
public class NmmService
{
    public static final String TRACE_CONTEXT = "NmmService";

    private static NmmService s_instance = new NmmService();

    private String m_szBaseDirectory = "";
    // file name -> Nmm; loading a file again replaces its NMM
    private Map m_nmms = new LinkedHashMap();

    public static NmmService getInstance()
    {
        return s_instance;
    }

    public void setBaseDirectory(String szBaseDirectory)
    {
        m_szBaseDirectory = szBaseDirectory;
    }

    /**
     * Loads the NMM definition szFile of the base directory through the context class loader.
     */
    public synchronized void addNmm(String szFile) throws NmmOperationException
    {
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(m_szBaseDirectory + szFile);
        if (is == null) {
            throw new NmmOperationException("NMM definition not found: " + m_szBaseDirectory + szFile);
        }
        try {
            m_nmms.put(szFile, new Nmm(XmlHelper.readDocument(new InputStreamReader(is, "UTF-8")).getDocumentElement()));
            Trace.logInfo(TRACE_CONTEXT, "addNmm(): loaded " + szFile);
        } catch (Exception ex) {
            throw new NmmOperationException(ex);
        } finally {
            try { is.close(); } catch (java.io.IOException ioe) { }
        }
    }

    /** The NMM whose "snmp" ids hold the sysObjectID. */
    public Nmm findNmmBySysObjId(String szSysObjId) throws NmmOperationException
    {
        return findNmm("snmp", szSysObjId);
    }

    /** The NMM of the host entity type ("nmmApiType"). */
    public Nmm findNmmByEntityType(String szType) throws NmmOperationException
    {
        return findNmm("nmmApiType", szType);
    }

    /** The NMM whose "aidp" ids hold the AIDP model number. */
    public Nmm findNmmByAidpType(String szAidpType) throws NmmOperationException
    {
        return findNmm("aidp", szAidpType);
    }

    /** The ids of szType over all NMMs. */
    public synchronized Set getIds(String szType)
    {
        Set ids = new TreeSet();
        for (Iterator iter = m_nmms.values().iterator(); iter.hasNext();) {
            ids.addAll(((Nmm) iter.next()).getIds(szType));
        }
        return ids;
    }

    private synchronized Nmm findNmm(String szType, String szId) throws NmmOperationException
    {
        for (Iterator iter = m_nmms.values().iterator(); iter.hasNext();) {
            Nmm nmm = (Nmm) iter.next();
            if (nmm.getIds(szType).contains(szId)) {
                return nmm;
            }
        }
        throw new NmmOperationException("No NMM for " + szType + " " + szId);
    }
}
