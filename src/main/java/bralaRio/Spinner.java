package bralaRio;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.NumberFormat;

/**
 * A number field with up/down buttons. The value is an unbounded double, and changes are reported
 * as "Spinner.value".
 */
public class Spinner extends Panel implements ActionListener, KeyListener {

	private TextField _valueField;
	private ImageButton _incButton;
	private ImageButton _decButton;
	
	static private final Image _ARROW_UP_IMAGE;
	static {
		_ARROW_UP_IMAGE = ResLoader.loadImageFully( "arrow-up.gif", null );
	}

	static private final Image _ARROW_DOWN_IMAGE;
	static {
		_ARROW_DOWN_IMAGE = ResLoader.loadImageFully( "arrow-down.gif", null );
	}
	//value of this thing
	private double _currentValue;

	//formatting issues
	private static final NumberFormat _numFormat;
	static {
		_numFormat = NumberFormat.getInstance();
		// Grouping is off and at most 4 fraction digits are shown, so the text can be read back by
		// Double.valueOf in keyReleased. Example: 12345.678912 shows as "12345.6789".
		_numFormat.setMaximumFractionDigits( 4 );
		_numFormat.setGroupingUsed( false );
	}
	
	//stuff for notifying others
	private PropertyChangeSupport _pcs = new PropertyChangeSupport( this );

	public Spinner(double startingValue) {
		setBackground( Color.lightGray );
		setLayout( new GridBagLayout() );
		final GridBagConstraints gbc = new GridBagConstraints();

		// create the value field
		_currentValue = startingValue;
		// The starting value is stored and shown without any notification.
		String valueString = _numFormat.format( startingValue );
		_valueField = new TextField( valueString );
		_valueField.addKeyListener( this );
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The field spans columns 0 to 2 and takes all extra width (weightx 100). Columns 3 and 4
		// are empty, so the buttons follow the field directly.
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.weightx = 100;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.EAST;
		add( _valueField, gbc );

		// build up the up/down buttons
		Container incDecPanel = new Panel();
		gbc.gridx = 5;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		add( incDecPanel, gbc );

		incDecPanel.setLayout( new GridLayout( 2, 1 ) );

		// up button
		_incButton = new ImageButton( _ARROW_UP_IMAGE );
		_incButton.addActionListener( this );
		incDecPanel.add( _incButton );

		// down button
		_decButton = new ImageButton( _ARROW_DOWN_IMAGE );
		_decButton.addActionListener( this );
		incDecPanel.add( _decButton );
	}

	//------------------------------------------------------------------------
	// Value access
	//------------------------------------------------------------------------
	
	/**
	 * Gets the current value of the Spinner.
	 */
	public double getValue() { return _currentValue; }
	
	/**
	 * Sets the current value of the Spinner.
	 * Update the textfield and make notification of the change.
	 * @param newValue
	 */
	public void setValue( double newValue ) {
		// There is no range check. PropertyChangeSupport only notifies listeners when the old and
		// new Doubles differ.
		final double oldValue = _currentValue;
		_currentValue = newValue;
		
		final String valueString = _numFormat.format( newValue );
		_valueField.setText( valueString );
		_valueField.setCaretPosition( valueString.length() );
		
		_pcs.firePropertyChange( "Spinner.value", new Double( oldValue ), new Double( newValue ) );
	}
	
	/**
	 * Sets the current value of the Spinner, but don't make notification of the change.
	 * Only change the textfield's text and move the caret to its end.
	 * @param newValue
	 */
	public void setValue_NoNotify( double newValue ) {
		// Listeners are not told. A caller mirroring another control can use this without causing
		// a new "Spinner.value" event.
		_currentValue = newValue;
		String valueString = _numFormat.format( newValue );
		_valueField.setText( valueString );
		_valueField.setCaretPosition( valueString.length() );
	}
  
	/**
	 * Increment the spinner's value.
	 */
	public void incrementValue() {
		// Steps to the next whole number above. For example, 2.3 goes to 3, 2.0 to 3, and -2.5 to
		// -1.
		setValue( Math.floor( _currentValue + 1 ) );
	}
	
	/**
	 * Decrement the spinner's value.
	 */
	public void decrementValue() {
		// Steps to the next whole number below. For example, 2.3 goes to 2, 2.0 to 1, and -2.5 to
		// -3.
		setValue( Math.ceil( _currentValue - 1 ) );
	}
	
