import bralaRio.ActiveAgent;

/** A test agent whose rule resets the simulation. */
public class resetter extends ActiveAgent
{
  /**
   * Each foreground cycle resets the simulation from within an agent's rule.
   */
  public void foregroundTasks()
  {
    resetSimulation();
  }
}
