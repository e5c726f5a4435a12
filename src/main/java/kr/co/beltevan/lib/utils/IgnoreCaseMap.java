/*
 * Keeps entries in two parallel ArrayLists where keys.get(i) pairs with values.get(i), so every
 * change adds or removes at the same index in both. A String key matches any stored String key
 * equal to it ignoring case. Other keys are matched with equals, or by compareTo in put. entrySet
 * and keySet return new collections built from the lists, while values returns the internal list
 * itself.
 */
package kr.co.beltevan.lib.utils;

import android.annotation.SuppressLint;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides a map-like collection of data items 
 * that ignores the case of the keys.<br/>
 * NOTE: Key lookup is linear, since it is based on ArrayLists.
 */
public class IgnoreCaseMap<K, V> implements Map<K, V> {
	private ArrayList<K> keys = new ArrayList<K>();
	private ArrayList<V> values = new ArrayList<V>();
	
	/**
	 * Create a new, empty IgnoreCaseMap.
	 */
	public IgnoreCaseMap() {
		// nothing to do
	}

	public void clear() {
		keys.clear();
		values.clear();
	}
	
	/**
	 * A String argument is compared only with stored String keys, so containsKey("NAME") finds
	 * "Name"; any other type falls back to equals.
	 */
	@SuppressLint("DefaultLocale")
	public boolean containsKey(Object key) {
		if (key instanceof String) {
			for (K o : keys) {
				if (o instanceof String) {
					String s = (String) o;
					String k = (String) key;
					if (s.equalsIgnoreCase(k)) {
						return true;
					}
				}
			}
			return false;
		} else {
			return keys.contains(key);
		}
	}

	/**
	 * Check the values with .contains().
	 */
	public boolean containsValue(Object value) {
		return values.contains(value);
	}

	/**
	 * The size check guards the parallel-list rule. The returned set is a copy, so changes go
	 * through put and remove.
	 */
	public Set<Entry<K, V>> entrySet() {
		if (keys.size() != values.size()) {
			throw new IllegalStateException("InternalError: keys and values out of sync");
		}
		ArrayList<Entry<K, V>> al = new ArrayList<Entry<K, V>>();
		for (int i = 0; i < keys.size(); i++) {
			al.add(new MapEntry(keys.get(i), values.get(i)));
		}
		return new MapSet<Entry<K, V>>(al);
	}
	
	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	public V get(Object key) {
		int i = -1;
		if (key instanceof String) {
			for (int ii = 0; ii < keys.size(); ii++) {
				K o = keys.get(ii);
				if (o instanceof String) {
					String s = (String) o;
					String k = (String) key;
					if (s.equalsIgnoreCase(k)) {
						i = ii;
						break;
					}
				}
			}
		} else {
			i = keys.indexOf(key);
		}
		if (i == -1) {
			return null;
		} else {
			return values.get(i);
		}
	}

	public boolean isEmpty() {
		return keys.size() == 0;
	}

	/**
	 * A sorted copy: keys must be mutually Comparable, String keys sort case-sensitively, and
	 * changes to the set do not reach the map.
	 */
	public Set<K> keySet() {
		return new TreeSet<K>(keys);
	}

