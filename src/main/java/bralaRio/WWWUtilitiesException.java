/*
 * Checked exception that carries an optional message text.
 */
package bralaRio;

public class WWWUtilitiesException extends Exception {
    
    public WWWUtilitiesException() {
    }
    
    public WWWUtilitiesException(String msg) {
        super(msg);
    }
}
