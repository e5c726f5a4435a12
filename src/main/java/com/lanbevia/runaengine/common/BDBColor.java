/*
 * Holds an RGB colour as three 8-bit channels, built from a packed int or from separate parts, and
 * compares and hashes by the repacked value.
 */
package com.lanbevia.runaengine.common;

public class BDBColor {
	public final short Red;
	public final short Green;
	public final short Blue;


	public BDBColor(int Color){
		// Bits above 24, such as alpha, are dropped; 0xFF102030 gives 16, 32, 48.
		Red = (short)((Color >> 16)& 0xFF);
		Green = (short)((Color >> 8)& 0xFF);
		Blue = (short)((Color)& 0xFF);		
	}
	public BDBColor(int R , int G, int B) {
		// Only the low byte is kept, so 256 becomes 0 and -1 becomes 255.
		Red = (short)(R & 0xFF);
		Green = (short)(G & 0xFF);
		Blue = (short)(B & 0xFF);
	}
		
	@Override
	public final boolean equals(Object obj) {
		if(obj==this){
			return true;
		}else{
			if (!(obj instanceof BDBColor)){
				return false;
			} 
			else{
				BDBColor c = (BDBColor)obj;
				if((c.Red==this.Red)&&(c.Green==this.Green)&&(c.Blue==this.Blue)){
					return true;
				}else{
					return false;
				}
			}
		}
	}
	
	public int getIntValue(){
		return Red<<16 | Green<<8 | Blue;
	}
	
	@Override
	public final int hashCode() {
		return getIntValue();
	}
}
