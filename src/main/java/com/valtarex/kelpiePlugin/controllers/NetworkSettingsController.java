/*
 * Backs a network settings card that shows one address family at a time. populateCard fills
 * dropdown options from MIB enumerations, reads the network MIB values into either the IPv4 or
 * IPv6 form fields depending on ipMode, and fetches the MAC address separately. executeSave
 * validates manually entered addresses for the selected mode, builds a MIB value map and writes it
 * only when no errors are recorded. The instance flag isRefreshAfterSave links the two methods: a
 * successful save sets it, and the next populateCard keeps the form's ipMode instead of taking
 * networkInetAddressType, then clears it. The USING_BOOTP setting decides in both methods whether
 * the IPv4 auto-address control maps to the BOOTP or the DHCP MIB object.
 */
package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.utils.AppConfig;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;
import com.valtarex.kelpiePlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetworkSettingsController extends BaseController
{
    private final String TRACE_CONTEXT = getShortClassName(this);

    private static final ResourceHandler rh = ResourceHandler.getInstance();
    /**
     * Held as a string because form values are strings. It is placed in ipv6PrefixLength in IPv4
     * mode and when the MIB reports prefix 0.
     */
    private static final String    SZ_DEFAULT_VALUE_PREFIX_LENGTH = "64";

    //All objects being used with NetworkSettings are accessed and used in controller class.
    private static final ArrayList mibVars = new ArrayList();

    //this flag is set to true upon save, so that the next execution of populateCard
    //keeps the form's ipMode instead of reading it from the MIB.
    private boolean isRefreshAfterSave = false;


    static
    {
        // All eight objects are fetched in one getMibData call whatever the mode; populateCard
        // then picks the ones the current mode needs.
        mibVars.add("networkInetAddressType");
        mibVars.add("networkIpAddress");
        mibVars.add("networkSubnet");
        mibVars.add("networkPrefixLength");
        mibVars.add("networkGateway");
        mibVars.add("networkLanSpeed");
        mibVars.add("networkDhcpControl");
        mibVars.add("networkBootpControl");
    }

    @Override
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        //This is a basic method of determining whether the appliance is using BOOTP.
        Boolean usingBootp = AppConfig.getBoolean("USING_BOOTP", false);
        // Nothing is loaded unless this controller is showing the "networkSettings" card.
        if (cd.getCardId().equalsIgnoreCase("networkSettings"))
        {
            // Grab enumerations for dropdowns and tables
            try
            {
                // the full 1Gbps option is removed from the choices
                Map lanSpeedEnums = getPropertyEnumValues("networkLanSpeed");
                // The "full1Gbps" key is removed before the entries are copied, so that speed
                // never appears in the dropdown.
                lanSpeedEnums.remove("full1Gbps");
                fd.getPropertyOptionsMap("networkLanSpeed").putAll(lanSpeedEnums);

                // The IPv6 DHCP dropdown uses the networkDhcpControl enumeration; the IPv4
                // dropdown uses the same one unless BOOTP is configured.
                fd.getPropertyOptionsMap("ipv6DhcpControl").putAll(getPropertyEnumValues("networkDhcpControl"));

                Map ipModeEnumValues = getPropertyEnumValues("networkInetAddressType");
                // Only the ipv4 and ipv6 keys are offered. If the MIB reports any other address
                // type, ipMode takes that value and neither branch below fills address fields.
                for(Object key : ipModeEnumValues.keySet())
                {
                    if(key.toString().equals("ipv4") || key.toString().equals("ipv6"))
                    {
                        fd.getPropertyOptionsMap("ipMode").put(key, ipModeEnumValues.get(key));
                    }
                }

                if(usingBootp)
                {
                    fd.getPropertyOptionsMap("ipv4AutoAddressControl").putAll(getPropertyEnumValues("networkBootpControl"));
                }
                else
                {
                    fd.getPropertyOptionsMap("ipv4AutoAddressControl").putAll(getPropertyEnumValues("networkDhcpControl"));
                }

                // Dropdown options are filled even when errors exist, but values are read from the
                // device only when the error count is zero.
                if (cd.getErrorCount() == 0)
                {
                    Map mibValues = PluginAsmpHelper.getMibData(cd.getTargetEntityMap(), mibVars);

                    if(mibValues != null)
                    {
                        fd.setPropertyValue("networkLanSpeed", mibValues.get("networkLanSpeed").toString());

                        //isRefreshAfterSave is set to true after a save. Use this variable
                        //to skip switching ipMode to the MIB's address type.
                        if(!isRefreshAfterSave)
                        {
                          fd.setPropertyValue("ipMode", mibValues.get("networkInetAddressType").toString());
                        }
                        else
                        {
                          // The flag is cleared only on this path, when values were read and the
                          // card matched, so just one refresh after a save keeps the form's mode.
                          isRefreshAfterSave = false;
                        }

                        // The MIB holds one address, gateway and DHCP set shared by both families,
                        // so the same networkIpAddress lands in whichever family's fields ipMode
                        // selects.
                        if(fd.getPropertyValue("ipMode").equalsIgnoreCase("ipv4"))
                        {
                            fd.setPropertyValue("ipv4Address", mibValues.get("networkIpAddress").toString());
                            fd.setPropertyValue("ipv4Subnet", mibValues.get("networkSubnet").toString());
                            fd.setPropertyValue("ipv4Gateway", mibValues.get("networkGateway").toString());

                            if(usingBootp)
                            {
                                fd.setPropertyValue("ipv4AutoAddressControl", mibValues.get("networkBootpControl").toString());
                            }
                            else
                            {
                                fd.setPropertyValue("ipv4AutoAddressControl", mibValues.get("networkDhcpControl").toString());
                            }

                            //Set the IPv6 prefix length to its default, in case the field value
                            //is needed later.
                            fd.setPropertyValue("ipv6PrefixLength", NetworkSettingsController.SZ_DEFAULT_VALUE_PREFIX_LENGTH);
                        }
                        else if(fd.getPropertyValue("ipMode").equalsIgnoreCase("ipv6"))
                        {
                            fd.setPropertyValue("ipv6Address", mibValues.get("networkIpAddress").toString());

                            // The IPv6 mask is represented by an integer, but we need to convert
                            // it to a string to be displayed.
                            fd.setPropertyValue("ipv6PrefixLength", mibValues.get("networkPrefixLength").toString());
                            fd.setPropertyValue("ipv6Gateway", mibValues.get("networkGateway").toString());
                            fd.setPropertyValue("ipv6DhcpControl", mibValues.get("networkDhcpControl").toString());

                            //if prefix length is 0, populate prefix length with the default value
                            //so the pull down menu doesn't show a blank selection.
                            if(fd.getPropertyValue("ipv6PrefixLength").equals("0"))
                            {
                                fd.setPropertyValue("ipv6PrefixLength", NetworkSettingsController.SZ_DEFAULT_VALUE_PREFIX_LENGTH);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // A failure here is logged and passed to handleException; the MAC lookup below
                // still runs.
                Trace.logError(TRACE_CONTEXT, "Error in populateCard", ex);
                handleException(ex);
            }

            try
            {

                // The MAC address is fetched in its own try, so a failure blanks only MACAddress,
                // is logged at info level and reports no error to the card.
                String MACs = PluginAsmpHelper.getMacAddress(cd.getTargetEntityMap());
                fd.setPropertyValue("MACAddress", MACs);
            }
            catch (Exception ex)
            {
                Trace.logInfo(TRACE_CONTEXT, "populateCard: Exception getting MAC address." + ex);
                fd.setPropertyValue("MACAddress", "");
            }
        }
    }

    @Override
    public void executeSave()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entering executeSave()");
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        Boolean usingBootp = AppConfig.getBoolean("USING_BOOTP", false);
        // For example, with USING_BOOTP true the ipv4AutoAddressControl value is written to
        // networkBootpControl.
        String szAutoAddressDataName = usingBootp ? "networkBootpControl" : "networkDhcpControl";
        Map mibValueMap = new HashMap();
        cd.performDefaultCardValidation();

        // LAN speed goes into the map in every mode.
        mibValueMap.put("networkLanSpeed", fd.getPropertyValue("networkLanSpeed"));
        // Any ipMode other than a case-insensitive "ipv4" takes the IPv6 path.
        if (fd.getPropertyValue("ipMode").equalsIgnoreCase("ipv4"))
        {
            // Only an exact, case-sensitive "disabled" means manual addressing, and only then are
            // the IPv4 fields validated and sent.
            if (fd.getPropertyValue("ipv4AutoAddressControl").equals("disabled"))
            {
                String szIpAddr = fd.getPropertyValue("ipv4Address");
                String szSubnet = fd.getPropertyValue("ipv4Subnet");
                String szGateway = fd.getPropertyValue("ipv4Gateway");

                // Each invalid field gets its own error, built as the field label plus the shared
                // IP error text. The values still go into the map, but it is dropped when errors
                // exist.
                if (Utils.isValidIPv4(szIpAddr) == false)
                {
                    String szErrorMessage = rh.getResource("form.networkSettings.IPv4AddressPrompt.label") + " " + rh.getResource("errors.ipAddr");
                    cd.addError("ipv4Address", szErrorMessage);
                }
                if (Utils.isValidIPv4(szSubnet) == false)
                {
                    String szErrorMessage = rh.getResource("form.networkSettings.IPv4SubnetPrompt.label") + " " + rh.getResource("errors.ipAddr");
                    cd.addError("ipv4Subnet", szErrorMessage);
                }
                if (Utils.isValidIPv4(szGateway) == false)
                {
                    String szErrorMessage = rh.getResource("form.networkSettings.IPv4GatewayPrompt.label") + " " + rh.getResource("errors.ipAddr");
                    cd.addError("ipv4Gateway", szErrorMessage);
                }

                mibValueMap.put("networkIpAddress", fd.getPropertyValue("ipv4Address"));
                mibValueMap.put("networkSubnet", fd.getPropertyValue("ipv4Subnet"));
                mibValueMap.put("networkGateway", fd.getPropertyValue("ipv4Gateway"));
            }
            else
            {
                //with automatic addressing, blank out the address mibs
                mibValueMap.put("networkIpAddress", "0.0.0.0");
                // With automatic addressing, address and gateway are zeroed while networkSubnet is
                // not included in the map.
                mibValueMap.put("networkGateway", "0.0.0.0");
            }

            mibValueMap.put(szAutoAddressDataName, fd.getPropertyValue("ipv4AutoAddressControl"));
        }
        else
        {
            // In manual IPv6 mode, address and gateway are checked here; the prefix length is sent
            // without any check in this method.
            if (fd.getPropertyValue("ipv6DhcpControl").equals("disabled"))
            {
                String szIpAddr = fd.getPropertyValue("ipv6Address");
                String szGateway = fd.getPropertyValue("ipv6Gateway");

                if (Utils.isValidIPv6(szIpAddr) == false)
                {
                    String szErrorMessage = rh.getResource("form.networkSettings.IPv6AddressPrompt.label") + " " + rh.getResource("errors.ipAddr");
                    cd.addError("ipv6Address", szErrorMessage);
                }
                if (Utils.isValidIPv6(szGateway) == false)
                {
                    String szErrorMessage = rh.getResource("form.networkSettings.IPv6GatewayPrompt.label") + " " + rh.getResource("errors.ipAddr");
                    cd.addError("ipv6Gateway", szErrorMessage);
                }

                mibValueMap.put("networkIpAddress", fd.getPropertyValue("ipv6Address"));
                mibValueMap.put("networkPrefixLength", fd.getPropertyValue("ipv6PrefixLength"));
                mibValueMap.put("networkGateway", fd.getPropertyValue("ipv6Gateway"));
            }
            else
            {
                //with DHCP, blank out the address mibs
                mibValueMap.put("networkIpAddress", "::");
                // "::" is the unspecified IPv6 address, the IPv6 counterpart of the IPv4 zeroing
                // above.
                mibValueMap.put("networkGateway", "::");
            }

            //networkDhcpControl is the IPv6 DHCP control field
            mibValueMap.put("networkDhcpControl", fd.getPropertyValue("ipv6DhcpControl"));
        }

        // The count includes errors from performDefaultCardValidation as well as the address
        // checks.
        Trace.logInfo(TRACE_CONTEXT, "errorCount: " + cd.getErrorCount());

        if (cd.getErrorCount() > 0)
        {
            // Returning here skips the write and leaves isRefreshAfterSave unchanged.
            return;
        }

        try
        {
                // The flag below is set only if setMibData returns without throwing.
                PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
                //Set isRefreshAfterSave so that the next populateCard keeps the saved ipMode
                //rather than switching between ipv6 and ipv4 based on the MIB.
                isRefreshAfterSave = true;
        }
        catch (Exception e)
        {
            // On a failed write the flag stays unset, so the next populateCard takes ipMode from
            // the MIB again.
            handleException(e);
        }
    }
}
