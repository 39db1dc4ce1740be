package bralaRio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Writer;

public class BackgroundAgent extends Agent {
    public BackgroundAgent (int row, int col, Agentsheet Agentsheet) {
        super(row, col, Agentsheet);
        currentColor = Agentsheet.getBackground();
    }

    public void drawDepiction (Graphics g, Point position) {
    }

    public void fill(final Color FillColor, final Color BorderColor, int row, int col, boolean ByName, int topLevel) {
	boolean process = false;
	if (ByName)
	    process = true;
	else if (FillColor == null)
	    process = true;

	if (process) {
	    Color fcolor = null;
	    Color bocolor = null;

	    topLevel++;
	    create(row, col);
	    if (theSheet.agents[row][col].peek() != this) // no gallery agent chosen: nothing was created
		theSheet.agents[row][col].peek().fill(fcolor, bocolor, row, col, true, topLevel);
	}
    }

    public void moveTo (boolean onSide, int x, int y) {}

    public void whack () {}

    public void operate_on () {}

    public void erase () {}

    public void point () {
	highlightAgent();
	theSheet.setCurrentAgent(null);
    }
    
    public void get_info () {}   

    protected void onMouseClick (int x) {
        super.onMouseClick(0);
    }

    public void saveAsXML(Writer theWriter) {
    }
}
