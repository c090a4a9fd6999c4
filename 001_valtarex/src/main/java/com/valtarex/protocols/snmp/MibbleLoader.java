/*
 * Loads SNMP MIB definitions with the Mibble library and copies each object identifier symbol into
 * a MibNode, setting its name, source, access, status, indexes, syntax, type code, named values
 * and constraints. loadMib is the entry point: it recurses over directories and hands each parsed
 * Mib to populateNodes, which calls toAsnIdentifier, addNamedValues and applyConstraint for each
 * symbol. All methods share one static MibLoader, built in the static initializer, so reference
 * paths added before a load apply to every later load. When AbstractMibAccess.retryFlag is false
 * the loops visit every element and the type and status chains stop at the first match.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpAccess;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpStatus;
import net.percederberg.mibble.type.CompoundConstraint;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.RealType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.ObjectIdentifierValue;

public class MibbleLoader
{
    /**
     * Single loader shared by all calls; it is null until the static initializer runs, and
     * directories added to it stay in effect for every later loadMib.
     */
    private static MibLoader mibLoader;
    /**
     * Adds a file-system directory that the shared loader searches when a MIB imports another MIB
     * by name.
     */
    public static void addReferencePath(File referencePath)
    {
        mibLoader.addDir(referencePath);
    }
    /**
     * Same as addReferencePath, but the directory is looked up as a classpath resource; the static
     * initializer uses this for its two default paths.
     */
    public static void addResourceReferencePath(String resourceDir)
    {
        mibLoader.addResourceDir(resourceDir);
    }
    public static void loadMib(File mibFile) throws IOException
    {
        loadMib(mibFile, false);
    }
    /**
     * Loads one MIB file, or each matching file in a directory, into MibNode objects; any failure
     * is logged, also echoed to stderr when stdErrLog is true, and rethrown as IOException.
     */
    public static void loadMib(File mibFile, boolean stdErrLog) throws IOException
    {
        if (mibFile.isDirectory())
        {
            // Only direct entries whose names end with the suffix in strings[6] are loaded, each
            // through a recursive call; the first failing file ends the loop because its
            // IOException propagates.
            File[] f = mibFile.listFiles();
            for (int i = 0; i < f.length; i++)
                if (f[i].getName().endsWith(strings[6])) loadMib(f[i],
                                                                 stdErrLog);
        }
        else
        {
            try
            {
                // Parsing and node population share one try block, so an error from populateNodes,
                // such as a duplicate identifier or a bad constraint number, takes the same error
                // path as a Mibble parse error.
                populateNodes(mibLoader.load(mibFile));
            }
            catch (MibLoaderException ex)
            {
                // A MibLoaderException carries Mibble's own error log; it is printed into a string
                // so the file name and every parse error go into a single log message.
                StringWriter stringWriter = new StringWriter();
                PrintWriter pw = new PrintWriter(stringWriter);
                ex.getLog().printTo(pw);
                pw.flush();
                Trace.logError(strings[5], (strings[4] + mibFile.getName() + strings[2] + stringWriter.getBuffer().toString()), ex);
                if (stdErrLog) System.err.println(strings[4] + mibFile.getName()
                    + strings[2]
                    + stringWriter.getBuffer().toString());
                // Callers see only IOException, with the original exception text as its message.
                throw new IOException(ex.toString());
            }
            catch (Exception ex)
            {
                // Every other failure, including the Exception thrown by populateNodes and
                // NumberFormatException from applyConstraint, is reported with its message and
                // wrapped the same way.
                StringWriter stringWriter = new StringWriter();
                PrintWriter pw = new PrintWriter(stringWriter);
                pw.print(ex.getMessage());
                pw.flush();
                Trace.logError(strings[5], (strings[7] + mibFile.getName() + strings[3] + stringWriter.getBuffer().toString()), ex);
                if (stdErrLog) System.err.println(strings[7] + mibFile.getName()
                    + strings[3]
                    + stringWriter.getBuffer().toString());
                throw new IOException(ex.toString());
            }
        }
    }
    /**
     * Builds the numeric identifier by walking getParent links up to the root, first to count the
     * depth and then to fill the array from its end. For 1.3.6 the first pass counts 3, and the
     * second stores 6 at index 2, 3 at index 1 and 1 at index 0, so the root arc comes first.
     */
    private static AsnObjectIdentifier toAsnIdentifier(
            ObjectIdentifierValue id)
    {
        boolean brk = AbstractMibAccess.retryFlag;
        int count = 0;
        ObjectIdentifierValue curId = id;
        do
        {
            if (curId == null) break;
            count++;
            curId = curId.getParent();
            if (brk) break;
        }
        while (true);
        int[] values = new int[count];
        curId = id;
        do
        {
            if (curId == null) break;
            values[--count] = curId.getValue();
            curId = curId.getParent();
            if (brk) break;
        }
        while (true);
        return new AsnObjectIdentifier(values);
    }

    /**
     * Visits every symbol of one parsed MIB; only value symbols are used, and type symbols are
     * skipped. The first MIB to reach a node sets its attributes, while a later MIB for the same
     * node only adds its source and may replace a numeric default name.
     */
    private static void populateNodes(Mib mib) throws Exception
    {
        boolean brk = AbstractMibAccess.retryFlag;
        // Holds the dotted identifiers seen in this MIB only, so the same identifier defined twice
        // in one file aborts the load, while identifiers shared across files do not.
        HashSet identiferSet = new HashSet();
        Iterator it = mib.getAllSymbols().iterator();
        do
        {
            if (!it.hasNext()) break;
            MibSymbol sym = (MibSymbol) it.next();
            if (sym instanceof MibValueSymbol)
            {
                MibValueSymbol val = (MibValueSymbol) sym;

                // A value symbol that is not an object identifier, such as an integer constant, is
                // logged and skipped.
                if (!(val.getValue() instanceof ObjectIdentifierValue))
                {
                    Trace.logError(strings[15], (strings[14] + val.getValue().getClass().getName() + strings[13] + val.getValue()));
                    if (!brk) continue;
                }

                AsnObjectIdentifier identifier = toAsnIdentifier((ObjectIdentifierValue) val.getValue());
                String identifierStr = identifier.getStringValue();

                // HashSet.add returns false for a repeat, so the second symbol with the same
                // identifier ends the whole load; nodes already populated from this MIB keep their
                // changes.
                if (!identiferSet.add(identifierStr))
                {
                    Trace.logError(strings[15], (strings[19] + identifierStr));
                    throw new Exception(strings[18] + identifierStr + strings[10] + val.getName() + "");
                }

                MibNode node = MibNode.forIdentifier(identifier);

                // Computed before setSource, which would otherwise make the node look as if a MIB
                // were already registered.
                boolean newNode = node.getMibs().size() == 0;

                // The source file name comes from a system property named by strings[9],
                // defaulting to an empty string, not from the file passed to loadMib.
                String sourceFile = System.getProperties().getProperty(strings[9], "");
                node.setSource(val.getMib().getName(), sourceFile);

                // Only replace the default name (the numeric id) with the symbol name
                if (val.getName() != null
                        && node.getName().equals("" + node.getId()))
                {
                    node.setName(val.getName());
                }
                // A node that an earlier MIB already registered keeps its first definition; only
                // its name and source were updated above.
                if (!newNode && !brk) continue;

                MibType mibType = val.getType();

                if (mibType instanceof SnmpObjectType)
                {
                    SnmpObjectType object = (SnmpObjectType) mibType;
                    SnmpAccess access = object.getAccess();

                    // READ_CREATE and READ_WRITE set both flags, READ_ONLY only readable,
                    // WRITE_ONLY only writable; NOT_ACCESSIBLE and ACCESSIBLE_FOR_NOTIFY set
                    // neither.
                    if (access == SnmpAccess.READ_ONLY
                            || access == SnmpAccess.READ_CREATE
                            || access == SnmpAccess.READ_WRITE)
                        node.setReadable(true);
                    if (access == SnmpAccess.WRITE_ONLY
                            || access == SnmpAccess.READ_CREATE
                            || access == SnmpAccess.READ_WRITE)
                        node.setWritable(true);

                    String description = object.getDescription();

                    if (description != null) node.setDescription(description);

                    SnmpStatus status = object.getStatus();

                    // Status codes: OPTIONAL 1, MANDATORY 2, CURRENT 3, DEPRECATED 4, OBSOLETE 5;
                    // any other status leaves the node's status unchanged.
                    do
                    {
                        if (status == SnmpStatus.CURRENT)
                        {
                            node.setStatus(3);
                            if (!brk) break;
                        }
                        if (status == SnmpStatus.DEPRECATED)
                        {
                            node.setStatus(4);
                            if (!brk) break;
                        }
                        if (status == SnmpStatus.MANDATORY)
                        {
                            node.setStatus(2);
                            if (!brk) break;
                        }
                        if (status == SnmpStatus.OBSOLETE)
                        {
                            node.setStatus(5);
                            if (!brk) break;
                        }
                        if (status == SnmpStatus.OPTIONAL)
                            node.setStatus(1);
                    }
                    while (false);

                    // Index entries that resolve to object identifiers become index nodes, in
                    // declaration order; any other index form is logged and dropped.
                    Iterator indexes = object.getIndex().iterator();
                    do
                    {
                        if (!indexes.hasNext()) break;
                        Object index = indexes.next();
                        if (index instanceof ObjectIdentifierValue)
                        {
                            node.addIndex(MibNode.forIdentifier(toAsnIdentifier((ObjectIdentifierValue) index)));
                            if (brk)
                                Trace.logError(strings[11], strings[16]);
                        }
                        else
                        {
                            Trace.logError(strings[11], strings[16]);
                        }
                        if (brk) break;
                    }
                    while (true);
                    MibType objectType = object.getSyntax();
                    MibTypeSymbol symbol;
                    // Records the named type, such as a textual convention, that the syntax refers
                    // to; a syntax written inline has no reference symbol and leaves the name
                    // unset.
                    if (objectType != null
                            && (symbol = objectType.getReferenceSymbol()) != null)
                    {
                        node.setSyntaxName(symbol.getName());
                    }

                    // Type codes: INTEGER 1, REAL 2, OCTET STRING 3 or a refined 6 to 9, SEQUENCE
                    // 4, SEQUENCE OF 5, anything else 255.
                    do
                    {
                        if (objectType instanceof IntegerType)
                        {
                            node.setType(1);
                            addNamedValues(
                                    node,
                                    ((IntegerType) objectType).getAllSymbols());
                            applyConstraint(
                                    node,
                                    ((IntegerType) objectType).getConstraint());
                            if (!brk) break;
                        }
                        if (objectType instanceof RealType)
                        {
                            node.setType(2);
                            if (!brk) break;
                        }
                        if (objectType instanceof StringType)
                        {
                            node.setType(3);
                            // The string subtype is settled before applyConstraint runs, because a
                            // size range is stored as a string length only for types 6 and 7 and
                            // as a byte-array length otherwise.
                            do
                            {
                                String nodeSymbol = node.getTypeSymbol();

                                if (nodeSymbol != null)
                                {
                                    if (nodeSymbol.equalsIgnoreCase(strings[17]))
                                    {
                                        node.setType(7);
                                        if (!brk) break;
                                    }
                                    if (nodeSymbol.equalsIgnoreCase(strings[20]))
                                    {
                                        node.setType(6);
                                        if (!brk) break;
                                    }
                                    if (nodeSymbol.equalsIgnoreCase(strings[12]))
                                    {
                                        node.setType(8);
                                        if (!brk) break;
                                    }
                                    if (nodeSymbol.equalsIgnoreCase(strings[8]))
                                    {
                                        node.setType(9);
                                        break;
                                    }
                                }
                            }
                            while (false);
                            applyConstraint(node, ((StringType) objectType).getConstraint());
                            if (!brk) break;
                        }
                        if (objectType instanceof SequenceType)
                        {
                            node.setType(4);
                            if (!brk) break;
                        }
                        // A SEQUENCE OF keeps code 5; a syntax that matched none of the checks, or
                        // an object with no syntax, falls to 255.
                        if (objectType instanceof SequenceOfType)
                        {
                            node.setType(5);
                            applyConstraint(node,
                                            ((SequenceOfType) objectType).getConstraint());
                            if (brk)
                                node.setType(255);
                        }
                        else node.setType(255);
                    }
                    while (false);
                }
            }
            if (brk) break;
        }
        while (true);
    }
    /**
     * Converts one Mibble constraint into MibNode constraints; a null constraint adds nothing. A
     * compound constraint is split recursively, so SIZE (1..4 | 8) adds one range and one fixed
     * length.
     */
    private static void applyConstraint(
            MibNode node,
            Constraint constraintParam)
    {
        boolean brk = AbstractMibAccess.retryFlag;
        if (constraintParam == null) return;

        if (constraintParam instanceof CompoundConstraint)
        {
            CompoundConstraint compoundConstraint = (CompoundConstraint) constraintParam;
            ArrayList aList = compoundConstraint.getConstraintList();
            Iterator it = aList.iterator();
            do
            {
                if (!it.hasNext()) break;
                applyConstraint(node, (Constraint) it.next());
                if (brk) break;
            }
            while (true);
            if (!brk) return;
        }

        // Each part of a SIZE list becomes a length rule: a single value n gives a
        // StringLengthMibConstraint from n to n, and a range gives a string or byte-array length
        // depending on the node type.
        if (constraintParam instanceof SizeConstraint)
        {
            SizeConstraint sizeConstraint = (SizeConstraint) constraintParam;
            ArrayList sizeList = (ArrayList) sizeConstraint.getValues();
            Constraint sizeConstraintTemp;
            Iterator it = sizeList.iterator();
            do
            {
                if (!it.hasNext()) break;
                sizeConstraintTemp = (Constraint) it.next();
                do
                {
                    if (sizeConstraintTemp instanceof ValueConstraint)
                    {
                        // Integer.parseInt throws on a size beyond int range, and the exception
                        // ends the whole load through loadMib.
                        int len = Integer.parseInt(((ValueConstraint) sizeConstraintTemp).getValue().toString());
                        node.addConstraint(new StringLengthMibConstraint(len,
                                                                         len));
                        if (!brk) break;
                    }
                    if (sizeConstraintTemp instanceof ValueRangeConstraint)
                    {
                        int lowerBound = Integer.parseInt(((ValueRangeConstraint) sizeConstraintTemp).getLowerBound().toString());
                        int upperBound = Integer.parseInt(((ValueRangeConstraint) sizeConstraintTemp).getUpperBound().toString());
                        if (node.getType() == 6
                                || node.getType() == 7)
                        {
                            node.addConstraint(new StringLengthMibConstraint(
                                    lowerBound,
                                    upperBound));
                            if (!brk) break;
                        }
                        node.addConstraint(new ByteArrayLengthMibConstraint(
                                lowerBound,
                                upperBound));
                    }
                }
                while (false);
                if (brk) break;
            }
            while (true);

            if (!brk) return;
        }

        // A single permitted integer value; the same parseInt limit applies.
        if (constraintParam instanceof ValueConstraint)
        {
            ValueConstraint value = (ValueConstraint) constraintParam;
            int intVal = Integer.parseInt(value.getValue().toString());
            node.addConstraint(new IntMibConstraint(intVal));

            if (!brk) return;
        }

        // Bounds start at the int extremes, so a bound that is not a plain number keeps its
        // default. For 0..4294967295 the lower bound parses as 0 and the upper is clamped below to
        // 2147483647.
        if (constraintParam instanceof ValueRangeConstraint)
        {
            ValueRangeConstraint valRange = (ValueRangeConstraint) constraintParam;
            long lowerBound = Integer.MIN_VALUE;
            long upperBound = Integer.MAX_VALUE;

            try
            {
                lowerBound = Long.parseLong(valRange.getLowerBound().toString());
            }
            catch (NumberFormatException e)
            {}
            try
            {
                upperBound = Long.parseLong(valRange.getUpperBound().toString());
            }
            catch (NumberFormatException e)
            {}

            // The node stores int bounds, so wider values are clamped before the narrowing casts,
            // which would otherwise wrap around.
            if (lowerBound < Integer.MIN_VALUE)
                lowerBound = Integer.MIN_VALUE;

            if (upperBound > Integer.MAX_VALUE)
                upperBound = Integer.MAX_VALUE;

            node.addConstraint(new IntRangeMibConstraint((int) lowerBound,
                                                         (int) upperBound));

            if (!brk) return;
        }
        // Unsupported constraint type
        Trace.logError(strings[1], strings[0]);
    }

    /**
     * Copies enumeration labels, such as up(1), as name and value-text pairs onto the node, in
     * array order; a null array adds nothing.
     */
    private static void addNamedValues(MibNode node, MibValueSymbol[] symbols)
    {
        boolean brk = AbstractMibAccess.retryFlag;
        if (symbols == null) return;

        for (int i = 0; i < symbols.length;)
        {
            node.addNamedValue(symbols[i].getName(),
                               symbols[i].getValue().toString());
            i++;
            if (brk) break;
        }
    }
    /**
     * Message and lookup text used across the class, decoded once when the class loads; it is
     * built before the static block below runs.
     */
    private static String[] strings = { decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")) };
    /**
     * Creates the shared loader and registers two classpath resource directories, so every load
     * can resolve imports from them without a reference path set by the caller.
     */
    static
    {
        mibLoader = new MibLoader();
        addResourceReferencePath(decode(toChars("")));
        addResourceReferencePath(decode(toChars("")));

    }
    /**
     * Turns a literal into a mutable char array for decode; an array shorter than two has its
     * first character XORed with 0x40.
     */
    private static char[] toChars(String string)
    {
        char[] chars = string.toCharArray();

        if (chars.length < 2)
            chars[0] =(char)(chars[0] ^ 0x40);

        return chars;
    }
    /**
     * XORs each character in place with one of five key characters chosen by index mod 5, then
     * interns the resulting string.
     */
    private static String decode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] =(char)(chars[i] ^ (i % 5 == 0 ? (char)'&'
                    : (i %5 == 1 ? (char)'o' : (i % 5 == 2 ? (char)'\032'
                            : (i % 5 == 3 ? (char)'\f' : (char)'@')))));

        return (new String(chars)).intern();
    }
}
