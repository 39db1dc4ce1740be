/*
 * Builds the simulation control strip: a read-only message field, five image buttons (stop, run,
 * step, reset, clear) and a slow-to-fast speed slider, each part shown or hidden by a sheet
 * parameter. Buttons report mouse events back by id. controlPressed lights a button, controlLeft
 * unlights it if the pointer leaves before release, and controlClicked carries out the action on
 * the worksheet. Pressed flags mark the current mode, and endStep, endReset and endClear make stop
 * the pressed button again.
 */
package bralaRio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;

class ControlPanel extends Panel {

    /**
     * These ids are given to each Control and used as the cases of the three switches below.
     */
    static final int STOP = 0;
    static final int RUN = 1;
    static final int STEP = 2;
    static final int RESET = 3;
    static final int CLEAR = 4;

    static final double MAX_SPEED = 1.0;

    AgentsheetsSubstrate  agentsheets;

    private Control stopButton;
    private Control runButton;
    private Control stepButton;
    private Control resetButton;
    private Control clearButton;
    private TextField messageCenter;
    private Slider    speedSlider;

    private static final Color  BGCOLOR = Color.white;

    private boolean  controlVisible;

    ControlPanel (AgentsheetsSubstrate agentsheets) {

	this.agentsheets = agentsheets;

	String path = "bralaRio/";
	Image imStopSe = ResLoader.loadImage(path + rsc.str("21"), agentsheets);
	Image imStop = ResLoader.loadImage(path + rsc.str("22"), agentsheets);
	Image imRunSe = ResLoader.loadImage(path + rsc.str("23"), agentsheets);
	Image imRun = ResLoader.loadImage(path + rsc.str("24"), agentsheets);
	Image imStepSe = ResLoader.loadImage(path + rsc.str("29"), agentsheets);
	Image imStep = ResLoader.loadImage(path + rsc.str("30"), agentsheets);
	Image imResetSe = ResLoader.loadImage(path + rsc.str("25"), agentsheets);
	Image imReset = ResLoader.loadImage(path + rsc.str("26"), agentsheets);
	Image imClearSe = ResLoader.loadImage(path + rsc.str("27"), agentsheets);
	Image imClear = ResLoader.loadImage(path + rsc.str("28"), agentsheets);
	
	// The images are split across tracker ids 0 and 1, but waitForAll waits on every id, so the
	// split does not change what gets loaded.
	MediaTracker tracker = new MediaTracker(this);

	tracker.addImage(imStopSe,0);
	tracker.addImage(imStop,1);
	tracker.addImage(imRunSe,0);
	tracker.addImage(imRun,1);
	tracker.addImage(imStepSe,0);
	tracker.addImage(imStep,1);
	tracker.addImage(imResetSe,1);
	tracker.addImage(imReset,1);
	tracker.addImage(imClearSe,1);
	tracker.addImage(imClear,1);

	try {
	    int i;

	    // Retry until all images are loaded without errors, at most 10 times
	    for (i=0; i<10; ++i) {

		tracker.waitForAll();
		
		// statusAll(true) also starts any image not yet loading; a status with the ERRORED or
		// LOADING bit set counts as a failed pass.
		int status = tracker.statusAll(true);

		boolean loaded = true;

		if ((status & MediaTracker.ERRORED) != 0)
		    loaded = false;
		if ((status & MediaTracker.LOADING) != 0)
		    loaded = false;

		if (loaded)
		    break;
	    }
	    // i reaches 10 only when no pass broke out of the loop, meaning all ten attempts failed.
	    if (i == 10)
		System.out.println("died");
	} catch (InterruptedException e) {
	    // An interrupted wait ends the retries, and the buttons are still built with whatever
	    // images they have.
	    System.out.println("yow" + e);
	}

	messageCenter = new TextField();
	messageCenter.setBackground(BGCOLOR);
	messageCenter.setEditable(false);

	stopButton = new Control(STOP, imStopSe, imStop, this);
	runButton = new Control(RUN, imRunSe, imRun, this);
	stepButton = new Control(STEP, imStepSe, imStep, this);
	resetButton = new Control(RESET, imResetSe, imReset, this);
	clearButton = new Control(CLEAR, imClearSe, imClear, this); 	
	speedSlider = new Slider(0, MAX_SPEED, MAX_SPEED);

	addAndArrangeComponents();
    }

