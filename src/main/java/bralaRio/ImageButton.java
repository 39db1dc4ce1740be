/*
 * Shows one image inside a one-pixel border as an AWT button that darkens its background while
 * held down and reports each press as an action event. The constructor blocks until the image has
 * loaded so that it can size itself. paint, the size methods and processMouseEvent then share the
 * pressed and enabled flags. Listeners are chained through AWTEventMulticaster.
 */
package bralaRio;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Image button
 * <p>
 */
public class ImageButton extends Component {
  //////////////////////////////////////////////////////////////////////
  //
  // class attributes
  //

  private static final int      BORDER_WIDTH   = 1;
  private static final int      BORDER_HEIGHT  = 1;


  //////////////////////////////////////////////////////////////////////
  //
  // instance attributes
  //

  // The image
  private Image                 _image;

  // The dimension (includes border)
  private int                   _width;
  private int                   _height;

  // Pressed?
  private boolean               _pressed = false;

  private boolean               _enabled = true;

  // The listener
  private ActionListener        _actionListener;


  //////////////////////////////////////////////////////////////////////
  //
  // Constructor
  //

  /**
   * Constructs the button with an image.
   */
  public ImageButton (Image image) {
    // With a null image, _width and _height stay 0, so both size methods report 0 by 0.
    if (image != null) {
      // Wait until the image is received
      try {
        _image = image;
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(_image, 0);
        // Blocks the calling thread until the image finishes loading or fails, so the width and
        // height read below are known values. On interruption, whatever has loaded by then is
        // used.
        tracker.waitForID(0);
      } catch (InterruptedException ie) {
        // Do nothing
      }

      // Get the dimension
      _width = _image.getWidth(this) + BORDER_WIDTH * 2;
      _height = _image.getHeight(this) + BORDER_HEIGHT * 2;
    }

    // Without this mask, processMouseEvent would not be called unless some mouse listener were
    // registered.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  /**
   * Sets only this class's flag. Press handling and shading consult it.
   */
  public void setEnabled (boolean enabled) {
    _enabled = enabled;
  }

  //////////////////////////////////////////////////////////////////////
  // 
  // Drawing-related methods
  //

  public void paint (Graphics g) {
    // Fills the whole area, border included, so the darker edge stays visible around the image
    // drawn one pixel in.
    if (_enabled && _pressed) {
      // Shade the background
      Color oldColor = g.getColor();
      g.setColor(this.getBackground().darker());
      g.fillRect(0, 0, _width, _height);
      g.setColor(oldColor);
    }

    // Draw the image
    g.drawImage(
        _image, 
        BORDER_WIDTH, BORDER_HEIGHT, 
        this);
  }

  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  public Dimension getMinimumSize() {
    return new Dimension(_width, _height);
  }


  //////////////////////////////////////////////////////////////////////
  //
  // Action handling
  //

  public void addActionListener(ActionListener l) {
    _actionListener = AWTEventMulticaster.add(_actionListener, l);
  }

  public void removeActionListener(ActionListener l) {
    _actionListener = AWTEventMulticaster.remove(_actionListener, l);
  }

  public void processMouseEvent (MouseEvent event) {
    if ( ! _enabled) return;

    int id = event.getID();
    if ( id == MouseEvent.MOUSE_PRESSED ) {
      if ( _actionListener != null ) {
        // The action fires on press, not release, and before the pressed look is repainted. Its
        // command string is this component's toString().
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, toString());
        _actionListener.actionPerformed(e);
      }

      if ( ! _pressed) {
        _pressed = true;
        repaint();
      }
    }
    else if ( id == MouseEvent.MOUSE_RELEASED ) {
      if ( _pressed ) {
        _pressed = false;
        repaint();
      }
    }
    else if ( id == MouseEvent.MOUSE_EXITED ) {
      if ( _pressed ) {
        // Drop the pressed look when the mouse leaves the button
        _pressed = false;
        repaint();
      }
    }

    // Passes the event on to registered mouse listeners. A disabled button has already returned
    // and skips them.
    super.processMouseEvent(event);
  }

} // ImageButton
