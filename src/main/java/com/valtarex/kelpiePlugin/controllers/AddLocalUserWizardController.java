package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.helpers.IndexHelperSpcKvmDeviceI;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.utils.AppConfig;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AddLocalUserWizardController extends BaseController
{
    private final String TRACE_CONTEXT = getShortClassName(this);

    public static final String KVM = "KVM";
    public static final String FORMID_PARAMS = "addUserWizardParams";
    public static final String FORMID_ACCESS = "addUserWizardAccess";
    public static final String FORMID_FAILED = "addUserWizardFailed";
    public static final String FORMID_SUCCESS = "addUserWizardSuccess";
    public static final String FORMID_ADDUSERWIZARD = "addUserWizard";


    // define strings that are used to index entries in property options maps
    private static final String ACCESS_MEMBERSHIP = "accessMembership";
    /**
     * "user" is both the default access level on the params card and the level that routes to the
     * access card.
     */
    private static final String ACCESS_LEVEL_USER = "user";

    // Common resource handler for this bundle
    private static final ResourceHandler rh = ResourceHandler.getInstance();

    // Define a table of options for the access level property.
    private static final LinkedHashMap m_ALoptionMap = new LinkedHashMap();
    static {
        // LinkedHashMap keeps insertion order, so putAll copies the levels highest first.
        m_ALoptionMap.put("applianceAdministrator",
            rh.getResource("data.symbols.localUserAccessLevel.applianceAdministrator"));
        m_ALoptionMap.put("administrator",
            rh.getResource("data.symbols.localUserAccessLevel.administrator"));
        m_ALoptionMap.put("user",
            rh.getResource("data.symbols.localUserAccessLevel.user"));
    }

    // Define a table of options for the preemption level property.
    private static final LinkedHashMap m_PLoptionMap = new LinkedHashMap();
    static {
        // Keys run from 4 down to 1. addUser's derived levels use only 3, 2 and 1.
        m_PLoptionMap.put("4",
            rh.getResource("data.symbols.localUserPreemptionLevel.4"));
        m_PLoptionMap.put("3",
            rh.getResource("data.symbols.localUserPreemptionLevel.3"));
        m_PLoptionMap.put("2",
            rh.getResource("data.symbols.localUserPreemptionLevel.2"));
        m_PLoptionMap.put("1",
            rh.getResource("data.symbols.localUserPreemptionLevel.1"));
    }

    // define static definition of cards into parse the panel definition file
    static
    {
        PanelDefinition.loadXmlPanel( FORMID_PARAMS );
        PanelDefinition.loadXmlPanel( FORMID_ADDUSERWIZARD);
    }  //end static

        /**
     * Populate method for the card
     */
    public void populateCard()
    {
        Trace.logInfo(TRACE_CONTEXT,"Entered method: populateCard");

        boolean bSuccess = false;
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

         // On every populate of the params card, the access level is reset to "user".
         if (deckID.equals( FORMID_ADDUSERWIZARD )
               && cardID.equals( FORMID_PARAMS ))
         {
             Trace.logInfo(TRACE_CONTEXT, "Setting up the page: params");
             fd.getPropertyOptionsMap( "accessLevel" ).putAll(m_ALoptionMap);

             // If the dsview parameter to show the 'administrator' Access
             // Level is false - remove it from the this page properties table.
             if (AppConfig.getBoolean("USING_RESTRICTED_USER_ADMINISTRATOR",true) == false)
                 fd.getPropertyOptionsMap( "accessLevel" ).remove("administrator");

             fd.setPropertyValue("accessLevel",ACCESS_LEVEL_USER);

             fd.getPropertyOptionsMap( "preemptionLevel" ).putAll(m_PLoptionMap);
             // If the dsview parameter to show the preemption level switch field
             // is false - remove it

             if (AppConfig.getBoolean("USING_PREEMPTION_LEVEL_SWITCHING",true) == false)
                 hidePrompt(fd,"preemptionLevel");

         }
         
         if (deckID.equals( FORMID_ADDUSERWIZARD )
               && cardID.equals( FORMID_ACCESS ))
         {
            Trace.logInfo(TRACE_CONTEXT,"Populating the page: access");
            cd.setCardId(FORMID_ACCESS);
            Trace.logInfo(TRACE_CONTEXT,"Populating the page: " 
               + cd.getCardId());

           String userIndex = null;

           // -- some server specific data needs to be retrieved from the server
           setServerAccessMembership(cd.getControllerEntityMap());

         }
     } // -- end populate method

    /**
     * Retrieves the list of servers from the appliance and populates the
     * access membership property.
     * @param entityMap
     */
    private void setServerAccessMembership(Map entityMap)
    {
        Trace.logInfo(TRACE_CONTEXT,"Entered method: setServerAccessMembership");

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        ArrayList selected = new ArrayList();
        HashMap<String,String> hmAccessList = new HashMap<String,String>();
        try
        {
            ArrayList mibVars = new ArrayList();

            mibVars.add("devicesName[]");
            mibVars.add("devicesNumber[]");
            mibVars.add("devicesRipId[]");
            mibVars.add("devicesSwitchChannel[]");
            // The row columns follow this list: 0 name, 1 number (Long), 2 rip id (String), 3
            // channel (Long), 4 access list bytes.
            mibVars.add("devicesAccessControlList[]");

            TreeMap hmAccess = (TreeMap)PluginAsmpHelper.getMibTableData(entityMap, mibVars);
            Iterator iter = hmAccess.keySet().iterator();

            while (iter.hasNext())
            {
                String key = (String)iter.next();
                ArrayList alValues = (ArrayList)hmAccess.get(key);
                String serverName = (String)alValues.get(0);
                byte[] accessList = (byte[])alValues.get(4);
                // Create an IndexHelper so a valid property tree index
                // string can be created

                // prepare to use the IndexHelper
                ArrayList<String> ia = new ArrayList<String>();
                // Eight fields in this order. setAccess parses the resulting string back for the
                // appliance type, rip and channel.
                ia.add(KVM);
                ia.add("dummy");
                ia.add("dummy");
                ia.add("dummy");
                ia.add(((Long)alValues.get(1)).toString()); // device
                ia.add((String)alValues.get(2));            // rip
                ia.add(((Long)alValues.get(3)).toString()); // chan
                ia.add(key);                                // idx

                IndexHelperSpcKvmDeviceI indexHelperKvmI =
                    new IndexHelperSpcKvmDeviceI(ia);

                String newIndex = indexHelperKvmI.getIndexString();

                // Options are keyed by the index string, so the values selected on the access card
                // are these strings.
                hmAccessList.put(newIndex,serverName);

            }
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT,"setServerAccessMembership: " +
                    " Error encountered retrieving user server access information.",e);
            e.printStackTrace();
            handleException(e);
        }
        // Runs even after an exception, so servers read before the failure still appear.
        fd.getPropertyOptionsMap( ACCESS_MEMBERSHIP ).putAll(hmAccessList);
        // selected is always empty, so no server starts selected.
        fd.setPropertyValues( ACCESS_MEMBERSHIP, selected );

    }

    /**
     * Called when the user selects the Next button on the params card.
     **/
    public void executeNextOnAddUserWizardParams()
    {
       Trace.logInfo(TRACE_CONTEXT, "Entered method: executeNextOnAddUserWizardParams");

       ControllerData cd = getControllerData();
       Map entityMap = cd.getControllerEntityMap();

       FormData fd = cd.getCardForm();
       boolean bErrorOnPage = false;
       PanelDefinition.getPanelDefinition(cd.getCardId());

       // Do default card validation.
       cd.performDefaultCardValidation();
       // Default validation errors stop here, before any appliance query.
       if (cd.getErrorCount() != 0)
       {
          // Move to FORMID_PARAMS.
          cd.setCardId(FORMID_PARAMS);
          return;
       }

       try
        {
            ArrayList mibVars = new ArrayList();

            mibVars.add("localUserName[]");

            String szUserName = (String)fd.getPropertyValue("userName");

            // Check the new user name against the existing local users
            TreeMap hmAccess = (TreeMap)PluginAsmpHelper.getMibTableData(entityMap, mibVars);
            Iterator iter = hmAccess.keySet().iterator();

            while (iter.hasNext())
            {
                String key = (String)iter.next();
                ArrayList alValues = (ArrayList)hmAccess.get(key);
                String userName = (String)alValues.get(0);
                // Exact, case-sensitive match. Each matching row adds another error.
                if (userName.equals(szUserName)) {
                   bErrorOnPage = true;
                   String szError = "";
                   try
                   {
                     szError = getDsViewInstance().getUtilityService().getResource("form.addUserWizardParams.duplicateUsername.label");
                   }
                   catch (DSViewException ex)
                   {
                      Trace.logError(TRACE_CONTEXT,"executeSave: exception: " + ex);
                   }
                   cd.addError("userName", szError);
                   cd.setCardId(FORMID_PARAMS);
               }
            }
        } catch (Exception e) {
            Trace.logError(TRACE_CONTEXT,"executeNextOnAddUserWizardParams: " +
                    " Error encountered retrieving local user information.",e);
            handleException(e);
            cd.setCardId(FORMID_PARAMS);
            return;
        }

        // The password is checked even after a duplicate name, so both errors can show together.
        if (!isAdvancedPassword(fd.getPropertyValue("password"))) {
            bErrorOnPage = true;
            String errorMessage = "";

                try
                {
                  errorMessage = getDsViewInstance().getUtilityService().getResource("form.addUserWizardParams.insufficientPassword.label");
                }
                catch (DSViewException ex)
                {
                   Trace.logError(TRACE_CONTEXT,"executeSave: exception: " + ex);
                }

            cd.addError("password", errorMessage);
            cd.setCardId(FORMID_PARAMS);
        }

        if (bErrorOnPage) {
           return;
        } else {
           String accessLevel = (String)fd.getPropertyValue("accessLevel");
           // At the "user" level the user is created only after the access card. Other levels are
           // created now and skip the access card.
           if (accessLevel.equals(ACCESS_LEVEL_USER)) {
              cd.setCardId(FORMID_ACCESS);
           } else {
              if (addUser()) {
                 cd.setCardId(FORMID_SUCCESS);
              } else {
                 cd.setCardId(FORMID_FAILED);
              }
           }
        }
    }

    /**
     * Called when the user selects the Next button on the access card.
     **/
    public void executeNextOnAddUserWizardAccess()
    {
       Trace.logInfo(TRACE_CONTEXT, "Entered method: executeNextOnAddUserWizardAccess");

       ControllerData cd = getControllerData();

       // Do default card validation.
       cd.performDefaultCardValidation();
       if (cd.getErrorCount() != 0) {
           Trace.logInfo(TRACE_CONTEXT, "executeNextOnAddUserWizardAccess: card validation errors found.");
           // Stay on FORMID_ACCESS.
           cd.setCardId(FORMID_ACCESS);
           return;
       }

       // The user is added before access is set. If setAccess then fails, the user created here
       // stays on the appliance.
       if (!addUser()) {
          cd.setCardId(FORMID_FAILED);
          return;
       }
       
       if (!setAccess()) {
           cd.setCardId(FORMID_FAILED);
           return;
       }
       cd.setCardId(FORMID_SUCCESS);
    }


    /**
     * setAccess
     * Clears the server access of the new user and grants access to each
     * server selected on the access card.
     */
    private boolean setAccess()
    {
        Trace.logInfo(TRACE_CONTEXT,"Entered method: executeSave");

        boolean bSuccess = false;
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        // userName comes from the deck form, which spans the wizard cards. The access card form
        // holds only the selection.
        String username = cd.getDeckForm().getPropertyValue("userName");
        List selected = fd.getPropertyValues(ACCESS_MEMBERSHIP);

        try
        {
            // Insertion order is kept, so the action entry follows the fields it uses.
            LinkedHashMap mibVars = new LinkedHashMap();

           // Clear all existing values for this user
           mibVars.put("localUserModifyOldName",username);
           // Access is cleared first, so afterwards the user can reach exactly the servers
           // selected now.
           mibVars.put("localUserModifyAction","clearUserAccess");

            // mibhelper - ASMP spec manipulation

           PluginAsmpHelper.setMibData(cd.getControllerEntityMap(),mibVars);

           // Now set up ripId and channel for each server to be
           // accessed by this user.
           Iterator iter = selected.iterator();

           while (iter.hasNext())
           {
               String selectedUnit = (String)iter.next();

                // The map is reused. Clearing it keeps keys from the previous set out of this one.
                mibVars.clear();

                // Parse the selected property tree index string
                IndexHelperSpcKvmDeviceI indexHelperSpcKvmI =
                    new IndexHelperSpcKvmDeviceI(selectedUnit);
                indexHelperSpcKvmI.getIndexString();

                String applianceType=indexHelperSpcKvmI.getApplianceType();


                // Wizard currently only handles KVM type.
                if (applianceType.equals("KVM"))
                {
                   // Set up the rip id and channel for server;

                    indexHelperSpcKvmI.getRip();

                   mibVars.put("localUserModifyOldName",username);
                   mibVars.put("localUserModifyRipId",indexHelperSpcKvmI.getRip());
                   mibVars.put("localUserModifyChannel",indexHelperSpcKvmI.getChannel());
                   mibVars.put("localUserModifyAction","setUserAccess");

                    // mibhelper - ASMP spec manipulation

                   PluginAsmpHelper.setMibData(cd.getControllerEntityMap(),mibVars);

                   Trace.logInfo(TRACE_CONTEXT, "executeSave: Setting user access. " +
                           "username = " + username +", RIP ID = " + indexHelperSpcKvmI.getRip() +
                           ", channel = " +  indexHelperSpcKvmI.getChannel());

                } else {

                   Trace.logInfo(TRACE_CONTEXT, "executeSave: Setting user access. " +
                           "Device not supported  ");
                }
           }
        }
        catch (Exception ex)
        {
           Trace.logInfo(TRACE_CONTEXT, "executeSave: Exception: " + ex);
           handleException(ex);
           // Any exception returns false. Grants made for earlier servers stay applied.
           return bSuccess;
        }

        bSuccess = true;
        return bSuccess;
    }

   /**
    * addUser
    *
    * Adds the user described by the deck form to the appliance.
    *
    * @return success of adding user attempt.
    **/
   private boolean addUser() {

      Trace.logInfo(TRACE_CONTEXT, "Entered method: addUser");

      boolean success = false;
      ControllerData cd = getControllerData();
      FormData fd = cd.getDeckForm();
      try
      {
         String szPreemptionLevel = fd.getPropertyValue("preemptionLevel");
         String szAccessLevel = fd.getPropertyValue("accessLevel");

         LinkedHashMap mibValues = new LinkedHashMap();

         // set up the values for the add action
         mibValues.put("localUserModifyOldName",fd.getPropertyValue("userName"));
         mibValues.put("localUserModifyName",fd.getPropertyValue("userName"));
         mibValues.put("localUserModifyAccessLevel",szAccessLevel);

         // Without preemption level switching the level follows the access level
         if (AppConfig.getBoolean("USING_PREEMPTION_LEVEL_SWITCHING",true) == false) {
            // The fixed mapping is applianceAdministrator 3, administrator 2, user 1. Any other
            // access level keeps the level from the form.
            if (szAccessLevel.equals("applianceAdministrator")) {
               szPreemptionLevel = "3";
            } else if (szAccessLevel.equals("administrator")) {
               szPreemptionLevel = "2";
            } else if (szAccessLevel.equals("user")) {
               szPreemptionLevel = "1";
            }
         }

         mibValues.put("localUserModifyPreemptionLevel",szPreemptionLevel);
         mibValues.put("localUserModifyPassword",fd.getPropertyValue("password"));
         mibValues.put("localUserModifyAction","addUser");

         // Do the set action - ASMP spec manipulation

         LinkedHashMap loggedValues = new LinkedHashMap(mibValues);
         // Only the copy is masked, so the log never shows the password while the map that is sent
         // keeps it.
         loggedValues.put("localUserModifyPassword", "********");
         Trace.logInfo(TRACE_CONTEXT, "mibValues: " + loggedValues.toString());

         PluginAsmpHelper.setMibData(cd.getControllerEntityMap(),mibValues);

         // Reached only if setMibData returned without throwing.
         success = true;
      }
      catch (Exception ex)
      {
         Trace.logError(TRACE_CONTEXT, "executeSave: exception: " + ex);
         handleException(ex);
      }

      return success;
   }

    /**
     * Back uses the default transition without running card validation.
     */
    public void executeBack()
    {
        ControllerData cd = getControllerData();
        cd.performDefaultCardTransition();
    }

   /**
    * Returns false because the wizard relies on form persistence between cards.
    */
   public boolean isStateless()
   {
      // not stateless because use form persistence to keep state between
      // wizard cards.
      return false;
   }

}
