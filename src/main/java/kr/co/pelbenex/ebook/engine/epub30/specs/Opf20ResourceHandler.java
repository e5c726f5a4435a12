/*
 * Fills a ResourceInfo from the manifest and spine callbacks of an OPF 2.0 package. Each manifest
 * item is added with its attributes. Spine data is then resolved against those items: the spine's
 * toc id gives the NCX href, and each itemref's idref gives its item href. Lookups see only items
 * already added, so the manifest must be parsed before the spine.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import kr.co.pelbenex.utils.IN3Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Opf20ResourceHandler extends ResourceHandler {
	private static final String TAG = "Opf20ResourceHandler";
	
	public Opf20ResourceHandler(XmlPullParser xpp, ResourceInfo resource) {
		super(xpp, resource);
	}

	@Override
	public void onManifest() throws IOException, XmlPullParserException {
		String manifestId = getXPP().getAttributeValue(null, "id");
		if (manifestId != null) {
			// The manifest id is set only when the attribute is present.
			getResourceInfo().getManifest().setId(manifestId);
		}
	}

	@Override
	public void onItem() throws IOException, XmlPullParserException {
		ManifestItem item = getItem();
		getResourceInfo().getManifest().addItem(item);
	}

	@Override
	public void onSpine() throws IOException, XmlPullParserException {
		XmlPullParser xpp = getXPP();
		String tocId = xpp.getAttributeValue(null, "toc");
		if (tocId == null) {
			IN3Log.i(TAG, "No 'toc' attribute in 'spine' element.");
		} else {
			ResourceInfo resource = getResourceInfo();
			// A missing toc attribute or an id with no manifest item is only logged and leaves the
			// NCX unset.
			String href = resource.getManifest().getItemHref(tocId);
			if (href == null) {
				IN3Log.i(TAG, "No NCX item in 'manifest' element. id=" + tocId);
			} else {
				resource.setNcx(href);
			}
		}
	}

	@Override
	public void onItemref() throws IOException, XmlPullParserException {
		SpineItemref spineItemref = getItemref();
		String idref = spineItemref.getIdref();
		if (idref != null) {
			// If the idref matches no manifest item the href stays unset, but the itemref is still
			// added to the spine below.
			String href = getResourceInfo().getManifest().getItemHref(idref);
			if (href != null) {
				spineItemref.setItemHref(href);
			} else {
				IN3Log.i(TAG, "No item with given id " + idref);
			}
		} else {
			IN3Log.i(TAG, "No 'idref' attribute in 'itemref' element.");
		}
		getResourceInfo().getSpine().addItemref(spineItemref);
	}

	@Override
	public void onFinish() {
	}

	private ManifestItem getItem() throws IOException, XmlPullParserException {
		ManifestItem item = new ManifestItem();
		// get attributes
		XmlPullParser xpp = getXPP();
		// Attribute names match ignoring case and unlisted attributes are skipped; no text is read
		// because only attributes are used.
		for (int i=0; i < xpp.getAttributeCount(); i++)	{
			String name = xpp.getAttributeName(i);
			if ("id".equalsIgnoreCase(name)) {
				item.setId(xpp.getAttributeValue(i));
			} else if ("href".equalsIgnoreCase(name)) {
				item.setHref(xpp.getAttributeValue(i));
			} else if ("media-type".equalsIgnoreCase(name))	{
				item.setMediaType(xpp.getAttributeValue(i));
			} else if ("fallback".equalsIgnoreCase(name)) {
				item.setFallback(xpp.getAttributeValue(i));
			} else if ("fallback-style".equalsIgnoreCase(name)) {
				item.setFallbackStyle(xpp.getAttributeValue(i));
			} else if ("required-namespace".equalsIgnoreCase(name)) {
				item.setRequiredNamespace(xpp.getAttributeValue(i));
			} else if ("required-modules".equalsIgnoreCase(name)) {
				item.setRequiredModules(xpp.getAttributeValue(i));
			}
		}
		
		return item;
	}
	
	private SpineItemref getItemref() {
		SpineItemref itemref = new SpineItemref();
		
		XmlPullParser xpp = getXPP();
		for (int i=0; i < xpp.getAttributeCount(); i++)	{
			String name = xpp.getAttributeName(i);
			if ("idref".equalsIgnoreCase(name)) {
				itemref.setIdref(xpp.getAttributeValue(i));
			} else if ("linear".equalsIgnoreCase(name))	{
				// linear is true only for "yes" in any letter case and false for any other value;
				// with no linear attribute, setLinear is not called.
				itemref.setLinear("yes".equalsIgnoreCase(xpp.getAttributeValue(i)));
			}
		}
		
		return itemref;
	}
}
