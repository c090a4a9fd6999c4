/*
 * Holds three flags that two public setters write and package-private accessors read back.
 * isEnabled is true when console or file output is on, whatever append holds.
 */
package com.valtarex.lib.debug;

/** Where Trace writes its lines: the console, a file, or both. */
public class TraceDestination
{
    boolean console = false;
    boolean file = false;
    boolean append = false;


    public void enableConsoleOutput( boolean state )
    {
        console = state;
    }


    /**
     * The append choice is stored in the same call as the file flag, so every call overwrites
     * both.
     */
    public void enableFileOutput( boolean state, boolean appendToFile )
    {
        file = state;
        append = appendToFile;
    }


    boolean isEnabled()
    {
        return console || file;
    }


    boolean isConsoleOutputEnabled()
    {
        return console;
    }


    boolean isFileOutputEnabled()
    {
        return file;
    }

}
