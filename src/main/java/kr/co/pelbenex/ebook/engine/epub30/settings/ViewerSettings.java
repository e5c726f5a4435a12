/*
 * Bundles viewer display settings as protected fields for subclasses: font family, font size, font
 * color, background color, line height and margin.
 */
package kr.co.pelbenex.ebook.engine.epub30.settings;

public class ViewerSettings {
	protected String mFontFamily;
	protected int mFontSize;
	protected String mFontColor;
	protected String mBackgroundColor;
	protected int mLineHeight;
	protected int mMargine;
	
	void setFontSize(int nFontSize) 			{};
	void setFontFamily(String strFontFamily) 	{};
	void setFontColor(String strFontColor) 		{};
	void setBackgroundColor(String strBgColor) 	{};
	void setLineHeight(int nLineHeightInPixel) 	{};
	void setMargine(int nMargineInPixel) 		{};

}
