package bralaRio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/***********************************************************************
 *                                                                     *
 * Class:          AttributeView                                       *
 * Description:                                                        *
 *                                                                     *
 *   A panel that shows the name of a single attribute next to a       *
 *   Spinner holding its value.                                        *
 *                                                                     *
 ***********************************************************************/
public class AttributeView extends Panel implements PropertyChangeListener { 

    // Style
    private static final Color BGCOLOR = Color.lightGray;
    private static final String INDENT = "  ";

    // UI components
    private Label _nameLabel;
    private Spinner _valueField;

    private long _lastUpdate = -1;
    private PropertyChangeSupport pcs;
    
    public AttributeView( String name, double value ) {
	super();
	pcs = new PropertyChangeSupport(this);
	setBackground( BGCOLOR );
	setLayout( new BorderLayout() );	
	_nameLabel = new Label( INDENT+name );
	add( _nameLabel, BorderLayout.WEST );
	_valueField = new Spinner( value );
	add( _valueField, BorderLayout.CENTER );
	_valueField.addPropertyChangeListener( this );
    }

    /**
     * Get the name of this attribute (without the indentation)
     */
    public String getName() {
	return _nameLabel.getText().trim() ;
    }
    public void setName( String n ) {
	_nameLabel.setText( INDENT+n );
    }

    /** 
     * Get the value of this attribute 
     */
    public synchronized double getValue() {
	return _valueField.getValue();
    }
    public synchronized void setValue( double value ) {
	_valueField.setValue(value);
    }
    /**
     * Show a value changed from outside without notifying listeners;
     * changed values are drawn in red until an unchanged update comes
     * at least a second later
     */
    public synchronized void updateValue(double value) {
	if ( _valueField.getValue() != value ) {
	    _lastUpdate = System.currentTimeMillis();
	    _valueField.setTextForeground( Color.red );
	    _valueField.setValue_NoNotify( value );
	} else {
	    if ( _lastUpdate > 0  &&  System.currentTimeMillis() - _lastUpdate >= 1000 ) {
		_valueField.setTextForeground( Color.black );
	    }
	}
    }

    public void addPropertyChangeListener( PropertyChangeListener l ) {
	pcs.addPropertyChangeListener( l );
    }
    public void removePropertyChangeListener( PropertyChangeListener l ) {
	pcs.removePropertyChangeListener( l );
    }
    public void propertyChange( PropertyChangeEvent e ) {
	if ( e.getPropertyName().equals("Spinner.value") )
	    pcs.firePropertyChange( getName(), e.getOldValue(), e.getNewValue() );
    }

    // Private classes
    private static class Label extends java.awt.Label {
	public Label( String s ) {
	    super(s);
	    setBackground( BGCOLOR );
	}
	public Dimension getPreferredSize() {
	    return new Dimension( 150, 30 );
	}
    }
}
