/*
 * Pairs the text of a MIB name with the OID it resolves to. Parts are resolved through the MibNode
 * tree below a base node, or taken as numbers when no tree node is given or once a part has no
 * node. parseName fills the oid, baseNode and partial fields at construction. toMibName then turns
 * any longer OID under this one back into text relative to it, with bracketed numbers for unknown
 * parts. Ordering and equality compare OID components only, and other package classes reach the
 * private members through the static accessors.
 */
package com.valtarex.protocols.snmp;

/**
 * Used to hold the name of a MIB object. This name holds the OID identifier as a number
 * as well as the text string name of the identifier.
 * For example, 1.3.6 is equivalent to the text name "iso.org.dod". This class
 * keeps track of both. The text name may use numeric identifiers for parts
 * that are unknown.
 */
class MibName implements Comparable
{
    // private methods
    private MibName(MibNode nodeBase, String sMibName)
            throws ExceptionUnknownMibName
    {
        parseName(nodeBase, nodeBase.getOid(), sMibName);
    }

    private MibName(AsnObjectIdentifier oid, String sMibName)
            throws ExceptionUnknownMibName
    {
        parseName(null, oid, sMibName);
    }

    private void parseName(
        MibNode nodeBase, AsnObjectIdentifier oid, String sMibName)
            throws ExceptionUnknownMibName
    {
        // name keeps the text exactly as passed, before trimming, and the '[' test below reads
        // that untrimmed text.
        this.name = sMibName;

        sMibName = sMibName.trim();

        this.partial = sMibName.endsWith(strings[1]);
        String s = sMibName;

        if (nodeBase != null)
        {
            // remove any optional oid non-root bits
            int iPeriod = sMibName.indexOf('[');
            if (iPeriod != -1)
            {
                sMibName = sMibName.substring(0, iPeriod);
            }
            // baseNode is looked up from the text before any '[', by path or by name anywhere
            // below nodeBase, and stays null when nothing matches.
            this.baseNode = nodeBase.findDescendent(sMibName);
        }
        // if there is no "[" in the name then add the suffix
        if (name.indexOf('[') == -1)
        {
            s += strings[2];
        }

        // split takes strings[0] as a regular expression; empty parts are skipped below, so
        // repeated separators add no components.
        String[] asName = s.split(strings[0]);
        MibNode node = null;

        int[] aiNewOid = null;
        int iNew = 0;
        for (int iName = 0; iName < asName.length; iName++)
        {
            if (asName[iName].length() != 0)
            {
                if (nodeBase != null)
                {
                    node = nodeBase.findDescendent(asName[iName]);
                }
                else
                {
                    node = null;
                }
                // once we are in unknown territory, just start adding numeric names
                if (node == null)
                {
                    if (aiNewOid == null)
                    {
                        int[] aiOldOid = (nodeBase != null ? nodeBase.getOid() : oid).getOidValue();
                        if (aiOldOid == null)
                        {
                            aiOldOid = new int[0];
                        }
                        aiNewOid = new int[aiOldOid.length + (asName.length - iName)];
                        System.arraycopy(aiOldOid, 0, aiNewOid, 0, aiOldOid.length);
                        iNew = aiOldOid.length;
                    }
                    try
                    {
                        int i = Integer.parseInt(asName[iName]);
                        aiNewOid[iNew++] = i;
                    }
                    catch(NumberFormatException e)
                    {
                        String sRoot = "";
                        // The message is the trimmed name after the base node's full name or, in
                        // the OID form, after the OID's string form; the root adds no name.
                        if (nodeBase != null)
                        {
                            if (nodeBase != MibNode.getRoot())
                            {
                                sRoot = nodeBase.getFullName() + "";
                            }
                        }
                        else if (oid != null)
                        {
                            sRoot = oid.getStringValue() + "";
                        }
                        // something badly wrong - unable to convert name to MIB
                        throw new ExceptionUnknownMibName(sRoot + sMibName);
                    }
                }
                // On a match the walk continues from that node, and findDescendent lets the next
                // part match anywhere below it, not only a direct child.
                nodeBase = node;
            }
        }
        if (nodeBase != null)
        {
            this.oid = nodeBase.getOid();
        }
        else
        {
            // Slots reserved for skipped empty parts are cut off, so the OID holds only the ids
            // actually written.
            if (iNew != aiNewOid.length)
            {
                int[] aiSave = new int[iNew];
                System.arraycopy(aiNewOid, 0, aiSave, 0, iNew);
                aiNewOid = aiSave;
            }
            this.oid = new AsnObjectIdentifier(aiNewOid);
        }
    }

