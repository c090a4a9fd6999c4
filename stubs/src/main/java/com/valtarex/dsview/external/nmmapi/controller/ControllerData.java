// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the host hands a controller: the deck and its cards, their forms, the entities the form is for and the
 *  errors the controller reports. */
public class ControllerData
{
    private String m_szDeckId;
    private List m_cardIds;
    private String m_szCardId;
    private FormData m_deckForm = new FormData();
    private Map m_cardForms = new HashMap();
    private Map m_controllerEntityMap;
    private Map m_targetEntityMap;
    private List m_targetResourceList;
    private Map m_errors = new LinkedHashMap();
    private boolean m_bBack;

    /** A deck with its cards in order; the first card is shown first. */
    public ControllerData(String szDeckId, List cardIds, Map controllerEntityMap, Map targetEntityMap, List targetResourceList)
    {
        m_szDeckId = szDeckId;
        m_cardIds = new ArrayList(cardIds);
        m_szCardId = (String) m_cardIds.get(0);
        m_controllerEntityMap = controllerEntityMap;
        m_targetEntityMap = targetEntityMap;
        m_targetResourceList = targetResourceList;
    }

    public String getDeckId() { return m_szDeckId; }
    public String getCardId() { return m_szCardId; }
    public void setCardId(String szCardId) { m_szCardId = szCardId; }
    public FormData getDeckForm() { return m_deckForm; }

    public FormData getCardForm()
    {
        FormData fd = (FormData) m_cardForms.get(m_szCardId);
        if (fd == null) {
            fd = new FormData();
            m_cardForms.put(m_szCardId, fd);
        }
        return fd;
    }

    public Map getControllerEntityMap() { return m_controllerEntityMap; }
    public Map getTargetEntityMap() { return m_targetEntityMap; }
    public List getTargetResourceList() { return m_targetResourceList; }
    public int getErrorCount() { return m_errors.size(); }
    public void addError(String szProperty, String szMessage) { m_errors.put(szProperty, szMessage); }
    /** The errors to show (property -> message); the host's view of them. */
    public Map getErrors() { return m_errors; }

    /**
     * The host's default check of a card. Which fields a host requires is not in the tree, and the plug-in's
     * controllers check their own (NTPSettings accepts a second server left empty), so this stand-in adds no error.
     */
    public void performDefaultCardValidation()
    {
    }

    /** Set by the host when the user's action is the back button. */
    public void setStepBack(boolean bBack) { m_bBack = bBack; }

    /** The host's default move: on to the next card of the deck, or back to the one before for the back action. */
    public void performDefaultCardTransition()
    {
        int n = m_cardIds.indexOf(m_szCardId);
        int nTo = m_bBack ? n - 1 : n + 1;
        if (n >= 0 && nTo >= 0 && nTo < m_cardIds.size())
            m_szCardId = (String) m_cardIds.get(nTo);
    }
}
