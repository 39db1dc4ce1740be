/*
 * Checks AgentStack's ordering and top-of-stack flags on a cleared example worksheet, and
 * Agentsheet's grid arithmetic: pixel to cell, cell to pixel, bounds, the DIRECTIONS keypad and
 * precomputedPermutations. Each test starts its own Host, and the After method stops it only if
 * one was made.
 */
package bralaRio;

import static org.junit.Assert.*;

import java.awt.Point;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/** The rules of a cell's stack and of the grid's mapping. */
public class AgentsheetTest {
    Host host;

    @After
    public void stopApplet() {
        // host stays null when Host.example throws, so stop is skipped.
        if (host != null) host.stop();
    }

    @Test
    public void theStackKeepsItsBackgroundAgentBelowAndItsTopMarked() throws Exception {
        host = Host.example(new String[0]);
        host.sim().clearSimulation();
        AgentStack cell = host.sheet().agents[4][4];
        // An empty cell's peek gives its BackgroundAgent, while elements leaves that agent out.
        Agent background = cell.peek();
        assertTrue(background instanceof BackgroundAgent);
        assertFalse(cell.elements().hasMoreElements());

        ActiveAgent floor = host.add("wall", 4, 4, "wall");
        ActiveAgent walker = host.add("bug", 4, 4, "bug");
        floor.set("steps", 1);
        // push clears the old top's flag, so only the later agent is marked.
        assertSame(walker, cell.peek());
        assertTrue(walker.topOfStack);
        assertFalse(floor.topOfStack);
        Enumeration e = cell.elements();
        assertSame(floor, e.nextElement());
        assertSame(walker, e.nextElement());
        assertFalse(e.hasMoreElements());
        assertSame(floor, cell.getElementBelow(walker));
        // The bottom agent sits at index 0, so getElementBelow returns null rather than the
        // BackgroundAgent.
        assertNull(cell.getElementBelow(floor));

        StringWriter saved = new StringWriter();
        cell.saveAsXML(saved);
        String xml = saved.toString();
        // The agents are saved bottom first, and the floor's attribute is saved with it.
        assertTrue(xml.indexOf("\"wall\"") < xml.indexOf("\"bug\""));
        assertTrue(xml.indexOf("<attribute name=\"steps\"") > 0);

        walker.moveTo(true, 4, 5);
        // Leaving the cell re-marks the floor as top, while the walker is the top of its new cell.
        assertTrue(floor.topOfStack);
        assertTrue(walker.topOfStack);
        assertSame(walker, host.top(4, 5));
        cell.delete(floor);
        // With the stack empty, peek falls back to the same BackgroundAgent.
        assertSame(background, cell.peek());
        assertFalse(floor.topOfStack);
    }

    @Test
    public void theGridMapsPixelsCellsAndDirections() throws Exception {
        host = Host.example(new String[0]);
        Agentsheet gallery = host.sim()._getGallery(); // 32x32 cells and 4 pixels between
        // The cell pitch is 32 + 4 = 36, so x 35 is column 0 and x 36 is column 1. The Point holds
        // (column, row), and negative pixels give -1.
        assertEquals(new Point(0, 0), gallery.calculateRowColumn(35, 35));
        assertEquals(new Point(1, 0), gallery.calculateRowColumn(36, 3));
        assertEquals(new Point(-1, -1), gallery.calculateRowColumn(-3, -1));
        // x = 3 * 36 = 108 and y = 2 * 36 = 72.
        assertEquals(new Point(108, 72), gallery.calculateCoordinates(2, 3));

        Agentsheet sheet = host.sheet(); // 10 rows, 14 columns
        assertTrue(sheet.legalLocation(0, 0));
        assertTrue(sheet.legalLocation(9, 13));
        assertFalse(sheet.legalLocation(-1, 0));
        assertFalse(sheet.legalLocation(0, -1));
        assertFalse(sheet.legalLocation(10, 0));
        assertFalse(sheet.legalLocation(0, 14));

        // the direction bytes of the rules: 1 north, 3 west, 4 here, 5 east, 7 south
        assertEquals(new Point(-1, 0), Agentsheet.DIRECTIONS[1]);
        assertEquals(new Point(0, -1), Agentsheet.DIRECTIONS[3]);
        assertEquals(new Point(0, 0), Agentsheet.DIRECTIONS[4]);
        assertEquals(new Point(0, 1), Agentsheet.DIRECTIONS[5]);
        assertEquals(new Point(1, 0), Agentsheet.DIRECTIONS[7]);
        assertEquals(new Point(-1, -1), Agentsheet.DIRECTIONS[0]);
        assertEquals(new Point(1, 1), Agentsheet.DIRECTIONS[8]);

        Hashtable orders = new Hashtable();
        for (int i = 0; i < 24; i++) {
            int order = Agentsheet.precomputedPermutations[i];
            int seen = 0;
            // Each two-bit place sets one bit in seen, so 15 means 0..3 each appear once. For
            // example, 0, 1, 2, 3 packs to 0 | 4 | 32 | 192 = 228.
            for (int place = 0; place < 4; place++) seen |= 1 << ((order >> (2 * place)) & 3);
            assertEquals(15, seen);
            orders.put(new Integer(order), "");
        }
        // Twenty-four distinct keys show that no order repeats.
        assertEquals(24, orders.size());
    }
}
