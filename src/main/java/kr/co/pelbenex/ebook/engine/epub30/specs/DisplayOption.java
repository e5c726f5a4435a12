package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * Integer codes returned by the display-option handlers. REFLOWABLE is their starting value when
 * no option matches.
 */
public class DisplayOption {
	public final static int REFLOWABLE 					= 1;	// 재조판 가능한 기본 전자책
	public final static int FIXED_APPLE 				= 2;	// 애플사의 고정 레이아웃
	public final static int FIXED_PORTRAIT_ONLY 		= 3;	// 고정 레이아웃, 세로보기 지원
	public final static int FIXED_LANDSCAPE_ONLY 		= 4;	// 고정 레이아웃, 가로보기 지원
	public final static int FIXED_PORTRAIT_AND_LANDSCAPE = 5;	// 고정 레이아웃, 양쪽방향 지원
}
