/*
 * Parses one definition root. Only direct child elements are looked at: "id" texts are grouped by
 * their type attribute, and "feature" elements are kept by name. getFeatureInterface creates a
 * feature on first request through reflection, runs its init with this Nmm, and caches it. Later
 * requests reuse the cached object. The method is synchronized, so concurrent first requests
 * create the feature only once.
 */
package com.valtarex.kelpiePlugin.services;

import com.valtarex.kelpiePlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * One NMM definition: its ids by type (&lt;id type="snmp"&gt;1.3.6...&lt;/id&gt;, one element per id) and its
 * features (&lt;feature name="Discover" class="..."&gt;settings&lt;/feature&gt;). A feature is created and given its
 * element by init() on first use.
 */
public class Nmm
{
    public static final String TRACE_CONTEXT = "Nmm";

    /**
     * Each type maps to a LinkedHashSet, which keeps document order so that getId returns the
     * first id listed.
     */
    private Map m_ids = new HashMap();
    /**
     * A later feature with the same name replaces the earlier element.
     */
    private Map m_featureElements = new HashMap();
    /**
     * A feature is cached only after init succeeds, so a failed creation is tried again on the
     * next request.
     */
    private Map m_features = new HashMap();

    public Nmm(Element root)
    {
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            if (element.getTagName().equals("id")) {
                Set ids = (Set) m_ids.get(element.getAttribute("type"));
                if (ids == null) {
                    ids = new LinkedHashSet();
                    m_ids.put(element.getAttribute("type"), ids);
                }
                // Ids are trimmed, and duplicates collapse into one entry.
                ids.add(element.getTextContent().trim());
            } else if (element.getTagName().equals("feature")) {
                m_featureElements.put(element.getAttribute("name"), element);
            }
        }
    }

    /** The first id of szType, null if there is none. */
    public String getId(String szType)
    {
        Set ids = getIds(szType);
        return ids.isEmpty() ? null : (String) ids.iterator().next();
    }

    public Set getIds(String szType)
    {
        Set ids = (Set) m_ids.get(szType);
        // Returns a read-only view; an unknown type yields the shared empty set.
        return ids == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(ids);
    }

    /**
     * The feature szName of this NMM, null if the NMM has none.
     */
    public synchronized Object getFeatureInterface(String szName) throws NmmOperationException
    {
        Object feature = m_features.get(szName);
        Element element = (Element) m_featureElements.get(szName);
        if (feature == null && element != null) {
            try {
                // Loads and initializes the class through Nmm's own class loader.
                Class c = Class.forName(element.getAttribute("class"), true, Nmm.class.getClassLoader());
                // Needs a no-argument constructor. A class that does not implement
                // FeatureInterface raises a ClassCastException, which is not caught here.
                FeatureInterface fi = (FeatureInterface) c.getDeclaredConstructor().newInstance();
                fi.init(this, element);
                feature = fi;
                m_features.put(szName, feature);
            } catch (ExceptionRequestFailed erf) {
                throw new NmmOperationException(erf);
            } catch (ReflectiveOperationException roe) {
                Trace.logError(TRACE_CONTEXT, "getFeatureInterface(): cannot create " + szName, roe);
                throw new NmmOperationException(roe);
            }
        }
        return feature;
    }
}
