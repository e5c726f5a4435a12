/*
 * Callbacks that XPPReader.parse invokes while reading a document; a handler may advance the
 * shared parser itself, and the reader continues from wherever the handler leaves it.
 */
package kr.co.pelbenex.ebook.xpphandler;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface XPPHandlerIF {

	public abstract void onStartDocument() throws IOException,
			XmlPullParserException;

	public abstract void onEndTag(String tagName, XmlPullParser xpp)
			throws IOException, XmlPullParserException;

	public abstract void onStartTag(String tagName, XmlPullParser xpp)
			throws IOException, XmlPullParserException;

	public abstract void onFinish();
}
