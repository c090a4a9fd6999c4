package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionUserCancelled;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JFrame;

public class ShowDuplicateApp extends UnicastRemoteObject implements InterfaceShowDuplicateApp
{
	public final static String CNAME = decode(toChars(""));
	static ResourceManager res = ResourceManager.getManager(decode(toChars("")));
	private Registry m_rmiRegistry;
	private InterfaceShowDuplicateApp m_existingAppRef = null;
	private JFrame m_jFrameApp;
	private String m_appName;
	public static int sharedFlag;
	private static final String[] strings = new String[100];  static {  strings[0] = decode(toChars(""));  strings[1] = decode(toChars(""));  strings[2] = decode(toChars(""));  strings[3] = decode(toChars(""));  strings[4] = decode(toChars(""));  strings[5] = decode(toChars(""));  strings[6] = decode(toChars(""));  strings[7] = decode(toChars(""));  strings[8] = decode(toChars(""));  strings[9] = decode(toChars(""));    strings[10] = decode(toChars(""));  strings[11] = decode(toChars(""));  strings[12] = decode(toChars(""));  strings[13] = decode(toChars(""));  strings[14] = decode(toChars(""));  strings[15] = decode(toChars(""));  strings[16] = decode(toChars(""));  strings[17] = decode(toChars(""));  strings[18] = decode(toChars(""));  strings[19] = decode(toChars(""));    strings[20] = decode(toChars(""));  strings[21] = decode(toChars(""));  strings[22] = decode(toChars(""));  strings[23] = decode(toChars(""));  strings[24] = decode(toChars(""));  strings[25] = decode(toChars(""));  strings[26] = decode(toChars(""));  strings[27] = decode(toChars(""));  strings[28] = decode(toChars(""));  strings[29] = decode(toChars(""));    strings[30] = decode(toChars(""));  strings[31] = decode(toChars(""));  strings[32] = decode(toChars(""));  strings[33] = decode(toChars(""));  strings[34] = decode(toChars(""));  strings[35] = decode(toChars(""));  strings[36] = decode(toChars(""));  strings[37] = decode(toChars(""));  strings[38] = decode(toChars(""));  strings[39] = decode(toChars(""));    strings[40] = decode(toChars(""));  strings[41] = decode(toChars(""));  strings[42] = decode(toChars(""));  strings[43] = decode(toChars(""));  strings[44] = decode(toChars(""));  strings[45] = decode(toChars(""));  strings[46] = decode(toChars(""));  strings[47] = decode(toChars(""));  strings[48] = decode(toChars(""));  strings[49] = decode(toChars(""));    strings[50] = decode(toChars(""));  strings[51] = decode(toChars(""));  strings[52] = decode(toChars(""));    strings[53] = decode(toChars(""));  strings[54] = decode(toChars(""));  strings[55] = decode(toChars(""));  strings[56] = decode(toChars(""));  strings[57] = decode(toChars(""));  strings[58] = decode(toChars(""));  strings[59] = decode(toChars(""));    strings[60] = decode(toChars(""));  strings[61] = decode(toChars(""));  strings[62] = decode(toChars(""));  strings[63] = decode(toChars(""));  strings[64] = decode(toChars(""));  strings[65] = decode(toChars(""));  strings[66] = decode(toChars(""));  strings[67] = decode(toChars(""));  strings[68] = decode(toChars(""));  strings[69] = decode(toChars(""));    strings[70] = decode(toChars(""));  strings[71] = decode(toChars(""));  strings[72] = decode(toChars(""));  strings[73] = decode(toChars(""));  strings[74] = decode(toChars(""));    strings[75] = decode(toChars(""));    strings[76] = decode(toChars(""));  strings[77] = decode(toChars(""));  strings[78] = decode(toChars(""));  strings[79] = decode(toChars(""));  strings[80] = decode(toChars(""));    strings[81] = decode(toChars(""));  strings[82] = decode(toChars(""));  strings[83] = decode(toChars(""));  strings[84] = decode(toChars(""));  strings[85] = decode(toChars(""));  strings[86] = decode(toChars(""));  strings[87] = decode(toChars(""));  strings[88] = decode(toChars(""));  strings[89] = decode(toChars(""));  strings[90] = decode(toChars(""));    strings[91] = decode(toChars(""));  strings[92] = decode(toChars(""));  strings[93] = decode(toChars(""));  strings[94] = decode(toChars(""));  strings[95] = decode(toChars(""));  strings[96] = decode(toChars(""));  strings[97] = decode(toChars(""));  strings[98] = decode(toChars(""));  strings[99] = decode(toChars("")); }

