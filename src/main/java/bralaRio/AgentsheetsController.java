package bralaRio;

import java.applet.AudioClip;

public interface AgentsheetsController {

    /** Loads and resolves a class by name. */
    public Class loadClass(String className) throws ClassNotFoundException;


    /** Loads a sound resource given a fully qualified name */
    public AudioClip loadAudioClip(String name);

    /** displays an error message */
    public void showErrorMessage(String message);

    /** get the title of the applications */
    public String getApplicationName();
}
