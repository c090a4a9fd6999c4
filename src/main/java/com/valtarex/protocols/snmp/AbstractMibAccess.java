/*
 * Reads and writes named MIB objects over SNMP on top of three request primitives that subclasses
 * supply. Writes turn a possibly nested map of names and values into one varbind list and send it,
 * splitting any list the agent rejects with error status 1 into halves until each part succeeds.
 * Reads sort names into plain ones, fetched with get in halving batches, and indexed ones, walked
 * with repeated getNext until each leaves its subtree, with all results gathered into one MibMap.
 * The static stopFlag is checked inside the MIB loops and ends them early when set.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMibAccess {

    public static boolean stopFlag;
    public static boolean bVar, retryFlag;
    /**
     * Exception messages for the failures below, each produced by decodeString when the class
     * loads.
     */
    private static final String[] strings = new String[] {
        decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars(""))
    };

    public AbstractMibAccess()
    {
    }

    /**
     * Each primitive sends one request for the given varbinds and returns the agent's response;
     * callers treat error status 1 as a response too big to fit and split the list.
     */
    protected abstract SnmpResponse get(VarBindList varbindlist);

    protected abstract SnmpResponse getNext(VarBindList varbindlist);

    protected abstract SnmpResponse set(VarBindList varbindlist);

    /**
     * Wraps a single name and value, which may itself be a map of child names, in a one-entry map.
     */
    public void set(String objectName, Object simpleValueOrMap) throws SnmpOperationException {
        Map map = new HashMap();
        map.put(objectName, simpleValueOrMap);
        set(((Map) (map)));
    }

    public void set(Map map) throws SnmpOperationException {

        VarBindList varbindlist = new VarBindList();
        try {
            // Starting at the MIB root, names resolve as absolute paths; an unknown name aborts
            // before any request is sent.
            addBindings(null, MibNode.getRoot(), map, varbindlist);
        } catch (ExceptionUnknownMibName ex) {
            throw new SnmpOperationException(strings[11], ex);
        }
        // Queue of lists still to send; the loop ends when it empties or stopFlag is set.
        LinkedList linkedlist = new LinkedList();
        linkedlist.add(varbindlist);
        do {
            if(linkedlist.size() <= 0)
                break;
            VarBindList varbindlist1 = (VarBindList)linkedlist.removeFirst();
            SnmpResponse snmpresponse = set(varbindlist1);
            if(snmpresponse.hasError()){
                // Any other error, or a too-big error on a single binding that cannot be split
                // further, is fatal.
                if(snmpresponse.getErrorStatus() != 1 || varbindlist1.size() <= 1) {
                    throw new SnmpOperationException(strings[9], snmpresponse);
                }
                // Response too big: split the request and retry both halves
                try {
                    VarBindList varbindlist2 = new VarBindList();
                    // Moves bindings from index size/2 onward into the new list; removing at the
                    // same index shifts the next one into it. With 5 bindings, 2 to 4 move and 0
                    // and 1 stay.
                    for(int i = varbindlist1.size() / 2; varbindlist1.size() > i;) {
                        varbindlist2.addVarBind(varbindlist1.varbindAt(i));
                        varbindlist1.removeVarBindAt(i);
                    }
                    // Both halves go to the queue front, first half ahead, so they are sent before
                    // anything else and in the original order.
                    linkedlist.addFirst(varbindlist2);
                    linkedlist.addFirst(varbindlist1);
                } catch (ExceptionInvalidIndex ex) {
                    throw new SnmpOperationException(strings[10], snmpresponse, ex);
                }
            }
        } while ( !stopFlag);
    }

    /**
     * Adds one varbind per leaf value of map, recursing into nested maps. Keys resolve against
     * node when one is given, else against oid; the recursion passes the child's oid and node, so
     * nested keys extend the parent's name. Leaf values are converted to ASN.1 as the resolved
     * node demands.
     */
    private void addBindings(AsnObjectIdentifier oid, MibNode node, Map map, VarBindList varbindlist) throws ExceptionUnknownMibName {
        boolean isAbsolute = node != null;
        int oidValue[] = oid != null ? oid.getOidValue() : new int[0];
        Iterator it = map.entrySet().iterator();
        while(it.hasNext())  {
            Map.Entry entry = (Map.Entry)it.next();
            String stringOid = (String)entry.getKey();
            MibObjectName objName = isAbsolute ? new MibObjectName(node, stringOid, null) : new MibObjectName(oid, stringOid, null);
            Object value = entry.getValue();
            if(value instanceof Map) {
                Map submap = (Map)value;
                addBindings(MibObjectName.oidOf(objName), MibObjectName.nodeOf(objName), submap, varbindlist);
            } else {
                AsnObject asnobject = AsnMibConversionHelper.convertFromJavaToAsn(value, MibObjectName.nodeOf(objName));
                varbindlist.addVarBind(new VarBind(MibObjectName.oidOf(objName), asnobject));
            }
            if(!stopFlag) {
                continue;
            } else {
                {
                    break;
                }
            }
        }
    }

    /**
     * Runs the set-based read for one name and looks the result up under that same string.
     */
    public Object get(String oid) throws SnmpOperationException
    {
        Set oidset = new HashSet();
        oidset.add(oid);
        Map mibmap = get(oidset);
        Object result = mibmap.get(oid);
        return result;
    }

    public MibMap get(Set oidset) throws SnmpOperationException {
        List units = new ArrayList();
        List indexedUnits = new ArrayList();
        MibNode root = MibNode.getRoot();
        try {
            String oid;
            for(Iterator it = oidset.iterator(); it.hasNext(); ) {
                oid = (String)it.next();
                MibObjectName objName = new MibObjectName(root, oid, null);
                // Indexed names are walked with getNext, the others read with get
                if(MibObjectName.isIndexedOf(objName)) {
                    indexedUnits.add(objName);
                } else {
                    units.add(objName);
                }
                if(stopFlag)
                    break;
            }
        } catch (ExceptionUnknownMibName ex) {
            throw new SnmpOperationException(strings[5], ex);
        }
        MibMap mibmap = new MibMap();
        fetchValues(mibmap, units, 0, units.size());
        // Sorting relies on MibObjectName ordering; each indexed name then starts its walk as a
        // varbind holding its own OID and a null value.
        Collections.sort(indexedUnits);
        VarBindList nextVarBindList = buildVarBindList(indexedUnits, 0, indexedUnits.size());
        try
        {
            Enumeration enumeration = nextVarBindList.varbinds();
            // Name each varbind after the string value of its OID
            while(enumeration.hasMoreElements()) {
                VarBind varbind = (VarBind)enumeration.nextElement();
                varbind.setName(varbind.getOidName().getStringValue());
                if(stopFlag)
                    break;
            }

        }
        catch(ExceptionUnknownMibName ex)
        {
            throw new SnmpOperationException(strings[7], ex);
        }
        catch(ExceptionInvalidArgument ex)
        {
            throw new SnmpOperationException(strings[8], ex);
        }
        catch(ExceptionNoValue ex)
        {
            throw new SnmpOperationException(strings[6], ex);
        }
        // indexedUnits is shrunk and split in place as walks finish or get divided.
        fetchNextValues(mibmap, nextVarBindList, ((List) (indexedUnits)), indexedUnits.size());
		if (AsnObject.counter != 0) {
			stopFlag = !stopFlag;
		}
        return mibmap;
    }

    /**
     * Builds varbinds for units[first] through units[first+size-1], all sharing one AsnNull value,
     * since a request needs names only.
     */
    private VarBindList buildVarBindList(List units, int first, int size) {
        VarBindList varbindlist = new VarBindList();
        AsnNull nullvalue = new AsnNull();
        for(int i = 0; i < size; i++) {
            MibObjectName objName = (MibObjectName)units.get(first + i);
            varbindlist.addVarBind(new VarBind(MibObjectName.oidOf(objName), nullvalue));
            if(stopFlag)
                break;
        }

        return varbindlist;
    }

    private void fetchValues(Map mibmap, List units, int first, int size) throws SnmpOperationException {
        // An empty range sends nothing, which also ends the halving recursion.
        if(size == 0)
            return;
        VarBindList varbindlist = buildVarBindList(units, first, size);
        SnmpResponse snmpresponse = get(varbindlist);
        if(snmpresponse.hasError()) {
            if(snmpresponse.getErrorStatus() != 1 || varbindlist.size() <= 1) {
                throw new SnmpOperationException(strings[0], snmpresponse);
            }
            // A too-big reply splits the range and retries each part: size 5 becomes 2 from first
            // and 3 from first+2, recursing until a batch fits or one name alone still fails.
            int half = size / 2;
            fetchValues(mibmap, units, first, half);
            fetchValues(mibmap, units, first + half, size - half);
            return;
        }
        // Reply varbinds are matched to units by position, so they must come back in request
        // order; each value is stored under the object's name.
        Enumeration enumeration = snmpresponse.getVarBindList().varbinds();
        for(; enumeration.hasMoreElements();) {
            VarBind varbind = (VarBind)enumeration.nextElement();
            MibObjectName objName = (MibObjectName)units.get(first++);
            Object obj = AsnMibConversionHelper.convertFromAsnToJava(varbind.getAsnObject(), MibObjectName.nodeOf(objName));
            mibmap.put(MibObjectName.nameOf(objName), obj);
            if(stopFlag)
                break;
        }

    }

    /**
     * Walks all indexed units in step: each round sends getNext for the current OIDs, records the
     * replies, and drops units whose reply left their subtree, until none remain. units and
     * varbindlist stay aligned by position and are changed in place.
     */
    private void fetchNextValues(Map mibmap, VarBindList varbindlist, List units, int size) throws SnmpOperationException {
        SnmpResponse snmpresponse = null;
        try
        {
            do {
                if(size <= 0) {
                    break;
                }

                snmpresponse = getNext(varbindlist);
                if(snmpresponse.hasError())
                {
                    if(snmpresponse.getErrorStatus() == 1 && varbindlist.size() > 1) {
                        // Response too big: each half goes on with its own names
                        int half = size / 2;
                        VarBindList secondHalf = new VarBindList();
                        while(varbindlist.size() > half) {
                            secondHalf.addVarBind(varbindlist.varbindAt(half));
                            varbindlist.removeVarBindAt(half);
                        }
                        List secondUnits = new ArrayList(units.subList(half, size));
                        units.subList(half, size).clear();
                        fetchNextValues(mibmap, varbindlist, units, half);
                        fetchNextValues(mibmap, secondHalf, secondUnits, size - half);
                        return;
                    }
                    if(snmpresponse.getErrorStatus() == 2) {
                        // Drop the failing entry and go on with the rest
                        int index = snmpresponse.getErrorIndex() - 1;
                        if(index < size) {
                            units.remove(index);
                            varbindlist.removeVarBindAt(index);
                            size--;
                        }
                        continue;
                    }
                    throw new SnmpOperationException(strings[3], snmpresponse);
                }
                size = collectNextValues(mibmap, snmpresponse.getVarBindList(), units, size);
                // The next request reuses the OIDs just returned, with null values, so each unit
                // advances one row per round; collectNextValues has already removed finished
                // entries, so the first size replies line up with units.
                varbindlist = new VarBindList();
                VarBindList nextVarBindList = snmpresponse.getVarBindList();
                for(int i = 0; i < size; i++) {
                    VarBind varbind = nextVarBindList.varbindAt(i);
                    varbindlist.addVarBind(new VarBind(varbind.getOidName(), new AsnNull()));
                    if(stopFlag)
                        break;
                }

            } while (!stopFlag);
        }
        catch(ExceptionInvalidIndex ex)
        {
            throw new SnmpOperationException(strings[4], snmpresponse, ex);
        }
        catch(ExceptionNoValue ex)
        {
            throw new SnmpOperationException(strings[2], snmpresponse, ex);
        }
    }

    /**
     * Records each reply under its unit's name plus the index suffix and returns how many units
     * are still inside their subtree.
     */
    private int collectNextValues(Map mibmap, VarBindList varbindlist, List units, int size) throws ExceptionInvalidIndex, ExceptionNoValue
    {
        if(size == 0)
            return 0;
        LinkedList invalidindexes = new LinkedList();
        int i = 0;
        Enumeration enumeration = varbindlist.varbinds();
        VarBind varbind;
        for(; enumeration.hasMoreElements() && i < size; i++) {
            varbind = (VarBind)enumeration.nextElement();
            MibObjectName objName = (MibObjectName)units.get(i);
            // relativeNameOf gives null when the returned OID lies outside the unit's name, which
            // ends that unit's walk.
            String indexes = MibObjectName.relativeNameOf(objName, varbind.getOidName());
            if(indexes == null) {
                // Positions are pushed on the front, so removal below runs from highest to lowest
                // and earlier positions stay valid: invalid 1 and 3 are removed as 3, then 1.
                invalidindexes.addFirst(new Integer(i));
            } else {
                // The key is the unit's name with every match of the pattern in strings[1]
                // removed, then the suffix, joined by a dot unless the suffix starts with a
                // bracket.
                StringBuffer sb = new StringBuffer(MibObjectName.nameOf(objName).replaceAll(strings[1], ""));
                if(indexes.charAt(0) != '[')
                    sb.append('.');
                sb.append(indexes);
                // findChildNode picks the node whose type drives conversion of this value.
                Object obj = AsnMibConversionHelper.convertFromAsnToJava(varbind.getAsnObject(), findChildNode(MibObjectName.nodeOf(objName), indexes));
                mibmap.put(sb.toString(), obj);
            }
            if(stopFlag)
                break;
        }

        for(; invalidindexes.size() > 0; --size) {
            int index = ((Integer)invalidindexes.removeFirst()).intValue();
            varbindlist.removeVarBindAt(index);
            units.remove(index);
            if(stopFlag)
                break;
        }

        return size;
    }

    /**
     * Uses the part of name before the first '[' as a child name of parent; if that part is empty,
     * parent itself is returned.
     */
    private MibNode findChildNode(MibNode parent, String name)
    {
        int pos1 = name.indexOf('[');
        if(pos1 != -1)
            name = name.substring(0, pos1);
        if(name == null || name.length() == 0)
            return parent;
        else
            return parent.findChild(name);
    }

    private static char[] toChars(String s){
       char chars[] = s.toCharArray();
       if(chars.length == 1)
           chars[0] ^= 0x60;
       return chars;
    }

    /**
     * XORs each char in place by index mod 5 with 0x61, 0x64, 0x6f, 7 or 0x60, and returns the
     * interned string.
     */
    private static String decodeString(char chars[]){
        char buffer[];
        int length = (buffer = chars).length;
        for(int i = 0; i < length; i++){
            char c = buffer[i];
            switch(i % 5){
            case 0:
                c ^= 0x61;
                break;

            case 1:
                c ^= 0x64;
                break;

            case 2:
                c ^= 0x6f;
                break;

            case 3:
                c ^= 7;
                break;

            default:
                c ^= 0x60;
                break;
            }
            buffer[i] = c;
        }

        return (new String(chars)).intern();
    }
}
