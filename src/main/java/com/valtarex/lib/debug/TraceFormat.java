/*
 * Stores four prefix switches and a context width, each set by one public method and read back by
 * one package-private getter. All switches start off, and the width starts at zero.
 */
package com.valtarex.lib.debug;

/** The prefixes Trace writes before each line: date, time, thread and context of the given width. */
public class TraceFormat
{
    boolean date = false;
    boolean time = false;
    boolean thread = false;
    boolean context = false;
    int contextWidth = 0;


    public void enableDate( boolean state )
    {
        date = state;
    }


    public void enableTime( boolean state )
    {
        time = state;
    }


    public void enableThread( boolean state )
    {
        thread = state;
    }


    /**
     * The context switch and its width are separate fields, so setting one leaves the other as it
     * was.
     */
    public void enableContext( boolean state )
    {
        context = state;
    }


    public void setContextWidth( int width )
    {
        contextWidth = width;
    }


    boolean isDateEnabled()
    {
        return date;
    }


    boolean isTimeEnabled()
    {
        return time;
    }


    boolean isThreadEnabled()
    {
        return thread;
    }


    boolean isContextEnabled()
    {
        return context;
    }


    int getContextWidth()
    {
        return contextWidth;
    }

}
