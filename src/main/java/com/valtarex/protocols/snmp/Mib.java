/*
 * Converts between dotted MIB names and object identifiers by walking the global MibNode tree from
 * its root, and reports which MIBs have defined nodes in that tree. NameToOid and OidToName
 * resolve parts through child names or ids and fall back to plain numbers once a part is unknown,
 * while OidToRelativeName strips the prefix fields again. The prefix fields and the strings table
 * are unmasked once, during class initialization, by encode and decode, and are only read
 * afterwards. getAllMibs, dumpLoadedMibs and their helpers recurse over every node below the root.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Maintains OID-to-name and name-to-OID mappings for all known standard MIB objects. 
 */
public class Mib 
{    
	
	/**
	 * Name prefixes that NameToOid adds to relative names and OidToRelativeName removes.
	 */
	public static final String MANAGEMENT_PREFIX = decode(encode(""));
	public static final String ENTERPRISE_PREFIX = decode(encode(""));
	
	private static final String[] strings;
    
    static
    {
        // The 17 entries are read by index below as prefix tests, the split pattern, the pad text
        // and log text.
        strings = new String[17];
        
        strings[ 0] = decode(encode(""));
        strings[ 1] = decode(encode(""));
        strings[ 2] = decode(encode(""));
        strings[ 3] = decode(encode(""));
        strings[ 4] = decode(encode(""));
        strings[ 5] = decode(encode(""));
        strings[ 6] = decode(encode(""));
        strings[ 7] = decode(encode(""));
        strings[ 8] = decode(encode(""));
        strings[ 9] = decode(encode(""));
        strings[10] = decode(encode(""));
        strings[11] = decode(encode(""));
        strings[12] = decode(encode(""));
        strings[13] = decode(encode(""));
        strings[14] = decode(encode(""));
        strings[15] = decode(encode(""));
        strings[16] = decode(encode(""));
    }

    /**
     * Convert a MIB name into an OID.
     * 
     * @param szName MIB object name as a string.
     * 
     * @return An AsnObjectIdentifier representing the object identifier (OID) of the given MIB object name.
     * 
     * @throws ExceptionUnknownMibName
     */
    public static AsnObjectIdentifier NameToOid (String szName)
    throws ExceptionUnknownMibName
    {
        // Names that start with a digit are used as given; any other name gets MANAGEMENT_PREFIX
        // when it starts with strings[0], or ENTERPRISE_PREFIX unless it starts with strings[1].
        // An empty name makes charAt(0) throw StringIndexOutOfBoundsException.
        if (!Character.isDigit(szName.charAt(0)))
        {
        	// relative names get either the management or the enterprise prefix
        	if (szName.startsWith(strings[0])) {
        		szName = MANAGEMENT_PREFIX + szName;
        	}
        	else if (!szName.startsWith(strings[1])) {
        		szName = ENTERPRISE_PREFIX + szName;
        	}
        }
        
        String[] parts = szName.split(strings[2]);
        int [] oid = new int[parts.length];
        
        MibNode node;
        MibNode parent = MibNode.getRoot();
        for (int i = 0; i < parts.length; i++)
        {
            node = parent.getChild(parts[i]);
            // From the first part with no matching child, every remaining part must be a decimal
            // number: with four parts where the first two resolve, oid[0] and oid[1] are node ids
            // and oid[2] and oid[3] are parsed. A non-numeric remaining part raises
            // ExceptionUnknownMibName with the prefixed name.
            if (node == null)
            {
                for (int j=i; j < parts.length; j++)
                {
                    try 
                    {
                        oid[j] = Integer.parseInt(parts[j]);
                    }
                    catch (NumberFormatException ex)
                    {
                        throw new ExceptionUnknownMibName(szName);
                    }
                }
                return new AsnObjectIdentifier(oid);
            }
            oid[i] = node.getId();
            parent = node;
        }
        return new AsnObjectIdentifier(oid);
    }

