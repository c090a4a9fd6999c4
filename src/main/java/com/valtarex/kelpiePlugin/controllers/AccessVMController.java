package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.helpers.PushPullHelper;
import com.valtarex.kelpiePlugin.network.PluginAsmpConnection;
import com.valtarex.kelpiePlugin.nmms.model.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Controller for the Access Virtual Media Window
 *
 */
public class AccessVMController extends BaseController
{
    public static final String FORMID = "accessVM";

    /**
     * Values written to dsPortRipTableVmAllowed for each selected RIP: executeEnable sends 2 and
     * executeDisable sends 1.
     */
    private static final Integer ENABLE_VM = new Integer(   2);
    private static final Integer DISABLE_VM = new Integer(   1);

    // define static definition of the panel into parse the panel definition file
    static
    {
        // Runs once when the class loads, so the panel definition exists before any instance
        // populates a card.
        PanelDefinition.loadXmlPanel( FORMID );
    }  //end static

    // Column indices of the RIP list rows
    public static final int RIP = 0;
    /**
     * Column positions in the source rows of vmRipList. Columns 0 to 6 are all read, so every
     * source row must hold at least seven entries.
     */
    public static final int PORT = 3;
    public static final int CHAN = 4;
    /**
     * Populate method for the primary card
     */
   public void populateCard()
   {
       ControllerData cd = getControllerData();
       FormData fd = cd.getCardForm();
       super.populateCard();
       String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

        // Filtering happens only when both deck and card are accessVM. Any other card keeps the
        // list exactly as populated.
        if (deckID.equals( FORMID )
            && cardID.equals(FORMID))
        {

            /*
             * Build a new map containing only the entries needed on the
             * page: online RIPs with a virtual media capable interface type.
             */
            HashMap newMap = new HashMap();
            Map mapListData = fd.getPropertyOptionsMap( "vmRipList" );
            Iterator iter = mapListData.keySet().iterator();
            while (iter.hasNext())
            {
                String mibIdx = (String) iter.next();
                ArrayList colContents = (ArrayList) mapListData.get( mibIdx );
                String portNum = colContents.get( PORT ).toString();
                String channel = colContents.get( CHAN ).toString();
                String rip = colContents.get( RIP ).toString();
                // look up the name of the target unit
                String name = " ";

                try
                {
                    // Any exception during the lookup is swallowed. The row is still kept, with
                    // the fallback name.
                    Unit unit = new Unit(cd.getControllerEntityMap());
                    Unit tu= PushPullHelper.getKvmTargetUnit(
                        unit, rip , channel );
                    if ((tu != null) && (tu.getName()!= null))
                        name = tu.getName() ;

                }
                catch( Exception e )
                {
                    // Do Nothing
                }

                // The new row order is name, rip, source column 1, online status, port, interface
                // type, source column 6. RIP, PORT and CHAN do not apply to these rows.
                ArrayList newList = new ArrayList();
                newList.add( name ) ;
                newList.add( rip );
                newList.add( colContents.get( 1 ) );
                String online = colContents.get( 2 ).toString();
                String type = colContents.get( 5 ).toString();
                newList.add( online );
                newList.add( portNum );
                newList.add( type );
                newList.add( colContents.get( 6 ).toString() );

                // A row is kept only if its type exactly equals one of these resource strings and
                // its status equals the online resource string.
                if ((
                    (type.equals( rh.getResource("data.symbols.RipInterfaceType.usb2") ))||
                    (type.equals( rh.getResource("data.symbols.RipInterfaceType.ps2m") ))||
                    (type.equals( rh.getResource("data.symbols.RipInterfaceType.vmc") ))||
                    (type.equals( rh.getResource("data.symbols.RipInterfaceType.mpvmc") ))||
                    (type.equals(
                        rh.getResource("data.symbols.RipInterfaceType.mpvmcps2") ))||
                    (type.equals(
                        rh.getResource("data.symbols.RipInterfaceType.mpvmc3") ))||
                    (type.equals(
                        rh.getResource("data.symbols.RipInterfaceType.usbhs") ))||
                    (type.equals(
                        rh.getResource("data.symbols.RipInterfaceType.mpvmchd") ))||
                    (type.equals(
                        rh.getResource("data.symbols.RipInterfaceType.mpvmcdp") ))||
                    (type.equals(
                        rh.getResource("data.symbols.RipInterfaceType.mpvmcdv") ))||
                    (type.equals(
                        rh.getResource("data.symbols.RipInterfaceType.xrvmc") ))||
                    (type.equals(
                        rh.getResource("data.symbols.RipInterfaceType.xrvmcdp") ))||
                    (type.equals(
                        rh.getResource("data.symbols.RipInterfaceType.xrvmchd") ))
                )&&
                    (online.equals(
                        rh.getResource("data.symbols.RipStatus.online") )))
                {
                    newMap.put( mibIdx, newList );
                }

            }
            // The new entries are collected separately because removing from the map while
            // iterating its key set would throw ConcurrentModificationException. The same map
            // instance is then cleared and refilled.
            fd.getPropertyOptionsMap( "vmRipList" ).clear();
            fd.getPropertyOptionsMap( "vmRipList" ).putAll( newMap );

        }
   }

    /**
     * Called when virtual media needs to be disabled on the selected RIPs.
     *
     * @exception DSViewException  if operation failed
     */
    public void executeDisable() throws DSViewException
    {
        setVMEnable(DISABLE_VM);
    }

    /**
     * Called when virtual media needs to be enabled on the selected RIPs.
     *
     * @exception DSViewException  if operation failed
     */
    public void executeEnable() throws DSViewException
    {
        setVMEnable(ENABLE_VM);
    }

    /**
     * Called by other methods to set the virtual media allowed value on the selected RIPs.
     * @param value
     *    ENABLE_VM to enable virtual media, DISABLE_VM to disable it.
     * @exception DSViewException if operation failed
     */
    private void setVMEnable(Integer value)
        throws DSViewException
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String index = null;
        // The selected values are the mibIdx keys of vmRipList, used directly as the table index.
        Collection selectedRips = fd.getPropertyValues("vmRipList");
        PluginAsmpConnection conn = null;

        // Created before the try so the finally block can always close it. One connection serves
        // every RIP.
        conn = new PluginAsmpConnection();

        try
        {
            conn.openConnection(cd.getControllerEntityMap());
            // Each RIP gets its own set. An exception stops the remaining RIPs, and earlier sets
            // stay applied. After the loop the thread blocks for 7 seconds.
            for (Iterator iter = selectedRips.iterator(); iter.hasNext();)
            {
                index = (String) iter.next();

                Map map = new HashMap();
                map.put("dsPortRipTableVmAllowed[" + index + "]",value);
                // Mibhelper - ASMP spec manipulation
                PluginAsmpHelper.setMibData(conn, map);
            }

            // Wait for the changes to take effect
            Thread.sleep(7000);
        }
        catch (Exception ex)
        {
            // Every exception, including an interrupt during the wait, goes to handleException.
            handleException(ex);
        }
        finally
        {
            try
            {
                // A close failure is only printed, so it never replaces the result of the sets.
                conn.closeConnection();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
