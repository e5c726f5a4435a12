package kr.co.pelbenex.ebook.engine.epub30.specs;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * OPF 파일 분석을 위한 XmlPullParser를 활용한 파일 Reader 구현 클래스
 *
 * @see XPPHandlerIF
 */
public class XPPReader {
	private XPPHandlerIF mHandler;
	private XmlPullParser mXpp;
	private boolean mDone;

	/**
	 * 파일을 읽을 핸들러를 설정한다.
	 *
	 * @param handler {@link XPPHandlerIF} 인터페이스 구현 객체
	 * @see XPPHandlerIF
	 */
	public void setHandler(XPPHandlerIF handler) {
		mHandler = handler;
		// A new handler clears the stop flag, so one reader can be reused for several parses.
		mDone = false;
	}

	/**
	 * 지정 스트림을 지정한 핸들러로 읽어 들이는 메소드
	 *
	 * @param is 읽고자 하는 스트림
	 * @throws IOException IoException
	 * @throws XmlPullParserException XmlPullParserException
	 */
	public void parse(InputStream is) throws IOException,
			XmlPullParserException {
		if (mXpp == null) {
			// One parser is created lazily and reused on every parse call.
			mXpp = Xml.newPullParser();
		}

		// The input is always decoded as UTF-8.
		mXpp.setInput(is, "UTF-8");

		int evt = mXpp.getEventType();

		// done() only takes effect after the current event's callback returns; the loop checks the
		// flag before the next event.
		while (mDone == false && evt != XmlPullParser.END_DOCUMENT) {
			switch (evt) {
				case XmlPullParser.START_DOCUMENT:
					mHandler.onStartDocument();
					break;
				case XmlPullParser.START_TAG:
					mHandler.onStartTag(mXpp.getName(), mXpp);
					break;
				case XmlPullParser.END_TAG:
					mHandler.onEndTag(mXpp.getName(), mXpp);
					break;
			}
			evt = mXpp.next();
		}

		// Runs whether parsing reached the end or was stopped by done(), but not when an exception
		// is thrown.
		mHandler.onFinish();
	}

	/**
	 * XmlPullParser의 파일 읽기 과정을 중지 시킨다
	 */
	public void done() {
		mDone = true;
	}
}
