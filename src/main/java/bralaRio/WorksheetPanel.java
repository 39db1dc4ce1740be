/*
 * Builds an AWT panel that shows a worksheet view in the centre, the tool view on the west unless
 * the show-tools parameter is false, and an optional heading row above them. The worksheet names
 * come from a colon-separated container parameter, and the first name becomes the current
 * worksheet. When the drop-down offers more than one name, picking a different one stores it on
 * the container and resets the simulation.
 */
package bralaRio;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

public class WorksheetPanel
extends Panel
implements ItemListener
{
    
    Panel headingPanel;
    Label headingLabel;
    Dimension labelSize;
    Dimension sheetSize;
    Agentsheet sheet;
    Agentsheet toolview;
    String currentworksheet;
    
    WorksheetPanel(String label, Agentsheet toolview, Agentsheet sheet) {
        super();

        this.toolview = toolview;
        this.sheet = sheet;
        sheetSize = this.sheet.getPreferredSize();
        headingPanel = new Panel();
        setLayout(new BorderLayout(2,2));
        // Stays 0x0 when no heading is added, so getPreferredSize then reduces to the sheet's own
        // size.
        labelSize = new Dimension(0,0);

        // Must run before the heading checks because it also sets currentworksheet to the first
        // name.
        String[] wslist = parseAllWorksheetsParam();

        // Add the label
        if (label.length() > 0 || wslist.length > 1) {
            // The heading is also created for several worksheets with an empty label, so the
            // drop-down has a row to sit in.
            headingLabel = new Label(label);
            labelSize = headingLabel.getPreferredSize();
            headingPanel.add(headingLabel);
            headingPanel.setSize(sheetSize.width,labelSize.height);
            add(headingPanel, "North");
        }

        // Add the drop down
        if (wslist.length > 1) {
            Choice choice = new Choice();
            for (int x = 0; x < wslist.length; x++)
                choice.add(wslist[x]);
            choice.addItemListener(this);
            headingPanel.add(choice);
        }


        if (this.sheet.container.getBooleanParameter(uASConstants.AP_SHOW_TOOLS,true))
            add(this.toolview, "West");
        add(this.sheet, "Center");

        setBackground(Color.lightGray);
    }

    public final Dimension getPreferredSize() {
        Dimension d;

        d = new Dimension(0,0);
        // Label 120x20 over sheet 400x300 gives 400x320; the tool view's width is not added.
        d.height = labelSize.height + sheetSize.height;
        if (labelSize.width > sheetSize.width)
            d.width = labelSize.width;
        else
            d.width = sheetSize.width;

        return d;
    }

    private String[] parseAllWorksheetsParam() {
        String[] retval = null;
        String allsheets = sheet.container.getStringParameter(uASConstants.AP_ALL_WS, null);
        if (allsheets != null) {
            String wstoken;
            Vector vector;

            // While not done process the elements
            vector = new Vector();
            // StringTokenizer drops empty tokens, so "a::b" gives two names and "" gives an empty
            // array.
            StringTokenizer stringTokenizer = new StringTokenizer(allsheets, ":");
            while (stringTokenizer.hasMoreTokens()) {
                wstoken = stringTokenizer.nextToken();
                vector.addElement(wstoken);
            }

            // Generate the string array and take the first as the current worksheet
            if (vector.size() > 0) {
                this.currentworksheet = (String)vector.elementAt(0);
                retval = new String[vector.size()];
                vector.copyInto(retval);
            }
        }

        // No worksheets given
        if (retval == null) {
            retval = new String[0];
        }
        return retval;
    }
    
    public void itemStateChanged(ItemEvent event) {
        String selected = (String)event.getItem();
        // Reselecting the current worksheet does not reset the simulation.
        if (!selected.equals(this.currentworksheet)) {
            this.currentworksheet = selected;
            // The name is stored before resetSimulation runs, so the reset sees the new worksheet.
            sheet.container.XMLWorksheet = selected;
            sheet.container.resetSimulation();
        }
    }
}