	/**
	 * Ensure that only one Application of some type is running.
	 * If another app is already running, bring it to the front & terminate this one.
	 * Also check for version mismatch & take corrective action if applicable.
	 *
	 * @param  appName   uniquely identifies the app (usually name of the jar file).
	 * @param  jFrameApp reference to jFrame to be lifted to the front of the screen
	 */
	public ShowDuplicateApp( String appName, JFrame jFrameApp) throws RemoteException
	{
		super();
		m_jFrameApp = jFrameApp;
		startRegistry();

		String strAppName = appName + "" + System.getProperty(strings[89]);

		if ( isAppRunning(strAppName) )		// if another instance of the program is already running...
		{
			if ( isSameVersion(strAppName) )	// and it has the same version number...
			{
				Trace.logInfo(strings[91], strings[87] + strAppName + strings[97]
								+ strings[90] + strings[94] );

				showExistingApp(strAppName);
				// the Registry of the existing app should unRegister upon termination.
				System.exit(1);
			}
			else
			{
				Trace.logInfo(strings[88], strings[95] + strAppName + strings[84]
								+ strings[86] + strings[85] );

				Message.show(jFrameApp, res.getString(strings[92]) );
				// the Registry of the existing app should unRegister upon termination.
				System.exit(1);
			}
		}

		Trace.logInfo(strings[96], strings[83]
					+ strAppName + strings[93] );

		registerApp(strAppName);
	}

	/**
	 * Ensure that only one Application of some type is running.
	 * If another app is already running, bring it to the front (if it has the same version),
	 * then either terminate this instance or throw ExceptionUserCancelled.
	 *
	 * @param  appName   uniquely identifies the app (usually name of the jar file).
	 * @param  displayVersion if true, terminate this instance when another one is running;
	 *                        otherwise throw ExceptionUserCancelled
	 */
	public ShowDuplicateApp(String appName, boolean displayVersion) throws RemoteException, ExceptionUserCancelled
	{
		super();
		startRegistry();

		String strAppName = appName + "" + System.getProperty(strings[0]);

		if ( ! isAppRunning(strAppName) )
		{
			// not in use, so we can carry on.
			registerApp(strAppName);
			return;
		}

		if ( isSameVersion(strAppName) )	// and it has the same version number...
		{
			Trace.logInfo(strings[8], strings[3] + strAppName
				+ strings[2] + strings[1] + strings[5] );

			showExistingApp(strAppName);
			// the Registry of the existing app should unRegister upon termination.
		}
		else
		{
			Trace.logInfo(strings[9], strings[4] + strAppName
							+strings[6] + strings[7] + strings[10] );

			res.getString(strings[11]);
		}

		unexportAll();
		if( displayVersion )
		{
			System.exit(1);
			return;
		}

		// another instance is running and this one must not continue.
		throw new ExceptionUserCancelled();
	}

	/*
	 * Unexport this object and, if this instance created it, the registry.
	 */
	private void unexportAll()
	{
		try
		{
			UnicastRemoteObject.unexportObject(this, true);
		}
		catch (NoSuchObjectException e)
		{
			// not exported
		}

		if ( m_rmiRegistry != null )
		{
			try
			{
				UnicastRemoteObject.unexportObject(m_rmiRegistry, true);
			}
			catch (NoSuchObjectException e)
			{
				// the registry was not created by this instance
			}
		}
	}

	/**
	 *	I'm Alive. You can use this function to detect if an app is still running. If so,
	 *	you should terminate as well.
	 *
	 *	@return	true, always.
	 */
	@Override
	public boolean isAlive()
		throws RemoteException
	{
		Trace.logInfo(strings[52], strings[51] );
		return true;
	}

	/**
	 *	bring the app to the front of the screen.
	 */
	@Override
	public void show()
		throws RemoteException
	{
		Trace.logInfo(strings[99], strings[98] );

		if( m_jFrameApp == null )
			return;

		if( ! m_jFrameApp.isVisible() )
			return;

		if( m_jFrameApp.getState() == JFrame.ICONIFIED )
			m_jFrameApp.setState(JFrame.NORMAL);
		else
			m_jFrameApp.show();

		m_jFrameApp.requestFocus();
	}

	/**
	 *	return the requested property as a string
	 */
	@Override
	public String getProperty(String propName)
		throws RemoteException
	{
		return System.getProperty(propName);
	}

	/*
	 * UnRegister the RMI reference to this app so another instance will be allowed to start.
	 */
	public void Unregister()
	{
		Trace.logInfo(strings[54], strings[62] + m_appName);

		try
		{
			if ( m_appName != null && m_rmiRegistry != null)
			{
				String rmiName = buildRmiName(strings[60], 1099, m_appName);
				m_rmiRegistry.unbind(rmiName);
				Trace.logInfo(strings[55], strings[63] + m_appName + strings[57]);
			}
		}
		catch(Exception e)
		{
			Trace.logError( strings[56],
					strings[61] + e.getMessage()
					+ strings[53]
					+ strings[58] + m_appName + strings[59],  e);
		}
	}

	/*
	 * Start the local rmi registry if it's not already running.
	 */
	private void startRegistry() throws RemoteException
	{
		TimeoutSocketFactory socketFactory = new TimeoutSocketFactory(5);

		try
		{
			m_rmiRegistry = LocateRegistry.createRegistry(1099, socketFactory, socketFactory);
		}
		catch (RemoteException e)
		{
			Trace.logInfo( strings[80],
				strings[79] + e.getMessage()
				+ strings[78] + 1099 + strings[76] );

			try
			{
				m_rmiRegistry = LocateRegistry.getRegistry(strings[77], 1099, socketFactory);
			}
			catch (RemoteException ex)
			{
				Trace.logError( strings[75],
				strings[81] + ex.getMessage()
				+ strings[82] + 1099 + "", ex );
				throw ex;
			}
		}
	}

