/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.snmp;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValue;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.type.BitSetType;
import net.percederberg.mibble.type.CompoundConstraint;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SequenceOfType;
import net.percederberg.mibble.type.SequenceType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.jsmiparser.smi.SmiIndex;
import org.jsmiparser.smi.SmiNamedNumber;
import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiPrimitiveType;
import org.jsmiparser.smi.SmiRange;
import org.jsmiparser.smi.SmiRow;
import org.jsmiparser.smi.SmiTable;
import org.jsmiparser.smi.SmiType;
import org.jsmiparser.smi.SmiVariable;

/**
 * An OBJECT-TYPE: access, status, description, row indexes and the syntax, taken from jsmiparser's object type.
 */
public class SnmpObjectType extends MibType
{
    private SmiObjectType object;
    private MibType syntax;

    public SnmpObjectType(SmiObjectType object)
    {
        super(null);
        this.object = object;
        if (object instanceof SmiTable)
        {
            // A table's SEQUENCE OF gets no element type and no constraint here, and a row's
            // SEQUENCE gets no elements, unlike mibble, whose types name the row type and list the
            // columns.
            syntax = new SequenceOfType(null);
        }
        else if (object instanceof SmiRow)
        {
            syntax = new SequenceType();
        }
        else if (object instanceof SmiVariable)
        {
            syntax = toSyntax((SmiVariable) object);
        }
    }

    public SnmpAccess getAccess()
    {
        // Accesses such as not-accessible or accessible-for-notify come back as null here, unlike
        // mibble, which has constants for them.
        return (object.getAccessAll() == null) ? null : SnmpAccess.of(object.getAccessAll().toString());
    }

    public SnmpStatus getStatus()
    {
        return (object.getStatus() == null) ? null : SnmpStatus.of(object.getStatus().toString());
    }

    public String getDescription()
    {
        return object.getDescription();
    }

    /**
     * @return the OIDs of the index columns of a row, empty for other objects.
     */
    public List<Object> getIndex()
    {
        List<Object> list = new ArrayList<Object>();
        if (object instanceof SmiRow)
        {
            for (SmiIndex index : ((SmiRow) object).getIndexes())
            {
                list.add(ObjectIdentifierValue.of(index.getColumn().getOid()));
            }
        }
        return list;
    }

    public MibType getSyntax()
    {
        return syntax;
    }

    private static MibType toSyntax(SmiVariable v)
    {
        SmiType t = v.getType();
        SmiType named = (t.getId() != null) ? t : t.getBaseType();
        MibTypeSymbol ref = (named != null && named.getId() != null && !named.getModule().getId().startsWith("JSMI"))
            ? new MibTypeSymbol(named.getId()) : null;
        SmiPrimitiveType p = v.getPrimitiveType();
        if (p == SmiPrimitiveType.BITS)
        {
            return new BitSetType(ref, symbols(v.getBitFields()), null);
        }
        if (p == SmiPrimitiveType.OCTET_STRING || p == SmiPrimitiveType.IP_ADDRESS || p == SmiPrimitiveType.OPAQUE)
        {
            List<SmiRange> size = null;
            for (SmiType x = t; x != null && size == null; x = x.getBaseType())
            {
                size = x.getSizeConstraints();
            }
            return new StringType(ref, (size == null) ? null : new SizeConstraint(constraints(size)));
        }
        if (p == SmiPrimitiveType.OBJECT_IDENTIFIER || p == null)
        {
            // OBJECT IDENTIFIER and types with no primitive become a plain MibType here, where
            // mibble gives an ObjectIdentifierType for an OID syntax.
            return new MibType(ref);
        }
        List<Constraint> ranges = constraints(v.getRangeConstraints());
        Constraint c = (ranges == null) ? null : (ranges.size() == 1) ? ranges.get(0) : new CompoundConstraint(ranges);
        return new IntegerType(ref, symbols(v.getEnumValues()), c);
    }

    private static MibValueSymbol[] symbols(List<SmiNamedNumber> numbers)
    {
        if (numbers == null)
        {
            return null;
        }
        MibValueSymbol[] symbols = new MibValueSymbol[numbers.size()];
        for (int i = 0; i < symbols.length; i++)
        {
            symbols[i] = new MibValueSymbol(numbers.get(i).getId(), null, new MibValue(numbers.get(i).getValue()), null);
        }
        return symbols;
    }

    private static List<Constraint> constraints(List<SmiRange> ranges)
    {
        if (ranges == null)
        {
            return null;
        }
        List<Constraint> list = new ArrayList<Constraint>();
        for (SmiRange r : ranges)
        {
            BigInteger min = r.getMinValue();
            BigInteger max = r.getMaxValue();
            list.add(min.equals(max) ? new ValueConstraint(new MibValue(min))
                : new ValueRangeConstraint(new MibValue(min), new MibValue(max)));
        }
        return list;
    }
}