    private void addAndArrangeComponents () {

        AgentsheetsSubstrate agentsheets = this.agentsheets;

        boolean showMessageBox = 
            agentsheets.getBooleanParameter(uASConstants.AP_SHOW_MSGBOX, true);
        boolean showButtons =
            agentsheets.getBooleanParameter(uASConstants.AP_SHOW_BUTTONS, true);
        boolean showSpeedControl = 
            agentsheets.getBooleanParameter(uASConstants.AP_SHOW_SPEED_CTRL, true);

        // isControlVisible reports false only when all three parts are switched off.
        controlVisible = showMessageBox || showButtons || showSpeedControl;

        // Use GridBagLayout manager
        this.setLayout(new GridBagLayout());
        // One constraints object is reused for every add, so each branch resets the gridwidth,
        // weightx, fill and insets it needs; values left over from an earlier branch would
        // otherwise carry into the next.
        GridBagConstraints c = new GridBagConstraints();
        c.gridheight = 1;

        int TOP_INSET = 5;
        int BOTTOM_INSET = 5; 
        c.insets.top    = TOP_INSET;
        c.insets.bottom = BOTTOM_INSET;

        // The message field takes all of row 0, spanning the six columns used by row 1, and
        // stretches horizontally.
        if (showMessageBox) {
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 6;
            c.weightx = 100;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets.left  = 5;
            c.insets.right = 5;
            this.add(messageCenter, c);
        }
        // The buttons sit at natural size in columns 0, 1, 2, 4 and 5 of row 1. Column 3 is left
        // for the spacer, so reset and clear end up at the right edge.
        if (showButtons){
            c.gridwidth = 1;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.gridx = 0;
            c.gridy = 1;
            c.insets.left  = 5;
            c.insets.right = 0;
            this.add(stopButton, c);
            c.gridx = 1;
            c.gridy = 1;
            c.insets.left  = 0;
            c.insets.right = 0;
            this.add(runButton, c);
            c.gridx = 2;
            c.gridy = 1;
            c.insets.left  = 0;
            c.insets.right = 0;
            this.add(stepButton, c);
            c.gridx = 4;
            c.gridy = 1;
            c.insets.left  = 0;
            c.insets.right = 0;
            this.add(resetButton, c);
            c.gridx = 5;
            c.gridy = 1;
            c.insets.left  = 0;
            c.insets.right = 5;
            this.add(clearButton, c);
        }
        
        // Add a spacer panel with weightx 100 and horizontal fill so
        // that the speed slider is always aligned to the right, even
        // when the message box or the buttons are hidden.
        if (showButtons || showSpeedControl){
            // Placed in column 3 with weightx 100, the spacer takes all the extra width. Without
            // the slider it is an empty panel that only fills space.
            Panel alignerPanel = createSpacerPanel(
                    showSpeedControl);
            c.gridx = 3;
            c.gridy = 1;
            c.gridwidth = 1;
            c.weightx = 100;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets.left  = 5;
            c.insets.right = 5;
            this.add(alignerPanel, c);
        }
    }

    // Create a spacer panel that may contain the speed slider
    private Panel createSpacerPanel(boolean showSpeedControl){
        Panel panel = new Panel();
        // With no speed control the panel is returned with no children.
        if (showSpeedControl) {
            
            // Set the panel to use GridBagConstraints so that our UI
            // elements can be adjusted.
            panel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            // Row 0 holds the slow label at column 0, the slider across columns 1 and 2, and the
            // fast label at column 3, all at natural size.
            c.gridy = 0;
            c.gridheight = 1;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;

            Font labelFont = new Font("Dialog", Font.PLAIN, 10);
            Label slowLabel = new Label(rsc.str("44"), Label.CENTER);
            slowLabel.setFont(labelFont);
            c.gridx = 0;
            c.gridwidth = 1;
            panel.add(slowLabel, c);
            c.gridx = 1;
            c.gridwidth = 2;
            panel.add(speedSlider, c);
            Label fastLabel = new Label(rsc.str("45"), Label.CENTER);
            fastLabel.setFont(labelFont);
            c.gridx = 3;
            c.gridwidth = 1;
            panel.add(fastLabel, c);
        }
        return panel;
    }

    boolean isControlVisible() { return controlVisible; }
    
    public void controlPressed(int id) {
	// Only lights buttons here; nothing runs until release. A press on step also lights run,
	// because a step shows as running.
	switch (id) {

	case STOP: {
	    if (!stopButton.lit())
		stopButton.toggle();
	    break;
	}
	case RUN: {
	    if (!runButton.lit())
		runButton.toggle();
	    break;
	}
	case STEP: {
	    if (!stepButton.lit())
		stepButton.toggle();
	    if (!runButton.lit())
		runButton.toggle();
	    break;
	}
	case RESET: {
	    if (!resetButton.lit())
		resetButton.toggle();
	    break;
	}
	case CLEAR: {
	    if (!clearButton.lit())
		clearButton.toggle();
	    break;
	}
	}
    }

