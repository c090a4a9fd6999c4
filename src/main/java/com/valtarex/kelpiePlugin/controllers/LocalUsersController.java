package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.helpers.IndexHelperNALI;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.utils.AppConfig;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class is used to control the Users tab.
 */
public class LocalUsersController extends BaseController
{
	/** Place to print debug statements. */
	private final String TRACE_CONTEXT = getShortClassName(this);
	/** ID of the form this Controller handles. */
	public static final String FORMID = "localUsers";

	// Constants to be used with Lists
	/** User name column in the users table. */
	private static final int NAME = 0;
	/** Preemption Level column in the users table. */
	private static final int PLVL = 1;
	/** Access Level column in the users table. */
	private static final int ALVL = 2;
	
	/** Users table. */
	private static final String LOCAL_USERS_LIST = "localUsersList";

	/**
	 * Loads the form definition once, when the class loads.
	 */
	static
	{
		PanelDefinition.loadXmlPanel(FORMID);
	}

	/** {@inheritDoc} */
	@Override
	public void populateCard()
	{
		Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
		// The base class fills the users table first. The code below then rewrites those rows in
		// place.
		super.populateCard();

		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		// get information on the deck / card we're in
		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();

		if (deckID.equals(FORMID) && cardID.equals(FORMID))
		{
			{
				HashMap newMap = new HashMap(); // new map that will hold preformated user
												// information

				// Press this map to format its data
				Map mapListData = fd
				                 	.getPropertyOptionsMap(LOCAL_USERS_LIST);
				Iterator iter = mapListData.keySet().iterator();
				while (iter.hasNext())
				{
					// Save the key for later
					String userIdx = (String) iter.next();
					// Select the User information
					ArrayList colContents = (ArrayList) mapListData.get(userIdx);
					// Get its name
					String name = (String) colContents.get(NAME);
					// Save what we need in vars for later
					String accessLevel = (String) colContents.get(ALVL);
					String preemptionLevel;
					
					// With switching off, the "not supported" label replaces the level in both the
					// displayed row and the index key.
					if(AppConfig.getBoolean("USING_PREEMPTION_LEVEL_SWITCHING", true))
					{
						preemptionLevel = colContents.get(PLVL).toString();
					}
					else
					{
						preemptionLevel = rh.getResource("errors.general.notsupported");
					}
					
					// Column 3 holds the user's MIB index. It is not shown, but it is carried in
					// the row key.
					String index = colContents.get(3).toString();
					

					// Construct the Index to be used for later
					String delim = IndexHelperNALI.getDelimiter();
					// The row key joins four fields with the delimiter. For name "bob", level "2",
					// access "user" and index "5" it is bob<d>2<d>user<d>5. executeDelete parses
					// the name back out of this key.
					IndexHelperNALI indexHelperNALI = new IndexHelperNALI((name + delim + preemptionLevel + delim + accessLevel + delim + index));

					// If we have a valid user, proceed; skip entries with an empty name
					if (!name.equals(""))
					{
						//Reset row list
						ArrayList newAl = new ArrayList();
						// Set the data into said list
						newAl.add(name);
						newAl.add(preemptionLevel);
						newAl.add(accessLevel);
						// Set the data into the output map
						newMap.put(indexHelperNALI.getIndexString(), newAl);
					}
				}

				// Present the new data
				fd.getPropertyOptionsMap(LOCAL_USERS_LIST).clear();
				// The raw rows are replaced entirely. HashMap gives no defined row order.
				fd.getPropertyOptionsMap(LOCAL_USERS_LIST).putAll(newMap);

			}
		}
		else
		{
			String message = "In localUserController.populateCard.  Expecting deckID = cardID = localUsers, but deckID = " + deckID + " and cardID = " + cardID + ".";
			Trace.logError(TRACE_CONTEXT,  message );
		}

	}


	/** Deletes the users selected in the users table. */
	public void executeDelete()
	{
		Trace.logInfo(TRACE_CONTEXT, "Entered method: executeDelete");
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		// The selected values are the composite keys built in populateCard.
		Collection selectedUsers = fd.getPropertyValues(LOCAL_USERS_LIST);
		// Proceed while there are people to delete
		try
		{
			Iterator iter = selectedUsers.iterator();
			// delete the current index
			while (iter.hasNext())
			{
				// Each user is deleted by its own MIB set, addressed by name.
				LinkedHashMap mibValueMap = new LinkedHashMap();

				String index = (String) iter.next();
				// Parse the index string to find the username

				String username = (new IndexHelperNALI(index)).getName();

				mibValueMap.put("localUserModifyOldName", username);
				mibValueMap.put("localUserModifyAction", "deleteUser");

				try
				{
					PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
				}
				catch (Exception ex)
				{
					// if the action fails, we need to know.
					Trace.logError(TRACE_CONTEXT, "Error encountered deleting user " + username + ".", ex);
					cd.setCardId("deleteUserFailed");
					// The first failed delete stops the loop. Users deleted before it stay
					// deleted.
					return;
				}
			}
		}
		catch (Exception e)
		{
			// This catches failures outside the MIB set, such as parsing a selected key.
			Trace.logError(TRACE_CONTEXT, "Error encountered deleting a user.", e);
			handleException(e);
		}
	}


	/** Returns to the users overview card. */
	public void executeBack()
	{
		Trace.logInfo(TRACE_CONTEXT, "Entered method: executeBack");
		// This causes the main overview to be displayed.
		ControllerData cd = getControllerData();
		// Switches back to the localUsers card.
		cd.setCardId(FORMID);
	}

} // end of LocalUsersController class
