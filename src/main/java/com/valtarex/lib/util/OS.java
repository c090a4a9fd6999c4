package com.valtarex.lib.util;

public class OS
{
	public static final String WINDOWS = "Windows";
	public static final String LINUX = "Linux";
	public static final String SOLARIS = "Solaris";
	public static final String MACINTOSH="MacIntosh";
	public static final String UNKNOWN = "Unknown";

	protected static String	m_szOsName;

	public OS()
	{
	}

	public static Object getOsId()
	{

		// is the os name set 
		if(m_szOsName == null)
		{
			// get the property of the operating system
			String szSysPropertyOsName = System.getProperty("os.name");
			szSysPropertyOsName = szSysPropertyOsName.toLowerCase();


			// compare the system property with a known os
			if(szSysPropertyOsName.indexOf("window") != -1)
			{
			// found Windows
				m_szOsName = WINDOWS;
			}
			else if(szSysPropertyOsName.indexOf("linux") != -1)
			{
			// found linux
				m_szOsName = LINUX;
			}
			else
			{
				// compare the system property with a known os
				if(szSysPropertyOsName.indexOf("solaris") != -1)
				{
					// found solaris
					m_szOsName = SOLARIS;
				}
				else
				{
					// sunos is also treated as solaris
					if(szSysPropertyOsName.indexOf("sunos") != -1)
					{
						// found solaris
						m_szOsName = SOLARIS;
					}            
					else
						if(szSysPropertyOsName.indexOf("mac")!= -1)
						{
						 // found MacIntosh
							m_szOsName = MACINTOSH;
						}    
				}
			}
		}

		return m_szOsName;

	}

	public static Object getOsName()
	{

		// is the os name set 
		if(m_szOsName == null)
		{
			// get the property of the operating system
			String szSysPropertyOsName = System.getProperty("os.name");
			szSysPropertyOsName = szSysPropertyOsName.toLowerCase();


			// compare the system property with a known os
			if(szSysPropertyOsName.indexOf("window") != -1)
			{
			// found Windows
				m_szOsName = WINDOWS;
			}
			else if(szSysPropertyOsName.indexOf("linux") != -1)
			{
			// found linux
				m_szOsName = LINUX;
			}
			else if(szSysPropertyOsName.indexOf("solaris") != -1 || szSysPropertyOsName.indexOf("sunos") != -1)
			{
				// found solaris
				m_szOsName = SOLARIS; 
			}
		
		}

		return 	m_szOsName;

	}

    public static boolean isWindows()
    {
        try
        {
            return getOsId().equals(WINDOWS);    
        }
        catch(NullPointerException ex)
        {}
        return false;
    }

    public static boolean isSolaris()
    {
        try
        {
           return getOsId().equals(SOLARIS);
        }
        catch(NullPointerException ex)
        {}
        return false;
    }

    public static boolean isLinux()
    {
        try
        {
           return getOsId().equals(LINUX);
        }
        catch(NullPointerException ex)
        {}
        return false;
    }
    
    public static boolean isMacIntosh()
    {
        try
        {
          return getOsId().equals(MACINTOSH);
        }
        catch(NullPointerException ex)
        {}
        return false;
    }
}
