package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AuditDestinationsController extends BaseController
{
    private final String TRACE_CONTEXT = getShortClassName(this);


    // Trap host list index and number of trap hosts.
    private static final int LIST_IDX_TRAP_HOSTS = 0;
    /**
     * Four hosts: trapDest1 to trapDest4 map to trapHostIpAddress[1] to [4].
     */
    private static final Integer NUM_TRAP_HOSTS = new Integer(4);

    // Common resource handler for this bundle
    private static ResourceHandler rh = ResourceHandler.getInstance();

    // Common trap host variables for retrieving trap host information.
    private static ArrayList<String> mibTableVars = new ArrayList<String>();

    static
    {
        //Define all static mibvars needed for retrieving mibTableValues.
        mibTableVars.add("trapHostIpAddress[]");
    }

    /**
     * Description: This method is invoked every time before the primary card
     * is displayed. If there are no errors it retrieves the trap host table
     * and fills the trap destination properties from it.
     */
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // When errors exist the table is not reloaded, so values the user entered stay on the
        // redisplayed card.
        if (cd.getErrorCount() == 0)
        {
            try
            {
                // Fill the trap destination properties using mib table values.
                Map mibTableValues = PluginAsmpHelper.getMibTableData(cd.getControllerEntityMap(),
                        mibTableVars);
                // A null result leaves every property as it was.
                if (mibTableValues != null)
                {
                    Set mibTableValueKeys = mibTableValues.keySet();
                    for (Object idx : mibTableValueKeys)
                    {
                        ArrayList mibTableRow = (ArrayList)mibTableValues.get(idx);
                        String szTrapDest = mibTableRow.get(0).toString();
                        // The table key becomes the property suffix, so keys must be "1" to "4" to
                        // match the form.
                        fd.setPropertyValue("trapDest" + idx.toString(), szTrapDest);
                    }
                }
            }
            catch (Exception exception)
            {
                handleException(exception);
            }
        }

        /* Changing the property values that hold the default address 0.0.0.0
         * to an empty string.
         */
        for (Object pName : fd.getPropertyNames())
        {
            String szPropertyName = pName.toString();
            if ((fd.getPropertyValue(szPropertyName) != null)
                && fd.getPropertyValue(szPropertyName).equals("0.0.0.0"))
            {
                fd.setPropertyValue(szPropertyName, "");
            }
        }
    }

    /**
     * Description : This method gets called when the save button is pressed on
     * this panel. It validates the addresses and, if there are no errors,
     * stores all trap destinations into the MIB.
     */
    public void executeSave()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // Create a new map of name value pairs.  This map will be the mib
        // values that will be set.
        Map mibValueMap = null;

        // Do default validation to check for required, number format errors.
        cd.performDefaultCardValidation();

        // Do additional validation and add error to controller data.
        for (Object pName : fd.getPropertyNames())
        {
            String szPropertyName = pName.toString();
            // Every form property gets the IP address check. Its message is the property's label
            // followed by the ipAddr error text.
            String szErrorMessage = rh.getResource("form.auditDestinations." + szPropertyName + ".label")
                    + " " + rh.getResource("errors.ipAddr");
            checkIpAddress(cd, szPropertyName, szErrorMessage);
        }

        // Stop if validation failed.
        if (cd.getErrorCount() > 0)
        {
            return;
        }

        // If no errors occurred do the set operation.
        mibValueMap = new HashMap();

        // All four addresses are written on each save, including ones left unchanged.
        for (Integer i = 1; i <= NUM_TRAP_HOSTS; ++i)
        {
            mibValueMap.put("trapHostIpAddress[" + i.toString() + "]",
                    fd.getPropertyValue("trapDest" + i.toString()));
        }

        // If no error occurred during validation set the mib values.
        try
        {
            // The save goes to the target entity map, while populateCard reads through the
            // controller entity map.
            PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }
}
