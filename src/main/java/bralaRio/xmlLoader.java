/*
 * Reads and writes worksheet, gallery and property-sheet XML for an AgentsheetsSubstrate with a
 * forward-only scanner from WWWUtilities over a PushbackInputStream, not a full XML parser.
 * Loading a worksheet reads the header attributes in a fixed order, stores the grid geometry on
 * the substrate, then loops over agent elements, which may hold nested attribute elements.
 * Galleries and property sheets follow the same pattern. The parsers pass the tag just read back
 * to their callers through the shared static nextToken field, and only the InputStream worksheet
 * loader is synchronized. Saving writes matching headers and has each AgentStack cell, row by row,
 * write its own agents.
 */
package bralaRio;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.Writer;

/** <code>xmlLoader</code> loads XML files for a substrate.
	This serves as a class for saving and loading Agent Sheets
	files in an XML format.
	@see AgentsheetsSubstrate
*/
public final class xmlLoader {

	/**
	 * Holds the tag or attribute name most recently read; loadAgent leaves it holding the tag that
	 * follows the agent, so the loop in loadWorksheet tests it without reading again.
	 */
	private static String nextToken;
	/**
	 * Set once a missing depiction has been reported, so each worksheet load shows at most one
	 * such message.
	 */
	private static boolean missingDepictionNotified;

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private xmlLoader() {}

	/** Load an Agent Sheets XML Worksheet. Returns true if successful.
	*/
	public static synchronized boolean loadWorksheet (AgentsheetsSubstrate substrate, InputStream in) {
		try {
			// Reset per load so a new worksheet can report its own first missing depiction.
			missingDepictionNotified = false;
			PushbackInputStream stream = new PushbackInputStream (in);

			/* read the <?xml ?> heading*/
			WWWUtilities.findStringInStream("?xml", stream);
			// Each search only moves forward through the stream, so the header attributes are
			// expected in the order saveWorksheet writes them; the xml version, worksheet version
			// and application values are passed over, not read.
			WWWUtilities.findStringInStream("version=", stream);

			/* read the <worksheet> heading */
			WWWUtilities.findStringInStream("worksheet", stream);

			WWWUtilities.findStringInStream("version=", stream);
			WWWUtilities.findStringInStream("application=", stream);

			WWWUtilities.findStringInStream("x=", stream);
			int x = WWWUtilities.readQuotedInt(stream);

			WWWUtilities.findStringInStream("y=", stream);
			int y = WWWUtilities.readQuotedInt(stream);

			WWWUtilities.findStringInStream("width=", stream);
			int width = WWWUtilities.readQuotedInt(stream);

			WWWUtilities.findStringInStream("height=", stream);
			int height = WWWUtilities.readQuotedInt(stream);

			// Background is the one optional header attribute; when the token is anything else, no
			// background is loaded.
			nextToken = WWWUtilities.readToken(stream);
			if(nextToken.equalsIgnoreCase("background")){
				
				WWWUtilities.findStringInStream("=", stream);
				String filename = WWWUtilities.readString(stream);
				AgentsheetsWorksheet ws = substrate._getWorksheet();		
				ws.loadBackground(filename);
			
			}

			// Geometry is stored only after the whole header parsed, and saveWorksheet writes
			// these same fields back.
			substrate.xmlX = x;
			substrate.xmlY = y;
			substrate.xmlHeight = height;
			substrate.xmlWidth  = width;

			/* signals start of the data */
			nextToken = WWWUtilities.beginTag(stream);

			/* read in agents and attributes */
			while (nextToken.equalsIgnoreCase("agent")) {				
				// The loop does not read a tag itself; it relies on loadAgent to advance
				// nextToken, and a worksheet with no agents skips it at once.
				loadAgent (substrate, stream);
			}
			/* close the stream */
			stream.close();
		} catch (Exception e) {
			// On failure the method returns before the repaint; agents added before the error are
			// not removed here.
			e.printStackTrace();
			System.err.println("Error loading Worksheet");
			try { in.close(); } catch (IOException closeError) { }
			return false;
		}

		/* invalidate the newly loaded data and repaint it */
		AgentsheetsWorksheet worksheet = substrate._getWorksheet();
		// Reached only on success, so the newly added agents are drawn.
		worksheet.invalidateAll();
		worksheet.repaint();

		return true;

	}
	
	
	
