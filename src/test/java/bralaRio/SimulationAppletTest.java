/*
 * Drives the simulation applet through Host and checks startup, parameters, running, stepping,
 * reset, clear, speed, worksheet choice, both attribute windows and property listeners. Each test
 * starts its own host, and the @After method stops it, so no applet carries over between tests.
 * Work done on the simulation's own threads is observed through Changes, which counts
 * property-change names and keeps reset action commands. Bounded sleep-and-poll loops end as soon
 * as the expected state appears.
 */
package bralaRio;

import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The jobs of the simulation applet: start, the controls, the windows, the listeners. */
public class SimulationAppletTest {
    /**
     * Holds the host of the running test, or null if none was started, in which case stopApplet
     * does nothing.
     */
    Host host;

    @After
    public void stopApplet() {
        if (host != null) host.stop();
    }

    // records the property changes
    static class Changes implements PropertyChangeListener, ActionListener {
        /**
         * names keeps one entry per property-change event, in arrival order. actions keeps the
         * command of each action event.
         */
        Vector names = new Vector();
        Vector actions = new Vector();
        /**
         * propertyChange and count lock the same object, so counting on the test thread cannot
         * race with events appended from the simulation's threads.
         */
        public synchronized void propertyChange(PropertyChangeEvent e) { names.addElement(e.getPropertyName()); }
        public void actionPerformed(ActionEvent e) { actions.addElement(e.getActionCommand()); }
        synchronized int count(String name) {
            int n = 0;
            // Counts entries equal to the name. For example, [simulationcycle, moves,
            // simulationcycle] gives 2 for "simulationcycle".
            for (int i = 0; i < names.size(); i++) if (name.equals(names.elementAt(i))) n++;
            return n;
        }
    }

    @Test
    public void startBuildsTheInterfaceAndLoadsTheSheets() throws Exception {
        host = Host.example(new String[0]);
        AgentsheetsSubstrate sim = host.sim();
        assertEquals(2, sim._getGallery().agentList.size());
        assertEquals(9, sim._getTools().agentList.size());
        assertEquals(13, sim.palette.agentList.size());
        assertTrue(sim.galleryView.isShowing() && sim.paletteView.isShowing() && sim.controls.isShowing());
        assertTrue(sim._getTools().isShowing());
        assertEquals(ToolCheckBox.POINTTOOL, sim._getCurrentToolValue());
        // The example worksheet starts with 10 agents, and all 10 also sit in the active queue.
        assertEquals(10, host.sheet().agentList.size());
        assertEquals(10, host.sheet().activeAgentQueue.elementCount());
        assertTrue(sim.getPropertiesTable().containsKey("moves"));
        assertTrue(host.top(3, 12) instanceof ActiveAgent);
    }

    @Test
    public void startHonoursItsParameters() throws Exception {
        // Every Show flag set to false leaves that part without a parent, as checked below.
        // DefaultTool=PENCIL_TOOL selects the DRAWTOOL value.
        host = Host.start("Simulation", new String[] { "DefaultWorksheet=bugs.xml", "ShowGallery=false",
                "ShowTools=false", "ShowButtons=false", "ShowMessageBox=false", "ShowSpeedControl=false",
                "GalleryTitle=Bugs", "WorksheetTitle=Field", "DefaultTool=PENCIL_TOOL", "AutoStart=true" });
        AgentsheetsSubstrate sim = host.sim();
        assertNull(sim.galleryView.getParent());
        assertNull(sim._getTools().getParent());
        assertNull(sim.controls.getParent());
        assertEquals("Bugs", ((Label) Host.find(sim.galleryView, Label.class)).getText());
        assertEquals("Field", sim.worksheetView.headingLabel.getText());
        assertEquals(ToolCheckBox.DRAWTOOL, sim._getCurrentToolValue());
        Changes changes = new Changes();
        sim.addPropertyChangeListener(changes);
        // AutoStart runs the simulation with no start call. Up to 500 polls of 10 ms, about five
        // seconds, wait for the first simulationcycle event.
        for (int i = 0; i < 500 && changes.count("simulationcycle") == 0; i++) Thread.sleep(10);
        assertTrue("AutoStart runs", changes.count("simulationcycle") > 0);
        // The first host is stopped here because the @After method only stops the host the field
        // holds at the end.
        host.stop();

        // the 4-argument form takes the worksheet's size from the parameters
        host = Host.start("SizedSimulation", new String[] { "WorksheetRows=5", "WorksheetColumns=7" });
        assertEquals(5, host.sheet().rows);
        assertEquals(7, host.sheet().columns);
        assertEquals(8, host.sim()._getTools().agentList.size()); // no colours: no bucket, no palette
        assertNull(host.sim().palette);
    }

