import bralaRio.ActiveAgent;

/**
 * A bug walks ahead while the cell in front of it is empty; otherwise it
 * turns to a random direction and complains.
 */
public class bug extends ActiveAgent
{
  public void foregroundTasks()
  {
    byte heading = getDirection();
    if ((heading % 2 == 1) && empty(heading)) {
      move(heading);
      add("steps", 1);
      set("@moves", getProperty("moves") + 1);
    } else {
      set_direction((byte) (2 * (int) irandom(4) + 1));
      say("Ouch!");
    }
  }
}
