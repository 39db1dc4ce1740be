/*
 * A gallery that lays out a list of colours as agents, row by row, and tracks which colour is
 * picked. The first colour starts highlighted and current. A later click on a colour agent makes
 * that agent's colour current.
 */
package bralaRio;

import java.awt.Color;

public class ColorPalette extends AgentsheetsGallery {

	Color          currentColor;

	public ColorPalette(int rows, int columns,
	                    int width, int height,
	                    AgentsheetsSubstrate agentsheets,
	                    Color[] c, int color_count) {
	
		super(rows, columns, width, height, agentsheets);
		placeColor(c, color_count);
	}

	public void placeColor(Color[] c, int color_count) {
		int row = 0, col = 0;
		for (int i = 0; i < color_count; ++i) {
			// Wraps at the column count: with 4 columns, colour index 5 lands at row 1, column 1.
			if (col == columns) {
				col = 0;
				++row;
			}
			Agent a = new Agent(row, col, this);
			a.currentColor = c[i];
			addAgent(row, col, a);
			if (i == 0) {
				a.highlight = true;
				currentColor = c[i];
				setCurrentAgent(a);
			}
			++col;
		}
	}

	/**
	 *  This function receives the triggered event from Agentsheet.
	 *  It points at the clicked color agent and makes its color
	 *  the current color.
	 */
	void sendTrigger (Trigger t) {
		int triggerRow = t.triggerRow;
		int triggerColumn = t.triggerColumn;

		Agent agent = agents[triggerRow][triggerColumn].peek();

		// Background cells and drags leave the current colour unchanged.
		if (!((agent instanceof BackgroundAgent) || t.dragEvent)) {
			agent.point();
			currentColor = currentAgent.getColor();
		}
	}

	public Color getcurrentColor() { return currentColor; }
}
