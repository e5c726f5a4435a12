/*
 * Fills a BookInfo from an OPF file as XPPReader reports tags. The package start tag records the
 * unique-identifier and version attributes in an OpfPackage and picks a metadata handler by
 * version, either 2.0 or 3.0. Every later recognized tag name is forwarded to that handler, which
 * reads from the same parser. Parsing stops at the manifest end tag, and onFinish passes
 * completion on to the handler.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import kr.co.pelbenex.utils.IN3Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** OPF 파일에서 도서의 정보를 읽어오는 핸들러입니다. */
public class BookInfoHandler implements XPPHandlerIF, OpfHandlerIF {

	private static final String TAG = "BookInfoHandler";
	
	private XPPReader mReader;
	private MetadataHandler mMetadataHandler; 
	private BookInfo mBookInfo;
	

	public BookInfoHandler(XPPReader reader) {
		mReader = reader;
		mBookInfo = new BookInfo();
	}

	public BookInfo getBookInfo() {
		return mBookInfo;
	}
	
	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {
	}

	@Override
	public void onStartTag(String name, XmlPullParser xpp)
			throws IOException, XmlPullParserException {
		
		// Missing attributes are only logged; the OpfPackage is still built with null values.
		if ("package".equalsIgnoreCase(name)) {
			
			// 'unique-identifier' 속성
			String	uidId = xpp.getAttributeValue(null, "unique-identifier");
			if (uidId == null) {
				IN3Log.e(TAG, "No 'unique-identifier' attribute in 'package' element.");
			}
			
			// 'version' 속성
			String version = xpp.getAttributeValue(null, "version");
			if (version == null) {
				IN3Log.e(TAG, "No 'versuib' attribute in 'package' element.");
			}
			
			OpfPackage pkg = new OpfPackage(uidId, version);
			mBookInfo.setPackage(pkg);
			
			// The version must match exactly, so a value such as 3.1, or a missing version, ends
			// parsing via done() and leaves mMetadataHandler null.
			if ("2.0".equals(version)) {
				mMetadataHandler = new Opf20MetadataHandler(xpp, mBookInfo);
			} else if ("3.0".equals(version)) {
				mMetadataHandler = new Opf30MetadataHandler(xpp, mBookInfo);
			} else {
				IN3Log.e(TAG, "Wrong version information. Stop parsing process.");
				mReader.done();
			}

		} else if ("identifier".equalsIgnoreCase(name)) {
			mMetadataHandler.onIdentifier();
			
		} else if ("title".equalsIgnoreCase(name)) {
			mMetadataHandler.onTitle();
			
		} else if ("language".equalsIgnoreCase(name)) {
			mMetadataHandler.onLanguage();
			
		} else if ("creator".equalsIgnoreCase(name)) {
			mMetadataHandler.onCreator();
			
		} else if ("publisher".equalsIgnoreCase(name)) {
			mMetadataHandler.onPublisher();
			
		} else if ("contributor".equalsIgnoreCase(name)) {
			mMetadataHandler.onContributor();
			
		} else if ("coverage".equalsIgnoreCase(name)) {
			mMetadataHandler.onCoverage();
			
		} else if ("date".equalsIgnoreCase(name)) {
			mMetadataHandler.onDate();
			
		} else if ("description".equalsIgnoreCase(name)) {
			mMetadataHandler.onDescription();
			
		} else if ("format".equalsIgnoreCase(name)) {
			mMetadataHandler.onFormat();
			
		} else if ("relation".equalsIgnoreCase(name)) {
			mMetadataHandler.onRelation();
			
		} else if ("rights".equalsIgnoreCase(name)) {
			mMetadataHandler.onRights();
			
		} else if ("source".equalsIgnoreCase(name)) {
			mMetadataHandler.onSource();
			
		} else if ("subject".equalsIgnoreCase(name)) {
			mMetadataHandler.onSubject();
			
		} else if ("type".equalsIgnoreCase(name)) {
			mMetadataHandler.onType();

		} else if ("meta".equalsIgnoreCase(name)) {
			mMetadataHandler.onMeta();
		
		} else if ("item".equalsIgnoreCase(name)) {
			mMetadataHandler.onItem();
			
		}
	}
	
	@Override
	public void onEndTag(String name, XmlPullParser xpp) throws IOException,
			XmlPullParserException {

		// Everything after the manifest end tag, such as the spine, is left unparsed.
		if ("manifest".equalsIgnoreCase(name)) {
			// Manifest 영역이 끝나면 더이상 파싱하지 않음.
			mReader.done();
		}
	}
	
	@Override
	public void onFinish() {
		// Guarded because no handler exists when the package tag was absent or its version was not
		// recognized.
		if (mMetadataHandler != null) {
			mMetadataHandler.onFinish();
		}
	}
}