	/*
	 * Test for another instance of this application being already running.
	 *
	 * @param  strAppName a string uniquely identifying this application
	 *
	 * @return "true" if the app is running
	 */
	private boolean isAppRunning(String strAppName)
	{
		boolean b_isRunning = false;

		// if the lookup fails, isAppRunning remains false.
		m_existingAppRef = (InterfaceShowDuplicateApp) lookupApp(strAppName);

		if( m_existingAppRef == null )	// if unable to lookup app in the current VM's local Registry
		{
			Trace.logInfo( strings[67], strings[64]
			+ strAppName + strings[66] + strings[69]
			+ 1099 + "");
			return b_isRunning;
		}

		Trace.logInfo(strings[70], strings[68] + strAppName + strings[74]);

		/* isAlive() might throw if the app had not unRegistered itself properly
		*  during a previous termination.
		*  If it throws, we proceed as if the app is not running.
		 */
		try
		{
			b_isRunning = m_existingAppRef.isAlive();
		}
		catch (RemoteException e)
		{
			Trace.logInfo( strings[65],
				strings[72] + e.getMessage()
				+ strings[71] + strAppName + strings[73]);
		}

		return b_isRunning;
	}


	/*
	 * bring app corresponding to strAppName to the front of the screen.
	 *
	 * @param  strAppName a string uniquely identifying the application
	 */
	private void showExistingApp(String strAppName)
	{
		try
		{
			m_existingAppRef.show();
		}
		catch (RemoteException e)
		{
			Trace.logError(strings[50],
						 strings[46] + e.getMessage()
						+ strings[48] + strings[49] + strAppName
						+ strings[47], e );
		}
	}


	/**
	 * test for a difference in the version of the current app vs. the existing app.
	 *
	 * @param  strAppName a string uniquely identifying the application
	 * @return false if both version strings are known and differ, true otherwise.
	 *
	 * @see    #isAppRunning
	 */
	private boolean isSameVersion(String strAppName)
	{
		boolean b_isSameVersion = false;

		try
		{
			String thisVersionStr = System.getProperty(strings[37]);
			String existingVersionStr = m_existingAppRef.getProperty(strings[28]);

			if ( thisVersionStr != null && existingVersionStr != null && ! thisVersionStr.equals(existingVersionStr) )
			{
				b_isSameVersion = false;
			}
			else
			{
				b_isSameVersion = true;
			}

			Trace.logInfo( strings[29], strings[33]
			+ b_isSameVersion + strings[36] + strings[38]
			+ thisVersionStr + strings[39] + existingVersionStr );
		}
		catch (RemoteException e)
		{
			Trace.logError( strings[31],
				strings[30] + e.getMessage()
				+ strings[32] + strings[35] + strAppName + strings[34], e );
		}

		return b_isSameVersion;
	}


	/*
	 * do the actual work of registering this program with the RMI registry.
	 */
	private boolean registerApp(String strAppName)
	{
		boolean b_isSuccess = false;
		try
		{
			String rmiName = buildRmiName(strings[14], 1099, strAppName );

			m_rmiRegistry.rebind(rmiName, this);
			Trace.logInfo( strings[27], strings[19] + strAppName + strings[20]);
			m_appName = strAppName;
			b_isSuccess = true;
		}
		catch (Exception e)
		{
			Trace.logError( strings[25],
				strings[22] + e.getMessage()
				+ strings[23] + strings[17]
				+ strAppName + strings[26]
				+ strings[16] + strings[15] + strings[24]
				+ strings[18] + strings[21], e );
		}

		return b_isSuccess;
	}


	/*
	 * Search the RMI registry for an existing app instance of this program.
	 *
	 * @param appName the application name to search for
	 *
	 * @return reference to the existing remote object (must be cast), or null
	 */
	private Remote lookupApp(String appName)
	{
		Remote appRef = null;
		String rmiName = buildRmiName(strings[43], 1099, appName);

		try
		{
			appRef = m_rmiRegistry.lookup(rmiName);
		}
		catch (Exception e)
		{
			appRef = null;
			Trace.logInfo( strings[40], strings[41] + e.getMessage()
			+ strings[44] + strings[45] + rmiName + strings[42] );
		}

		return appRef;
	}

	private String buildRmiName(String host, int port, String appName)
	{
		if ( host == null || host.trim().length() == 0 )
		{
			host = strings[13];
		}

		if ( port <= 0 )
		{
			port = 1099;
		}

		return strings[12] + host + "" + port + ""
				+ appName;
	}

	private static char[] toChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length < 2)
		{
			chars[0]^=0x11;
		}
		return chars;
	}
	private static String decode(char[] chars)
	{
		int length = (chars.length);
		for (int i = 0; i < length; i++)
			chars[i]^=(i%5)==0?104:(i%5)==1?22:(i%5)==2?74:(i%5)==3?114:17;
		return new String(chars).intern();
	}
}
