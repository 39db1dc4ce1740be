package bralaRio;

/**
 *
 * This object represents an Attribute, suitable for the hashtable
 * in Agent's object. 
 *
 * Currently, it only supports the setter/getter method.
 */

public class Attribute {
  private String identifier;
  private float floatval;
  private String stringval;
  private boolean floatType;

  public Attribute() {
    identifier = null;
    floatType = true;
    floatval = 0;
    stringval = null;
  }

  public Attribute(String i, float f) {
    identifier = i;
    floatType = true;
    floatval = f;
    stringval = null;
  }

  public Attribute(String i, String s) {
    identifier = i;
    floatType = false;
    floatval = 0;
    stringval = s;
  }

  void setIdentifier(String i) {
    identifier = i;
  }

  boolean getFloatType() { return floatType; }

  String getIdentifier() { return identifier; }

  void setFloatval(float f) { floatval = f; }

  float getFloatval() { return floatval; }

  void setStringval(String s) { stringval = s; }

  String getStringval() { return stringval; }
}
