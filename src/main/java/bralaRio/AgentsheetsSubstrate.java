/*
 * Applet that hosts an agent simulation. initializeApplet builds the gallery, worksheet, tool
 * panel, optional colour palette and control panel from applet parameters, and records the applet
 * as the shared instance. start then runs the worksheet on its own thread. Depiction images go
 * into Agent's static arrays: setDepictArraySize sizes them, registerDepiction fills one slot per
 * call, and registrationComplete waits for the images to load. Global float properties live in a
 * static table and notify PropertyChangeListeners on every set.
 */
package bralaRio;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AgentsheetsSubstrate extends Applet
{

  /**
   * Returns the applet recorded by the last initializeApplet, or null before that and after
   * destroy. The class lock pairs with putInstance so other threads see the latest value.
   */
  public static AgentsheetsSubstrate getInstance()
  {
    synchronized(AgentsheetsSubstrate.class)
    {
      return _instance;
    }
  }

  private static void putInstance(AgentsheetsSubstrate agentsheetssubstrate)
  {
    synchronized(AgentsheetsSubstrate.class)
    {
      _instance = agentsheetssubstrate;
    }
  }

  /**
   * Worksheet size comes from applet parameters and falls back to the uASConstants maxima when a
   * parameter is absent or not a number. No colour palette is made.
   */
  protected void initializeApplet(int galleryRows, int galleryColumns, int gridWidth, int gridHeight)
  {
    initializeApplet(galleryRows, galleryColumns, getIntParameter(uASConstants.AP_WORKSHEET_ROWS, uASConstants.MAX_WS_ROWS), getIntParameter(uASConstants.AP_WORKSHEET_COLS, uASConstants.MAX_WS_COLS), gridWidth, gridHeight, false);
  }

  /**
   * Order matters: gallery, worksheet, palette and tools must exist before initializeInterface
   * lays them out and creates controls. Controls must exist before loadPropertysheet writes
   * messages to them.
   */
  protected void initializeApplet(int galleryRows, int galleryColumns, int worksheetRows, int worksheetColumns, int gridWidth, int gridHeight, boolean hasColors)
  {
    putInstance(this);
    Color colors[] = {
      Color.black, Color.lightGray, Color.gray, Color.darkGray, Color.red, Color.green, Color.blue, Color.yellow, Color.magenta, Color.cyan, 
      Color.pink, Color.orange, Color.white
    };
    gallery = new AgentsheetsGallery(galleryRows, galleryColumns, gridWidth, gridHeight, this);
    worksheet = new AgentsheetsWorksheet(worksheetRows, worksheetColumns, gridWidth, gridHeight, this);
    // With colours, a 13-colour palette is built and the tool panel is given 9 instead of 8;
    // without colours, _getColor returns null.
    if(hasColors)
    {
      palette = new ColorPalette(7, 2, 8, 8, this, colors, 13);
      tools = new ToolPanel(this, 9);
    } else
    {
      palette = null;
      tools = new ToolPanel(this, 8);
    }
    String defaultToolName = getStringParameter(uASConstants.AP_DEFAULT_TOOL, ToolPanel.ARROW_TOOL);
    tools.setCurrentTool(defaultToolName);
    initializeInterface();
    // The thread itself is created later, in start.
    simulationThread = null;
    nextDepictionID = 0;
    tracker = new MediaTracker(this);
    // globalAttributes is static, so clearing it here drops properties an earlier instance left
    // behind, before the property sheet loads new ones.
    globalAttributes.clear();
    XMLPropertysheet = getStringParameter(uASConstants.AP_SIMPROPS, null);
    loadPropertysheet();
    XMLWorksheet = getStringParameter(uASConstants.AP_DEFAULT_WS, "");
    // Default window geometry, reported by getAppletWindowLocation and getAppletWindowSize until
    // replaced.
    xmlX = 10;
    xmlY = 10;
    xmlWidth = 100;
    xmlHeight = 100;
  }

  public void setCurrentWorksheet(String newWorksheet)
  {
    XMLWorksheet = newWorksheet;
  }

  /**
   * Does nothing when no property-sheet parameter was given. Otherwise it shows a progress
   * message, then clears it on success or replaces it with a failure message.
   */
  void loadPropertysheet()
  {
    if(XMLPropertysheet != null)
    {
      Object args[] = {
        XMLPropertysheet
      };
      String msg = rsc.strf("17", args);
      controls.writeMessage(msg);
      boolean loaded = xmlLoader.loadPropertysheet(this, XMLPropertysheet);
      if(loaded)
        controls.clearMessage();
      else
      {
        msg = rsc.strf("19", args);
        controls.writeMessage(msg);
      }
    }
  }

  /**
   * Presses and then clicks the RUN control, as a user would. The press is skipped when worksheet
   * or controls is absent. The four methods below follow the same pattern for their own control.
   */
  public void startSimulation()
  {
    if(worksheet != null && controls != null)
      controls.controlPressed(ControlPanel.RUN);
    controls.controlClicked(ControlPanel.RUN);
  }

  public void stopSimulation()
  {
    if(worksheet != null && controls != null)
      controls.controlPressed(ControlPanel.STOP);
    controls.controlClicked(ControlPanel.STOP);
  }

  public void stepSimulation()
  {
    if(worksheet != null && controls != null)
      controls.controlPressed(ControlPanel.STEP);
    controls.controlClicked(ControlPanel.STEP);
  }

  public void resetSimulation()
  {
    if(worksheet != null && controls != null)
      controls.controlPressed(ControlPanel.RESET);
    controls.controlClicked(ControlPanel.RESET);
  }

  public void clearSimulation()
  {
    if(worksheet != null && controls != null)
      controls.controlPressed(ControlPanel.CLEAR);
    controls.controlClicked(ControlPanel.CLEAR);
  }

  public void addResetActionListener(ActionListener l)
  {
    ResetActionListeners.addElement(l);
  }

  public void removeResetActionListener(ActionListener l)
  {
    ResetActionListeners.removeElement(l);
  }

  protected void fireResetAction()
  {
    Enumeration e = ResetActionListeners.elements();
    // The action command is the runtime class name plus ".reset", for example
    // "bralaRio.AgentsheetsSubstrate.reset" for this class itself.
    ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getClass().getName() + ".reset");
    while(e.hasMoreElements())
    {
      ActionListener l = (ActionListener)e.nextElement();
      l.actionPerformed(evt);
    }
  }

  /**
   * The started flag makes repeated start calls create only one thread, and stop clears it. The
   * autostart parameter decides whether the controls begin in RUN or STOP.
   */
  public void start()
  {
    if(started)
      return;
    started = true;
    simulationThread = new Thread(worksheet);
    // Priority 2 is the same value setActivated restores on activation.
    simulationThread.setPriority(2);
    worksheet.initializeThread(simulationThread);
    boolean autoStart = getBooleanParameter(uASConstants.AP_AUTOSTART, false);
    if(autoStart)
      startSimulation();
    else
      stopSimulation();
  }

  /**
   * Loads every image at once, waits up to 100000 ms for them, and installs them into Agent's
   * static arrays only if all finished without error. Otherwise Agent is left untouched and false
   * is returned.
   */
  protected synchronized boolean initializeDepictions(String depictionFiles[], int numberDepictions)
  {
    Image allDepictions[] = new Image[numberDepictions];
    MediaTracker tracker = new MediaTracker(this);
    boolean retValue = true;
    for(int i = 0; i < numberDepictions; i++)
    {
      allDepictions[i] = ResLoader.loadImage(depictionFiles[i], this);
      tracker.addImage(allDepictions[i], i);
    }

    try
    {
      tracker.waitForAll(100000L);
    }
    catch(InterruptedException e)
    {
      // Restores the interrupt flag; checkAll below then decides whether loading succeeded.
      Thread.currentThread().interrupt();
    }
    if(tracker.checkAll() && !tracker.isErrorAny())
    {
      Agent.allDepictions = allDepictions;
      Agent.numberDepictions = numberDepictions;
    } else
    {
      retValue = false;
    }
    return retValue;
  }

  /**
   * Must be called before registerDepiction, because it allocates the parallel arrays that
   * registerDepiction fills, all sized to the expected count.
   */
  protected void setDepictArraySize(int numberDepictions)
  {
    Agent.allDepictions = new Image[numberDepictions];
    Agent.familyStart = new int[numberDepictions];
    Agent.familyEnd = new int[numberDepictions];
    Agent.Connectivity = new byte[numberDepictions];
    Agent.depictionNames = new String[numberDepictions];
    Agent.numberDepictions = numberDepictions;
  }

  /**
   * Fills the next slot of Agent's arrays. It queues the image on the shared tracker with the slot
   * index as its ID, so that registrationComplete can wait for it.
   */
  protected synchronized void registerDepiction(String depictionFile, int familyStart, int familyEnd, byte connectivity)
  {
    if(getAppletContext() != null)
    {
      StringBuffer sb = new StringBuffer("Loading ");
      sb.append(depictionFile);
      sb.append("...");
      showStatus(sb.toString());
    }
    // Drops the last four characters, so "rock.gif" gives "rock". A name shorter than four
    // characters throws StringIndexOutOfBoundsException.
    String depictionName = depictionFile.substring(0, depictionFile.length() - 4);
    Image depiction = ResLoader.loadImage(depictionFile, this);
    // A null image is still stored in its slot so indices stay aligned, but it is not tracked.
    if(depiction == null)
    {
      StringBuffer sb = new StringBuffer("Error loading image: ");
      sb.append(depictionFile);
      System.out.println(sb.toString());
    } else
    {
      tracker.addImage(depiction, nextDepictionID);
    }
    // Once every slot sized by setDepictArraySize is used, further registrations are not stored
    // and stop is called instead.
    if(nextDepictionID < Agent.numberDepictions)
    {
      Agent.depictionNames[nextDepictionID] = depictionName;
      Agent.allDepictions[nextDepictionID] = depiction;
      Agent.familyStart[nextDepictionID] = familyStart;
      Agent.familyEnd[nextDepictionID] = familyEnd;
      Agent.Connectivity[nextDepictionID] = connectivity;
      nextDepictionID++;
    } else
    {
      stop();
    }
  }

  /**
   * Waits for the tracked images in up to ten rounds. statusAll(true) also starts loading any
   * image not yet begun.
   */
  protected void registrationComplete()
  {
    if(getAppletContext() != null)
      showStatus("Finishing loading...");
    try
    {
      int count;
      for(count = 0; count < 10; count++)
      {
        tracker.waitForAll();
        // done once nothing is still loading and nothing has failed
        int status = tracker.statusAll(true);
        if((status & MediaTracker.ERRORED) == 0 && (status & MediaTracker.LOADING) == 0)
          break;
      }
      // count reaches 10 only if no round broke out of the loop.
      if(count == 10)
        System.out.println("died");
    }
    catch(InterruptedException e)
    {
      System.out.println("yow" + e);
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Lays out the panels with a BorderLayout: the gallery goes north unless the show-gallery
   * parameter is false, and the worksheet with the tools goes in the centre. The palette goes east
   * when present and the controls south when visible. Titles fall back to resource strings and are
   * capped by normalizeTitle.
   */
  private void initializeInterface()
  {
    setLayout(new BorderLayout(2, 2));
    setBackground(Color.lightGray);
    String gallerytitle = normalizeTitle(getStringParameter(uASConstants.AP_GALLERY_TITLE, rsc.str("13")));
    galleryView = new AgentsheetPanel(gallerytitle, gallery);
    boolean showgallery = getBooleanParameter(uASConstants.AP_SHOW_GALLERY, true);
    if(showgallery)
      add(galleryView, "North");
    String worksheetTitle = normalizeTitle(getStringParameter(uASConstants.AP_WS_TITLE, rsc.str("14")));
    worksheetView = new WorksheetPanel(worksheetTitle, tools, worksheet);
    add(worksheetView, "Center");
    if(palette != null)
    {
      paletteView = new AgentsheetPanel("Palette", palette);
      add(paletteView, "East");
    }
    controls = new ControlPanel(this);
    if(controls.isControlVisible())
      add(controls, "South");
  }

  /**
   * Trims, then cuts to 25 characters, so a 30-character title keeps only its first 25.
   */
  private String normalizeTitle(String title)
  {
    int MAX_TITLE_LENGTH = 25;
    String s = title.trim();
    if(s.length() > MAX_TITLE_LENGTH)
      return s.substring(0, MAX_TITLE_LENGTH);
    else
      return s;
  }

  /**
   * Adds every non-null agent at its grid position, then highlights and selects the first one in
   * row-major order. At least one agent must be non-null.
   */
  protected void initializeGallery(Agent agents[][], int numberRows, int numberColumns)
  {
    Agent firstAgent = null;
    for(int i = 0; i < numberRows; i++)
    {
      for(int j = 0; j < numberColumns; j++)
      {
        Agent agent = agents[i][j];
        if(agent == null)
          continue;
        if(firstAgent == null)
          firstAgent = agents[i][j];
        gallery.addAgent(i, j, agent);
      }
    }
    firstAgent.highlight = true;
    gallery.setCurrentAgent(firstAgent);
  }

  /**
   * Loads the class through the controller when one is set, otherwise through Class.forName, then
   * builds it with the no-argument constructor. A failure prints a message and adds nothing.
   */
  protected void addGalleryAgent(String agentClassName, int row, int column, int depictionIndex)
  {
    Class newClass = null;
    Agent agent = null;
    try
    {
      if(controller != null)
        newClass = controller.loadClass(agentClassName);
      else
        newClass = Class.forName(agentClassName);
    }
    catch(ClassNotFoundException e)
    {
      StringBuffer sb = new StringBuffer("Class for gallery agent '");
      sb.append(agentClassName);
      sb.append("' not found. Ignored.");
      System.err.println(sb.toString());
      return;
    }
    try
    {
      agent = (Agent)newClass.newInstance();
    }
    catch(InstantiationException e) { }
    catch(IllegalAccessException e) { }
    if(agent == null)
    {
      System.err.println("Gallery agent '" + agentClassName + "' not made. Ignored.");
      return;
    }
    agent.initializeAgent(row, column, gallery);
    agent.setCurrentDepiction(depictionIndex);
    agent.setGalleryDepiction(depictionIndex);
    gallery.addAgent(row, column, agent);
    agent.paintAppearance(true, row, column);
  }

  /**
   * Same creation path as addGalleryAgent, but places the agent in the worksheet and sets no
   * gallery depiction. Returns the new agent, or null on any failure.
   */
  protected Agent addWorksheetAgent(String className, int row, int column, int depictionIndex)
  {
    Class newClass = null;
    Agent newAgent = null;
    try
    {
      if(controller != null)
        newClass = controller.loadClass(className);
      else
        newClass = Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      StringBuffer sb = new StringBuffer("Class not found: ");
      sb.append(className);
      System.out.println(sb.toString());
      return null;
    }
    try
    {
      newAgent = (Agent)newClass.newInstance();
    }
    catch(InstantiationException e)
    {
      System.out.println("NewAgent not made");
      return null;
    }
    catch(IllegalAccessException e)
    {
      System.out.println("NewAgent not made 2");
      return null;
    }
    newAgent.initializeAgent(row, column, worksheet);
    newAgent.setCurrentDepiction(depictionIndex);
    worksheet.addAgent(row, column, newAgent);
    newAgent.paintAppearance(true, row, column);
    return newAgent;
  }

  protected ActiveAgent addActiveWorksheetAgent(String className, int row, int column, int depictionIndex)
  {
    // Throws ClassCastException if the loaded class is an Agent but not an ActiveAgent; a null
    // result passes through.
    return (ActiveAgent)addWorksheetAgent(className, row, column, depictionIndex);
  }

  /**
   * Clearing started lets a later start build a fresh thread.
   */
  public void stop()
  {
    started = false;
    worksheet.terminateThread();
    simulationThread = null;
  }

  /**
   * Besides what stop does, it unpublishes the shared instance, marks the applet uninitialized and
   * clears Agent.depictions and ResLoader.
   */
  public void destroy()
  {
    putInstance(null);
    setInitialized(false);
    worksheet.terminateThread();
    simulationThread = null;
    Agent.depictions.clear();
    ResLoader.clear();
  }

  public void printStatus(String message)
  {
    controls.writeMessage(message);
  }

  void printError(String message)
  {
    controls.writeErrorMessage(message);
  }

  public ToolPanel _getTools()
  {
    return tools;
  }

  byte _getCurrentTrigger()
  {
    return _getTools().getCurrentTriggerValue();
  }

  public byte _getCurrentToolValue()
  {
    return _getTools().getCurrentToolValue();
  }

  ControlPanel getControls()
  {
    return controls;
  }

  public AgentsheetsGallery _getGallery()
  {
    return gallery;
  }

  public AgentsheetsWorksheet _getWorksheet()
  {
    return worksheet;
  }

  public Color _getColor()
  {
    if(palette != null)
      return palette.getcurrentColor();
    else
      return null;
  }

  /**
   * When set, addGalleryAgent and addWorksheetAgent load agent classes through it instead of
   * Class.forName.
   */
  public void setController(AgentsheetsController controller)
  {
    this.controller = controller;
  }

  public AgentsheetsController getController()
  {
    return controller;
  }

  /**
   * Goes through setProperty, so listeners are notified even for an initial default.
   */
  protected void registerProperty(String name, float defaultValue)
  {
    setProperty(name, defaultValue);
  }

  /**
   * A null or empty name gives 0. A missing name is added as a float attribute with value 0, and 0
   * is returned. An existing non-float attribute also gives 0 and is replaced by a new float one.
   */
  public synchronized float getProperty(String name)
  {
    float retValue = 0.0F;
    if(name == null || name.length() == 0)
      return 0.0F;
    Attribute a = (Attribute)globalAttributes.get(name);
    if(a != null && a.getFloatType())
      return a.getFloatval();
    Attribute attribute = new Attribute(name, retValue);
    globalAttributes.put(name, attribute);
    return retValue;
  }

  Hashtable getPropertiesTable()
  {
    return (Hashtable)globalAttributes.clone();
  }

  /**
   * A new name gets a float attribute, an existing float attribute is updated, and an existing
   * non-float attribute is left unchanged. The event's old value is 0 unless a float was replaced;
   * for example, changing "speed" from 2 to 5 fires 2 to 5.
   */
  public synchronized void setProperty(String name, float value)
  {
    float oldValue = 0.0F;
    Attribute a = (Attribute)globalAttributes.get(name);
    if(a == null)
    {
      Attribute attribute = new Attribute(name, value);
      globalAttributes.put(name, attribute);
    } else
    if(a.getFloatType())
    {
      oldValue = a.getFloatval();
      a.setFloatval(value);
    }
    // Runs inside this synchronized method, so listeners are called while the applet's lock is
    // held.
    firePropertyChange(name, oldValue, value);
  }

  public void addPropertyChangeListener(PropertyChangeListener p)
  {
    Listeners.addElement(p);
  }

  public void removePropertyChangeListener(PropertyChangeListener p)
  {
    Listeners.removeElement(p);
  }

  /**
   * The event name is lowercased, so "Speed" reaches listeners as "speed", and the values are
   * boxed as Float.
   */
  public void firePropertyChange(String propertyName, float oldValue, float newValue)
  {
    String lowCaseName = propertyName.toLowerCase();
    PropertyChangeEvent ev = new PropertyChangeEvent(this, lowCaseName, new Float(oldValue), new Float(newValue));
    for(Enumeration e = Listeners.elements(); e.hasMoreElements();)
    {
      PropertyChangeListener p = (PropertyChangeListener)e.nextElement();
      p.propertyChange(ev);
    }

  }

  public void setAppletBounds(Rectangle rect)
  {
    setBounds(rect);
  }

  public Rectangle getAppletBounds()
  {
    return getBounds();
  }

  protected boolean isInitialized()
  {
    return initialized;
  }

  protected void setInitialized(boolean initialized)
  {
    this.initialized = initialized;
  }

  /**
   * Before layout a component reports zero size, so the preferred size is returned instead; the
   * three methods below do the same.
   */
  public Dimension getGalleryViewSize()
  {
    Dimension size = galleryView.getSize();
    if(size.width == 0 || size.height == 0)
      size = galleryView.getPreferredSize();
    return size;
  }

  public Dimension getToolViewSize()
  {
    Dimension size = tools.getSize();
    if(size.width == 0 || size.height == 0)
      size = tools.getPreferredSize();
    return size;
  }

  public Dimension getWorksheetViewSize()
  {
    Dimension size = worksheetView.getSize();
    if(size.width == 0 || size.height == 0)
      size = worksheetView.getPreferredSize();
    return size;
  }

  public Dimension getControlViewSize()
  {
    Dimension size = controls.getSize();
    if(size.width == 0 || size.height == 0)
      size = controls.getPreferredSize();
    return size;
  }

  /**
   * These four methods only read or store the xml fields set in initializeApplet, not the applet's
   * real bounds.
   */
  public Point getAppletWindowLocation()
  {
    return new Point(xmlX, xmlY);
  }

  public void setAppletWindowLocation(Point p)
  {
    xmlX = p.x;
    xmlY = p.y;
  }

  public Dimension getAppletWindowSize()
  {
    return new Dimension(xmlWidth, xmlHeight);
  }

  public void setAppletWindowSize(Dimension d)
  {
    xmlWidth = d.width;
    xmlHeight = d.height;
  }

  public synchronized boolean isActivated()
  {
    return activated;
  }

  /**
   * Deactivating drops the simulation thread to minimum priority and activating restores priority
   * 2. With no thread, only the flag changes.
   */
  public synchronized void setActivated(boolean flag)
  {
    activated = flag;
    if(simulationThread != null)
      if(activated)
        simulationThread.setPriority(2);
      else
        simulationThread.setPriority(Thread.MIN_PRIORITY);
  }

  SimPropertiesEditor getSimPropertiesEditor()
  {
    return propertiesEditor;
  }

  /**
   * The editor is held in a static field, so it is created on first use and shared by all
   * instances.
   */
  public SimPropertiesEditor showSimulationProperties()
  {
    if(propertiesEditor == null)
    {
      propertiesEditor = new SimPropertiesEditor(this);
      System.out.println("AgentsheetsSubstrate.showPropEditor.newEditor");
    }
    propertiesEditor.showIt();
    propertiesEditor.toFront();
    return propertiesEditor;
  }

  AttributesEditor getAttributesEditor()
  {
    return attributesEditor;
  }

  /**
   * Reuses one static editor and points it at the worksheet's current agent. The cast requires
   * that agent to be an ActiveAgent or null.
   */
  public AttributesEditor showAttributesEditor()
  {
    ActiveAgent currentAgent = (ActiveAgent)worksheet.getCurrentAgent();
    if(attributesEditor == null)
    {
      attributesEditor = new AttributesEditor(currentAgent);
      System.out.println("AgentsheetsSubstrate.showAttrEditor.newEditor");
    } else
    {
      attributesEditor.setCurrentAgent(currentAgent);
    }
    attributesEditor.showIt();
    attributesEditor.toFront();
    return attributesEditor;
  }

  String getStringParameter(String name, String def)
  {
    String temp = getParameter(name);
    if(temp != null)
      return temp;
    else
      return def;
  }

  /**
   * Boolean.valueOf is true only for "true" in any letter case. Any other value that is present
   * gives false, not the default.
   */
  boolean getBooleanParameter(String name, boolean def)
  {
    String temp = getParameter(name);
    if(temp != null)
      return Boolean.valueOf(temp).booleanValue();
    else
      return def;
  }

  /**
   * A value that is not a number falls back to the default, so "12" gives 12 but "12px" gives def.
   */
  int getIntParameter(String name, int def)
  {
    String temp = getParameter(name);
    if(temp != null)
      try
      {
        return Integer.parseInt(temp);
      }
      catch(NumberFormatException e) { }
    return def;
  }

  /**
   * Read and written only under the class lock, in getInstance and putInstance.
   */
  private static AgentsheetsSubstrate _instance;
  private boolean initialized;
  private boolean started;
  private boolean activated;
  String XMLWorksheet;
  String XMLPropertysheet;
  int xmlX;
  int xmlY;
  int xmlWidth;
  int xmlHeight;
  transient AgentsheetsGallery gallery;
  transient ToolPanel tools;
  transient AgentsheetsWorksheet worksheet;
  transient ControlPanel controls;
  ColorPalette palette;
  Thread simulationThread;
  AgentsheetPanel galleryView;
  WorksheetPanel worksheetView;
  AgentsheetPanel paletteView;
  int nextDepictionID;
  /**
   * Both listener Vectors are created in the instance initializer below.
   */
  Vector ResetActionListeners;
  Vector Listeners;
  /**
   * Static, so every instance shares it, and each initializeApplet clears it.
   */
  static Hashtable globalAttributes = new Hashtable_IgnoreCase();
  /**
   * The shared tracker used by registerDepiction and registrationComplete; initializeDepictions
   * uses its own local tracker instead.
   */
  private MediaTracker tracker;
  private AgentsheetsController controller;
  private static SimPropertiesEditor propertiesEditor;
  private static AttributesEditor attributesEditor;

  {
    initialized = false;
    started = false;
    activated = true;
    ResetActionListeners = new Vector();
    Listeners = new Vector();
  }
}
