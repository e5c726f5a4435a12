/*
 * Reads a push response into an IN3 object during construction, with XPPReader passing every
 * opening tag to onStartTag. The code comes from the ErrorCode element rather than ResultCode, and
 * Message supplies the message; getIN3 returns the result once the constructor completes.
 */
package kr.co.pelbenex.ebook.xpphandler;

import java.io.IOException;
import java.io.InputStream;

import kr.co.pelbenex.ebook.service.IN3;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PushXPPHandler implements XPPHandlerIF {

	private IN3 in3;

	private XPPReader mReader;

	public PushXPPHandler(InputStream is) throws IOException,
			XmlPullParserException {
		this.in3 = new IN3();

		this.mReader = new XPPReader();
		this.mReader.setHandler(this);
		this.mReader.parse(is);
		// parse has already run onFinish, so this second call only sets the stop flag again.
		onFinish();

		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {
	}

	@Override
	public void onStartTag(String tagName, XmlPullParser xpp)
			throws IOException, XmlPullParserException {
		if (tagName.equalsIgnoreCase("ErrorCode")) {
			this.in3.setCode(xpp.nextText());
		} else if (tagName.equalsIgnoreCase("Message")) {
			this.in3.setMessage(xpp.nextText());
		}
	}

	@Override
	public void onEndTag(String tagName, XmlPullParser xpp)
			throws IOException, XmlPullParserException {

	}

	@Override
	public void onFinish() {
		this.mReader.done();
	}

	public IN3 getIN3() {
		return in3;
	}
}
