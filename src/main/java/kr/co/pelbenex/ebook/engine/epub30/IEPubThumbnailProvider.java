/*
 * Gives a page count, per-page text and a per-page file path, with completion reported through
 * OnExtractListener.
 */
package kr.co.pelbenex.ebook.engine.epub30;

public interface IEPubThumbnailProvider {
	public int getCounts();
	public String getText(int page);
	public String getFilePath(int page, OnExtractListener listener);

	/**
	 * Receives the page number together with the path of the extracted file.
	 */
	public interface OnExtractListener {
		void onCompleteExtract(int page, String filePath);
	}
}
