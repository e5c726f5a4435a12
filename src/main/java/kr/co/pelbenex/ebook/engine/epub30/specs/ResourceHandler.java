package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <P> Handler for Manifest, Spine from OPF of EPUB
 */
public class ResourceHandler implements OpfHandlerIF {
	/**
	 * This shared parser is advanced by the subclasses. Each callback must be invoked while the
	 * parser is on the matching start tag.
	 */
	private final XmlPullParser xpp;
	private final ResourceInfo resource;
	
	
	public ResourceHandler(XmlPullParser xpp, ResourceInfo resource) {
		this.xpp = xpp;
		this.resource = resource;
	}
	
	
	protected XmlPullParser getXPP() {
		return xpp;
	}
	
	protected ResourceInfo getResourceInfo() {
		return resource;
	}

		
	/**
	 * No-op defaults. A subclass overrides only the events it needs.
	 */
	public void onManifest() throws IOException, XmlPullParserException { /* do nothing */ }
	public void onItem() throws IOException, XmlPullParserException { /* do nothing */ }
	public void onSpine() throws IOException, XmlPullParserException { /* do nothing */ }
	public void onItemref() throws IOException, XmlPullParserException { /* do nothing */ }
	public void onFinish() { /* do nothing */ }
}
