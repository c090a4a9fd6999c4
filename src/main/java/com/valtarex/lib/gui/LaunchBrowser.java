package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNotAFile;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ExecuteCmd;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.win32.Win32Library;

import java.io.File;

/**
 *  Controls the launching of a browser to a given path
 *
 */
public class LaunchBrowser
{
    /**
     *  Class Name
     */
    public static final String CNAME = "LaunchBrowser";

    /**
     *  Resource Manager
     */
    static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.util.Res");

  /**
   * gets the name of the operating system
   */
  private static String m_szOsName = System.getProperty("os.name");
    
    /** Setting this system property overrides the default browser
     *  on all platforms.  */
    public static final String BROWSER_SYSTEM_PROPERTY = "avct.browser.path";
    /**
     * Each list is tried in order and the first browser accepted wins, so order is preference.
     */
    private static final String[] SUN_BROWSERS = { "netscape", "hotjava" };
    private static final String[] LINUX_BROWSERS = { "firefox", "mozilla",
            "konqueror", "netscape" };
    private static final String[] MACOSX_BROWSERS = { "firefox",
    "safari" };
    private static final String[] UNIX_BROWSERS = { "netscape" };

    /*
     * Builds the default error message shown when the URL cannot be displayed
     *
     * @param szUrl not-null String to a URL to pass to the browser
     * @return the error message
     */
    private static String getDefaultErrorMessage(String szUrl) {
        // The parts are joined without separators, so any spacing around the URL must come from
        // the resource strings.
        String szResCouldNotDisplay = res
                .getString("LaunchBrowser_Could_not_display");
        String szResReason1 = res
                .getString("LaunchBrowser_Reason1");
        return szResCouldNotDisplay + szUrl + szResReason1;
    }
    
    
  /**
   * Launches the default browser for the system
   *
   * @param szUrl not-null String to a URL to pass to the browser
   *
   * @exception ExceptionRequestFailed URL is not specified
   * @exception ExceptionFileNotFound the file was not found
   * @exception ExceptionNotAFile not a file
   * @exception ExceptionFileNotReadable the file is not readable
   */
   public static void launchDefaultBrowser(String szUrl)
    throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
  {
      launchDefaultBrowser(szUrl, getDefaultErrorMessage(szUrl));
  }

  /**
   * Launches the default browser for the system
   *
   * @param szUrl not-null String to a URL to pass to the browser
   * @param szErrorMsg String to show message to display if operation fails
   *
   * @exception ExceptionRequestFailed URL is not specified
   * @exception ExceptionFileNotFound the file was not found
   * @exception ExceptionNotAFile not a file
   * @exception ExceptionFileNotReadable the file is not readable
   */
  public static void launchDefaultBrowser(String szUrl, String szErrorMsg)
    throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
  {
    // This also guarantees the Windows branch a first character for its quote check.
    if (szUrl == null || szUrl.length() == 0)
    {
      throw new ExceptionRequestFailed("Invalid URL argument");
    }
    // Let the user overwrite the default browsers on all platforms
    String szBrowserPath = System.getProperty(BROWSER_SYSTEM_PROPERTY);
    // The override wins on every platform and skips both the Windows quoting and the Unix %20
    // escaping. It also reports failure with the default message, not szErrorMsg.
    if (szBrowserPath != null && szBrowserPath.length() > 0)
    {
      launchBrowser(szUrl, szBrowserPath);
      return;
    }

    if (m_szOsName.startsWith("Windows"))
    {
      launchDefaultBrowserOnWindows(szUrl, szErrorMsg);
    }
    else // UNIX of some sort...
    {
      launchDefaultBrowserOnUnix(szUrl, szErrorMsg);
    }

  }


  /**
   * Launches the browser given by the Win32 default browser setting,
   * or lets Windows pick one if that setting is empty.
   *
   * @param szUrl to be launched
   * @exception ExceptionRequestFailed the request failed
   * @exception ExceptionFileNotFound the file was not found
   * @exception ExceptionNotAFile not a file
   * @exception ExceptionFileNotReadable the file is not readable
   */
  private static void launchDefaultBrowserOnWindows(String szUrl, String szErrorMsg)
     throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
  {
    // Stays empty if the Win32 lookup throws, which sends the launch through rundll32 instead.
    String szWin32DefaultBrowserPath = "";

    try
    {
      Win32Library w32l = new Win32Library();
      szWin32DefaultBrowserPath = w32l.getDefaultBrowser();
    }
    catch (ExceptionRequestFailed ex)
    {
      Trace.logError("LaunchBrowser:Win32", "Unable to read the win32DefaultBrowserPath preference " + ex.getMessage());
    }

    // If the path is empty on Windows then have Windows launch the default browser
    // for the file type like .htm or .html
    String szExecCmd = "";
    // Quotes are added only for the registered browser, never for rundll32. A URL already starting
    // with a quote is left as is, such as the quoted file URL built by LaunchBrowserHelp on
    // Windows. Otherwise C:\My Docs\a.html is passed with double quotes around it.
    if (szWin32DefaultBrowserPath.length() != 0)
    {
      // If there is no quote, make sure we provide one.
      if (szUrl.charAt(0) != '"')
      {
        szUrl = '"' + szUrl + '"';
      }

      szExecCmd = szWin32DefaultBrowserPath;
    }
    else
    {
      szExecCmd = "rundll32 url.dll,FileProtocolHandler";
    }

    Trace.logInfo("LaunchBrowser:Win32", "About to exec the following command[" + szExecCmd + "] URL[" + szUrl + "]");

    launchBrowser(szUrl, szExecCmd, szErrorMsg);
  }


