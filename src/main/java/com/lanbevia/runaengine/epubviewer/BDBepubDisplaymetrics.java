/*
 * Plain holder for screen density, density DPI, and pixel height and width, with no logic.
 */
package com.lanbevia.runaengine.epubviewer;

public class BDBepubDisplaymetrics {
	public float density;
	public int	 densityDpi;
	public int   heightPixels;
	public int   widthPixels;
}
