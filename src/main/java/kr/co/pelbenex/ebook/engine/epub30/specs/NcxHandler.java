/*
 * Builds a NavInfo table of contents from an NCX document delivered as tag events. The ncx lang
 * and a dtb:depth meta fill the book-level fields, and navMap fixes the base parser depth. Each
 * navPoint opens a NavItem whose depth is its distance below navMap and whose parent is the
 * navPoint still open. Text elements are routed by the most recent docTitle, docAuthor or navLabel
 * tag, and content supplies the open item's href. The end of navMap calls done() on the reader.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NcxHandler implements NavInfoHandlerIF
{
	private NavInfo mNavInfo;
	private XPPReader mReader;
	
	private NavItem currNavItem;
	
	private int navMapDepth;
	/**
	 * Remembers which of docTitle, docAuthor or navLabel was entered last; it is never cleared, so
	 * each text element goes to whichever of them came most recently before it.
	 */
	private String parentTagName;
	
	public NcxHandler(XPPReader reader) {
		mReader = reader;
		mNavInfo = new NavInfo(NavInfo.TYPE_NCX);
	}
	
	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {
	}
	
	@Override
	public void onStartTag(String name, XmlPullParser xpp) throws IOException, XmlPullParserException {
		if (tags.ncx.equalsIgnoreCase(name)) {
			onNcx(xpp);
		} else if (tags.meta.equalsIgnoreCase(name)) {
			onMeta(xpp);
		} else if (tags.docTitle.equalsIgnoreCase(name)) {
			parentTagName = tags.docTitle;
		} else if (tags.docAuthor.equalsIgnoreCase(name)) {
			parentTagName = tags.docAuthor;
		} else if (tags.navMap.equalsIgnoreCase(name)) {
			// Stored so that navPoint depths are measured relative to navMap rather than to the
			// document root.
			navMapDepth = xpp.getDepth();
		} else if (tags.navPoint.equalsIgnoreCase(name)) {
			onNavPoint(xpp);
		} else if (tags.navLabel.equalsIgnoreCase(name)) {
			parentTagName = tags.navLabel;
		} else if (tags.content.equalsIgnoreCase(name)) {
			onContent(xpp);
		} else if (tags.text.equalsIgnoreCase(name)) {
			onText(xpp.nextText());
		}
	}

	@Override
	public void onEndTag(String name, XmlPullParser xpp) throws IOException,
			XmlPullParserException {
		if (tags.navMap.equalsIgnoreCase(name)) {
			mReader.done();
			return;
		} else if (tags.navPoint.equalsIgnoreCase(name)) {
			// When a navPoint ends, its parent becomes current again, so the next navPoint
			// attaches as a sibling.
			currNavItem = currNavItem.getParent();
		}
	}

	@Override
	public void onFinish() {
	}

	@Override
	public NavInfo getNavInfo() {
		return mNavInfo;
	}
	
	private void onNcx(XmlPullParser xpp) {
		mNavInfo.setLang(xpp.getAttributeValue(null, attrs.lang));
	}
	private void onMeta(XmlPullParser xpp) {
		String name = xpp.getAttributeValue(null, attrs.name);
		if (values.depth.equalsIgnoreCase(name)) { // 'dtb:depth' value in NCX
			String content = xpp.getAttributeValue(null, attrs.content);
			try {
				// A missing or non-numeric content value is skipped, leaving the depth at -1
				// unless an earlier meta set it.
				mNavInfo.setDepth(Integer.parseInt(content));
			} catch (NumberFormatException nfe) {
				// ignore
			}
		}
	}
	
	private void onNavPoint(XmlPullParser xpp) {
		// Example: with ncx at parser depth 1 and navMap at 2, a navPoint directly in navMap sits
		// at 3 and gets depth 1; one nested inside it gets depth 2.
		int depth = xpp.getDepth() - navMapDepth;
		NavItem navItem = new NavItem(depth, currNavItem);

		// Depth 1 items, and any item with no open parent, join the top list; deeper ones become
		// children of the open navPoint.
		if (depth == 1 || currNavItem == null) {
			mNavInfo.addNavItem(navItem);
		} else {
			if (currNavItem != null) {
				currNavItem.addNavItem(navItem);
			}
		}
		navItem.setId(xpp.getAttributeValue(null, attrs.id));
		navItem.setPlayOrder(xpp.getAttributeValue(null, attrs.palyOrder));
		currNavItem = navItem;
	}
	
	private void onContent(XmlPullParser xpp) {
		String href = xpp.getAttributeValue(null, attrs.src);
		currNavItem.setHref(href);
	}
	
	private void onText(String text) {
		if (tags.docTitle.equals(parentTagName))
		{
			// Each docTitle text replaces the title, while each docAuthor text is appended as
			// another author.
			mNavInfo.setTitle(text);
		}
		else if (tags.docAuthor.equals(parentTagName))
		{
			mNavInfo.addAuthor(text);
		}
		else if (tags.navLabel.equals(parentTagName))
		{
			currNavItem.setText(text);
		}
	}
	
	/**
	 * <ul>
	 * <li> "ncx"</li>
	 * <li> "meta"</li>
	 * <li> "docTitle"</li>
	 * <li> "docAuthor"</li>
	 * <li> "navMap"</li>
	 * <li> "navPoint"</li>
	 * <li> "navLabel"</li>
	 * <li> "content"</li>
	 * <li> "text"</li>
	 * </ul>
	 */
	private interface tags {
		String ncx = "ncx";
		String meta = "meta";
		String docTitle = "docTitle";
		String docAuthor = "docAuthor";
		String navMap = "navMap";
		String navPoint = "navPoint";
		String navLabel = "navLabel";
		String content = "content";
		String text = "text";
	}
	
	/**
	 * <ul>
	 * <li> "lang"</li>
	 * <li> "name"</li>
	 * <li> "content"</li>
	 * <li> "id"</li>
	 * <li> "playOrder"</li>
	 * <li> "src"</li>
	 * </ul>
	 */
	private interface attrs {
		String lang = "lang";
		String name = "name";
		String content = "content";
		String id = "id";
		String palyOrder = "playOrder";
		String src = "src";
	}
	
	private interface values {
		String depth = "dtb:depth";
	}
}