	public static boolean loadWorksheet (AgentsheetsSubstrate substrate,
		String filePath) {
		
		// An empty path is rejected before any resource lookup.
		if (filePath.length() == 0) return false;

		try {
			// A null stream is treated as a missing resource and reported by path.
			InputStream stream = ResLoader.getResourceAsStream (filePath, substrate);
			if (stream == null) {
				System.err.println ("Error loading "+filePath);
				return false;
			}
			// The other overload closes the stream on both its success and failure paths.
			return loadWorksheet (substrate, stream);
		} catch (Exception ex) {
			System.err.println("Error loading Worksheet: "+ ex.getMessage() );
			return false;
		}

	}

	/**	Loads an agent at an XML from the current position of the given stream.
	*/
	private static void loadAgent (AgentsheetsSubstrate substrate,
		PushbackInputStream stream) throws Exception {

		WWWUtilities.findStringInStream("name=", stream);
		// The encoded name is used as the agent type and as the default depiction name.
		String agentName = NameMapper.encode (WWWUtilities.readString (stream));

		WWWUtilities.findStringInStream("x=", stream);
		int xLoc = WWWUtilities.readQuotedInt (stream);

		WWWUtilities.findStringInStream("y=", stream);
		int yLoc = WWWUtilities.readQuotedInt (stream);

		// The optional depiction, active, direction and color attributes are tested in that order;
		// each test reads a new token only when it matched, so an absent attribute leaves the
		// token for the next test.
		nextToken = WWWUtilities.readToken (stream);
		
		String depictionFile;
		if(nextToken.equalsIgnoreCase("depiction")) {
			WWWUtilities.findStringInStream("=", stream);
			depictionFile = WWWUtilities.readString (stream);
			depictionFile = NameMapper.encode(depictionFile);
			nextToken = WWWUtilities.readToken(stream);
		}else{
			// With no depiction attribute the agent's own encoded name is looked up, e.g. name
			// "wall" looks for depiction "wall".
			depictionFile = agentName;
		}
		
		int depictionIndex = Agent.getDepictionIndex (depictionFile);
		// An index of -1 means the depiction was not found; the agent still loads with depiction
		// 0.
		if (depictionIndex == -1) {
			if (!missingDepictionNotified) {
				String error = "Missing depiction \""+depictionFile+"\"";
				substrate.controls.writeMessage(error);
				missingDepictionNotified = true;
			}
			depictionIndex = 0;
		}

		boolean active = true;
		if ( nextToken.equalsIgnoreCase("active") ) {
			WWWUtilities.findStringInStream("=", stream);
			active = WWWUtilities.readBoolean (stream);
			nextToken = WWWUtilities.readToken (stream);
		}
		
		// Direction 4 is used when the attribute is absent; it is narrowed to a byte when applied.
		int direction = 4;
		if (nextToken.equalsIgnoreCase("direction") ) {
			WWWUtilities.findStringInStream("=", stream);
			direction = WWWUtilities.readQuotedInt (stream);
			nextToken = WWWUtilities.readToken(stream);
		}

		// -1 marks an absent color so the agent's own color is left unchanged.
		int color = -1;
		if (nextToken.equalsIgnoreCase("color") ) {
			WWWUtilities.findStringInStream("=", stream);
			color = WWWUtilities.readQuotedInt(stream);
		}

		// Skips to the end of the agent's start tag, then reads the next element name, either an
		// attribute or the next agent.
		WWWUtilities.findStringInStream(">", stream);
		nextToken = WWWUtilities.beginTag (stream);

		/* create an agent of valid information */
		Agent newAgent =
			substrate.addWorksheetAgent (agentName, yLoc, xLoc, depictionIndex);

		// The agent is created with y passed before x. Only ActiveAgent instances receive
		// direction, color, active state and attributes; for others nextToken stays as read just
		// above.
		if (newAgent instanceof ActiveAgent) {
			ActiveAgent active_agent = (ActiveAgent)newAgent;
			active_agent.set_direction((byte) direction);
			if (color!=-1) active_agent.set_color(color);
			active_agent.setActive(active);
			
			boolean hadAttribute = false;
			while ( nextToken.equalsIgnoreCase("attribute") ){
				hadAttribute = true;
				loadAttribute (active_agent, stream);
				nextToken = WWWUtilities.beginTag(stream);
			}

			/* after attributes, skip the closing </agent> tag */
			if (hadAttribute) {
				// Only after attributes is there a closing agent tag to skip, after which
				// nextToken is advanced so the caller's loop sees the next agent.
				WWWUtilities.findStringInStream("/agent", stream);
				WWWUtilities.findStringInStream(">", stream);
				nextToken = WWWUtilities.beginTag (stream);
			}
		}
	}
	
