/*
 * Writes the in-memory MIB tree as indented, escaped text to an output stream, either whole or
 * limited to one named MIB. export finds the subtree to write with findMibRoot, which uses
 * commonAncestor to merge separate matches, and then prints a header line. writeChildren and
 * writeNode then recurse depth-first, and containsMib prunes any subtree that holds no node of the
 * requested MIB. All fixed markup comes from the static strings table, which prepareChars and
 * decode fill when the class initializes. escapeXml reuses one shared StringBuffer, and all its
 * calls happen inside the synchronized export.
 */
package com.valtarex.protocols.snmp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

public class MibXmlExporter
{
    /**
     * When false, writeNode skips node descriptions; all other output is unchanged.
     */
    private boolean exportDescriptions = true;
    /**
     * Scratch space shared by every escapeXml call; its contents are only valid until the next
     * call.
     */
    private final StringBuffer buffer = new StringBuffer();
    
    public void setExportDescriptions(boolean exportDescriptions)
    {
        this.exportDescriptions = exportDescriptions;
    }
    
    public boolean getExportDescriptions()
    {
        return exportDescriptions;
    }
    
    private String escapeXml(String value)
    {
        // The buffer still holds the previous call's text, so it must be emptied before it is
        // reused.
        buffer.setLength(0);
        for(int i = 0; i < value.length(); ++i)
        {
            char c = value.charAt(i);
            // Each of the five markup-significant characters is replaced by its table entry, and
            // every other character is copied as-is; for example "a<b" becomes 'a', strings[1],
            // 'b'.
            switch(c)
            {
            case '<':
                buffer.append(strings[1]);
                break;
            case '>':
                buffer.append(strings[4]);
                break;
            case '&':
                buffer.append(strings[3]);
                break;
            case '\'':
                buffer.append(strings[2]);
                break;
            case '"':
                buffer.append(strings[0]);
                break;
            default:
                buffer.append(c);
            }
            
        }
        return(buffer.toString());
    }
    
    /**
     * A null MIB name disables filtering, so every node under the tree root is written.
     */
    public void export(OutputStream out) throws IOException
    {
        export(null, out);
    }
    
    /**
     * Synchronized because escapeXml shares one buffer across calls; this also serializes whole
     * exports on one exporter.
     */
    public synchronized void export(String mibName, OutputStream out) throws IOException
    {
        MibNode rootNode = MibNode.getRoot();
        
        if (mibName != null)
        {
            // Returns the node that carries the MIB, or the common ancestor of several such nodes,
            // or null when no node carries it.
            rootNode = findMibRoot(rootNode, mibName);
        }
        
        if (rootNode == null)
        {
            // With no match, nothing at all is written and no exception is raised.
            return;
        }
        
        // The version is read before moving to the parent, because the matched node carries the
        // MIB entry and its parent may not; the value is printed without escaping.
        String version = (String)rootNode.getMibs().get(mibName);
        
        // An id of Integer.MIN_VALUE marks the top of the tree and is never stepped past. Any
        // other start node is replaced by its parent, so that the matched node itself is written
        // as one of the children.
        if (rootNode.getId() != Integer.MIN_VALUE)
        {
            rootNode = rootNode.getParent();
        }
        
        String baseOid = "";
        
        // The base OID stays empty when the starting point is the top of the tree.
        if (rootNode.getId() != Integer.MIN_VALUE)
        {
            baseOid = rootNode.getOid().getStringValue();
        }
        
        PrintStream ps = new PrintStream(out);
        
        // The header carries the MIB name (strings[50] when none is given), the escaped base OID
        // and the version.
        ps.println(strings[46]
            + (mibName == null ? strings[50] : escapeXml(mibName))
            + strings[48]
            + escapeXml(baseOid)
            + strings[45]
            + version
            + strings[47]);
        
        // Top-level children get one indent step; each deeper level appends strings[11] once more.
        writeChildren(strings[11], mibName, rootNode, ps);
        
        // The stream is flushed but not closed, so the caller keeps ownership of it.
        ps.println(strings[49]);
        ps.flush();
    }
    
