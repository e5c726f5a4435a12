/*
 * Read-only view of one text search hit: page, sequence, sentence, start and end index, and spine
 * index.
 */
package kr.co.pelbenex.ebook.engine.epub30;

public interface IEPubTextSearchResultItem {
	public int getPage();
	public int getSeq();
	public String getSentence();
	public int getStartIndex();
	public int getEndIndex();
	public int getSpineIndex();
}
