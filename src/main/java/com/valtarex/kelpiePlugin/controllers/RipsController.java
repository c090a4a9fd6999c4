package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to control the rips tab of the Targets section.
 * Responsible for handling operations involving RIP modules.
 * 
 */
public class RipsController extends BaseController
{
	/** Place to print debug statements. */
	private final String TRACE_CONTEXT = getShortClassName(this);

	/** The id of this form as designated in the Form's xml file. */
	public static final String FORMID = "rips";

	// This the id of the component we are working with.
	public static final String RIPS_LIST = "ripsList";

	// Constants being used for handling preformating the output of the list
	/** Column index of the RIP module status. */
	public static final int STATUS = 1;
	/** Column index of the RIP module interface type. */
	public static final int INTERFACETYPE = 8;
	/** Column index of the RIP module connLevel. */
	public static final int CONNECTIONLEVEL = 13;
	/** Column index of the RIP module usbSpeed. */
    public static final int USBSPEED = 11;
	/** Column index of the RIP module upgradeStatus. */
	public static final int UPGRADESTATUS = 10;
	
    /** List of variable speed RIPS, requiring table matching logic. */
	private static Set<String> variableSpeedRips = new HashSet<String>();
	/** List of usb 1.1 LS */
	private static Set<String> usb11LowSpeedRips;
	/** List of RIPS that should show up as USB 2.0 full speed */
	private static Set<String> usb20FullSpeedRips;
	/** List of RIPS that should show up as USB 2.0 high speed */
	private static Set<String> usb20HighSpeedRips;
	
    // Fills the RIP type sets and loads the xml form definition that describes the layout of the GUI
	static
	{
        //Init the variable speed rips list
	    variableSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.usb2"));
		// The sets hold localized symbol strings and are matched against the interface-type column
		// text. A type whose text matches no set shows as not applicable.
		variableSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.ps2m"));
		variableSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.mpvmc3"));
		variableSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.usbhs"));
		variableSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.vmchd"));
		variableSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.vmcdp"));
		variableSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.vmcdv"));

		usb11LowSpeedRips = new HashSet<String>();
		usb11LowSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.usb"));
		usb11LowSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.cusb"));
		
		usb20FullSpeedRips = new HashSet<String>();
		usb20FullSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.vmc"));
		usb20FullSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.mpvmc"));
		usb20FullSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.mpvmcps2"));
		usb20FullSpeedRips.add(rh.getResource("data.symbols.RipInterfaceType.usbfs"));
		
		usb20HighSpeedRips = new HashSet<String>();
		
		// Loads the xml panel storing the rips panel.
		PanelDefinition.loadXmlPanel(FORMID);
	}

