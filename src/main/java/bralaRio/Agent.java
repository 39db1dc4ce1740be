package bralaRio;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * An Agent is something which lives on an Agentsheet.
 * </p>
 * 
 */
public class Agent implements Cloneable, ActionListener {

    static Image[] allDepictions; // all the depictions
    static int numberDepictions; // how many depictions are there?
    static int[] familyStart; // the start and end index of each family
    static int[] familyEnd;
    static byte[] Connectivity; // the number representing connectivity of the
                                // depiction
    static String[] depictionNames; // the names of the depictions
    static Hashtable depictions = new Hashtable_IgnoreCase();
    static Vector hearSay = new Vector(); // words spoken by the agent
    static int galleryDepiction; // the current galleryDepiction for the entire
                                 // agent type
    static boolean smallSize = true; // whether the agent is small or regular
    static PopupMenu depictionMenu; // the depictions menu popped up last

    Hashtable MyAttributes = new Hashtable_IgnoreCase(); // all user-defined attributes
    String agentClassName; // the human readable agent name
    Agentsheet theSheet; // a pointer to the agentsheet containing the agent
    int row = -1; // the agent's home row on the agentsheet
    int column = -1; // the agent's home column on the agentsheet
    private int currentDepiction; // the current depiction which the agent is
                                  // showing
    boolean highlight; // whether the agent is highlighted
    boolean changedDepiction; // whether the agent's depiction has changed
    boolean changedColor; // whether the agent's color is changing
    boolean topOfStack;
    Color currentColor; // current Color of the agent
    private Image colorizedImage; // image of the colorized agent
    static MediaTracker batchColorTracker; // media tracker used for batch
                                           // updates
    static int batchCurrentId; // id's the current tracker
    boolean plotting; // is plotting
    Image plotTempImage;

    /**
     * <p>
     * getDepictionIndex
     * </p>
     * <p>
     * Return the index of a depiction given its name.
     * </p>
     * 
     * @param name
     *            The name of the depiction
     * @return The index of the depiction
     * 
     */
    public static int getDepictionIndex(String name) {
        // Found names are cached in the case-insensitive table. A name that is not found is not
        // cached, so every failed lookup scans all depictionNames again and returns -1.
        Integer value = (Integer) depictions.get(name);
        if (value == null) {
            for (int i = 0; i < numberDepictions; i++) {
                if (depictionNames[i].equals(name)) {
                    value = new Integer(i);
                    depictions.put(name, value);
                    return i;
                }
            }
            return -1;
        }
        return value.intValue();
    }

    /**
     * <p>
     * getFamilyStartIndex
     * </p>
     * <p>
     * Get the first depiction in a family given an index.
     * </p>
     * 
     * @param index
     *            The index to search for
     * @return The index of the first element in the family
     * 
     */
    public static final int getFamilyStartIndex(int index) {
        // Returns -1 for an index outside the table instead of throwing.
        if (index < 0 || index >= familyStart.length)
            return (-1);
        return familyStart[index];
    }

    /**
     * <p>
     * getFamilyEndIndex
     * </p>
     * <p>
     * Get the final depiction in a family given an index.
     * </p>
     * 
     * @param index
     *            The index to search for
     * @return The index of the final element in the family
     * 
     */
    public static final int getFamilyEndIndex(int index) {
        // Returns -1 for an index outside the table instead of throwing.
        if (index < 0 || index >= familyEnd.length)
            return (-1);
        return familyEnd[index];
    }

    /**
     * <p>
     * flushHearSay
     * </p>
     * <p>
     * Flush the heard speech buffer.
     * </p>
     * 
     * @param container
     *            The container holding the speech
     * 
     */
    public static void flushHearSay(AgentsheetsSubstrate container) {
        // The status line is cleared only if there was speech to flush.
        if (hearSay.size() != 0) {
            container.printStatus("");
        }
        hearSay.removeAllElements();
    }

    /**
     * <p>
     * zeroOutHearSay
     * </p>
     * <p>
     * Zero out the timestamps of the heard speech.
     * </p>
     * 
     */
    public static void zeroOutHearSay() {
        AgentsWords aw;
        Enumeration e = hearSay.elements();
        while (e.hasMoreElements()) {
            aw = (AgentsWords) e.nextElement();
            // A stamp of 0 is below any cutoff once currentTime exceeds 4, so the next trimHearSay
            // removes these entries.
            aw.setTimeStamp(0L);
        }
    }

    /**
     * <p>
     * trimHearSay
     * </p>
     * <p>
     * Get rid of speech that hasn't been updated.
     * </p>
     * 
     * @param currentTime
     *            The current time
     * @param container
     *            The container holding the speech
     * 
     */
    public static void trimHearSay(long currentTime,
            AgentsheetsSubstrate container) {
        int i = 0;
        // Entries stamped more than 4 units before currentTime are dropped. For example, at time
        // 10 stamps below 6 go and stamps 6 to 10 stay.
        long cutoffTime = currentTime - 4;

        while (i < hearSay.size()) {
            if (((AgentsWords) hearSay.elementAt(i)).getTimeStamp() < cutoffTime) {
                // The index is not advanced after a removal, because the later entries shift down
                // into slot i.
                hearSay.removeElementAt(i);
            } else {
                i++;
            }
            // The status line is cleared only when trimming empties the buffer. A buffer that
            // starts empty never enters the loop.
            if (hearSay.size() == 0)
                container.printStatus("");
        }
    }

    /**
     * <p>
     * isHearSayEmpty
     * </p>
     * <p>
     * Determine if there is any speech in the heard speech buffer.
     * </p>
     * 
     * @return Whether speech is present or not
     * 
     */
    public static boolean isHearSayEmpty() {
        boolean ret = false;
        if (hearSay.isEmpty())
            ret = true;
        return ret;
    }

    /**
     * <p>
     * Agent
     * </p>
     * <p>
     * Construct Agent.
     * </p>
     * 
     */
    public Agent() {
        super();
        this.initializeAgent(0, 0, null);
    }

