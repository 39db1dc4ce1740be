/*
 * An image button drawn on a Canvas that shows one of two pictures and reports mouse press,
 * release and exit to its ControlPanel by id. It keeps two flags: lit picks the picture, and
 * pressed marks the button as the panel's active mode. The panel alone decides when either flag
 * changes.
 */
package bralaRio;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class Control extends Canvas
  implements MouseListener {
    int id;
    ControlPanel controlPanel;
    Image selected, notSelected, currentImage;
    boolean pressed;
    boolean lit;

    Control(int id, Image selected, Image notSelected, ControlPanel c) {
	this.id = id;
	this.selected = selected;
	this.notSelected = notSelected;
	currentImage = notSelected;
	controlPanel = c;
	pressed = false;
	lit = false;
	addMouseListener(this);
    }

    public void paint(Graphics g) {
	g.drawImage(currentImage, 0, 0, this);
    }

    public boolean pressed() { return pressed; }
    public void press() { pressed = true; }
    public void depress() { pressed = false; }
    public boolean lit() { return lit; }

    /**
     * The size comes from the current image, whose getWidth and getHeight return -1 while the
     * image is still loading.
     */
    public Dimension getMinimumSize () {
	return new Dimension(currentImage.getWidth(this),
			     currentImage.getHeight(this));
    }

    public Dimension getPreferredSize () {
	return new Dimension(currentImage.getWidth(this),
			     currentImage.getHeight(this));
    }

    public void toggle() {
	if (lit) {
	    currentImage = notSelected;
	    lit = false;
	}
	else {
	    currentImage = selected;
	    lit = true;
	}
	repaint();
    }

    public void mousePressed(MouseEvent e) {
	controlPanel.controlPressed(id);
    }

    public void mouseReleased(MouseEvent e) {
	controlPanel.controlClicked(id);
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {
	controlPanel.controlLeft(id);
    }};
