package com.valtarex.lib.gui;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.Message;
import com.valtarex.lib.util.ResourceManager;

import java.io.File;
import java.util.Locale;

public class LaunchBrowserHelp
{
	final static public String CNAME = decodeString(stringToChars(""));

	private static final String strings[] = {
		/* 0*/ decodeString(stringToChars("")),
		/* 1*/ decodeString(stringToChars("")),
		/* 2*/ decodeString(stringToChars("")),
		/* 3*/ decodeString(stringToChars("")),
		/* 4*/ decodeString(stringToChars("")),
		/* 5*/ decodeString(stringToChars("")),
		/* 6*/ decodeString(stringToChars("")),
		/* 7*/ decodeString(stringToChars("")),
		/* 8*/ decodeString(stringToChars("")),
		/* 9*/ decodeString(stringToChars("")),
		/* 10*/ decodeString(stringToChars("")),
		/* 11*/ decodeString(stringToChars("")),
		/* 12*/ decodeString(stringToChars("")),
		/* 13*/ decodeString(stringToChars("")),
		/* 14*/ decodeString(stringToChars("")),
		/* 15*/ decodeString(stringToChars("")),
		/* 16*/ decodeString(stringToChars("")),
		/* 17*/ decodeString(stringToChars("")),
		/* 18*/ decodeString(stringToChars("")),
		/* 19*/ decodeString(stringToChars("")),
		/* 20*/ decodeString(stringToChars("")),
		/* 21*/ decodeString(stringToChars("")),
		/* 22*/ decodeString(stringToChars("")),
		/* 23*/ decodeString(stringToChars("")),
		/* 24*/ decodeString(stringToChars("")),
		/* 25*/ decodeString(stringToChars("")),
		/* 26*/ decodeString(stringToChars(""))
	};

	static ResourceManager resourceManager =
		ResourceManager.getManager(decodeString(stringToChars("")));

	/**
		Converts the file name of a help page into a file URL string. If the file doesn't exist and the
		current locale's language differs from a fixed one, the language in the name is replaced and
		that file is tried instead.

		@param page file name of the help page

		@return null if there is no help page (a message is shown then), the URL string otherwise
	 */
	public static String pageToURLStr(String page)
	{
		if (page == null || page.length() == 0)
		{
			Trace.logInfo(strings[16], strings[15] + page);
			String prefix = resourceManager.getString(strings[11]);
			String suffix = resourceManager.getString(strings[8]);
			Message.show(null, prefix + suffix);
			return null;
		}
		Trace.logInfo(strings[2], strings[10] + page);
		File pf = new File(page);      // try the exact name
		if (!pf.exists())
		{
			String lang = Locale.getDefault().getLanguage();
			if (!lang.equals(strings[0]))
			{
				Trace.logInfo(strings[7], strings[6] + pf + strings[4]);
				File original = pf;
				page = page.replaceAll(lang, strings[14]);
				pf = new File(page);
				if (!pf.exists())
				{
					// We cannot find the named page, even with the language replaced
					Trace.logInfo(strings[13], strings[9] + pf);
					warnMissingFile(original);
					return null;
				}
			}
			else
			{
				// We cannot find the named page
				Trace.logInfo(strings[3], strings[12] + pf);
				warnMissingFile(pf);
				return null;
			}
		}
		String url = pf.getAbsolutePath().replace(File.separatorChar, '/');
		if (url.charAt(0) == '/')
		{
			return strings[1] + url;
		}
		return strings[5] + url + "";
	}

	private static void warnMissingFile(File pf)
	{
		Trace.logInfo(strings[26], strings[24] + pf);
		String prefix = resourceManager.getString(strings[23]);
		String suffix = resourceManager.getString(strings[25]);
		Message.show(null, prefix + pf.getAbsolutePath() + suffix);
	}

	/**
		Opens the given help page in the default browser.

		@see #pageToURLStr

		@param page file name of the help page to display
	 */
	public static void showPage(String page)
	{
		String url = pageToURLStr(page);
		if (url == null)
		{
			return;
		}
		Trace.logInfo(strings[19], strings[20] + url);
		try
		{
			LaunchBrowser.launchDefaultBrowser(url);
		}
		catch (Exception e)
		{
			Trace.logInfo(strings[22], strings[17] + url + " " + e.getMessage());
			String prefix = resourceManager.getString(strings[18]);
			String suffix = resourceManager.getString(strings[21]);
			Message.show(null, prefix + new File(page).getAbsolutePath() + suffix);
		}
		return;
	}

	private static char[] stringToChars(String str)
	{
		char[] tmp = str.toCharArray();
		if (tmp.length < 2)
		{
			tmp[0] ^= 26;
		}
		return tmp;
	}

	private static String decodeString(char[] input)
	{
		for (int i = 0, imax = input.length; i<imax; i++)
		{
			input[i] = (char)(input[i] ^
					(i%5 == 0 ? 11 :
					(i%5 == 1 ? 87 :
					(i%5 == 2 ? 18 :
					(i%5 == 3 ? 9 : 26)))));
		}
		return new String(input).intern();
	}
}
