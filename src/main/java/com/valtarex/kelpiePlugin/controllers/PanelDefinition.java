package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.kelpiePlugin.helpers.XmlHelper;
import com.valtarex.lib.debug.Trace;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The static properties of a panel.
 *
 * Panels are defined by xml in the "panels" sub directory.
 * A class can load a panel definition by calling:
 *    PanelDefinition.loadXmlPanel( <name> );
 *
 * Then the definition can be retrieved by calling:
 *    PanelDefinition.getPanelDefinition( <name> );
 *
 */
public class PanelDefinition
{

    /**
     * Resolved through the thread's context class loader, not through the file system.
     */
    private static final String PANEL_PATH = "com/valtarex/kelpiePlugin/panels/";

    private static final Map m_Rpanels = new HashMap();
    /**
     * Read-only view over m_Rpanels, so panels added by loadFile show up in getPanelDefinition.
     */
    private static final Map m_panels = Collections.unmodifiableMap(m_Rpanels);

    private String m_name;
    private Map m_fields;
    private Map m_beans;

    /**
     * Load the xml definition of a panel defined by the form id
     *
     * This will search for an xml file called <formid.xml> in the "panels"
     * subdirectory and load the definition of the panel and all its
     * sub-panels in to the static panel definition cache.
     *
     * @param formid  The name of the panel to load
     */
    public static void loadXmlPanel( String formid )
    {
        // The suffix is added only when missing, e.g. "ripOverview" loads
        // "com/valtarex/kelpiePlugin/panels/ripOverview.xml".
        if( !formid.endsWith(".xml"))
        {
            formid = formid + ".xml";
        }
        // A missing resource gives a null stream. The reader constructor then throws, and loadFile
        // logs the error and registers nothing.
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(PANEL_PATH + formid);

        loadFile(m_Rpanels, formid, is );
    }


    /**
     * Load the panels in an xml file
     *
     * An xml file consists of the static defenition of a single
     * "panel" and zero or more sub "panel" definitions.
     */
    private static void loadFile(Map panels, String file, InputStream is )
    {

        Document doc = null;
        InputStreamReader isr = null;

        try
        {
            // load instance settings from xml file
            isr = new InputStreamReader(is);
            doc = XmlHelper.readDocument(isr);
        }
        catch( Exception ex )
        {
            Trace.logError("Load file:" + "<clinit>", "Error Reading File: "+ file);
            return;
        }
        finally
        {
            // clean up
            try { isr.close(); } catch( Exception e ){ /* ignore */ }
        }

        Element rootElem = doc.getDocumentElement();

        // Check root element tag
        if( rootElem.getTagName().equals("panel"))
        {
            // Registered under the root's name attribute, not the file name, and
            // getPanelDefinition must be called with that name. Loading the same name again
            // replaces the earlier entry.
            String szName = rootElem.getAttribute("name");
            List props = new ArrayList();
            panels.put(szName, new PanelDefinition(szName,rootElem));
        }
        else
        {
            Trace.logError("PanelDefinition:" + "<clinit>", "Error Invalid Root Tag Detected: "+ rootElem.getTagName());
        }
    }

    /**
     * Get a previously loaded panel definition by name
     *
     * @param szName The name of the definition to retrieve
     *
     * @return  The static definition of the panel.
     * The returned PanelDefinition will be null if the definition
     * has not been loaded.
     */
    public static PanelDefinition getPanelDefinition( String szName )
    {
        return (PanelDefinition)m_panels.get(szName);
    }


    /**
     * Construct a panel from an xml element.
     * This method is private because paneles should only be defined via
     * xml files.
     *
     * @param name   The name of the panel
     * @param config A reference to the xml element containing the panel definition
     */
    private PanelDefinition( String name, Element config )
    {
        m_name = name;
        Map fields = new LinkedHashMap();
        Map beans = new LinkedHashMap();

        NodeList children = config.getChildNodes();
        for( int n=0; n < children.getLength(); n++ )
        {
            Node node = children.item(n);
            // Skips text and comment nodes such as whitespace between tags.
            if( node instanceof Element )
            {
                Element e = (Element)node;
                if( e.getTagName().equals("field"))
                {
                    fields.put(e.getAttribute("property"), e.getAttribute("dataName"));
                }
                else if( e.getTagName().equals("beans"))
                {
                    // Nested definitions are built recursively and take the parent panel's name,
                    // not their own.
                    beans.put(e.getAttribute("property"), new PanelDefinition(name, e));
                }
                else
                {
                    Trace.logError("AmpDefinition:" + "<init>", "Error Invalid Tag Detected: "+ e.getTagName());
                }
            }
        }
        m_fields = Collections.unmodifiableMap(fields);
        m_beans = Collections.unmodifiableMap(beans);
    }

    /**
     * @return The name of the panel.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * @return A map of all the field mappings in the panel.
     */
    public Map getFields()
    {
        return m_fields;
    }

    /**
     * @return A map of all the sub bean definitions int he panel.
     */
    public Map getBeans()
    {
        return m_beans;
    }
}
