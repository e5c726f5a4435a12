/*
 * Reads a CMS login response into an IN3 object during construction, using XPPReader to deliver
 * each opening tag to onStartTag. Only ResultCode and Message are taken, as the code and message;
 * all other tags are ignored. The filled object is read through getIN3 once the constructor
 * returns.
 */
package kr.co.pelbenex.ebook.xpphandler;

import java.io.IOException;
import java.io.InputStream;

import kr.co.pelbenex.ebook.service.IN3;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CMSLoginXPPHandler implements XPPHandlerIF {

	private IN3 in3;

	private XPPReader mReader;

	public CMSLoginXPPHandler(InputStream is) throws IOException,
			XmlPullParserException {
		this.in3 = new IN3();

		this.mReader = new XPPReader();
		this.mReader.setHandler(this);
		this.mReader.parse(is);
		// parse has already called onFinish, so this repeats setting the stop flag; a parse
		// exception skips both this and the close below.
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
		if (tagName.equalsIgnoreCase("ResultCode")) {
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
