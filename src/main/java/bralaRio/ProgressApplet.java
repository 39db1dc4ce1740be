/*
 * Shows a label and an animated progress drum while something else loads. The applet's start
 * creates and adds the label and a Bar canvas, then starts the Bar's updater thread. That thread
 * repaints the drum one frame at a time. It calls the applet's stop once the substrate component
 * is showing or once ten seconds have passed, and stop removes both components and ends the
 * thread. Bar reads its images and its update interval from the applet when it is constructed.
 */
package bralaRio;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;

/** 
 * A progress bar Applet.
 *
 * <p>Usage example:
 * <pre>
 * &lt;applet code=ProgressApplet
 *         codebase="/system/code"
 *         archive="progress.jar"
 *         background="ffffff"
 *         width="420"
 *         height="50"
 *         updateInterval="100"
 *         mayscript="false" align="BASELINE"
 * &gt;&lt;/applet&gt;
 * </pre>
 *
 * <p>Applet parameters:
 * <ul>
 * <li><code>background</code>: hexadecimal value for the applet's background color</li>
 * <li><code>updateInterval</code>: time interval (in miliseconds) between applet updates (drum spins). Default is 100</li>
 * </ul>
 */
public class ProgressApplet extends Applet {
    
    /**
     * A canvas that sizes itself to the border image and animates the drum image by sliding it one
     * pixel per frame behind a clipped area.
     */
    private static class Bar extends Canvas implements Runnable {
        
        private ProgressApplet progressApplet;
        /**
         * Frames run from 0 to MAX_FRAME_INDEX, which gives eight drum positions.
         */
        private final int MAX_FRAME_INDEX;
        private final int BORDER_THICKNESS;
        /**
         * The updater calls the applet's stop once this many milliseconds have passed since run
         * began.
         */
        private final int TIMEOUT_PERIOD;
        
        public Bar(ProgressApplet applet) {
            
            this.progressApplet = applet;
            
            MAX_FRAME_INDEX = 7;
            BORDER_THICKNESS = 2; // pixels
            TIMEOUT_PERIOD = 10000; // miliseconds
            // This default stays in place when the updateInterval parameter is missing, empty or
            // not an integer.
            _updateInterval = 100;

            // loadImageFully waits for the image data, so the width and height read below are
            // known when the size is set.
            _borderImage = ResLoader.loadImageFully("progress-border.gif", applet);
            _drumImage = ResLoader.loadImageFully("progress-drum.gif", applet);
            // If either image fails to load, the canvas asks for a zero size.
            if ( _borderImage != null && _drumImage != null ) {
                int width = _borderImage.getWidth(this);
                int height = _borderImage.getHeight(this);
                _size = new Dimension(width, height);
            } else {
                _size = new Dimension(0, 0);
            }
            // parse updateInterval
            String updateInterval = applet.getParameter("updateInterval");
            if ( updateInterval != null && !updateInterval.equals("") ) {
                try {
                    _updateInterval = Integer.parseInt(updateInterval);
                } catch (NumberFormatException nfe) { /* ignored */ }
            }
        }
        
        /************************
        * THREAD MANAGEMENT *
        ************************/
        
        /** 
         * Start the Bar Thread.
         */
        void start() {
            // The thread object is created only once. The _running flag keeps start from calling
            // Thread.start again while the bar is running.
            if ( _updaterThread == null ) {
                _updaterThread = new Thread(this);
            }
            if ( !_running ) {
                _updaterThread.start();
                _running = true;
            }
        }
        
        /** 
         * Stop the Bar Thread.
         */
        void stop() {
            // Clearing _updaterThread is what ends the loop in run, so the thread exits after its
            // current sleep.
            if ( _running ) {
                _updaterThread = null;
                _running = false;
            }
        }
        
        /**********************
        * SIZE MANAGEMENT *
        **********************/
        
        public Dimension getPreferredSize() {
            return _size;
        }
        
        public Dimension getMinimumSize() {
            return _size;
        }
        
        public Dimension getMaximumSize() {
            return _size;
        }
        
        /*******************************
        * UPDATER THREAD DEFINITION *
        *******************************/
        
