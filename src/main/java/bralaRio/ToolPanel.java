/*
 * Builds a one-column tool palette of image-backed ToolCheckBox agents and tracks which tool is
 * selected. The constructor loads one image per tool, waiting for them with a MediaTracker; if
 * loading fails or is interrupted it stops the substrate and returns with no tools added.
 * Otherwise it adds one ToolCheckBox per row, pairing a tool code with a trigger code, and selects
 * row 0. setCurrentTool and sendTrigger select a tool by calling point() on the agent in the
 * chosen row.
 */
package bralaRio;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

public class ToolPanel extends Agentsheet{
/**
 * Both hold byte codes from ToolCheckBox; the trigger code may instead be a Trigger constant
 * (WHACK or BROADCAST). They change only through the setters below.
 */
byte currentTriggerValue;
byte currentToolValue;
public static final String NONE = "NONE";
public static final String ARROW_TOOL = "ARROW_TOOL";
public static final String PENCIL_TOOL = "PENCIL_TOOL";
public static final String ERASER_TOOL = "ERASER_TOOL";
public static final String HAND_TOOL = "HAND_TOOL";
public static final String HAMMER_TOOL = "HAMMER_TOOL";
public static final String DRAWRECT_TOOL = "DRAW_RECT_TOOL";
public static final String ERASERECT_TOOL = "ERASE_RECT_TOOL";
public static final String QUESTION_MARK_TOOL = "QUESTION_MARK_TOOL";

	ToolPanel( AgentsheetsSubstrate s, int toolCount ) {
  
    super( toolCount, 1, 21, 20, 0, s );
        
    MediaTracker tracker = new MediaTracker( this );
        
        // Row order must match the switch at 700 and the name-to-row mapping in setCurrentTool.
        // toolCount must not exceed the nine entries here, or the loading loop indexes past the
        // array.
        String[] toolImageFiles = { "bralaRio/tool-arrow.gif",
                                "bralaRio/tool-pencil.gif",
                                "bralaRio/tool-eraser.gif",
                                "bralaRio/tool-hand.gif",
                                "bralaRio/tool-hammer.gif",
                                "bralaRio/tool-draw-rect.gif", 
                                "bralaRio/tool-erase-rect.gif", 
                                "bralaRio/tool-question-mark.gif", 
                                "bralaRio/tool-bucket.gif"
                                };
                        
        // These locals shadow the fields of the same name, so the fields are set only through the
        // setters called for row 0.
        int diedFlag = 0, currentToolValue = 0, currentTriggerValue = 0;
        Image[] toolImages = new Image[toolCount];

        // Set up an array for toolImages
        for( int i = 0; i < toolCount; i++ ) {
            toolImages[i] = ResLoader.loadImage( toolImageFiles[i], s );
            tracker.addImage( toolImages[i], i );            
        }

        // Load all the toolImages
        try {
            int i ; 
            // Makes at most ten passes. statusAll(true) also starts loading any image not yet
            // started. An image that keeps its ERRORED bit fails every pass, so i reaches 10.
            for( i=0; i<10 ; i++ ) {
                tracker.waitForAll();
                int checkValue = tracker.statusAll(true);
                // done once nothing has errored and nothing is still loading
                if( ( (checkValue & MediaTracker.ERRORED) == 0 ) &
                    ( (checkValue & MediaTracker.LOADING) == 0 ) ){
	                	break;
	            	}
            }

            if( i == 10 ) {
                System.out.println("died");    //$NON-NLS-1$
                diedFlag = 1;
            }
        }
        catch (InterruptedException e) {
            System.out.println( "yow" + e ); //$NON-NLS-1$
            diedFlag = 1;
            // Restores the interrupt flag cleared by catching the exception, so code higher up can
            // still see it.
            Thread.currentThread().interrupt();

        }

        // Stop if we have problems.
        if( diedFlag != 0 ) {
            // Returns before any agent is added, leaving the panel with no tools.
            s.stop();
            return;
        }

        // Loop through array creating a tool button for every image
        for ( int i = 0; i < toolCount; i++ ) {

	            // Most rows reuse the tool code as the trigger code. Row 4 triggers WHACK, and
	            // rows 5 and 6 both trigger BROADCAST.
	            switch( i ) {
	                case (0):   currentToolValue = ToolCheckBox.POINTTOOL;  currentTriggerValue = ToolCheckBox.POINTTOOL; break;
	                case (1):   currentToolValue = ToolCheckBox.DRAWTOOL;   currentTriggerValue = ToolCheckBox.DRAWTOOL; break;
	                case (2):   currentToolValue = ToolCheckBox.ERASETOOL;  currentTriggerValue = ToolCheckBox.ERASETOOL; break;
	                case (3):   currentToolValue = ToolCheckBox.OPERATEONTOOL;  currentTriggerValue = ToolCheckBox.OPERATEONTOOL; break;
	                case (4):   currentToolValue = ToolCheckBox.WHACKTOOL;  currentTriggerValue = Trigger.WHACK; break;
	                case (5):   currentToolValue = ToolCheckBox.DRAWRECTTOOL;currentTriggerValue = Trigger.BROADCAST; break;
	                case (6):   currentToolValue = ToolCheckBox.ERASERECTTOOL;currentTriggerValue = Trigger.BROADCAST; break;
	                case (7):   currentToolValue = ToolCheckBox.GETINFOTOOL;currentTriggerValue = ToolCheckBox.GETINFOTOOL; break;
	                case (8):   currentToolValue = ToolCheckBox.FILLCOLORTOOL;currentTriggerValue = ToolCheckBox.FILLCOLORTOOL; break;
	            }
	
	            ToolCheckBox a = new ToolCheckBox( toolImages[i], i, 0, this, (byte) currentTriggerValue, (byte) currentToolValue );
	            addAgent( i , 0, a);
	            // The first tool starts highlighted and selected, and its codes become the current
	            // tool and trigger values.
	            if ( i == 0 ) {
	                a.highlight = true;
	                setCurrentAgent(a);
	                setCurrentToolValue( (byte) currentToolValue );
	                setCurrentTriggerValue( (byte) currentTriggerValue);
	            }
            }      //end of for loop
	    }
    
