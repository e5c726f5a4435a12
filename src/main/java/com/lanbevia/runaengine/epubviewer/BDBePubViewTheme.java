/*
 * Ordered list of theme items looked up by name: each getter scans from the front and returns the
 * first item whose theme equals the name, or null (false for the force flag) when none matches.
 */
package com.lanbevia.runaengine.epubviewer;

import java.util.ArrayList;

public class BDBePubViewTheme {
	private ArrayList items = null;

	public BDBePubViewTheme() {
		items = new ArrayList();
	}

	public void Add(BDBePubViewThemeItem item) {
		items.add(item);
	}

	/**
	 * Removes only the first item with a matching name and reports whether one was found, so
	 * duplicates added through Add remain. The break stops the loop right after removal, before
	 * length no longer matches the shrunk list.
	 */
	public boolean Remove(String themeName) {
		boolean result = false;
		int length = items.size();
		for (int i = 0; i < length; i++) {
			BDBePubViewThemeItem item = (BDBePubViewThemeItem) items.get(i);
			if (item.theme.equals(themeName)) {
				items.remove(i);
				result = true;
				break;
			}
		}
		return result;
	}

	public void RemoveAll() {
		items.clear();
	}

	public String getBackgroundColor(String theme) {
		int length = items.size();
		for (int i = 0; i < length; i++) {
			BDBePubViewThemeItem item = (BDBePubViewThemeItem) items.get(i);
			if (item.theme.equals(theme))
				return item.backgroundColor;
		}
		return null;
	}

	public boolean getForceFontColor(String theme) {
		int length = items.size();
		for (int i = 0; i < length; i++) {
			BDBePubViewThemeItem item = (BDBePubViewThemeItem) items.get(i);
			if (item.theme.equals(theme))
				return item.forceFontColor;
		}
		return false;
	}

	public String getForegroundColor(String theme) {
		int length = items.size();
		for (int i = 0; i < length; i++) {
			BDBePubViewThemeItem item = (BDBePubViewThemeItem) items.get(i);
			if (item.theme.equals(theme))
				return item.foregroundColor;
		}
		return null;
	}
}
