/*
 * Maps the KVM settings card between raw device values and editable form controls. populateCard
 * derives checkbox values from the inactivity and preemption timeouts, where zero means off. It
 * also collapses four per-algorithm keyboard/mouse flags and four video flags into one choice
 * each. executeSave reverses these translations, rejects empty number spinners and runs the
 * default card validation. Only when no errors remain does it convert the form into MIB values for
 * the deck's panel and write them through PluginAsmpHelper.
 */
package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SettingsKVMController  extends BaseController {
    @SuppressWarnings("unused")
    private final String TRACE_CONTEXT = getShortClassName(this);

    public static final String FORMID = "settingsKVM";
    private static final ResourceHandler rh = ResourceHandler.getInstance();

    /**
     * Per-algorithm keyboard/mouse property names. executeSave enables the one whose name contains
     * the choice string that populateCard produced.
     */
    private static ArrayList<String> kmEncryptionProps;
    private static ArrayList<String> videoEncryptionProps;
    
    static {
        kmEncryptionProps = new ArrayList<String>();
        kmEncryptionProps.add("kmEncrypt128");
        kmEncryptionProps.add("kmEncryptDES");
        kmEncryptionProps.add("kmEncrypt3DES");
        kmEncryptionProps.add("kmEncryptAES");
        
        videoEncryptionProps = new ArrayList<String>();
        videoEncryptionProps.add("videoEncrypt128");
        videoEncryptionProps.add("videoEncryptDES");
        videoEncryptionProps.add("videoEncrypt3DES");
        videoEncryptionProps.add("videoEncryptAES");
        
        // Loaded when the class loads, so getPanelDefinition can find this form when saving.
        PanelDefinition.loadXmlPanel(FORMID);
    }

    public void populateCard() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // Only do work when repopulating this card and there are no errors.
        if (cd.getCardId().equalsIgnoreCase(FORMID) && cd.getErrorCount() == 0) {
            // The base fill happens only inside this guard; with pending errors neither it nor the
            // derived fields below are recomputed.
            super.populateCard();
            
            //Deal with inactivity timeout enable/disable
            if(fd.getPropertyValue("inactivityTimeout").equals("0")){
                fd.setPropertyValue("inactivityTimeoutEnabled", "false");
            }else{
                fd.setPropertyValue("inactivityTimeoutEnabled", "true");
            }

            //Deal with preemption timeout enable/disable
            if(fd.getPropertyValue("preemptionTimeout").equals("0")){
                fd.setPropertyValue("preemptionTimeoutEnabled", "false");
            }else{
                fd.setPropertyValue("preemptionTimeoutEnabled", "true");
            }
            
            //Deal with KeyBoard/Mouse encryption enable/disable
            String szKmEncryption = "none";
            if(fd.getPropertyValue("kmEncrypt128").equalsIgnoreCase("enabled")){
                szKmEncryption = "Encrypt128";
            }
            if(fd.getPropertyValue("kmEncryptDES").equalsIgnoreCase("enabled")){
                szKmEncryption = "EncryptDES";
            }
            if(fd.getPropertyValue("kmEncrypt3DES").equalsIgnoreCase("enabled")){
                szKmEncryption = "Encrypt3DES";
            }
            if(fd.getPropertyValue("kmEncryptAES").equalsIgnoreCase("enabled")){
                szKmEncryption = "EncryptAES";
            }
            
            //Deal with Video encryption enable/disable
            String szVideoEncryption = "none";
            if(fd.getPropertyValue("videoEncrypt128").equalsIgnoreCase("enabled")){
                szVideoEncryption = "Encrypt128";
            }
            if(fd.getPropertyValue("videoEncryptDES").equalsIgnoreCase("enabled")){
                szVideoEncryption = "EncryptDES";
            }
            if(fd.getPropertyValue("videoEncrypt3DES").equalsIgnoreCase("enabled")){
                szVideoEncryption = "Encrypt3DES";
            }
            if(fd.getPropertyValue("videoEncryptAES").equalsIgnoreCase("enabled")){
                szVideoEncryption = "EncryptAES";
            }
            
            //Set encryption properties
            fd.setPropertyValue("keybdMouseEncryption", szKmEncryption );
            fd.setPropertyValue("videoEncryption", szVideoEncryption );
        }
    }

    public void executeSave() {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        
        //Disable inactivity timeout
        if(fd.getPropertyValue("inactivityTimeoutEnabled").equalsIgnoreCase("false")){
            fd.setPropertyValue("inactivityTimeout", "0");
        }
        
        //Disable preemption timeout
        if(fd.getPropertyValue("preemptionTimeoutEnabled").equalsIgnoreCase("false")){
            fd.setPropertyValue("preemptionTimeout", "0");
        }
        
        //Set the Keyboard/Mouse specific properties
        String szKmEncryption = fd.getPropertyValue("keybdMouseEncryption");
        // Enables each property whose name contains the chosen string and disables the rest. For
        // "Encrypt3DES" only kmEncrypt3DES matches, because kmEncryptDES lacks the "3". For "none"
        // every property is disabled.
        for(String szProperty : kmEncryptionProps){
            if(szProperty.contains(szKmEncryption)){
                fd.setPropertyValue(szProperty, "enabled");
            }else{
                fd.setPropertyValue(szProperty, "disabled");
            }
        }
        
      //Set the Video specific properties
        String szVideoEncryption = fd.getPropertyValue("videoEncryption");
        for(String szProperty : videoEncryptionProps){
            if(szProperty.contains(szVideoEncryption)){
                fd.setPropertyValue(szProperty, "enabled");
            }else{
                fd.setPropertyValue(szProperty, "disabled");
            }
        }

    	// Validate any numberSpinners empty strings.
    	Map promptTypes = fd.getPromptClassificationsMap();
    	Iterator promptIt = promptTypes.keySet().iterator();
    	while (promptIt.hasNext()) {
    		String szPrompt = promptIt.next().toString();

    		// Classifications are compared with the exact lowercase string "numberspinner".
    		if (promptTypes.get(szPrompt).equals("numberspinner")
    			&& fd.getPropertyValue(szPrompt).isEmpty()) {

    			cd.addError(szPrompt, rh.getResource("errors.forms.emptyNumberSpinner"));
    		}
    	}
    	
    	cd.performDefaultCardValidation();

    	// Any error stops the save before anything is sent to the device; the translated form
    	// values set above stay in the form.
    	if (cd.getErrorCount() > 0) {
            return;
        }

        //Set the mib data here
        try{
            // The panel is looked up by deck ID, so the deck must name a panel that was already
            // loaded. Any failure in converting or writing goes to handleException.
            PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
            Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel, fd, "");
            PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
        } catch (Exception e) {
        	handleException(e);
        }
    }
}