    private void writeNode(String indent, String mibName, MibNode node, PrintStream ps) throws IOException
    {
        // Type codes outside the cases below keep strings[10]; for example, the 255 that
        // MibXmlLoader assigns to unknown types.
        String nodeType = strings[10];
        
        switch(node.getType())
        {
        case 0: 
            nodeType = strings[43];
            break;
        case 1: 
            nodeType = strings[34];
            break;
        case 2: 
            nodeType = strings[42];
            break;
        case 3:
            nodeType = strings[13]; 
            break;
        case 6:
            nodeType = strings[31]; 
            break;
        case 7:
            nodeType = strings[29]; 
            break;
        case 8:
            nodeType = strings[40]; 
            break;
        case 9:
            nodeType = strings[22]; 
            break;
        case 4:
            nodeType = strings[19];
            break;
        case 5:
            nodeType = strings[25];
            break;
        }
        
        // Both access flags false keeps strings[37]; the other three combinations each choose
        // their own text.
        String access = strings[37];
        
        if (node.isReadable() && node.isWriteable())
        {
            access = strings[36];
        }
        else if (node.isReadable())
        {
            access = strings[18];
        }
        else if (node.isWriteable())
        {
            access = strings[17];
        }
        
        // Status codes other than 1 to 5 keep strings[15].
        String status = strings[15];
        
        if (node.getStatus() == 2)
        {
            status = strings[12];
        }
        else if (node.getStatus() == 1)
        {
            status = strings[30];
        }
        else if (node.getStatus() == 3)
        {
            status = strings[41];
        }
        else if (node.getStatus() == 4)
        {
            status = strings[7];
        }
        else if (node.getStatus() == 5)
        {
            status = strings[28];
        }
        
        // The type-symbol part is appended only when the node has one.
        String typeSymbol = node.getTypeSymbol();
            
        if (typeSymbol == null)
        {
            typeSymbol = "";
        }
        else
        {
            typeSymbol = strings[27] + escapeXml(typeSymbol) + "";
        }
        
        // One line per node: id, escaped name, type, access, status and the optional type symbol.
        ps.println(indent + strings[24] + node.getId()
            + strings[6] + escapeXml(node.getName())
            + strings[23] + nodeType
            + strings[44] + access
            + strings[20] + status
            + "" + typeSymbol + "");
        
        ps.println();
        
        // The description is trimmed first, so a description made only of whitespace writes
        // nothing.
        if (getExportDescriptions())
        {
            String description = node.getDescription();
            
            if (description != null && description.trim().length() > 0)
            {
                ps.println(indent + strings[21]);
                ps.println(indent + strings[32] + escapeXml(description.trim()));
                ps.println(indent + strings[33]);
                ps.println();
            }
        }
        
        // String-length and byte-array-length constraints share the prefix strings[39]. A
        // constraint of any other class prints nothing, but it still counts for the trailing blank
        // line.
        Iterator iter = node.getConstraints().iterator();
        while(iter.hasNext())
        {
            Object constraint = iter.next();
            
            if (constraint instanceof IntMibConstraint)
            {
                ps.println(indent + strings[35] + ((IntMibConstraint) constraint).getValue() + strings[38]);
            }
            else if (constraint instanceof IntRangeMibConstraint)
            {
                ps.println(indent + strings[14] + ((IntRangeMibConstraint) constraint).getLow()
                    + strings[26] + ((IntRangeMibConstraint) constraint).getHigh()
                    + strings[38]);
            }
            else if (constraint instanceof StringLengthMibConstraint)
            {
                ps.println(indent + strings[39] + ((StringLengthMibConstraint) constraint).getMinLength()
                    + strings[26] + ((StringLengthMibConstraint) constraint).getMaxLength()
                    + strings[38]);
            }
            else if (constraint instanceof ByteArrayLengthMibConstraint)
            {
                ps.println(indent + strings[39] + ((ByteArrayLengthMibConstraint) constraint).getMinLength()
                    + strings[26] + ((ByteArrayLengthMibConstraint) constraint).getMaxLength()
                    + strings[38]);
            }
            
            // The blank line follows only the last item, so an empty list adds no blank line.
            if (!iter.hasNext())
            {
                ps.println();
            }
        }
        
        // Each index is written as the OID string of the node it refers to.
        iter = node.getIndicies().iterator();
        while(iter.hasNext())
        {
            MibNode index = (MibNode)iter.next();
            
            ps.println(indent + strings[5] + index.getOid().getStringValue() + strings[38]);
            
            if (!iter.hasNext())
            {
                ps.println();
            }
        }
        
        // Keys and values are turned into text by concatenation, so a null key or value is written
        // as "null".
        iter = node.getSymbols().entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();
            
            ps.println(indent + strings[9] + escapeXml("" + entry.getKey())
                + strings[16] + escapeXml("" + entry.getValue()) + strings[38]);
            
            if (!iter.hasNext())
            {
                ps.println();
            }
        }
        
        // Children are written one indent step deeper and filtered by the same MIB name.
        writeChildren(indent + strings[11], mibName, node, ps);
        
