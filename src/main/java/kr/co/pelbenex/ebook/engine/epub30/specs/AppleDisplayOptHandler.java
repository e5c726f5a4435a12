/*
 * Reads a display-options XML through XPPReader callbacks and reports either REFLOWABLE or
 * FIXED_APPLE from getDisplayOption. It looks for an option element whose name attribute equals
 * fixed-layout, ignoring case. Only element text equal to true selects FIXED_APPLE.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppleDisplayOptHandler implements XPPHandlerIF {
	
	private XPPReader		mReader;
	private int 			mDispOpt;
	
	interface tags {
		String option 			= "option";
	}
	
	interface attrs {
		String name 			= "name";
	}
	
	interface values {
		String fixed_layout 		= "fixed-layout";
		String fixed_layout_true 	= "true";
	}	
	
	public AppleDisplayOptHandler(XPPReader reader) {
		mReader = reader;
		mDispOpt = DisplayOption.REFLOWABLE;
	}
	
	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {
	}

	@Override
	public void onStartTag(String name, XmlPullParser xpp)
			throws IOException, XmlPullParserException {
		
		// The first fixed-layout option ends parsing via done() whatever its text, so later
		// options are never seen; false or any other text keeps REFLOWABLE.
		if (tags.option.equalsIgnoreCase(name)) {
			String opt = xpp.getAttributeValue(null, attrs.name);
			if (values.fixed_layout.equalsIgnoreCase(opt)) {
				String value = xpp.nextText();
				if (values.fixed_layout_true.equalsIgnoreCase(value)) {
					mDispOpt = DisplayOption.FIXED_APPLE;
				}
				mReader.done();
			}
		}

	}

	@Override
	public void onEndTag(String name, XmlPullParser xpp) throws IOException,
			XmlPullParserException {
		
	}

	@Override
	public void onFinish() {
		
	}
	
	public int getDisplayOption() {
		return mDispOpt;
	}
}
