package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.io.File;
import java.util.Locale;

/**
 *  Class LaunchBrowserHelp - helper class for calling LaunchBrowser for
 *  help pages
 *
 *  @see com.valtarex.lib.gui.LaunchBrowser
 *
 */
public class LaunchBrowserHelp
{
    /**
     *  Class Name
     */
    public static final String CNAME = "LaunchBrowserHelp";


    /**
     *  Resource Manager
     */
    static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.util.Res");


  /**
   *  Converts the path of a help page into a file URL, falling back
   *  to the English version if the localized page does not exist.
   *
   *  @param szPage file path to be found
   *  @return file URL, or null if the page cannot be found
   */
    public static String pageToURLStr(String szPage)
    {
      // Failures are reported here with a dialog, so callers only need to check for null.
      if (szPage == null || szPage.length() == 0)
      {
        Trace.logInfo("LaunchBrowserHelp.pageToURLStr()",
                      "The help page parameter is invalid. Bad value=" + szPage);
        String szResCouldNotDisplay = res.getString("LaunchBrowserHelp_Could_not_display_Invalid");
        String szResReason3 = res.getString("LaunchBrowserHelp_Reason3");
        String szErrorMsg = szResCouldNotDisplay + szResReason3;
        Message.show(null, szErrorMsg);
        return null;
      }

      Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "About to launch the browser for relative URL=" + szPage);
  
      File fileHelpPage = new File(szPage);
      if(!fileHelpPage.exists())
      {
        final String langCode = Locale.getDefault().getLanguage(); // two letter code, presumably lower case.
        // English pages have no fallback.
        if (langCode.equals("en"))
        {
          Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + fileHelpPage);
          displayPageNotFound(fileHelpPage);
          return null;
        }
	else
        {
	  Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " +
                        fileHelpPage + ": Falling back to an english version");
          File fileLocalPage = fileHelpPage;
	  // Every "/<lang>/" segment becomes "/en/", so "help/fr/index.html" becomes
	  // "help/en/index.html". A path written with backslashes or without a language folder is
	  // unchanged, so it fails the second check as well.
	  fileHelpPage = new File(szPage.replaceAll("/" + langCode + "/", "/en/"));
          if (!fileHelpPage.exists())
          {
            Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + fileHelpPage);
            // The error names the localized page, not the English one that was tried.
            displayPageNotFound(fileLocalPage);
            return null;
          }
        }
      }
  
      String szPage2 = fileHelpPage.getAbsolutePath();
      // Windows uses backslashes, so fix the pathname.
      szPage2 = szPage2.replace(File.separatorChar, '/');
      
      // szPage2 should start with "/"
      if(szPage2.charAt(0)=='/')
        return "file://" + szPage2;
      else
        // this is for Windows: we need three slashes after file:
        return "\"file:///" + szPage2 + "\"";
    }

    private static void displayPageNotFound(File file)
    {
      Trace.logInfo("LaunchBrowserHelp.pageToURLStr()", "Cannot find help file " + file);
      String szResCouldNotDisplay = res.getString("LaunchBrowserHelp_Could_not_display");
      String szResReason2 = res.getString("LaunchBrowserHelp_Reason2");
      String szErrorMsg = szResCouldNotDisplay + file.getAbsolutePath() + szResReason2;
      Message.show(null, szErrorMsg);
    }

  /**
   *  Runs the default browser for the system for the specified file path
   *
   *  @param szPage file path to be loaded by the file path
   */
    public static void showPage(String szPage)
    {
      // Every failure ends in a dialog; nothing is thrown to the caller.
      String szUrl = pageToURLStr(szPage);
      if (szUrl == null)
      {
        return;
      }
      
      Trace.logInfo("LaunchBrowserHelp.showPage()", "About to launch the browser for absolute URL=" + szUrl);
      
      try
      {
        LaunchBrowser.launchDefaultBrowser(szUrl);
      }
      catch (Exception ex)
      {
        Trace.logInfo("LaunchBrowserHelp.showPage()",
                      "Failed to launch the browser for absolute URL=" + szUrl + " " + ex.getMessage());
        String szResCouldNotDisplay = res.getString("LaunchBrowserHelp_Could_not_display");
        String szResReason1 = res.getString("LaunchBrowserHelp_Reason1");
        // Names the requested page even when the English fallback was the one launched.
        String szErrorMsg = szResCouldNotDisplay + new File(szPage).getAbsolutePath() + szResReason1;
        Message.show(null, szErrorMsg);
      }
    }

}
