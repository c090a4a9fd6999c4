/*
 * Holds one discovered link from a user-side unit, port and label to a target-side unit, port and
 * label, plus an ID, a numeric connection type, per-side relationship codes, a status, free-form
 * properties and a relationship enum. The four constructors differ only in whether they take the
 * per-side codes and a Properties object. Every constructor starts the connection online and keeps
 * CONNECTED_TO unless a non-null relationship type is passed. The is* predicates classify the link
 * from its type, its target unit's categories, its status and the shape of its ID.
 */
package com.valtarex.kelpiePlugin.nmms.discover;

import com.valtarex.kelpiePlugin.nmms.model.UnitConnection;

import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiscoveredConnection
{
	/**
	 * Compared by isOfflineConnection and isOnlineConnection; setConnectionStatus accepts any int,
	 * and any other value makes both predicates false.
	 */
	public static final int STATUS_OFFLINE = 1; 
	public static final int STATUS_ONLINE  = 2; // default

	private DiscoveredUnit m_userSideUnit;
	private int m_nUserSidePort;
	private String m_szUserSideLabel;

	private DiscoveredUnit m_targetSideUnit;
	private int m_nTargetSidePort;
	private String m_szTargetSideLabel;

	private String m_szConnectionId;
	private int m_nConnectionType;
	/**
	 * Only the constructors that take these codes set them; after the other two constructors they
	 * stay at the int default of 0.
	 */
	private int m_userSideRelationshipType;
	private int m_targetSideRelationshipType;
	private int m_nConnectionStatus;
	
	/**
	 * Starts as an empty set so getProperty and setProperty work when no Properties argument is
	 * given; the constructors that take one replace it.
	 */
	private Properties m_properties = new Properties();
	private UnitConnection.RelationshipType m_connRelationshipType = UnitConnection.RelationshipType.CONNECTED_TO;

	/**
	 * Builds an online connection whose per-side relationship codes stay 0 and whose property set
	 * is empty.
	 */
	public DiscoveredConnection(DiscoveredUnit userSideUnit, int nUserSidePort, String szUserSideLabel,
								  DiscoveredUnit targetSideUnit, int nTargetSidePort, String szTargetSideLabel,
								  String szConnectionId, int nConnectionType, UnitConnection.RelationshipType connRelationshipType)
	{
		m_userSideUnit = userSideUnit;
		m_nUserSidePort = nUserSidePort;
		m_szUserSideLabel = szUserSideLabel;

		m_targetSideUnit = targetSideUnit;
		m_nTargetSidePort = nTargetSidePort;
		m_szTargetSideLabel = szTargetSideLabel;

		m_szConnectionId = szConnectionId;
		m_nConnectionType = nConnectionType;
		m_nConnectionStatus = STATUS_ONLINE;	// default

		// allow connection relationship type to be set in constructor
		if (connRelationshipType != null) {
			m_connRelationshipType = connRelationshipType;
		}
	}

	/**
	 * Stores the given Properties object itself through setProperties rather than copying it, so
	 * later changes the caller makes show through getProperty.
	 */
	public DiscoveredConnection(DiscoveredUnit userSideUnit, int nUserSidePort, String szUserSideLabel,
								  DiscoveredUnit targetSideUnit, int nTargetSidePort, String szTargetSideLabel,
								  String szConnectionId, int nConnectionType, Properties properties, UnitConnection.RelationshipType connRelationshipType)
	{
		m_userSideUnit = userSideUnit;
		m_nUserSidePort = nUserSidePort;
		m_szUserSideLabel = szUserSideLabel;

		m_targetSideUnit = targetSideUnit;
		m_nTargetSidePort = nTargetSidePort;
		m_szTargetSideLabel = szTargetSideLabel;

		m_szConnectionId = szConnectionId;
		m_nConnectionType = nConnectionType;
		m_nConnectionStatus = STATUS_ONLINE;	// default
		setProperties(properties);

		// allow connection relationship type to be set in constructor
		if (connRelationshipType != null) {
			m_connRelationshipType = connRelationshipType;
		}
	}

	/**
	 * Like the first constructor, but also records the per-side relationship codes; the property
	 * set stays empty.
	 */
	public DiscoveredConnection(DiscoveredUnit userSideUnit, int nUserSidePort, String szUserSideLabel,
								DiscoveredUnit targetSideUnit, int nTargetSidePort, String szTargetSideLabel,
								String szConnectionId, int nConnectionType, int userSideRelationshipType,
								int targetSideRelationshipType, UnitConnection.RelationshipType connRelationshipType)
	{
		m_userSideUnit = userSideUnit;
		m_nUserSidePort = nUserSidePort;
		m_szUserSideLabel = szUserSideLabel;

		m_targetSideUnit = targetSideUnit;
		m_nTargetSidePort = nTargetSidePort;
		m_szTargetSideLabel = szTargetSideLabel;

		m_szConnectionId = szConnectionId;
		m_nConnectionType = nConnectionType;

		m_userSideRelationshipType = userSideRelationshipType;
		m_targetSideRelationshipType = targetSideRelationshipType;

		m_nConnectionStatus = STATUS_ONLINE;	// default

		// allow connection relationship type to be set in constructor
		if (connRelationshipType != null) {
			m_connRelationshipType = connRelationshipType;
		}
	}

	/**
	 * Combines both variants: per-side codes are recorded and the given Properties object is kept
	 * by reference.
	 */
	public DiscoveredConnection(DiscoveredUnit userSideUnit, int nUserSidePort, String szUserSideLabel,
			DiscoveredUnit targetSideUnit, int nTargetSidePort, String szTargetSideLabel,
			String szConnectionId, int nConnectionType, int userSideRelationshipType,
			int targetSideRelationshipType, Properties properties, UnitConnection.RelationshipType connRelationshipType)
	{
		m_userSideUnit = userSideUnit;
		m_nUserSidePort = nUserSidePort;
		m_szUserSideLabel = szUserSideLabel;

		m_targetSideUnit = targetSideUnit;
		m_nTargetSidePort = nTargetSidePort;
		m_szTargetSideLabel = szTargetSideLabel;

		m_szConnectionId = szConnectionId;
		m_nConnectionType = nConnectionType;

		m_userSideRelationshipType = userSideRelationshipType;
		m_targetSideRelationshipType = targetSideRelationshipType;

		m_nConnectionStatus = STATUS_ONLINE;	// default
		setProperties(properties);

		// allow connection relationship type to be set in constructor
		if (connRelationshipType != null) {
			m_connRelationshipType = connRelationshipType;
		}
	}
	
	public DiscoveredUnit getUserSideUnit()
	{
		return m_userSideUnit;
	}

	public void setUserSideUnit(DiscoveredUnit userSideUnit)
	{
		m_userSideUnit = userSideUnit;
	}

	public int getUserSidePort()
	{
		return m_nUserSidePort;
	}

	public void setUserSidePort(int nPort)
	{
		m_nUserSidePort = nPort;
	}

	public String getUserSideLabel()
	{
		return m_szUserSideLabel;
	}

	public void setUserSideLabel(String szUserSideLabel)
	{
		m_szUserSideLabel = szUserSideLabel;
	}

	public DiscoveredUnit getTargetSideUnit()
	{
		return m_targetSideUnit;
	}

	public void setTargetSideUnit(DiscoveredUnit targetSideUnit)
	{
		m_targetSideUnit = targetSideUnit;
	}

	public int getTargetSidePort()
	{
		return m_nTargetSidePort;
	}

	public void setTargetSidePort(int nPort)
	{
		m_nTargetSidePort = nPort;
	}

	public String getTargetSideLabel()
	{
		return m_szTargetSideLabel;
	}

	public void setTargetSideLabel(String szTargetSideLabel)
	{
		m_szTargetSideLabel = szTargetSideLabel;
	}

	public String getConnectionId()
	{
		return m_szConnectionId;
	}

	public void setConnectionId(String szConnectionId)
	{
		m_szConnectionId = szConnectionId;
	}

	public int getConnectionType()
	{
		return m_nConnectionType;
	}

	public void setConnectionType(int nType)
	{
		m_nConnectionType = nType;
	}

	public int getUserSideRelationshipType()
	{
		return m_userSideRelationshipType;
	}

	public void setUserSideRelationshipType(int nType)
	{
		m_userSideRelationshipType = nType;
	}

	public int getTargetSideRelationshipType()
	{
		return m_targetSideRelationshipType;
	}

	public void setTargetSideRelationshipType(int nType)
	{
		m_targetSideRelationshipType = nType;
	}

	public int getConnectionStatus()
	{
		return m_nConnectionStatus;
	}

	public void setConnectionStatus(int nConnectionStatus)
	{
		m_nConnectionStatus = nConnectionStatus;
	}

	/**
	 * Unlike the constructors, which ignore a null argument, this stores null as given.
	 */
	public void setConnectionRelationshipType(UnitConnection.RelationshipType connRelationshipType)
	{
		m_connRelationshipType = connRelationshipType;
	}
	
	public UnitConnection.RelationshipType getConnectionRelationshipType()
	{
		return m_connRelationshipType;
	}
	
	public Properties getProperties()
	{
		return m_properties;
	}

	/**
	 * Replaces the whole set by reference, so getProperty and setProperty then read and write the
	 * caller's object.
	 */
	public void setProperties(Properties properties)
	{
		m_properties = properties;
	}

	public String getProperty(String szKey)
	{
		return m_properties.getProperty(szKey);
	}

	public void setProperty(String szKey, String szValue)
	{
		// A null value is dropped and any existing value for the key is kept, because
		// Properties.setProperty throws NullPointerException on a null value.
		if (szValue == null)
		{
			return;
		}
		m_properties.setProperty(szKey, szValue);
	}

	/**
	 * Differs from isCascadeKvmConnection only when the target unit is null: this returns true
	 * there and that returns false. With a known target both return the same answer, so such a
	 * connection satisfies both.
	 */
	public boolean isNonCascadeKvmConnection()
	{
		// must be KVM connection for cascading and must be switch
		if (getConnectionType() != 1)
		{
			return false;
		}

		// The target side unit could be null because the unit wasn't discovered yet, so just
		// return true because we don't know any better
		DiscoveredUnit duTargetSideUnit = getTargetSideUnit();
		if (duTargetSideUnit == null)
		{
			return true;
		}

		try
		{
			// if targetSide unit is switch category only
			List<Integer>nTargetSideCategories = duTargetSideUnit.getCategories();
			if (!nTargetSideCategories.contains(3))
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			return false;
		}
		return true;
	}

	public boolean isCascadeKvmConnection()
	{
		// must be KVM connection for cascading and must be switch
		if (getConnectionType() != 1)
		{
			return false;
		}
		
		DiscoveredUnit duTargetSideUnit = getTargetSideUnit();
		if (duTargetSideUnit == null)
		{
			return false;
		}

		try
		{
			// if targetSide unit is switch category only
			List<Integer>nTargetSideCategories = duTargetSideUnit.getCategories();
			if (!nTargetSideCategories.contains(3))
			{
				return false;
			}
		}
		catch (Exception ex)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * True for type 4 or 11 whatever the target, or for type 1 whose known target's categories
	 * contain 3. Example: type 1 with target categories [3, 5] gives true; type 2 gives false.
	 */
	public boolean isCascadeConnection()
	{
		if (getConnectionType() != 4 &&
			getConnectionType() != 11 &&
			!isCascadeKvmConnection())
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Looks only at the target unit, not at the connection type; a null target gives false.
	 */
	public boolean isControllerConnection()
	{
		DiscoveredUnit duTargetSide = getTargetSideUnit();
		if (duTargetSide != null && duTargetSide.isController())
		{
			return true;
		}
		return false;
	}
	
	public boolean isOfflineConnection()
	{
		return (getConnectionStatus() == DiscoveredConnection.STATUS_OFFLINE);
	}

	public boolean isOnlineConnection()
	{
		return (getConnectionStatus() == DiscoveredConnection.STATUS_ONLINE);
	}

	/**
	 * True only for an ID of six hex digits, a hyphen and six more, in any letter case. Example:
	 * "0a1b2c-3D4E5F" gives true; "0A1B2C3D4E5F", a seven-digit half or a null ID gives false.
	 */
	public boolean isRipInConnection()
	{
		boolean bIsRIPInConn = false;
		String szConnId = getConnectionId();
		if (szConnId != null)
		{
			// The ^ and $ anchors make find() require the whole ID to match, not just a substring
			// of it.
			String szPattern = "^([0-9A-F]){6}-([0-9A-F]){6}$";
			Pattern pattern = Pattern.compile(szPattern, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(szConnId);
			if (matcher.find())
			{
				bIsRIPInConn = true;
			}
		}
		return bIsRIPInConn;
	}
}
