/*
 * Maps the VM settings card between the device's raw values and its form controls. populateCard
 * turns vmLockedAction into the lockToKVM checkbox and collapses the four per-algorithm VM
 * encryption flags into one vmEncryption choice. executeSave validates first, then reverses both
 * translations, converts the form to MIB values for the deck's panel and writes them through
 * PluginAsmpHelper.
 */
package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;

import java.util.ArrayList;
import java.util.Map;

public class SettingsVMController extends BaseController
{
    @SuppressWarnings("unused")
    private final String TRACE_CONTEXT = getShortClassName(this);

    public static final String FORMID = "settingsVM";

    private static ResourceHandler rh = ResourceHandler.getInstance();

    /**
     * Per-algorithm VM encryption properties; when saving, each is matched by substring against
     * the vmEncryption choice.
     */
    private static ArrayList<String> vmEncryptionProps;

    static
    {
        vmEncryptionProps = new ArrayList<String>();
        vmEncryptionProps.add("vmEncrypt128");
        vmEncryptionProps.add("vmEncryptDES");
        vmEncryptionProps.add("vmEncrypt3DES");
        vmEncryptionProps.add("vmEncryptAES");

        PanelDefinition.loadXmlPanel(FORMID);
    }

    public void populateCard()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // Only do work when repopulating this card and there are no errors.
        if(cd.getCardId().equalsIgnoreCase(FORMID) && cd.getErrorCount() == 0)
        {
            // The base fill runs only for this card with no pending errors; otherwise the derived
            // fields are not recomputed.
            super.populateCard();

            String vmLockedAction = fd.getPropertyValue("vmLockedAction");

            // "closeVmSession"  needs to be converted to "true"
            // "leaveVmSession" or anything else needs to be converted to "false"
            String vmLockedCheckboxValue = vmLockedAction.equalsIgnoreCase("closeVmSession") ? "true" : "false";

            fd.setPropertyValue("lockToKVM", vmLockedCheckboxValue);

            //Deal with VM encryption enable/disable
            String szVmEncryption = "none";
            if(fd.getPropertyValue("vmEncrypt128").equalsIgnoreCase("enabled"))
            {
                szVmEncryption = "Encrypt128";
            }
            if(fd.getPropertyValue("vmEncryptDES").equalsIgnoreCase("enabled"))
            {
                szVmEncryption = "EncryptDES";
            }
            if(fd.getPropertyValue("vmEncrypt3DES").equalsIgnoreCase("enabled"))
            {
                szVmEncryption = "Encrypt3DES";
            }
            if(fd.getPropertyValue("vmEncryptAES").equalsIgnoreCase("enabled"))
            {
                szVmEncryption = "EncryptAES";
            }

            //Set encryption property
            fd.setPropertyValue("vmEncryption", szVmEncryption );
        }
    }

    public void executeSave()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // Validation runs before the translations, so an early return leaves lockToKVM and
        // vmEncryption untranslated in the form.
        cd.performDefaultCardValidation();

        if(cd.getErrorCount() > 0)
        {
            return;
        }

        // closeVmSession has been encoded to "true"
        // leaveVmSession has been encoded to  "false"
        // any other value is treated as leaveVmSession
        String vmLockedCheckboxValue = fd.getPropertyValue("lockToKVM");
        String vmLockedAction = vmLockedCheckboxValue.equalsIgnoreCase("true") ? "closeVmSession" : "leaveVmSession";

        fd.setPropertyValue("vmLockedAction", vmLockedAction);

        //Set the VM specific properties
        String szVmEncryption = fd.getPropertyValue("vmEncryption");
        // Only the property whose name contains the choice is enabled: "EncryptDES" matches
        // vmEncryptDES but not vmEncrypt3DES.
        for(String szProperty : vmEncryptionProps)
        {
            if(szProperty.contains(szVmEncryption))
            {
                fd.setPropertyValue(szProperty, "enabled");
            }
            else
            {
                fd.setPropertyValue(szProperty, "disabled");
            }
        }

        //Set the mib data here
        try
        {
            // Failures while building or writing the MIB values are passed to handleException
            // instead of being added to the error count.
            PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
            Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel, fd, "");
            PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
        } catch (Exception e) {
        	handleException(e);
        }
    }
}