    private String toMibName(AsnObjectIdentifier oid)
    {
        int[] aiThisOid = this.oid.getOidValue();
        int[] aiNewOid = oid.getOidValue();
        // compare this oid to the new oid
        // if the new oid is too short, then this particular oid cannot be compared
        if (aiNewOid.length < aiThisOid.length)
        {
            return null;
        }
        // Any differing component means the given OID is not under this one, and null is returned.
        for (int iOid = 0; iOid < aiThisOid.length; iOid++)
        {
            if (aiThisOid[iOid] != aiNewOid[iOid])
            {
                return null;
            }
        }
        // return the text value
        if (aiThisOid.length == aiNewOid.length)
        {
            return "";
        }
        // Builds text for the ids past this OID: known children add their names joined by '.', and
        // from the first id with no child the rest are written as numbers in one bracket. With a
        // known child a and then an unknown 7, the text grows to "a.", then to "a[" once the
        // trailing dot is dropped, then to "a[7", and ends as "a[7]".
        StringBuffer buf = new StringBuffer();
        boolean unknown = false;
        MibNode node = getBaseNode();
        // Without a base node every extra id is numeric, so the bracket opens before the first
        // one.
        if (node == null)
        {
            unknown = true;
            buf.append('[');
        }
        for (int iName = aiThisOid.length; iName < aiNewOid.length; iName++)
        {
            int i = aiNewOid[iName];
            MibNode nodeChild = null;
            if (node != null)
            {
                nodeChild = node.getChild(i);
                if (nodeChild == null)
                {
                    unknown = true;
                    if (iName != aiThisOid.length)
                    {
                        buf.setLength(buf.length() - 1);
                    }
                    buf.append('[');
                }
            }
            if (nodeChild != null)
            {
                buf.append(nodeChild.getName());
            }
            else
            {
                buf.append(i + "");
            }
            if (iName < aiNewOid.length - 1)
            {
                buf.append('.');
            }
            // A missing child sets node to null, which keeps all later ids numeric.
            node = nodeChild;
        }
        if (unknown)
        {
            buf.append(']');
        }
        return buf.toString();
    }

    private AsnObjectIdentifier getOid()
    {
        return this.oid;
    }

    private boolean isPartial()
    {
        return this.partial;
    }

    private MibNode getBaseNode()
    {
        return this.baseNode;
    }

    private String getName()
    {
        return this.name;
    }

    static AsnObjectIdentifier getOid(MibName mibName)
    {
        return mibName.getOid();
    }

    static MibNode getBaseNode(MibName mibName)
    {
        return mibName.getBaseNode();
    }

    static boolean isPartial(MibName mibName)
    {
        return mibName.isPartial();
    }

    static String getName(MibName mibName)
    {
        return mibName.getName();
    }

    static String toMibName(MibName mibName, AsnObjectIdentifier oid)
    {
        return mibName.toMibName(oid);
    }

    // package methods
    MibName(MibNode nodeBase, String sMibName, MibAccessTag tag)
            throws ExceptionUnknownMibName
    {
        this(nodeBase, sMibName);
    }

    MibName(AsnObjectIdentifier oid, String sMibName, MibAccessTag tag)
            throws ExceptionUnknownMibName
    {
        this(oid, sMibName);
    }

    // java.lang.Comparable methods
    public int compareTo(Object obj)
    {
        // When AbstractMibAccess.retryFlag is set, the loop stops at the first position where both
        // OIDs hold the same id, and the result is the length difference. Otherwise the first
        // differing id decides by subtraction: 1.3.7 against 1.3.6 gives 1, and 1.3 against 1.3.6
        // falls back to the lengths and gives -1.
        boolean retry = AbstractMibAccess.retryFlag;
        int[] aiThis = this.oid.getOidValue();
        int[] aiComp = ((MibName)obj).getOid().getOidValue();
        for (int i = 0; i < aiThis.length; i++)
        {
            if (i < aiComp.length)
            {
                int n = aiThis[i] - aiComp[i];
                if (n != 0)
                {
                    return n;
                }
                else if (retry)
                {
                    break;
                }
            }
        }
        return aiThis.length - aiComp.length;
    }

    // java.lang.Object methods
    public boolean equals(Object obj)
    {
        // Equality is the compareTo result, so it follows the same retry rule and compares OIDs
        // only, never the name text.
        return compareTo(obj) == 0;
    }

    // private fields
    private MibNode baseNode;
    private String name;
    private AsnObjectIdentifier oid;
    private boolean partial;
    // static initialization
    private static String[] strings =
    {
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
    };
    
    private static char[] toScrambledChars(String s)
    {
        char[] a = s.toCharArray();
        // A single character is XORed with 'o' first; unscramble then XORs each character with a
        // five-character key picked by index modulo 5 and interns the result.
        if (a.length == 1)
        {
            a[0] ^= (int)'o';
        }
        return a;
    }
    
    private static String unscramble(char[] a)
    {
        for (int i = 0, len = a.length; len > i; i++)
        {
            a[i] ^= "\u0019'9bo".charAt(i % 5);
        }
        return (new String(a)).intern();
    }
}
