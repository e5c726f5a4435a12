/*
 * Drives an XmlPullParser over a UTF-8 stream and forwards the start of the document and each
 * opening and closing tag to the set handler, skipping text. It stops at the end of the document
 * or once done has been called, then calls onFinish.
 */
package kr.co.pelbenex.ebook.xpphandler;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XPPReader {

	private XmlPullParser mXpp;

	private XPPHandlerIF mHandler;

	private boolean mDone;

	public void setHandler(XPPHandlerIF handler) {
		this.mHandler = handler;
		this.mDone = false;
	}

	public void parse(InputStream is) throws IOException,
			XmlPullParserException {
		// The parser is created once and reused for later parse calls on the same reader.
		if (this.mXpp == null) {
			this.mXpp = Xml.newPullParser();
		}

		this.mXpp.setInput(is, "UTF-8");
		// mDone is reset only by setHandler, so setHandler must come before every parse; after
		// done, a further parse would skip the loop.
		for (int eventType = this.mXpp.getEventType(); !this.mDone
				&& eventType != XmlPullParser.END_DOCUMENT; eventType = this.mXpp
					.next()) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				this.mHandler.onStartDocument();
				break;
			case XmlPullParser.START_TAG:
				this.mHandler.onStartTag(mXpp.getName(), mXpp);
				break;
			case XmlPullParser.END_TAG:
				this.mHandler.onEndTag(mXpp.getName(), mXpp);
				break;
			}
		}
		// This call is not reached if a callback or the parser throws.
		this.mHandler.onFinish();
	}

	public void done() {
		this.mDone = true;
	}
}
