/*
 * STAND-IN: the browser (or applet viewer) that hosted the applets. No
 * browser runs here, so this small host does its part:
 *
 *   java AppletHost <AppletClass> [Name=Value ...]
 *
 * It creates the applet, hands it the project's AgentsheetsStub holding every
 * Name=Value as a parameter (as a page's param tags do) and itself as the
 * AppletContext, which prints what it is asked to show; puts the applet in a
 * Frame of the width and height parameters; calls init(), shows the frame and
 * calls start(). Closing the window calls stop() and destroy() and exits.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import bralaRio.AgentsheetsStub;

public class AppletHost extends AgentsheetsStub implements AppletContext
{
  Applet applet;

  public static void main(String[] args) throws Exception
  {
    AppletHost host = new AppletHost();
    host.applet = (Applet) Class.forName(args[0]).newInstance();
    for (int i = 1; i < args.length; i++) {
      int equals = args[i].indexOf('=');
      host.setParameter(args[i].substring(0, equals), args[i].substring(equals + 1));
    }
    host.applet.setStub(host);

    final Applet applet = host.applet;
    final Frame frame = new Frame(args[0]);
    applet.setPreferredSize(new Dimension(host.getIntParameter("width", 600),
                                          host.getIntParameter("height", 400)));
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        frame.dispose();
        System.exit(0);
      }
    });
    applet.init();
    frame.pack();
    frame.setVisible(true);
    applet.start();
  }

  int getIntParameter(String name, int def)
  {
    String value = getParameter(name);
    return (value == null) ? def : Integer.parseInt(value);
  }

  public AppletContext getAppletContext() { return this; }

  // AppletContext
  public void showStatus(String status) { System.out.println("status: " + status); }
  public void showDocument(URL url) { showDocument(url, "_self"); }
  public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " in " + target); }
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration getApplets() { Vector applets = new Vector(); applets.addElement(applet); return applets.elements(); }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator getStreamKeys() { return new Vector().iterator(); }
}
