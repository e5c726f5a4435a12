/*
 * Fills the shared ResourceInfo from the manifest item and spine itemref elements of an EPUB 3
 * package document, with each callback run while the parser is on that element's start tag. Items
 * go into the manifest keyed by id. Itemrefs are resolved against that manifest and appended to
 * the spine, so items must be handled before the spine is read. The navigation document href is
 * recorded only when no NCX is set.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import kr.co.pelbenex.utils.IN3Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Opf30ResourceHandler extends ResourceHandler {
	private static final String TAG = "Opf30ResourceHandler";

	public Opf30ResourceHandler(XmlPullParser xpp, ResourceInfo resource) {
		super(xpp, resource);
	}
	
	
	@Override
	public void onItem() throws IOException, XmlPullParserException {
		ManifestItem item = getItem();
		getResourceInfo().getManifest().addItem(item);
		
		if (getResourceInfo().getNcx() == null) {
			if (ITEM_PROP_NAV.equalsIgnoreCase(item.getProperty())) {
				getResourceInfo().setNav(item.getHref());
			}
		}
	}
	
	@Override
	public void onItemref() throws IOException, XmlPullParserException {
		SpineItemref itemref = getItemref();
		
		// 해당 Itemref의 idRef는 반드시 존재해야한다.
		final String idRef = itemref.getIdref();
		if (idRef == null) {
			IN3Log.i(TAG, "No 'idref' attribute in 'itemref' element. Skip this itemref.");
			return;
		}
		
		// Manifest에 리소스가 존재하는지 검사
		String href = getResourceInfo().getManifest().getItemHref(idRef);
		// An idref with no manifest item, including one whose item only appears later in the
		// document, drops the itemref from the spine.
		if (href == null) {
			IN3Log.i(TAG, "No item with given id " + idRef + ". Skip this itemref.");
			return;
		}
		
		// The resolved href is stored on the itemref so the spine can return paths without going
		// back to the manifest.
		itemref.setItemHref(href);
		getResourceInfo().getSpine().addItemref(itemref);
	}
	
	@Override
	public void onFinish() { /* do nothing */ }
	
	
	private ManifestItem getItem() throws IOException, XmlPullParserException {
		ManifestItem item = new ManifestItem();
		
		XmlPullParser xpp = getXPP();
		final int attrCount = xpp.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			String attr_n = xpp.getAttributeName(i);
			
			if (ATTR_ID.equalsIgnoreCase(attr_n)) {
				item.setId(xpp.getAttributeValue(i));
			}
			else if (ATTR_HREF.equalsIgnoreCase(attr_n)) {
				item.setHref(xpp.getAttributeValue(i));
			}
			else if (ATTR_MEDIA_TYPE.equalsIgnoreCase(attr_n)) {
				item.setMediaType(xpp.getAttributeValue(i));
			}
			else if (ATTR_FALLBACK.equalsIgnoreCase(attr_n)) {
				item.setFallback(xpp.getAttributeValue(i));
			}
			else if (ATTR_PROPERTIES.equalsIgnoreCase(attr_n)) {
				String srcProp = xpp.getAttributeValue(i);
				// Splits on single spaces: "nav scripted" gives [nav, scripted], while two spaces
				// in a row give an empty token between them.
				String[] properties = srcProp.split(" ");
				item.setProperties(properties);
			}
			else if (ATTR_MEDIA_OVERLAY.equalsIgnoreCase(attr_n)) {
				item.setMediaOverlay(xpp.getAttributeValue(i));
			}
		}
		
		return item;
	}
	
	private SpineItemref getItemref() {
		SpineItemref itemref = new SpineItemref();

		XmlPullParser xpp = getXPP();
		final int attrCount = xpp.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			String attr_n = xpp.getAttributeName(i);
			
			if (ATTR_IDREF.equalsIgnoreCase(attr_n)) {
				itemref.setIdref(xpp.getAttributeValue(i));
			}
			else if (ATTR_LINEAR.equalsIgnoreCase(attr_n)) {
				// Only yes, ignoring case, counts as linear; any other value sets false, and a
				// missing attribute leaves the itemref's own default.
				itemref.setLinear("yes".equalsIgnoreCase(xpp.getAttributeValue(i)));
			}
			else if (ATTR_ID.equalsIgnoreCase(attr_n)) {
				itemref.setId(xpp.getAttributeValue(i));
			}
			else if (ATTR_PROPERTIES.equalsIgnoreCase(attr_n)) {
				String srcProp = xpp.getAttributeValue(i);
				String[] properties = srcProp.split(" ");
				itemref.setProperties(properties);
			}
		}
				
		return itemref;
	}

}