    /**
     * Converts an OID into a MIB name; parts without a known node are appended as numbers.
     */
    public static String OidToName (AsnObjectIdentifier oidObject)
    {
        int[] oid = oidObject.getOidValue();
        
        MibNode node;
        MibNode parent = MibNode.getRoot();
        for (int i = 0; i < oid.length; i++)
        {
            node = parent.getChild(oid[i]);
            // Once an id has no node, the rest is appended as numbers: for 1.3.6, with known
            // children named a and b but no node for 6, the result is "a.b.6".
            if (node == null)
            {
                String szInstance = "";
                for (int j = i; j < oid.length; j++)
                {
                    szInstance += "." + oid[j];
                }
                return parent.getFullName() + szInstance;
            }
            parent = node;
        }
        return parent.getFullName();
    }

    public static String OidToRelativeName (AsnObjectIdentifier oidObject)
    {
        String path = OidToName(oidObject);
        
        // MANAGEMENT_PREFIX is tested first, so only one prefix is ever removed; a path with
        // neither prefix is returned whole.
        if (path.startsWith(MANAGEMENT_PREFIX)) {
            return path.substring(MANAGEMENT_PREFIX.length());
        }
        if (path.startsWith(ENTERPRISE_PREFIX)) {
            return path.substring(ENTERPRISE_PREFIX.length());
        }
        return path;
    }

    /**
     * Compares two object identifiers and returns index of first mismatch.
     * 
     * @param oidObjectSource First object identifier to compare.
     * @param oidObjectDest Second object identifier to compare.
     * 
     * @return -1 if OID are equal, index of first mismatch otherwise.
     */
    public static int OidCompare (AsnObjectIdentifier oidObjectSource, AsnObjectIdentifier oidObjectDest)
    {
        int oid1[] = null;
        int oid2[] = null;

        if (oidObjectSource != null)
            oid1 = oidObjectSource.getOidValue();

        if (oidObjectDest != null)
            oid2 = oidObjectDest.getOidValue();

        // With a null argument or a null id array, two nulls count as equal and return -1, while a
        // single null returns 0.
        if ((oid1 == null)
            || (oid2 == null))
        {
            return (((oid1 == oid2))?-1:0);
        }

        // Components are compared up to the shorter length: 1.3.6 against 1.3.7 gives 2, and 1.3
        // against 1.3.6 also gives 2, because the shorter OID is a prefix of the longer.
        int nIndex = oid1.length < oid2.length?oid1.length:oid2.length;
        for (int i = 0; i < nIndex; i++)
        {
            if (oid1[i] != oid2[i])
            {
                return (i);
            }
        }

        if (oid1.length == oid2.length)
            return (-1);
        else
            return (nIndex);
    }

	public static String padString(String value, int len)
	{
    	if (value.length() >= len) {
    		return value;
    	}
    	while (value.length() < len) {
    		value = strings[16] + value;
    	}
    	// Whole copies of strings[16] are prepended until the value reaches len, then the last len
    	// characters are kept, so a multi-character pad that overshoots is cut at its left end.
    	return value.substring(value.length() - len);
	}
    
    /**
     * Register a MIB by loading its class.
     * @param szMib Name of the class to load.
     */
	public static void register(String szMib) 
	throws ClassNotFoundException, ClassCastException 
	{
		Trace.logInfo(strings[14], strings[15] + szMib);
		// Class.forName initializes the named class, so its static initializers run here; the
		// returned Class object is not kept.
		Class.forName(szMib);
	}
	
	/**
	 * Returns collection of all registered MIBs.
	 * 
	 * @return Collection of all loaded MIBs.
	 */
    public static Map getAllMibs() {
    	HashMap mibs = new HashMap();
        collectMibs(mibs, MibNode.getRoot());
    	return mibs;
    }

