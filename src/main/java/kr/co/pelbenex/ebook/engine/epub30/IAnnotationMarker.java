package kr.co.pelbenex.ebook.engine.epub30;

/**
 * A highlight or memo as the engine marks it in a section: its character range, colour and page.
 */
public interface IAnnotationMarker {
	public String getMarkerId();
	public int getStartIndex();
	public int getEndIndex();
	public String getBgColor();
	/**
	 * Memos and plain highlights share the same range, colour and page fields.
	 */
	public boolean isMemo();
	public int getPageNum();
	/**
	 * The page number is settable because it can change after pages are recalculated.
	 */
	public void setPageNum(int pageNum);
}
