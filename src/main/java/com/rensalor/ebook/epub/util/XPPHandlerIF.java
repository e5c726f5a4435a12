/*
 * Callbacks that XPPReader drives while parsing: document start, each start and end tag with the
 * parser positioned on it, then finish.
 */
package com.rensalor.ebook.epub.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface XPPHandlerIF {
	
	public void onStartDocument() throws IOException, XmlPullParserException;

	public void onStartTag(String tag, XmlPullParser xpp) throws IOException,
			XmlPullParserException;

	public void onEndTag(String tag, XmlPullParser xpp) throws IOException,
			XmlPullParserException;

	public void onFinish();

}
