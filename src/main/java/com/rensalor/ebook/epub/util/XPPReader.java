/*
 * Walks an XML stream with a pull parser, passes document start, start tags and end tags to the
 * handler, then calls onFinish.
 */
package com.rensalor.ebook.epub.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XPPReader {

	private XPPHandlerIF mHandler;

	private XmlPullParser mXpp;
	private boolean mDone;

	public void setHandler(XPPHandlerIF handler) {
		this.mHandler = handler;
		// Resets the stop flag so a reader halted by done() can parse again.
		mDone = false;
	}

	/**
	 * Do XPP parsing
	 */
	public void parse(InputStream in) throws IOException,
			XmlPullParserException {

		if (mXpp == null) {
			// Created once and reused for later parse calls.
			mXpp = Xml.newPullParser();
		}

		mXpp.setInput(in, "UTF-8");

		// Stops at END_DOCUMENT or after done(). Text and other events are ignored.
		for (int eventType = mXpp.getEventType(); !mDone
				&& eventType != XmlPullParser.END_DOCUMENT; eventType = mXpp
				.next()) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				mHandler.onStartDocument();
				break;
			case XmlPullParser.START_TAG:
				mHandler.onStartTag(mXpp.getName(), mXpp);
				break;
			case XmlPullParser.END_TAG:
				mHandler.onEndTag(mXpp.getName(), mXpp);
				break;
			default:
				break;
			} // end switch
		} // end for each event
		
		// Runs after an early stop too, but not when parsing throws.
		mHandler.onFinish();
	}

	/**
	 * Forcibly ends parsing
	 */
	public void done(){
		mDone = true;
	}
}
