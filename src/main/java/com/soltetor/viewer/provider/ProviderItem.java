/*
 * Holds one database row as key-value pairs in a Bundle, with typed put and get helpers that fall
 * back to the caller's default when a key is missing. Subclasses store their fields under keys
 * that begin with an underscore. makeContentValues turns exactly those keys into ContentValues for
 * writing, and the Bundle constructor rebuilds an item from a Bundle, such as one read back from a
 * Parcel. The edit flag lives outside the Bundle, so neither path carries it.
 */
package com.soltetor.viewer.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Iterator;

public class ProviderItem {

	public static final int INVALID_ID = -1;
	private Bundle itemData = new Bundle();
	private boolean editState = false;

	public ProviderItem() {	}
	
	/**
	 * Copies only String, Integer, Boolean and Float values. Values of any other type, and null
	 * values, fail every instanceof test and are dropped. A null Bundle gives an empty item.
	 */
	public ProviderItem(Bundle data) {
		if(data != null) {
			Iterator<String> iter = data.keySet().iterator();
			while(iter.hasNext()) {
				String key = iter.next();
				Object o = data.get(key);
				
				if(o instanceof String)
					putString(key, (String)o);
				else if(o instanceof Integer)
					putInt(key, (Integer)o);
				else if(o instanceof Boolean)
					putBoolean(key, (Boolean)o);
				else if(o instanceof Float)
					putFloat(key, (Float)o);
			}
		}
	}
	
	public void setEditState(boolean state) {
		editState = state;
	}
	
	public boolean editState() {
		return editState;
	}
	
	public void setId(int id) {
		itemData.putInt("_id", id);
	}
	
	/**
	 * Returns INVALID_ID (-1) until setId has stored a row id.
	 */
	public int getId() {
		return itemData.getInt("_id", INVALID_ID);
	}

	public void putBoolean(String key, boolean value) {
		itemData.putBoolean(key, value);
	}
	
	public void putInt(String key, int value) {
		itemData.putInt(key, value);
	}
	
	public void putString(String key, String value) {
		itemData.putString(key, value);
	}
	
	public void putFloat(String key, float value) {
		itemData.putFloat(key, value);
	}
	
	public boolean getBoolean(String key, boolean defValue) {
		return itemData.getBoolean(key, defValue);
	}
	
	public int getInt(String key, int defValue) {
		return itemData.getInt(key, defValue);
	}
	
	/**
	 * A stored null, as from a NULL text column, also yields defValue, as does any exception while
	 * reading the key.
	 */
	public String getString(String key, String defValue) {
		try {
			String value = itemData.getString(key);
			if(value != null)
				return value;
		} catch (Exception e) { }
		
		return defValue;
	}
	
	public float getFloat(String key, float defValue) {
		return itemData.getFloat(key, defValue);
	}
	
	/**
	 * Maps the integer form written by makeContentValues back to a boolean: 1 gives true, and any
	 * other value gives false.
	 */
	public static boolean parseBoolean(int value) {
		return (value == 1);
	}

	/**
	 * Returns the item's own Bundle rather than a copy, so changes made through it change the
	 * item.
	 */
	public Bundle getProviderItemData() {
		return itemData;
	}
	
	public ProviderItem parseParcelableItem(Cursor c) {
		return null;
	}
	
	/**
	 * Copies only keys that begin with an underscore. Booleans become 1 or 0 so they fit an
	 * integer column; for example, {_is_memo=true} gives _is_memo=1.
	 */
	public ContentValues makeContentValues() {
		ContentValues values = new ContentValues();
		Iterator<String> iter = itemData.keySet().iterator();
		while(iter.hasNext()) {
			String key = iter.next();
			if(key.startsWith("_")) {
				Object o = itemData.get(key);
				if(o instanceof Boolean) {
					boolean b = (Boolean)o;
					values.put(key, (b ? 1 : 0));				
				} else if(o instanceof Integer) {
					int b = (Integer)o;
					values.put(key, b);
				} else if(o instanceof String) {
					String b = (String)o;
					values.put(key, b);
				} else if(o instanceof Float) {
					float b = (Float)o;
					values.put(key, b);
				}
			}
		}
		
		return values;
	}
}