        public void run() {
            // The loop paints through this Graphics object directly instead of calling repaint,
            // and disposes it when the loop ends.
            Graphics g = getGraphics();
            long start = System.currentTimeMillis();
            while ( _updaterThread != null ) {
                
                // if AS was already launched hide the applet
                Component c = AgentsheetsSubstrate.getInstance();
                // AgentsheetsSubstrate.getInstance may return null, which is checked here. Once
                // that component is showing, the applet's stop removes this bar and ends the loop.
                if ( c != null && c.isShowing() ) {
                    progressApplet.stop();
                }
                try {
                    updateProgressDrum(g);
                    Thread.sleep(_updateInterval);
                } catch (InterruptedException ie) { /* ignored */ }
                // check to see if the Applet is taking too much time
                if ( System.currentTimeMillis() - start > TIMEOUT_PERIOD ) {
                    // The time is measured from the start of run, so after about ten seconds the
                    // applet stops itself.
                    progressApplet.stop();
                }
            }
            // clean up
            g.dispose();
        }
        
        /*****************************
        * PAINTING/REPAINTING *
        *****************************/
        
        public void paint(Graphics g) {
            super.paint(g);
            paintProgressBorder(g);
            paintProgressDrum(g);
        }
        
        public void update(Graphics g) {
            paint(g);
        }
        
        /***********************
        * IMPLEMENTATION *
        ***********************/
        
        private void paintProgressBorder(Graphics g) {
            g.drawImage(_borderImage, 0, 0, this);
        }
        
        private void paintProgressDrum(Graphics g) {
            int offset = BORDER_THICKNESS;
            // The clip is narrower than the drum image by MAX_FRAME_INDEX pixels, which leaves
            // room to shift the image left by up to that many pixels.
            int width = _drumImage.getWidth(this)-MAX_FRAME_INDEX;
            int height = _drumImage.getHeight(this);
            Graphics gg = g.create(offset, offset, width, height);
            if ( gg != null ) {
                // For example, frame 0 draws the drum at x -7 and frame 7 draws it at x 0, so the
                // visible strip moves one pixel per frame.
                int xOffset = _frameIndex-MAX_FRAME_INDEX;
                gg.drawImage(_drumImage, xOffset, 0, this);
                gg.dispose();
            }
        }
        
        private void updateProgressDrum(Graphics g) {
            paintProgressDrum(g);
            // The modulo by MAX_FRAME_INDEX+1 cycles the index 0 through 7. After 7 it goes back
            // to 0.
            _frameIndex = (_frameIndex+1)%(MAX_FRAME_INDEX+1);
        }
        
        /***************************
        * INSTANCE VARIABLE(S) *
        ***************************/
        
        private int _updateInterval;
        
        private Image _borderImage;
        private Image _drumImage;
        
        private Dimension _size;
        
        private boolean _running;
        private int _frameIndex;
        private Thread _updaterThread;
    }
    
    /************************
    * CLASS INITIALIZATION *
    ************************/
    
    private static final String PROGRESS_MSG = rsc.str("31");
    
    public void init() {
        // parse "background" parameter
        int background = 0xffffff;
        String bgParam = getParameter("background");
        if ( bgParam != null && !bgParam.equals("") ) {
            try {
                // The parameter is read as hexadecimal, for example "ffffff" gives 0xffffff, which
                // is white. A value that fails to parse leaves white in place.
                background = Integer.parseInt(bgParam, 16);
            } catch (NumberFormatException nfe) { /* ignored */ }
        }
        // set applet configuration
        setBackground(new Color(background));
        setLayout(new FlowLayout());
    }
    
    /**
     * After a stop, both fields are null, so the next start builds a new label and a new Bar.
     */
    public synchronized void start() {
        // add components
        if ( _progressLabel == null ) {
            _progressLabel = new Label(PROGRESS_MSG);
            add(_progressLabel);
        }
        if ( _progressBar == null ) {
            _progressBar = new Bar(this);
            add(_progressBar);
        }
        // validate lays out the newly added components before the bar thread begins painting.
        validate();
        repaint();
        // start updater thread
        _progressBar.start();
    }
    
    public synchronized void stop() {
        if ( _progressBar != null ) {
            _progressBar.stop();
            // Clearing the fields and removing the components together lets a later start rebuild
            // the display from scratch.
            _progressBar = null;
            _progressLabel = null;
            removeAll();
        }
    }
    
    private Label _progressLabel;
    private Bar _progressBar;
}
