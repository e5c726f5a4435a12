package udk.android.util;

/**
 * <h2>Value Object</h2>
 * <h3>범위(시작 위치와 길이)를 가리키기 위한 일반 빈(Bean)</h3>
 *
 */
public class Range {
	
	/**
	 * No check ties offset to length; both may be any long.
	 */
	public long offset;
	
	public long length;

}
