package bralaRio;

import java.util.Hashtable;

/**
 * The base Hashtable_IgnoreCase class.
 * This class inherits from Hashtable, and overrides the
 * get(), put(), remove(), containsKey() and contains() methods.
 * This class is useful when you want a hashtable to have
 * case-insensitive keys.
 *<br>
 */
public class Hashtable_IgnoreCase extends Hashtable {

	/**
	 * Construct a New Hashtable_IgnoreCase.
	 */
	public Hashtable_IgnoreCase() {
		super();
	}

	/**
	 * Construct a New Hashtable_IgnoreCase with the specified initial capacity.
	 */
	public Hashtable_IgnoreCase(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Construct a New Hashtable_IgnoreCase with the specified initial capacity
	 * and load factor.
	 */
	public Hashtable_IgnoreCase(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * Gets the key and searches the HashTable. Case is ignored.
	 */
	public Object get(Object key) {
		return super.get(normalize(key));
	}

	/**
	 * Puts the key and value pair into the HashTable. Case is ignored.
	 */
	public Object put(Object key,Object value) {
		return super.put(normalize(key),normalize(value));
	}

	/**
	 * Removes a key from the table. Case is ignored.
	 */
	public Object remove(Object key) {
		return super.remove(normalize(key));
	}

	/**
	 * Tests if a key is in the table.
	 */
	public boolean containsKey (Object key) {
		return (super.containsKey(normalize(key)));
	}

	/**
	 * Tests if we contain a given value.
	 */
	public boolean contains (Object value) {
		return super.contains(normalize(value));
	}

	/**
	 * Normalizes a key or value by making it lower case.
	 */
	private Object normalize(Object key) {
		if (key instanceof String) key = ((String)key).toLowerCase();
		return key;
	}
}
