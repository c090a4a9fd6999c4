/*
 * Loads one local user's settings into a form and writes edits back through MIB variables.
 * populateCard fills the access-level and preemption-level choices from the two static maps and
 * trims them by configuration flags. It then reads the user's name, access level and preemption
 * level with the three static getters, each keyed by the index of the first target resource.
 * executeSave validates the form and builds an ordered map of localUserModify values ending in a
 * modifyUser action. It sends that map with PluginAsmpHelper.setMibData.
 */
package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.helpers.IndexHelperUserSettingsI;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.utils.AppConfig;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalUserSettingsController extends BaseController
{
	// string used to trace in log file
	public static final String TRACE_CONTEXT = "LocalUserSettingsController";
	
	/**
	 * Must stay declared above the static block: static initializers run in textual order, so rh
	 * would still be null when the block uses it.
	 */
	private static final ResourceHandler rh = ResourceHandler.getInstance();

	// id for the xml form that this controller works with
	public static final String FORMID = "localUserSettings";
	
	// contains the access-levels transformed into WebUI vocabulary
	private static final LinkedHashMap m_ALoptionMap = new LinkedHashMap(); 
	
	// contains the preemption levels transformed into WebUI vocabulary
	private static final LinkedHashMap m_PLoptionMap; 
	
	
	// populate the options maps we'll use
	static
	{
		// access levels
		m_ALoptionMap.put("applianceAdministrator",	rh.getResource("data.symbols.localUserAccessLevel.applianceAdministrator"));
		m_ALoptionMap.put("administrator",			rh.getResource("data.symbols.localUserAccessLevel.administrator"));
		m_ALoptionMap.put("user", 					rh.getResource("data.symbols.localUserAccessLevel.user"));
		
		// preemption levels
		m_PLoptionMap = new LinkedHashMap();
		// LinkedHashMap keeps insertion order, so the preemption choices are listed from "4" down
		// to "1"; the keys are the values stored and sent, and the resource strings are the
		// display labels.
		m_PLoptionMap.put("4",	rh.getResource("data.symbols.localUserPreemptionLevel.4"));
		m_PLoptionMap.put("3",	rh.getResource("data.symbols.localUserPreemptionLevel.3"));
		m_PLoptionMap.put("2",	rh.getResource("data.symbols.localUserPreemptionLevel.2"));
		m_PLoptionMap.put("1",	rh.getResource("data.symbols.localUserPreemptionLevel.1"));
	}
	
	
	@Override
	public void populateCard()  
	{
		Trace.logInfo(TRACE_CONTEXT,  "Entered method: populateCard");
		
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		
		// get information on the deck / card we're in
		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();
		
		// Nothing is filled unless both the deck and the card are this form.
		if (deckID.equals(FORMID))
		{
			if (cardID.equals(FORMID))
			{
				Trace.logInfo(TRACE_CONTEXT,  "Populating the page: " + FORMID);
				
				// fill the selection options of the form
				fd.getPropertyOptionsMap("accessLevel").putAll(m_ALoptionMap);

				fd.getPropertyOptionsMap("preemptionLevel").putAll(m_PLoptionMap);
				
				// don't display administrator if not using that feature
				if (AppConfig.getBoolean("USING_RESTRICTED_USER_ADMINISTRATOR", true) == false)
				{
					// putAll copied the whole static map into the form's own options map, so this
					// removes the choice from the form only, leaving m_ALoptionMap intact; an
					// absent flag defaults to true and keeps the choice.
					fd.getPropertyOptionsMap("accessLevel").remove("administrator");					
				}
				
				// don't display preemption level if not USING_PREEMPTION_LEVEL_SWITCHING
				if (AppConfig.getBoolean("USING_PREEMPTION_LEVEL_SWITCHING", true) == false)
				{
					// Only the prompt is hidden; the preemption value is still read and set below.
					this.hidePrompt(fd, "preemptionLevel");	 
				}  
				
				{
					List indices = cd.getTargetResourceList();
					// Expects at least one target resource and uses only the first.
					String index = (String)indices.get(0);
					IndexHelperUserSettingsI indexHelperUSI = new IndexHelperUserSettingsI(index);
					
					// Each getter makes its own getMibData call with the index as the subscript,
					// so this costs three reads; a failed read yields "" rather than an exception.
					String user = getUserName(cd.getControllerEntityMap(), indexHelperUSI.getIndex());
					String level = getUserAccessLevel(cd.getControllerEntityMap(), indexHelperUSI.getIndex());
					String preemption = getUserPreemptionLevel(cd.getControllerEntityMap(), indexHelperUSI.getIndex());
									
					fd.setPropertyValue("userName", user);
					fd.setPropertyValue("accessLevel", level);
					fd.setPropertyValue("preemptionLevel", preemption);
				}
			}
		} 

	} // end populateCard()

	
	@Override
	public void executeSave()
	{
		Trace.logInfo(TRACE_CONTEXT,  "Entered method: executeSave");
		
		ControllerData cd = getControllerData();
		// Values are read from the deck form, while populateCard wrote to the card form.
		FormData fd = cd.getDeckForm();
		
		// perform validation before processing the card
		cd.performDefaultCardValidation();
		// On any validation error the same card is shown again and nothing is written.
		if (cd.getErrorCount() != 0 )
		{
			cd.setCardId(FORMID);
			return;
		}
		
		// card values 
		String accessLevel = fd.getPropertyValue("accessLevel");
		String userName = fd.getPropertyValue("userName");
		String preemptionLevel = fd.getPropertyValue("preemptionLevel");
		String password = fd.getPropertyValue("password");
		
		// get the old name for the mibValueMap
		List indices = cd.getTargetResourceList();
		String index = (String)indices.get(0);
		IndexHelperUserSettingsI indexHelperUserSettingsI = new IndexHelperUserSettingsI(index);
		/*
		localUserModifyOldName[UserIndex]OctetString
		localUserModifyName[UserIndex]OctetString
		localUserModifyPassword[UserIndex]OctetString
		localUserModifyAccessLevel[UserIndex]INTEGER
		localUserModifyPreemptionLevel[UserIndex]INTEGER
		localUserModifyAction[UserIndex]
		 */
		Map mibValueMap = new LinkedHashMap();
		
		// The name taken from the index identifies the user being modified, so a renamed user is
		// still found by its old name.
		mibValueMap.put("localUserModifyOldName",indexHelperUserSettingsI.getName());
		mibValueMap.put("localUserModifyName",userName);
		mibValueMap.put("localUserModifyAccessLevel",accessLevel);
		
		// derive the preemption level from the access level when preemption switching is not used
		if  ( AppConfig.getBoolean("USING_PREEMPTION_LEVEL_SWITCHING", true) == false )
		{
			// When preemption switching is off, the level follows the access level, e.g.
			// "administrator" gives "2"; any other access level keeps the form's preemptionLevel
			// unchanged.
			if ( accessLevel.equals("applianceAdministrator") )
			{
				preemptionLevel = "3";
			}
			else if ( accessLevel.equals("administrator") )
			{
				preemptionLevel = "2";
			}
			else if ( accessLevel.equals("user") )
			{
				preemptionLevel = "1";
			}
		}
		
		mibValueMap.put("localUserModifyPreemptionLevel",preemptionLevel);
		
		// only change the password if one was entered
		if (password.length() > 0)
		{
			// A blank password leaves localUserModifyPassword out of the map; a password that
			// fails the strength check adds an error and returns before anything is written.
			if(!isAdvancedPassword(fd.getPropertyValue("password")))
			{
				String errorMessage = "";
				try 
				{
					// If the label lookup throws, the error is still added, with an empty message.
					errorMessage = this.getDsViewInstance().getUtilityService().getResource("form.localUserPassword.insufficientPassword.label");
				}
				catch (DSViewException e) 
				{
					Trace.logError(TRACE_CONTEXT, "executeSave: exception: " + e );
				}
				cd.addError("password", errorMessage );
				cd.setCardId(FORMID);
				return;
			}

			mibValueMap.put("localUserModifyPassword",password);
		}
		
		// The action is put last, so the LinkedHashMap sends it after all the value fields.
		mibValueMap.put("localUserModifyAction","modifyUser");
		
		try
		{
			PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
			
		}
	
		catch(Exception ex)
		{
			Trace.logError(TRACE_CONTEXT, "executeSave: exception: " + ex );
			// A write failure is logged and then passed to the base controller's handler.
			handleException(ex);
		}	
 		
	}	// end executeSave()
	
	
	/**
	 * Builds the key "localUserName[<index>]" and requests only that key; populateCard passes the
	 * user index here, not a name. Returns "" if the read throws.
	 */
	public static String getUserName(Map qualifiers, String userName) {
		Trace.logInfo(TRACE_CONTEXT, "Entered method: getUserName");
		
		
		String strUserName = "";
		String key = "localUserName[" + userName + "]";
		
		List keys = new ArrayList();
		keys.add(key);
		
		try 
		{
			try
			{
				Map values = PluginAsmpHelper.getMibData(qualifiers, keys);
				strUserName = (String) values.get(key);
			}
			catch(Exception e2)
			{
				Trace.logError(TRACE_CONTEXT, "Exception in method getUserAccessLevel:  " + e2);
				 e2.printStackTrace();
			}
		}
		catch(Throwable e)
		{
		
		}
		
		return strUserName;
	}
	
	
	/**
	 * Returns the raw access-level value, one of the m_ALoptionMap keys the form selects by, not
	 * its display label; returns "" if the read throws.
	 */
	public static String getUserAccessLevel(Map qualifiers, String userName)
	{
		Trace.logInfo(TRACE_CONTEXT, "Entered method: getUserAccessLevel");
		
		String accessLevel = "";
		
		String key = "localUserAccessLevel[" + userName + "]";
		
		List keys = new ArrayList();
		keys.add(key);
		
		try 
		{
			try
			{
				Map values = PluginAsmpHelper.getMibData(qualifiers, keys);
				accessLevel = (String) values.get(key);
			
				Iterator iter = m_ALoptionMap.keySet().iterator();
			}
			catch(Exception ex)
			{
				Trace.logError(TRACE_CONTEXT, "Exception in method getUserAccessLevel:  " + ex);
				 ex.printStackTrace();
			}
		}
		catch(Throwable ie)
		{
		
		}
		
		return accessLevel;
	}
	

	
		
	/**
	 * Get user's preemption level from mapData.
	 * 
	 * @param qualifiers Map
	 * @param userName String 
	 * @return String preemptionLevel
	 */
	 
	public static String getUserPreemptionLevel(Map qualifiers, String userName)
	{
		Trace.logInfo(TRACE_CONTEXT, "Entered method: getUserPreemptionLevel");
		
		String preemptionLevel = "";
		
		String key = "localUserPreemptionLevel[" + userName + "]";
		
		List keys = new ArrayList();
		keys.add(key);
		
		try 
		{
			try
			{
				Map values = PluginAsmpHelper.getMibData(qualifiers, keys);
				// toString accepts non-String values; a missing key makes toString throw, which is
				// caught, so "" is returned.
				preemptionLevel = values.get(key).toString();
											
			}
			catch(Exception ex)
			{
				Trace.logError(TRACE_CONTEXT, "Exception in method getUserPreemptionLevel:  " + ex);
				 ex.printStackTrace();
			}
		}
		catch(Throwable ie)
		{
		
		}
		
		return preemptionLevel;
	}
	
		
} // end class LocalUserSettingsController