    public void controlLeft(int id) {
	// Unlights a button the pointer leaves before release, unless it is the active (pressed) mode.
	// Example: press run, drag out, release; run is unlit by then, so controlClicked finds it
	// unlit and does nothing.
	switch (id) {

	case STOP: {
	    if (stopButton.lit() && !stopButton.pressed())
		stopButton.toggle();
	    break;
	}
	case RUN: {
	    if (runButton.lit() && !runButton.pressed())
		runButton.toggle();
	    break;
	}
	case STEP: {
	    if (stepButton.lit() && !stepButton.pressed())
		stepButton.toggle();
	    if (runButton.lit() && !runButton.pressed())
		runButton.toggle();
	    break;
	}
	case RESET: {
	    if (resetButton.lit() && !resetButton.pressed())
		resetButton.toggle();
	    break;
	}
	case CLEAR: {
	    if (clearButton.lit() && !clearButton.pressed())
		clearButton.toggle();
	    break;
	}
	}
    }

    public void controlClicked(int id) {
	// Acts only on a button still lit from its press. It marks that button pressed, unlights and
	// releases the buttons it conflicts with, then calls the worksheet. Reset and clear leave stop
	// as it was; endReset and endClear restore it afterwards.
	switch (id) {

	case STOP: {
	    if (stopButton.lit()) {
		stopButton.press();
		if (runButton.pressed()) {
		    runButton.toggle();
		    runButton.depress();
		}
		if (stepButton.pressed()) {
		    stepButton.toggle();
		    stepButton.depress();
		}
		// Stop releases run and step, so only stop stays pressed.
		agentsheets.worksheet.stopSimulation(AgentsheetsWorksheet.STOP);
	    }
	    break;
	}
	case RUN: {
	    if (runButton.lit()) {
		runButton.press();
		if (stopButton.pressed()) {
		    stopButton.toggle();
		    stopButton.depress();
		}
		if (stepButton.pressed()) {
		    stepButton.toggle();
		    stepButton.depress();
		}
		agentsheets.worksheet.startSimulation();
	    }
	    break;
	}
	case STEP: {
	    if (stepButton.lit()) {
		stepButton.press();
		if (stopButton.pressed()) {
		    stopButton.toggle();
		    stopButton.depress();
		}
		// Step keeps run lit and pressed while the single step runs; endStep undoes this.
		if (!runButton.lit())
		    runButton.toggle();
		runButton.press();
		agentsheets.worksheet.stepSimulation();
	    }
	    break;
	}
	case RESET: {
	    if (resetButton.lit()) {
		resetButton.press();
		if (runButton.pressed()) {
		    runButton.toggle();
		    runButton.depress();
		}
		if (stepButton.pressed()) {
		    stepButton.toggle();
		    stepButton.depress();
		}
		// The simulation is stopped with the reset variant before the reset action is fired.
		agentsheets.worksheet.stopSimulation(AgentsheetsWorksheet.STOPWITHRESET);
		agentsheets.fireResetAction();
	    }
	    break;
	}
	case CLEAR: {
	    if (clearButton.lit()) {
		clearButton.press();
		if (runButton.pressed()) {
		    runButton.toggle();
		    runButton.depress();
		}
		if (stepButton.pressed()) {
		    stepButton.toggle();
		    stepButton.depress();
		}
		agentsheets.worksheet.stopSimulation(AgentsheetsWorksheet.STOPWITHCLEAR);
	    }
	    break;
	}}
	// The message field is cleared after every release, even when the release did nothing.
	clearMessage();
    }

    public void endClear() {
	// Puts the panel back to stopped after a clear: clear unlit and released, stop lit and pressed
	// if it was not already.
	if (clearButton.lit())
	    clearButton.toggle();
	clearButton.depress();
	if (!stopButton.pressed()) {
	    stopButton.toggle();
	    stopButton.press();
	}
    }

    public void endReset() {
	// Same as endClear, but for the reset button.
	if (resetButton.lit())
	    resetButton.toggle();
	resetButton.depress();
	if (!stopButton.pressed()) {
	    stopButton.toggle();
	    stopButton.press();
	}
    }

    public void endStep() {
	// Ends a step by releasing run and step and pressing stop, so the panel shows stopped.
	if (runButton.pressed()) {
	    runButton.toggle();
	    runButton.depress();
	}
	if (!stopButton.pressed()) {
	    stopButton.toggle();
	    stopButton.press();
	}
	if (stepButton.pressed()) {
	    stepButton.toggle();
	    stepButton.depress();
	}
    }

    public void writeMessage(String message) {
	// Normal messages are black and errors red; the colour stays until the next write.
	messageCenter.setForeground(Color.black);
	messageCenter.setText(message);
    }

    public void writeErrorMessage(String message) {
	messageCenter.setForeground(Color.red);
	messageCenter.setText(message);
    }

    public void clearMessage() {
	messageCenter.setText(" ");
    }

    public double getSimulationSpeed () {
        // The speed is whatever the slider currently holds.
        return speedSlider.getValue();
    }

}; // ControlPanel
