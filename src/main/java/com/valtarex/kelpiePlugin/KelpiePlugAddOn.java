/*
 * Serves as the plugin's entry point for the host application. A static block loads two MIB files
 * and the global properties when the class is initialised, logging IO errors instead of failing.
 * setup must be called with a map holding "dsviewInterface". It stores that interface in a static
 * field read through getDSViewInterface, creates the resource and repository handlers from it,
 * then registers with NmmService each top-level .xml NMM definition packaged in the plugin jar.
 * The getters return interface objects built at construction, each given this add-on, while dialup
 * and web requests are refused with UnsupportedOperationException.
 */
package com.valtarex.kelpiePlugin;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.WebRequestInterface;
import com.valtarex.kelpiePlugin.helpers.PluginMibLoader;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.kelpiePlugin.services.NmmService;
import com.valtarex.kelpiePlugin.utils.PluginGlobalProperties;
import com.valtarex.kelpiePlugin.utils.RepositoryHandler;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class KelpiePlugAddOn implements NmmAddOnInterface
{
    /**
     * Each management object is built once per add-on instance with a back-reference to it, so
     * every getter below returns the same object on each call.
     */
    private NmmManagementInterface            m_NmmMgmt            = new KelpiePluginManagementInterface(this);
    private FaultManagementInterface          m_FaultManagement    = new KelpiePluginFaultManagementInterface(this);
    private ConfigManagementInterface         m_ConfigManagement   = new KelpiePluginConfigManagementInterface(this);
    private OperationInterface                m_OperationInterface = new KelpiePluginOperationInterface(this);
    private ToolInterface                     m_Viewer             = new KelpiePluginToolInterface(this);

	// static members
    private static DSViewInterface            m_dsview;

    public static final String pluginBase = "com/valtarex/kelpiePlugin/";

	static {
		try {
			PluginMibLoader.setMibPath(pluginBase + "mibs/");
			PluginMibLoader.loadMib("RFC1213-MIB.xml");
			PluginMibLoader.loadMib("DS-MIB.xml");
		} catch (java.io.IOException ioe) {
			Trace.logInfo("kelpiePlugAddOn:static initializer", "got IOException when trying to load mibs");
		}
		try {
			PluginGlobalProperties.init(pluginBase + "properties/", "kelpiePlugin.properties");
		} catch (java.io.IOException ioe) {
			Trace.logInfo("kelpiePlugAddOn:static initializer", "got IOException when trying to PluginGlobalProperties");
		}
	}

    /**
     * Precondition: setupMap holds a DSViewInterface under "dsviewInterface"; a missing or null
     * value raises DSViewException before any handler is created.
     */
    public void setup(Map setupMap) throws DSViewException 
    {
	KelpiePlugAddOn.m_dsview = (DSViewInterface) setupMap.get("dsviewInterface");

	if (m_dsview == null) {
		throw new DSViewException();
	}

	ResourceHandler.createHandler(m_dsview.getUtilityService());
	RepositoryHandler.createHandler(m_dsview.getRepositoryService());

	// Tracks the last entry passed to addNmm so the error message can name the entry being loaded
	// when a failure hit; it stays empty if the failure came before any entry matched.
	String nmmName = new String();
	// Load the NMM definitions packaged in the plugin jar
	try {
		Trace.logInfo("setup", "about to try to get NmmService");
		NmmService ns = NmmService.getInstance();
		Trace.logInfo("setup", "got NmmService");
		ns.setBaseDirectory(pluginBase + "xml/nmms/");

		// Looks up this class's own .class resource to learn whether the plugin runs from a jar;
		// when it is loaded from a plain directory, the protocol check fails and no NMMs are
		// registered here.
		URL dirURL = Thread.currentThread().getContextClassLoader().getResource(
			this.getClass().getName().replace(".", "/") + ".class");
		if (dirURL.getProtocol().equals("jar")) {
			String path = pluginBase + "xml/nmms/";
			// A jar URL path looks like "file:/opt/my%20dir/p.jar!/com/valtarex/..."; the part before
			// "!" is a file URI, whose path is "/opt/my dir/p.jar".
			String jarPath = new File(URI.create(dirURL.getPath().substring(0, dirURL.getPath().indexOf("!")))).getPath();
			JarFile jar = new JarFile(jarPath);
			try {
				Enumeration<JarEntry> entries = jar.entries();
				while(entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					Trace.logInfo("setup", "processing " + name);
					// Example: with path "com/valtarex/kelpiePlugin/xml/nmms/", the entry
					// ".../xml/nmms/a.xml" leaves "a.xml" and is added, while
					// ".../xml/nmms/sub/b.xml" leaves a slash and is skipped.
					if (name.startsWith(path)) {
						String entry = name.substring(path.length());
						if ((entry.indexOf("/") < 0) && entry.endsWith(".xml")) {
							nmmName = entry;
							Trace.logInfo("setup", "about to try addNmm for " + entry);
							ns.addNmm(entry);
							Trace.logInfo("setup", "done with addNmm for " + entry);
						}
					}
				}
			} finally {
				jar.close();
			}
		
		}
	} catch (java.io.IOException ex) {
		Trace.logInfo("kelpiePlugAddOn:static initializer", "got IOException when trying to load nmms");
		throw new DSViewException("Unable to load all internal NMMs, failed on " + nmmName);
	} catch (NmmOperationException noe) {
		Trace.logInfo("kelpiePlugAddOn:static initializer", "got IOException when trying to load nmms");
		throw new DSViewException("Unable to load all internal NMMs, failed on " + nmmName);
	}
    }

    public static DSViewInterface getDSViewInterface()
    {
        return KelpiePlugAddOn.m_dsview;
    }

    public FaultManagementInterface getFaultManagementInterface()
            throws DSViewException
    {
        return m_FaultManagement;
    }

    public ConfigManagementInterface getConfigManagementInterface()
            throws DSViewException
    {
        return m_ConfigManagement;
    }

    public OperationInterface getOperationInterface()
            throws DSViewException
    {
        return m_OperationInterface;
    }

    public ToolInterface getToolInterface()
            throws DSViewException
    {
        return m_Viewer;
    }

    public NmmManagementInterface getNmmManagementInterface()
            throws DSViewException 
    {
        return m_NmmMgmt;
    }

    /**
     * Callers get an unchecked exception here rather than the declared DSViewException, so they
     * must catch it separately.
     */
    public DialupManagementInterface getDialupManagementInterface()
            throws DSViewException
    {
        throw new UnsupportedOperationException("No Dialup Support");
    }

    public WebRequestInterface getWebRequestInterface()
            throws DSViewException
    {
        throw new UnsupportedOperationException("No WebRequest Support");
    }
}
