/*
 * Builds an IN3Library from a library XML document during construction. XPPReader hands each
 * opening tag to onStartTag, which stores the library element's id and version attributes. Each
 * libInfo element is read by parseLibInfoList into one map of child element names to trimmed text,
 * and that map is appended to the library list.
 */
package kr.co.pelbenex.ebook.xpphandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import kr.co.pelbenex.ebook.service.library.IN3Library;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LibraryXPPHandler implements XPPHandlerIF {

	private IN3Library library;

	private XPPReader mReader;

	public LibraryXPPHandler(InputStream is) throws IOException,
			XmlPullParserException {
		this.library = new IN3Library();

		this.mReader = new XPPReader();
		this.mReader.setHandler(this);
		this.mReader.parse(is);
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
		if (tagName.equalsIgnoreCase("library")) {
			// getAttributeValue gives null for an absent attribute, and the null is stored as is.
			String id = xpp.getAttributeValue(null, "id");
			this.library.setId(id);
			String version = xpp.getAttributeValue(null, "version");
			this.library.setVersion(version);
		} else if (tagName.equalsIgnoreCase("libInfo")) {
			parseLibInfoList(xpp);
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

	public IN3Library getIN3Library() {
		return library;
	}

	/**
	 * Takes over the shared parser at the libInfo start tag and walks forward to that element's
	 * end tag, so XPPReader resumes after it and never reports libInfo to onEndTag. Each child
	 * must hold only text, since nextText throws on nested elements, and a repeated child name
	 * keeps its last value. If the document ends before the closing tag, the map is never added.
	 */
	private void parseLibInfoList(XmlPullParser xpp) throws IOException,
			XmlPullParserException {
		HashMap<String, String> item = new HashMap<String, String>();
		for (int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				String value = xpp.nextText();

				if (name != null && !name.equals("null") && !name.equals("")) {
					item.put(name, value.trim());
				}
				break;
			case XmlPullParser.END_TAG:
				if (xpp.getName().equalsIgnoreCase("libInfo")) {
					this.library.getLibraryList().add(item);
					return;
				}
				break;
			}

		}
	}

}
