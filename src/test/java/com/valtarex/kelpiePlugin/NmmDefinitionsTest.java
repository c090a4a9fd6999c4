/*
 * Loads two NMM definition files into the shared NmmService instance from a classpath-style base
 * directory. It then checks that lookups by entity type, system object id and aidp type each
 * return the matching definition. An unknown aidp type and a file that cannot be loaded must both
 * raise NmmOperationException.
 */
package com.valtarex.kelpiePlugin;

import static org.junit.Assert.*;

import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.kelpiePlugin.services.NmmService;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

/** The NMM definitions shipped in xml/nmms load and NmmService finds an NMM by each of its ids. */
public class NmmDefinitionsTest
{
    @Test
    public void loadsAndFindsNmms() throws Exception
    {
        NmmService ns = NmmService.getInstance();
        ns.setBaseDirectory("com/valtarex/kelpiePlugin/xml/nmms/");
        ns.addNmm("kelpie1.xml");
        ns.addNmm("kelpie2.xml");
        assertEquals("kelpie1", ns.findNmmByEntityType("kelpie1Appliance").getId("uniqueId"));
        assertEquals("kelpie2", ns.findNmmBySysObjId("1.3.6.1.4.1.10418.18.1.12").getId("uniqueId"));
        assertEquals("2068", ns.findNmmByAidpType("101").getId("kmPort"));
        // Set equality ignores order and implementation, so the ids gathered from both definitions
        // need only be exactly 101 and 102.
        assertEquals(new TreeSet(Arrays.asList("101", "102")), ns.getIds("aidp"));
        try {
            ns.findNmmByAidpType("7");
            fail();
        } catch (NmmOperationException expected) {
        }
        try {
            ns.addNmm("none.xml");
            fail();
        } catch (NmmOperationException expected) {
        }
    }
}
