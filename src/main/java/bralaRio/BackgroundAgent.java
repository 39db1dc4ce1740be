/*
 * An empty grid cell that takes the sheet's background colour, draws nothing and ignores move,
 * erase and similar commands. When a fill reaches it, it creates an agent at its cell and passes
 * the fill on to that new top agent. Pointing at it clears the sheet's selection.
 */
package bralaRio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Writer;

public class BackgroundAgent extends Agent {
    public BackgroundAgent (int row, int col, Agentsheet sheet) {
        super(row, col, sheet);
        currentColor = sheet.getBackground();
    }

    public void drawDepiction (Graphics g, Point position) {
    }

    public void fill(final Color colorToReplaceInput, final Color replacingColorInput, int row, int col, boolean caller, int stackCount) {
	boolean process = false;
	// The cell is filled only when it is the direct caller or no colour to replace is given;
	// otherwise it is left alone.
	if (caller)
	    process = true;
	else if (colorToReplaceInput == null)
	    process = true;

	if (process) {
	    stackCount++;
	    create(row, col);
	    if (theSheet.agents[row][col].peek() != this) // no gallery agent chosen: nothing was created
		theSheet.agents[row][col].peek().fill(null, null, row, col, true, stackCount);
	}
    }

    public void moveTo (boolean absolute, int row, int column) {}

    public void whack () {}

    public void operate_on () {}

    public void erase () {}

    public void point () {
	clearHighlights();
	theSheet.setCurrentAgent(null);
    }
    
    public void get_info () {}   

    protected void onMouseClick (int type) {
        // The click type is dropped, so every click on the background is handled as an unmodified
        // click.
        super.onMouseClick(MouseClickTrigger.MOD_NONE);
    }

    public void saveAsXML(Writer theWriter) {
    }
}
