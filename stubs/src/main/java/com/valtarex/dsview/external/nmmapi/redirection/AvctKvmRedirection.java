// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi.redirection;

/** The host's KVM viewer redirection a tool entry names. */
public class AvctKvmRedirection
{
    public String toString() { return "AvctKvmRedirection"; }
}
