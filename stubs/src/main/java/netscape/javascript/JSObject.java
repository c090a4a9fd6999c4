// Stand-in for the browser's netscape.javascript.JSObject (Java Plug-in), whose getWindow(Applet)
// is gone from JDK 17's jdk.jsobject. Seen when javac and java run with
// --limit-modules java.se,jdk.unsupported. The window of an applet runs a script by printing it:
// there is no browser behind it.
package netscape.javascript;

import java.applet.Applet;

public class JSObject
{
    private final Applet applet;

    private JSObject(Applet applet)
    {
        this.applet = applet;
    }

    public static JSObject getWindow(Applet applet)
    {
        return new JSObject(applet);
    }

    public Object eval(String script)
    {
        System.out.println("window of " + applet.getClass().getName() + " eval: " + script);
        return null;
    }
}
