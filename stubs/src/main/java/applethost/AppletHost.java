// Applet host example: stands in for the browser page that ran CloseOpenSessionsApplet. It gives the
// applet its "sid" and "serialSid" parameters (from the command line) and calls init; the window's
// script shows through the netscape.javascript.JSObject stand-in. Run it with
// --limit-modules java.se,jdk.unsupported (README).
package applethost;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.valtarex.dsview.client.viewer.CloseOpenSessionsApplet;

public class AppletHost implements AppletStub
{
    private final Map<String, String> params = new HashMap<String, String>();

    public static void main(String[] args)
    {
        AppletHost host = new AppletHost();
        host.params.put("sid", args.length > 0 ? args[0] : null);
        host.params.put("serialSid", args.length > 1 ? args[1] : null);

        CloseOpenSessionsApplet applet = new CloseOpenSessionsApplet();
        applet.setStub(host);
        applet.init();
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return null; }
    public URL getCodeBase() { return null; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return null; }
    public void appletResize(int width, int height) { }
}
