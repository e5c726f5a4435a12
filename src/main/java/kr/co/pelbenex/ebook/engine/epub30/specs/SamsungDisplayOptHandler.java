/*
 * Scans an XML document for an option element whose value attribute is orientation-lock. Its text
 * is mapped, ignoring case, to a display option code: 3 for Portrait-only, 4 for Landscape-only
 * and 5 for None. The code stays at 1 when no such option exists or its text is not recognized.
 * Reading stops after the first matching option.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 세로 보기 옵션이 있는 경우에 값을 구하여 반환하기 위한 핸들러 클래스
 */
public class SamsungDisplayOptHandler implements XPPHandlerIF {
	/** 읽어 들이는 Reader 객체 */
	private XPPReader mReader;
	/** 화면 방향 옵션 값 */
	private int mDispOpt;

	/**
	 * 생성자
	 */
	public SamsungDisplayOptHandler(XPPReader reader) {
		mReader = reader;
		// Default code, returned when no orientation-lock option is found.
		mDispOpt = 1;
	}

	interface attrs {
		String value = "value";
	}

	interface tags {
		String option = "option";
	}

	interface values {
		String orientation_lock = "orientation-lock";
		String orient_lock_port = "Portrait-only";
		String orient_lock_land = "Landscape-only";
		String orient_lock_none = "None";
	}

	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {

	}

	@Override
	public void onStartTag(String tagName, XmlPullParser xpp)
			throws IOException, XmlPullParserException {
		if (tags.option.equalsIgnoreCase(tagName)) {
			if (values.orientation_lock.equalsIgnoreCase(xpp.getAttributeValue(
					null, attrs.value))) {
				// nextText returns the element's text content and leaves the parser on its end
				// tag.
				String text = xpp.nextText();
				if (values.orient_lock_port.equalsIgnoreCase(text)) {
					mDispOpt = 3;
				} else if (values.orient_lock_land.equalsIgnoreCase(text)) {
					mDispOpt = 4;
				} else if (values.orient_lock_none.equalsIgnoreCase(text)) {
					mDispOpt = 5;
				}
				mReader.done();
			}
		}
	}

	@Override
	public void onEndTag(String tagName, XmlPullParser xpp)
			throws IOException, XmlPullParserException {

	}

	@Override
	public void onFinish() {

	}

	public int getDisplayOption() {
		return mDispOpt;
	}
}
