/*
 * Holds shared constants for the program: names of XML applet parameters, worksheet size caps, a
 * background directory name, the audio file extension, and the XML spec version and declaration
 * text. Some values are built from others when the class loads, so changing a base constant also
 * changes the values built from it.
 */
package bralaRio;

public final class uASConstants
{

  // XML Applet Parameters
  public static final String AP_WORKSHEET_ROWS = "WorksheetRows";
  public static final String AP_WORKSHEET_COLS = "WorksheetColumns";
  public static final String AP_DEFAULT_WS = "DefaultWorksheet";
  //This is used to get all the names of the worksheets as in this:
  // FreeForm-ForOverridingBy:FreeForm-FollowMouse:FreeForm-Sprites
  public static final String AP_ALL_WS =    "AllWorksheets";
  public static final String AP_WS_TITLE = "WorksheetTitle";
  public static final String AP_SHOW_GALLERY = "ShowGallery";
  public static final String AP_GALLERY_TITLE = "GalleryTitle";
  public static final String AP_SHOW_TOOLS = "ShowTools";
  public static final String AP_DEFAULT_TOOL = "DefaultTool";
  public static final String AP_SHOW_BUTTONS = "ShowButtons";
  public static final String AP_SHOW_MSGBOX = "ShowMessageBox";
  public static final String AP_SHOW_SPEED_CTRL = "ShowSpeedControl";
  public static final String AP_AUTOSTART = "AutoStart";
  public static final String AP_SIMPROPS = "SimulationProperties"; 
  public static final String AP_AGENTS_DRAGGABLE = "AgentsDraggable";
  public static final String AP_AGENTS_SELECTABLE = "AgentsSelectable";
  public static final String AP_AGENTS_CHANGEABLE = "AgentsChangeable";

  // Worksheet lengths
  public static final int MAX_WS_ROWS = 100;
  public static final int MAX_WS_COLS = 100;

  public static final String VAT_AGENT = "visual_agentalk_agent";

  public static final String BG_IMAGE_DIR = "backgrounds";
  
  public static final String AUDIO_EXT = "au";
  /**
   * Gives ".au", so file names can take the extension with a single concatenation.
   */
  public static final String DOT_AUDIO_EXT = "." + AUDIO_EXT;

  // bralaRio XML specification 
  public static final String SPEC_VERSION = "2.0";
  public static final String ENCODING = "UTF-8";
  /**
   * Yields <?xml version="1.0" encoding="UTF-8"?>; the 1.0 is the XML version, separate from
   * SPEC_VERSION.
   */
  public static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>";
  
  /**
   * The private constructor keeps the class from being instantiated.
   */
  private uASConstants() {}

}
