package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.dsview.external.nmmapi.controller.WizardController;
import com.valtarex.kelpiePlugin.KelpiePlugAddOn;
import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.utils.ResourceHandler;
import com.valtarex.kelpiePlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.ExceptionUnknownMibName;
import com.valtarex.protocols.snmp.MibNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the plug-in's controllers: the form of a card is filled from the appliance's MIB values that its panel
 * definition names (panels/<form>.xml, fields and tables of beans), and written back on save.
 */
public abstract class BaseController extends WizardController
{
    /** The plug-in's resource strings. */
    protected static ResourceHandler rh = ResourceHandler.getInstance();

    /** The classification the host gives a prompt it does not show. */
    private static final String HIDDEN = "hidden";

    public String getShortClassName(Object o)
    {
        return o.getClass().getSimpleName();
    }

    public DSViewInterface getDsViewInstance()
    {
        return KelpiePlugAddOn.getDSViewInterface();
    }

    /** Fills the card's fields and tables from the appliance: the MIB values its panel names, at the row of the
     *  first target resource (if any). */
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = getPanel(cd);
        if (panel == null || cd.getErrorCount() > 0)
            return;
        try {
            Map values = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, getIndex(cd));
            for (Iterator iter = panel.getFields().keySet().iterator(); iter.hasNext();) {
                String szProperty = (String) iter.next();
                Object value = values.get(szProperty);
                if (value != null)
                    fd.setPropertyValue(szProperty, value.toString());
            }
            for (Iterator iter = panel.getBeans().keySet().iterator(); iter.hasNext();) {
                String szProperty = (String) iter.next();
                Map rows = (Map) values.get(szProperty);
                fd.getPropertyOptionsMap(szProperty).clear();
                if (rows != null)
                    fd.getPropertyOptionsMap(szProperty).putAll(rows);
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /** Checks the card and writes its fields to the appliance. */
    public void executeSave()
    {
        ControllerData cd = getControllerData();
        cd.performDefaultCardValidation();
        if (cd.getErrorCount() > 0)
            return;
        try {
            Map values = formDataToMibValues(cd.getTargetEntityMap(), getPanel(cd), cd.getCardForm(), getIndex(cd));
            PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), values);
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    /** MIB name (at szIndex, if any) -> form value, for each field of the panel that the form holds. */
    public Map formDataToMibValues(Map entityMap, PanelDefinition panel, FormData fd, String szIndex)
    {
        Map values = new LinkedHashMap();
        for (Iterator iter = panel.getFields().entrySet().iterator(); iter.hasNext();) {
            Map.Entry field = (Map.Entry) iter.next();
            String szValue = fd.getPropertyValue((String) field.getKey());
            if (szValue != null)
                values.put(szIndex == null || szIndex.length() == 0 ? field.getValue() : field.getValue() + "[" + szIndex + "]", szValue);
        }
        return values;
    }

    /** The symbols of the MIB enumeration szMibName, each its own label, in the MIB's order. */
    public Map getPropertyEnumValues(String szMibName) throws ExceptionUnknownMibName
    {
        MibNode node = MibNode.getRoot().findDescendent(szMibName);
        if (node == null)
            throw new ExceptionUnknownMibName(szMibName);
        Map symbols = new LinkedHashMap();
        for (Iterator iter = node.getSymbols().keySet().iterator(); iter.hasNext();) {
            Object symbol = iter.next();
            symbols.put(symbol, symbol);
        }
        return symbols;
    }

    /** A property left empty passes; otherwise it must be an IPv4 or IPv6 address, or szMessage is its error. */
    public void checkIpAddress(ControllerData cd, String szProperty, String szMessage)
    {
        String szValue = cd.getCardForm().getPropertyValue(szProperty);
        if (szValue != null && szValue.length() > 0 && !Utils.isValidIPv4(szValue) && !Utils.isValidIPv6(szValue))
            cd.addError(szProperty, szMessage);
    }

    public void hidePrompt(FormData fd, String szProperty)
    {
        fd.getPromptClassificationsMap().put(szProperty, HIDDEN);
    }

    /** At least 8 characters, with an upper and a lower case letter, a digit and another character. */
    public boolean isAdvancedPassword(String szPassword)
    {
        return szPassword != null && szPassword.length() >= 8 && szPassword.matches(".*[A-Z].*")
            && szPassword.matches(".*[a-z].*") && szPassword.matches(".*[0-9].*") && szPassword.matches(".*[^A-Za-z0-9].*");
    }

    /** Logs ex and shows it as an error of the form. */
    public void handleException(Exception ex)
    {
        Trace.logError(getShortClassName(this), "handleException()", ex);
        getControllerData().addError("", ex.getMessage() != null ? ex.getMessage() : ex.toString());
    }

    private PanelDefinition getPanel(ControllerData cd)
    {
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getCardId());
        return panel != null ? panel : PanelDefinition.getPanelDefinition(cd.getDeckId());
    }

    private String getIndex(ControllerData cd)
    {
        List resources = cd.getTargetResourceList();
        return resources == null || resources.isEmpty() ? "" : String.valueOf(resources.get(0));
    }
}
