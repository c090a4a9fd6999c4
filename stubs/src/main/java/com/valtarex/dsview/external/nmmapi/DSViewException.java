// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

/** The host API's checked exception; an int names a host error code (e.g. 1001, 1005). */
public class DSViewException extends Exception
{
    public DSViewException() { }
    public DSViewException(String szMessage) { super(szMessage); }
    public DSViewException(int nCode) { super(String.valueOf(nCode)); }
    public DSViewException(String szMessage, Throwable cause) { super(szMessage, cause); }
    public DSViewException(Throwable cause) { super(cause); }
}