  /**
   * Tries the browsers known for this Unix flavour in turn.
   *
   * @param    szUrl               a  String
   * @exception ExceptionRequestFailed the request failed
   * @exception ExceptionFileNotFound the file was not found
   * @exception ExceptionNotAFile not a file
   * @exception ExceptionFileNotReadable the file is not readable
   */
  private static void launchDefaultBrowserOnUnix(String szUrl, String szErrorMsg)
    throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
  {
    String[] aszBrowsers;

    // Give precedence to Mac OS X
    if (m_szOsName.startsWith("Mac"))
    {
      // Any OS name not starting with Windows, Mac, Sun or Linux ends up with UNIX_BROWSERS.
      aszBrowsers = MACOSX_BROWSERS;
    }
    else if (m_szOsName.startsWith("Sun"))
    {
      aszBrowsers = SUN_BROWSERS;
    }
    else if (m_szOsName.startsWith("Linux"))
    {
      aszBrowsers = LINUX_BROWSERS;
    }
    else //We don't know what Unix this is, so just try Netscape.
    {
      aszBrowsers = UNIX_BROWSERS;
    }
    // spaces in the URLs screw up the unix browser launch commands
    // so we should escape the space with %20
    Trace.logInfo("LaunchBrowser",szUrl);
    szUrl = szUrl.replaceAll(" ", "%20");
    Trace.logInfo("LaunchBrowser",szUrl);
    launchBrowserImpl(szUrl, aszBrowsers, szErrorMsg);
  }


  /**
   * Method launchBrowser
   *
   * @param    szUrl               a  String
   * @param    szBrowserPath       a  String
   * @exception ExceptionRequestFailed the request failed
   * @exception ExceptionFileNotFound the file was not found
   * @exception ExceptionNotAFile not a file
   * @exception ExceptionFileNotReadable the file is not readable
   */
  public static void launchBrowser(String szUrl, String szBrowserPath)
    throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
  {
    // A one-entry list gives no fallback: if this path fails, the error dialog follows.
    launchBrowserImpl(szUrl, new String[] { szBrowserPath }, getDefaultErrorMessage(szUrl));
  }

  /**
   * Method launchBrowser
   *
   * @param    szUrl               a  String
   * @param    szBrowserPath       a  String
   * @param    szErrorMsg          the error message to be displayed
   * @exception ExceptionRequestFailed the request failed
   * @exception ExceptionFileNotFound the file was not found
   * @exception ExceptionNotAFile not a file
   * @exception ExceptionFileNotReadable the file is not readable
   */
  public static void launchBrowser(String szUrl, String szBrowserPath, String szErrorMsg)
    throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
  {
    launchBrowserImpl(szUrl, new String[] { szBrowserPath }, szErrorMsg);
  }
    

  /**
   * Method launchBrowserImpl
   *
   * @param    szUrl               a  String
   * @param    szBrowserPaths        a String array
   * @param    szErrorMsg          the error message
   * @exception ExceptionRequestFailed the request failed
   * @exception ExceptionFileNotFound the file was not found
   * @exception ExceptionNotAFile not a file
   * @exception ExceptionFileNotReadable the file is not readable
   */
  private static void launchBrowserImpl(final String szUrl, final String[] szBrowserPaths, final String szErrorMsg)
    throws ExceptionRequestFailed, ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
  {
    // An empty list fails synchronously. A list holding only null or empty entries passes this
    // check and ends in the error dialog instead.
    if (szBrowserPaths == null || szBrowserPaths.length <= 0)
    {
      throw new ExceptionFileNotFound("Invalid Browser Path Argument", new File(""));
    }

    // The launch runs on its own thread, so the caller returns at once. From here on, failures are
    // never thrown to the caller. They are only logged and reported through Message.show from this
    // thread.
    final Thread threadLaunchBrowser = new Thread(new Runnable() {
          public void run() 
          {
            // Keeps only the last exception, for the failure log.
            Exception x = null;
            for(int i = 0; i < szBrowserPaths.length; i++ )
            {
              try {
                if (szBrowserPaths[i] != null && szBrowserPaths[i].length() > 0)
                {
                  Trace.logInfo("LaunchBrowser:Path", "Attempting to launch browser \"" + szBrowserPaths[i] + "\"");
                  ExecuteCmd.verify(szBrowserPaths[i]);
                  // Some browsers return a non-zero exit code on success, so an
                  // exit code of 1 is also accepted for those.
                  boolean bOneIsOK = (szBrowserPaths[i].indexOf("netscape") >= 0 ||
                                      szBrowserPaths[i].indexOf("firefox") >= 0);
                  int nExitCode = ExecuteCmd.execute(szBrowserPaths[i], szUrl, false, true);
                  // Exit code 1 counts as success only when the path contains "netscape" or
                  // "firefox" anywhere. Any other non-zero code moves on to the next entry without
                  // recording an exception, so the final log may carry an earlier error or none.
                  if (nExitCode == 0 || (bOneIsOK && nExitCode == 1))
                  {
                    Trace.logInfo("LaunchBrowser:Path", "Successfully launched browser " + szBrowserPaths[i]);
                    return;
                  }
                }
              }
              catch (Exception ex) {
                x = ex;
              }
            }
            Trace.logInfo("LaunchBrowser.launchBrowserImpl()", "Failed to launch browser for URL " + szUrl + " " +
                         (x != null ? x.getMessage() : ""));
            Message.show(null, szErrorMsg);
          }
        }, "LaunchBrowser");
    threadLaunchBrowser.start();
  }

}
