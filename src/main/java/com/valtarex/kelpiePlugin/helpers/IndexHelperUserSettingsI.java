package com.valtarex.kelpiePlugin.helpers;

/**
 * The local users table index that the host hands the user settings form (the IndexHelperNALI form): the user's
 * name and MIB index.
 */
public class IndexHelperUserSettingsI extends IndexHelperNALI
{
    public IndexHelperUserSettingsI(String szIndex)
    {
        super(szIndex);
    }

    public String getIndex()
    {
        return getField(3);
    }
}