	protected void mouseRightClicked( MouseEvent event ) {
	}  

	public void setCurrentTool( String tool ) {
    
    // Matches case-insensitively. The old selection is unhighlighted and repainted at its own
    // cell, then both codes become NOTOOL.
    if( tool == null || tool.equalsIgnoreCase( NONE ) ) {
        Agent t = getCurrentAgent();
        if ( t != null ) {
            t.highlight = false;
            t.paintAppearance(true, t.row, t.column);
        }
        setCurrentAgent(null);        
        setCurrentToolValue( ToolCheckBox.NOTOOL );
        setCurrentTriggerValue( ToolCheckBox.NOTOOL );
        return;
    }
	    
    // An unmatched name leaves r at 0 and selects the first row. For example, "pencil_tool" maps
    // to r = 1. The column is always 0.
    int r = 0, c = 0;
    	if(tool.equalsIgnoreCase( ARROW_TOOL ) )
        r = 0; 
    else if(tool.equalsIgnoreCase( PENCIL_TOOL ) )
        r = 1; 
    else if(tool.equalsIgnoreCase( ERASER_TOOL ) )
        r = 2; 
    else if(tool.equalsIgnoreCase( HAND_TOOL ) )
        r = 3; 
    else if(tool.equalsIgnoreCase( HAMMER_TOOL ) )
        r = 4; 
    else if(tool.equalsIgnoreCase( DRAWRECT_TOOL ) )
        r = 5; 
    else if(tool.equalsIgnoreCase( ERASERECT_TOOL) )
        r = 6; 
    else if(tool.equalsIgnoreCase( QUESTION_MARK_TOOL) )
        r = 7; 
       
    // Rejects a row that is beyond toolCount, such as row 7 when fewer than eight tools were
    // built.
    if( legalLocation( r, c ) ) {
        Agent t = agents[r][c].peek();
        if ( t instanceof ToolCheckBox ) {
            t.point();
            redrawInvalidRegion();
        }
    }
}

void sendTrigger( Trigger a ) {
  
  int r = a.triggerRow;
  int c = a.triggerColumn;

  // There is no bounds check here, so the trigger's row and column must name an existing cell.
  Agent t = agents[r][c].peek();

  // Only a non-drag trigger on a non-background agent points it. The redraw runs in every case.
  if( !(t instanceof BackgroundAgent) && ( !a.dragEvent ) )
    t.point();

  redrawInvalidRegion();
 }

 /** 
 *
 *  Returns the currentTriggerValue.
 */
byte getCurrentTriggerValue(){
	return currentTriggerValue;
    }

 /**
 *
 *  Sets the currentTriggerValue.
 */
void setCurrentTriggerValue( byte c ){
currentTriggerValue = c;
    }

 /**
 *
 *  Sets the currentToolValue.
 */
void setCurrentToolValue( byte n ){
currentToolValue = n;
    }

 /** 
 *
 *  Returns the currentToolValue.
 */
byte getCurrentToolValue(){
	return currentToolValue;
    }

}
