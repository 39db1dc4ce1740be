package bralaRio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;

/**
 * The titled panel round the gallery and the palette.
 */
public class AgentsheetPanel
extends Panel
{
    AgentsheetPanel(String title, Agentsheet sheet) {
        super();
        setLayout(new BorderLayout(2,2));
        if (title.length() > 0)
            add(new Label(title), "North");
        add(sheet, "Center");
        setBackground(Color.lightGray);
    }
}
