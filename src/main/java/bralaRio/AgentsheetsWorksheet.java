package bralaRio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class AgentsheetsWorksheet 
  extends Agentsheet 
  implements Runnable {
  /**
   * The numeric order matters: values below STOP mean the loop is running, stepping or
   * interrupted, and values above INTERRUPT mean a stopped state. stopSimulation and run() compare
   * against these ranges.
   */
  final static short STEP = 0;
  final static short RUN = 1;
  final static short INTERRUPT = 2;
  final static short STOP = 3;
  final static short STOPWITHRESET = 4;
  final static short STOPWITHCLEAR = 5;

  Queue activeAgentQueue;

  // create a thread to manage run, pause, single step, and user events
  Thread theThread;
  short simulationFlag;     // current state 
  short previousSimulationFlag;

  // queue of pending triggers
  Vector triggerQueue;

  // Rubber Band Mode stuff
  Rectangle newRectangle;
  Rectangle oldRectangle;
  boolean rubberBandMode;
  int agentRangeTopRow;
  int agentRangeTopCol;
  int agentRangeBottomRow;
  int agentRangeBottomCol;
  int anchorRow, anchorCol;

  final KeyMonitor keyMonitor = new KeyMonitor();

  long simTimeStamp;

  boolean stopForNow;
  long simulationCycle;

  AgentsheetsWorksheet(int rows,
		       int columns,
		       int gridWidth,
		       int gridHeight,
		       AgentsheetsSubstrate theContainer) {
    super(rows,columns,gridWidth,gridHeight,0,theContainer);
    activeAgentQueue = new Queue(200,50);
    theThread = null;
    simulationFlag = STOP;
    previousSimulationFlag = STOP;
    triggerQueue = new Vector(5,1);
    agentRangeTopRow = -1;
    agentRangeTopCol = -1;
    agentRangeBottomRow = -1;
    agentRangeBottomCol = -1;
    newRectangle = new Rectangle(0,0,1,1);
    oldRectangle = new Rectangle(0,0,1,1);
    // x = -1 means no rectangle is shown or pending. paint and update test this value.
    newRectangle.x = -1; oldRectangle.x = -1;
    anchorRow = -1;
    anchorCol = -1;
    this.addKeyListener(keyMonitor);
    Agent.smallSize = gridWidth <= 8;
    this.setBackground(new Color(230,230,230));
  }
  
  final void initializeThread(Thread theThread) {
    this.theThread = theThread;
    simulationFlag = STOP;
    simTimeStamp = 0;  // reset the time stamp
    (this.theThread).start();
  }
  
  final void terminateThread() {
    theThread = null;
    simulationFlag = STOP;
  }

  final void resumeThread() {
    stopForNow = false;
  }

  // for rubber band tool
  final void establishRubberBandData(int row, int col) {
    // Cell pitch in pixels. For example, gridWidth 16 with gridOffset 1 gives 17, so column 3
    // starts at x = 51.
    int dh = gridWidth+gridOffset;
    int dv = gridHeight+gridOffset;
    int x, y, w, h;

    if (!legalLocation(row,col)) return;
    // The first legal cell after entering the mode fixes the anchor. It stays until
    // exitRubberBandMode sets it back to -1.
    if (anchorRow == -1) {
      anchorRow = row;
      anchorCol = col;
    }
    agentRangeTopRow = Math.min(anchorRow,row);
    agentRangeTopCol = Math.min(anchorCol,col);
    agentRangeBottomRow = Math.max(anchorRow,row);
    agentRangeBottomCol = Math.max(anchorCol,col);

    x = agentRangeTopCol*dh;
    y = agentRangeTopRow*dv;
    // The range is inclusive. Anchor column 2 and current column 5 give 4 cells, or 4 * dh pixels.
    w = (agentRangeBottomCol-agentRangeTopCol+1)*dh;
    h = (agentRangeBottomRow-agentRangeTopRow+1)*dv;
    newRectangle.x = x; newRectangle.y = y;
    newRectangle.width = w; newRectangle.height = h;
    repaint();
  }



  public final void agentSpeech(Point p, int size, ActiveAgent aa) {
    Point q = this.calculateCoordinates(p.x,p.y);
    paintSpeechCircle(q,size,aa,this.getGraphics());
  }
  
  

  public final void update(Graphics g) {
    // super.update is used only when no XOR box is on screen. Otherwise paint is called so the box
    // can be XORed away.
    if (!rubberBandMode) {
      // only repaint the entire grid if you are not in rubber band mode
      if (oldRectangle.x == -1) {
	super.update(g);
      } else {
	paint(g);
      }
    } else {
      // the update code is *only* triggered here if you are currently 
      // in rubber band mode, this code exists so that the selection box 
      // disappears correctly in rubber band mode
      paint(g);
    }
  }

  public final void paint(Graphics g) {
    if (rubberBandMode) {
      // don't repaint the entire drawable area if you are in rubber band tool
      // only simulate the behavior of {update, paint}
      g.setXORMode(Color.black);
      g.setColor(Color.white);
      if (oldRectangle.x != -1) { // oldRectangle exists
	g.drawRect(oldRectangle.x,oldRectangle.y,oldRectangle.width,oldRectangle.height);
      }
      if (newRectangle.x != -1) { // the rectangle representing the moving mouse
	g.drawRect(newRectangle.x,newRectangle.y,newRectangle.width,newRectangle.height);   
      }
      oldRectangle.x = newRectangle.x;
      oldRectangle.y = newRectangle.y;
      oldRectangle.width = newRectangle.width;
      oldRectangle.height = newRectangle.height;
      newRectangle.x = -1;
    } else if (oldRectangle.x != -1) {
      g.setXORMode(Color.black);
      g.drawRect(oldRectangle.x,oldRectangle.y,oldRectangle.width,oldRectangle.height);
      oldRectangle.x = -1;
      super.paint(g);
    } else {
      // otherwise simulate regular behavior
      super.paint(g);
    }
  }


  final void processTriggerQueue() {
    while (!triggerQueue.isEmpty()) {
      Trigger theTrigger = (Trigger) triggerQueue.firstElement();
      sendTrigger(theTrigger);
      triggerQueue.removeElementAt(0);
    }
  }

  void sendTrigger(Trigger theTrigger) {
    byte triggerValue = theTrigger.triggerValue;
    int triggerRow = theTrigger.triggerRow;
    int triggerColumn = theTrigger.triggerColumn;
    int oldTriggerRow = theTrigger.previousRow;
    int oldTriggerColumn = theTrigger.previousColumn;
    Agent theAgent = agents[triggerRow][triggerColumn].peek();

    switch (triggerValue) {

    case Trigger.DRAW:
	if (theAgent instanceof BackgroundAgent) {
	    theAgent.create(triggerRow, triggerColumn);
	} else {
	    theAgent.draw();
	}
	break;
    case Trigger.ERASE:
	theAgent.erase();
	break;
    case Trigger.OPERATEON:
      theAgent.operate_on();
      break;
    case Trigger.DRAWRECT:
      theAgent.fillRange(triggerRow,triggerColumn,oldTriggerRow,oldTriggerColumn);
      break;
    case Trigger.ERASERECT:
      theAgent.eraseRange(triggerRow,triggerColumn,oldTriggerRow,oldTriggerColumn);
      break;
    case Trigger.BROADCAST:
      theAgent.broadcast(triggerRow, triggerColumn);
      break;
    case Trigger.WHACK:
      theAgent.whack();
      break;
    default:
      super.sendTrigger(theTrigger);
      break;


    }
    // Every trigger restores the state saved before the mouse press paused the simulation.
    resumeSimulation();
  }
  
  public void addAgent(int row, int col, Agent agent) {
    if (legalLocation(row,col)) {
      super.addAgent(row,col,agent);
      if (agent instanceof ActiveAgent) {
	// Only active agents are queued, and only they get tasks() each cycle.
	activeAgentQueue.addElement(agent);
      }
    }
  }
  
  // initialize all active agents on the worksheet
  public void initializeAgents() {
    // lastElement() is an index and is inclusive. Slots can be null, so each one is checked.
    for (int i=0; i<= activeAgentQueue.lastElement(); i++) {
      Object theActiveAgent = activeAgentQueue.elementAt(i);
      if (theActiveAgent != null) {
	((ActiveAgent) theActiveAgent).initialize();
      }
    }
    Agent.flushHearSay(container);
  }
  
  public void stopSimulation(short theStoppedState) {
    previousSimulationFlag = simulationFlag;
    // While the run loop is active, only the request is recorded and the loop performs the reset
    // or clear. Otherwise the loop is idle, so the work is done here at once.
    if (simulationFlag < STOP) {
      simulationFlag = theStoppedState;
    } else {
      // if already initialized, just do the job of the stopped simulation
      switch (theStoppedState) {
      case STOPWITHRESET:
	resetAgents();
	container.controls.endReset();
	simulationFlag = STOP;
	break;
      case STOPWITHCLEAR:
	clearSheet();
	container.controls.endClear();
	simulationFlag = STOP;
	break;
      default:  // just store the state - it'll be taken care of in the run() loop
	simulationFlag = theStoppedState;
      }
    }
    resumeThread();
  }
  
  public void stepSimulation() {
    simulationFlag = STEP;
    previousSimulationFlag = STEP; // shouldn't really be necessary because step
    // sequence is singular
    resumeThread();
  }
  
  public void startSimulation() {
    simulationFlag = RUN;
    previousSimulationFlag = RUN;
    resumeThread();
  }
  
  void pauseSimulation() {
    previousSimulationFlag = simulationFlag;
    simulationFlag = INTERRUPT;
    resumeThread();
  }
  
  void resumeSimulation() {
    simulationFlag = previousSimulationFlag;
    resumeThread();
  }

  public void mouseDragged(MouseEvent e) {
    // use the selected simulation routine
    Point rowcol = calculateRowColumn(e.getX(),e.getY());
    int row = rowcol.y;
    int col = rowcol.x;
    // Triggers fire only when the pointer enters a new cell, and each one carries the previous
    // cell.
    if ((row != lastRow) || (col != lastColumn)) {
      if (rubberBandMode) {
	// do rubber band mode calculations here
	establishRubberBandData(row,col);
	return;
      }
      if (legalLocation(row,col)) {
	Trigger trigger =
	  new Trigger(row,col,true,lastRow,lastColumn,container._getCurrentTrigger());
	triggerQueue.addElement(trigger);
	lastRow = row;
	lastColumn = col;
      }
    }
  }
  
  public void mouseMoved(MouseEvent e) {
  }
  
  public void mousePressed(MouseEvent e) {
    // use the selected simulation simulationFlag
    // these events are ignored during the simulation process
    // you still want to record the data as if you are doing regular editing
    // but don't post it to the engine, instead post the special trigger
    Point rowcol = calculateRowColumn(e.getX(),e.getY());
    int row = rowcol.y;
    int col = rowcol.x;
    if (legalLocation(row,col)) {
      // INTERRUPT makes the run loop leave its agent loop. The queued trigger is then processed
      // there, and resumeSimulation restores the previous state.
      pauseSimulation();
      startRow = row;
      startColumn = col;
      lastRow = row;
      lastColumn = col;
      MouseClickTrigger trigger =
        new MouseClickTrigger(row,col,false,-1,-1,container._getCurrentTrigger(),e);
      // note the inclusion of the MouseEvent to store extra information
      triggerQueue.addElement(trigger);
    }
  }

  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
    if (rubberBandMode) {
      byte triggerValue;
      // Any tool other than DRAWRECTTOOL erases the range.
      if (container._getCurrentToolValue() == ToolCheckBox.DRAWRECTTOOL) {
	triggerValue = Trigger.DRAWRECT;
      } else {
	triggerValue = Trigger.ERASERECT;
      }
      // send out a special trigger 
      Trigger trigger =
	new Trigger(agentRangeTopRow,agentRangeTopCol,false,
		    agentRangeBottomRow,agentRangeBottomCol,triggerValue);
      // reset all instance variables in rubber band mode to -1
      exitRubberBandMode();
      sendTrigger(trigger);
    }
    resumeSimulation();
  }


  private final void incrementTimeStamp() {
	// The stamp restarts at 0 instead of overflowing to a negative value, and the hear-say data is
	// zeroed in the same step.
	if (simTimeStamp == Long.MAX_VALUE) {
	    Agent.zeroOutHearSay();
	    simTimeStamp = 0;
	} else {
	    simTimeStamp++;
	}
  }

  public final void run() {
    boolean initialized = false;
    simTimeStamp = 0;  // reset time stamp
    container._getGallery().invalidateAll();
    container._getTools().invalidateAll();
    container._getGallery().redrawInvalidRegion();
    container._getTools().redrawInvalidRegion();
    stopForNow = false;
    loadCurrentWorksheet();
    invalidateAll();
    redrawInvalidRegion();
    // Only terminateThread ends the loop, by setting theThread to null.
    while (theThread != null) {
      try {
	if (stopForNow) {
	  Thread.yield();
	} else {
	  // the state is read once, so that the agents are initialized before a run
	  short simulationFlagTemp = simulationFlag;
	  // Agents are initialized only on the first RUN. A STEP alone does not initialize them.
	  if (!initialized && (simulationFlagTemp == RUN)) {
	    initializeAgents();
	    initialized = true;
	  } 
	  // traverse the queue of agents with tasks, one at a time
	  // check that you aren't in INTERRUPT mode 'cause you don't want the 
	  // agent to do anything while you are editing him
	  if (activeAgentQueue.lastElement() > 2*activeAgentQueue.elementCount()) 
	    activeAgentQueue.shuffle();
	  while ((simulationFlagTemp == RUN) || (simulationFlagTemp == STEP)) {
	    // only process when in RUN mode
	    // process all of the triggers in the trigger stack,
	    // which have been queued by this point
	    processTriggerQueue();
	    if (container.isActivated()) {
		this.requestFocus();
	    }
	    if (!activeAgentQueue.isEmpty()) {
	      for (int i=0; i<=activeAgentQueue.lastElement(); i++) {
		Object theActiveAgent = activeAgentQueue.elementAt(i);
		if (theActiveAgent != null) {
		  ((ActiveAgent) theActiveAgent).tasks();
		}
		adjustSimulationSpeed();
	      }
	    }
	    // notify controller, if appropriate, of change in cycles here
	    long previousCycle = simulationCycle;
	    simulationCycle++;
	    container.firePropertyChange("simulationCycle",
					 (float) previousCycle,
					 (float) simulationCycle);
	    redrawInvalidRegion();
	    if (simulationFlagTemp == STEP) {
	      container.controls.endStep();
	      // A stop, reset or clear requested during this pass replaces STEP, so STOP is written
	      // only if the flag is still STEP.
	      if (simulationFlag == STEP) // keep a stop, reset or clear asked for in the cycle
		simulationFlag = STOP;
	    }
	    // Reading the flag again lets a pause, stop or step requested during the cycle end this
	    // loop.
	    simulationFlagTemp = simulationFlag;
	    incrementTimeStamp();
	    // in order to keep from broadcasting out of range
	    // trim out all of the broadcast messages that through their valid 
	    // range and are never going to be heard again
	    Agent.trimHearSay(simTimeStamp,container);
	    keyMonitor.cleanup();
	  }
	  // Agents are cleaned up only when going to a stopped state. INTERRUPT keeps them
	  // initialized, so editing during a run does not restart them.
	  if (initialized && (simulationFlagTemp > INTERRUPT)) {
	    cleanUpAgents();
	    initialized = false;
	  }
	  // Triggers queued while stopped or interrupted are handled here, outside the agent loop.
	  processTriggerQueue();
	  redrawInvalidRegion();
	  if (simulationFlagTemp == STOPWITHRESET) {
	    resetAgents();
	    container.controls.endReset();
	    simulationFlag = STOP;
	    simTimeStamp = 0;  // reset time stamp
	  } else if (simulationFlagTemp == STOPWITHCLEAR) {
	    clearSheet();
	    container.controls.endClear();
	    simulationFlag = STOP;
	    simTimeStamp = 0;  // reset time stamp
	  }
	  if ((simulationFlagTemp == STOP) && (theThread != null) && 
	      (Thread.currentThread() != theThread)) {
	    // if the STOP was called from a thread other than the main loop of the simulation
	    // freeze the run loop
	    stopForNow = true; 
	  }
	  keyMonitor.cleanup();
	}
      } catch (Throwable theException) {
	// Any error stops the simulation and freezes the loop, but the thread keeps running so a later
	// resume can continue.
	theException.printStackTrace(); // bring up console if there is an error
	String errorMessage = theException.toString();
	container.stopSimulation();
	container.controls.writeMessage(errorMessage);
	stopForNow = true;
	simulationFlag = STOP;
	AgentsheetsController controller = container.getController();
	if ( controller != null )
	  controller.showErrorMessage( errorMessage );
      }
    }
  }

  void loadCurrentWorksheet() {
      container.controls.writeMessage( rsc.strf("15",new Object[] {container.XMLWorksheet}) );
      xmlLoader.loadWorksheet(container,container.XMLWorksheet);
      container.controls.clearMessage();
  }

  public void cleanUpAgents() {
    for (int i=0; i<= activeAgentQueue.lastElement(); i++) {
      Object theActiveAgent = activeAgentQueue.elementAt(i);
      if (theActiveAgent != null) {
	((ActiveAgent) theActiveAgent).cleanUp();
      }
    }
  }

  public void resetAgents() {
    clearSheet();
    if ((container.XMLWorksheet == null) ||
	container.XMLWorksheet.equals("")) { // reset to default if so
	container.XMLWorksheet = container.getStringParameter(uASConstants.AP_DEFAULT_WS,"");
    }
    loadCurrentWorksheet();
    container.loadPropertysheet();
  }


  // remove all agents of a specific type from the worksheet
  public void removeAllAgentsOfType(String agentname) {
    if ((agentname == null) || (agentname.trim().length() == 0)) {
      return;
    }
    int currentLast = activeAgentQueue.lastElement();
    // erase() can shrink the queue, so the upper bound is read again after each removal instead of
    // being fixed once.
    for (int i=0; i<=currentLast; i++) {
      Agent theAgent = (Agent) activeAgentQueue.elementAt(i);
      if (theAgent != null) {
	// The match is against the fully qualified class name, ignoring case.
	if (agentname.equalsIgnoreCase(theAgent.getClass().getName())) {
	  // if so, then erase the agent (and remove it)
	  theAgent.erase();
	  currentLast = activeAgentQueue.lastElement(); // and update currentLast
	}
      }
    }
  }


  final void enterRubberBandMode() {
    rubberBandMode = true;
    // force a stop in the simulation loop if called from another thread
    if (Thread.currentThread() != theThread) {
      stopForNow = true;
    }
  }

  final void exitRubberBandMode() {
    rubberBandMode = false;
    agentRangeTopRow = -1;
    agentRangeTopCol = -1;
    agentRangeBottomRow = -1;
    agentRangeBottomCol = -1;
    anchorRow = -1;
    anchorCol = -1;
    newRectangle.x = -1;
    if (oldRectangle.x != -1) {
      // repaint() only queues the request, so by the time update runs oldRectangle.x is already -1
      // and the full super.update path clears the box.
      repaint(); /// generate a full window repaint, if necessary
      oldRectangle.x = -1;
    }
    // restart the simulation loop in preparation for another fun round
    stopForNow = false;
  }

  public final long getSimTimeStamp() {
    return simTimeStamp;
  }

  public void setCurrentAgent(Agent agent) {
    super.setCurrentAgent(agent);
    AttributesEditor editor = container.getAttributesEditor();
    if (editor != null) {
        if (agent instanceof ActiveAgent) {
            editor.setCurrentAgent((ActiveAgent)agent);
        } else {
            editor.setCurrentAgent(null);
        }
    }
  }



  /**
   * Pause the action for an "appropriate" length of time,
   * depending on the simulation speed and number
   * of active agents.
   */
  private void adjustSimulationSpeed() {
      final double UI_DEFAULT = 1.0;
      final int MAX_DELAY = 3000;

      double simulationSpeed = container.getControls().getSimulationSpeed();
      if ( simulationSpeed < UI_DEFAULT ) {
	  try {
	      // A redraw happens here with probability 1 - speed.
	      if (simulationSpeed <= Math.random()) {
		  redrawInvalidRegion();
	      }
	      // Delay per agent is 3000 * (1 - speed) / max(last index, 1) ms. For example, speed 0.5
	      // with last index 9 gives round(1500 / 9) = 167 ms. At speed 1.0 or above there is no
	      // delay.
	      Thread.sleep( (int)Math.round( MAX_DELAY * (UI_DEFAULT-simulationSpeed) / Math.max(activeAgentQueue.lastElement(), 1) ) );
	  } catch ( InterruptedException e ) {
	      System.err.println("Interrupted while adjusting simulation speed");
	  }
      }
  }
}
