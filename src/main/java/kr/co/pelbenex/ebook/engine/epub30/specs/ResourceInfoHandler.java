/*
 * Reads an OPF package document event by event for XPPReader and fills a new ResourceInfo. The
 * package start tag records its unique-identifier and version and picks a 2.0 or 3.0
 * ResourceHandler. Later item, spine and itemref start tags are forwarded to that handler. Reading
 * stops at the end of spine or on an unknown version, and onFinish then lets the chosen handler
 * complete its work.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import kr.co.pelbenex.utils.IN3Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * contents.opf 파일을 읽고 데이터를 저장하는 클래스
 * 
 * @see XPPReader
 */
public class ResourceInfoHandler implements XPPHandlerIF, OpfHandlerIF {
	private static final String TAG = "ResourceInfoHandler";

	private XPPReader mReader;
	private ResourceInfo mResourceInfo;
	private ResourceHandler mResourceHandler;

	public ResourceInfoHandler(XPPReader reader) {
		mReader = reader;
		mResourceInfo = new ResourceInfo();
	}

	public ResourceInfo getResourceInfo() {
		return mResourceInfo;
	}

	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {
	}

	@Override
	public void onStartTag(String tagName, XmlPullParser xpp)
			throws IOException, XmlPullParserException {
		if ("package".equalsIgnoreCase(tagName)) {
			String uidId = xpp.getAttributeValue(null, "unique-identifier");
			if (uidId == null) {
				IN3Log.e(TAG, "No 'unique-identifier' attribute in 'package' element.");
			}

			String version = xpp.getAttributeValue(null, "version");
			if (version == null) {
				IN3Log.e(TAG, "No 'versuib' attribute in 'package' element.");
			}

			// The package is stored even when either attribute is missing, so OpfPackage may
			// receive null values.
			OpfPackage pkg = new OpfPackage(uidId, version);
			mResourceInfo.setPackage(pkg);

			if ("2.0".equals(version)) {
				mResourceHandler = new Opf20ResourceHandler(xpp, mResourceInfo);
			} else if ("3.0".equals(version)) {
				mResourceHandler = new Opf30ResourceHandler(xpp, mResourceInfo);
			} else {
				IN3Log.e(TAG,
						"Wrong version information. Stop parsing process.");
				// With no handler chosen, stopping the reader here keeps later item, spine and
				// itemref tags from reaching a null handler.
				mReader.done();
			}
		} else if ("item".equalsIgnoreCase(tagName)) {
			mResourceHandler.onItem();
		} else if ("spine".equalsIgnoreCase(tagName)) {
			mResourceHandler.onSpine();
		} else if ("itemref".equalsIgnoreCase(tagName)) {
			mResourceHandler.onItemref();
		}

	}

	@Override
	public void onEndTag(String tagName, XmlPullParser xpp)
			throws IOException, XmlPullParserException {
		if("spine".equalsIgnoreCase(tagName)) {
			// Tags after the spine close are skipped; XPPReader.parse still calls onFinish
			// afterwards.
			mReader.done();
		}
	}

	@Override
	public void onFinish() {
		// Null when no package tag was seen or its version was neither 2.0 nor 3.0.
		if(mResourceHandler != null) {
			mResourceHandler.onFinish();	
		}
		
	}
}
