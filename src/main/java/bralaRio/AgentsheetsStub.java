/*
 * Holds applet parameters in a table in memory, lowercasing names on both store and lookup, and
 * reports the applet as always active with no context or base URLs.
 */
package bralaRio;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Hashtable;

public class AgentsheetsStub implements AppletStub {
    Hashtable params=new Hashtable(10);

    public AgentsheetsStub() {
        super();
    }

    public void setParameter(String name, String value)  {
        if (name!=null) {
            // Lowercasing here and in getParameter makes names case-insensitive, so a value stored
            // under "Width" is returned for "WIDTH".
            name=name.toLowerCase();
        }
        params.put(name, value);
    }

    public boolean isActive() {
        return true;
    }

    public void appletResize(int width, int height) {

    }

    public AppletContext getAppletContext() {
        return null;
    }

    public String getParameter(String name) {
        if (name!=null) {
            name=name.toLowerCase();
        }
        return (String)params.get(name);
    }

    public URL getDocumentBase() {
        return null;

    }

    public URL getCodeBase() {
        return null;

    }
}
