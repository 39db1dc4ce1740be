/*
 * Gives a grid agent its vocabulary of conditions (see, empty, next_to, hear, once_every) and
 * actions (move, make, change, say, set, broadcast). Most of them take a direction code that
 * indexes Agentsheet.DIRECTIONS to get a row/column offset from the agent's own cell. tasks() and
 * tasks2() route to the foreground or background hooks depending on whether the agent is on top of
 * its cell's stack. Named values live in the agent's MyAttributes table, or, when the name starts
 * with '@', as sheet-wide properties on the container. Spoken words go into the shared
 * Agent.hearSay list for hear(), and the static iAmHere point lets one agent publish its cell for
 * direction_to_target() on others.
 */
package bralaRio;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;


public class ActiveAgent 
extends Agent 
{
	private boolean  shouldAct;

	
	/**
	 * Cleared through setActive(false); saveAsXML then writes active="false" for this agent.
	 */
	private boolean  agentIsActive = true;
	

	/**
	 * Holds the latest color passed to recordColor, not only the first one; reset() restores it
	 * and set_color() skips a request equal to it.
	 */
	private Color originalColor;
	/**
	 * When non-null and not the same object as currentColor, foregroundTasks2 applies it.
	 */
	private Color nextColor;
	/**
	 * Direction code from the last move() or set_direction(): -1 after the no-argument
	 * constructor, 0 after the positional one. saveAsXML omits values of 0 or less and the value
	 * 4.
	 */
	private byte  myDirection;
	/**
	 * While true, drawSpeechCircle keeps its caller waiting; setSpeaking(false) from another
	 * thread releases it.
	 */
	private boolean speaking;
	/**
	 * Maps a delay in milliseconds (as Long) to the next time in milliseconds at which once_every
	 * may fire for that delay.
	 */
	private Hashtable timeTriggers;
	
	
	/**
	 * Leaves timeTriggers null and myDirection 0, so once_every cannot be used until
	 * initializeAgent has run.
	 */
	public ActiveAgent(int x, int y, Agentsheet a)
	{
	        super(x, y, a);
	        shouldAct = false;
	        originalColor = null;
	        nextColor = null;
		
 	}


	/**
	 * Sets no position or sheet; initializeAgent supplies those and the timer table. myDirection
	 * is -1 so that saveAsXML writes no direction.
	 */
	public ActiveAgent()
	{

		shouldAct = false;
		originalColor = null;
		nextColor     = null;
		
		myDirection = -1;

	}

	public void initializeAgent(int x, int y, Agentsheet aSheet)
	{
		  // The x argument becomes the row and y becomes the column, the same pairing used
		  // everywhere here (Point(row, column), row + p.x).
		  row = x; column = y; theSheet = aSheet;
		  shouldAct = false;
		  originalColor = null;
		  nextColor = null;
		  
		  // Only place the timer table is created; once_every dereferences it directly.
		  this.timeTriggers = new Hashtable(10);
		  

	}

	public void whenCreatingNewAgent(){
	    // For subclasses
	}

	public void initialize(){
	    //For sub-classes 
	}

	public void setActive(boolean how)
	{
		agentIsActive = how;		       
	}

	public boolean isActive()
	{
		return agentIsActive;

	}




	public void tasks()
	{
	    // topOfStack comes from Agent; only the agent on top of its cell gets the foreground
	    // hooks, and the others get the background ones.
	    if (topOfStack)
		foregroundTasks();
	    else
		backgroundTasks();
	}

	public void tasks2()
	{
	    if (topOfStack)
		foregroundTasks2();
	    else
		backgroundTasks2();
	}

	public void foregroundTasks()
	{
	    // For subclasses
	}

	public void foregroundTasks2()
	{
	    // The test is by reference, so an equal but distinct Color object is still applied through
	    // setColor.
	    if ((nextColor != null) && (nextColor!=currentColor))
		{
			setColor(nextColor);
			
			
		}
	}

	public void backgroundTasks()
	{
	    // For subclasses
	}
	public void backgroundTasks2()
	{
	    // For subclasses
	}

	public void reset()
	{
	    // No-op until some color has been recorded.
	    if (originalColor != null)
		
	        {
		setColor(originalColor);
		
		}
	}
	/**
	 * Can be overriden by subclasses to do whatever when an agent is not in
	 * the Worksheet any more
	 */
	public void cleanUp()
	{
	    // For subclasses
	}
	
	/**
	 * Returns a pointer to the agent in the given direction.  This MUST
	 * be used by classes to find a neighbor.
	 */
	public Agent getAgentInDirection(int x, int y)
	{

		Agent a;

		// Offset (0,0) short-circuits to this agent, so a direction that maps to "here" tests the
		// agent itself without querying the sheet.
		if( (x ==0) && (y ==0))
		    a=this;
		else
		  a = this.getAgent(false,x,y);
		
		return a;
	}


	public synchronized void erase()
	{
	    // Removal from activeAgentQueue keeps the agent out of broadcast()'s scan; if it was
	    // highlighted, the sheet's current agent is cleared so it no longer points at the removed
	    // agent.
	    super.erase();
	    if (theSheet instanceof AgentsheetsWorksheet)
		{
		((AgentsheetsWorksheet)theSheet).activeAgentQueue.removeElement(this);
		if (highlight)
		    {
			highlight = false;
			theSheet.setCurrentAgent(null);
		    }
		}
		
	}
	
	/**
	 * Splices values of species attributes into place of '~attribute'
	 * everywhere in the string.
	 */
	private String parseMessage(String inMsg)
	{
		// Example: "x=~count!" with float attribute count 3 gives "x=3.0!"; "~@speed" reads the
		// property speed, and a missing attribute splices "0.0".
		String outMsg = inMsg;
		String attrib;


		int paramStartInd = 0;
		int paramEndInd   = 0;

		paramStartInd = outMsg.indexOf('~');
		while( paramStartInd >= 0){
		    
		    // The name starts just after the '~'; paramEndInd is the index of the first character
		    // that does not belong to it.
		    paramEndInd = findEndOfVarName(outMsg,paramStartInd+1);

		    // An empty name, as in "~5" or a trailing '~', leaves the '~' in the text; the next
		    // search starts right after it.
		    if (paramEndInd > paramStartInd + 1){

			attrib = outMsg.substring(paramStartInd+1, paramEndInd);

			boolean isProperty = false;		

			// The form ~@name reads a property instead of an attribute.
		    			
			if (attrib.startsWith("@")) {

			    isProperty = true;
			    attrib = attrib.substring(1);
			}			


			// A bare "~@" gives an empty name and is left as it is.
			if (attrib.length() > 0)
			    {
			    	String attribVal;
				
				if(isProperty) {
					attribVal = String.valueOf(this.getProperty(attrib));
				}
				else {
					attribVal = String.valueOf(this.getMyFloatAttribute(attrib));
				}
				
				String preAttrib = outMsg.substring(0,paramStartInd);
				String postAttrib = outMsg.substring(paramEndInd);
				outMsg = preAttrib + attribVal + postAttrib;

				// point just past the spliced value now
				
				paramEndInd = paramStartInd + attribVal.length();


			    }
				

		    }
		    // indexOf returns -1 when no further '~' exists, which ends the loop.
		    paramStartInd = outMsg.indexOf('~',paramEndInd);

		}
		
		return outMsg;
	}
	
	private int findEndOfVarName(String msg, int start)
	{
		int  size = msg.length();

		// If only letters follow, the name runs to the end of the string.
		int stop = size;
	    
		for (int i = start; i < size; i++)
		    {
			char ch = msg.charAt(i);
			// Only letters form a name, so "~@rate2 x" yields "@rate" and the digit ends it; '@'
			// counts only as the first character.
			if (!Character.isLetter(ch))
			    {
				// An '@' is allowed as the first character
				if ((i != start) || (ch != '@'))
				    {
					stop = i;
					break;
				    }
			    }
		    }
		
		return stop;
	}

	public void drawSpeechCircle(int numchars)
	{
		// Draw the agent with a speech circle around it.
		Point p = new Point(row,column);

		boolean displayState = true;
		// Requires the sheet to be an AgentsheetsWorksheet; any other sheet throws
		// ClassCastException here.
		AgentsheetsWorksheet	sheet = (AgentsheetsWorksheet)theSheet;
		speaking = true;

		sheet.agentSpeech(p,numchars,this);		
	    
		paintAppearance(true,row,column);
		
		// Blocks the calling thread, polling every 100 ms, until setSpeaking(false) is called
		// elsewhere; an interrupt only cuts one sleep short.
		while(speaking) {
			
			if (displayState){
			    displayState=false;
			}
			else {
			    displayState=true;
			}
			
			try {
			    Thread.sleep(100);
			} catch(InterruptedException f){};
		}
	 

	}

	public void recordColor(Color c)
	{	    
	    super.recordColor(c);
	    // Keeps originalColor in step with every recorded color, which is what set_color compares
	    // against.
	    originalColor = c; 
	}

	public void set_color(int c)
	{
		// new Color(int) takes the low 24 bits as RGB and is opaque, so 0xFF0000 is red.
		Color desiredColor = new Color(c);
		// Asking for the color last recorded returns without marking a change or repainting;
		// calling set_color(0xFF0000) twice repaints once.
		if((originalColor!=null && desiredColor.equals(originalColor)))
		    {
		return;
		    }
		changedColor = true;
		recordColor(desiredColor); 
		paintAppearance(true,row,column);
	}


	public void addAttribute(String attName, float attValue)
	{
	     Attribute nA = new Attribute(attName,attValue);
	     // Hashtable.put replaces any attribute already stored under the same name.
	     MyAttributes.put(attName,nA);
	
	
	}

	public void addAttribute(String attName, String attValue)
	{
	    Attribute nA = new Attribute(attName,attValue);
	    MyAttributes.put(attName,nA);
	}
	
	// ChASE CONDITION COMPARE METHODS
	public boolean compare(byte left, byte right, byte comparison)
	{
		boolean compareVal = false;
		
		// Comparison codes: 0 not equal, 1 equal, 2 greater, 3 greater or equal, 4 less, 5 less or
		// equal; any other code yields false.
		switch(comparison){
		
		case 0:
			if(left != right)
			    compareVal = true;

			break;
			
		case 1:
			if(left == right)
			    compareVal = true;
			break;

		case 2:
			if(left > right)
			    compareVal = true;
			break;
		case 3:
			if(left >= right)
			    compareVal = true;
			break;

		case 4:
			if(left <  right)
			    compareVal = true;
			break;
		case 5:
			if(left <= right)
			    compareVal = true;
			break;
			
		}
		
		
		return compareVal;
		
	}
	
	/**
	 * next_to and test(String, byte, float) arrive here, because int arguments widen to float and
	 * do not fit the byte overload. With a NaN operand, only code 0 is true.
	 */
	public boolean compare(float left, float right, byte comparison)
	{
		boolean compareVal = false;
		
		switch(comparison){
		
		case 0:
			if(left != right)
			    compareVal = true;
			break;
			
		case 1:
			if(left == right)
			    compareVal = true;
			break;

		case 2:
			if(left > right)
			    compareVal = true;
			break;

		case 3:
			if(left >= right)
			    compareVal = true;
			break;

		case 4:
			if(left <  right)
			    compareVal = true;
			break;

		case 5:
			if(left <= right)
			    compareVal = true;
			break;
		}
		
		return compareVal;
		
	}

	public boolean compare(String left, String right, byte comparison)
	{
		boolean compareVal = false;
		
		// Strings support only codes 0 and 1; any other code returns false. Since both are
		// symmetric, the argument order used by test() does not matter.
		switch(comparison){
		
		case 0:
			if(! left.equals(right)) 
			    compareVal = true;
			break;
			
		case 1:
			if(left.equals(right)) 
			    compareVal = true;
			break;
		}
		
		return compareVal;
		
	}
    
	public static double random(double max)
	{
	        // Negative bounds are rejected with a localized message from rsc; otherwise the result
	        // lies in [0, max), and max = 0 gives 0.
	        if (max < 0.0){
		    Object messageArgs[] = new Object[1];
		    messageArgs[0] = String.valueOf(max);
		    throw(new IllegalArgumentException(rsc.strf("41", messageArgs)));
		}
		return (max * Math.random());
	}


	public static double irandom(double max)
	{

	    if (max < 0.0){
		Object messageArgs[] = new Object[1];
		messageArgs[0] = String.valueOf(max);
		throw(new IllegalArgumentException(rsc.strf("41", messageArgs)));
	    }
	    // Flooring gives whole numbers: max = 5 yields 0, 1, 2, 3 or 4.
	    return(Math.floor(max * Math.random()));
	}

	// ChASE SENSORS
	
	
    

	public boolean percent_chance(int percent)
	{
	    // Math.random() lies in [0, 1), so 100 or more is always true, a negative percent is
	    // always false, and 0 succeeds only on an exact 0.0 draw.
	    return Math.random() <= (percent/100.0);
	}

	public boolean percent_chance(float percent)
	{
	    return Math.random() <= (percent/100.0f);
	}

	public boolean see(byte dir, int depiction)
	{

	    // The direction code indexes DIRECTIONS directly; a code outside that array throws
	    // ArrayIndexOutOfBoundsException.
	    Point p = Agentsheet.DIRECTIONS[dir];
	    boolean collision = false;

	    Agent temp = null;
    
	        temp = getAgentInDirection(p.x,p.y);
	        // Only the agent returned by getAgent(false, ...) is tested; x_ray_see checks every
	        // agent in the cell instead.
	        if ((temp != null) && (temp.getCurrentDepiction() == depiction ))
		   collision = true;
		
	    return(collision);
	
    }

	public boolean x_ray_see(byte dir, int depiction)
	{

	    Point p = Agentsheet.DIRECTIONS[dir];

	    boolean collision = false;
		 

	    Agent temp = null;
	    // Enumerates the whole stack at the target cell and stops at the first agent with the
	    // depiction; a null enumeration counts as no match.
	    Enumeration enums = getAllAgents(false,p.x,p.y);
    
	    if (enums != null)
		while (!collision && enums.hasMoreElements()) {	            
		temp = (Agent) enums.nextElement();
		if ((temp.getCurrentDepiction() == depiction ))
		    collision = true; 
	    }
	    return(collision);
    
    }

	public boolean empty(byte dir)
	{
    
	    Point p = Agentsheet.DIRECTIONS[dir];
    
	    boolean collision = false;
    

		// A cell off the sheet is never empty, so agents at the edge do not see the outside as
		// free.
		if (theSheet.legalLocation(row + p.x, column + p.y) &&
			(getAgentInDirection(p.x,p.y) == null))
			collision  = true;
	    
    
	    return(collision);
    
    }

	public boolean direction(byte dir)
	{
	    
	    boolean match = false;
	    
	   if (getDirection() == dir)
	        match = true;
	    
	    return(match);
	    
	}

	public boolean testForAttribute(String a)
	{
	    // Checks only that the name exists, whatever the attribute's type; '@' names are not
	    // treated as properties here.
	    if(MyAttributes.get(a) == null)
		return(false);
	    
	    return(true);
	}


	public boolean once_every(float seconds){

	    // The table is keyed by the delay, so all once_every calls on one agent with the same
	    // seconds share one timer. Fractions of a millisecond are dropped, and 0.0004 s becomes 0,
	    // which fires on every call.
	    long delay = (long)(seconds*1000);                
            Long timeTrigger = new Long(delay);
	    long alarm;


	    // With no entry yet, the alarm is 0, so the first call fires at once.
	    if(timeTriggers.containsKey(timeTrigger))
		alarm = ((Long)timeTriggers.get(timeTrigger)).longValue();
	    else
		alarm = 0;

	    long now = System.currentTimeMillis();

	    // Example with delay 500: a call at 1000 fires and sets the alarm to 1500; a call at 1200
	    // returns false; a call at 1500 fires again. An alarm more than twice the delay ahead, as
	    // after the clock goes back, is treated as due.
	    if( (now >= alarm) || alarm > now +(2*delay)){

                alarm = now + delay;            
		Long nextAlarm = new Long(alarm);
		timeTriggers.put(timeTrigger,nextAlarm);

		return true;

	    }

	    return false;
	}

	public boolean hasAttribute(byte dir, String attrName)
	{
		Point p = Agentsheet.DIRECTIONS[dir];

		boolean hasAttribute = false;
		Agent temp = null;

		// Names starting with '@' are sheet properties, so they count as present for any neighbor;
		// an empty name throws StringIndexOutOfBoundsException.
		if(attrName.charAt(0) == '@')
		    return(true);

		
		temp = getAgentInDirection(p.x,p.y);

		// Only ActiveAgent neighbors carry an attribute table; any other agent yields false.
		if ((temp != null) && (temp instanceof ActiveAgent))
			{
			hasAttribute = ((ActiveAgent) temp).testForAttribute(attrName);
			}

		return(hasAttribute);

	}

	/*
	  This method will read the number located after 'beforeRead' in the
	  html document at 'url' and will set the 'toSet' 
	  attribute to this numeric value.
	 */
	public boolean wwwRead(String beforeRead, String toSet, String url)
	{

		URL myURL=null;
		PushbackInputStream htmlInStream = null;

		try {
	    	
			myURL = new URL(url);
		} catch (MalformedURLException e) 
			{
			System.err.println("WWWRead:bad url");
			return(false);		

			}
		try {

			// Reads the page as a byte stream: seek past beforeRead, skip markup, parse one float,
			// then store it with set(), so toSet may also name an '@' property.
			htmlInStream = new PushbackInputStream(myURL.openStream());
			
		    // Now have a pointer to the stream!

		    WWWUtilities.findStringInStream(beforeRead,htmlInStream);
		    WWWUtilities.skipHtmlTags(htmlInStream);		        

		    // Now at the beginning of target number

		    float foundVal = WWWUtilities.readFloat(htmlInStream);

		    // Now parsed the number

		    this.set(toSet,foundVal);
		    htmlInStream.close();
		    
		} catch (Exception e1)
			{
			System.err.println("WWWRead:IO Error");
			// Any failure after the URL opens, including a parse error, closes the stream, logs,
			// and returns false without changing the attribute.
			if (htmlInStream != null) try { htmlInStream.close(); } catch (IOException e2) { }

			return(false);

			}
		
			return(true);
		
	   
}
    
    
    
    public boolean see_a(byte dir, String name)
	{
	    Point p = Agentsheet.DIRECTIONS[dir];
	
	    boolean found = false;
	    Agent temp = null;
	    
	        temp = getAgentInDirection(p.x,p.y);
	        
	        if (temp != null){
		    // getName() gives the package-qualified class name, and it is compared ignoring case.
		    String realName = temp.getClass().getName();	       
		    
		    // Naming uASConstants.VAT_AGENT matches any agent at all in that cell.
		    if(uASConstants.VAT_AGENT.equalsIgnoreCase(name) ||   realName.equalsIgnoreCase(name))
			found = true; 
	    
		}
	    return(found);
	
	
	
    }
    
    
    public boolean next_to(byte comp, int number, int depiction)
	{
	    boolean gotMatch = false;
	
	    // getNeighbors(true) supplies the surrounding agents; a null result counts as zero
	    // matches.
	    Vector neighbors = getNeighbors(true);
	    int count =0;	
	    Agent temp;
	    
	    if (neighbors!=null)
		{
		    int myNeighbors = neighbors.size();
		    for (int i=0; i<myNeighbors; i++) {			
			temp = (Agent) neighbors.elementAt(i);
			if ((temp.getCurrentDepiction() ) == depiction){
			    count++; 			
			}
		    }
		}
	    // count and number are ints here, so this call resolves to the float compare. With comp 2
	    // (greater), number 1 and two matching neighbors, 2 > 1 gives true.
	    gotMatch = compare(count,number,comp);	
		
	    return(gotMatch);
    }

    public boolean next_to(byte comp, float number, int depiction)
	{
	    // The float count is truncated toward zero, so 2.7 compares as 2.
	    return(this.next_to(comp,(int)number,depiction));
	}
	

	public boolean output(byte value)
	{
	    byte agentType_And_connector = 0;
	    // Despite the variable name, this is the agent beneath this one in the stack, whose
	    // depiction supplies the connector bits.
	    Agent aboveMe = getAgentBelow();
	    boolean isConnected=false;
	    
	    if (aboveMe != null) 
	    {
		// Connector bits per the case labels: W = 2, N = 32, E = 8, S = 128; connectivity 40 (32 +
		// 8) answers true for N and E only.
		agentType_And_connector = getConnectivity(aboveMe.getCurrentDepiction());
		byte whichConnect = 0;

		switch(value) {
		case 3: // W
		    whichConnect = (byte) (agentType_And_connector & 2);
		    if (whichConnect!=0)
			isConnected = true;
		    break;
		case 1: // N
		    whichConnect = (byte) (agentType_And_connector & 32);
		    if (whichConnect != 0)
			isConnected = true;					
		    break;
		case 5: // E
		    whichConnect = (byte) (agentType_And_connector & 8);
		    if(whichConnect != 0)
			isConnected=true;
		    break;
		case 7: // S
		    // The mask is a signed byte, but bit 7 survives the widening and the & with 128 gives
		    // a nonzero value, so the S test works.
		    whichConnect = (byte) (agentType_And_connector & 128);
		    if(whichConnect != 0)
			isConnected=true;
		    break;
		}
	    } 
	    return isConnected; 
	}


	public boolean above(String agentName, byte value)
	{
	    byte agentType_And_connector = 0;
	    Agent aboveMe = getAgentBelow();

	    boolean isConnected=false;
	    
	    // Walks down the stack until an agent's exact, case-sensitive class name equals agentName;
	    // if none matches, the result is false.
	    while((aboveMe != null)&&
	       	  (!(aboveMe.getClass().getName().equals(agentName)))){
			aboveMe = aboveMe.getAgentBelow();	
	    }
	    
	   
	    if (aboveMe != null) 
	    {
		agentType_And_connector = getConnectivity(aboveMe.getCurrentDepiction());
		byte whichConnect = 0;

		switch(value) {
		case 3: // W
		    whichConnect = (byte) (agentType_And_connector & 2);
		    if (whichConnect!=0)
			isConnected = true;
		    break;
		case 1: // N
		    whichConnect = (byte) (agentType_And_connector & 32);
		    if (whichConnect != 0)
			isConnected = true;					
		    break;
		case 5: // E
		    whichConnect = (byte) (agentType_And_connector & 8);
		    if(whichConnect != 0)
			isConnected=true;
		    break;
		case 7: // S
		    whichConnect = (byte) (agentType_And_connector & 128);
		    if(whichConnect != 0)
			isConnected=true;
		    break;
		}
	    } 
	    return isConnected; 
	}
	

    public boolean test(String theState, byte comp, float value)
	{
	    boolean condTrue = true;
	
	    // A leading NUL character marks a property name in the rest of the string; otherwise
	    // getMyFloatAttribute handles plain and '@' names. An empty string throws
	    // StringIndexOutOfBoundsException.
	    if (theState.charAt(0) == '\0')
		condTrue =  compare(getProperty(theState.substring(1)),value,comp);
	    else
	        condTrue = compare(getMyFloatAttribute(theState), value, comp);

	    return (condTrue);
    }

    public boolean test(String theState,  byte comp, String value)
	{
	    // The attribute is passed second, which is harmless because only the symmetric codes 0 and
	    // 1 apply to strings.
	    return(compare(value, getMyStringAttribute(theState), comp));
	}

    public boolean test(float left, byte comp, float value)
    {
	return (compare(left, value, comp));
    }

    /**
	 * Checks whether another agent next to this one has said something
	 * containing the given message.
	 */
	public boolean hear(String message)
    {
	
	boolean condTrue=false;
	int	agentsRow = 0;
	int	agentsColumn = 0;
	int 	deltaRow = 0;
	int 	deltaColumn = 0;
	Enumeration 	msgVector;

	agentsRow = row;
	agentsColumn = column;

	// Scans every stored speech record, not only recent ones; this agent's own words are skipped.
	msgVector = Agent.hearSay.elements();
	
	while(msgVector.hasMoreElements()){
	
	    AgentsWords spokenMsg = ((AgentsWords)msgVector.nextElement());
	    if((spokenMsg.getSpeaker() != this) &&
	       (spokenMsg.getWords().indexOf(message) != -1)){
		Point msgWhere = spokenMsg.getPoint();		
		deltaRow = msgWhere.x - agentsRow;
		deltaColumn = msgWhere.y - agentsColumn;

		// Each delta becomes 1 when the speaker is within one row or column, including the same
		// cell, and 0 otherwise. The message is heard only when both are 1, so a speaker two rows
		// away with the same column does not count.
		if ((deltaRow >= -1) && (deltaRow <= 1))
		    deltaRow = 1;
		else deltaRow = 0;

		if ((deltaColumn >= -1) && (deltaColumn <= 1))
		    deltaColumn = 1;
		else deltaColumn = 0;

		if ((deltaRow != 0) && (deltaColumn != 0))
		    condTrue = true;
	    
	    }    

	}
	
	return (condTrue);

    }
        
    public void plot_attribute(String attributeName, float min, float max, int color, int bgcolor, float width){
	float attributeVal = getMyFloatAttribute(attributeName);
	plot_value(attributeVal,min,max,color,bgcolor,width);
    }        

    private void plot_value(float attributeVal, float min, float max, int color, int bgcolor, float width){


	Color myColor = new Color(color);
	Color bgColor = new Color(bgcolor);

	// The width is truncated to whole pixels; the plot area is the grid cell less 4 pixels each
	// way.
	int w  = (int)width;

	int xOffset = theSheet.gridOffset;
        int boxW = theSheet.gridWidth -4;
	int boxH = theSheet.gridHeight -4;

	Graphics tempG;

	// The strip chart lives in the inherited plotTempImage; the first call creates it and draws
	// the agent's depiction as the starting background, and later calls keep drawing on it.
	if (plotTempImage == null){
	    plotTempImage = theSheet.createImage(boxW+4, boxH+4);
	    tempG = plotTempImage.getGraphics();
	    this.drawDepiction(tempG,new Point(0,0));
	}
	else tempG = plotTempImage.getGraphics();

	int shrinkOffset = xOffset/2;
	Point myUL = new Point(0,0);
	int myULX = myUL.x + 2 + shrinkOffset;
	int myULY = myUL.y + 2 + shrinkOffset;
        int myLRX = myULX + boxW;

	int barTop = myULY;
	
	// values over max are drawn red at the top,
	// values under min are drawn white at the bottom

	int deltaH = 0;
	if (attributeVal > max){
	    myColor = Color.red;
	    barTop = myULY;
	}
	else if (attributeVal < min){
	    myColor = Color.white;
	    barTop = myULY + boxH - 1;
	}
	else{
	    // Maps min to the bottom and max to the top. With gridHeight 40 (boxH 36), min 0, max 10
	    // and value 5, deltaH is -18 and barTop is myULY + 18. If min equals max, the value NaN
	    // casts to 0 and the mark sits at the bottom.
	    deltaH = (int)((attributeVal - min) * -boxH / (max - min));
	    barTop = barTop + deltaH + boxH;
	}

	// Scrolls the existing plot left by w pixels, clears the freed w columns on the right, and
	// draws a 1-pixel mark there, so each call adds one new column of history.
	tempG.copyArea(myULX,myULY,boxW,boxH,-w,0);
	tempG.setColor(bgColor);
	tempG.fillRect(myLRX-w,myULY,w,boxH+1);	
	tempG.setColor(myColor);
	tempG.fillRect(myLRX-w,barTop,w,1);
	tempG.dispose();

	// Sets the inherited plotting flag before repainting the cell.
	plotting = true;
	paintAppearance(true,row,column);

    }

    public void map(String attribute, int color1, float minval, int color2, float maxval){

	float attribval = getMyFloatAttribute(attribute);
	map(attribval,color1,minval,color2,maxval);

    }

    
    public void map(float value, int color1, float minval, int color2, float maxval)
    {	
	int color;

	// Values outside [minval, maxval] take the end color outright; values inside are interpolated.
	if (value < minval)
	    color = color1;
	else if (value > maxval)
	    color = color2;
	else
	    {

		// Interpolate each color channel separately
		
		int r1 = ((color1 >> 16) & 255);
		int g1 = ((color1 >> 8) & 255);
		int b1 = (color1 & 255);
		
		// Each channel range can be negative, so the blend works whichever end color is brighter.
		float rRange = ((color2 >> 16) & 255) - r1;
		float gRange = ((color2 >> 8) & 255) - g1;
		float bRange = (color2 & 255) - b1;
		
		// Example: color1 0x000000, color2 0xFF0000, range 0 to 10, value 5: percent 0.5, red 127,
		// result 0x7F0000.
		float percent = (value-minval)/(maxval-minval);
		
		int    rVal = (int)(( rRange * percent) +r1);
		int    gVal = (int)(( gRange * percent) +g1);
		int    bVal = (int)(( bRange * percent) +b1);
		
		color = rVal<<16 | gVal<<8 | bVal;
		
	}
	
	this.set_color(color);

    }

    public void faster_map(String attName, int color1, float minval, int color2, float maxval)
    {
	    int newColor;
	    
	    float value = getMyFloatAttribute(attName);
	    
	    if (value < minval){
		newColor = color1;
	    }
	    else if (value > maxval){
		newColor = color2;
	    }
	    else{
		
		// Interpolates the packed RGB int as one number instead of per channel; color1 0x000010,
		// color2 0x000030 and a halfway value give 0x000020.
		newColor = (int)(color1 + (((value- minval)/(maxval - minval))*(color2 - color1)));
	    }

	    set_color(newColor);
    }

		
	public void move_randomly_on(int depiction)
	{
	    // Picks one of 24 entries (indices 0 to 23) of Agentsheet.precomputedPermutations.
	    int i  = (int) Math.round(Math.random()*23.0);
	    int dir = Agentsheet.precomputedPermutations[i];	   
	    // Each entry packs four 2-bit fields; d * 2 + 1 turns them into the odd direction codes 1,
	    // 3, 5, 7 (N, W, E, S per the labels below), tried in that order.
	    byte dir0 = (byte) (  (dir & 3) *2 +1);
	    int dir1 = (dir >> 2) & 3;
	    int dir2 = (dir >> 4) & 3;
	    int dir3 = (dir >> 6) & 3;
	    byte dir1b = (byte) (dir1 *2 +1);
	    byte dir2b = (byte) (dir2 *2 +1);
	    byte dir3b = (byte) (dir3 *2 +1);
	    	    	    	    
	    // if the selected random move is ON the right spot
	    // select it as the location to move to
	    
	    if(see(dir0,depiction))
		{
		// Moves toward the first direction whose neighbor shows the depiction; if none does, the
		// agent stays put.
		move(dir0); return;
		}
	    if(see(dir1b,depiction))
		{
		move(dir1b); return;
		}
	    if(see(dir2b,depiction))
		{
		move(dir2b); return;
		}
	    if(see(dir3b,depiction))
		{
		move(dir3b); return;
		}
	}
	
	
	/**
	 * Sends the message to every active agent of the named class, or to
	 * all active agents when the name is "visual_agentalk_agent".
	 */
	public void broadcast(String name, int depiction)
	{
		
		Agent	neighbor;
		// Requires an AgentsheetsWorksheet; the queue holds the agents that erase() removes.
		Queue activeAgents = ((AgentsheetsWorksheet)this.theSheet).activeAgentQueue;
		
		if (name.equals(uASConstants.VAT_AGENT)) {

		    // Indexes from 0 up to and including the value lastElement() returns; null slots are
		    // skipped.
		    for (
			    int i = 0; 
			    i <= activeAgents.lastElement(); 
			    i++) {

			neighbor = (Agent) activeAgents.elementAt(i);
			if (neighbor != null)
			    neighbor.on(depiction);
		}
		}
		else {

		    for (int i = 0; i<=activeAgents.lastElement(); i++){

			
			neighbor = (Agent)activeAgents.elementAt(i);
			// Class names are matched exactly with getName(), unlike the case-insensitive test in
			// see_a.
			if ((neighbor != null) &&
			    (name.equals(neighbor.getClass().getName())))
			    {
				neighbor.on(depiction);
			    }
		    }
		}

	}

	public void broadcast(String name, String depiction)
	{
		
		Agent	neighbor;
		Queue activeAgents = ((AgentsheetsWorksheet)this.theSheet).activeAgentQueue;
		
		if (name.equals(uASConstants.VAT_AGENT)) {

		    for (
			    int i = 0; 
			    i <= activeAgents.lastElement(); 
			    i++) {

			neighbor = (Agent) activeAgents.elementAt(i);
			if (neighbor != null)
			    neighbor.on(depiction);
		}
		}
		else {

		    for (int i = 0; i<=activeAgents.lastElement(); i++){

			
			neighbor = (Agent)activeAgents.elementAt(i);
			if ((neighbor != null) &&
			    (name.equals(neighbor.getClass().getName())))
			    {
				neighbor.on(depiction);
			    }
		    }
		}

	}


    public boolean key(int keyCode)
    {
	// The key monitor decides whether the key counts as pressed for this agent.
	return(((AgentsheetsWorksheet)theSheet).keyMonitor.getKey(keyCode, this));
    }

	/**
	 * Shows the message in the status line, records it for hear()
	 * and draws a speech circle around the agent.
	 */
	public void say(String msg)
	{	
	    String saidWords;
	    // A null message is ignored, so no status text, record or circle appears.
	    if (msg == null) 
		return;
	    AgentsheetsWorksheet	sheet = (AgentsheetsWorksheet)theSheet;
	    
	    // '~name' references are expanded before the length is taken, so the circle fits the text
	    // actually shown.
	    saidWords = parseMessage(msg);
	    int numOfChars = saidWords.length();
	    Point p = new Point(row,column);
	    
	    // Broadcast out the AgentsWordsEvent;   
	    AgentsWords speech = new AgentsWords(saidWords, p, sheet.getSimTimeStamp(), this);	    
	    theSheet.container.printStatus(saidWords);
	    // The record is stored before the blocking draw below, so hear() can pick it up while the
	    // circle is still shown.
	    Agent.hearSay.addElement(speech);	
	    // Does not return until setSpeaking(false) is called.
	    drawSpeechCircle(numOfChars);
	    
	}

	public void play_sound(String theFile)
	{
		AudioClip audio = null;
	    
		AgentsheetsController ctrl = theSheet.container.getController();

		// With a controller, it loads the clip by the plain name; without one, the audio extension
		// is appended and ResLoader loads it relative to the container. A null clip plays nothing.
		if (ctrl != null)
			audio = ctrl.loadAudioClip(theFile);
		else
			audio = ResLoader.loadAudioClip(theFile + uASConstants.DOT_AUDIO_EXT, theSheet.container);

		if (audio != null)
	    		audio.play();
	}

	
	public void make(byte dir, int depiction)
    {
	    Point p = Agentsheet.DIRECTIONS[dir];
	    Agent aAgent = getAgentInDirection(p.x,p.y);
    
	        if (aAgent != null)
				{
			// Tells the neighbor to react to the depiction through on(); an empty cell is ignored.
			aAgent.on(depiction);
		}

    }
	public void make(byte dir, String depiction)
	{
		Point p = Agentsheet.DIRECTIONS[dir];
		Agent aAgent = getAgentInDirection(p.x,p.y);
    
			if (aAgent != null)
			{
	    		aAgent.on(depiction);
			}
    
	}

	public void repeatMake(byte dir, String depiction, float numberOfTimes){
		// The count is floored, so 2.9 makes twice; zero or negative counts make nothing.
		int endVal = (int)Math.floor(numberOfTimes);
		for (int iter =0; iter<endVal; iter++)
			make(dir, depiction);
	}

	
    public void set_direction(byte dir)
    {
	setDirection(dir);


    }

	public void new_(byte dir, int family)
	{	
	    // Maybe we don't need that call to get the gallery
	    theSheet.getContainer()._getGallery();

	    Point p = Agentsheet.DIRECTIONS[dir];
	    
	    // Off-sheet targets are skipped, so nothing is created past the edge.
	    if (theSheet.legalLocation(p.x+row, p.y+column))
	       {
	    // A new agent starts with the first depiction of its family, found through familyStart,
	    // and gets its whenCreatingNewAgent hook right after being added.
	    String newDepict = Agent.depictionNames[Agent.familyStart[family]];	    
	       theSheet.container.addWorksheetAgent(newDepict,p.x+row,p.y+column,family).whenCreatingNewAgent();	 
		    
	       }
	    
	}

    public void move(byte dir)
    {
	Point p = Agentsheet.DIRECTIONS[dir];
	// The direction is recorded before the move is attempted, so it reflects the requested
	// heading.
	setDirection(dir);
	moveTo(false, p.x, p.y);

    }

	public void change(byte dir, int depiction)
	{
	    Point p = Agentsheet.DIRECTIONS[dir];
	    Agent aAgent = getAgentInDirection(p.x,p.y); 

	    if (aAgent != null)
			aAgent.changeCurrentDepiction(depiction);	    
	}

	public void erase(byte dir)
	{	    
	    Point p = Agentsheet.DIRECTIONS[dir];
	    Agent aAgent = getAgentInDirection(p.x,p.y); 
    
	    if (aAgent != null)
			aAgent.erase();
    
	}

    
	/**
	 * Calling wait locks out any interaction with the worksheet, even scrolling.
	 */

	public void wait_(float seconds)
	{
		// Pending changes are drawn first so they stay visible during the pause. The sleep runs on
		// the caller's thread; an interrupt ends it early, and a negative delay makes Thread.sleep
		// throw IllegalArgumentException.
		double delay = 1000 * seconds;
		theSheet.redrawInvalidRegion();
		
		try{
		
		    Thread.sleep((long) delay);
		}
		catch (InterruptedException e){};	
		
	}


    public void openURL(String url)
    {

	URL theURL = null;
	
		try{
	    		theURL = new URL(url);
			
			// Opens the page through the applet context in a window or frame named "Ristretto";
			// only a malformed URL reports an error.
			theSheet.container.getAppletContext().showDocument(theURL,"Ristretto");

	
		} catch (MalformedURLException ex) {
			showErrorMessage("Unable to open URL: " + url);
		}
		
	
    }


	public float getMyFloatAttribute(String att)
	{
		// A leading '@' reads a sheet property. A missing attribute, or one holding a string,
		// reads as 0, and an empty name throws StringIndexOutOfBoundsException.
		if (att.charAt(0) == '@')
			return(getProperty(att.substring(1)));
	
		Attribute at = (Attribute)MyAttributes.get(att);
		if (at == null || !at.getFloatType())
			return(0);
		else
			return(at.getFloatval());

	}
 
	/**
	 * Returns a copy of this agent's attribute table.
	 */
	Hashtable getAttributesTable()
	{
		// Hashtable.clone is shallow, so the table is new but its Attribute objects are shared
		// with this agent.
		return (Hashtable)(MyAttributes.clone());

	}

	public float getProperty(String att)
    {
		return theSheet.container.getProperty(att);

    }

	public String getMyStringAttribute(String att)
	{
	    Attribute at = (Attribute)MyAttributes.get(att);			
	    // A missing attribute, or one with no string value, reads as the empty string.
	    if (at == null || at.getStringval() == null)	
		return("");
	    else return(at.getStringval());

	}

	public float getFloatAttribute(byte dir, String att)
	{
	    Point p = Agentsheet.DIRECTIONS[dir];
	    float returnedAtt = 0.0f;
	    Agent temp = null;
    
		temp = getAgentInDirection(p.x,p.y);
		// Neighbors that are not ActiveAgents, and empty cells, yield 0.
		if ((temp != null)&&(temp instanceof ActiveAgent))
		    returnedAtt = ((ActiveAgent) temp).getMyFloatAttribute(att);
    
	    return(returnedAtt);
    
    }

    public void set(String att, float atVal)
    {
	// '@' names go to the container as properties and never enter MyAttributes.
	if (att.charAt(0) == '@'){
	    setProperty(att.substring(1),atVal);
	    return;
	}

    
	Attribute newAtt;
	newAtt = (Attribute)MyAttributes.get(att);


	// A missing name gets a new float attribute; an existing one has its float value overwritten
	// in place.
	if (newAtt == null){
	    newAtt = new Attribute(att,atVal);
	    MyAttributes.put(att,newAtt);	    	
	    return;
	}
    	
	newAtt.setFloatval(atVal);
	    	
    }

    public void setProperty(String att, float atVal)
    {
	theSheet.container.setProperty(att, atVal);
    
    }

	public void set(String att, String atVal)
	{

		// There is no '@' handling here, so "@x" is stored as an ordinary string attribute. The
		// identifier is reset on every call so a newly built Attribute gets its name.
		Attribute newAtt;
		newAtt = (Attribute)MyAttributes.get(att);
    
    		if (newAtt == null){
			newAtt = new Attribute();
		}
		
		newAtt.setIdentifier(att);
		newAtt.setStringval(atVal);
  		MyAttributes.put(att,newAtt);
    
	}


	public void add(String att, float atVal)
	{
	
	   // A missing attribute starts from 0, so add("count", 1) gives 1.0; '@' names update the
	   // property.
	   float curVal = getMyFloatAttribute(att);
	   curVal = curVal+atVal;
	   set(att, curVal);
    
	
	}

	public void add(String att, String atVal)
	{
	
	   // String add appends; a missing attribute starts from the empty string.
	   String curVal = getMyStringAttribute(att);
	   curVal = curVal+atVal;
	   set(att, curVal);	

	}

	public void subtract(String att, float atVal)
	{
	   float curVal = getMyFloatAttribute(att);
	   curVal = curVal-atVal;
	   set(att, curVal);

	}

	public void subtract(String att, String atVal)
	{
	
	    // Does nothing for string attributes

	}



    public void setDirection(byte dir)
    {
	this.myDirection = dir;

    }

    public void setSpeaking(boolean which)
    {
	speaking = which;
    
    
    }

    public byte getDirection()
    {
	return(this.myDirection);
    }


    public void loadBackground(String bgFile)
    /**
	 * Change the background of the worksheet.
	 *
	 *@param bgFile (e.g., abc.gif or abc.jpg)
	 */

    {
	// theSheet.loadBackground returns false on failure, and the error then goes to the controller
	// or the controls panel.
	if (!theSheet.loadBackground(bgFile)) {
	    String errStr = "Unable to load background image: " + bgFile + "\n\nPlease check that the file exists and you have\nthe necessary permission to read the file.\n";
	    showErrorMessage(errStr);
	    
	}
    }
    
	public void loadWorksheet(String wsName)
	{
	    // The old sheet is cleared and the new name set before the XML loader fills it.
	    theSheet.clearSheet();
	    theSheet.container.setCurrentWorksheet(wsName);
	    xmlLoader.loadWorksheet(theSheet.container, wsName);
	}

    // Maps a Java key code to the Macintosh virtual key code, or -1 if the
    // key is not mapped.


    	public static int getKeyCode(int kC) { 
		// Codes not listed return -1.
		switch(kC) {
		    case KeyEvent.VK_0:
			return 29;
		    case KeyEvent.VK_1:
			return 18;
		    case KeyEvent.VK_2:
			return 19;
		    case KeyEvent.VK_3:
			return 20;
		    case KeyEvent.VK_4:
			return 21;
		    case KeyEvent.VK_5:
			return 23;
		    case KeyEvent.VK_6:
			return 22;
		    case KeyEvent.VK_7:
			return 26;
		    case KeyEvent.VK_8:
			return 28;
		    case KeyEvent.VK_9:
			return 25;
		    case KeyEvent.VK_A:
			return 0;
		    case KeyEvent.VK_ALT:
			return 58;
		    case KeyEvent.VK_B:
			return 11;
		    case KeyEvent.VK_BACK_QUOTE:
			return 50;
		    case KeyEvent.VK_BACK_SLASH:
			return 42;
		    case KeyEvent.VK_C:
			return 8;
		    case KeyEvent.VK_CLOSE_BRACKET:
			return 30;
		    case KeyEvent.VK_COMMA:
			return 43;
		    case KeyEvent.VK_CONTROL:
			return 55;
		    case KeyEvent.VK_D:
			return 2;
		    case KeyEvent.VK_DELETE:
			return 51;
		    case KeyEvent.VK_DOWN:
			return 125;
		    case KeyEvent.VK_E:
			return 14;
		    case KeyEvent.VK_END:
			return 119;
		    case KeyEvent.VK_ENTER:
			return 76;
		    // VK_ENTER is the newline code 10, so a raw 13 (carriage return) is a separate key
		    // with its own mapping.
		    case 13:
			return 36;
		    case KeyEvent.VK_EQUALS:
			return 24;
		    case KeyEvent.VK_ESCAPE:
			return 53;
		    case KeyEvent.VK_F:
			return 3;
		    case KeyEvent.VK_F1:
			return 122;
		    case KeyEvent.VK_F10:
			return 109;
		    case KeyEvent.VK_F11:
				return 103;
		    case KeyEvent.VK_F12:
				return 111;
		    case KeyEvent.VK_F2:
			return 120;
				case KeyEvent.VK_F3:
			return 99;
		    case KeyEvent.VK_F4:
			return 118;
				case KeyEvent.VK_F5:
			return 96;
		    case KeyEvent.VK_F6:
			return 97 ;
				case KeyEvent.VK_F7:
			return 98;
		    case KeyEvent.VK_F8:
			return 100;
		    case KeyEvent.VK_F9:
			return 101;
		    case KeyEvent.VK_G:
			return 5;
		    case KeyEvent.VK_H:
			return 4;
		    case KeyEvent.VK_HELP:
			return 114;
		    case KeyEvent.VK_HOME:
			return 115;
		    case KeyEvent.VK_I:
			return 34;
		    case KeyEvent.VK_J:
			return 38;
		    case KeyEvent.VK_K:
			return 40;
		    case KeyEvent.VK_L:
			return 37;
		    case KeyEvent.VK_LEFT:
			return 123;
				case KeyEvent.VK_M:
			return 46;
		    case KeyEvent.VK_N:
			return 45;
		    case KeyEvent.VK_O:
			return 31;
		    case KeyEvent.VK_OPEN_BRACKET:
			return 33;
		    case KeyEvent.VK_P:
			return 35;
		    case KeyEvent.VK_PAGE_DOWN:
			return 121;
		    case KeyEvent.VK_PAGE_UP:
			return 116;
		    case KeyEvent.VK_PERIOD:
			return 47;
		    case KeyEvent.VK_Q:
			return 12;
		    	case KeyEvent.VK_QUOTE:
			return 39;
		    case KeyEvent.VK_R:
			return 15;
		    case KeyEvent.VK_RIGHT:
			return 124;
		    case KeyEvent.VK_S:
			return 1;
		    case KeyEvent.VK_SEMICOLON:
			return 41;
		    case KeyEvent.VK_SHIFT:
			return 56;
		    case KeyEvent.VK_SLASH:
			return 44;
		    	case KeyEvent.VK_SPACE:
			return 49;
		    case KeyEvent.VK_T:
			return 17;
		    case KeyEvent.VK_TAB:
			return 48;
		    case KeyEvent.VK_U:
			return 32;
		    case KeyEvent.VK_UP:
			return 126;
		    	case KeyEvent.VK_V:
			return 9;
		    case KeyEvent.VK_W:
			return 13;
		    case KeyEvent.VK_X:
			return 7;
		    case KeyEvent.VK_Y:
			return 16;
		    case KeyEvent.VK_Z:
			return 6;
		    }
		return -1;
    	}	 
	
    
    /**
     * Saves this Agent to a XML stream. This method may be overridden by subclasses that wish to include some additional content.
     */
    public void saveAsXML(Writer w) throws IOException
    {
	w.write("  <agent name=\"");				
	w.write(getAgentDisplayName());
	
	w.write("\" x=\"");				
	// The x attribute carries the column and y carries the row.
	w.write(Integer.toString(column));
	w.write("\" y=\"");				
	w.write(Integer.toString(row));
	
	w.write("\" depiction=\"");
	w.write(getDisplayName(getDepictionName()));	
	w.write("\"");
	
	if(!isActive())
	    {
		w.write(" active=\"false\"");				
	    }
	
	// Direction is written only for values above 0 other than 4, so the defaults 0 and -1 are left
	// out.
	if(myDirection>0 && myDirection!=4)
	    {
		w.write(" direction=\"");				
		w.write(Integer.toString(myDirection));
		w.write("\"");
	    }

	if (currentColor != null)
	    {
		w.write(" color=\"");
		// The color is packed as a 24-bit RGB int; alpha is not saved.
		w.write(Integer.toString((currentColor.getRed() << 16) | (currentColor.getGreen() << 8) | currentColor.getBlue()));

		w.write("\"");
	    }

	int size = MyAttributes.size();
	// With attributes the element is opened and closed around <attribute> children; without them
	// it is self-closing.
	if(size>0)
	    {
		w.write(">\n");
		Enumeration e = MyAttributes.elements();
		Attribute a;

		while(e.hasMoreElements())
		    {					
			a = (Attribute)e.nextElement();
			w.write("    <attribute name=\"");
			w.write(a.getIdentifier());
			w.write("\" value=\"");
			if(a.getFloatType())
			    {
				w.write(Float.toString(a.getFloatval()));
			    }
			else
			    {
				// '&' is escaped first so the ampersands of the later entities are not escaped a
				// second time.
				w.write(a.getStringval().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
			    }
			w.write("\"/>\n");

		    }
		w.write("  </agent>\n");
	    }
	else
	    {
		w.write("/>\n");
	    }


    }

	private void showErrorMessage(String msg)
	{
		// Errors go to the controller dialog when one exists, otherwise to the controls' message
		// area.
		AgentsheetsController ctrl = theSheet.container.getController();
	    
	        if (ctrl != null)
		    ctrl.showErrorMessage(msg);
	        else
		    theSheet.container.getControls().writeMessage(msg);
	}


    public void stopSimulation(){
	theSheet.container.stopSimulation();
	
    }

    public void resetSimulation(){
	theSheet.container.resetSimulation();
    }

    public void clearSimulation(){
	theSheet.container.clearSimulation();
    }

    /**
     * Static, so a single target point is shared by every ActiveAgent; it stays (-1,-1) until some
     * agent calls i_am_here.
     */
    private static Point iAmHere = new Point(-1,-1);

    public void i_am_here(){

	iAmHere.x = row;
	iAmHere.y = column;
	    

    }

    public boolean direction_to_target(byte dir){

	boolean myResult = false;
	int myX = row;
	int myY = column;
	int targetX = iAmHere.x;
	int targetY = iAmHere.y;

	// Compares this cell with the target: W when the target column is smaller, N when its row is
	// smaller, E and S the reverse. With no target set, W and N are true for any agent at row and
	// column 0 or more. Other codes return false.
	switch(dir){
	case 3: // W

	    if(myY > targetY)
		myResult = true;
	    break;
	    
	case 1: // N
	    
	    if(myX > targetX)
		myResult = true;
	    break;
	    
	case 5: // E
	    
	    if(myY < targetY)
		myResult = true;
	    break;

	case 7: // S

	    if(myX < targetX)
		myResult = true;
	    break;

	}


	return(myResult);

    }

    
}
