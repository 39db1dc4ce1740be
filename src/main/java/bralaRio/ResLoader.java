package bralaRio;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;

/**
 * Caches images and audio clips by path in static tables shared by all callers. Once a path is
 * cached, that object is returned whatever applet is passed.
 */
final class ResLoader {
    private static final Hashtable _IMAGE_CACHE = new Hashtable(10);
    private static final Hashtable _AUDIO_CACHE = new Hashtable(10);
   
    private ResLoader() { }

    /** Loads and returns an image from a given <tt>path</tt>.
     * @param path the path of an image.
     * @return an image from the given <tt>path</tt>.
     */
    public static Image loadImage(String path, Applet applet) {
	// looks up the image in the cache first
	Image imageObj = (Image) _IMAGE_CACHE.get(path);
	if ( imageObj != null ) { 
	    return imageObj;
	}
	InputStream stream = null;
	try {
	    // loads image as a resource file
	    stream = getResourceAsStream(path, applet);
	    if ( stream != null ) {
		int chunkSize = 4096;
		byte b[] = new byte[chunkSize];
		BufferedInputStream is = new BufferedInputStream(stream);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(chunkSize);
		int l;
		// Copies until read returns no bytes, then decodes from the collected array.
		while ( (l = is.read(b)) > 0 ) {
		    baos.write(b, 0, l);
		}
		is.close();
		baos.close();
		b = baos.toByteArray();
		// Toolkit image creation is asynchronous. loadImageFully waits for decoding to finish.
		imageObj = Toolkit.getDefaultToolkit().createImage(b);
	    }
	} catch (IOException ioe) { 
	    imageObj = null;
	    try { stream.close(); } catch (IOException closeError) { }
	}
	// The codebase fallback is only possible when an applet is given.
	if ((imageObj == null) && (applet != null)) { 
	    imageObj = applet.getImage(applet.getCodeBase(), path); 
	}
	if ( imageObj != null ) {
	    // Null results are not cached, so a later call tries again.
	    _IMAGE_CACHE.put(path, imageObj); 
	}
	return imageObj;
    }

    /** Loads and returns an image from a given <tt>path</tt> and forces this method to load
     * it fully. 
     * @param path the path of an image.
     * @return an image from the given <tt>path</tt>.
     */
    public static Image loadImageFully(String path, Applet applet) {
	Image imageObj = loadImage(path, applet);
	if ( imageObj != null ) {
	    Canvas canvas = new Canvas();
	    // MediaTracker needs a component; a throwaway Canvas serves.
	    MediaTracker mediaTracker = new MediaTracker(canvas); 
	    mediaTracker.addImage(imageObj, 0);
	    try {
		mediaTracker.waitForID(0);
	    } catch (InterruptedException ie) { 
		System.err.println("Interrupted while loading " + path); 
		// Restores the interrupt flag for the caller. The image may be only partly loaded.
		Thread.currentThread().interrupt();
	    }
	}
	return imageObj;
    }

    public static AudioClip loadAudioClip(String path, Applet applet) {
	// looks up the audio clip in the cache first
	AudioClip clip = (AudioClip) _AUDIO_CACHE.get(path);
	if ( clip != null ) { 
	    return clip;
	}
	try {
	    // loads the audio clip as a resource file
	    URL url = ResLoader.getResource(path, applet);
	    Class[] argClass = {URL.class};
	    Object[] argObject = {url};
	    // Looked up by reflection. Any Throwable, including a missing method, falls back to the
	    // stream and then to the codebase.
	    Method method = Applet.class.getMethod("newAudioClip", argClass);
	    clip = (AudioClip) method.invoke(null, argObject);
	} catch (Throwable th) {
	    InputStream stream = getResourceAsStream(path, applet); 
	    if ( stream != null ) {
		clip = createAppletAudioClip(stream);
	    }
	    if ( clip == null && applet != null ) {
		clip = applet.getAudioClip(applet.getCodeBase(), path); 
	    }
	}
	if ( clip != null ) {
	    _AUDIO_CACHE.put(path, clip); 
	}
	return clip; 
    }

    public static void clear() {
	_IMAGE_CACHE.clear();
	_AUDIO_CACHE.clear();
    }

    /* returns an instance of bralaRio.SunAudioClip, or null if it cannot be created.
     */
    private static AudioClip createAppletAudioClip(InputStream is) {
        try {
            return new SunAudioClip(is);
        } catch (Exception e) {
            return null;
        }
    }


    static URL getResource(String path, Applet applet) {
	if ( applet != null ) { 
	    // Resolved relative to the applet's own class rather than ResLoader.
	    return applet.getClass().getResource(path); 
	} else {
	    URL url = ResLoader.class.getResource(path);
	    return url;
	}       
    }
    
    static InputStream getResourceAsStream(String path, Applet  applet) {
	try {
	    if ( applet != null ) { 
		return applet.getClass().getResourceAsStream(path); 
	    } else {
		return ResLoader.class.getResourceAsStream(path);
	    }
	} catch (Exception e) {
            InputStream stream = null;
	    if ( applet != null ) {
		try {
		    URL codeBase = applet.getCodeBase();
		    URL completeURL = new URL(codeBase, path);
		    stream = completeURL.openStream();
		} catch (IOException ioe) {
		    stream = null;
		}
	    } 
	    return stream;
	}
    }
}