	/**
	 * On a case-insensitive match only the value is replaced, and the stored key is returned with
	 * its original spelling. For put("Name", 1) then put("NAME", 2), keys stay ["Name"], values
	 * become [2] and the call returns "Name". The key is cast to String whenever a stored key is a
	 * String.
	 */
	public Object put(Object key, Object value) {
		for (int i = 0; i < keys.size(); i++) {
			// replace the value if the key is already here
			K old = keys.get(i);
			if (old instanceof String) {
				// case-insensitive comparison
				String s = (String) old;
				String k = (String) key;
				if (s.equalsIgnoreCase(k)) {
					values.set(i, (V)value);
					return old;
				}
				// it'll go here
				if (k.compareTo((String) keys.get(i)) == 1 && !containsKey(key)) {
					int where = (i > 0) ? i - 1 : 0;
					keys.add(where, (K) key);
					values.add(where, (V) value);
					return null;
				}
			} else {
				// Keys of other types are cast to Comparable, and a compareTo of 0 counts as the
				// same key.
				if (((Comparable)key).compareTo(keys.get(i)) == 0) {
					values.set(i, (V)value);
					return old;
				}
				// it'll go here
				if (((Comparable)key).compareTo(keys.get(i)) == 1 && !containsKey(key)) {
					int where = (i > 0) ? i - 1 : 0;
					keys.add(where, (K) key);
					values.add(where, (V) value);
					return null;
				}
			}
		}
		// if we never found a matching key, add it to the end
		keys.add((K) key);
		values.add((V) value);
		return null;
	}

	/**
	 * Put all the key-value items from the specified map
	 * into this map.
	 */
	@SuppressWarnings("unchecked")
	public void putAll(Map<? extends K, ? extends V> map) {
		// Each pair goes through put, so keys that differ only in case collapse into one entry,
		// the later value winning.
		Iterator<?> keysIter = map.keySet().iterator();
		while (keysIter.hasNext()) {
			Object k = keysIter.next();
			V v = map.get(k);
			put(k, v);
		}
	}
	
	/**
	 * Uses the same lookup as get, then removes index i from both lists to keep them aligned.
	 */
	@SuppressWarnings("unchecked")
	public V remove(Object key) {
		int i = -1;
		if (key instanceof String) {
			for (int ii = 0; ii < keys.size(); ii++) {
				K o = keys.get(ii);
				if (o instanceof String) {
					String s = (String) o;
					String k = (String) key;
					if (s.equalsIgnoreCase(k)) {
						i = ii;
						break;
					}
				}
			}
		} else {
			i = keys.indexOf(key);
		}
		Object o;
		if (i == -1) {
			o = null;
		} else {
			o = values.get(i);
			keys.remove(i);
			values.remove(i);
		}
		return (V) o;
	}

	public int size() {
		return keys.size();
	}

	/**
	 * The internal list is returned, so edits through it change the stored values directly.
	 */
	public Collection<V> values() {
		return values;
	}

	/**
	 * Implementation of Map.Entry.
	 */
	private class MapEntry implements Map.Entry<K, V>, Comparable<K> {
		/**
		 * Key and value are fixed at construction; setValue throws UnsupportedOperationException.
		 */
		private Object key;
		private Object value;
		
		private MapEntry(Object k, Object v) {
			key = k;
			value = v;
		}
		
		@SuppressWarnings("unchecked")
		public K getKey() {
			return (K)key;
		}
		
		@SuppressWarnings("unchecked")
		public V getValue() {
			return (V)value;
		}
		
		public Object setValue(Object nv) {
			throw new UnsupportedOperationException("setValue");
		}

		/**
		 * Orders entries by the natural order of their keys; a non-entry argument throws
		 * IllegalArgumentException.
		 */
		@SuppressWarnings("unchecked")
		public int compareTo(Object o2) {
			if (!(o2 instanceof Map.Entry<?, ?>)) {
				throw new IllegalArgumentException("Not a MapEntry?");
			}
			K otherKey = ((MapEntry)o2).getKey();
			return ((Comparable<K>) key).compareTo(otherKey);
		}
	}
	
	/**
	 * Read-only set over a list copy; AbstractSet supplies no add, so adding throws
	 * UnsupportedOperationException.
	 */
	private class MapSet<E> extends AbstractSet<E> {
		private ArrayList<?> list;
		private MapSet(ArrayList<?> al) {
			list = al;
		}

		@SuppressWarnings("unchecked")
		public Iterator<E> iterator() {
			return (Iterator<E>) list.iterator();
		}

		public int size() {
			return list.size();
		}
	}
}
