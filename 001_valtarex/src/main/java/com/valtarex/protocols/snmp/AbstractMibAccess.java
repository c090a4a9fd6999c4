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

/**
 * Provides a means to access SNMP MIB objects with MIB names.  This class contains methods to
 * set or get a series of values from the target MIB.  When the agent reports that a request is
 * too big, the request is split into smaller ones.
 */
public abstract class AbstractMibAccess {

    public static boolean retryFlag;
    private static String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))};

    /**
     * Implementation-specific method to perform an SNMP get command.
     *
     * @param varbinds variable bindings to be used for the get command
     * @return SNMP response containing result of the operation
     */
    protected abstract SnmpResponse get(VarBindList varbinds);

    /**
     * Implementation-specific method to perform an SNMP getNext command, used to read tables.
     *
     * @param varbinds variable bindings to be used for the getNext command
     * @return SNMP response containing result of the operation
     */
    protected abstract SnmpResponse getNext(VarBindList varbinds);

    /**
     * Implementation-specific method to perform an SNMP set command.
     *
     * @param varbinds variable bindings to be used for the set command
     * @return SNMP response containing result of the operation
     */
    protected abstract SnmpResponse set(VarBindList varbinds);

    /**
     * Sets a single MIB name to the specified value.
     *
     * @param mibName MIB name to set
     * @param value value to set (type depends on the base type of the MIB name)
     * @exception SnmpOperationException thrown when there is a problem with the operation
     */
    public void set(String mibName, Object value) throws SnmpOperationException {
        Map map = new HashMap();
        map.put(mibName, value);
        set(map);
    }

    /**
     * Sets all MIB names in the map to the values in the map.  The map elements should
     * have MIB names as keys and the values should be objects of the appropriate type.
     *
     * @param map map of MIB names and values to be set
     * @exception SnmpOperationException thrown when there is a problem with the operation
     */
    public void set(Map map) throws SnmpOperationException {
        boolean endLoop = retryFlag;
        MibNode root = MibNode.getRoot();
        VarBindList list = new VarBindList();
        try {
            collectSetBindings((AsnObjectIdentifier) null, root, map, list);
        } catch (ExceptionUnknownMibName uue) {
            throw new SnmpOperationException(strings[3], uue);
        }

        LinkedList requests = new LinkedList();
        requests.add(list);
        while (requests.size() > 0) {
            list = (VarBindList) requests.removeFirst();
            SnmpResponse response = set(list);
            if (response.hasError()) {
                if (response.getErrorStatus() == 1 && list.size() > 1) {
                    try {
                        // Move the second half of the list into a new request.
                        VarBindList nextList = new VarBindList();
                        int i = list.size() / 2;
                        while (i < list.size()) {
                            nextList.addVarBind(list.varbindAt(i));
                            list.removeVarBindAt(i);
                            if (endLoop) {
                                break;
                            }
                        }
                        requests.addFirst(nextList);
                        requests.addFirst(list);

                    } catch (ExceptionInvalidIndex iie) {
                        throw new SnmpOperationException(strings[3], response, iie);
                    }
                } else {
                    throw new SnmpOperationException(strings[3], response);
                }
            }
            if (endLoop) {
                break;
            }
        }
    }

    /* (non-Javadoc)
     * Method for recursively descending the map structure and adding all equivalent
     * variable binding elements to the var bind list.
     */
    private void collectSetBindings(AsnObjectIdentifier prefixOid, MibNode prefixNode,
            Map map, VarBindList list) throws ExceptionUnknownMibName {
        boolean endLoop = retryFlag;

        // Prefix values; not used further.
        boolean isNameOid = prefixNode != null;
        int oidValue[] = prefixOid == null ? new int[0] : prefixOid.getOidValue();

        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();

            // Find this object's OID and base node.
            String element = (String) entry.getKey();
            MibName mibName;
            if (prefixNode != null) {
                mibName = new MibName(prefixNode, element, null);
            } else {
                mibName = new MibName(prefixOid, element, null);
            }

            // If value is itself a Map, it has child nodes.
            Object value = entry.getValue();
            if (value instanceof Map) {
                collectSetBindings(
                        MibName.getOid(mibName),
                        MibName.getBaseNode(mibName),
                        (Map) value,
                        list);
                if (!endLoop) {
                    continue;
                }
            }

            // This is a leaf node.
            {
                AsnObject obj = AsnMibConversionHelper.convertFromJavaToAsn(
                        value, MibName.getBaseNode(mibName));
                list.addVarBind(new VarBind(MibName.getOid(mibName), obj));
            }
            if (endLoop) {
                break;
            }
        }
    }

    /**
     * Retrieve a single MIB name value.
     *
     * @param mibName MIB name to read
     * @return value of the MIB name (type depends on base type of MIB name)
     * @exception SnmpOperationException thrown when there is a problem with the operation
     */
    public Object get(String mibName) throws SnmpOperationException {
        Set set = new HashSet();
        set.add(mibName);
        MibMap map = get(set);
        return map.get(mibName);
    }

    /**
     * Retrieve a set of MIB name values, such as 'ifTable' or 'ifTable.ifSpeed'.  The return
     * result will be a MibMap that has the MIB name and values returned from the
     * MIB as a map.
     *
     * @param set the MIB names to read in the form of strings
     * @return map of MIB name and value pairs or an empty map if no values could be read
     * @exception SnmpOperationException thrown if there is a problem with the operation
     */
    public MibMap get(Set set) throws SnmpOperationException {
        boolean endLoop = retryFlag;

        MibNode root = MibNode.getRoot();
        List getList = new ArrayList();  // List of individual MIB names.
        List getNextList = new ArrayList();  // List of MIB names that represent partial table names.

        // Build list of MIB names from the set of strings.
        try {
            for (Iterator i = set.iterator(); i.hasNext();) {
                String name = (String) i.next();
                MibName mibName = new MibName(root, name, null);
                if (MibName.isPartial(mibName)) {
                    getNextList.add(mibName);
                    if (!endLoop) {
                        continue;
                    }
                }
                getList.add(mibName);
                if (endLoop) {
                    break;
                }
            }
        } catch (ExceptionUnknownMibName e) {
            throw new SnmpOperationException(strings[1], e);
        }

        // Use get method for all known, non-table names.
        MibMap map = new MibMap();
        fetchValues(map, getList, 0, getList.size());

        // Sort partial table names in ascending order.
        Collections.sort(getNextList);

        // Create a var bind list with the MIB name OID values (get the starting
        // values for the lookups).
        VarBindList getNextValues = buildVarBindList(getNextList, 0, getNextList.size());

        // Append a suffix to the OID name of each VarBind.
        try {
            for (Enumeration e = getNextValues.varbinds(); e.hasMoreElements();) {
                VarBind vb = (VarBind) e.nextElement();
                vb.setName(vb.getOidName().getStringValue() + strings[4]);
                if (endLoop) {
                    break;
                }
            }
        } catch (ExceptionUnknownMibName e) {
            throw new SnmpOperationException(strings[0], e);
        } catch (ExceptionInvalidArgument e) {
            throw new SnmpOperationException(strings[0], e);
        } catch (ExceptionNoValue e) {
            throw new SnmpOperationException(strings[0], e);
        }

        // Fetch all variables in the table
        getNextValues(map, getNextValues, getNextList, getNextList.size());

        // Toggles the shared flag when the flag of AsnObject is set.
        if (AsnObject.guardFlag != 0) {
            retryFlag = !endLoop;
        }
        return map;
    }

    /*
     * Method to build a var bind list with null values for a set of MIB name OIDs.
     */
    private VarBindList buildVarBindList(List names, int startIndex, int count) {
        boolean endLoop = retryFlag;
        VarBindList list = new VarBindList();
        AsnNull nullVal = new AsnNull();
        for (int i = 0; i < count; i++) {
            MibName name = (MibName) names.get(startIndex + i);
            list.addVarBind(new VarBind(MibName.getOid(name), nullVal));
            if (endLoop) {
                break;
            }
        }
        return list;
    }

    /*
     * Fetches values associated with a list of MIB names and adds them to the map.
     */
    private void fetchValues(Map map, List mibNames, int startIndex, int count) throws SnmpOperationException {
        boolean endLoop = retryFlag;
        if (count == 0) {
            return;
        }
        VarBindList list = buildVarBindList(mibNames, startIndex, count);
        SnmpResponse response = get(list);
        if (response.hasError()) {
            if (response.getErrorStatus() == 1 && list.size() > 1) {
                // Try again with smaller list sizes.
                int count1 = count / 2;
                fetchValues(map, mibNames, startIndex, count1);
                fetchValues(map, mibNames, startIndex + count1, count - count1);
                if (!endLoop) {
                    return;
                }
            }
            throw new SnmpOperationException(strings[1], response);
        }

        for (Enumeration e = response.getVarBindList().varbinds(); e.hasMoreElements();) {
            VarBind vb = (VarBind) e.nextElement();
            MibName mibName = (MibName) mibNames.get(startIndex++);
            Object value = AsnMibConversionHelper.convertFromAsnToJava(
                    vb.getAsnObject(), MibName.getBaseNode(mibName));
            map.put(MibName.getName(mibName), value);
            if (endLoop) {
                break;
            }
        }
    }

    /*
     * Fetches values associated with a list of MIB names and adds them to the map,
     * using the getNext pattern.
     * <p>
     * This method is called recursively with smaller sizes when the agent reports
     * error status 1, so additional variables need to be passed in.
     */
    private void getNextValues(Map map, VarBindList list, List getNextList, int size) throws SnmpOperationException {
        boolean endLoop = retryFlag;
        SnmpResponse response = null;
        while (size > 0) {
            try {
                // Issue 'getNext' command for the var bind list.
                response = getNext(list);
                if (response.hasError()) {
                    if (response.getErrorStatus() == 1 && list.size() > 1) {
                        // Try again with smaller list sizes, each half with its own names.
                        int size1 = size / 2;
                        VarBindList list2 = new VarBindList();
                        while (list.size() > size1) {
                            list2.addVarBind(list.varbindAt(size1));
                            list.removeVarBindAt(size1);
                        }
                        List getNextList2 = new ArrayList(getNextList.subList(size1, size));
                        getNextList.subList(size1, size).clear();
                        getNextValues(map, list, getNextList, size1);
                        getNextValues(map, list2, getNextList2, size - size1);
                        return;
                    }
                    if (response.getErrorStatus() == 2 ) {
                        // Erase the failing entry from the list and try again with the rest.
                        int index = response.getErrorIndex() - 1;
                        if (index < size) {
                            getNextList.remove(index);
                            list.removeVarBindAt(index);
                            size--;
                        }
                        if (!endLoop) {
                            continue;
                        }
                    }
                    throw new SnmpOperationException(strings[0], response);
                } else {
                    // Process response.
                    size = processResponse(map, response.getVarBindList(), getNextList, size);

                    // Rebuild var bind list with ending values from response.
                    list = new VarBindList();
                    VarBindList vbl = response.getVarBindList();
                    for (int j = 0; j < size; j++) {
                        VarBind vb = vbl.varbindAt(j);
                        list.addVarBind(new VarBind(vb.getOidName(), new AsnNull()));
                        if (endLoop) {
                            break;
                        }
                    }
                    if (endLoop) {
                        break;
                    }
                }
            } catch (ExceptionInvalidIndex e) {
                throw new SnmpOperationException(strings[0], response, e);
            } catch (ExceptionNoValue e) {
                throw new SnmpOperationException(strings[0], response, e);
            }
        }
    }

    /*
     * Processes an SnmpResponse with var binds retrieved from a getNext operation.
     * For each OID found, look for the match in the getNext list and then convert
     * it to a MIB name and add it to the map.  Then return the reduced size of the
     * getNext list.
     */
    private int processResponse(Map map, VarBindList vbl, List getNextList, int size)
            throws ExceptionInvalidIndex, ExceptionNoValue {
        boolean endLoop = retryFlag;
        if (size == 0) {
            return 0;
        }
        int index = 0;
        LinkedList nullIdList = new LinkedList();
        Enumeration e = vbl.varbinds();
        while (e.hasMoreElements() && index < size) {
            VarBind vb = (VarBind) e.nextElement();
            MibName mibName = (MibName) getNextList.get(index++);
            String entry = MibName.toMibName(mibName, vb.getOidName());
            if (entry == null) {
                // The OID doesn't stay in the scope of the getNext table.  This
                // OID must be rejected because it matches no data.
                nullIdList.addFirst(new Integer(index - 1));
            } else {
                // Clean up the MIB name.
                String name = MibName.getName(mibName).replaceAll(strings[2], "");

                // Add '.' (dot) at end of name unless the entry begins with '['.
                if (entry.charAt(0) != '[') {
                    name += '.';
                }

                // Convert value from ASN to Java.
                Object value = AsnMibConversionHelper.convertFromAsnToJava(
                        vb.getAsnObject(), findNode(MibName.getBaseNode(mibName), entry));

                // Add to map.
                map.put(name + entry, value);
            }
            if (endLoop) {
                break;
            }
        }

        // Remove entries from the var bind list for all no-data OID
        // values and the MIB names list.
        // Indexes were added at the front, so they are removed from the highest
        // index down.
        while (nullIdList.size() > 0) {
            Integer i = (Integer) nullIdList.removeFirst();
            vbl.removeVarBindAt(i);
            getNextList.remove(i.intValue());
            size--;
            if (endLoop) {
                break;
            }
        }

        return size;
    }

    /*
     * Finds the base MIB node given a MIB node and entry.
     */
    private MibNode findNode(MibNode prefixNode, String entry) {
        // Remove any index entries from node string if it exists.
        int ix = entry.indexOf('[');
        if (ix != -1) {
            entry = entry.substring(0, ix);
        }

        MibNode node = null;
        if (entry == null || entry.length() == 0) {
            node = prefixNode;
        } else {
            node = prefixNode.findChild(entry);
        }

        return node;
    }
    private static char[] encodeChars(String in) {
        char chars[] = in.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 50;
        }
        return chars;
    }
    private static String decodeString(char[] chars) {
        int pattern;
        for (int i = 0, bound = chars.length; i < bound; i++) {
            switch (i % 5) {
                case 0:
                    pattern = 3;
                    break;
                case 1:
                    pattern = 69;
                    break;
                case 2:
                    pattern = 43;
                    break;
                case 3:
                    pattern = 91;
                    break;
                default:
                    pattern = 50;
                    break;
            }
            chars[i] ^= pattern;
        }
        return new String(chars).intern();
    }
}
