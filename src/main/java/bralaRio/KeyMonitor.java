/*
 * Records key presses as timestamped entries grouped by key code, so that each agent can learn
 * whether a key was pressed recently. Key events reach putKey through keyPressed. Agents query
 * with getKey, which marks the entry it matches as seen by that agent, so each agent sees a given
 * press at most once. Entries expire five seconds after they are created. Both getKey and cleanup
 * drop expired entries, and cleanup also removes key codes left with no entries. Every table
 * access goes through synchronized methods on the monitor.
 */
package bralaRio;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class KeyMonitor extends KeyAdapter {
	/**
	 * Maps an Integer key code to a Vector of Entry objects, stored in the order they were added.
	 */
	private Hashtable _keyCodeTable;
	private long _lastCleanup;
	private static final int _MAX_ENTRIES = 10;
	private static final int _CLEANUP_PERIOD = 5000;

	public KeyMonitor() {
		_keyCodeTable = new Hashtable();
		_lastCleanup = System.currentTimeMillis();
	}

	public synchronized void putKey(int keyCode) {
		Integer keyCodeObject = new Integer(keyCode);
		Vector entries = (Vector) _keyCodeTable.get(keyCodeObject);
		if (entries == null) {
			// The capacity matches the cap below, because a key code never holds more than
			// _MAX_ENTRIES entries.
			entries = new Vector(_MAX_ENTRIES);
			_keyCodeTable.put(keyCodeObject, entries);
		}
		/* limit number of entries of same key code to _MAX_ENTRIES */
		if (entries.size() < _MAX_ENTRIES) {
			entries.addElement(new Entry(keyCode));
		}
	}

	/**
	 * Returns true for the first unexpired entry this agent has not seen, and seenBy records the
	 * agent on it. For example, if agent A makes two calls after one press, the first returns true
	 * and the second returns false, while agent B still gets one true.
	 */
	public synchronized boolean getKey(int keyCode, ActiveAgent agent) {
		Integer keyCodeObject = new Integer(keyCode);
		Vector entries = (Vector) _keyCodeTable.get(keyCodeObject);
		if (entries != null) {
			int numberOfEntries = entries.size();
			for (int i=0; i<numberOfEntries; i++) {
				Entry keyEntry = (Entry) entries.elementAt(i);
				/* if it is the first time it is requested, entry will be hit
				   by the agent */
				if (keyEntry.hasTimedOut()) {
					entries.removeElementAt(i);	
					// Shrinking the bound and stepping i back keeps the scan on the element that
					// shifted into slot i.
					numberOfEntries--;
					i--;
				} else if (!keyEntry.seenBy(agent)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	public synchronized void cleanup() {
		// Runs at most once every _CLEANUP_PERIOD milliseconds, so callers can invoke it often.
		if (System.currentTimeMillis()-_lastCleanup > _CLEANUP_PERIOD) {
			Enumeration keyCodes = _keyCodeTable.keys();
			while (keyCodes.hasMoreElements()) {
				/* check if agent's entry has timed out */
				Integer keyCodeObject = (Integer) keyCodes.nextElement();
				Vector entries = (Vector) _keyCodeTable.get(keyCodeObject);
				int numberOfEntries = entries.size();
				for (int i=0; i<numberOfEntries; i++) {
					Entry keyEntry = (Entry) entries.elementAt(i);
					if (keyEntry.hasTimedOut()) {
						entries.removeElementAt(i);
						numberOfEntries--;
						i--;
					}
				}
				/* empty */
				if (entries.size() == 0) {
					_keyCodeTable.remove(keyCodeObject);
				}
			}
			_lastCleanup = System.currentTimeMillis();
		}
	}

	public synchronized void clear() {
		_keyCodeTable.clear();
		_lastCleanup = System.currentTimeMillis();
	}

	/************************
	 * KEY EVENT MANAGEMENT *
	 ************************/

	public void keyPressed(KeyEvent event) {
		// Converts the AWT key code with ActiveAgent.getKeyCode before storing it, so lookups must
		// use the same converted codes.
		int keyCode = ActiveAgent.getKeyCode(event.getKeyCode());
		putKey(keyCode);
	}

	/******************************
	 * INNER CLASS DECLARATION(S) *
	 ******************************/

	private static class Entry {
		private int _keyCode;
		private long _timeStamp;
		private Vector _agentList;

		private static final int _TIMEOUT_PERIOD = 5000;

		Entry(int keyCode) {
			_keyCode = keyCode;
			_timeStamp = System.currentTimeMillis();
			_agentList = new Vector();
		}

		int getKeyCode() {
			return _keyCode;
		}

		/**
		 * Checks the agent and records it in one step, so the first call returns false and later
		 * calls return true.
		 */
		boolean seenBy(ActiveAgent agent) {
			boolean present = _agentList.contains(agent);
			if (!present) {
				_agentList.addElement(agent);
			}
			return present;
		}

		boolean hasTimedOut() {
			if (System.currentTimeMillis()-_timeStamp > _TIMEOUT_PERIOD) {
				return true;
			} else {
				return false;
			}
		}		
	}
}
