/*
 * Models a unit found by discovery as a Properties bag plus a list of connections to the units
 * below it. The getters read fixed property keys. category is a comma-separated list of numbers,
 * which getCategories parses and isController checks for 1. The connection list is filtered by
 * type to give the KVM and cascade KVM views.
 */
package com.valtarex.kelpiePlugin.nmms.discover;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A unit found by discovery: its properties (name, ipAddress1, macAddress1, type, category "1" appliance /
 * "2" target / "3" switch, comma separated, ...) and its connections to the units below it.
 */
public class DiscoveredUnit
{
    private Properties m_properties;
    private List<DiscoveredConnection> m_connections = new ArrayList<DiscoveredConnection>();
    /**
     * A unit counts as manageable, and as not carrying a default name, until a setter says
     * otherwise.
     */
    private boolean m_bManagable = true;
    private boolean m_bDefaultName = false;

    public DiscoveredUnit(String szName, int nCategory)
    {
        m_properties = new Properties();
        setProperty("name", szName);
        setProperty("category", String.valueOf(nCategory));
    }

    /**
     * The given Properties object is kept as is, so later setProperty calls also change the
     * caller's object.
     */
    public DiscoveredUnit(Properties properties)
    {
        m_properties = properties;
    }

    public String getName() { return getProperty("name"); }
    /** The name with the name of the unit above it when it is a cascaded unit. */
    public String getFullName() { return getProperty("name"); }
    public String getAddress() { return getProperty("ipAddress1"); }
    public String getType() { return getProperty("type"); }
    public String getMacAddress() { return getProperty("macAddress1"); }
    public String getPartNumber() { return getProperty("partNumber"); }
    public String getSerialNumber() { return getProperty("serialNumber"); }
    public String getAssetTag() { return getProperty("assetTag"); }
    public String getSysDescription() { return getProperty("sysDescr"); }

    public boolean isManagable() { return m_bManagable; }
    public void setIsManagable(boolean bManagable) { m_bManagable = bManagable; }
    public boolean isDefaultName() { return m_bDefaultName; }
    public void setIsDefaultName(boolean bDefaultName) { m_bDefaultName = bDefaultName; }

    /** Online unless its power status is "off". */
    public boolean isStatusOnline() { return !"off".equals(getProperty("powerStatus")); }

    /** An appliance, the controller of the units below it. */
    public boolean isController() { return getCategories().contains(Integer.valueOf(1)); }

    public List<Integer> getCategories()
    {
        List<Integer> categories = new ArrayList<Integer>();
        String szCategory = getProperty("category");
        // Example: "1, 3" yields [1, 3]. Empty parts, as in "1,,3", are skipped, but a part that
        // is not a number throws NumberFormatException.
        if (szCategory != null) {
            String[] parts = szCategory.split(",");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].trim().length() > 0)
                    categories.add(Integer.valueOf(parts[i].trim()));
            }
        }
        return categories;
    }

    public void addConnection(DiscoveredConnection connection) { m_connections.add(connection); }
    /**
     * The live list is returned, so a caller that adds to it changes this unit.
     */
    public List<DiscoveredConnection> getConnections() { return m_connections; }

    /** The KVM connections (type 1). */
    public List getKvmConnections()
    {
        // Collects the DiscoveredConnection entries whose type is 1, in the order they were added.
        List list = new ArrayList();
        for (Iterator<DiscoveredConnection> iter = m_connections.iterator(); iter.hasNext();) {
            DiscoveredConnection dc = iter.next();
            if (dc.getConnectionType() == 1)
                list.add(dc);
        }
        return list;
    }

    /** The KVM connections to cascaded switches. */
    public List getCascadeKvmConnections()
    {
        List list = new ArrayList();
        for (Iterator<DiscoveredConnection> iter = m_connections.iterator(); iter.hasNext();) {
            DiscoveredConnection dc = iter.next();
            if (dc.isCascadeKvmConnection())
                list.add(dc);
        }
        return list;
    }

    public Properties getProperties() { return m_properties; }
    public String getProperty(String szKey) { return m_properties.getProperty(szKey); }

    public void setProperty(String szKey, String szValue)
    {
        // A null value is ignored and the existing value stays, since Properties does not accept
        // null values.
        if (szValue != null)
            m_properties.setProperty(szKey, szValue);
    }
}
