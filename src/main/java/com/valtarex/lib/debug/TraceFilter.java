/*
 * Holds an on/off flag, an exclusive flag and two filter strings, set through public methods and
 * read back by package-private getters. Neither string is ever null.
 */
package com.valtarex.lib.debug;

/** Which lines Trace keeps: an inclusive or exclusive filter on the context and on the message. */
public class TraceFilter
{
    boolean enabled = false;
    boolean exclusive = false;
    String contextFilter = "";
    String messageFilter = "";


    public void enableFilter( boolean state, boolean exclusiveFilter )
    {
        enabled = state;
        exclusive = exclusiveFilter;
    }


    public void setContextFilter( String filter )
    {
        // A null filter is stored as the empty string, so getContextFilter never returns null.
        // setMessageFilter below keeps the same rule.
        contextFilter = (filter == null) ? "" : filter;
    }


    public void setMessageFilter( String filter )
    {
        messageFilter = (filter == null) ? "" : filter;
    }


    boolean isEnabled()
    {
        return enabled;
    }


    boolean isFilterExclusive()
    {
        return exclusive;
    }


    String getContextFilter()
    {
        return contextFilter;
    }


    String getMessageFilter()
    {
        return messageFilter;
    }

}
