import java.util.Vector;

import bralaRio.ActiveAgent;

/** A test agent that answers every message by keeping it. */
public class probe extends ActiveAgent
{
  /**
   * Keeps every message in arrival order for tests to read back.
   */
  public Vector messages = new Vector();

  public void on(String message)
  {
    messages.addElement(message);
  }
}