    @Test
    public void runCyclesTheAgentsUntilStop() throws Exception {
        host = Host.example(new String[0]);
        Changes changes = new Changes();
        host.sim().addPropertyChangeListener(changes);
        host.sim().startSimulation();
        // Waits, for at most ten seconds, until three cycles have been reported.
        for (int i = 0; i < 1000 && changes.count("simulationcycle") < 3; i++) Thread.sleep(10);
        host.sim().stopSimulation();
        Thread.sleep(1600); // the cycle under way ends, a bug's words included
        int cycles = changes.count("simulationcycle");
        assertTrue(cycles >= 3);
        assertTrue("the bugs moved", host.sim().getProperty("moves") > 0);
        // The count taken after the stop must not grow during a further 500 ms. That shows
        // stopSimulation actually ended the loop.
        Thread.sleep(500);
        assertEquals(cycles, changes.count("simulationcycle"));
    }

    @Test
    public void stepRunsExactlyOneCycle() throws Exception {
        host = Host.example(new String[0]);
        Changes changes = new Changes();
        host.sim().addPropertyChangeListener(changes);
        // Runs a single cycle, then waits for the simulation to halt. The extra 300 ms would catch
        // a second cycle, and the flag must be back at STOP.
        host.sim().stepSimulation();
        for (int i = 0; i < 500 && changes.count("simulationcycle") == 0; i++) Thread.sleep(10);
        host.waitStopped();
        Thread.sleep(300);
        assertEquals(1, changes.count("simulationcycle"));
        assertEquals(AgentsheetsWorksheet.STOP, host.sheet().simulationFlag);
    }

    @Test
    public void resetLoadsTheSheetsAgainAndTellsItsListeners() throws Exception {
        host = Host.example(new String[0]);
        // Erasing the bug at (3,12) and setting moves to 42 gives reset something to undo.
        // Afterwards the 10 agents are back and moves is 0.
        host.top(3, 12).erase();
        host.sim().setProperty("moves", 42);
        Changes changes = new Changes();
        host.sim().addResetActionListener(changes);
        host.sim().resetSimulation();
        assertEquals(10, host.sheet().agentList.size());
        assertEquals(10, host.sheet().activeAgentQueue.elementCount());
        assertEquals(0, host.sim().getProperty("moves"), 0);
        // The reset listener receives an action event whose command is "Simulation.reset".
        assertEquals("Simulation.reset", changes.actions.elementAt(0));
    }

    @Test
    public void clearEmptiesTheWorksheet() throws Exception {
        host = Host.example(new String[0]);
        host.sim().clearSimulation();
        assertEquals(0, host.sheet().agentList.size());
        assertTrue(host.sheet().activeAgentQueue.isEmpty());
        // Once the sheet is cleared, the top of a formerly occupied cell is a BackgroundAgent.
        assertTrue(host.top(3, 12) instanceof BackgroundAgent);
    }

    @Test
    public void aSlowerSpeedPausesBetweenAgents() throws Exception {
        host = Host.example(new String[0]);
        Slider slider = (Slider) Host.find(host.sim().controls, Slider.class);
        // A press 50 pixels into the slider sets the speed near 0.5, accepted within 0.05.
        Host.mouse(slider, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1_MASK, 50, 8);
        assertEquals(0.5, host.sim().getControls().getSimulationSpeed(), 0.05);
        long start = System.currentTimeMillis();
        host.sim().stepSimulation();
        // The 100 ms sleep lets the step get under way before waitStopped is called. The time is
        // measured from just before the step to its end.
        Thread.sleep(100);
        host.waitStopped();
        // 3 seconds a cycle at the slowest, shared among the agents
        assertTrue(System.currentTimeMillis() - start >= 1300);
    }

    @Test
    public void choosingAWorksheetLoadsIt() throws Exception {
        host = Host.example(new String[0]);
        Choice chooser = (Choice) Host.find(host.sim().worksheetView, Choice.class);
        assertEquals(2, chooser.getItemCount());
        chooser.select("arena.xml");
        // Choice.select does not notify item listeners, so the change event is dispatched by hand.
        // waitFor then holds the checks until arena.xml's 9 agents are in place.
        chooser.dispatchEvent(new ItemEvent(chooser, ItemEvent.ITEM_STATE_CHANGED, "arena.xml", ItemEvent.SELECTED));
        host.waitFor(host.sheet().agentList, 9);
        assertEquals("arena.xml", host.sim().XMLWorksheet);
        assertEquals(9, host.sheet().agentList.size());
        assertEquals("sand.gif", host.sheet().getBackgroundImageName());

        // bugs.xml names no background: the sand goes
        chooser.select("bugs.xml");
        chooser.dispatchEvent(new ItemEvent(chooser, ItemEvent.ITEM_STATE_CHANGED, "bugs.xml", ItemEvent.SELECTED));
        host.waitFor(host.sheet().agentList, 10);
        assertFalse(host.sheet().hasBackground());
    }

