/*
 * Holds an RGB color as three 0–255 components, built either from separate channels or from a
 * packed 0xRRGGBB int, and packs them back for hashing.
 */
package com.quavolio.bdb.common;

public final class BDBColor {

	public BDBColor(int r, int g, int b) {
		Red = (short)(r & 0xff);
		Green = (short)(g & 0xff);
		Blue = (short)(b & 0xff);
	}
	/**
	 * Any bits above bit 23, such as alpha, are dropped; e.g. 0xFF102030 gives Red 0x10, Green
	 * 0x20, Blue 0x30.
	 */
	public BDBColor(int intValue) {
		Red = (short)((intValue >> 16) & 0xFF);
		Green = (short)((intValue >> 8) & 0xFF);
		Blue = (short)((intValue) & 0xFF);
	}
	
	public final short Red;
	public final short Green;
	public final short Blue;
	
	public int getIntValue() {
		return (Red << 16) + (Green << 8) + Blue;
	}
	
	public boolean equals(Object o) {
		return o == this
			|| (o instanceof BDBColor
				&& ((BDBColor)o).Red == Red
				&& ((BDBColor)o).Green == Green
				&& ((BDBColor)o).Blue == Blue);
	}
	
	@Override
	public int hashCode() {
		return getIntValue();
	}
}