	/** Deletes the offline RIP modules of the unit. */
	public void executeDelete()
	{
		// Deletes every offline RIP of the unit, whatever rows are selected.
		Trace.logInfo(TRACE_CONTEXT, "Entered method: executeDelete");
		ControllerData cd = getControllerData();

		try
		{
			// Create the unit instance from the map
			Unit unit = new Unit(cd.getControllerEntityMap());
			ControlFeatureInterface controlFeature = (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
			controlFeature.performOperation(unit, "DeleteOfflineRips", null);
		}
		catch(NmmOperationException ex)
		{
			this.handleException(ex);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void populateCard()
	{
	    // The base class fills ripsList first. This method then rewrites each row.
	    super.populateCard();

		ControllerData cd = getControllerData();
		// Grab base form FormData
		FormData fd = cd.getCardForm();

		// get information on the deck / card we're in
		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();

		if (deckID.equals(FORMID))
		{
			if (cardID.equals(FORMID))
			{
				HashMap newMap = new HashMap(); // new map that will hold preformated rips for output
				// Press this map to format its data
				Map mapListData = fd.getPropertyOptionsMap(RIPS_LIST);
				Iterator iter = mapListData.keySet().iterator();

				ResourceHandler rh = ResourceHandler.getInstance();
                String szInprogress = rh.getResource("data.symbols.RipUpgradeStatus.inProgress");
				String szUpgrading = rh.getResource("data.symbols.RipStatus.upgrading");
				
				while (iter.hasNext())
				{
					// Save the key for later
					String mibIdx = (String) iter.next();
					// Select the module information                  
					ArrayList colContents = (ArrayList) mapListData.get(mibIdx);

					// show the rip as upgrading while its upgrade is in progress
					String szStatus = getStatus(szUpgrading, szInprogress, colContents);
                    
					//
					// Make usbspeed meaningful
					//
					String szUsbSpeed = getUsbSpeed(colContents.get(INTERFACETYPE).toString(), colContents.get(CONNECTIONLEVEL).toString(), colContents.get(STATUS).toString(),colContents.get(USBSPEED).toString());

					// Collect the raw data, convert to String, and store in vars for later
					List lColumnContentsToString = new ArrayList();
					// Every column is turned into a String, so a null cell throws here.
					for (Iterator iterator = colContents.iterator(); iterator.hasNext();)
					{
						lColumnContentsToString.add(iterator.next().toString());
					}

					// Set the data into said list
                    //Don't change the order preformated first then copy
                    
					ArrayList newList = new ArrayList();
					// The output row has 13 columns: 0 raw, 1 formatted status, 2–10 raw, 11
					// formatted USB speed, 12 raw. Column 13 (connection level) and anything after
					// it are dropped. Positions must match the form's table columns.
					newList.add(lColumnContentsToString.get(0));
					//set the preformated status into the list
					newList.add(szStatus);
					//copy data fields 2 - 10
					newList.add(lColumnContentsToString.get(2));
					newList.add(lColumnContentsToString.get(3));
					newList.add(lColumnContentsToString.get(4));
					newList.add(lColumnContentsToString.get(5));
					newList.add(lColumnContentsToString.get(6));
					newList.add(lColumnContentsToString.get(7));
					newList.add(lColumnContentsToString.get(8));
					newList.add(lColumnContentsToString.get(9));
					newList.add(lColumnContentsToString.get(10));
					//set preformated USB Speed into list
					newList.add(szUsbSpeed);
					//copy the record after the preformated item
					newList.add(lColumnContentsToString.get(12));

					// Set the data into the output map
					newMap.put(mibIdx, newList);
				}

				// Present the new data
				fd.getPropertyOptionsMap(RIPS_LIST).clear();
				fd.getPropertyOptionsMap(RIPS_LIST).putAll(newMap);

			} // end if(cardID.equals(FORMID))
		} // end if(deckID.equals(FORMID))

	} // end populateCard()

	/**
	 * Set the status string to show upgrade in progress
	 * @param szUpgrading - resource string for being upgraded
	 * @param szInprogress - constant
	 * @param colContents - data read
	 * @return szStatus - the string we will populate for status
	 */
	private String getStatus(String szUpgrading, String szInprogress, ArrayList colContents)
	{
		// The raw status is shown unless the upgrade-status column equals the inProgress symbol.
		// In that case the upgrading label replaces it.
		String szStatus = colContents.get(STATUS).toString();
		// get the upgrade status of the rip
		String szUpgradeStatus = colContents.get(UPGRADESTATUS).toString();
		if( szInprogress.equals(szUpgradeStatus) )
		{
			szStatus = szUpgrading;
		}
		return szStatus;
	}
	

	/**
	 * Only an online variable-speed RIP at connection level one uses the reported speed: usb20
	 * shows high speed, usb11 shows full speed, anything else shows the literal "Data Error".
	 * Other levels show unknown. Offline variable-speed RIPs fall through to the fixed-speed sets
	 * below and end at not applicable when none matches.
	 */
	private String getUsbSpeed(String szRipType, String szConnLvl,  String szStatus, String szReportedSpeed)
	{
		
		String szUsbSpeed = new String();

		if(variableSpeedRips.contains(szRipType) && szStatus.equals(rh.getResource("data.symbols.RipStatus.online")))
		{
			//format output from variable speed line cards
			if (szConnLvl.equals(rh.getResource("data.symbols.RipConnLvl.levelOne")))
			{
				if(szReportedSpeed.equals(rh.getResource("data.symbols.RipUsbSpeed.usb20")))
				{
					szUsbSpeed= rh.getResource("unit.amp.ports.rip.usbSpeed.usb20HighSpeed");
				}
				else if (szReportedSpeed.equals(rh.getResource("data.symbols.RipUsbSpeed.usb11")))
				{
					szUsbSpeed= rh.getResource("unit.amp.ports.rip.usbSpeed.usb11FullSpeed");
				}
				else
				{
					szUsbSpeed = "Data Error";
				}
			}
			else
			{
				//for connection levels other than 1 the speed is unknown
				szUsbSpeed = rh.getResource("unit.amp.ports.rip.usbSpeed.unknown");
			}
		}
		else if(usb20HighSpeedRips.contains(szRipType))
		{
			szUsbSpeed= rh.getResource("unit.amp.ports.rip.usbSpeed.usb20HighSpeed");
		}
		else if(usb20FullSpeedRips.contains(szRipType))
		{
			szUsbSpeed = rh.getResource("unit.amp.ports.rip.usbSpeed.usb20FullSpeed");
		}
		else if(usb11LowSpeedRips.contains(szRipType))
		{
			szUsbSpeed = rh.getResource("unit.amp.ports.rip.usbSpeed.usb11LowSpeed");
		}
		else
		{
			//this is VGA or video, There is no usbspeed
			szUsbSpeed = rh.getResource("unit.amp.ports.rip.usbSpeed.notapplicable");
		}
		return szUsbSpeed;
	}
	
	
	public void executeUpgrade()
	{
		Trace.logInfo(TRACE_CONTEXT, "Entered method: executeUpgrade");
		// Each action button below maps to one named Control operation, run on every selected RIP.
		executeOperation("UpgradeRip");
	}
	

    public void executeSetUSBspeedFull()
    {
		Trace.logInfo(TRACE_CONTEXT, "Entered method: executeSetUSBspeedFull");
		executeOperation("SetUsbSpeedToFull");
    }
		
	
    public void executeSetUSBspeedHigh()
    {
		Trace.logInfo(TRACE_CONTEXT, "Entered method: executeSetUSBspeedHigh");
		executeOperation("SetUsbSpeedToHi");
    }
	
	
	/**
	 * Performs the given control operation on each selected RIP module
	 * @param operation
	 */
	private void executeOperation(String operation)
	{
		// Get the plugin form that we will be working with
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		// Get the list of selected IQ modules
		Collection selectedIQmodules = fd.getPropertyValues(RIPS_LIST);
		Trace.logInfo(TRACE_CONTEXT, RIPS_LIST + ": " + selectedIQmodules.toString());
		
		try
		{
			// Create the unit instance from the map
			Unit unit = new Unit(cd.getControllerEntityMap());
					
			// Get the control feature of the unit's NMM to perform the operation
			ControlFeatureInterface controlFeature = (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
			
			// An unsupported operation returns quietly: nothing runs and no error is reported.
			if(!controlFeature.isOperationSupported(operation , unit))
			{
				return;
			}
			// Perform the operation for all the selected IQ modules
			Iterator iter = selectedIQmodules.iterator();
			while (iter.hasNext())
			{
				// Get the unique index of the rip
				String ripIdx = (String) iter.next();

				// Pass the rip index as operation parameter
				HashMap parms = new HashMap();
				parms.put("RipIndex",ripIdx);
				// RIPs are processed one at a time. An NmmOperationException stops the rest, while
				// earlier RIPs keep the result of the operation.
				controlFeature.performOperation(unit, operation, parms);
			} // end while(iter.hasNext())
		} // end try
		catch (NmmOperationException ex)
		{
			// Let the base controller handle the NMM failure
			this.handleException(ex);
		}
	} // end executeOperation(String)

}
