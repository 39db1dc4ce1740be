package bralaRio;

class Trigger {

    public static final byte NONE = 0;
    public static final byte POINT = 1;
    public static final byte DRAW = 2;
    public static final byte ERASE = 3;
    public static final byte GETINFO = 4;
    public static final byte OPERATEON = 5;
    public static final byte DRAWRECT = 6;
    public static final byte ERASERECT = 7;
    public static final byte FILLCOLOR = 8;
    public static final byte BROADCAST = 9;
    public static final byte WHACK = 10;
    
	// The item that we are triggering
	int triggerRow;
	int triggerColumn;

	// Is this trigger a drag-event
	boolean dragEvent;

	// previous triggered item ( for drag-events)
	int previousRow, previousColumn;

	// Trigger type
	byte triggerValue;

	Trigger( int row, int column, boolean drag, int pRow, int pColumn, byte type) {
		triggerRow = row;
		triggerColumn = column;
		dragEvent = drag;
		previousRow = pRow;
		previousColumn = pColumn;
		triggerValue = type;
	}
}
