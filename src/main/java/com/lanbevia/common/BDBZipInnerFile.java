/*
 * Pairs an inner path with an index; idx is 0 until set.
 */
package com.lanbevia.common;

public class BDBZipInnerFile {
	public String	Path;
	public int		idx		= 0;
}
