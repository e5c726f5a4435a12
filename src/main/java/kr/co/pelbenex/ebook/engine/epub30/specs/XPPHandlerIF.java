/*
 * Callbacks that XPPReader calls as it pulls events: document start, each start and end tag with
 * the parser positioned on it, and onFinish after the loop ends or is stopped.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XmlPullParser 과정중 관심이 있는 동작들의 구현을 위한 인터페이스 클래스
 */
public interface XPPHandlerIF {
	void onStartDocument() throws IOException, XmlPullParserException;

	void onStartTag(String tagName, XmlPullParser xpp) throws IOException,
			XmlPullParserException;

	void onEndTag(String tagName, XmlPullParser xpp) throws IOException,
			XmlPullParserException;

	void onFinish();
}
