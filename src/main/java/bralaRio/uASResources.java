package bralaRio;

import java.util.ListResourceBundle;

/**
 * The uASResources class provides internationalizable String and numeric
 * resources for bralaRio.
 */
public final class uASResources
    extends ListResourceBundle
{
  /* String resources */
  private static final Object _contents[][] = {
    /* The error string ids used for rsc.str() method calls in source code
        should start with 2 and should increase by 1 in all languages */

    {"2", "(Row: {0}, Column: {1}) Agent: {2}."},

    /* 3,4: currently unused */

    // "5" and "6" errors show up when the agent responds to "whack"
    // and "operate-on" message but doesn't know how.

    {"5", "I don't know how to respond to the \"whack\" message."},

    {"6", "I don't know how to respond to the \"operate_on\" message."},

    // Default message reply between agents at runtime
    {"7", "Sorry, I am just a {0}. " +
      "I do not know how to react to the message: {1}"},

    /* 8-12: currently unused */

    {"13", "Gallery"},
    {"14", "Worksheet"},
    {"15", "Loading Worksheet: {0}..."},
    {"16", "No PropertySheet Specified."},
    {"17", "Loading Property Sheet: {0}..."},
    {"18", "PropertySheet Loaded"},
    {"19", "Failed to load property sheet"},
    {"20", "Not Loaded"},

    // The names of the run time controls
    {"21", "button-stop-on.gif"},
    {"22", "button-stop-off.gif"},
    {"23", "button-run-on.gif"},
    {"24", "button-run-off.gif"},
    {"25", "button-reset-on.gif"},
    {"26", "button-reset-off.gif"},
    {"27", "button-clear-on.gif"},
    {"28", "button-clear-off.gif"},
    {"29", "button-step-on.gif"},
    {"30", "button-step-off.gif"},

    {"31", "Loading..."},

    // Label for inspector panel's attribute list
    {"32", "Attributes: {0}<{1}>"},
    {"33", "Attributes: <no-agent-selected>"},

    {"34", "Simulation Properties"},

    {"35", "Add"},
    {"36", "Delete"},
    {"37", "Edit"},

    {"38", "Simulation has no properties"},
    {"39", "Selected agent has no attributes"},

    {"40", "No agent selected in worksheet"},

    {"41", "The random function upper limit cannot be negative: {0}"},

    {"42", "AgentSheets Error"},

    /* Id 43 currently unused */

    {"44", "Slow"},
    {"45", "Fast"}
  };

  public Object[][] getContents()
  {
    return _contents;
  }

}
