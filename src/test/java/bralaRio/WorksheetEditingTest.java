/*
 * Edits the example worksheet by sending mouse and key events through Host to the gallery,
 * palette, tool panel and sheet. The resulting agent stacks are checked cell by cell with
 * host.top(row, column). Popup menus are found by reading AWT's private popups field on Component,
 * and a menu choice is made by calling its item's first action listener. host.settle is called
 * after sheet clicks before anything is checked. Each test has its own host, stopped by the @After
 * method.
 */
package bralaRio;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Editing the worksheet with the mouse and the keyboard, through events on the real components. */
public class WorksheetEditingTest {
    static final int LEFT = MouseEvent.BUTTON1_MASK;
    static final int RIGHT = MouseEvent.BUTTON3_MASK;
    Host host;

    @After
    public void stopApplet() {
        if (host != null) host.stop();
    }

    // the popup menus added to a component
    static Vector popups(Component c) throws Exception {
        // Component keeps its popups in a private Vector that is null until one is added. An empty
        // Vector is returned in that case, so callers can always call size().
        Field field = Component.class.getDeclaredField("popups");
        field.setAccessible(true);
        Vector popups = (Vector) field.get(c);
        return (popups == null) ? new Vector() : popups;
    }

    /**
     * Calls the first action listener of each item whose command equals depiction, passing an
     * event that carries that command.
     */
    static void choose(PopupMenu menu, String depiction) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getActionCommand().equals(depiction))
                item.getActionListeners()[0].actionPerformed(
                    new ActionEvent(item, ActionEvent.ACTION_PERFORMED, depiction));
        }
    }

    @Test
    public void galleryClickChoosesAndRightClickChangesTheDepiction() throws Exception {
        host = Host.example(new String[0]);
        AgentsheetsGallery gallery = host.sim()._getGallery();
        // The gallery cell at row 0, column 1 holds the wall. A left click there makes it the
        // current, highlighted agent.
        Host.click(gallery, LEFT, 0, 1);
        assertEquals("wall", gallery.getCurrentAgent().getClass().getName());
        assertTrue(gallery.getCurrentAgent().highlight);

        Host.click(gallery, RIGHT, 0, 0);
        Vector menus = popups(gallery);
        assertEquals(1, menus.size());
        PopupMenu menu = (PopupMenu) menus.lastElement();
        assertEquals(2, menu.getItemCount()); // the bug's family: bug and beetle
        choose(menu, "beetle");
        // Choosing "beetle" from the popup changes the depiction of the bug in gallery cell
        // [0][0].
        assertEquals(Agent.getDepictionIndex("beetle"), gallery.agents[0][0].peek().getCurrentDepiction());
    }

    @Test
    public void thePencilDrawsTheChosenAgentInEachCellTouched() throws Exception {
        host = Host.example(new String[0]);
        Host.click(host.sim()._getGallery(), LEFT, 0, 0);
        host.tool(ToolPanel.PENCIL_TOOL);
        // Dragging along row 5 from column 1 to column 3 draws a bug in each of the three cells.
        host.drag(5, 1, 5, 3);
        for (int c = 1; c <= 3; c++) assertEquals("bug", host.top(5, c).getClass().getName());
        // A further click at (5,2) stacks a second bug on the drawn one. That makes 10 + 3 + 1 =
        // 14 agents, with only the upper bug on top.
        Host.click(host.sheet(), LEFT, 5, 2);
        host.settle();
        Agent upper = host.top(5, 2);
        assertNotNull(upper.getAgentBelow());
        assertTrue(upper.topOfStack && !upper.getAgentBelow().topOfStack);
        assertEquals(14, host.sheet().agentList.size());

        // a drawn agent keeps the chosen colour
        Host.click(host.sim().palette, LEFT, 3, 0);
        host.sim()._getGallery().setCurrentAgent(new Agent(0, 0, host.sim()._getGallery()));
        Host.click(host.sheet(), LEFT, 8, 8);
        host.settle();
        assertEquals(Color.blue, host.top(8, 8).getColor());
    }

    @Test
    public void theEraserRemovesTheTopAgent() throws Exception {
        host = Host.example(new String[0]);
        Agent below = host.top(0, 0);
        // A bug is added over the agent at (0,0). The eraser removes only that bug, leaving the
        // original agent on top and the queue at 10.
        host.add("bug", 0, 0, "bug");
        host.tool(ToolPanel.ERASER_TOOL);
        Host.click(host.sheet(), LEFT, 0, 0);
        host.settle();
        assertSame(below, host.top(0, 0));
        assertEquals(10, host.sheet().activeAgentQueue.elementCount());
    }

    @Test
    public void rectanglesFillWithTheChosenAgentAndErase() throws Exception {
        host = Host.example(new String[0]);
        Host.click(host.sim()._getGallery(), LEFT, 0, 1);
        host.tool(ToolPanel.DRAWRECT_TOOL);
        // The rectangle covers rows 7 to 8 and columns 0 to 2, which is 2 × 3 = 6 walls, giving 10
        // + 6 = 16 agents. Rubber-band mode is off once the drag ends.
        host.drag(7, 0, 8, 2);
        for (int r = 7; r <= 8; r++)
            for (int c = 0; c <= 2; c++) assertEquals("wall", host.top(r, c).getClass().getName());
        assertEquals(16, host.sheet().agentList.size());
        assertFalse(host.sheet().rubberBandMode);

        host.tool(ToolPanel.ERASERECT_TOOL);
        // Erasing rows 7 to 8, columns 0 to 1 removes 4 walls, leaving 16 − 4 = 12. Column 2 keeps
        // its walls.
        host.drag(7, 0, 8, 1);
        assertEquals(12, host.sheet().agentList.size());
        assertTrue(host.top(8, 1) instanceof BackgroundAgent);
        assertFalse(host.top(8, 2) instanceof BackgroundAgent);
    }

    @Test
    public void theArrowSelectsMovesAndPopsUpDepictions() throws Exception {
        host = Host.example(new String[0]);
        Agent bug = host.top(2, 2);
        // With the default arrow tool, a click highlights the bug and makes it the sheet's current
        // agent.
        Host.click(host.sheet(), LEFT, 2, 2);
        host.settle();
        assertTrue(bug.highlight);
        assertSame(bug, host.sheet().getCurrentAgent());

        // Dragging moves the same bug object from column 2 to column 4 and leaves background
        // behind.
        host.drag(2, 2, 2, 4);
        assertSame(bug, host.top(2, 4));
        assertTrue(host.top(2, 2) instanceof BackgroundAgent);

        Host.click(host.sheet(), RIGHT, 2, 4);
        host.settle();
        assertEquals(1, popups(host.sheet()).size());
        // The first host is stopped before the field is reassigned, because the @After method only
        // stops the last one.
        host.stop();

        // With AgentsDraggable and AgentsChangeable off, a drag leaves the bug where it is and a
        // right click adds no popup.
        host = Host.example(new String[] { "AgentsDraggable=false", "AgentsChangeable=false" });
        bug = host.top(2, 2);
        host.drag(2, 2, 2, 4);
        assertSame(bug, host.top(2, 2));
        Host.click(host.sheet(), RIGHT, 2, 2);
        host.settle();
        assertEquals(0, popups(host.sheet()).size());
    }

    @Test
    public void theHandAndTheHammerSendOperateOnAndWhack() throws Exception {
        host = Host.example(new String[0]);
        host.tool(ToolPanel.HAND_TOOL);
        Host.click(host.sheet(), LEFT, 0, 0);
        host.settle();
        // The hand and the hammer each leave their own resource message after a click on the agent
        // at (0,0).
        assertEquals(rsc.str("6"), host.message());
        host.tool(ToolPanel.HAMMER_TOOL);
        Host.click(host.sheet(), LEFT, 0, 0);
        host.settle();
        assertEquals(rsc.str("5"), host.message());
    }

    @Test
    public void theQuestionMarkTellsRowColumnAndName() throws Exception {
        host = Host.example(new String[0]);
        host.tool(ToolPanel.QUESTION_MARK_TOOL);
        Host.click(host.sheet(), LEFT, 3, 12);
        host.settle();
        assertEquals("(Row: 3, Column: 12) Agent: bug.", host.message());
    }

    // the colour of the body of a bug as it is drawn
    static Color drawn(Agent agent) {
        // Paints the agent into a 32 by 32 image and reads the pixel at (16,16), the body's
        // centre.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        agent.drawDepiction(image.getGraphics(), new Point(0, 0));
        return new Color(image.getRGB(16, 16));
    }

    @Test
    public void thePaletteChoosesAndTheBucketFills() throws Exception {
        host = Host.example(new String[0]);
        ColorPalette palette = host.sim().palette;
        Host.click(palette, LEFT, 3, 0);
        assertEquals(Color.blue, host.sim()._getColor());
        // Tool cell (8,0) is the fill bucket.
        Host.click(host.sim()._getTools(), LEFT, 8, 0);
        assertEquals(ToolCheckBox.FILLCOLORTOOL, host.sim()._getCurrentToolValue());

        // the red bug and the red bug beside it turn blue, the black bug above does not
        host.add("bug", 7, 10, "bug").set_color(0xff0000);
        host.add("bug", 6, 9, "bug").set_color(0);
        Host.click(host.sheet(), LEFT, 7, 9);
        host.settle();
        assertEquals(Color.blue, host.top(7, 9).getColor());
        // The painted pixel is checked along with the colour field, so the fill reaches the
        // drawing as well.
        assertEquals(Color.blue, drawn(host.top(7, 9)));
        assertEquals(Color.blue, host.top(7, 10).getColor());
        assertEquals(Color.black, host.top(6, 9).getColor());
        // blue again on the two blue bugs: nothing to do, no endless fill
        String message = host.message();
        Host.click(host.sheet(), LEFT, 7, 9);
        host.settle();
        assertEquals(message, host.message());

        // an empty region fills with the chosen gallery agent; with none chosen, nothing
        host.sim().clearSimulation();
        Host.click(host.sheet(), LEFT, 4, 4);
        host.settle();
        assertEquals(message, host.message());
        assertEquals(0, host.sheet().agentList.size());
        Host.click(host.sim()._getGallery(), LEFT, 0, 1);
        Host.click(host.sheet(), LEFT, 4, 4);
        host.settle();
        // Filling the cleared sheet with walls gives 140 agents. That matches one per cell of 10
        // rows by 14 columns, whose last cell (9,13) also turns blue.
        assertEquals(140, host.sheet().agentList.size());
        assertEquals(Color.blue, host.top(9, 13).getColor());
    }

    @Test
    public void aKeyIsSeenOnceByEachAgent() throws Exception {
        host = Host.example(new String[0]);
        ActiveAgent one = (ActiveAgent) host.top(2, 2);
        ActiveAgent other = (ActiveAgent) host.top(3, 12);
        AgentsheetsWorksheet sheet = host.sheet();
        sheet.dispatchEvent(new KeyEvent(sheet, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                                         KeyEvent.VK_A, 'a'));
        // The key 'a' is pressed once. Each agent gets true on its first query and false after
        // that, and 'b', never pressed, reads false.
        int a = ActiveAgent.getKeyCode(KeyEvent.VK_A);
        assertTrue(one.key(a));
        assertFalse(one.key(a));
        assertTrue(other.key(a));
        assertFalse(one.key(ActiveAgent.getKeyCode(KeyEvent.VK_B)));
    }
}