    @Test
    public void thePropertiesWindowListsFollowsAndEdits() throws Exception {
        host = Host.example(new String[0]);
        SimPropertiesEditor editor = host.sim().showSimulationProperties();
        try {
            AttributeView moves = (AttributeView) editor._attributes.get("moves");
            assertEquals(0, moves.getValue(), 0);
            host.sim().setProperty("moves", 5);
            // The view follows a property set elsewhere, and up to 200 polls of 10 ms allow for
            // its update. Writing the view at setValue reaches the property at once.
            for (int i = 0; i < 200 && moves.getValue() != 5; i++) Thread.sleep(10);
            assertEquals(5, moves.getValue(), 0);
            moves.setValue(7);
            assertEquals(7, host.sim().getProperty("moves"), 0);
            // typed on the numeric keypad
            TextField field = (TextField) Host.find(moves, TextField.class);
            field.setText("73");
            // The text "73" is taken from the field on a key release, here one from the numeric
            // keypad.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                                             KeyEvent.VK_NUMPAD3, '3'));
            assertEquals(73, host.sim().getProperty("moves"), 0);
        } finally {
            // Closing and disposing in finally removes the window even when an assertion fails.
            editor.close();
            editor.dispose();
        }
    }

    // the threads running the updates of an attributes window
    static int updaters() {
        // Counts stack frames of BasicAttributesEditor.run across all live threads. A thread
        // holding two such frames would count twice.
        int n = 0;
        for (Iterator stacks = Thread.getAllStackTraces().values().iterator(); stacks.hasNext();) {
            StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
            for (int i = 0; i < stack.length; i++)
                if (stack[i].getClassName().equals("bralaRio.BasicAttributesEditor") && stack[i].getMethodName().equals("run")) n++;
        }
        return n;
    }

    @Test
    public void theAttributesWindowFollowsTheSelectionAndEdits() throws Exception {
        host = Host.example(new String[0]);
        ActiveAgent counter = (ActiveAgent) host.top(3, 12);
        // Selecting the counter bug makes it the agent whose attributes the window shows.
        counter.point();
        AttributesEditor editor = host.sim().showAttributesEditor();
        Thread.sleep(600); // the updater's first pass and the window's own add the same views
        try {
            AttributeView steps = (AttributeView) editor._attributes.get("steps");
            assertEquals(0, steps.getValue(), 0);
            counter.set("steps", 4);
            for (int i = 0; i < 200 && steps.getValue() != 4; i++) Thread.sleep(10);
            assertEquals(4, steps.getValue(), 0);
            steps.setValue(9);
            // A value written in the view is stored on the agent straight away.
            assertEquals(9, counter.getMyFloatAttribute("steps"), 0);

            // Selecting the wall at (0,0) empties the window, since the wall has no attributes,
            // and puts "wall" in the title.
            host.top(0, 0).point();
            assertEquals(0, editor.getAttributesCount());
            assertTrue(editor.getTitle().indexOf("wall") >= 0);

            // one update thread, however often the selection changes
            for (int i = 0; i < 4; i++) (i % 2 == 0 ? counter : host.top(0, 0)).point();
            Thread.sleep(600); // the new updater has begun, the old ones end after their sleep
            for (int i = 0; i < 200 && updaters() > 1; i++) Thread.sleep(10);
            assertEquals(1, updaters());
        } finally {
            editor.close();
            editor.dispose();
        }
    }

    @Test
    public void listenersGetPropertyChangesAndAnUnknownPropertyIsZero() throws Exception {
        host = Host.example(new String[0]);
        Changes changes = new Changes();
        host.sim().addPropertyChangeListener(changes);
        // The change set as "Speed" is reported under the name "speed".
        host.sim().setProperty("Speed", 2);
        host.sim().registerProperty("level", 1);
        ((ActiveAgent) host.top(3, 12)).set("@moves", 3);
        assertEquals(1, changes.count("speed"));
        assertEquals(1, changes.count("level"));
        assertEquals(1, changes.count("moves"));
        // A property that was never set or registered reads as 0.
        assertEquals(0, host.sim().getProperty("nothing"), 0);
    }
}