    /**
     * <p>
     * Agent
     * </p>
     * <p>
     * Construct Agent.
     * </p>
     * 
     * @param numConnectionBits
     *            The number of "connectivity" bits
     * 
     */
    public Agent(int numConnectionBits) {
        super();
        // Replaces the static Connectivity array shared by every agent, sized to numConnectionBits
        // entries. row, column and theSheet keep their defaults.
        Connectivity = new byte[numConnectionBits];
        highlight = false;
        changedDepiction = false;
        changedColor = false;
        currentColor = null;
        plotting = false;
    }

    /**
     * <p>
     * Agent
     * </p>
     * <p>
     * Construct Agent.
     * </p>
     * 
     * @param initRow
     *            The initial row of the agent on the agentsheet
     * @param initColumn
     *            The initial column of the agent on the agentsheet
     * @param initSheet
     *            The agentsheet to contain the agent
     * 
     */
    public Agent(int initRow, int initColumn, Agentsheet initSheet) {
        super();
        this.initializeAgent(initRow, initColumn, initSheet);
    }

    /**
     * <p>
     * initializeAgent
     * </p>
     * <p>
     * Initialize the agent.
     * </p>
     * 
     * @param initRow
     *            The initial row of the agent on the agentsheet
     * @param initColumn
     *            The initial column of the agent on the agentsheet
     * @param initSheet
     *            The agentsheet to contain the agent
     * 
     */
    public void initializeAgent(int initRow, int initColumn,
            Agentsheet initSheet) {
        row = initRow;
        column = initColumn;
        theSheet = initSheet;
        highlight = false;
        changedDepiction = false;
        changedColor = false;
        currentColor = null;
        plotting = false;
    }

    /**
     * <p>
     * whack
     * </p>
     * <p>
     * Hit the agent.
     * </p>
     * 
     */
    public void whack() {
        theSheet.container.printStatus(rsc.str("5"));
    }

    /**
     * <p>
     * operate_on
     * </p>
     * <p>
     * Operate on a parameter list.
     * </p>
     * 
     */
    public void operate_on() {
        theSheet.container.printStatus(rsc.str("6"));
    }

    /**
     * <p>
     * on
     * </p>
     * <p>
     * Operate on an element.
     * </p>
     * 
     * @param target
     *            The element to operate on
     * 
     */
    public void on(String target) {
        // Reports the failed operation, stops the simulation and then selects this agent so it
        // shows up highlighted.
        Object[] parms = {"'" + getAgentDisplayName() + "'",
                "'" + getDisplayName(target) + "'"};
        String errorMsg = rsc.strf("7", parms);
        theSheet.container.stopSimulation();
        theSheet.container.printError(errorMsg);
        point();
        return;
    }

    /**
     * <p>
     * on
     * </p>
     * <p>
     * Operate on an element.
     * </p>
     * 
     * @param num
     *            The number to operate on
     * 
     */
    public void on(int num) {
        this.on(String.valueOf(num));
    }

    /**
     * <p>
     * print
     * </p>
     * <p>
     * Print out the position and name of this agent.
     * </p>
     * 
     */
    public void print() {
        String statusLine = rsc.strf("2", //$NON-NLS-1$
                new Object[] {Integer.valueOf(row), Integer.valueOf(column),
                              getAgentDisplayName()});

        theSheet.getContainer().printStatus(statusLine);
        return;
    }

    /**
     * <p>
     * get_info
     * </p>
     * <p>
     * Get the information for this agent.
     * </p>
     * 
     */
    public void get_info() {
        this.print();
        return;
    }

    /**
     * <p>
     * paintAppearance
     * </p>
     * <p>
     * Paint the appearance of the agent.
     * </p>
     * 
     * @param immediate
     *            Whether the change is to be made right away or not
     * @param row
     *            The row at which to paint
     * @param column
     *            The column at which to paint
     * 
     */
    public void paintAppearance(boolean immediate, int row, int column) {
        Point change = new Point(row, column);
        theSheet.updateCell(change, immediate);
    }

    /**
     * <p>
     * drawHighlight
     * </p>
     * <p>
     * Draw the highlighted agent.
     * </p>
     * 
     * @param g
     *            Graphics context for drawing
     * @param gridWidth
     *            The width of the grid
     * @param gridHeight
     *            The height of the grid
     * @param cellPoint
     *            The point at which to draw the cell
     * 
     */
    public void drawHighlight(Graphics g, int gridWidth, int gridHeight,
            Point cellPoint) {
        if (highlight) {
            g.setColor(theSheet.highlightColor);
            if (!(theSheet instanceof AgentsheetsWorksheet)) {
                g.fillRect(cellPoint.x, cellPoint.y, gridWidth, gridHeight);
            } else {
                // drawRect covers width + 1 by height + 1 pixels, so the - 1 keeps the outline
                // inside the cell.
                g.drawRect(cellPoint.x, cellPoint.y, gridWidth - 1,
                        gridHeight - 1);
            }
        }
    }

    /**
     * <p>
     * makeColorizedImages
     * </p>
     * <p>
     * Make all of the colorized images.
     * </p>
     * 
     * @param sheet
     *            The agentsheet holding the agent
     * @return Whether the colorized image was made successfully
     * 
     */
    public static final boolean makeColorizedImages(Agentsheet sheet) {
        // Only a worksheet waits, for at most 6000 ms in total. If nothing was queued
        // (batchCurrentId 0) the tracker is kept and false is returned. On success it is dropped,
        // so colorizeImage goes back to waiting for each image by itself.
        if (batchColorTracker == null) {
            return false;
        }
        if (sheet instanceof AgentsheetsWorksheet) {
            try {
                batchColorTracker.waitForAll(6000);
            } catch (InterruptedException e) {
                System.out.println("Error with Tracker.");
            }
            if (batchCurrentId == 0) {
                return false;
            }
            batchColorTracker = null;
            return true;
        }
        return false;
    }

