/*
 * Reads a display-options XML through XPPReader callbacks and maps an orientation-lock option to a
 * fixed-layout DisplayOption, defaulting to REFLOWABLE. Unlike the Apple handler, the option kind
 * is read from a value attribute, and the element text then names the lock.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IncubeDisplayOptHandler implements XPPHandlerIF {
	
	interface tags {
		String option 				= "option";
	}
	
	interface attrs {
		String value 				= "value";
	}
	
	interface values {
		String orientation_lock 		= "orientation-lock";
		String orient_lock_port 		= "Portrait-only";
		String orient_lock_land 		= "Landscape-only";
		String orient_lock_none 		= "None";
	}
	
	private XPPReader		 mReader;
	private int 			 mDispOpt;
	
	public IncubeDisplayOptHandler(XPPReader reader) {
		mReader = reader;
		mDispOpt = DisplayOption.REFLOWABLE;
	}
	
	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {
	}
	
	@Override
	public void onStartTag(String name, XmlPullParser xpp)
			throws IOException, XmlPullParserException {

		if (tags.option.equalsIgnoreCase(name)) {
			String opt = xpp.getAttributeValue(null, attrs.value);
			// Text is compared case-insensitively: Portrait-only gives FIXED_PORTRAIT_ONLY,
			// Landscape-only gives FIXED_LANDSCAPE_ONLY and None gives
			// FIXED_PORTRAIT_AND_LANDSCAPE. Any other text keeps REFLOWABLE, yet done() still ends
			// parsing at this first orientation-lock option.
			if (values.orientation_lock.equalsIgnoreCase(opt)) {
				String value = xpp.nextText();
				if (values.orient_lock_port.equalsIgnoreCase(value)) {
					mDispOpt = DisplayOption.FIXED_PORTRAIT_ONLY;
				} else if (values.orient_lock_land.equalsIgnoreCase(value)) {
					mDispOpt = DisplayOption.FIXED_LANDSCAPE_ONLY;
				} else if (values.orient_lock_none.equalsIgnoreCase(value)) {
					mDispOpt = DisplayOption.FIXED_PORTRAIT_AND_LANDSCAPE;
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
