package com.valtarex.kelpiePlugin.nmms.status;

import static org.junit.Assert.*;

import com.valtarex.kelpiePlugin.nmms.model.UnitStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The aggregate server status records of each format, as getStatusInformation parses them. */
public class KelpieStatusSupportTest
{
    private static List parse(int... bytes)
    {
        byte[] aby = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            aby[i] = (byte) bytes[i];
        UnitStatus us = new UnitStatus(1);
        KelpieStatusSupport.addConnectionStatusInfo(us, aby, null);
        List list = new ArrayList();
        for (Object cs : us.getConnectionStatusList())
            list.add(cs.toString());
        return list;
    }

    @Test
    public void recordFormats()
    {
        // v1: 9-byte records, power (upper 4 bits) and viewer session (lower) share byte 8, no VM status
        assertEquals(List.of("port 3 cascade 0 rip 0102AB-040506 power 2 session 2:1", "port 4 cascade 2 rip 000000-000001 power 3 session 2:2"),
            parse(3, 0, 1, 2, 0xAB, 4, 5, 6, 0x21, 4, 2, 0, 0, 0, 0, 0, 1, 0x12));
        // v2: 10-byte records, VM session status in the upper 4 bits of byte 9
        assertEquals(List.of("port 7 cascade 1 rip 010101-010101 power 2 session 2:4 session 3:2"),
            parse(7, 1, 1, 1, 1, 1, 1, 1, 0x23, 0x20));
        // v3: 00 03 header; an SPC port (>= 100) on power device 3 becomes 3 * 100 + port - 100, its sessions are left
        // to the KVM host (cleared)
        assertEquals(List.of("port 305 cascade 9 rip null power 3"),
            parse(0, 3, 105, 3, 9, 0, 0, 0, 0, 0, 0x12, 0x10));
    }

    @Test
    public void versionsAndMalformedPackets()
    {
        byte[] ninety = new byte[90];
        ninety[0] = 1;
        assertEquals(1, KelpieStatusSupport.getVersion(Arrays.copyOf(ninety, 18)));
        assertEquals(2, KelpieStatusSupport.getVersion(Arrays.copyOf(ninety, 20)));
        // 90 bytes are 10 v1 or 9 v2 records: a zero low nibble in byte 9 (a v2 VM status) makes it v2
        assertEquals(2, KelpieStatusSupport.getVersion(ninety));
        ninety[9] = 1;
        assertEquals(1, KelpieStatusSupport.getVersion(ninety));
        assertEquals(-1, KelpieStatusSupport.getVersion(new byte[] { 0, 2, 1 }));
        assertEquals(-1, KelpieStatusSupport.getVersion(Arrays.copyOf(ninety, 11)));
        // a v3 packet whose length is not 2 + n * 10 adds no connection
        assertEquals(List.of(), parse(0, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0x21));
        assertEquals(List.of(), parse(1, 2, 3));
        assertEquals(List.of(), parse());
    }
}