    /**
     * <p>
     * requestColorizedImage
     * </p>
     * <p>
     * Request and make the colorized image for the agent.
     * </p>
     * 
     */
    public void requestColorizedImage() {
        // Small agents are drawn as filled rectangles, so no colorized image is needed.
        if (smallSize)
            return;
        Image sourceImage = allDepictions[currentDepiction];
        Image cImage = colorizeImage(sourceImage);
        if (cImage != null) {
            // Tracker ids rise by one per image added, so batchCurrentId counts the images queued
            // since the tracker was created.
            if (batchColorTracker == null) {
                batchColorTracker = new MediaTracker(this.theSheet);
                batchCurrentId = 0;
            }
            batchColorTracker.addImage(cImage, batchCurrentId);
            batchCurrentId++;
        }
    }

    /**
     * <p>
     * colorizeImage
     * </p>
     * <p>
     * Colorize the image according to some color.
     * </p>
     * 
     * @param sourceImage
     *            The source image body before colorization
     * @return The colorized image
     * 
     */
    public Image colorizeImage(Image sourceImage) {

        // Returns null when there is no image source. drawDepiction then draws nothing for the
        // cell.
        if (sourceImage == null || sourceImage.getSource() == null) {
            System.out.println("ERROR: sourceImage is null!");
            return null;
        }

        // Without a colour, the plain depiction is used.
        if (currentColor == null) {
            System.out.println("ERROR: no color for agent!");
            return sourceImage;
        }

        // The cached image is reused until drawDepiction clears both change flags.
        // changeCurrentDepiction, setColor and recordColor set them again.
        if (changedDepiction == false && changedColor == false
                && colorizedImage != null) {// color didn't change
            return colorizedImage;
        }

        AdditiveColorFilter afilter = new AdditiveColorFilter(currentColor);
        FilteredImageSource fis = new FilteredImageSource(
                sourceImage.getSource(), afilter);
        colorizedImage = Toolkit.getDefaultToolkit().createImage(fis);
        // In batch mode the filtered image is only queued under the next tracker id. The
        // uncoloured source is returned for now, while colorizedImage keeps the queued one for
        // later calls.
        if (batchColorTracker != null) {
            batchColorTracker.addImage(colorizedImage, batchCurrentId);
            batchCurrentId++;
            return sourceImage;
        }
        // Outside batch mode this blocks until the filtered image under id 12 has loaded. If
        // interrupted, the source image is cached in its place.
        MediaTracker tracker = new MediaTracker(theSheet);
        tracker.addImage(colorizedImage, 12);
        try {
            tracker.waitForID(12);
        } catch (InterruptedException e) {
            colorizedImage = sourceImage;
        }

        return colorizedImage;
    }

    /**
     * <p>
     * drawDepiction
     * </p>
     * <p>
     * Draw the depiction of the agent.
     * </p>
     * 
     * @param g
     *            Graphics context for drawing
     * @param cellPoint
     *            The point at which the cell lies with regard to drawing
     * 
     */
    public void drawDepiction(Graphics g, Point cellPoint) {
        int gridOffset = theSheet.gridOffset;
        int gridWidth = theSheet.gridWidth;
        int gridHeight = theSheet.gridHeight;
        // The image is inset by half the gap between cells. For example, a gridOffset of 5 gives 2
        // pixels.
        int halfOffset = gridOffset >> 1;
        // While plotting, only the plot image is drawn, and the change flags are left as they are.
        if (this.plotting) {
            if (plotTempImage != null) {
                g.drawImage(plotTempImage, cellPoint.x + halfOffset,
                        cellPoint.y + halfOffset, theSheet.container);
            }
            return;
        }
        // Off worksheets the highlight is a filled block, so it is painted first, as the
        // background. On worksheets it is an outline painted last, over the depiction.
        if (!(theSheet instanceof AgentsheetsWorksheet)) {
            this.drawHighlight(g, gridWidth + gridOffset, gridHeight
                    + gridOffset, cellPoint);
        }
        // A depiction of -1 is drawn as a solid cell in the agent's colour, or white if it has
        // none.
        if (currentDepiction != -1) {
            Image sourceImage = allDepictions[currentDepiction];
            if (this.currentColor != null) {
                // Small agents show only their colour, and no image is drawn.
                if (smallSize) {
                    g.setColor(this.currentColor);
                    g.fillRect(cellPoint.x + halfOffset,
                            cellPoint.y + halfOffset, gridWidth, gridHeight);
                } else {
                    Image cImage = colorizeImage(allDepictions[currentDepiction]);
                    if (cImage == null)
                        return;
                    g.drawImage(cImage,
                            cellPoint.x + halfOffset, cellPoint.y + halfOffset,
                            theSheet.container);
                }
            } else {
                g.drawImage(sourceImage, cellPoint.x + halfOffset, cellPoint.y
                        + halfOffset, theSheet.container);
            }
        } else {
            Color bgColor;
            if (this.currentColor != null) {
                bgColor = this.currentColor;
            } else {
                bgColor = Color.white;
            }
            g.setColor(bgColor);
            g.fillRect(cellPoint.x + halfOffset, cellPoint.y + halfOffset,
                    gridWidth, gridHeight);
        }
        if (theSheet instanceof AgentsheetsWorksheet) {
            this.drawHighlight(g, gridWidth + gridOffset, gridHeight
                    + gridOffset, cellPoint);
        }
        // Clearing the flags here lets colorizeImage reuse its cached image on the next paint. The
        // early return when there is no colorized image skips this.
        changedDepiction = false;
        changedColor = false;
    }

