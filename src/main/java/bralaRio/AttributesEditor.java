/*
 * Shows the selected ActiveAgent's float attributes as AttributeView rows in a titled window and
 * writes user edits back to that agent. setCurrentAgent clears the views, builds new ones through
 * initAttributes and updateAttributes, resizes the window and sets its title and icon. Each view
 * reports spinner changes to propertyChange, which calls the agent's set. When there is no agent,
 * or the agent has no attributes, paint draws a centred italic message instead, and
 * calculateDefaultSize measures that message.
 */
package bralaRio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * An editor for a selected Agent's attributes table. This gives the observer
 * a visual feedback when something changes while running
 */


public class AttributesEditor 
  extends BasicAttributesEditor
  implements PropertyChangeListener {

  

  private static final String NO_ATTR_MSG = "  "+rsc.str("39")+"  ";
  private static final String NO_AGENT_MSG = "  "+rsc.str("40")+"  ";
  private static final Font FONT = new Font( "Dialog", Font.ITALIC, 12 );
  
  // Instance Variables
  private ActiveAgent _currentAgent;
  
  private Image _frameImage;
  
  /** Constructor... */
  public AttributesEditor( ActiveAgent a ) {
    super();
    setCurrentAgent(a);
        byte[] imageData = new byte[0];
    _frameImage = Toolkit.getDefaultToolkit().createImage( imageData );
    setIconImage( _frameImage );
  }

    /**
     * This editor listens to every added view, so a spinner edit reaches propertyChange and is
     * written into the current agent.
     */
    public AttributeView addAttribute( String name, float value ) {
	AttributeView view = super.addAttribute(name,value);
	view.addPropertyChangeListener(this);
	return view;
    }
    public AttributeView removeAttribute( String name ) {
	AttributeView view = super.removeAttribute(name);
	// The listener is removed only when the superclass returned a view for that name.
	if ( view != null ) view.removePropertyChangeListener(this);
	return view;
    }

  /**
   * Update the GUI for the selected agent
   */
  public void setCurrentAgent( ActiveAgent a ) {
    // stopUpdate runs before the agent is swapped and the views are cleared, and startUpdate runs
    // only after the new views and window size are set.
    stopUpdate();
    _currentAgent = a;
    clear();
    if ( _currentAgent != null ) {
      // Change the title
      setTitle( rsc.strf("32",
			 new Object[] {
			   NameMapper.decode(_currentAgent.getClass().getName())
			  ,String.valueOf(_currentAgent.hashCode())
			 }
			)
		);
      // Add some attributes
      if (initAttributes() > 0) {
	  // With views present, pack sizes the window to them; otherwise the window holds only the
	  // painted message, so calculateDefaultSize supplies the size.
	  pack();
      } else {
	  setSize( calculateDefaultSize() );
      }
      // Set the icon
      setIconImage( Agent.allDepictions[_currentAgent.getCurrentDepiction()] );
    } else {
      // Change the title
      setTitle( rsc.str("33") );
      // Restore the original icon image
      setIconImage(_frameImage);
      setSize( calculateDefaultSize() );
    }
    startUpdate();
    validate();
    repaint();
  }

  //--- METHODS FROM java.awt.Container SUPERCLASS ------------------------------------------------

  public void paint( Graphics g ) {
    super.paint(g);
    Dimension size = getSize();
    FontMetrics fm = g.getFontMetrics( FONT );
    Insets insets = getInsets();
    // Assign the font metrics the size of the bounding rectangle
    int height = fm.getMaxAscent();
    // v centres the text height in the inner area: a height of 200 with insets 20 and 5 and an
    // ascent of 12 gives (200-20-5-12)/2 = 81, and the baseline is drawn at 81+6 = 87 after the
    // translate.
    int v = (size.height - insets.top - insets.bottom - height) / 2;
    g.setFont( FONT );
    g.setColor( Color.blue );
    String msg;
    g.translate(insets.left,insets.top);
    if ( _currentAgent == null ) {
      msg = NO_AGENT_MSG;
      int width = fm.stringWidth(msg);
      int h = (size.width - insets.left - insets.right - width) / 2;
      g.drawString( msg, h, v + (height/2) );
    } else if ( getAttributesCount() == 0 ) {
      msg = NO_ATTR_MSG;
      int width = fm.stringWidth(msg);
      int h = (size.width - insets.left - insets.right - width) / 2;
      g.drawString( msg, h, v + (height/2) );
    }
  }

  protected Dimension calculateDefaultSize() {
      // A throwaway frame with addNotify supplies a Graphics for font metrics; if none is
      // returned, the size stays 0 by 0, otherwise each side is raised to at least DEFAULT_SIZE.
      Frame frame = new Frame();
      frame.addNotify();
      Graphics g = frame.getGraphics();
      int width = 0;
      int height = 0;
      Insets insets = getInsets();
      if ( g != null ) {
	  String msg;
	  FontMetrics fm = g.getFontMetrics( FONT );
	  height = fm.getMaxAscent() + insets.top + insets.bottom;
	  if ( _currentAgent == null ) {
	      msg = NO_AGENT_MSG;
	      width = fm.stringWidth(msg) + insets.left + insets.right;
	  } else {
	      msg = NO_ATTR_MSG;
	      width = fm.stringWidth(msg) + insets.left + insets.right;	    
	  }
	  if ( width < DEFAULT_SIZE.width ) 
	      width = DEFAULT_SIZE.width;
	  if ( height < DEFAULT_SIZE.height ) 
	      height = DEFAULT_SIZE.height;
	  g.dispose();
      }
      frame.removeNotify();
      return new Dimension( width, height );
  }

    // Interface: PropertyChangeListener

    public void propertyChange( PropertyChangeEvent e ) {
	String name = e.getPropertyName();
	// The property name is the attribute name, because AttributeView fires with its label name;
	// the cast needs a Double, and _currentAgent must not be null here.
	Double value = (Double)e.getNewValue();
	_currentAgent.set( name, (float)value.doubleValue() );
    }
    
    // Subclassing
    
    protected float getAttributeUpdate( String attr ) {
	return _currentAgent.getMyFloatAttribute(attr);
    }
    
    protected int initAttributes() {
	if ( _currentAgent != null ) {
	    updateAttributes();
	    return _attributes.size();
	} else
	    return 0;
    }
    
    protected void updateAttributes() {
	if ( _currentAgent != null ) {
	    Hashtable attributes_copy;
	    synchronized( this ) {
		// Only the table clone is taken under the lock; attributes missing from this snapshot get
		// new views, and existing ones are left to super.updateAttributes.
		attributes_copy = (Hashtable)_attributes.clone();
	    }
	    Hashtable attributesTable = _currentAgent.getAttributesTable();
	    // Adding all the new attributes
	    String name;
	    for ( Enumeration names = attributesTable.keys(); names.hasMoreElements(); ) {
		name = (String) names.nextElement();
		if ( attributes_copy.get( name ) == null ) {
		    Attribute a = (Attribute) attributesTable.get(name);
		    addAttribute( a.getIdentifier(), a.getFloatval() );
		}
	    }
	    super.updateAttributes();
	}
    }
}
