/*
 * Holds one named theme's background and foreground color strings and whether its font color is
 * forced; the three-argument constructor sets forceFontColor to false.
 */
package com.lanbevia.runaengine.epubviewer;

public class BDBePubViewThemeItem {
	String backgroundColor = "";
	String foregroundColor = "";
	String theme = "";
	boolean forceFontColor = false;

	public BDBePubViewThemeItem(String theme, String backgroundColor,
			String foregroundColor) {
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.theme = theme;
		forceFontColor = false;
	}

	public BDBePubViewThemeItem(String theme, String backgroundColor,
			String foregroundColor, boolean forceFontColor) {
		this.backgroundColor = backgroundColor;
		this.foregroundColor = foregroundColor;
		this.theme = theme;
		this.forceFontColor = forceFontColor;
	}
}
