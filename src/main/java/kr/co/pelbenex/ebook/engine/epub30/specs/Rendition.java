/*
 * Describes a rendition's layout, orientation and spread as int flags, defaulting to reflowable
 * layout, auto orientation and auto spread.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

public class Rendition {
	// Layout
	public static final int LAYOUT_REFLOWABLE 	    = 0x01;
	/**
	 * Each group uses its own hex digit, with layout lowest, orientation next and spread third, so
	 * flags from different groups never overlap.
	 */
	public static final int LAYOUT_PRE_PAGINATED	= 0x02;
	
	// Orientation
	public static final int ORIENTATION_PORTRAIT	= 0x10;
	public static final int ORIENTATION_LANDSCAPE	= 0x20;
	public static final int ORIENTATION_AUTO		= 0x40;
	
	// Spread
	public static final int SPREAD_NONE			= 0x100;
	public static final int SPREAD_PORTRAIT		= 0x200;
	public static final int SPREAD_LANDSCAPE	= 0x400;
	public static final int SPREAD_BOTH			= 0x800;
	/**
	 * SPREAD_AUTO is the four spread flags ORed together: 0x100|0x200|0x400|0x800 = 0xF00.
	 */
	public static final int SPREAD_AUTO			= 0xF00;
	
	
	private int layout;
	private int orientation;
	private int spread;
	
	
	public Rendition() {
		layout = LAYOUT_REFLOWABLE;
		orientation = ORIENTATION_AUTO;
		spread = SPREAD_AUTO;
	}
	
	/**
	 * Values are stored as given, with no check that they belong to their group.
	 */
	public Rendition(int layout, int orientation, int spread) {
		this.layout = layout;
		this.orientation = orientation;
		this.spread = spread;
	}

	
	public int getLayout() {
		return layout;
	}
	
	public int getOrientation() {
		return orientation;
	}
	
	public int getSpread() {
		return spread;
	}
	
}