	/**	Loads an attribute from the xml stream. Note that this requires an active
		agent be passed.
	*/
	private static void loadAttribute (ActiveAgent agent, PushbackInputStream stream)
		throws Exception {

		WWWUtilities.findStringInStream("name=", stream);
		// Attribute names are used as read, unlike agent names, which go through NameMapper.
		String key = WWWUtilities.readString (stream);

		WWWUtilities.findStringInStream("value=", stream);
		float value = WWWUtilities.readQuotedFloat (stream);

		agent.set (key, value);

		// Skips the rest of the attribute element so the next tag can be read.
		WWWUtilities.findStringInStream(">", stream);
	}

	/** Load an Agent Sheets XML prop file to the passed in substrate.
	*/
	public static boolean loadPropertysheet (AgentsheetsSubstrate substrate,
		String filePath) {

		// An empty path is rejected before any resource lookup.
		if (filePath.length() == 0) return false;

		InputStream stream = null;
		try {
			stream = ResLoader.getResourceAsStream (filePath, substrate);
			if (stream == null) {
				System.err.println ("Error loading "+filePath);
				return false;
			}
			PushbackInputStream propertySource = new PushbackInputStream (stream);

			/* Load the propertysheet header first. */
			nextToken = WWWUtilities.beginTag (propertySource);
			// Three tags are passed over as the header; the third read is expected to be the first
			// property, otherwise the loop never runs.
			nextToken = WWWUtilities.beginTag (propertySource);
			nextToken = WWWUtilities.beginTag (propertySource);

			/* signals start of the data */
			while (nextToken.equalsIgnoreCase("property")) {
				// loadProperty catches its own errors, so a bad property is reported and loading
				// continues with the next tag.
				loadProperty (substrate, propertySource);
				nextToken = WWWUtilities.beginTag (propertySource);
			}
			propertySource.close ();

		} catch (Exception e) {
			System.err.println ("Error loading propertysheet: "+filePath);
			// The stream may still be null if the lookup itself threw.
			if (stream != null) try { stream.close(); } catch (IOException closeError) { }
			return false;
		}

		return true;
	}

	/** Load an Agent Sheets XML prop from the current stream location.
	*/
	private static boolean loadProperty (AgentsheetsSubstrate substrate,
		PushbackInputStream stream) throws Exception {

		try {
			WWWUtilities.findStringInStream("name=", stream);
			String name = WWWUtilities.readString(stream);

			WWWUtilities.findStringInStream("value=", stream);
			float value = WWWUtilities.readQuotedFloat(stream);

			/* skip the input variable */
			WWWUtilities.findStringInStream("input=", stream);
			// The input value is read only to move past it.
			WWWUtilities.readString(stream);

			/* skip the output variable */
			WWWUtilities.findStringInStream("output=", stream);
			// The output value is also read and discarded.
			WWWUtilities.readString(stream);

			/* change the property value */
			substrate.setProperty (name, value);

			WWWUtilities.findStringInStream(">", stream);

			return true;
		} catch (Exception error) {
			// Errors are reported here and turned into a false result rather than propagated.
			error.printStackTrace();
			System.err.println("Error loading a simulation property");
		}
		return false;
	}

