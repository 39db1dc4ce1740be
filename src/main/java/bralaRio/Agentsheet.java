package bralaRio;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An Agentsheet is a grid of cells, each holding a stack of agents.
 * The worksheet, the gallery, the color palette and the tools are Agentsheets.
 */
public class Agentsheet
  extends Canvas
  implements MouseListener, MouseMotionListener {

  // the cells around an agent as a 3x3 keypad, indexed by the direction
  // bytes of the rules (1 north, 3 west, 4 here, 5 east, 7 south):
  // x is the row offset, y the column offset
  static final Point DIRECTIONS[] = {
    new Point(-1,-1), new Point(-1,0), new Point(-1,1),
    new Point(0,-1),  new Point(0,0),  new Point(0,1),
    new Point(1,-1),  new Point(1,0),  new Point(1,1)
  };

  // the 24 orders of the four directions 0..3, two bits a place
  static final int precomputedPermutations[] = new int[24];
  static {
    int count = 0;
    for (int a=0; a<4; a++)
      for (int b=0; b<4; b++)
	for (int c=0; c<4; c++)
	  if ((a != b) && (a != c) && (b != c)) {
	    int d = 6 - a - b - c;
	    precomputedPermutations[count++] = a | (b << 2) | (c << 4) | (d << 6);
	  }
  }

  int rows;
  int columns;
  int gridWidth;
  int gridHeight;
  int gridOffset;
  AgentsheetsSubstrate container;

  AgentStack agents[][];    // a stack of agents a cell
  Vector agentList;         // every agent on the sheet
  Agent currentAgent;
  Color highlightColor;

  // mouse tracking
  int lastRow, lastColumn;
  int startRow, startColumn;

  // cells waiting to be drawn: an UpdateDescriptor a cell
  Hashtable invalidRegion;

  Image backgroundImage;
  String backgroundImageName;

  Agentsheet(int rows,
	     int columns,
	     int gridWidth,
	     int gridHeight,
	     int gridOffset,
	     AgentsheetsSubstrate container) {
    this.rows = rows;
    this.columns = columns;
    this.gridWidth = gridWidth;
    this.gridHeight = gridHeight;
    this.gridOffset = gridOffset;
    this.container = container;
    agentList = new Vector(50,50);
    invalidRegion = new Hashtable();
    highlightColor = Color.blue;
    lastRow = -1;
    lastColumn = -1;
    startRow = -1;
    startColumn = -1;
    agents = new AgentStack[rows][columns];
    for (int r=0; r<rows; r++) {
      for (int c=0; c<columns; c++) {
	agents[r][c] = new AgentStack(new BackgroundAgent(r,c,this));
      }
    }
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  public Dimension getPreferredSize() {
    return new Dimension(columns * (gridWidth + gridOffset),
			 rows * (gridHeight + gridOffset));
  }

  public AgentsheetsSubstrate getContainer() {
    return container;
  }

  public AgentStack[][] getAgents() {
    return agents;
  }

  public void addAgent(int row, int col, Agent agent) {
    agents[row][col].push(agent);
    agentList.addElement(agent);
  }

  public void setCurrentAgent(Agent agent) {
    currentAgent = agent;
  }

  public Agent getCurrentAgent() {
    return currentAgent;
  }

  public boolean legalLocation(int row, int col) {
    return (row >= 0) && (row < rows) && (col >= 0) && (col < columns);
  }

  // the cell under a pixel: x is the column, y the row
  Point calculateRowColumn(int x, int y) {
    int col = (x < 0) ? -1 : x / (gridWidth + gridOffset);
    int row = (y < 0) ? -1 : y / (gridHeight + gridOffset);
    return new Point(col,row);
  }

  // the pixel of the upper left corner of a cell
  Point calculateCoordinates(int row, int col) {
    return new Point(col * (gridWidth + gridOffset),
		     row * (gridHeight + gridOffset));
  }

  /*************
   * DRAWING   *
   *************/

  // marks a cell to be drawn; immediate draws it at once when on screen
  void updateCell(Point cell, boolean immediate) {
    if (immediate) {
      Graphics g = getGraphics();
      if (g != null) {
	drawCell(g,cell.x,cell.y);
	g.dispose();
	return;
      }
    }
    invalidRegion.put(cell, new UpdateDescriptor(cell,true));
  }

  void invalidateAll() {
    for (int r=0; r<rows; r++) {
      for (int c=0; c<columns; c++) {
	Point cell = new Point(r,c);
	invalidRegion.put(cell, new UpdateDescriptor(cell,true));
      }
    }
  }

  // draws the marked cells and forgets them; without a Graphics they are kept.
  // A finished batch of colorized images draws the palette again: while the
  // batch was open it was drawn uncolored, its images put in the batch, and
  // those put in once the batch's wait had begun are not made by it
  void redrawInvalidRegion() {
    MediaTracker batch = Agent.batchColorTracker;
    if (Agent.makeColorizedImages(this) && (batch != null) && (container.palette != null)) {
      try {
	batch.waitForAll(6000);
      } catch (InterruptedException e) {}
      container.palette.repaint();
    }
    if (invalidRegion.isEmpty()) return;
    Graphics g = getGraphics();
    if (g == null) return;
    Enumeration cells;
    synchronized (invalidRegion) {
      cells = ((Hashtable) invalidRegion.clone()).elements();
      invalidRegion.clear();
    }
    while (cells.hasMoreElements()) {
      Point cell = ((UpdateDescriptor) cells.nextElement()).myPoint;
      drawCell(g,cell.x,cell.y);
    }
    g.dispose();
  }

  public void paint(Graphics g) {
    for (int r=0; r<rows; r++) {
      for (int c=0; c<columns; c++) {
	drawCell(g,r,c);
      }
    }
  }

  // the background of the cell, then its agents from the bottom to the top
  void drawCell(Graphics g, int row, int col) {
    Point corner = calculateCoordinates(row,col);
    Graphics cellGraphics = g.create();
    cellGraphics.setPaintMode();
    cellGraphics.clipRect(corner.x, corner.y, gridWidth+gridOffset, gridHeight+gridOffset);
    if (getBackground() != null) {
      cellGraphics.setColor(getBackground());
      cellGraphics.fillRect(corner.x, corner.y, gridWidth+gridOffset, gridHeight+gridOffset);
    }
    if (backgroundImage != null) {
      cellGraphics.drawImage(backgroundImage, 0, 0, container);
    }
    Enumeration e = agents[row][col].elements();
    while (e.hasMoreElements()) {
      ((Agent) e.nextElement()).drawDepiction(cellGraphics, corner);
    }
    cellGraphics.dispose();
  }

  // draws a circle round the speaker's cell; after a time that grows with
  // the number of characters the cell is drawn again and the speaker goes on
  void paintSpeechCircle(Point corner, int characters, ActiveAgent speaker, Graphics g) {
    final int width = (gridWidth+gridOffset) * 3 / 2;
    final int height = (gridHeight+gridOffset) * 3 / 2;
    final int x = corner.x - (gridWidth+gridOffset) / 4;
    final int y = corner.y - (gridHeight+gridOffset) / 4;
    if (g != null) {
      g.setColor(Color.black);
      g.drawOval(x, y, width, height);
      g.dispose();
    }
    final UpdateDescriptor speech =
      new UpdateDescriptor(new Point(speaker.row,speaker.column), characters, speaker);
    new Thread() {
      public void run() {
	try {
	  Thread.sleep(Math.min(1500, 250 + 25 * speech.characterCount));
	} catch (InterruptedException e) {}
	repaint(x, y, width+1, height+1);
	speech.speakingAgent.setSpeaking(false);
      }
    }.start();
  }

  // removes every agent through its own erase(), and the background
  void clearSheet() {
    Agent all[];
    synchronized (agentList) {
      all = new Agent[agentList.size()];
      agentList.copyInto(all);
    }
    for (int i=0; i<all.length; i++) {
      all[i].erase();
    }
    backgroundImage = null;
    backgroundImageName = null;
    repaint();
  }

  boolean loadBackground(String file) {
    Image image =
      ResLoader.loadImageFully(uASConstants.BG_IMAGE_DIR + "/" + file, container);
    if ((image == null) || (image.getWidth(null) < 0)) {
      return false;
    }
    backgroundImage = image;
    backgroundImageName = file;
    repaint();
    return true;
  }

  boolean hasBackground() {
    return backgroundImage != null;
  }

  String getBackgroundImageName() {
    return backgroundImageName;
  }

  /*************
   * MOUSE     *
   *************/

  void sendTrigger(Trigger theTrigger) {
    int row = theTrigger.triggerRow;
    int col = theTrigger.triggerColumn;
    Agent theAgent = agents[row][col].peek();

    switch (theTrigger.triggerValue) {
    case Trigger.POINT:
      if (!theTrigger.dragEvent) {
	theAgent.dispatchMouseClick(((MouseClickTrigger) theTrigger).getMouseEvent());
      } else if (container.getBooleanParameter(uASConstants.AP_AGENTS_DRAGGABLE,true)) {
	theAgent.pointDrag(theTrigger.previousRow, theTrigger.previousColumn, row, col);
      }
      break;
    case Trigger.GETINFO:
      theAgent.get_info();
      break;
    case Trigger.FILLCOLOR:
      theAgent.fill(null, null, row, col, false, 0);
      break;
    }
  }

  public void mousePressed(MouseEvent e) {
    Point rowcol = calculateRowColumn(e.getX(),e.getY());
    if (legalLocation(rowcol.y,rowcol.x)) {
      startRow = rowcol.y;
      startColumn = rowcol.x;
      lastRow = rowcol.y;
      lastColumn = rowcol.x;
      if (e.isMetaDown()) {
	mouseRightClicked(e);
      } else {
	sendTrigger(new MouseClickTrigger(startRow,startColumn,false,-1,-1,Trigger.POINT,e));
      }
    }
  }

  protected void mouseRightClicked(MouseEvent e) {
    sendTrigger(new MouseClickTrigger(startRow,startColumn,false,-1,-1,Trigger.POINT,e));
  }

  public void mouseDragged(MouseEvent e) {
    Point rowcol = calculateRowColumn(e.getX(),e.getY());
    int row = rowcol.y;
    int col = rowcol.x;
    if (((row != lastRow) || (col != lastColumn)) && legalLocation(row,col)) {
      sendTrigger(new Trigger(row,col,true,lastRow,lastColumn,Trigger.POINT));
      lastRow = row;
      lastColumn = col;
    }
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
  }
}
