package bralaRio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Default edit box for agent's attributes (e.g., extension/intension lists).
 * 
 */
public abstract class BasicAttributesEditor extends Frame implements Runnable {

	protected static final Dimension      DEFAULT_SIZE    = new Dimension(290, 75);

	private static final int              UPDATE_INTERVAL = 500;
	private static final Color            BGCOLOR         = new Color(230, 230, 230);

	protected Hashtable                   _attributes = new Hashtable_IgnoreCase();

	private Thread                        _updaterThread;

	private Panel                         _mainPanel;
	
	
	///////////////////////////////////////////////////////////////////////////////
	//
	// 	Main methods
	//
	///////////////////////////////////////////////////////////////////////////////
	//

	protected BasicAttributesEditor () {
		initComponent();
	}
	
	public int getAttributesCount() {
		return _attributes.size();
	}

	
	private void initComponent() {
		setResizable(false);
		setBackground(BGCOLOR);

		// Add main panel
		_mainPanel = new Panel();
		// Zero rows with one column lets any number of attribute views stack in a single vertical
		// column.
		_mainPanel.setLayout(new GridLayout(0, 1));
		add(_mainPanel, BorderLayout.NORTH);
	}

	/**
	 * Closes the view on the screen and stops the thread which updates it.
	 */
	public void close() {
		stopUpdate();
		setVisible(false);
	}


	/** Adds an attribute. Takes AWT's tree lock before the window's, as the event thread does.
	 */
	protected AttributeView addAttribute(String identifier, float value) {
		synchronized (getTreeLock()) {
			synchronized (this) {
				AttributeView view = new AttributeView(identifier, value);
				_attributes.put(identifier, view);
				_mainPanel.add(view);
				this.validate();
				pack();
				repaint();
				return view;
			}
		}
	}

	/** Removes an attribute.
	 */
	protected AttributeView removeAttribute(String identifier) {
		synchronized (getTreeLock()) {
			synchronized (this) {
				AttributeView view = (AttributeView) _attributes.get(identifier);
				if (view != null) {
					_attributes.remove(identifier);
					_mainPanel.remove(view);
					this.validate();
					pack();
					repaint();
				}
				return view;
			}
		}
	}

	/** Starts the updater thread.
	 */
	protected void startUpdate () {
		// A new thread is made only after stopUpdate has cleared the field; the isAlive check
		// keeps start from being called on a thread that is already running.
		if (_updaterThread == null) {
			_updaterThread = new Thread(this);
			_updaterThread.setPriority(Thread.MIN_PRIORITY);
		}
		if (!_updaterThread.isAlive()) {
			_updaterThread.start();
		}
	}

	/** Stops the updater thread.
	 */
	protected void stopUpdate () {
		// The thread is not interrupted. Clearing the field ends the loop in run at its next
		// check, up to UPDATE_INTERVAL (500 ms) later, so one more updateAttributes call may still
		// happen.
		_updaterThread = null;
	}

	/** Implements the updating thread which updates the attribute values at regular intervals.
	 */
	public void run () {
		// A thread keeps running only while it is the one stored in the field, so an old thread
		// exits once startUpdate has put a newer one there.
		while (_updaterThread == Thread.currentThread()) {
			try {
				updateAttributes();
				Thread.sleep(UPDATE_INTERVAL);
			} catch (InterruptedException ie) {
				// Do nothing
			}
		}
	}

	/** Clears all attribute menu entries.
	 */
	protected void clear () {
		synchronized (getTreeLock()) {
			synchronized (this) {
				_attributes.clear();
				_mainPanel.removeAll();
			}
		}
	}

	/** Shows this view on the screen and starts the thread which updates it.
	 */
	public void showIt() {
		// Each opening rebuilds the views from initAttributes. With no attributes, pack would size
		// the frame to its empty contents, so calculateDefaultSize is used instead.
		if (!this.isShowing()) {
			clear();
			int attributesCount = initAttributes();
			startUpdate();

			if (attributesCount > 0) {
				pack();
			}
			else {
				setSize(this.calculateDefaultSize());
			}

			super.show();
		}
		else {
			toFront();
		}
	}


	///////////////////////////////////////////////////////////////////////////////
	//
	// 	Abstract methods
	//
	///////////////////////////////////////////////////////////////////////////////
	//

	/** Returns the default size of the view. This is used to override the default size which
	 * the AWT Frame class uses when a view doesn't contain any attributes.
	 */
	protected abstract Dimension calculateDefaultSize ();
	
	/** Updates the values of the supplied intensions or extensions.
	 */
	protected void updateAttributes () {
		Hashtable attributes;
		synchronized (this) {
			// a copy, as the event thread may clear or remove attributes meanwhile
			attributes = (Hashtable) _attributes.clone();
		}
		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			String identifier = (String) keys.nextElement();
			((AttributeView) attributes.get(identifier)).updateValue(getAttributeUpdate(identifier));
		}
	}


	/** Initializes the view by adding the required intensions and extensions.
	 */
	protected abstract int initAttributes ();

	/** Returns the new value of the supplied intension or extension.
	 */
	protected abstract float getAttributeUpdate (String identifier);


	///////////////////////////////////////////////////////////////////////////////
	//
	// 	Auxiliary functions
	//
	///////////////////////////////////////////////////////////////////////////////
	//

	/** Sorts the attributes so they can be shown in a readable, alphabetical order.
	 */
	protected static Attribute[] sort (Attribute[] attributes) {
		// An insertion sort that ignores case. The >= test places an equal identifier after the
		// ones already inserted, so the input order of equal names is kept.
		Vector sortedVector = new Vector(attributes.length);
		int index;
		for (int i=0; i<attributes.length; i++) {
			for (index=0; index<sortedVector.size(); index++) {
				// For example "b", "A", "a" sorts to "A", "a", "b".
				if (attributes[i].getIdentifier().toLowerCase().compareTo(((Attribute)sortedVector.elementAt(index)).getIdentifier().toLowerCase()) >= 0) {
					continue;
				}
				else {
					break;
				}
			}
			sortedVector.insertElementAt(attributes[i], index);
		}
		// The sorted order is written back into the given array, which is also the one returned.
		sortedVector.copyInto(attributes);
		return attributes;
	}

}
