/*
 * Holds one row of a unit's session table. All eleven values are set once by the constructor, and
 * the class offers only getters, so a Session does not change after it is built.
 */
package com.valtarex.kelpiePlugin.nmms.model;

import java.util.Date;

/**
 * One session on a unit: where it goes (port, RIP, switch channel), who holds it and how.
 */
public class Session
{
    /**
     * The row index of the session table. KelpieSessionSupport parses it from the row key, and
     * disconnectSession addresses a row by that same index.
     */
    private int m_nSessionIndex;
    /**
     * The Integer fields may be null. KelpieSessionSupport passes null when the table value is not
     * a Number.
     */
    private Integer m_port;
    private String m_szRip;
    private Integer m_switchChannel;
    private String m_szUserName;
    private String m_szClientAddress;
    private Integer m_preemptionLevel;
    private String m_szOwner;
    /**
     * KelpieSessionSupport builds this from seconds times 1000, and uses the 1970 epoch when the
     * column is empty.
     */
    private Date m_startDate;
    /**
     * KelpieSessionSupport gives an empty string rather than null when the column is empty.
     */
    private String m_szMode;
    private String m_szSessionType;

    public Session(int nSessionIndex, Integer port, String szRip, Integer switchChannel, String szUserName, String szClientAddress,
                   Integer preemptionLevel, String szOwner, Date startDate, String szMode, String szSessionType)
    {
        m_nSessionIndex = nSessionIndex;
        m_port = port;
        m_szRip = szRip;
        m_switchChannel = switchChannel;
        m_szUserName = szUserName;
        m_szClientAddress = szClientAddress;
        m_preemptionLevel = preemptionLevel;
        m_szOwner = szOwner;
        m_startDate = startDate;
        m_szMode = szMode;
        m_szSessionType = szSessionType;
    }

    public int getSessionIndex() { return m_nSessionIndex; }
    public Integer getPort() { return m_port; }
    public String getRip() { return m_szRip; }
    public Integer getSwitchChannel() { return m_switchChannel; }
    public String getUserName() { return m_szUserName; }
    public String getClientAddress() { return m_szClientAddress; }
    /**
     * Returns the boxed value, which may be null, so check it before unboxing to int.
     */
    public Integer getPreemptionLevelObject() { return m_preemptionLevel; }
    public String getOwner() { return m_szOwner; }
    public Date getStartDate() { return m_startDate; }
    /** The session mode, e.g. "exclusive", "active", "passive", "scanning", "stealth". */
    public String getMode() { return m_szMode; }
    /** "virtualMedia" or the KVM session type. */
    public String getSessionType() { return m_szSessionType; }
}
