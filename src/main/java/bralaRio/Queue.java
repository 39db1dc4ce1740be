/*
 * Growable object array in which removal only nulls a slot, leaving a hole until shuffle compacts
 * the live entries to the front. elementCount counts live entries while lastElement indexes the
 * highest used slot.
 */
package bralaRio;

public class Queue {

    // variables
    private int                 elementCount,  lastElement,  capacityIncrement;
    public Object               theQueue[];

    public Queue(int initialCapacity, int capacityIncrement) {
	theQueue          = new Object[initialCapacity];
	this.capacityIncrement = capacityIncrement;
	this.lastElement       = -1;
	elementCount      = 0;
    }    

    public final synchronized void addElement(Object event) {
	// Grows only when the next slot would be past the end, e.g. length 4 with lastElement 3
	// becomes length 4 + capacityIncrement.
	if ((lastElement + 1) == theQueue.length) {
	    Object temp[] = new Object[theQueue.length 
				       + capacityIncrement];
	    System.arraycopy(theQueue, 0, temp, 0, theQueue.length);
	    theQueue = temp;
	}

	theQueue[(lastElement + 1)] = event;
	lastElement++;
	elementCount++;
    }

    public final synchronized void removeElementAt(int index){
	// lastElement is unchanged, so later adds still append after the hole.
	theQueue[index] = null;
	elementCount--;	    
    }

    public final synchronized void removeElement(Object event) {
        for (int i = 0; i <= lastElement; i++) {
	    if (theQueue[i] != null && theQueue[i].equals(event)) {
		removeElementAt(i);
		return;
	    }
	}
    }

    public synchronized Object elementAt(int elementIndex) {
	return theQueue[elementIndex];
    }

    // moves the non-null elements to the front, keeping their order
    public final synchronized void shuffle()  {
	int i = 0;
	int j = 0;
	// Example: [a, null, b] with lastElement 2 moves b to index 1, leaving lastElement 1; slots
	// past it are not cleared.
	int limit = lastElement;
	while (i <= limit) {
	    if (theQueue[i] == null) {
		lastElement--;
	    } else {
		if (i != j) {
		    theQueue[j] = theQueue[i];
		}
		j++;		    
	    }
	    i++;
	}
    }

    public synchronized int lastElement() {
	return lastElement;
    }

    public synchronized int length() {
	return theQueue.length;
    }

    public synchronized boolean isEmpty() {
	if (elementCount != 0) {
	    return false;
	} else {
	    return true;
	}
    }

    public synchronized int elementCount() {
	return elementCount;
    }


}
