/*
 * Holds a point to update, plus either a whole-stack flag or a speaking agent with a character
 * count, depending on the constructor.
 */
package bralaRio;

import java.awt.Point;

class UpdateDescriptor {
	Point myPoint;
	boolean wholeStack;
    int characterCount;
    ActiveAgent speakingAgent;

	UpdateDescriptor( Point p, boolean whole ) {
		myPoint = p;
		wholeStack = whole;
		characterCount = 0;
		speakingAgent = null;
	}
	
	UpdateDescriptor( Point p, int cC, ActiveAgent a ) {
		myPoint = p;
		characterCount = cC;
		wholeStack = false;
		speakingAgent = a;
	}
	
}
