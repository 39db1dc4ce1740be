/*
 * A grid cell in a tool palette that draws a tool image and, when pointed at, makes its tool and
 * trigger values current on the owning ToolPanel; drawing resets the change flags.
 */
package bralaRio;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

class ToolCheckBox extends Agent{
	byte triggerValue;
  byte toolValue;
  Image toolDepiction;

  /**
   * These constants reuse the Trigger codes, so a tool value and its trigger value can coincide.
   */
  public static final byte NOTOOL = Trigger.NONE;
  public static final byte POINTTOOL = Trigger.POINT;
  public static final byte DRAWTOOL = Trigger.DRAW;
  public static final byte ERASETOOL = Trigger.ERASE;
  public static final byte GETINFOTOOL = Trigger.GETINFO;
  public static final byte OPERATEONTOOL = Trigger.OPERATEON;
  public static final byte DRAWRECTTOOL = Trigger.DRAWRECT;
  public static final byte ERASERECTTOOL = Trigger.ERASERECT;
  public static final byte FILLCOLORTOOL = Trigger.FILLCOLOR;
  /**
   * WHACKTOOL is a literal with no Trigger counterpart.
   */
  public static final byte WHACKTOOL = 9;
      
	ToolCheckBox( Image tDepiction, int tRow, int tColumn, Agentsheet tSheet, byte tTrigger, byte tToolValue )
	{
  	super( tRow, tColumn, tSheet);
    triggerValue = tTrigger;
    toolValue = tToolValue;
    toolDepiction = tDepiction;
	}


	public void drawDepiction(Graphics g, Point upperLeftCorner){
		int gridOffset = theSheet.gridOffset;
		int gridWidth = theSheet.gridWidth;
		int gridHeight = theSheet.gridHeight;
		// A gridOffset of 4 insets the image by 2 pixels within the highlight.
		int tinyGridOffset = gridOffset/2;
		this.drawHighlight( g, gridWidth+gridOffset, gridHeight+gridOffset, upperLeftCorner );    	
      g.drawImage( toolDepiction, upperLeftCorner.x+tinyGridOffset, upperLeftCorner.y+tinyGridOffset, theSheet.container );
      changedDepiction = false;
    	changedColor = false;
    }

  public void point(){
  	super.point();
  	// The owning sheet must be a ToolPanel, or this cast throws ClassCastException.
  	ToolPanel theSheet = (ToolPanel) this.theSheet;
  	theSheet.setCurrentToolValue( toolValue );
  	theSheet.setCurrentTriggerValue( triggerValue );
  } 
    
  /**
   * Only the trigger can change after construction; toolValue stays fixed.
   */
  public void setTriggerValue( byte value ){
  	triggerValue = value;
  }
  	
  public byte getTriggerValue(){
  	return triggerValue;
  }
  public byte getToolValue(){
  	return toolValue;
  }
	
}
