import bralaRio.AgentsheetsBeanInfo;

/** A simulation's BeanInfo, as AgentSheets generates it. */
public class SimulationBeanInfo extends AgentsheetsBeanInfo
{
  protected void registerDefaults()
  {
    registerPropertyDescriptor("Simulation", "appletBounds");
    registerMethodDescriptor("Simulation", "startSimulation");
  }
}
