/*
 * Starts the example applet: sizes the depiction array for the three depictions registered next,
 * registers them, adds two gallery agents and marks itself initialized.
 */
import bralaRio.AgentsheetsSubstrate;

/**
 * The example simulation: bugs that walk between walls.
 */
public class Simulation extends AgentsheetsSubstrate
{
  public void init()
  {
    initializeApplet(1, 2, 10, 14, 32, 32, true);
    setDepictArraySize(3);
    registerDepiction("wall.gif", 0, 0, (byte)0);
    registerDepiction("bug.gif", 1, 2, (byte)0);
    registerDepiction("beetle.gif", 1, 2, (byte)0);
    registrationComplete();
    addGalleryAgent("bug", 0, 0, 1);
    addGalleryAgent("wall", 0, 1, 0);
    setInitialized(true);
  }
}
