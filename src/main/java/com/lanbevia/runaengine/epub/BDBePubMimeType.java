/*
 * Maps known MIME types to constants, and toString returns the MIME string for each.
 */
package com.lanbevia.runaengine.epub;

public enum BDBePubMimeType {
	OEBPS_PACKAGE("application/oebps-package+xml"), PDF("application/pdf"), XHTML(
			"application/xhtml+xml"), NCX("application/x-dtbncx+xml"), XML(
			"application/xml"), MS_OPENTYPE("application/vnd.ms-opentype"), DTD(
			"application/xml-dtd"), RELAX_NG(
			"application/relax-ng-compact-syntax"), TEXT_PLAIN("text/plain"), TEXT_HTML(
			"text/html"), TEXT_XHTML("text/xhtml"), TEXT_HAPPY_XML(
			"text/happy+xml"), TEXT_LESS_HAPPY_XML("text/less-happy+xml"), DTBOOK(
			"application/x-dtbook+xml"), CSS("text/css"), TEXT_OEB1_DOC(
			"text/x-oeb1-document"), OEB1_CSS("text/x-oeb1-css"), IMAGE_JPEG(
			"image/jpeg"), IMAGE_GIF("image/gif"), IMAGE_PNG("image/png"), IMAGE_SVG(
			"image/svg+xml"), IMAGE_PALM("image/palm"), EPUB(
			"application/epub+zip"),
			ATOM("application/atom+xml"),
			ATOM_ENTRY("application/atom+xml;type=entry"),
			OPENSEARCHDESCRIPTION("application/opensearchdescription+xml"),
			LITRES("application/litres+xml");

	private final String mimeType;

	private BDBePubMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Does a linear, exact, case-sensitive match on the MIME string. "image/png" gives IMAGE_PNG;
	 * "IMAGE/PNG", an unknown type or a null argument gives null. ATOM_ENTRY matches only with its
	 * ";type=entry" parameter; plain "application/atom+xml" gives ATOM.
	 */
	public static BDBePubMimeType Find(String type) {
		for (BDBePubMimeType m : BDBePubMimeType.values()) {
			if (m.toString().equals(type)) {
				return m;
			}
		}
		return null;
	}
	
	
	@Override
	public final String toString() {
		return mimeType;
	}
}
