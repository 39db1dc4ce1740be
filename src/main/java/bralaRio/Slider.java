package bralaRio;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Canvas slider drawn from a track image and a knob image. The value always stays within [min,
 * max], and every change is reported as a "slider.value" property change.
 */
public class Slider extends Canvas implements MouseListener, MouseMotionListener {

	// image resources
	private static final Image _TRACK_IMAGE =	// the image for the slider track
			ResLoader.loadImageFully( "bralaRio/slider-track.gif", AgentsheetsSubstrate.getInstance() ); 
	private static final Image _KNOB_IMAGE =  // the image for the slider knob
			ResLoader.loadImageFully( "bralaRio/slider-knob.gif", AgentsheetsSubstrate.getInstance() ); 
	/**
	 * Sizes are read once, when the class loads, and shared by every slider. A missing image gives
	 * 0 x 0.
	 */
	private static final Dimension _TRACK_SIZE = getImageSize( _TRACK_IMAGE ); // size of the track image
	private static final Dimension _KNOB_SIZE = getImageSize( _KNOB_IMAGE ); // size of the knob image
	
	// attributes
	private double _min; // min value for this slider
	private double _max; // max value for this slider
	private double _value; // current value for this slider
	
	// implementation
	private Image _imageBuffer; // an image used for double buffering the drawing of the slider
	private PropertyChangeSupport _pcs = new PropertyChangeSupport( this ); // supports the registration of "value" listeners

	//------------------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------------------

	/**
	 * Creates a new slider with a min of 0, max of 100, and an initial value of 50.
	 */
	public Slider() {
		this( 0.0, 100.0, 50.0 );
	}

	/**
	 * Creates a new slider with a min and max, and an initial value that is halfway between max and min.
	 */
	public Slider( double min, double max ) {
		this( min, max, (min + max) / 2.0 );
	}

	/**
	 * Creates a new slider with specified min, max, and initial value.
	 */
	public Slider( double min, double max, double value ) {
		// min should not be greater than max
		if ( min > max ) {
			// min == max is accepted. The knob is then always drawn at x 0, because 0/0 gives NaN
			// and casting NaN to int gives 0.
			final String s = "min > max (" + min + " > " + max + ")";
			throw new IllegalArgumentException( s );
		}
		// adjust value if necessary
		if ( value < min ) {
			// An out-of-range initial value is clamped rather than rejected.
			value = min;
		}
		if ( value > max ) {
			value = max;
		}
		_min = min;
		_max = max;
		_value = value;
		installMouseListeners();
	}

	//------------------------------------------------------------------------
	// Value access
	//------------------------------------------------------------------------

	/**
	 * Gets the slider's current value.
	 */
	public synchronized double getValue() { return _value; }

	/**
	 * Sets the slider's current value.
	 */
	public synchronized void setValue( double newValue ) {
		// adjust newValue if necessary
		if ( newValue < _min ) {
			newValue = _min;
		}
		if ( newValue > _max ) {
			newValue = _max;
		}
		// value changed?
		final double oldValue = _value;
		// Bit patterns are compared instead of using ==. This makes repeated NaN count as
		// unchanged, while 0.0 to -0.0 counts as a change.
		if ( Double.doubleToLongBits( oldValue ) != Double.doubleToLongBits( newValue ) ) {
			// update instance variable
			_value = newValue;
			// redraw the knob, in the new position
			updateKnobPosition();
			// notify other that our value has changed
			firePropertyChange( oldValue, newValue );
		}
	}

	//------------------------------------------------------------------------
	// Property change listeners
	//------------------------------------------------------------------------

	/**
	 * Adds a listener for the "slider.value" property.
	 */
	public void addPropertyChangeListener( PropertyChangeListener listener ) {
		_pcs.addPropertyChangeListener( listener );
	}

	/**
	 * Removes a listener for the "slider.value" property.
	 */
	public void removePropertyChangeListener( PropertyChangeListener listener ) {
		_pcs.removePropertyChangeListener( listener );
	}

	/**
	 * Notifies all listeners that the "slider.value" property has changed.
	 */
    private void firePropertyChange( final double oldValue, final double newValue ) {
    	// Listeners are registered for all properties, so they must check this name themselves.
    	final String s = "slider.value";
    	final Double old = new Double( oldValue );
    	final Double value = new Double( newValue );
    	_pcs.firePropertyChange( s, old, value );
    }
	
	//------------------------------------------------------------------------
	// Sizes
	//------------------------------------------------------------------------

	/**
	 * Gets the preferred size of the slider.
	 * Overridden here to return the size of the track image.
	 * @return the preferred size.
	 * @see #getMinimumSize
	 * @see #getMaximumSize
	 */
	public Dimension getPreferredSize() {
		// The shared static Dimension is returned, so callers must not modify it.
		return _TRACK_SIZE;
	}

	/**
	 * Gets the minimum size of the slider.
	 * Overridden here to return the size of the track image.
	 * @return the minimum size.
	 * @see #getPreferredSize
	 * @see #getMaximumSize
	 */
	public Dimension getMinimumSize() {
		return _TRACK_SIZE;
	}	

	/**
	 * Gets the maximum size of the slider.
	 * Overridden here to return the size of the track image.
	 * @return the maximum size.
	 * @see #getMinimumSize
	 * @see #getPreferredSize
	 */
	public Dimension getMaximumSize() {
		return _TRACK_SIZE;
	}

	//------------------------------------------------------------------------
	// Painting
	//------------------------------------------------------------------------

	/**
	 * Updates the slider.
	 * Overridden here to do double buffering.
	 * @see java.awt.Component#update(Graphics g)
	 */
	public void update( final Graphics graphics ) {
		// Skipping the default clear-to-background avoids flicker. The buffer covers the whole
		// track, so nothing stale shows through.
		paint( graphics );
	}

