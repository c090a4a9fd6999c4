package com.valtarex.protocols.snmp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A node of the global MIB tree, found by its OID. The nodes hold what the loaded MIBs
 * tell of an object: name, type, access, status, constraints, indexes and named values.
 */
public class MibNode
{
    private static final MibNode root = new MibNode(null, Integer.MIN_VALUE);

    private int id;
    private MibNode parent;
    private String name;
    private TreeMap children = new TreeMap();
    private Map mibs = new LinkedHashMap();
    private int type = 0;
    private boolean readable = false;
    private boolean writeable = false;
    private int status = 0;
    private String typeSymbol = null;
    private String description = null;
    private Collection constraints = new ArrayList();
    private Collection indicies = new ArrayList();
    private Map symbols = new LinkedHashMap();

    private MibNode(MibNode parent, int id)
    {
        this.parent = parent;
        this.id = id;
        this.name = "" + id;
    }

    public static MibNode getRoot()
    {
        return root;
    }

    /**
     * Returns the node of an OID, creating the missing nodes on its path.
     */
    public static synchronized MibNode getNode(AsnObjectIdentifier oid)
    {
        MibNode node = root;
        int[] ids = oid.getOidValue();
        for (int i = 0; i < ids.length; i++)
        {
            MibNode child = node.getChild(ids[i]);
            if (child == null)
            {
                child = new MibNode(node, ids[i]);
                node.children.put(Integer.valueOf(ids[i]), child);
            }
            node = child;
        }
        return node;
    }

    public int getId() { return id; }
    public MibNode getParent() { return parent; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * @return the dotted names from the root to this node (blank for the root).
     */
    public String getFullName()
    {
        if (this == root)
        {
            return "";
        }
        if (parent == root)
        {
            return name;
        }
        return parent.getFullName() + "." + name;
    }

    /**
     * @return the OID of this node; the root's OID has no value.
     */
    public AsnObjectIdentifier getOid()
    {
        if (this == root)
        {
            return new AsnObjectIdentifier();
        }
        int n = 0;
        for (MibNode node = this; node != root; node = node.parent)
        {
            n++;
        }
        int[] ids = new int[n];
        for (MibNode node = this; node != root; node = node.parent)
        {
            ids[--n] = node.id;
        }
        return new AsnObjectIdentifier(ids);
    }

    /**
     * @return the children ordered by id.
     */
    public Set getChildren()
    {
        return new LinkedHashSet(children.values());
    }

    public MibNode getChild(int childId)
    {
        return (MibNode) children.get(Integer.valueOf(childId));
    }

    public MibNode getChild(String childName)
    {
        for (Iterator i = children.values().iterator(); i.hasNext();)
        {
            MibNode child = (MibNode) i.next();
            if (child.name.equals(childName))
            {
                return child;
            }
        }
        return null;
    }

    /**
     * Follows a dotted path of child names or ids below this node.
     */
    public MibNode findChild(String path)
    {
        MibNode node = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length && node != null; i++)
        {
            MibNode child = node.getChild(parts[i]);
            if (child == null)
            {
                try
                {
                    child = node.getChild(Integer.parseInt(parts[i]));
                }
                catch (NumberFormatException ex)
                {
                    child = null;
                }
            }
            node = child;
        }
        return node;
    }

    /**
     * Finds a node below this one by a dotted path or, failing that, by name anywhere in the subtree.
     */
    public MibNode findDescendent(String nameOrPath)
    {
        MibNode node = findChild(nameOrPath);
        if (node != null)
        {
            return node;
        }
        for (Iterator i = children.values().iterator(); i.hasNext();)
        {
            MibNode child = (MibNode) i.next();
            node = child.name.equals(nameOrPath) ? child : child.findDescendent(nameOrPath);
            if (node != null)
            {
                return node;
            }
        }
        return null;
    }

    /**
     * @return the number of nodes in this subtree, this one included.
     */
    public int getSize()
    {
        int n = 1;
        for (Iterator i = children.values().iterator(); i.hasNext();)
        {
            n += ((MibNode) i.next()).getSize();
        }
        return n;
    }

    /**
     * @return the MIBs that define this node: name to version.
     */
    public Map getMibs() { return mibs; }
    public void addMib(String mibName, String version) { mibs.put(mibName, version); }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isReadable() { return readable; }
    public void setReadable(boolean readable) { this.readable = readable; }
    public boolean isWriteable() { return writeable; }
    public void setWriteable(boolean writeable) { this.writeable = writeable; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getTypeSymbol() { return typeSymbol; }
    public void setTypeSymbol(String typeSymbol) { this.typeSymbol = typeSymbol; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Collection getConstraints() { return constraints; }
    public void addConstraint(MibConstraint constraint) { constraints.add(constraint); }
    public Collection getIndicies() { return indicies; }
    public void addIndex(MibNode index) { indicies.add(index); }

    /**
     * @return the named values: name to value, in the order added.
     */
    public Map getSymbols() { return symbols; }
    public void addSymbol(String symbol, Object value) { symbols.put(symbol, value); }
}