        ps.println();
        // The closing line uses the node's own indent, so it lines up with the opening line.
        ps.println(indent + strings[8]);
    }
    
    /**
     * A child is kept if it or any descendant belongs to the MIB, so ancestors on the path to a
     * matching node are written even when they do not belong to it themselves.
     */
    private void writeChildren(String indent, String mibName, MibNode root, PrintStream ps) throws IOException
    {
        Iterator iter = root.getChildren().iterator();
        while(iter.hasNext())
        {
            MibNode node = (MibNode)iter.next();
            
            if (containsMib(node, mibName))
            {
                writeNode(indent, mibName, node, ps);
            }
        }
    }
    
    /**
     * With a null name every node counts as a match. Otherwise the search goes depth-first and
     * stops at the first node whose getMibs() holds the name; each level repeats this search for
     * its own children.
     */
    private boolean containsMib(MibNode node, String mibName)
    {
        if (mibName == null)
        {
            return(true);
        }
        
        if (node.getMibs().containsKey(mibName))
        {
            return(true);
        }
        
        Iterator iter = node.getChildren().iterator();
        while(iter.hasNext())
        {
            MibNode child = (MibNode)iter.next();
            
            if (containsMib(child, mibName))
            {
                return(true);
            }
        }
        
        return(false);
    }
    
    /**
     * The search does not go below a node that carries the MIB. Matches found in different
     * children are folded pairwise into their common ancestor; for example, matches under
     * 1.3.6.1.2.1.1 and 1.3.6.1.2.1.2 give 1.3.6.1.2.1.
     */
    private MibNode findMibRoot(MibNode root, String mibName)
    {
        if (mibName == null)
        {
            return(root);
        }
        
        if (root.getMibs().containsKey(mibName))
        {
            return(root);
        }
        
        MibNode foundNode = null;
        
        Iterator iter = root.getChildren().iterator();
        while(iter.hasNext())
        {
            MibNode child = (MibNode)iter.next();
            
            MibNode node = findMibRoot(child, mibName);
            
            if (foundNode == null)
            {
                foundNode = node;
            }
            else if (node != null)
            {
                foundNode = commonAncestor(foundNode, node);
            }
        }
        
        return(foundNode);
    }
    
    /**
     * The inputs come from disjoint subtrees, so neither one is an ancestor of the other.
     */
    private MibNode commonAncestor(MibNode node1, MibNode node2)
    {
        if (node1 == node2)
        {
            return(node1);
        }
        
        char[] oid1 = node1.getOid().getStringValue().toCharArray();
        char[] oid2 = node2.getOid().getStringValue().toCharArray();
        
        int i;
        // length of the common OID prefix
        for(i = 0; i < oid1.length && i < oid2.length && oid1[i] == oid2[i]; ++i)
        {
            
        }
        
        String baseOid = new String(oid1, 0, i);
        
        i = baseOid.lastIndexOf('.');
        
        // With no dot, the two OIDs share no whole component, so the tree root is the ancestor.
        if (i == -1)
        {
            return(MibNode.getRoot());
        }
        
        String ancestorOid = baseOid.substring(0, i);
        
        MibNode node = node1;
        // Walks up from node1 until a node's OID string equals the cut prefix.
        while(!node.getOid().getStringValue().equals(ancestorOid))
        {
            node = node.getParent();
        }
        
        return(node);
    }
    
    /**
     * Returns the entry as a char array, which decode then rewrites in place.
     */
    private static char[] prepareChars(String cipherText)
    {
        char[] chars = cipherText.toCharArray();
        
        if (chars.length == 1) // single-character strings get an extra XOR
        {
            chars[0] = (char)(chars[0] ^ (char) (24));
        }
        
        return(chars);
    }
    
    // XOR-decodes a string with a five-character repeating key
    private static String decode(char[] chars)
    {
        // The key value is chosen by i % 5, so it repeats every five characters.
        for(int i = 0, j = chars.length; i < j; ++i)
        {
            chars[i] = (char) (chars[i] ^ (
                (i % 5 == 0 ?
                    (char) (1) :
                (i % 5 == 1 ?
                    (char) (24) :
                (i % 5 == 2 ?
                    (char) (95) :
                (i % 5 == 3 ?
                    (char) (8) : (char)(24)))))));
        }
        
        // Interning lets equal decoded entries share one String instance.
        return(new String(chars).intern());
    }
    
    /**
     * Built once, when the class initializes. Methods refer to entries by fixed index, so
     * reordering the entries would change every lookup.
     */
    private static String[] strings = new String[]{
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars("")),
        decode(prepareChars(""))
    };
}