    /**
     * <p>
     * fill
     * </p>
     * <p>
     * Do the fill command for an agentsheet, based on why it was called.
     * </p>
     * 
     * @param colorToReplaceInput
     *            The color to replace
     * @param replacingColorInput
     *            The replacing color
     * @param row
     *            The row at which to do the fill
     * @param column
     *            The column at which to do the fill
     * @param caller
     *            Who called the fill (Background or Foreground agent)
     * @param stackCount
     *            The stack size for the overall fill
     * 
     */
    public void fill(Color colorToReplaceInput, Color replacingColorInput,
            int row, int column, boolean caller, int stackCount) {
        int switchCount;
        Agent agentCandidate;
        Color foundColor;
        int fillNeighbor;
        int dirRow = 0;
        int dirColumn = 0;

        fillNeighbor = 0;
        // stackCount counts the recursion depth. It is only passed down.
        stackCount += 1;
        /* check the argument list to see what kind of fill we are doing */
        if (caller == false && colorToReplaceInput == null) {
            colorToReplaceInput = this.currentColor;
        }
        if (replacingColorInput == null) {
            replacingColorInput = theSheet.getContainer()._getColor();
        }
        // The cell is recoloured before its neighbours are visited. A neighbour already holding
        // the replacing colour fails the third test, which is what stops a same-colour fill from
        // coming back to this cell.
        this.recordColor(replacingColorInput);
        this.paintAppearance(false, row, column);

        // Neighbours are visited east, north, west, south. Each one that qualifies is filled by a
        // recursive call, so the call depth grows with the size of the region filled.
        for (switchCount = 0; switchCount < 4; switchCount++) {
            fillNeighbor = 0;
            switch (switchCount) {
            case 0:
                dirRow = 0;
                dirColumn = +1;
                break;
            case 1:
                dirRow = -1;
                dirColumn = 0;
                break;
            case 2:
                dirRow = 0;
                dirColumn = -1;
                break;
            case 3:
                dirRow = 1;
                dirColumn = 0;
                break;
            }
            /* look at the adjacent cells for the fill color and act the same as
               if we were this cell */
            int fillRow = row + dirRow;
            int fillColumn = column + dirColumn;
            if (!theSheet.legalLocation(fillRow, fillColumn)) {
                continue;
            }
            // Only the top agent of each neighbouring cell is tested.
            agentCandidate = theSheet.agents[fillRow][fillColumn].peek();
            foundColor = agentCandidate.currentColor;

            if (agentCandidate instanceof BackgroundAgent
                    && colorToReplaceInput == null) {
                fillNeighbor = 1;
            } else if (foundColor == null && colorToReplaceInput == null) {
                fillNeighbor = 1;
            } else if (colorToReplaceInput != null && foundColor != null
                    && colorToReplaceInput.equals(foundColor)
                    && !foundColor.equals(replacingColorInput)) {
                fillNeighbor = 1;
            } else {
                continue;
            }

            if (fillNeighbor == 1) {
                agentCandidate.fill(colorToReplaceInput, replacingColorInput,
                        fillRow, fillColumn, caller, stackCount);
            }
        }
    }

    /**
     * <p>
     * clearHighlights
     * </p>
     * <p>
     * Clear the highlight of all highlighted agents on the sheet.
     * </p>
     * 
     */
    void clearHighlights() {
        Agent it;
        int size = theSheet.agentList.size();
        for (int i = 0; i < size; i++) {
            it = ((Agent) theSheet.agentList.elementAt(i));
            if (it.highlight) {
                it.highlight = false;
                paintAppearance(true, it.row, it.column);
            }
        }
    }

    /**
     * <p>
     * getConnectivityPorts
     * </p>
     * <p>
     * Get the port values for a connectivity value.
     * </p>
     * 
     * @param connectVal
     *            The connectivity value
     * @return The port values
     * 
     */
    private byte getConnectivityPorts(byte connectVal) {
        // Folds the byte into four port bits, one per two-bit group: bits 0-1 give port bit 0,
        // bits 2-3 port bit 1, and so on. orMask is 1, so each shift moves along one bit. For
        // example, 0x21 (groups 01, 00, 10, 00) gives 0b0101, which is 5.
        byte currentTest = 0;
        byte tempPorts = connectVal;
        byte returnValue = 0;
        byte orMask = 1;

        // each port is set if either bit of its two-bit group is set
        for (int i = 0; i < 4; i++) {
            currentTest = (byte) (tempPorts & orMask);
            tempPorts = (byte) (tempPorts >> orMask);
            currentTest = (byte) (currentTest | (tempPorts & orMask));
            tempPorts = (byte) (tempPorts >> orMask);
            // currentTest is the OR of two bits masked to 1, so it is only ever 0 or 1. Adding 2^i
            // sets port bit i.
            if (currentTest == 1) {
                returnValue = (byte) (returnValue + (byte) Math.pow(2, i));
            }
        }
        return returnValue;
    }

