package udk.android.util;

/**
 * An ordered key and value, e.g. a form field title and its calculation script.
 */
public class KeyValuePair<K, V> {

	/**
	 * Both fields are set only by the constructor; either may be null.
	 */
	private K key;

	private V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
