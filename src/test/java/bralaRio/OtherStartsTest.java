/*
 * Starts the progress applet and the simulation through Host and loads the simulation's BeanInfo,
 * then checks the results from outside. It reads the applet's components, a private frame counter
 * taken by reflection, and icons that a MediaTracker has finished loading. The first test watches
 * the drum turn and then waits for the applet to empty itself once a simulation starts. The second
 * waits with no simulation until the applet's timeout removes its parts. The third checks
 * descriptors and icons.
 */
package bralaRio;

import static org.junit.Assert.*;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.beans.BeanInfo;
import java.lang.reflect.Field;

import org.junit.Test;

/** The progress applet and the simulation's BeanInfo. */
public class OtherStartsTest {

    /**
     * getDeclaredField searches only the bar's own class. The drum's progress is read straight
     * from its private _frameIndex, and a NoSuchFieldException follows if that field lives in a
     * superclass.
     */
    static int frameIndex(Component bar) throws Exception {
        Field field = bar.getClass().getDeclaredField("_frameIndex");
        field.setAccessible(true);
        return field.getInt(bar);
    }

    @Test
    public void theProgressAppletTurnsItsDrumUntilTheSimulationShows() throws Exception {
        Host progress = Host.start("bralaRio.ProgressApplet", new String[] { "updateInterval=20" });
        Host simulation = null;
        try {
            assertEquals(rsc.str("31"), ((Label) progress.applet.getComponent(0)).getText());
            Component bar = progress.applet.getComponent(1);
            assertEquals(200, bar.getPreferredSize().width);
            int before = frameIndex(bar);
            // With updateInterval=20, a 50 ms sleep leaves room for at least two updates. That is
            // why the index is expected to differ from the one read before.
            Thread.sleep(50);
            assertTrue(before != frameIndex(bar));

            simulation = Host.example(new String[0]);
            // Polls at most 100 times at 10 ms, about one second, for the applet to remove its
            // label and bar after the simulation shows. The loop ends as soon as the count drops
            // to zero.
            for (int i = 0; i < 100 && progress.applet.getComponentCount() > 0; i++) Thread.sleep(10);
            assertEquals(0, progress.applet.getComponentCount());
        } finally {
            progress.stop();
            if (simulation != null) simulation.stop();
        }
    }

    @Test
    public void theProgressAppletGoesAfterItsTimeOut() throws Exception {
        Host progress = Host.start("bralaRio.ProgressApplet", new String[0]);
        try {
            // After 9 seconds with no simulation, the label and bar are still there. Up to 300
            // polls of 10 ms then give about three more seconds for the timeout to clear them.
            Thread.sleep(9000);
            assertEquals(2, progress.applet.getComponentCount());
            for (int i = 0; i < 300 && progress.applet.getComponentCount() > 0; i++) Thread.sleep(10);
            assertEquals(0, progress.applet.getComponentCount());
        } finally {
            progress.stop();
        }
    }

    /**
     * Icons may still be loading when they are returned, and getWidth(null) gives -1 until the
     * width is known. Waiting on the tracker first makes the width checks meaningful. The Canvas
     * only serves as the tracker's component.
     */
    static Image loaded(Image image) throws InterruptedException {
        MediaTracker tracker = new MediaTracker(new Canvas());
        tracker.addImage(image, 0);
        tracker.waitForAll();
        return image;
    }

    @Test
    public void aBeanInfoRegistersDescriptorsAndHasIcons() throws Exception {
        // SimulationBeanInfo is in the default package, which a named package cannot import, so it
        // is loaded by name.
        AgentsheetsBeanInfo info = (AgentsheetsBeanInfo) Class.forName("SimulationBeanInfo").newInstance();
        assertEquals("appletBounds", info.getPropertyDescriptors()[0].getName());
        assertTrue(info.getPropertyDescriptors()[0].isBound());
        assertEquals("startSimulation", info.getMethodDescriptors()[0].getName());
        assertEquals(16, loaded(info.getIcon(BeanInfo.ICON_COLOR_16x16)).getWidth(null));
        assertEquals(32, loaded(info.getIcon(BeanInfo.ICON_COLOR_32x32)).getWidth(null));
        assertNull(info.getIcon(BeanInfo.ICON_MONO_16x16));
        // A plain AgentsheetsBeanInfo returns null here, so the descriptors checked above come
        // from the subclass.
        assertNull(new AgentsheetsBeanInfo().getPropertyDescriptors());
    }
}
