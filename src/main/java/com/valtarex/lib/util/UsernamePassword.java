package com.valtarex.lib.util;

/**
 * Simple class to store a username/password pair.
 *
 */
public class UsernamePassword
{
	/**
	 * These "" defaults are replaced by whatever the constructors pass, including null.
	 */
	private String m_szUsername = "";					// Store Username.
	private String m_szPassword = "";					// Store password.

	/**
	 * Default constructor.
	 */
	public UsernamePassword()
	{
		super();
		setUsernamePassword( "", "" );
	}
	
	/**
	 * Constructor.
	 */
	public UsernamePassword( String szUsername, String szPassword )
	{
		super();
		setUsernamePassword( szUsername, szPassword );
	}
	
	/**
	 * Copy constructor.
	 */
	public UsernamePassword( UsernamePassword usernamePassword )
	{
		super();
		// usernamePassword must not be null. The strings are immutable, so sharing them keeps the
		// copy independent.
		setUsernamePassword( usernamePassword.getUsername(), usernamePassword.getPassword() );
	}

    public String getUsername()
    {
        return m_szUsername;
    }
    
    public String getPassword()
    {
        return m_szPassword;
    }
    
    /**
     * @param szUsername The m_szUsername to set.
     * @param szPassword The m_szPassword to set.
     */
    public void setUsernamePassword(String szUsername, String szPassword)
    {
        // There is no null check, so the getters return exactly what was stored here.
        m_szUsername = szUsername;
        m_szPassword = szPassword;
    }

    /**
     * @param szUsername The m_szUsername to set.
     */
    public void setUsername(String szUsername)
    {
        m_szUsername = szUsername;
    }

    /**
     * @param szPassword The m_szPassword to set.
     */
    public void setPassword(String szPassword)
    {
        m_szPassword = szPassword;
    }

}
