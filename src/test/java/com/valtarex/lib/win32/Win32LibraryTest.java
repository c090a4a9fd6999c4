package com.valtarex.lib.win32;

import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

/** The native library does not load here (its name is a blank hidden string, and this is no Windows). */
public class Win32LibraryTest
{
    @Test(expected = ExceptionRequestFailed.class)
    public void specialFolderRequestFailsWithoutTheLibrary() throws Exception
    {
        new Win32Library().getSpecialFolderPath(0);
    }
}