    /**
     * <p>
     * inFamily
     * </p>
     * <p>
     * Determine if an agent lies in the family.
     * </p>
     * 
     * @param ag
     *            The agent to test
     * @return Whether the agent is in the family of this agent
     * 
     */
    private boolean inFamily(Agent ag) {
        if (ag != null) {
            // familyStart and familyEnd are indexed by depiction index, and both bounds are
            // inclusive. currentDepiction must be a valid index, never -1.
            int start = familyStart[this.currentDepiction];
            int end = familyEnd[this.currentDepiction];
            int target = ag.currentDepiction;
            if (start <= target && end >= target)
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * <p>
     * getBestConnectivityDepiction
     * </p>
     * <p>
     * Get the depiction by connectivity type.
     * </p>
     * 
     * @param connectivityValue
     *            The value of the connectivity for the depiction
     * @return The depiction
     * 
     */
    private int getBestConnectivityDepiction(byte connectivityValue) {
        // Searches only this agent's family. An exact port match ends the search. Otherwise the
        // depiction sharing the most ports wins, and the first one wins a tie because the test is
        // strict. If no candidate shares a port, the family's first depiction is returned. For
        // example, wanting 0b0101 against ports 0b0111 gives 2 shared ports.
        int start = familyStart[currentDepiction];
        int end = familyEnd[currentDepiction];
        boolean exactFound = false;
        byte currentCount;
        byte currentConnectivityPorts;
        int bestDepiction = start;

        int maxMatchCount = 0;
        for (int i = start; !exactFound && i <= end; i++) {
            currentConnectivityPorts = getConnectivityPorts(Connectivity[i]);
            if (currentConnectivityPorts == connectivityValue) {
                exactFound = true;
                bestDepiction = i;
            } else {
                currentCount = (byte) Integer.bitCount(currentConnectivityPorts & connectivityValue);
                if (currentCount > maxMatchCount) {
                    maxMatchCount = currentCount;
                    bestDepiction = i;
                }
            }
        }
        return bestDepiction;
    }

    private void adjustConnectivity(boolean cascadeChanges) {
        Agent north = getAgent(false, -1, 0);
        Agent south = getAgent(false, 1, 0);
        Agent west = getAgent(false, 0, -1);
        Agent east = getAgent(false, 0, 1);
        // Port bits use the same layout getConnectivityPorts produces: west is 1, east 2, north 4
        // and south 8. For example, family members to the west and north give 5.
        byte connectivityValue = 0;
        byte portValue = 1;
        Vector changeList = new Vector();
        if (inFamily(west) == true) {
            connectivityValue = (byte) (connectivityValue + portValue);
            if (cascadeChanges)
                changeList.addElement(west);
        }
        if (inFamily(east) == true) {
            connectivityValue = (byte) (connectivityValue + (2 * portValue));
            if (cascadeChanges)
                changeList.addElement(east);
        }
        if (inFamily(north) == true) {
            connectivityValue = (byte) (connectivityValue + (4 * portValue));
            if (cascadeChanges)
                changeList.addElement(north);
        }
        if (inFamily(south) == true) {
            connectivityValue = (byte) (connectivityValue + (8 * portValue));
            if (cascadeChanges)
                changeList.addElement(south);
        }
        // The family's depiction whose ports match this value is chosen. Background cells and
        // off-sheet cells count as unconnected because getAgent returns null for them.
        int betterDepiction = getBestConnectivityDepiction(connectivityValue);
        setCurrentDepiction(betterDepiction);
        paintAppearance(true, row, column);
        // Neighbours are adjusted with cascading off, so a change spreads only one cell out and
        // cannot recurse back here.
        if (cascadeChanges) {
            Enumeration changed = changeList.elements();
            Agent ag = null;
            while (changed.hasMoreElements()) {
                ag = (Agent) changed.nextElement();
                ag.adjustConnectivity(false);
                paintAppearance(true, ag.row, ag.column);
            }
        }
    }

    /**
     * <p>
     * newAgent
     * </p>
     * <p>
     * Create a new agent of this type.
     * </p>
     * 
     * @param row
     *            Where the new agent goes
     * @param column
     *            Where the new agent goes
     * @param sheet
     *            The agentsheet to hold the agent
     * 
     */
    public void newAgent(int row, int column, Agentsheet sheet) {
        try {
            // clone is shallow. MyAttributes is replaced so the new agent does not share
            // attributes with the prototype, while other reference fields are still shared. If
            // cloning fails, nothing is added.
            Agent c = (Agent) this.clone();
            c.row = row;
            c.column = column;
            c.theSheet = sheet;
            c.highlight = false;
            c.changedDepiction = false;
            c.MyAttributes = new Hashtable_IgnoreCase();
            c.changedColor = false;
            c.plotting = false;
            c.recordColor(sheet.getContainer()._getColor());

            sheet.addAgent(row, column, c);
        } catch (CloneNotSupportedException e) {
            return;
        }
    }

    /**
     * <p>
     * create
     * </p>
     * <p>
     * Method executed when a user draws agents on the agentsheet. May be overridden by subclasses.
     * </p>
     * 
     * @param row
     *            Where the new agent goes
     * @param column
     *            Where the new agent goes
     * 
     */
    public void create(int row, int column) {
        Agent newAgent;
        Agent near;

        // Only worksheets create agents. The gallery's current agent is the prototype that gets
        // cloned.
        if (theSheet instanceof AgentsheetsWorksheet) {
            newAgent = theSheet.getContainer()._getGallery().getCurrentAgent();
            if (newAgent == null) {
                return;
            }

            newAgent.newAgent(row, column, theSheet);
            // getAgent returns null when the top agent here is a BackgroundAgent.
            near = getAgent(true, row, column);
            near.initializeAgent(row, column, theSheet);
            near.recordColor(theSheet.getContainer()._getColor());
            near.whenCreatingNewAgent();

            // Connectivity is looked up by the prototype's depiction. Connected depictions also
            // reshape their neighbours. Others just repaint the cell later.
            if (Connectivity[newAgent.getCurrentDepiction()] != 0) {
                near.adjustConnectivity(true);
            } else {
                paintAppearance(false, row, column);
            }
        }

    }

    /**
     * <p>
     * whenCreatingNewAgent
     * </p>
     * <p>
     * Method executed when a new agent is created on the agentsheet. May be overridden by subclasses.
     * </p>
     * 
     */
    public void whenCreatingNewAgent() {
        return;
    }

    /**
     * <p>
     * fillRow
     * </p>
     * <p>
     * Fill a row of agents of this type.
     * </p>
     * 
     * @param row
     *            The row in which to fill the agents
     * @param firstColumn
     *            The starting column for the agent fill
     * @param lastColumn
     *            The ending column for the agent fill
     * 
     */
    public void fillRow(int row, int firstColumn, int lastColumn) {
        for (int x = firstColumn; x <= lastColumn; x++) {
            this.create(row, x);
        }
    }

    /**
     * <p>
     * fillRange
     * </p>
     * <p>
     * Fill in a range of agents of this type.
     * </p>
     * 
     * @param firstRow
     *            The starting row for the range of agents
     * @param firstColumn
     *            The starting column for the range of agents
     * @param lastRow
     *            The ending row for the range of agents
     * @param lastColumn
     *            The ending column for the range of agents
     * 
     */
    public void fillRange(int firstRow, int firstColumn, int lastRow,
            int lastColumn) {
        // The tracker is set up before any agent is created. Each create in the range then queues
        // its colorized image here instead of waiting for it, and makeColorizedImages waits for
        // them all at once.
        if (batchColorTracker == null) {
            batchColorTracker = new MediaTracker(this.theSheet);
            batchCurrentId = 0;
        }
        for (int x = firstRow; x <= lastRow; x++) {
            this.fillRow(x, firstColumn, lastColumn);
        }
    }

    /**
     * <p>
     * broadcast
     * </p>
     * <p>
     * Broadcast a location.
     * </p>
     * 
     * @param x
     *            The X location to broadcast
     * @param y
     *            The Y location to broadcast
     * 
     */
    public void broadcast(int x, int y) {
        if (theSheet instanceof AgentsheetsWorksheet) {
            AgentsheetsWorksheet worksheet = (AgentsheetsWorksheet) theSheet;
            worksheet.enterRubberBandMode();
            worksheet.establishRubberBandData(x, y);
        }
    }

    /**
     * <p>
     * dispatchMouseClick
     * </p>
     * <p>
     * Dispatch a mouse click from the container. May be overridden by subclasses.
     * </p>
     * 
     * @param evt
     *            The associated event
     * 
     */
    void dispatchMouseClick(MouseEvent evt) {
        int modifiers;

        modifiers = MouseClickTrigger.MOD_NONE;

        // Precedence is Ctrl, then Alt, then the right button, then a double click. Shift is added
        // only together with Ctrl or Alt.
        if (evt.isControlDown()) {
            modifiers = MouseClickTrigger.MOD_CTRL;
            if (evt.isShiftDown()) {
                modifiers |= MouseClickTrigger.MOD_SHIFT;
            }
        } else if (evt.isAltDown()) {
            modifiers = MouseClickTrigger.MOD_ALT;
            if (evt.isShiftDown()) {
                modifiers |= MouseClickTrigger.MOD_SHIFT;
            }
        } else if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
            modifiers = MouseClickTrigger.MOD_RIGHT;
        } else if (evt.getClickCount() == 2) {
            modifiers = MouseClickTrigger.MOD_DOUBLE;
        }
        onMouseClick(modifiers);
    }

    /**
     * <p>
     * onMouseClick
     * </p>
     * <p>
     * Respond to a click on the agentsheet. May be overridden by subclasses.
     * </p>
     * 
     * @param type
     *            The type of the click
     * 
     */
    protected void onMouseClick(int type) {
        switch (type) {
        case MouseClickTrigger.MOD_RIGHT:
            // Both parameters default to true when they are not set.
            if (theSheet.container
                    .getBooleanParameter(uASConstants.AP_AGENTS_CHANGEABLE, true))
                popupDepictionList();
            return;
        // A double click does nothing by default.
        case MouseClickTrigger.MOD_DOUBLE:
            return;
        default:
            if (theSheet.container
                    .getBooleanParameter(uASConstants.AP_AGENTS_SELECTABLE, true))
                this.point();
        }
    }

    /**
     * <p>
     * point
     * </p>
     * <p>
     * Point at an agent.
     * </p>
     * 
     */
    public void point() {
        // Other highlights are cleared first, so at most this agent stays highlighted among those
        // in agentList.
        clearHighlights();
        highlight = true;
        theSheet.setCurrentAgent(this);
        this.paintAppearance(true, row, column);
        return;
    }

    /**
     * <p>
     * pointDrag
     * </p>
     * <p>
     * Point at an agent and drag it to a new location.
     * </p>
     * 
     * @param row
     *            The row of the original agent
     * @param column
     *            The column of the original agent
     * @param touchedRow
     *            The row of the dragged agent
     * @param touchedColumn
     *            The column of the dragged agent
     * 
     */
    public void pointDrag(int row, int column, int touchedRow, int touchedColumn) {
        // Moves the top agent of (row, column), which need not be this agent.
        theSheet.agents[row][column].peek().moveTo(true, touchedRow,
                touchedColumn);
        return;
    }

    /**
     * <p>
     * draw
     * </p>
     * <p>
     * Add this agent to the agentsheet. May be overridden by subclasses.
     * </p>
     * 
     */
    public void draw() {
        this.create(row, column);
        return;
    }

    /**
     * <p>
     * erase
     * </p>
     * <p>
     * Erase this agent from the agentsheet. May be overridden by subclasses.
     * </p>
     * 
     */
    public void erase() {
        boolean haveNeighbors = false;
        Vector v = null;
        Agent ag;
        Enumeration e;

        // Neighbours are collected before this agent leaves its cell. getNeighbors returns null
        // when there are none, hence the null check below.
        if (Connectivity[this.getCurrentDepiction()] != 0) {
            haveNeighbors = true;
            v = getNeighbors(false);
        }
        theSheet.agents[row][column].delete(this);
        theSheet.agentList.removeElement(this);
        paintAppearance(true, row, column);
        if (haveNeighbors == true && v != null) {
            e = v.elements();
            while (e.hasMoreElements()) {
                ag = (Agent) e.nextElement();
                // Only neighbours in this agent's family are adjusted, and only after the
                // deletion, so they no longer count this cell as connected.
                if (this.inFamily(ag) == true) {
                    ag.adjustConnectivity(false);
                }
            }
        }
        return;
    }

    /**
     * <p>
     * eraseRow
     * </p>
     * <p>
     * Erase a set of agents from a row.
     * </p>
     * 
     * @param row
     *            The row to use
     * @param startColumn
     *            The column at which to start erasing
     * @param endColumn
     *            The column at which to end
     * 
     */
    public void eraseRow(int row, int startColumn, int endColumn) {
        for (int x = startColumn; x <= endColumn; x++) {
            // Only the top agent of each cell is erased.
            theSheet.agents[row][x].peek().erase();
        }
        return;
    }

    /**
     * <p>
     * eraseRange
     * </p>
     * <p>
     * Erase a set of agents from a range.
     * </p>
     * 
     * @param firstRow
     *            The first row of the range
     * @param firstColumn
     *            The first column of the range
     * @param lastRow
     *            The last row of the range
     * @param lastColumn
     *            The last column of the range
     * 
     */
    public void eraseRange(int firstRow, int firstColumn, int lastRow,
            int lastColumn) {
        for (int x = firstRow; x <= lastRow; x++) {
            this.eraseRow(x, firstColumn, lastColumn);
        }
        return;
    }

    /**
     * <p>
     * moveTo
     * </p>
     * <p>
     * Move this Agent to a new location.
     * </p>
     * 
     * @param absolute
     *            Whether the target coordinates are absolute or not
     * @param row
     *            The row to which the agent moves
     * @param column
     *            The column to which the agent moves
     * 
     */
    public void moveTo(boolean absolute, int row, int column) {
        int saveRow = this.row;
        int saveColumn = this.column;
        Agentsheet sheet = this.theSheet;

        // Relative moves add the offsets to the current home cell. For example, from (3, 4) a move
        // of (-1, 0) goes to (2, 4).
        if (absolute == false) {
            row = saveRow + row;
            column = saveColumn + column;
        }
        // plotting is cleared even when the target is illegal and the agent stays where it is.
        plotting = false;

        if (this.theSheet.legalLocation(row, column)) {
            sheet.agents[saveRow][saveColumn].delete(this);
            sheet.agents[row][column].push(this);
            // The old cell is repainted at once and the new one later. row and column are updated
            // only after the stacks have changed.
            paintAppearance(true, saveRow, saveColumn);
            paintAppearance(false, row, column);
            this.row = row;
            this.column = column;
        }
        return;
    }

    /**
     * <p>
     * getAgent
     * </p>
     * <p>
     * Get the agent at a location.
     * </p>
     * 
     * @param absolute
     *            Whether the coordinates are absolute or not
     * @param targetRow
     *            The row of the target agent
     * @param targetColumn
     *            The column of the target agent
     * @return The agent
     * 
     */
    Agent getAgent(boolean absolute, int targetRow, int targetColumn) {
        Agent a;
        int cellRow;
        int cellColumn;

        if (absolute == false) {
            cellRow = row + targetRow;
            cellColumn = column + targetColumn;
        } else {
            cellRow = targetRow;
            cellColumn = targetColumn;
        }

        // Off-sheet cells and cells whose top agent is a BackgroundAgent both yield null.
        if (theSheet.legalLocation(cellRow, cellColumn)) {
            a = theSheet.agents[cellRow][cellColumn].peek();
            if (a instanceof BackgroundAgent) {
                a = null;
            }
        } else {
            a = null;
        }
        return a;
    }

    /**
     * <p>
     * getAllAgents
     * </p>
     * <p>
     * Get all of the agents at a location.
     * </p>
     * 
     * @param absolute
     *            Whether coordinates are absolute or not
     * @param targetRow
     *            The target row
     * @param targetColumn
     *            The target column
     * @return An enumeration of all agents at the location
     * 
     */
    public Enumeration getAllAgents(boolean absolute, int targetRow,
            int targetColumn) {
        Enumeration e;
        int cellRow;
        int cellColumn;
        if (absolute == false) {
            cellRow = row + targetRow;
            cellColumn = column + targetColumn;
        } else {
            cellRow = targetRow;
            cellColumn = targetColumn;
        }

        // Returns null for an off-sheet location, so callers must check before enumerating.
        if (theSheet.legalLocation(cellRow, cellColumn)) {
            e = theSheet.agents[cellRow][cellColumn].elements();
        } else {
            e = null;
        }
        return e;
    }

    /**
     * <p>
     * getNeighbors
     * </p>
     * <p>
     * Get the neighboring agents.
     * </p>
     * 
     * @param incDiag
     *            Whether to include diagonals (TRUE for yes)
     * @return All agents neighboring this agent (based on the diagonal setting)
     * 
     */
    Vector getNeighbors(boolean incDiag) {
        int count;
        if (incDiag)
            count = 8;
        else
            count = 4;
        Agent a = null;
        Vector neighbors = new Vector(count);
        int loop = 0;
        // Order is east, north, west, south, then the four diagonals. Cells that give null are
        // skipped.
        for (loop = 0; loop < count; loop++) {
            switch (loop) {
            case 0:
                a = getAgent(false, 0, 1);
                break;
            case 1:
                a = getAgent(false, -1, 0);
                break;
            case 2:
                a = getAgent(false, 0, -1);
                break;
            case 3:
                a = getAgent(false, 1, 0);
                break;
            case 4:
                a = getAgent(false, -1, -1);
                break;
            case 5:
                a = getAgent(false, 1, 1);
                break;
            case 6:
                a = getAgent(false, 1, -1);
                break;
            case 7:
                a = getAgent(false, -1, 1);
                break;
            default:
                break;
            }
            if (a != null) {
                neighbors.addElement(a);
            }
        }
        // An empty result is returned as null, never as an empty Vector.
        if (neighbors.size() == 0) {
            neighbors = null;
        }
        return neighbors;
    }

    /**
     * <p>
     * changeCurrentDepiction
     * </p>
     * <p>
     * Change the current depiction of the agent.
     * </p>
     * 
     * @param index
     *            The index of the depiction
     * 
     */
    public void changeCurrentDepiction(int index) {
        this.setCurrentDepiction(index);
        // Setting changedDepiction makes colorizeImage build a new image on the next paint.
        changedDepiction = true;
        paintAppearance(true, row, column);
        plotting = false;
        return;
    }

    /**
     * <p>
     * setColor
     * </p>
     * <p>
     * Set the current color of an agent.
     * </p>
     * 
     * @param newColor
     *            The new color value
     * 
     */
    public void setColor(Color newColor) {
        currentColor = newColor;
        changedColor = true;
        paintAppearance(true, row, column);
        return;
    }

    /**
     * <p>
     * recordColor
     * </p>
     * <p>
     * Record the color used by the agent.
     * </p>
     * 
     * @param newColor
     *            The color to record
     * 
     */
    public void recordColor(Color newColor) {
        // Nothing changes when there is no colour before or after. Unlike setColor, this does not
        // repaint, but it does request a colorized image.
        if (this.currentColor == null && newColor == null)
            return;
        this.currentColor = newColor;
        this.changedColor = true;
        this.requestColorizedImage();
    }

    /**
     * <p>
     * getColor
     * </p>
     * <p>
     * Get the current color of an agent.
     * </p>
     * 
     * @return The agent's color
     * 
     */
    public Color getColor() {
        return currentColor;
    }

    /**
     * <p>
     * setGalleryDepiction
     * </p>
     * <p>
     * Set the current gallery depiction of the agent.
     * </p>
     * 
     * @param index
     *            The index of the new depiction
     * 
     */
    public void setGalleryDepiction(int index) {
        // galleryDepiction is static, so this sets it for every Agent, subclasses included.
        galleryDepiction = index;
    }

    /**
     * <p>
     * getGalleryDepiction
     * </p>
     * <p>
     * Get the current gallery depiction of the agent.
     * </p>
     * 
     * @return The index of the current depiction
     * 
     */
    public int getGalleryDepiction() {
        return galleryDepiction;
    }

    /**
     * <p>
     * setCurrentDepiction
     * </p>
     * <p>
     * Set the current depiction of the agent.
     * </p>
     * 
     * @param index
     *            The index of the new depiction
     * 
     */
    public void setCurrentDepiction(int index) {
        currentDepiction = index;
        return;
    }

    /**
     * <p>
     * getCurrentDepiction
     * </p>
     * <p>
     * Get the current depiction of this agent.
     * </p>
     * 
     * @return The index of the current depiction
     * 
     */
    public int getCurrentDepiction() {
        return currentDepiction;
    }

    /**
     * <p>
     * getDepictionName
     * </p>
     * <p>
     * Get the name of the current depiction.
     * </p>
     * 
     * @return The name of the current depiction
     * 
     */
    public String getDepictionName() {
        // currentDepiction must be a valid index here.
        return depictionNames[currentDepiction];
    }

    /**
     * <p>
     * getAgentBelow
     * </p>
     * <p>
     * Get the agent below this one in the stack.
     * </p>
     * 
     * @return The agent below this one
     * 
     */
    public Agent getAgentBelow() {
        return theSheet.agents[row][column].getElementBelow(this);
    }

    /**
     * <p>
     * setConnectivity
     * </p>
     * <p>
     * Set the connectivity index to a new value.
     * </p>
     * 
     * @param index
     *            The index for the connectivity value
     * @param value
     *            The new value
     * 
     */
    public void setConnectivity(int index, byte value) {
        Connectivity[index] = value;
        return;
    }

    /**
     * <p>
     * getConnectivity
     * </p>
     * <p>
     * Get the connectivity value at an index.
     * </p>
     * 
     * @param index
     *            The index for the connectivity value
     * @return The connectivity value
     * 
     */
    public byte getConnectivity(int index) {
        return Connectivity[index];
    }

    /**
     * <p>
     * saveAsXML
     * </p>
     * <p>
     * Save this agent out in XML.
     * </p>
     * 
     * @param w
     *            The writer to the XML file
     * 
     */
    public void saveAsXML(Writer w) throws IOException {
        // Writes toString followed by a newline.
        w.write(toString() + "\n");
    }

    /**
     * <p>
     * updateDepiction
     * </p>
     * <p>
     * Update a depiction for the agent.
     * </p>
     * 
     * @param depKey
     *            The name of the depiction
     * @param img
     *            The depiction image
     * 
     */
    public static void updateDepiction(String depKey, Image img) {
        int depIndex = getDepictionIndex(depKey);
        // A null image or an unknown name leaves the depictions unchanged.
        if (img == null)
            return;
        if (depIndex < 0 || depIndex >= allDepictions.length)
            return;
        allDepictions[depIndex] = img;
    }

    /**
     * <p>
     * actionPerformed
     * </p>
     * <p>
     * Do the action for a particular command.
     * </p>
     * 
     * @param evt
     *            The event that triggered the command
     * 
     */
    public void actionPerformed(ActionEvent evt) {
        /* MenuItem response changed depiction */
        this.changeCurrentDepiction(getDepictionIndex(evt.getActionCommand()));
        this.theSheet.redrawInvalidRegion();
    }

    /**
     * <p>
     * popupDepictionList
     * </p>
     * <p>
     * Popup the list of available depictions for selection.
     * </p>
     * 
     */
    void popupDepictionList() {

        // Create our menu with actions, in place of the one popped up last
        if (depictionMenu != null)
            depictionMenu.getParent().remove(depictionMenu);
        PopupMenu menu = new PopupMenu("Depictions");
        theSheet.add(menu);
        depictionMenu = menu;

        // One menu item per depiction in this agent's family
        int familyStartIndex = familyStart[this.currentDepiction];
        int familyEndIndex = familyEnd[this.currentDepiction];
        for (int i = familyStartIndex; i <= familyEndIndex; i++) {
            MenuItem m = new MenuItem(NameMapper
                    .decode(depictionNames[i]));
            m.setActionCommand(depictionNames[i]);
            m.addActionListener(this);
            menu.add(m);
        }
        // Show the menu at the center of this agent's cell
        int gridWidth = theSheet.gridWidth;
        int gridHeight = theSheet.gridHeight;
        int gridOffset = theSheet.gridOffset;
        // Cell pitch is the grid size plus the offset. For example, column 3 with gridWidth 32 and
        // gridOffset 2 gives 3 * 34 + 16 = 118.
        int displayX = this.column * (gridWidth + gridOffset) + gridWidth / 2;
        int displayY = this.row * (gridHeight + gridOffset) + gridHeight / 2;
        menu.show(theSheet, displayX, displayY);
    }

    /**
     * <p>
     * getAgentDisplayName
     * </p>
     * <p>
     * Get the display name for this agent.
     * </p>
     * 
     * @return The display name for this agent
     * 
     */
    String getAgentDisplayName() {
        return NameMapper.decode(this
                .getClass().getName());
    }

    /**
     * <p>
     * getDisplayName
     * </p>
     * <p>
     * Get the display name for an agent based on a string.
     * </p>
     * 
     * @param s
     *            The string to use for the display name
     * @return The final display name
     * 
     */
    String getDisplayName(String s) {
        return NameMapper.decode(s);
    }

}
