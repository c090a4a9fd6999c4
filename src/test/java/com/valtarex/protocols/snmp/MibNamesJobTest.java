package com.valtarex.protocols.snmp;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;

/** Mib name/OID helpers, TypeConversion and MibMap keys, with the stops on their blank strings. */
public class MibNamesJobTest
{
    @Test
    public void oidToNameAndCompare() throws Exception
    {
        MibbleLoader.loadMib(MibToolJobsTest.MIB);
        AsnObjectIdentifier oid = new AsnObjectIdentifier(new int[] { 1, 3, 6, 1, 4, 1, 99999, 1, 1, 0 });
        assertEquals("1.3.6.1.4.1.testMib.testObjects.testName.0", Mib.OidToName(oid));
        assertEquals(-1, Mib.OidCompare(oid, new AsnObjectIdentifier(oid.getOidValue())));
        assertEquals(7, Mib.OidCompare(oid, new AsnObjectIdentifier(new int[] { 1, 3, 6, 1, 4, 1, 99999, 2 })));
        assertEquals(2, Mib.OidCompare(oid, new AsnObjectIdentifier(new int[] { 1, 3 })));
    }

    /** The name separator is blank: a name splits into single characters. */
    @Test(expected = ExceptionUnknownMibName.class)
    public void nameToOidStopsAtBlankSeparator() throws Exception
    {
        Mib.NameToOid("1.3.6.1.2.1.1.5.0");
    }

    @Test
    public void typeConversions()
    {
        assertEquals(42, TypeConversion.asInt("42"));
        assertEquals(-1, TypeConversion.asInt("x", -1));
        assertEquals(-1L, TypeConversion.asLong(null, -1L));
        assertEquals(0x4142, TypeConversion.asLong(new byte[] { 0x41, 0x42 }));
        assertTrue(TypeConversion.asBoolean("true"));
        assertEquals("10.0.0.1", TypeConversion.asIpAddress("10.0.0.1").getString());
        assertEquals("0.0.0.7", TypeConversion.asIpAddress(Integer.valueOf(7)).getString());
        assertEquals("00:11:22:33:44:55", TypeConversion.asMacAddress("00:11:22:33:44:55").getString());
        assertEquals(BigInteger.ONE, TypeConversion.asBigInteger(Double.valueOf(2.5), BigInteger.ONE));
        assertEquals(BigDecimal.ONE, TypeConversion.asBigDecimal(Double.valueOf(Double.NaN), BigDecimal.ONE));
        // stops: the charset name and the class names are blank
        assertNull(TypeConversion.asString(new byte[] { 0x41 }));
        try
        {
            TypeConversion.asObject("5", Integer.class);
            fail();
        }
        catch (NoClassDefFoundError expected)
        {
        }
    }

    /** The key markers are blank: every key counts as a table key, whose value must be a map. */
    @Test(expected = ClassCastException.class)
    public void mibMapStopsAtBlankMarkers()
    {
        new MibMap().put("testName.0", "x");
    }
}