  /**
   * Enables or disables the Spinner.
   */
  public void setEnabled( final boolean enable ) {
    // Only the three children change state. The panel's own enabled flag is left unchanged.
    _valueField.setEnabled( enable );
	  _incButton.setEnabled( enable );
    _decButton.setEnabled( enable );
  }

	/**
	 * Sets the foreground color of the text field.
	 */
	public void setTextForeground( Color color ) {
		_valueField.setForeground( color );
	}

	/**
	 * Gets a size appropriate for the spinner.
	 */
	public Dimension getPreferredSize() {
		return new Dimension( 130, 30 );
	}

	/**
	 * Respond to action messages.
	 * @param event
	 */
	public void actionPerformed( final java.awt.event.ActionEvent event ) {
		Object o = event.getSource();
	
		if ( o == _incButton ) {
			incrementValue();
		}else if( o == _decButton ) {
			decrementValue();
		}

	  // Focus goes back to the field so the arrow keys keep working after a button click.
	  _valueField.requestFocus();
	}

	/********************************
	 * We implement KeyListener functions because
	 * we need to respond to key strokes in the value field.
	 * 
	 * keyPressed and keyReleased are implemented.  keyTyped is not used.
	 */

	public void keyPressed( final KeyEvent event ) {
		switch( event.getKeyCode() ) {
			case KeyEvent.VK_UP :
				incrementValue();
				// The key is consumed so the field does not also act on it.
				event.consume();
				break;

			case KeyEvent.VK_DOWN :
				decrementValue();
				event.consume();
				break;
				
			default :
				break;
		}
	}

	/*******
	 * When the key is released, we attempt to set the currrent value of the spinner to what the
	 * user might have entered in the field.  If the text isn't a number, parsing throws an
	 * exception.  This exception indicates that even though the text field contains some info
	 * we won't consider that the users given us a new value.
	 */
	public void keyReleased( final KeyEvent event ) {
		// The text is re-read only after keys that can edit a number. Arrow keys already update
		// the value in keyPressed.
		switch( event.getKeyCode() ) {
			case KeyEvent.VK_BACK_SPACE :
			case KeyEvent.VK_DELETE :
			case KeyEvent.VK_0 :
			case KeyEvent.VK_1 :
			case KeyEvent.VK_2 :
			case KeyEvent.VK_3 :
			case KeyEvent.VK_4 :
			case KeyEvent.VK_5 :
			case KeyEvent.VK_6 :
			case KeyEvent.VK_7 :
			case KeyEvent.VK_8 :
			case KeyEvent.VK_9 :				
			case KeyEvent.VK_PERIOD :				
			case KeyEvent.VK_MINUS :
			case KeyEvent.VK_NUMPAD0 :
			case KeyEvent.VK_NUMPAD1 :
			case KeyEvent.VK_NUMPAD2 :
			case KeyEvent.VK_NUMPAD3 :
			case KeyEvent.VK_NUMPAD4 :
			case KeyEvent.VK_NUMPAD5 :
			case KeyEvent.VK_NUMPAD6 :
			case KeyEvent.VK_NUMPAD7 :
			case KeyEvent.VK_NUMPAD8 :
			case KeyEvent.VK_NUMPAD9 :
			case KeyEvent.VK_DECIMAL :
			case KeyEvent.VK_SUBTRACT :
				try {
					final double oldValue = _currentValue;
					// Empty or partial text such as "-" throws here. The last good value is then
					// kept, even though it no longer matches the field.
					_currentValue = Double.valueOf( _valueField.getText() ).doubleValue();
					_pcs.firePropertyChange( "Spinner.value", new Double( oldValue ), new Double( _currentValue ) );
				} catch( NumberFormatException nfe ) {}
				break;
			
			default :
				break;
		}
	}
	
	public void keyTyped( final KeyEvent event ) {}

	/*******
	 *  Spinner objects need to notify others when its value has changed.
	 * This section of code
	 * allows others to listen in....			
	 */	
	public void addPropertyChangeListener( PropertyChangeListener l ) {
		_pcs.addPropertyChangeListener( l );
	}
	
	/******
	 *  Remove a runtime PropertyChangeListener that was added from above routine.
	 * 
	 * @param l
	 */
	public void removePropertyChangeListener( PropertyChangeListener l ) {
		_pcs.removePropertyChangeListener( l );
	}
}
