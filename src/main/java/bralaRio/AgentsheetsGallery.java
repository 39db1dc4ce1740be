/*
 * Holds the palette of agents a user picks from. Its preferred width is one grid cell per agent in
 * agentList, and its height is one cell per row. A mouse click on a cell acts on the agent on top
 * of that cell's stack, and drag triggers do nothing here.
 */
package bralaRio;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

public class AgentsheetsGallery extends Agentsheet {

  public Dimension getPreferredSize() {
    return new Dimension(agentList.size() * (gridWidth + gridOffset),
                         rows * (gridHeight + gridOffset));
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public AgentsheetsGallery(int numrows, int numcolumns, int width, int height,
                            AgentsheetsSubstrate window) {
    super(numrows, numcolumns, width, height, 0x4, window);
  }

  void sendTrigger(Trigger trigger) {
    AgentStack stack[][] = getAgents();
    int triggerRow = trigger.triggerRow;
    int triggerColumn = trigger.triggerColumn;
    Agent agent = stack[triggerRow][triggerColumn].peek();
    if(!trigger.dragEvent)
    {
      // A right-button click (BUTTON3) opens the agent's depiction list and any other click calls
      // point. Either way the invalid region is then redrawn.
      if((((MouseClickTrigger)trigger).getMouseEvent().getModifiers() & MouseEvent.BUTTON3_MASK) != 0)
        agent.popupDepictionList();
      else
        agent.point();
      redrawInvalidRegion();
    }
  }
}
