/*
 * Parses an OCF container document and records the full-path attribute of its rootfile element as
 * the OPF path in an OcfContainer, which getContainer returns after parsing.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** container.xml 파일을 파싱하여 OPF 파일의 경로를 읽어오는 핸들러입니다. */
public class ContainerHandler implements XPPHandlerIF {

	private static final String ELEMENT_ROOTFILE = "rootfile";
	private static final String ATTR_FULL_PATH = "full-path";
	
	private XPPReader mReader;
	private OcfContainer mContainer;
    
    public ContainerHandler(XPPReader reader) {
    	mReader = reader;
    	mContainer = new OcfContainer();
    }
	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {
	}

	@Override
	public void onStartTag(String name, XmlPullParser xpp)
			throws IOException, XmlPullParserException {
		
		// Only the first rootfile is taken, since done() follows it; if it lacks full-path,
		// getAttributeValue yields null and that null is stored.
		if (ELEMENT_ROOTFILE.equalsIgnoreCase(name)) {
			String path = xpp.getAttributeValue(null, ATTR_FULL_PATH);
			mContainer.setOpfPath(path);
			// 정보를 다 읽었으므로 더이상 파싱하지 않음.
			mReader.done();
		}
	}
	
	@Override
	public void onEndTag(String name, XmlPullParser xpp) throws IOException,
			XmlPullParserException {
	}

	public OcfContainer getContainer() {
		return mContainer;
	}
	@Override
	public void onFinish() {
		
	}
}
