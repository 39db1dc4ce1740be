/*
 * Shows the simulation's properties as editable attribute views, paints a centered message when
 * there are none, and writes every edit back to the simulation. updateAttributes adds a view for
 * each simulation property that is missing from _attributes, then lets the base class refresh the
 * values, which it reads through getAttributeUpdate. Each view added through addProperty has this
 * editor registered as its listener, so propertyChange forwards the new value to the simulation as
 * a float.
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

public class SimPropertiesEditor extends BasicAttributesEditor implements PropertyChangeListener {
	/**
	 * The spaces on both sides give padding when the message width is measured and when it is
	 * drawn.
	 */
	private static final String NO_PROPS_MSG = "  " + rsc.str("38") + "  ";
	private static final Font FONT = new Font("Dialog", Font.ITALIC, 12);
	private AgentsheetsSubstrate _simulation;
  
	public SimPropertiesEditor(AgentsheetsSubstrate simulation) {
		setTitle(rsc.str("34"));
		_simulation = simulation;
		initProperties();
		
        // empty icon
        final byte[] NULL_ICON = {};
        // The image is built from an empty byte array, which leaves the window with a blank icon.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image iconImage = toolkit.createImage(NULL_ICON);
        setIconImage(iconImage);

	}
	
	/**
	 * Registering as a listener is what lets edits in the view reach the simulation through
	 * propertyChange.
	 */
	public void addProperty(String id, float value) {
		AttributeView view = addAttribute(id, value);
		view.addPropertyChangeListener(this);
	}
	
	/**
	 * A view that is not found comes back as null and is skipped, so removing an unknown property
	 * does nothing.
	 */
	public void removeProperty(String property) {
		AttributeView view = removeAttribute(property);
		if ( view != null ) {
			view.removePropertyChangeListener(this);
		}
	}
	
	public void paint(Graphics g) {
    	super.paint(g);
    	// The message is drawn only when no attributes exist, on top of whatever super.paint drew.
    	if (getAttributesCount() == 0) {
    		Dimension size = getSize();
    		FontMetrics fontMetrics = g.getFontMetrics(FONT);
    		Insets insets = getInsets();
    		int w = fontMetrics.stringWidth(NO_PROPS_MSG);
    		int h = fontMetrics.getMaxAscent();
    		// x and y center the message within the insets. For example, with a width of 200,
    		// insets of 0 and a message 100 wide, x is 50.
    		int x = (size.width-insets.left-insets.right-w)/2;
    		int y = (size.height-insets.top-insets.bottom-h)/2;
    		g.setFont(FONT);
    		g.setColor(Color.blue);
    	    // Translating by the insets moves the origin to the inset corner, and adding h/2
    	    // places the baseline at the vertical center.
    	    g.translate(insets.left, insets.top);
    	    g.drawString(NO_PROPS_MSG, x, y+(h/2));
    	}
	}
	
    /**
     * The frame's native peer is created only to get a Graphics object for measuring the message,
     * and it is released afterwards.
     */
    protected Dimension calculateDefaultSize() {
    	int width = 0;
    	int height = 0;
    	// a temporary frame provides the graphics used to measure the message
    	Frame frame = new Frame();
    	frame.addNotify();
    	Graphics g = frame.getGraphics();
    	final int PAD = 2;
    	Insets insets = getInsets();
    	// If no Graphics object is available, the size returned is 0 by 0.
    	if ( g != null ) {
    		FontMetrics fontMetrics = g.getFontMetrics(FONT);
    		width = fontMetrics.stringWidth(NO_PROPS_MSG)+insets.left+insets.right+2*PAD;
    		height = fontMetrics.getMaxAscent()+insets.top+insets.bottom;
    		// The measured size never drops below DEFAULT_SIZE in either dimension.
    		if ( width < DEFAULT_SIZE.width ) {
				width = DEFAULT_SIZE.width;
    		}
    		if ( height < DEFAULT_SIZE.height ) {
				height = DEFAULT_SIZE.height;
    		}
    		g.dispose();
    	}
    	frame.removeNotify();
    	return new Dimension(width, height);
    }
   
	/******************************
	* PROPERTY CHANGE BEHAVIOR *
	******************************/
   
    public void propertyChange(PropertyChangeEvent event) {
    	String property = event.getPropertyName();
    	// This cast assumes every attribute view sends its new value as a Double.
    	Double doubleval = (Double) event.getNewValue();
    	_simulation.setProperty(property, (float) doubleval.doubleValue());
    }
	
	/**********************************
	* ATTRIBUTES VALUE SYNCHRONIZATION *
	**********************************/
	
	protected float getAttributeUpdate(String id) {
		// The base class uses this method to read the simulation's current value for each
		// attribute.
		return _simulation.getProperty(id);
	}

    /**
     * Returns the number of attributes after synchronization, and initAttributes returns this same
     * count.
     */
    private int initProperties() {
        updateAttributes();
    	return _attributes.size();
    }
  
	protected int initAttributes() {
		return initProperties();
	}
	
	protected void updateAttributes() {
		Hashtable attributes = null;
		synchronized(this) {
			// avoids concurrent access
			attributes = (Hashtable) _attributes.clone();
		}
		// Only simulation properties that have no view in the copied table get a new view.
		// Attributes that are missing from the simulation are not removed here.
		Hashtable simProperties = _simulation.getPropertiesTable();
		Enumeration properties = simProperties.keys();
		while ( properties.hasMoreElements() ) {
			String simPropertyName = (String) properties.nextElement();
			Object attribute = attributes.get(simPropertyName);
			if ( attribute == null ) {
				Attribute simProperty = (Attribute) simProperties.get(simPropertyName);
				String id = simProperty.getIdentifier();
				float value = simProperty.getFloatval();
				addProperty(id, value);
			}
		}
		// Called after the missing properties are added, so the base class refresh also covers the
		// new views.
		super.updateAttributes();
	}
}
