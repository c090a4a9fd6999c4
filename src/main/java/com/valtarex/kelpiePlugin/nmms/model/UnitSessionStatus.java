/*
 * Wraps a list of sessions that callers fill by adding to the list that getSessions returns.
 */
package com.valtarex.kelpiePlugin.nmms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions a unit reports.
 */
public class UnitSessionStatus
{
    private List<Session> m_sessions = new ArrayList<Session>();

    public List<Session> getSessions()
    {
        // Returns the live list, not a copy.
        return m_sessions;
    }
}
