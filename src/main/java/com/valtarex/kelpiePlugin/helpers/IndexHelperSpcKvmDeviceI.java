package com.valtarex.kelpiePlugin.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The index of a KVM device (server) of an appliance as the host's form keys it: appliance type, three fields
 * unused here, device number, RIP, channel and MIB index, joined by IndexHelperNALI's delimiter.
 */
public class IndexHelperSpcKvmDeviceI extends IndexHelperNALI
{
    public IndexHelperSpcKvmDeviceI(List<String> fields)
    {
        super(new ArrayList<String>(fields));
    }

    public IndexHelperSpcKvmDeviceI(String szIndex)
    {
        super(szIndex);
    }

    public String getApplianceType()
    {
        return getField(0);
    }

    public String getRip()
    {
        return getField(5);
    }

    public String getChannel()
    {
        return getField(6);
    }
}
