package bralaRio;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The agents of one cell of an Agentsheet, from the bottom to the top.
 * The BackgroundAgent of the cell stays below them all and never leaves.
 */
public class AgentStack {
  private BackgroundAgent background;
  private Vector stack;

  AgentStack(BackgroundAgent background) {
    this.background = background;
    stack = new Vector(2,1);
  }

  // the top agent, or the BackgroundAgent when the cell is empty
  public synchronized Agent peek() {
    if (stack.isEmpty()) {
      return background;
    }
    return (Agent) stack.lastElement();
  }

  public synchronized void push(Agent agent) {
    if (!stack.isEmpty()) {
      ((Agent) stack.lastElement()).topOfStack = false;
    }
    stack.addElement(agent);
    agent.topOfStack = true;
  }

  public synchronized void delete(Agent agent) {
    if (stack.removeElement(agent)) {
      agent.topOfStack = false;
      if (!stack.isEmpty()) {
	((Agent) stack.lastElement()).topOfStack = true;
      }
    }
  }

  // the agents of the cell, without its BackgroundAgent
  public synchronized Enumeration elements() {
    return ((Vector) stack.clone()).elements();
  }

  public synchronized Agent getElementBelow(Agent agent) {
    int index = stack.indexOf(agent);
    if (index > 0) {
      return (Agent) stack.elementAt(index-1);
    }
    return null;
  }

  // writes each agent from the bottom to the top
  public void saveAsXML(Writer writer) throws IOException {
    Enumeration e = elements();
    while (e.hasMoreElements()) {
      ((Agent) e.nextElement()).saveAsXML(writer);
    }
  }
}
