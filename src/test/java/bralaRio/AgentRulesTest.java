/*
 * Runs the rule calls of ActiveAgent against a live example applet. Each test starts the example
 * through Host, clears its worksheet so only the agents it adds are present, and stops the applet
 * afterwards. The assertions read the effects back from the sheet's stacks, agent fields, the
 * message line, simulation properties and the host's recorded documents.
 */
package bralaRio;

import static org.junit.Assert.*;

import java.applet.AudioClip;
import java.awt.Color;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The calls a generated agent makes in its rules, on agents of the example's worksheet. */
public class AgentRulesTest {
    /**
     * Direction bytes index Agentsheet.DIRECTIONS. EQUAL is the comparison code given to test and
     * next_to, and the assertions below use it as equality.
     */
    static final byte NORTH = 1, WEST = 3, HERE = 4, EAST = 5, SOUTH = 7;
    static final byte EQUAL = 1;
    Host host;
    int wall, bug, beetle;

    @Before
    public void startOnAnEmptyWorksheet() throws Exception {
        host = Host.example(new String[0]);
        // Host.example has already waited for the default worksheet's ten agents, so clearing now
        // leaves the sheet empty for the test.
        host.sim().clearSimulation();
        wall = Agent.getDepictionIndex("wall");
        bug = Agent.getDepictionIndex("bug");
        beetle = Agent.getDepictionIndex("beetle");
    }

    @After
    public void stopApplet() {
        host.stop();
    }

    /**
     * Probes are drawn with the bug depiction, and a later probe on the same cell stacks on top.
     */
    ActiveAgent probe(int row, int column) { return host.add("probe", row, column, "bug"); }

    /**
     * Reflection goes through the agent's runtime class, so the test reads the public field
     * without naming the probe class.
     */
    static Vector messages(Agent agent) throws Exception {
        Field field = agent.getClass().getField("messages");
        return (Vector) field.get(agent);
    }

