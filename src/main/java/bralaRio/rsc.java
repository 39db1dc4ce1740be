package bralaRio;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The class rsc (resources) provides access to internationalizable String
 * resources (both text and numeric format). 
 */
final class rsc
{
  private static final ResourceBundle resBundle = ResourceBundle.getBundle("bralaRio.uASResources");

  private rsc() {}

  /**
   * Method str (string) returns a String resource from the resource
   * bundle. These resources are defined in the uASResources.java file.
   *
   * @param key identifies a String resource.
   * @return the String resource value corresponding to the key.
   */
  public static String str(String key)
  {
    try
      {
        return resBundle.getString(key);
      }
    catch (MissingResourceException e)
      {
        return "<undefined>";
      }
  }

  /**
   * Method strf (string format) returns a formatted String resource from 
   * the resource bundle. These resources are defined in the uASResources.java 
   * file.
   *
   * @param key identifies a String resource.
   * @return the String resource value corresponding to the key.
   */
  public static String strf(String key, Object[] fmtArguments)
  {
    return MessageFormat.format(str(key), fmtArguments);
  }

}
