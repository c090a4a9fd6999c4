/*
 * Drives an NTP settings card. initialize reads the MIB version from the controller entity and
 * picks either the NTP card or an unsupported-feature card. populateCard then fills the form from
 * two scalar MIB values and the ntpServer table, and executeSave validates the form and writes it
 * back. populateCard reads only when initialize has chosen "NTPSettings" and no errors are
 * recorded, so initialize must run first. On the MIB side "enabled"/"disabled" strings become
 * true/false form values, an interval of 0 means updates are off, and table row n becomes form
 * field "ntpServer"+n.
 */
package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NTPSettingsController extends BaseController
{
    private final String TRACE_CONTEXT = getShortClassName(this);

    /**
     * Count of server fields, ntpServer1 and ntpServer2; it bounds both the all-empty check and
     * the ntpServer[i] entries written on save.
     */
    private static final Integer  NUM_NTP_SERVERS   = 2;
    private static ResourceHandler rh = ResourceHandler.getInstance();
    /**
     * Scalar MIB names read together in populateCard; the table name below carries a "[]" suffix
     * and is read through getMibTableData instead.
     */
    private static ArrayList<String> mibVars = new ArrayList<String>();
    private static ArrayList<String> mibTableVars;

    static
    {
        mibVars.add("ntpEnabled");
        mibVars.add("ntpUpdateInterval");

        mibTableVars = new ArrayList<String>();
        mibTableVars.add("ntpServer[]");
    }

    public void initialize()
    {
        ControllerData cd = getControllerData();
        // Need the MIB Version information so the card to display can be determined.
        ArrayList mibVersionVars = new ArrayList();
        mibVersionVars.add("MibMajorVersion");
        mibVersionVars.add("MibMinorVersion");
        try
        {
            // The version comes from the controller entity map, while card data later comes from
            // the target entity map. If the helper returns null, the card id is left as it was.
            Map mibVersionValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), mibVersionVars);
            if (mibVersionValues != null)
            {
                Integer mibVersionMajor = (Integer) mibVersionValues.get("MibMajorVersion");
                Integer mibVersionMinor = (Integer) mibVersionValues.get("MibMinorVersion");
                // NTP Settings is available in Version 1.1 and later MIB files.
                if (((mibVersionMajor == 1) && (mibVersionMinor >= 1) || (mibVersionMajor > 1)))
                {
                    cd.setCardId("NTPSettings");
                }
                else
                {
                    cd.setCardId("unsupportedFeature");
                }
            }
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    @Override
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        // only load data if we're still setting up the right card
        if (cd.getCardId().equalsIgnoreCase("NTPSettings") && cd.getErrorCount() == 0)
        {
            try
            {
                Map mibValues = PluginAsmpHelper.getMibData(cd.getTargetEntityMap(), mibVars);
                Map mibTableValues = PluginAsmpHelper.getMibTableData(cd.getTargetEntityMap(), mibTableVars);
                if ((mibValues != null) && (mibTableValues != null))
                {
                    // Only a case-insensitive "disabled" turns the checkbox off; any other
                    // enumeration value shows as enabled.
                    if (mibValues.get("ntpEnabled").toString().equalsIgnoreCase("disabled"))
                    {
                        fd.setPropertyValue("ntpEnabled", "false");
                    }
                    else
                    {
                        fd.setPropertyValue("ntpEnabled", "true");
                    }
                    // An interval of "0" unchecks the update box, yet the raw "0" is still copied
                    // into the interval field below.
                    if (mibValues.get("ntpUpdateInterval").toString().equalsIgnoreCase("0"))
                    {
                        fd.setPropertyValue("ntpUpdateEnabled", "false");
                    }
                    else
                    {
                        fd.setPropertyValue("ntpUpdateEnabled", "true");
                    }
                    fd.setPropertyValue("ntpUpdateInterval", mibValues.get("ntpUpdateInterval").toString());
                    Set mibTableValueKeys = mibTableValues.keySet();
                    for (Object mibIdx : mibTableValueKeys)
                    {
                        ArrayList mibTableRow = (ArrayList) mibTableValues.get(mibIdx);
                        String szNtpServerIp = mibTableRow.get(0).toString();
                        fd.setPropertyValue("ntpServer" + mibIdx.toString(), szNtpServerIp);
                    }
                }
            }
            catch (Exception e)
            {
                handleException(e);
            }
        }
    }

    @Override
    public void executeSave()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // Perform Default Validation and Capture Error Message in ControllerData
        cd.performDefaultCardValidation();

        // Additional Validation
        if (fd.getPropertyValue("ntpEnabled").toString().equalsIgnoreCase("true"))
        {
            // Counts blank server fields. The error is raised only when both are blank, so one
            // server is enough.
            Integer emptyFields = 0;
            for (Integer i = 1; i <= NUM_NTP_SERVERS ; i++)
            {
                if (fd.getPropertyValue("ntpServer" + i.toString()).isEmpty())
                {
                    emptyFields++;
                }
            }
            if (emptyFields == NUM_NTP_SERVERS)
            {
                String szErrorMessage = rh.getResource("errors.ntpsettings.servers.empty");
                // The message is attached to ntpServer1 even when both fields are empty.
                cd.addError("ntpServer1", szErrorMessage);
            }
            if (fd.getPropertyValue("ntpUpdateEnabled").toString().equalsIgnoreCase("true"))
            {
                Integer updateInterval;
                try
                {
                    // Integer.decode also accepts hex and octal forms, so "0x10" gives 16 and
                    // "010" gives 8.
                    updateInterval = Integer.decode(fd.getPropertyValue("ntpUpdateInterval").toString());
                }
                catch (NumberFormatException e)
                {
                    // Unreadable input is treated as out of range.
                    updateInterval = 0;
                }
                // The accepted range is 1 to 99 inclusive: "99" passes, while "100" and "0" fail.
                if((updateInterval < 1) || (updateInterval > 99))
                {
                    String szErrorMessage = rh.getResource("errors.ntpsettings.interval.outofrange");
                    cd.addError("ntpUpdateInterval", szErrorMessage);
                }
            }
        }

        // Errors from the default card validation also block the write, not just the NTP checks
        // above.
        if (cd.getErrorCount() == 0)
        {
            Map mibValueMap = new HashMap();
            // When NTP is disabled, only ntpEnabled goes into the map; interval and server entries
            // are not sent.
            if (fd.getPropertyValue("ntpEnabled").toString().equalsIgnoreCase("true"))
            {
                mibValueMap.put("ntpEnabled", "enabled");
                if (fd.getPropertyValue("ntpUpdateEnabled").toString().equalsIgnoreCase("true"))
                {
                    mibValueMap.put("ntpUpdateInterval", fd.getPropertyValue("ntpUpdateInterval").toString());
                }
                else
                {
                    // An unchecked update box is stored as interval 0, the same value populateCard
                    // reads back as "updates off".
                    mibValueMap.put("ntpUpdateInterval", "0");
                }
                for (Integer i = 1; i <= NUM_NTP_SERVERS ; i++)
                {
                    // MIB keys take the form "ntpServer[1]" while form fields are "ntpServer1".
                    // Blank server fields are written as they are.
                    mibValueMap.put("ntpServer[" + i.toString() + "]", fd.getPropertyValue("ntpServer" + i.toString()));
                }
            }
            else
            {
                mibValueMap.put("ntpEnabled", "disabled");
            }
            Trace.logInfo(TRACE_CONTEXT, "Setting " + mibValueMap.toString());

            try
            {
                PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
            }
            catch (Exception e)
            {
                handleException(e);
            }
        }
    }

}
