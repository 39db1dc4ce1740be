/*
 * Saves worksheets and galleries through xmlLoader into a StringWriter, clears them, and loads
 * them back from UTF-8 bytes. A second save must give identical text. Further cases load a file by
 * name, escape a text attribute containing XML special characters (checked with the JDK DOM
 * parser), and load agents whose depiction does not exist.
 */
package bralaRio;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Worksheets and galleries written and read again. */
public class XmlLoaderTest {
    Host host;

    @After
    public void stopApplet() {
        if (host != null) host.stop();
    }

    static ByteArrayInputStream in(String text) throws Exception {
        // The bytes are UTF-8, matching the encoding the inline documents declare.
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    @Test
    public void aSavedWorksheetLoadsAsItWas() throws Exception {
        host = Host.example(new String[0]);
        AgentsheetsSubstrate sim = host.sim();
        // An inactive beetle placed on the wall at (0,0) brings the count to 10 + 1 = 11 after
        // reload. Its depiction, activity and the agent below are checked next.
        host.add("bug", 0, 0, "beetle").setActive(false);
        StringWriter first = new StringWriter();
        xmlLoader.saveWorksheet(sim, first);

        host.sheet().clearSheet();
        assertTrue(xmlLoader.loadWorksheet(sim, in(first.toString())));
        assertEquals(11, host.sheet().agentList.size());
        ActiveAgent red = (ActiveAgent) host.top(7, 9);
        assertEquals(1, red.getDirection());
        assertEquals(Color.red, red.getColor());
        assertEquals(0, ((ActiveAgent) host.top(3, 12)).getMyFloatAttribute("steps"), 0);
        ActiveAgent beetle = (ActiveAgent) host.top(0, 0);
        assertEquals("beetle", beetle.getDepictionName());
        assertFalse(beetle.isActive());
        assertEquals("wall", beetle.getAgentBelow().getClass().getName());

        StringWriter second = new StringWriter();
        xmlLoader.saveWorksheet(sim, second);
        // Identical text from a second save shows the load restored everything the saver writes.
        assertEquals(first.toString(), second.toString());

        // the background comes back too
        assertTrue(xmlLoader.loadWorksheet(sim, "arena.xml"));
        StringWriter third = new StringWriter();
        xmlLoader.saveWorksheet(sim, third);
        assertTrue(third.toString().indexOf("background=\"sand.gif\"") > 0);

        // a text attribute is written as well-formed XML
        ((ActiveAgent) host.top(3, 12)).addAttribute("note", "say \"hi\" <b> & go");
        StringWriter fourth = new StringWriter();
        xmlLoader.saveWorksheet(sim, fourth);
        NodeList attributes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(in(fourth.toString())).getElementsByTagName("attribute");
        String note = null;
        for (int i = 0; i < attributes.getLength(); i++)
            if (((Element) attributes.item(i)).getAttribute("name").equals("note"))
                note = ((Element) attributes.item(i)).getAttribute("value");
        assertEquals("say \"hi\" <b> & go", note);
    }

    @Test
    public void aMissingDepictionIsReportedOnce() throws Exception {
        host = Host.example(new String[0]);
        host.sheet().clearSheet();
        assertTrue(xmlLoader.loadWorksheet(host.sim(), in(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<worksheet version=\"2.0\" application=\"x\" x=\"1\" y=\"2\" width=\"3\" height=\"4\">\n"
            + "  <agent name=\"bug\" x=\"1\" y=\"1\" depiction=\"ghost\"/>\n"
            + "  <agent name=\"bug\" x=\"2\" y=\"1\" depiction=\"ghoul\"/>\n"
            + "</worksheet>\n")));
        // Both depictions are unknown, but only the first is reported. Both agents still load with
        // depiction 0, and x="2" y="1" lands at row 1, column 2.
        assertEquals("Missing depiction \"ghost\"", host.message());
        assertEquals(2, host.sheet().agentList.size());
        assertEquals(0, host.top(1, 2).getCurrentDepiction());
        // A worksheet file that is not found makes loadWorksheet return false.
        assertFalse(xmlLoader.loadWorksheet(host.sim(), "missing.xml"));
    }

    @Test
    public void aSavedGalleryLoadsAsItWas() throws Exception {
        host = Host.example(new String[0]);
        AgentsheetsSubstrate sim = host.sim();
        StringWriter first = new StringWriter();
        xmlLoader.saveGallery(sim, first);
        sim._getGallery().clearSheet();
        assertEquals(0, sim._getGallery().agentList.size());

        // After the gallery is cleared to 0 agents, loading the saved text restores the bug in
        // cell [0][0] and the wall in [0][1].
        xmlLoader.loadGallery(sim, in(first.toString()));
        assertEquals("bug", sim._getGallery().agents[0][0].peek().getClass().getName());
        assertEquals("wall", sim._getGallery().agents[0][1].peek().getClass().getName());
        StringWriter second = new StringWriter();
        xmlLoader.saveGallery(sim, second);
        assertEquals(first.toString(), second.toString());
    }
}