	/**
	 * Paints this slider.
	 * Overridden here to do double buffering.
	 * @see java.awt.Component#paint(Graphics g)
	 */
	public void paint( final Graphics graphics ) {
		// The buffer is created lazily because createImage returns null until the component is
		// displayable.
		if ( _imageBuffer == null ) {
			initializeImageBuffer();
		}
		graphics.drawImage( _imageBuffer, 0, 0, this );
	}

	/**
	 * Initializes the image buffer used for double buffering.
	 */
	private void initializeImageBuffer() {
		// create image buffer
		_imageBuffer = createImage( _TRACK_SIZE.width, _TRACK_SIZE.height );

		// get a graphics object from the image buffer
		final Graphics graphics = _imageBuffer.getGraphics(); 

		// paint the background and knob into the image buffer
		paintTrack( graphics );
		// The knob is drawn after the track so it sits on top.
		paintKnob( graphics );

		// cleanup the graphics object
		graphics.dispose();
	}

	/**
	 * Paints the track into the image buffer.
	 * @param graphics the graphics object for the image buffer
	 */
	private void paintTrack( final Graphics graphics ) {
		if ( _TRACK_IMAGE != null ) {
			graphics.drawImage( _TRACK_IMAGE, 0, 0, this );
		}
	}

	/**
	 * Paints the knob into the image buffer to match the current value.
	 * @param graphics the graphics object for the image buffer
	 */
	private void paintKnob( final Graphics graphics ) {
		if ( _KNOB_IMAGE != null ) {
			// The knob's left edge moves over track width minus knob width. Example: track 200,
			// knob 20, range 0..100, value 50 gives 0.5 * 180 = 90.
			final int size = (_TRACK_SIZE.width - _KNOB_SIZE.width);
			final int factor = (int)((_value - _min) / (_max - _min) * size);
			graphics.drawImage( _KNOB_IMAGE, factor, 0, this );
		}
	}

	//------------------------------------------------------------------------
	// Mouse event handling
	//------------------------------------------------------------------------

	/**
	 * Installs mouse listeners needed to handle user interaction with the slider.
	 */	
	private void installMouseListeners() {
		addMouseListener( this );
		addMouseMotionListener( this );
	}

	/**
	 * Invoked when a mouse button is pressed on the slider.
	 */
	public void mousePressed( final MouseEvent event ) {
		// A press anywhere on the track jumps the knob to that spot, without dragging.
		final int x = event.getX();
		final double value = getValueForKnobPosition( x );
		setValue( value );
	}
	
	/**
	 * Invoked when a mouse button is released.
	 * Do nothing.
	 */
	public void mouseReleased( final MouseEvent event ) {}

	/**
	 * Invoked when a mouse button is clicked.
	 * Do nothing.
	 */
	public void mouseClicked( final MouseEvent event ) {}

	/**
	 * Invoked when the mouse enters this component.
	 * Do nothing.
	 */
	public void mouseEntered( final MouseEvent event ) {}
	
	/**
	 * Invoked when the mouse leaves this component.
	 * Do nothing.
	 */
	public void mouseExited( final MouseEvent event ) {}

	/**
	 * Invoked when the mouse has been moved.
	 * Do nothing.
	 */
	public void mouseMoved( final MouseEvent event ) {}

	/**
	 * Invoked when the mouse is dragged.
	 * Update the slider's value to match the current mouse position.
	 */
	public void mouseDragged( final MouseEvent event ) {
		final int x = event.getX();
		final double value = getValueForKnobPosition( x );
		setValue( value );
	}

	//------------------------------------------------------------------------
	// Utilities
	//------------------------------------------------------------------------

	/**
	 * Updates the position of the knob to match the current value.
	 */
	private void updateKnobPosition() {
		// repaint the image buffer
		if ( _imageBuffer != null ) {
			// Before the first paint there is no buffer, so only the value changes and the first
			// paint draws it. The track is redrawn first to erase the old knob.
			final Graphics graphics = _imageBuffer.getGraphics();
			paintTrack( graphics );
			paintKnob( graphics );
			graphics.dispose();
			// repaint leads to update, which copies the refreshed buffer to the screen.
			repaint();
		}
	}
	
	/**
	 * Gets the value that matches a specified x position for the knob.
	 * @param x the knob's position (an x coordinate)
	 */
	private double getValueForKnobPosition( int x ) {
		// The mouse x is treated as the knob's centre, which keeps this the inverse of paintKnob.
		// Example: track 200, knob 20 gives xMin 10, xMax 190. x = 100 maps to 0 + 90 * 100 / 180
		// = 50, and paintKnob puts that knob's left edge at 90.
		final int knobCenter = _KNOB_SIZE.width / 2;
		final int xMin = knobCenter;
		final int xMax = _TRACK_SIZE.width - knobCenter;

		// "pin" the mouse's position to the axis defined by the track
		if ( x < xMin ) {
			x = xMin;
		} else if ( x > xMax ) {
			x = xMax;
		}
		
		// The result is between _min and _max because x was pinned first.
		return _min + ( (double)( x - xMin ) * ( _max - _min ) / (xMax - xMin ) );
	}
	
	/**
	 * Gets the size of an image.
	 * @param image the image
	 * @return the size, 0 x 0 if the image is null
	 */
	private static Dimension getImageSize( final Image image ) {
		if ( image == null ) {
			return new Dimension( 0, 0 );
		}
		else {
			return new Dimension( image.getWidth( null ), image.getHeight( null ) );
		}
	}
}
