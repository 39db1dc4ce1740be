import bralaRio.AgentsheetsSubstrate;

/** A simulation whose worksheet takes its size from the WorksheetRows and WorksheetColumns parameters. */
public class SizedSimulation extends AgentsheetsSubstrate
{
  public void init()
  {
    initializeApplet(1, 1, 32, 32);
    setDepictArraySize(1);
    registerDepiction("wall.gif", 0, 0, (byte)0);
    registrationComplete();
    addGalleryAgent("wall", 0, 0, 0);
    setInitialized(true);
  }
}