    private static void collectMibs(HashMap mibs, MibNode parent) {
    	// Each node's MIB-to-version map is merged before its children are visited in id order, so
    	// a MIB name found on several nodes keeps the version from the last node visited.
    	mibs.putAll(parent.getMibs());
    	Set children = parent.getChildren();
        for (Iterator i = children.iterator(); i.hasNext();) {
        	collectMibs(mibs, (MibNode)i.next());
        }
    }
    
    public static void dumpLoadedMibs(boolean fullTree) {
    	MibNode root = MibNode.getRoot();
    	Map mibs = new HashMap();
    	Trace.logInfo(Mib.strings[6], Mib.strings[8] + root.getSize());
        countMibs(mibs, root);
        Set entries = mibs.entrySet();
        for (Iterator i = entries.iterator(); i.hasNext();) {
        	Map.Entry e = (Map.Entry)i.next();
        	Trace.logInfo(Mib.strings[6], Mib.strings[5] +  e.getKey() + 
        			Mib.strings[4] + Mib.strings[7] + e.getValue());
        }
    	if (fullTree) {
    		Trace.logInfo(Mib.strings[6], Mib.strings[9]);
    		dumpNode(MibNode.getRoot());
    		Trace.logInfo(Mib.strings[6], Mib.strings[3]);
    	}
    }
    private static void dumpNode(MibNode parent) {
    	// The root is built with Integer.MIN_VALUE as its id, so this test skips it; the root has
    	// no parent for the parent OID lookup below.
    	if (parent.getId() != Integer.MIN_VALUE) {
            Trace.logInfo(Mib.strings[6],
                    Mib.strings[10] +
                    parent.getMibs() + " " +
                    Mib.strings[13] + parent.getFullName() + Mib.strings[4] +
                    Mib.strings[12] + parent.getOid().getStringValue() + Mib.strings[4] +
                    Mib.strings[11] + parent.getParent().getOid().getStringValue() +
                    Mib.strings[4]);
    	}
    	Set children = parent.getChildren();
        for (Iterator i = children.iterator(); i.hasNext();) {
        	dumpNode((MibNode)i.next());
        }
    }
    private static void countMibs(Map collect, MibNode parent) {
    	Set entries = parent.getMibs().entrySet();
        for (Iterator i = entries.iterator(); i.hasNext();) {
        	Map.Entry e = (Map.Entry)i.next();
        	String key = (String)e.getKey();
        	String value = (String)e.getValue();
        	// The key is the MIB name with its version appended when that version has text, so one
        	// MIB seen under two versions gives two entries. Each node listing a key adds one to
        	// its count, so three nodes give 3.
        	if (value.length() > 0) {
            	key += "" + value + "";
        	}
        	Integer number = (Integer)collect.get(key);
        	if (number == null) number = new Integer(1);
        	else number = new Integer(number.intValue() + 1);
        	collect.put(key, number);
        }
    	Set children = parent.getChildren();
        for (Iterator i = children.iterator(); i.hasNext();) {
        	countMibs(collect, (MibNode)i.next());
        }
    }
    
    /*
     * Converts the string to characters, masking a single character.
     */
    private static char[] encode(String value) {
        char[] chars = value.toCharArray();
        // A single character is XORed with 0x41 before decode applies its key; longer strings pass
        // through unchanged.
        if (chars.length == 1) chars[0] ^=  0x41;
        return chars;
    }
    
    /*
     * Unmasks the characters with a rotating XOR key.
     */
    private static String decode(char[] chars) { 
        final int length = chars.length;
        for (int i = 0; i < length; i++) { 
            final char x;
            // Each character is XORed with one of five key values chosen by its index modulo 5, so
            // the key repeats every five characters; the result is interned.
            switch(i%5) {
            case 0: x = 47; break;
            case 1: x = 99; break;
            case 2: x = 57; break;
            case 3: x = 6; break;
            default:x = 65; break;
            } 
            chars[i] = (char)(x ^ chars[i]);
        } 
        return new String(chars).intern();
    } 
}
