/*
 * Formats the active-session settings card for display. After the base class fills the form,
 * populateCard rewrites three raw values in place: the duration number becomes a clock-style
 * string, the numeric lock status becomes a localized locked or unlocked label, and the owner
 * index becomes a user name. The owner name comes from the card's own user property when the owner
 * index equals the first target resource index. Otherwise it comes from findUser, which reads the
 * session user name table through PluginAsmpHelper. The static block loads the panel layout when
 * the class is first loaded.
 */
package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;
import com.valtarex.kelpiePlugin.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SessionSettingsController extends BaseController
{
    public static final String FORMID = "activeSessionSettings";
    
    //properties
    public static final int TARGET_DEVICE           = 0;
    public static final int DURATION                = 1;
    public static final int USER                    = 2;
    public static final int TYPE                    = 3;
    public static final int CHANNEL                 = 4;
    public static final int CLIENT                  = 5;
    public static final int RIP                     = 6;
    public static final int LOCKSTATUS              = 7;
    public static final int MODE                    = 8;
    public static final int OWNER                   = 9;
    public static final int PORT                    = 10;
	
	private static String m_szIndex = "0";

    static
    {
        // Runs once when the class loads, so this form's panel definition exists before any card
        // is populated.
        PanelDefinition.loadXmlPanel(FORMID);
    }

    public void populateCard() {
        super.populateCard();

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();
        List indices = cd.getTargetResourceList();
        // Index of the first target resource, as a string; it is later compared numerically with
        // the owner index. An empty target list throws IndexOutOfBoundsException here.
        String m_szIndex = (String)indices.get(0);

        // Only the card belonging to this form is reformatted; other decks and cards keep the
        // values the base class set.
        if(deckID.equals(FORMID) && cardID.equals(FORMID)) {
            //Duration
            String strTemp = fd.getPropertyValue("duration");
            // A non-numeric or empty duration throws NumberFormatException and stops the rest of
            // the formatting.
            long durationValue = Long.parseLong(strTemp);
            // Each of the three fields is padded to at least two digits, so the values 1, 5 and 9
            // render as 01:05:09.
            String szPattern = "{0,number,#00}:{1,number,00}:{2,number,00}";
            String szDuration = Utils.generateDuration(durationValue, szPattern);
            fd.setPropertyValue("duration", szDuration);
			
			Integer type = Integer.valueOf(0);
            
            //Locked status
            String szLockStatus = fd.getPropertyValue("lockStatus");
            
            ResourceHandler rh = ResourceHandler.getInstance();
            String szLocked = rh.getResource("data.symbols.ActiveSessions.locked");
            String szUnLocked = rh.getResource("data.symbols.ActiveSessions.unLocked");
            
            // A missing value or the placeholder "---" shows as a blank. Any other value must
            // parse as an int, where -1 means unlocked and every other number, for example 3,
            // means locked.
            if(szLockStatus != null && !szLockStatus.equalsIgnoreCase("---"))
            {
                if(Integer.parseInt(szLockStatus) != -1)
                    szLockStatus = szLocked;
                else
                    szLockStatus = szUnLocked;
            }
            else
                szLockStatus = " ";
            
            fd.setPropertyValue("lockStatus", szLockStatus );
            
            //Owner
            String szOwn = fd.getPropertyValue("owner");
            long nOwner = Long.parseLong(szOwn);
            String szUser = fd.getPropertyValue("user");
            String szOwner = " ";
            
            // A negative owner index leaves the owner blank.
            if(nOwner >= 0){
                if(Long.parseLong(m_szIndex) == nOwner){ //The user who owns the session appears in the user properties
                    szOwner = szUser;
                }
                else{
                    // If the lookup finds no matching row or fails, the owner stays blank.
                    String tempOwner = findUser(cd.getControllerEntityMap(), szOwn);
                    if( tempOwner != null)
                        szOwner = tempOwner;
                }
            }
             
            fd.setPropertyValue("owner", szOwner);
        }
    }

    /**
     * Looks up a user name by row index in the SessionUserName table. Each map entry is keyed by
     * the row index as a string and holds the row's values, the first of which is the name. The
     * first row whose key parses to the same number as userIndex wins, so key "07" matches "7". A
     * non-numeric userIndex throws before the try. Any exception inside the lookup returns null,
     * as does finding no match.
     */
    private String findUser(Map entityMap, String userIndex){
        int intIndex = Integer.parseInt(userIndex);

        try {
            ArrayList<String> alMibVars = new ArrayList<String>();
            alMibVars.add("SessionUserName[]"); //Put this in a public constant
            TreeMap<String, ArrayList<?>> tmUsers = (TreeMap)PluginAsmpHelper.getMibTableData(entityMap, alMibVars);

            Set keySet = tmUsers.keySet();
            Iterator itr = keySet.iterator();
            while(itr.hasNext()){
                String keyTarget = (String)itr.next();
                ArrayList alValues = (ArrayList) tmUsers.get(keyTarget);
                ArrayList<String> pair = new ArrayList<String>();
                pair.add(alValues.get(0).toString());
                pair.add(keyTarget);

                String szUser = pair.get(0);
                Integer index = Integer.parseInt(pair.get(1));

                if(Integer.parseInt(userIndex) == index.intValue()){
                    return szUser;
                }
            }
        }
        catch (Exception e) {
            return null;
        }
        
        return null;
    }
}