	/** Save an Agent Sheets Worksheet to the passed in stream. Returns true if successful.
	*/
	public static boolean saveWorksheet (AgentsheetsSubstrate substrate,
			Writer writer) {
		Agentsheet worksheet = substrate._getWorksheet ();
		int rows    = worksheet.rows;
		int columns = worksheet.columns;
		AgentStack [][] agents = worksheet.agents;

		try {

			// Add the application name of the controller
			String classname = "unknown";
			// The application attribute is "unknown" when the substrate has no controller.
			AgentsheetsController controller = substrate.getController();
			if (controller!=null) {
				classname = controller.getApplicationName();
			}

			writer.write(uASConstants.XML_DECL + "\n");
			writer.write("<worksheet version=\"" + uASConstants.SPEC_VERSION + "\" application=\""+classname+
				"\" x=\"");
			writer.write(Integer.toString(substrate.xmlX));
			writer.write("\" y=\"");
			writer.write(Integer.toString(substrate.xmlY));
			writer.write("\" width=\"");
			writer.write(Integer.toString(substrate.xmlWidth));
			writer.write("\" height=\"");
			writer.write(Integer.toString(substrate.xmlHeight));
			
			// Written only when a background exists, matching the optional attribute that
			// loadWorksheet reads.
			if (worksheet.hasBackground()){
			writer.write("\" background=\"");
			writer.write(worksheet.getBackgroundImageName());
				
			}
			// Closes the last quoted value and the start tag, whether or not a background was
			// written.
			writer.write("\">\n");

			// Row-major order; each cell's stack writes its own agent elements.
			for (int r=0; r<rows; r++)
				for (int c=0; c<columns; c++)
					agents[r][c].saveAsXML(writer);

			writer.write("</worksheet>\n");

		} catch (IOException e) {
			// Output already written before the error stays in the writer.
			System.out.println("Error saving worksheet: "+e);
			return false;
		}
		return true;
	}

	/** Load an Agent Sheets XML Gallery. Returns true if successful.
	*/
	public static boolean loadGallery (AgentsheetsSubstrate substrate, InputStream in) {

		try {
			// The same scanner is used, but the gallery header has no attributes to read.
			PushbackInputStream stream = new PushbackInputStream (in);

			/* read the <gallery> heading */
			WWWUtilities.findStringInStream("gallery", stream);

			/* signals start of the data */
			nextToken = WWWUtilities.beginTag (stream);

			/* read in agents */
			while (nextToken.equalsIgnoreCase("agent")) {
				// Unlike the worksheet loop, this loop reads the next tag itself after each agent.
				loadGalleryAgent (substrate, stream);
				nextToken = WWWUtilities.beginTag (stream);
			}
			/* close the stream */
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
			try { in.close(); } catch (IOException closeError) { }
			return false;
		}
		return true;
	}

	/**
	 * Reads a gallery agent's name, position and optional depiction only; active, direction, color
	 * and attributes are not read.
	 */
	private static void loadGalleryAgent (AgentsheetsSubstrate substrate,
		PushbackInputStream stream) throws Exception {

		WWWUtilities.findStringInStream("name=", stream);
		String agentName = NameMapper.encode (WWWUtilities.readString (stream));

		WWWUtilities.findStringInStream("x=", stream);
		int xLoc = WWWUtilities.readQuotedInt (stream);

		WWWUtilities.findStringInStream("y=", stream);
		int yLoc = WWWUtilities.readQuotedInt (stream);

		String depictionName;
		nextToken = WWWUtilities.readToken (stream);
		if(nextToken.equalsIgnoreCase("depiction")) {
			WWWUtilities.findStringInStream("=", stream);
			depictionName = NameMapper.encode(WWWUtilities.readString(stream));
		}else{
			depictionName = agentName;
		}
		
		// Skips to the end of the element before the caller reads the next tag.
		WWWUtilities.findStringInStream(">", stream);

		/* create an agent of valid information */

		substrate.addGalleryAgent (agentName, yLoc, xLoc,
			Agent.getDepictionIndex (depictionName) );

	}
	
	
	/** Save an Agent Sheets Gallery to the passed in stream. Returns true if successful.
	*/
	public static boolean saveGallery (AgentsheetsSubstrate substrate,
			Writer writer) {
		// The gallery grid is saved, not the worksheet.
		Agentsheet gallery = substrate._getGallery ();
		int rows    = gallery.rows;
		int columns = gallery.columns;
		AgentStack [][] agents = gallery.agents;

		try {

			// The gallery tag carries no version, application or geometry, matching what
			// loadGallery reads.
			writer.write("<gallery>\n");

			for (int r=0; r<rows; r++)
				for (int c=0; c<columns; c++)
					agents[r][c].saveAsXML(writer);

			writer.write("</gallery>\n");

		} catch (IOException e) {
			// Returns false on a write error; partial output stays in the writer.
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
