package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import javax.swing.JDialog;

public class Patch
{
    //Method to enable resizable on non-resizable dialogs.
    //Place your dialog object in the method call below and
    //you should be able to resize your non-resizable dialogs
    public void fixNonResizableDlg(JDialog dlg)
    {
        try
        {
            //Full fix. Make it resizable, pack it and set it back to the
            //original state
            boolean bResizable = dlg.isResizable();
            dlg.setResizable(true);	    
            dlg.pack();
            dlg.setResizable(bResizable);
        }
        catch( Exception exc )
        {
            Trace.logInfo(strings[0],strings[1]);
        }
    }	
    
    private static char[] obfuscateChars(String szBuffer)
    {
        char[] chars = szBuffer.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ ((char)0x0f));
        }
        return chars;
    }
    
    private static String obfuscateString(char[]chars)
    {
        char obfuscateMask = 0;
        char[] localChars = chars;
        int len = localChars.length;
        for (int i = 0; i < len; i++)
        {
            switch (i % 5)
            {
                case 0:
                    obfuscateMask = 0x30;
                    break;
                case 1:
                    obfuscateMask = 0x35;
                    break;
                case 2:
                    obfuscateMask = 0x48;
                    break;
                case 3:
                    obfuscateMask = 0x31;
                    break;
                default:
                    obfuscateMask = 0x0f;
                    break;
            }
            localChars[i] = (char)(localChars[i] ^ obfuscateMask);
        }
        return new String(localChars).intern();
    }
    
    private static final String[] strings;
    
    static
    {
        // OBFUSCATION START
        strings = new String[2];
        strings[0] = obfuscateString(obfuscateChars(""));  //$NON-NLS-1$
        strings[1] = obfuscateString(obfuscateChars(""));
        
        //OBFUSCATION END
    }
}
