package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * layout_spec 정보를 보관하며, 각각의 항목은 다음과 같습니다.
 * 
 * 1. layout : 문서의 재조판 여부 <br />
 * 2. orientation : 문서의 방향 <br />
 * 3. spread : 2개의 문서를 나란히 보여줄 지 여부 <br />
 * 
 * <p>
 * 기본값은 다음과 같습니다. 
 * </p>
 * 
 * 1. 기본값은 {@link #LAYOUT_REFLOWABLE} 설정 <br />
 * 2. 기본값은 {@link #ORIENTATION_AUTO} 설정 <br />
 * 3. 기본값은 {@link #SPREAD_AUTO} 설정 <br />
 * 
 */
public class LayoutSpec {
	
	/**
	 * Each group uses separate bits: layout in the low bits, orientation 0x10-0x40, spread
	 * 0x100-0x1000. One value from each group can be OR-ed without collision, e.g.
	 * PRE_PAGINATED|LANDSCAPE|SPREAD_NONE = 0x02|0x20|0x100 = 0x122.
	 */
	public static final int LAYOUT_REFLOWABLE 			= 0x01;
	public static final int LAYOUT_PRE_PAGINATED 		= 0x02;
	
	public static final int ORIENTATION_AUTO 			= 0x40;
	public static final int ORIENTATION_PORTRAIT 		= 0x10;
	public static final int ORIENTATION_LANDSCAPE 		= 0x20;
	
	public static final int SPREAD_NONE 				= 0x0100;
	public static final int SPREAD_LANDSCAPE 			= 0x0400;
	public static final int SPREAD_PORTRAIT 			= 0x0200;
	public static final int SPREAD_BOTH 				= 0x0800;
	public static final int SPREAD_AUTO 				= 0x1000;
	
	private int layout;
	private int orientation;
	private int spread;

	/**
	 * Default implementation
	 */
	public LayoutSpec() {
		this.layout = LAYOUT_REFLOWABLE;
		this.orientation = ORIENTATION_AUTO;
		this.spread = SPREAD_AUTO;
	}

	/**
	 * Values are stored as given, with no check that they belong to their group.
	 */
	public LayoutSpec(int layout, int orientation, int spread) {
		this.layout = layout;
		this.orientation = orientation;
		this.spread = spread;
	}

	/**
	 * @return the layout
	 */
	public int getLayout() {
		return layout;
	}

	/**
	 * @return the orientation
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * @return the spread
	 */
	public int getSpread() {
		return spread;
	}
}
