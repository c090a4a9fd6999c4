package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionUserCancelled;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JFrame;

/**
 *
 * In an application, this class determines through an RMI registry on the
 * local host whether another instance of the same application is already
 * running for the same user.  If so, it asks that instance to bring its
 * window to the front and the new JVM exits.  Otherwise the application
 * is registered and allowed to continue.
 * <p>
 * Instantiate this class at the start of <em>main</em>.
 *
 * @see java.rmi.registry.Registry
 */

public class ShowDuplicateApp
 extends UnicastRemoteObject
 implements InterfaceShowDuplicateApp
{
  public static final String CNAME = "ShowDuplicateApp";


  /**
   *  Resource Manager
   */
  static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.util.Res");

  private Registry m_rmiRegistry;
  private InterfaceShowDuplicateApp m_existingAppRef = null;
  private JFrame m_jFrameApp = null;
  /**
   * Set only after a successful rebind; Unregister does nothing while it is null.
   */
  private String m_appName;


  /**
   * Checks for a running instance of the application.  If one is found,
   * it is brought to the front (or an error is shown if it runs on a
   * different DISPLAY) and the JVM exits; otherwise this instance is
   * registered with RMI.
   *
   * @param szAppName the canonical name of this app.
   * @param jFrameApp the main frame of this app.
   * @throws RemoteException for RMI errors.
   */
  public ShowDuplicateApp(String szAppName, JFrame jFrameApp)
    throws RemoteException
  {
    // Exports this object on an anonymous port with 5-second socket factories. Export happens
    // before the duplicate check, so it happens even for an instance that then exits.
    super(0, new TimeoutFactory(5), new TimeoutFactory(5));
    m_jFrameApp = jFrameApp;

    // The registry must exist before checkForApp and registerWithRmi use it.
    initializeRegistry();

    // Add the username of the process owner to allow (Linux)
    // multi-user to have separate process names:
    szAppName += ":" + System.getProperty("user.name");
    
    // A registry entry whose isAlive call fails counts as no instance, and rebind then replaces
    // that stale entry.
    if (checkForApp(szAppName))
    {
      if (isSameDisplay(szAppName))
      {
        Trace.logInfo("ShowDuplicateApp", "Another instance of the " + szAppName +
                      " application is already running on " +
                      "the same DISPLAY.  Will attempt to bring it to " +
                      "the front, then exit.");
        
        showExisting(szAppName);
      }
      else
      {
        Trace.logInfo("ShowDuplicateApp", "Another instance of the " + szAppName +
                      " application is already running on " +
                      "a different DISPLAY.  This is not allowed. " +
                      "Will show error popup, then exit.");
        String szErrorMsg = res.getString("ShowDuplicateApp_App_Already_Running");
        Message.show(jFrameApp, szErrorMsg);
      }
      // Exits whether or not show() reached the running instance.
      System.exit(1);
    }
    else
    {
      Trace.logInfo("ShowDuplicateApp", "This is the only (" + szAppName + ") running--registering it with RMI.");
      registerWithRmi(szAppName);
    }
  }


  /**
   * As the other constructor, without a frame to raise: when no duplicate is found, this
   * instance is registered with RMI. With exitVM false, a duplicate raises ExceptionUserCancelled
   * instead of ending the JVM.
   */
  public ShowDuplicateApp(String szAppName, boolean exitVM)
    throws RemoteException, ExceptionUserCancelled
  {
    super(0, new TimeoutFactory(5), new TimeoutFactory(5));

    initializeRegistry();

    // Add the username of the process owner to allow (Linux)
    // multi-user to have separate process names:
    szAppName += ":" + System.getProperty("user.name");
    
    if (checkForApp(szAppName))
    {
      if (isSameDisplay(szAppName))
      {
        Trace.logInfo("ShowDuplicateApp", "Another instance of the " + szAppName +
                      " application is already running on " +
                      "the same DISPLAY.  Will attempt to bring it to " +
                      "the front, then exit.");
        
        showExisting(szAppName);
      }
      else
      {
        Trace.logInfo("ShowDuplicateApp", "Another instance of the " + szAppName +
                      " application is already running on " +
                      "a different DISPLAY.  This is not allowed. " +
                      "Will show error popup, then exit.");
        @SuppressWarnings("unused")
		String szErrorMsg = res.getString("ShowDuplicateApp_App_Already_Running");
      }
      unexportAll();
      if (!exitVM)
      {
        throw new ExceptionUserCancelled();
      }
        System.exit(1);
    }
    Trace.logInfo("ShowDuplicateApp", "This is the only (" + szAppName + ") running--registering it with RMI.");
    registerWithRmi(szAppName);
  }


  /*
   * Unexports this object and, if this instance created it, the registry.
   */
  private void unexportAll()
  {
    try
    {
      UnicastRemoteObject.unexportObject(this, true);
    }
    catch (NoSuchObjectException e)
    {
      Trace.logInfo("ShowDuplicateApp:unexportAll", "Object was not exported.");
    }
    if (m_rmiRegistry != null)
    {
      try
      {
        UnicastRemoteObject.unexportObject(m_rmiRegistry, true);
      }
      catch (NoSuchObjectException e)
      {
        Trace.logInfo("ShowDuplicateApp:unexportAll", "Registry was not created by this instance.");
      }
    }
  }


  /**
   * A simple method that is used by duplicate app instances to test if this
   * application is still up and running.
   * @throws RemoteException
   */
  public boolean isAlive()
    throws RemoteException
  {
    Trace.logInfo("ShowDuplicateApp:isAlive", "Process is alive.");
    return true;
  }


  /**
   * A simple method that is used by duplicate app instances to tell the running app
   * instance to show itself.
   * @throws RemoteException
   */
  public void show()
    throws RemoteException
  {
    Trace.logInfo("ShowDuplicateApp:show", "show() was invoked on existing application frame.");
    // If there is an invalid window set in the JFrame, we'll just quietly "ignore" this request
    if (m_jFrameApp != null)
    {
      // If the window is minimized, we must restore it to its normal state first...
      if (m_jFrameApp.isVisible())
      {
        // An iconified frame is only restored, and any other visible frame is raised with show().
        // Both run on an RMI thread, not the event dispatch thread.
        if (m_jFrameApp.getState() == JFrame.ICONIFIED)
        {
          m_jFrameApp.setState(JFrame.NORMAL);
        }
        else
        {
	  m_jFrameApp.show();
        }
        m_jFrameApp.requestFocus();
      }
    } 
  }


  /**
   * A simple method that is used by duplicate app instances to get a system property from
   * the running app instance.
   * @throws RemoteException
   */
  public String getProperty(String szKey)
    throws RemoteException
  {
    // Returns any system property of this JVM to the caller; isSameDisplay reads
    // lax.nl.env.DISPLAY through it.
    return System.getProperty(szKey);
  }


  /**
   * Failures are logged, not thrown.
   */
  public void Unregister()
  {
    Trace.logInfo("ShowDuplicateApp:show", "Unregister the app: " + m_appName);
    try
    {
      if (m_appName != null && m_rmiRegistry != null)
      {
        // Must match the name built in registerWithRmi, or unbind finds nothing.
        String szRmiName = buildUrl(InterfaceShowDuplicateApp.RMI_HOST,
                                    InterfaceShowDuplicateApp.RMI_PORT,
                                    m_appName);
        m_rmiRegistry.unbind(szRmiName);
        Trace.logInfo("ShowDuplicateApp:registerWithRmi", "Application (" + m_appName + ") has been unregistered with RMI registry.");
      }
    }
    catch (Exception e)
    {
      Trace.logError("ShowDuplicateApp:registerWithRmi", "Exception: " + e.getMessage() +
                     " trying to unregister application" +
                     " (" + m_appName + ") with RMI registry.", e);
    }
  }


  private void initializeRegistry()
    throws RemoteException
  {
    TimeoutFactory tf = new TimeoutFactory(5);
    try
    {
      // A registry created here lives in this JVM and goes away when it exits; the next instance
      // then creates a new one. Failure is taken to mean another instance's registry already holds
      // the port.
      m_rmiRegistry = LocateRegistry.createRegistry(InterfaceShowDuplicateApp.RMI_PORT, tf, tf);
    }
    catch (RemoteException e1)
    {
      Trace.logInfo("ShowDuplicateApp:initializeRegistry", "RemoteException: " + e1.getMessage() +
                    ".  Failed to create registry on this host and port=" +
                    InterfaceShowDuplicateApp.RMI_PORT + "; assuming it already exists.");
      try
      {
        // getRegistry makes no connection, so an unreachable registry surfaces later as a failed
        // lookup or rebind.
        m_rmiRegistry = LocateRegistry.getRegistry(InterfaceShowDuplicateApp.RMI_HOST, InterfaceShowDuplicateApp.RMI_PORT, tf);
      }
      catch (RemoteException e2)
      {
        Trace.logError("ShowDuplicateApp:initializeRegistry", "RemoteException: " + e2.getMessage() +
                       "; failed to get registry on this host and port=" +
                       InterfaceShowDuplicateApp.RMI_PORT + ".", e2);
        throw e2;
      }
    }
  }


  /*
   * Check to see if a given app is registered in the RMI registry.
   * And make sure it's alive--in some environments the reference
   * is registered, but, the application is really dead.
   */
  private boolean checkForApp(String szAppName)
  {
    // A lookup failure and a dead reference both count as "not running".
    boolean bIsDuplicate = false;

    // Check if app is registered in RMI registry on this host/port:
    m_existingAppRef = (InterfaceShowDuplicateApp) lookup(szAppName);

    // Which will be null if the app wasn't registered:
    if (m_existingAppRef == null)
    {
      Trace.logInfo("ShowDuplicateApp:checkForApp", "Unable to find application (" + szAppName +
                    ") using RMI registry on this host and port=" + InterfaceShowDuplicateApp.RMI_PORT + ".");
      bIsDuplicate = false;
    }
    else // Is not null.  Perform a sanity check for the app being up and running...
    {
      Trace.logInfo("ShowDuplicateApp:checkForApp", "Found application (" + szAppName +
                    ") using RMI registry.  Checking if it's running...");
      try
      {
        bIsDuplicate = m_existingAppRef.isAlive();
      }
      catch (RemoteException e)
      {
        Trace.logInfo("ShowDuplicateApp:checkForApp", "RemoteException:  [" +
                      e.getMessage() + "].  Unable to talk to application (" + szAppName + ").  Assuming it's not running.");
        bIsDuplicate = false;
      }
    }

    return bIsDuplicate;
  }


  /*
   * Make the running instance of the application show itself, because we have
   * determined that another instance of the application is attempting to start.
   */
  private void showExisting(String szAppName)
  {
    try
    {
      m_existingAppRef.show();
    }
    catch (RemoteException e)
    {
      Trace.logError("ShowDuplicateApp:showExisting", "RemoteException: " + e.getMessage() +
                     " calling remote show method of existing application (" + szAppName + ").", e);
    }
  }


  /*
   * Returns true unless both instances report a DISPLAY and the two differ.
   * Returns false if the running instance cannot be asked.
   */
  private boolean isSameDisplay(String szAppName)
  {
    // Stays false if the remote call fails, so the caller shows the "already running" error
    // instead of bringing the instance forward. "host:0.0" against "host:1.0" gives false; a null
    // on either side gives true.
    boolean bSameDisplay = false;
    try
    {
      String szCurrentDisplay = System.getProperty("lax.nl.env.DISPLAY");
      String szExistingDisplay = m_existingAppRef.getProperty("lax.nl.env.DISPLAY");

      if ((szCurrentDisplay != null) &&
          (szExistingDisplay != null) &&
          (!szCurrentDisplay.equals(szExistingDisplay)))
      {
        bSameDisplay = false;
      }
      else // Either one is null, or they are equal...
      {
        bSameDisplay = true;
      }

      Trace.logInfo("ShowDuplicateApp:isSameDisplay", "isSameDisplay returning (" + bSameDisplay + "). " +
                    "Current DISPLAY=" + szCurrentDisplay + ", Existing DISPLAY=" + szExistingDisplay);
    }

    catch (RemoteException e)
    {
      Trace.logError("ShowDuplicateApp:isSameDisplay", "RemoteException: " + e.getMessage() +
                     " calling remote getProperty method for property=" + "lax.nl.env.DISPLAY of existing application (" +
                     szAppName + ").", e);
    }

    return bSameDisplay;
  }


  /*
   * Register this running application with RMI using the passed in name.
   */
  private boolean registerWithRmi(String szAppName)
  {
    boolean bRegistered = false;

    try
    {
      String szRmiName = buildUrl(InterfaceShowDuplicateApp.RMI_HOST,
                                  InterfaceShowDuplicateApp.RMI_PORT,
                                  szAppName);
      // rebind replaces any existing binding under this name, including a stale one left by an
      // instance that died.
      m_rmiRegistry.rebind(szRmiName, this);
      Trace.logInfo("ShowDuplicateApp:registerWithRmi", "Application (" + szAppName + ") has been registered with RMI registry.");
      bRegistered = true;
      m_appName = szAppName;
    }
    catch (Exception e)
    {
      Trace.logError("ShowDuplicateApp:registerWithRmi", "Exception: " + e.getMessage() +
                     " trying to register application" +
                     " (" + szAppName + ") with RMI registry.  WARNING: " +
                     "This application instance will be allowed to start, " +
                     "but duplicate application checking will not work " +
                     "properly with it (i.e., if a another instance of " +
                     "the application is started, it will also be allowed " +
                     "to start.", e);
      bRegistered = false;
    }

    return bRegistered;
  }


  /*
   * Look in the RMI registry for the passed in application, and return the
   * remote reference to it.  If it was not found, the returned reference
   * will be null.
   */
  private Remote lookup(String szAppName)
  {
    Remote remoteObject = null;

    String szRmiName = buildUrl(InterfaceShowDuplicateApp.RMI_HOST,
                                InterfaceShowDuplicateApp.RMI_PORT,
                                szAppName);
    try
    {
      // The registry treats the full URL string as the name, so host and port are part of the key.
      // Lookup, rebind and unbind must build it identically.
      remoteObject = m_rmiRegistry.lookup(szRmiName);
    }
    catch (Exception e)
    {
      remoteObject = null;
      Trace.logInfo("ShowDuplicateApp:lookup", "Exception: " + e.getMessage() +
                    " from m_rmiRegistry.lookup for name (" + szRmiName + ").");
    }

    return remoteObject;
  }


  /*
  * Private routine for generating an RMI url.
  * @param host String The rmi host
  * @param port int The rmi port
  * @param name String The bound name of the object.
  * @return String The url string built from the params.
  */
  private String buildUrl(String szHost, int nPort, String szName)
  {
    // A blank host or a non-positive port falls back to the interface defaults.
    if ((szHost == null) || (szHost.trim().length() == 0))
    {
      szHost = InterfaceShowDuplicateApp.RMI_HOST;
    }
    if (nPort <= 0)
    {
      nPort = InterfaceShowDuplicateApp.RMI_PORT;
    }
    return "rmi://" + szHost + ":" + nPort + "/" + szName;
  }


  // This class will timeout our RMI connections in a given
  // number of seconds for the local host we are talking to.
  private static class TimeoutFactory
   extends RMISocketFactory
   implements Serializable
 {
   private static final long serialVersionUID = 1L;
   private int timeout;

   public TimeoutFactory(int timeout)
   {
     this.timeout = timeout;
   }

   public Socket createSocket(String host, int port)
     throws IOException
   {
     // The host argument is ignored and every connection goes to loopback. A timeout of 5 gives a
     // 5000 ms read timeout, while connecting has none.
     Socket ret = new Socket(InetAddress.getLoopbackAddress(), port);
     ret.setSoTimeout(timeout * 1000);
     return ret;
   }

   public ServerSocket createServerSocket(int port)
     throws IOException
   {
     // Listens on loopback only with a backlog of 50, so the registry and this exported object
     // accept local connections only.
     return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
   }

 }

}
