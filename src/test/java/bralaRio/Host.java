package bralaRio;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Starts an applet as the host does: the stub with the parameters, a frame,
 * init(), show, start(); and helps the tests to use it with the mouse.
 */
class Host extends AgentsheetsStub implements AppletContext {
    static final String[] EXAMPLE = { "DefaultWorksheet=bugs.xml", "SimulationProperties=properties.xml",
                                      "AllWorksheets=bugs.xml:arena.xml" };
    Applet applet;
    Frame frame;
    Vector documents = new Vector();

    static Host start(String appletClass, String[] parameters) throws Exception {
        Host host = new Host();
        for (int i = 0; i < parameters.length; i++) {
            int equals = parameters[i].indexOf('=');
            host.setParameter(parameters[i].substring(0, equals), parameters[i].substring(equals + 1));
        }
        host.applet = (Applet) Class.forName(appletClass).newInstance();
        host.applet.setStub(host);
        host.frame = new Frame(appletClass);
        host.frame.add(host.applet);
        host.applet.init();
        host.frame.pack();
        host.frame.setVisible(true);
        host.applet.start();
        return host;
    }

    // the example, started and with its default worksheet loaded
    static Host example(String[] more) throws Exception {
        String[] parameters = new String[EXAMPLE.length + more.length];
        System.arraycopy(EXAMPLE, 0, parameters, 0, EXAMPLE.length);
        System.arraycopy(more, 0, parameters, EXAMPLE.length, more.length);
        Host host = start("Simulation", parameters);
        host.waitFor(host.sheet().agentList, 10);
        // the simulation thread clears the message line once the worksheet is in
        for (int i = 0; i < 500 && !" ".equals(host.message()); i++) Thread.sleep(10);
        return host;
    }

    // stops the applet and waits for its simulation thread: the end of a last cycle,
    // slowed by a bug's say, would trim the words of the next test's agents
    void stop() {
        Thread simulation = (applet instanceof AgentsheetsSubstrate) ? sim().simulationThread : null;
        applet.stop();
        applet.destroy();
        frame.dispose();
        try {
            if (simulation != null) simulation.join(10000);
        } catch (InterruptedException e) { }
    }

    AgentsheetsSubstrate sim() { return (AgentsheetsSubstrate) applet; }

    AgentsheetsWorksheet sheet() { return sim().worksheet; }

    void waitFor(Vector agents, int size) throws InterruptedException {
        for (int i = 0; i < 500 && agents.size() != size; i++) Thread.sleep(10);
    }

    // waits until the simulation thread has taken every queued trigger
    void settle() throws InterruptedException {
        for (int i = 0; i < 500 && !sheet().triggerQueue.isEmpty(); i++) Thread.sleep(10);
        Thread.sleep(50);
    }

    // waits until the simulation has stopped
    void waitStopped() throws InterruptedException {
        for (int i = 0; i < 1000 && sheet().simulationFlag != AgentsheetsWorksheet.STOP; i++) Thread.sleep(10);
    }

    Agent top(int row, int column) { return sheet().agents[row][column].peek(); }

    ActiveAgent add(String className, int row, int column, String depiction) {
        return sim().addActiveWorksheetAgent(className, row, column, Agent.getDepictionIndex(depiction));
    }

    void tool(String tool) { sim()._getTools().setCurrentTool(tool); }

    static void mouse(Component c, int id, int modifiers, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false));
    }

    // a press and release on a cell of a sheet
    static void click(Agentsheet s, int modifiers, int row, int column) {
        int x = column * (s.gridWidth + s.gridOffset) + s.gridWidth / 2;
        int y = row * (s.gridHeight + s.gridOffset) + s.gridHeight / 2;
        mouse(s, MouseEvent.MOUSE_PRESSED, modifiers, x, y);
        mouse(s, MouseEvent.MOUSE_RELEASED, modifiers, x, y);
    }

    // a press on one cell, a drag through the cells between, a release on the last
    void drag(int row, int column, int toRow, int toColumn) throws InterruptedException {
        AgentsheetsWorksheet s = sheet();
        mouse(s, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1_MASK, column * 32 + 16, row * 32 + 16);
        settle();
        for (int c = column; c <= toColumn; c++)
            for (int r = row; r <= toRow; r++)
                mouse(s, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1_MASK, c * 32 + 16, r * 32 + 16);
        settle();
        mouse(s, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1_MASK, toColumn * 32 + 16, toRow * 32 + 16);
        settle();
    }

    String message() { return ((TextField) find(sim().controls, TextField.class)).getText(); }

    static Component find(Container in, Class kind) {
        Component[] all = in.getComponents();
        for (int i = 0; i < all.length; i++) {
            if (kind.isInstance(all[i])) return all[i];
            if (all[i] instanceof Container) {
                Component found = find((Container) all[i], kind);
                if (found != null) return found;
            }
        }
        return null;
    }

    public AppletContext getAppletContext() { return this; }

    public void showDocument(URL url, String target) { documents.addElement(url); }
    public void showDocument(URL url) { documents.addElement(url); }
    public void showStatus(String status) { }
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration getApplets() { return new Vector().elements(); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return new Vector().iterator(); }
}