    @Test
    public void sensing() throws Exception {
        ActiveAgent me = probe(5, 5);
        host.add("wall", 5, 6, "wall");
        host.add("bug", 4, 5, "bug");
        host.add("wall", 6, 5, "wall");
        host.add("bug", 6, 5, "bug");
        // The layout is a wall east, a bug north, and a bug on a wall south. The probe itself
        // counts as a bug in its own cell.
        assertTrue(me.see(EAST, wall));
        assertFalse(me.see(WEST, wall));
        assertTrue(me.see(HERE, bug));
        assertTrue(me.see_a(NORTH, "bug"));
        assertTrue(me.see_a(NORTH, uASConstants.VAT_AGENT));
        assertFalse(me.see_a(EAST, "bug"));
        // see looks only at the top agent, so the south bug hides the wall below it. x_ray_see
        // finds the wall.
        assertFalse(me.see(SOUTH, wall));
        assertTrue(me.x_ray_see(SOUTH, wall));
        assertFalse(me.x_ray_see(WEST, wall));
        assertTrue(me.empty(WEST));
        assertFalse(me.empty(EAST));
        // North of (0,0) lies off the grid, and empty reports false there.
        assertFalse(probe(0, 0).empty(NORTH));
        // The counts match the top agents of the neighbours: one wall east, and bugs north and
        // south. The wall under the south bug is not counted.
        assertTrue(me.next_to(EQUAL, 1, wall));
        assertTrue(me.next_to(EQUAL, 2, bug));

        me.set_direction(EAST);
        assertTrue(me.direction(EAST));
        assertFalse(me.direction(WEST));

        // The target at (5,9) lies east in the probe's own row, so only EAST matches.
        probe(5, 9).i_am_here();
        assertTrue(me.direction_to_target(EAST));
        assertFalse(me.direction_to_target(WEST));
        assertFalse(me.direction_to_target(NORTH));

        // a wall that connects to the west, with an agent on it
        ActiveAgent above = probe(5, 6);
        Agent.Connectivity[wall] = 2;
        // Connectivity is a static table shared by every later test, so the finally block restores
        // it.
        try {
            assertTrue(above.output(WEST));
            assertFalse(above.output(EAST));
            assertTrue(above.above("wall", WEST));
            assertFalse(above.above("bug", WEST));
        } finally {
            Agent.Connectivity[wall] = 0;
        }

        host.sim().setProperty("moves", 3);
        me.set("steps", 2);
        // Names starting with @ reach simulation properties, and plain names reach the agent's own
        // attributes.
        assertTrue(me.test("@moves", EQUAL, 3));
        assertTrue(me.test("steps", EQUAL, 2));
        assertFalse(me.test("steps", EQUAL, 3));
        assertTrue(me.hasAttribute(EAST, "@anything"));
        assertFalse(me.hasAttribute(NORTH, "steps"));
        ((ActiveAgent) host.top(4, 5)).set("steps", 1);
        assertTrue(me.hasAttribute(NORTH, "steps"));

        assertTrue(me.percent_chance(100));
        // once_every is true on the first call and false on an immediate second one.
        assertTrue(me.once_every(60));
        assertFalse(me.once_every(60));
        double r = ActiveAgent.irandom(5);
        assertTrue(r >= 0 && r < 5 && r == Math.floor(r));
        // The message of the refusal must contain the limit, -1.
        try {
            ActiveAgent.random(-1);
            fail("a negative limit is refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().indexOf("-1") > 0);
        }
    }

    @Test
    public void acting() throws Exception {
        ActiveAgent me = probe(5, 5);
        // Moving leaves the old cell showing its BackgroundAgent and turns the agent to face the
        // move's direction.
        me.move(EAST);
        assertSame(me, host.top(5, 6));
        assertTrue(host.top(5, 5) instanceof BackgroundAgent);
        assertEquals(EAST, me.getDirection());

        Agent floor = host.add("wall", 5, 5, "wall");
        // The floor at (5,5) is the only wall next to the probe at (5,6), so the random move must
        // land there.
        me.move_randomly_on(wall);
        assertSame(me, host.top(5, 5));
        assertSame(floor, me.getAgentBelow());

        // new_ makes an agent whose class is named by the depiction, change swaps only its
        // depiction, and erase removes it.
        me.new_(SOUTH, bug);
        assertEquals("bug", host.top(6, 5).getClass().getName());
        me.change(SOUTH, beetle);
        assertEquals(beetle, host.top(6, 5).getCurrentDepiction());
        me.erase(SOUTH);
        assertTrue(host.top(6, 5) instanceof BackgroundAgent);

        me.set_color(0x00ff00);
        assertEquals(Color.green, me.getColor());
        me.set("steps", 5);
        // Steps 5 lies halfway between 0 and 10, so red is 255 * 5 / 10 = 127.5, truncated to 127.
        me.map("steps", 0x000000, 0, 0xff0000, 10);
        assertEquals(new Color(127, 0, 0), me.getColor());
        // Steps 5 is past the upper bound 4, and the result is the full end colour, blue.
        me.faster_map("steps", 0x000000, 0, 0x0000ff, 4);
        assertEquals(Color.blue, me.getColor());

        me.plot_attribute("steps", 0, 10, 0xff0000, 0xffffff, 2);
        assertTrue(me.plotting);
        assertNotNull(me.plotTempImage);

        long start = System.currentTimeMillis();
        // wait_ takes seconds, so 0.2 must block for at least 200 ms.
        me.wait_(0.2f);
        assertTrue(System.currentTimeMillis() - start >= 200);
    }

    @Test
    public void messagesReachTheirAgentsAndAnUnknownOneStops() throws Exception {
        ActiveAgent me = probe(5, 5);
        Agent east = probe(5, 6);
        Agent far = probe(9, 13);
        host.add("wall", 4, 5, "wall");
        // make reaches only the neighbour in the given direction, so the far probe gets nothing.
        me.make(EAST, "ping");
        assertEquals("ping", messages(east).elementAt(0));
        assertEquals(0, messages(far).size());
        // Broadcast reaches every probe, the sender included. A number arrives as the string "3",
        // which is the sender's second message after "go".
        me.broadcast("probe", "go");
        me.broadcast("probe", 3);
        assertEquals("go", messages(far).elementAt(0));
        assertEquals("3", messages(me).elementAt(1));

        host.sim().startSimulation();
        // While the simulation runs, a message to the wall north, which has no rule for it, stops
        // the simulation and reports the wall's class.
        me.make(NORTH, "ping");
        host.waitStopped();
        assertEquals(AgentsheetsWorksheet.STOP, host.sheet().simulationFlag);
        assertTrue(host.message(), host.message().startsWith("Sorry, I am just a 'wall'."));
    }

    @Test
    public void sayShowsTheWordsAndNeighboursHearThem() throws Exception {
        ActiveAgent me = probe(5, 5);
        ActiveAgent near = probe(6, 6);
        ActiveAgent far = probe(9, 13);
        me.set("steps", 2);
        host.sim().setProperty("moves", 4);
        long start = System.currentTimeMillis();
        // ~steps is replaced by the attribute and ~@moves by the property, both printed as floats.
        // The call must return within two seconds.
        me.say("took ~steps of ~@moves");
        assertTrue(System.currentTimeMillis() - start < 2000);
        assertEquals("took 2.0 of 4.0", host.message());
        // The diagonal neighbour hears the words, while the far probe and the speaker itself do
        // not.
        assertTrue(near.hear("took"));
        assertFalse(far.hear("took"));
        assertFalse(me.hear("took"));

        // Each step is awaited until it stops, so the six cycles run one after another.
        for (int cycle = 0; cycle < 6; cycle++) {
            host.sim().stepSimulation();
            Thread.sleep(50);
            host.waitStopped();
        }
        assertFalse("forgotten after a few cycles", near.hear("took"));
    }

    @Test
    public void attributesAndProperties() throws Exception {
        ActiveAgent me = probe(5, 5);
        me.set("steps", 2);
        // The arithmetic is 2 + 3 - 1 = 4. For text, add appends: "Bo" + "b".
        me.add("steps", 3);
        me.subtract("steps", 1);
        assertEquals(4, me.getMyFloatAttribute("steps"), 0);
        me.set("name", "Bo");
        me.add("name", "b");
        assertEquals("Bob", me.getMyStringAttribute("name"));

        me.set("@moves", 5);
        me.add("@moves", 2);
        me.subtract("@moves", 4);
        // The property becomes 5 + 2 - 4 = 3, and the agent gets no attribute named moves.
        assertEquals(3, host.sim().getProperty("moves"), 0);
        assertEquals(0, me.getMyFloatAttribute("moves"), 0);
    }

    @Test
    public void rulesControlTheSimulation() throws Exception {
        host.add("resetter", 5, 5, "bug");
        host.sim().stepSimulation(); // a reset asked for during a Step is kept
        // The reset reloads the default worksheet's ten agents, and its arrival is awaited.
        host.waitFor(host.sheet().agentList, 10);
        host.waitStopped();
        assertEquals(10, host.sheet().agentList.size());

        ActiveAgent me = probe(5, 5);
        host.sim().startSimulation();
        me.stopSimulation();
        host.waitStopped();
        assertEquals(AgentsheetsWorksheet.STOP, host.sheet().simulationFlag);

        // The reset reloads ten agents even after the simulation was stopped. clearSimulation from
        // another probe then empties the sheet.
        me.resetSimulation();
        assertEquals(10, host.sheet().agentList.size());
        ActiveAgent other = probe(5, 5);
        other.clearSimulation();
        assertEquals(0, host.sheet().agentList.size());

        me = probe(5, 5);
        // The loaded worksheet has nine agents and is recorded as the current XMLWorksheet.
        me.loadWorksheet("arena.xml");
        assertEquals(9, host.sheet().agentList.size());
        assertEquals("arena.xml", host.sim().XMLWorksheet);

        // A failed load leaves the previous background in place, whose name stays sand.gif.
        me.loadBackground("missing.gif");
        assertTrue(host.message().startsWith("Unable to load background image: missing.gif"));
        assertEquals("sand.gif", host.sheet().getBackgroundImageName());
    }

    /**
     * The controller records each requested clip name and returns no clip.
     */
    static class Controller implements AgentsheetsController {
        Vector sounds = new Vector();
        public Class loadClass(String name) throws ClassNotFoundException { return Class.forName(name); }
        public AudioClip loadAudioClip(String name) { sounds.addElement(name); return null; }
        public void showErrorMessage(String message) { }
        public String getApplicationName() { return "test"; }
    }

    @Test
    public void playSoundLoadsTheClipWithoutASoundDevice() throws Exception {
        ActiveAgent me = probe(5, 5);
        // Without a controller, neither a known nor a missing sound throws.
        me.play_sound("beep");
        me.play_sound("missing");
        assertNotNull(ResLoader.loadAudioClip("beep.au", host.sim()));

        Controller controller = new Controller();
        host.sim().setController(controller);
        me.play_sound("beep");
        // With a controller set, the clip is requested by its bare name, without ".au".
        assertEquals("beep", controller.sounds.elementAt(0));
    }

    @Test
    public void wwwReadReadsANumberAndOpenURLShowsThePage() throws Exception {
        ActiveAgent me = probe(5, 5);
        File page = File.createTempFile("score", ".html");
        page.deleteOnExit();
        FileWriter writer = new FileWriter(page);
        writer.write("<html><body><p>Score: <b>42.5</b> points</p></body></html>\n");
        writer.close();
        // The number after the label is found past the HTML tags. A bad URL or an absent label
        // gives false.
        assertTrue(me.wwwRead("Score:", "score", page.toURI().toURL().toString()));
        assertEquals(42.5, me.getMyFloatAttribute("score"), 0);
        assertFalse(me.wwwRead("Score:", "score", "no url"));
        assertFalse(me.wwwRead("Total:", "score", page.toURI().toURL().toString()));

        me.openURL("http://localhost/help.html");
        // openURL ends in the context's showDocument, which Host records.
        assertEquals(new URL("http://localhost/help.html"), host.documents.elementAt(0));
    }
}
