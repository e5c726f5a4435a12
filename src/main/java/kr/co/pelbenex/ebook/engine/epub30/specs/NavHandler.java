/*
 * Builds a NavInfo table of contents from an XHTML navigation document as the reader pushes tag
 * events into it. Only the nav whose epub:type is "toc" is collected. A heading directly inside it
 * becomes the title. Each ol raises the current depth, and each li opens a NavItem under the item
 * still open, whose link, text or sub-title come from its a or span children. The charset comes
 * from a meta inside head. When the toc nav closes, the deepest ol level reached is stored as the
 * NavInfo depth and done() is called on the reader.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

import java.io.IOException;
import java.util.regex.Pattern;

import kr.co.pelbenex.utils.IN3Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NavHandler implements NavInfoHandlerIF
{
	private static final String TAG = "NavHandler";

	private XPPReader mReader;
	
	private NavInfo mNavInfo;
	
	private boolean isInHead;
	
	/**
	 * True only between the start and end of the toc nav; every toc branch in both tag callbacks
	 * requires it, so lists in other nav elements are ignored.
	 */
	private boolean isTypeToc;
	
	private int navDepth;              // <nav> element's depth
	
	/**
	 * Set once the first heading is taken, so later headings directly under nav cannot overwrite
	 * the title.
	 */
	private boolean setTitle;
	private boolean isInHgroup;
	
	private int liDepth;               // <li> element's depth.
	private int depth;                // current depth.
	private int totalDepth;           // total depth (It has final value after parsing elements.)
	
	/**
	 * The li item currently open; a new li becomes its child and the end of an li moves back to
	 * the parent, so it is null again once an outermost li closes.
	 */
	private NavItem currNavItem;
	
	private static final String regext = "h[1-6]";
	
	public NavHandler(XPPReader reader) {
		mReader = reader;
		mNavInfo = new NavInfo(NavInfo.TYPE_NAV);
	}
	
	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {
		depth = 0;
	}
	
	@Override
	public void onStartTag(String name, XmlPullParser xpp) throws IOException, XmlPullParserException {
		if (tags.head.equalsIgnoreCase(name)) {
			isInHead = true;
		} else if (isInHead && tags.meta.equalsIgnoreCase(name)) {
			onMeta(xpp);
		} else if (tags.nav.equalsIgnoreCase(name)) {
			String type = xpp.getAttributeValue(ns.epub, attrs.type);
			// The type attribute is read in the epub namespace; a nav without it, or with any
			// other value, leaves isTypeToc false.
			if (values.type_toc.equalsIgnoreCase(type)) {
				isTypeToc = true;
				navDepth = xpp.getDepth();
			}
		} else if (isTypeToc && !setTitle && (xpp.getDepth()-navDepth) == 1 && Pattern.matches(regext, name)) {
			// Only an h1 to h6 exactly one level below nav counts, for example nav at parser depth
			// 4 and h2 at depth 5; nextText reads its text content.
			mNavInfo.setTitle(xpp.nextText());
			setTitle = true;
		} else if (isTypeToc && !setTitle && (xpp.getDepth()-navDepth) == 1 && "hgroup".equalsIgnoreCase(name)) {
			// a heading group directly under <nav> is not handled.
		} else if (isTypeToc && tags.ol.equalsIgnoreCase(name)) {
			// totalDepth keeps the deepest level reached in the toc.
			totalDepth = Math.max(totalDepth, ++depth);
		} else if (isTypeToc && tags.li.equalsIgnoreCase(name)) {
			onTocLi(xpp);
			// Recorded after the item is built so that a span at liDepth + 1 is taken as this
			// item's sub-title.
			liDepth = xpp.getDepth();
		} else if (isTypeToc && tags.a.equalsIgnoreCase(name)) {
			onTocA(xpp);
		} else if (isTypeToc && tags.span.equalsIgnoreCase(name) && (xpp.getDepth()-liDepth) == 1) {
			onTocSpan(xpp);
		} 
	}

	@Override
	public void onEndTag(String name, XmlPullParser xpp) throws IOException,
			XmlPullParserException {
		if (tags.head.equalsIgnoreCase(name)) {
			isInHead = false;
		} else if (isTypeToc && tags.nav.equalsIgnoreCase(name)) {
			isTypeToc = false;
			// totalDepth is the highest ol nesting reached, for example 2 for nav > ol > li > ol;
			// with no ol inside the nav it stays 0.
			mNavInfo.setDepth(totalDepth);
			mReader.done();
		} else if (isTypeToc && tags.ol.equalsIgnoreCase(name)) {
			// Restores the level when an ol closes, so a list that follows a nested one gets the
			// correct depth.
			depth--;
		} else if (isTypeToc && tags.li.equalsIgnoreCase(name)) {
			// Closing an li makes its parent current again, so the next li becomes a sibling at
			// that level.
			currNavItem = currNavItem.getParent();
		} else if (isTypeToc && tags.a.equalsIgnoreCase(name)) {
			// just skip to handle this.
		}
	}

	@Override
	public void onFinish() {
	}

	@Override
	public NavInfo getNavInfo() {
		return mNavInfo;
	}
	
	private void onMeta(XmlPullParser xpp) {
		// Each meta in head overwrites the charset, so the last one wins, and a meta without a
		// charset attribute resets it to null.
		mNavInfo.setCharset(xpp.getAttributeValue(null, attrs.charset));
	}
	
	
	private void onTocLi(XmlPullParser xpp) {
		// The item takes the current ol depth and the open item as its parent. Trace: nav > ol >
		// li > ol > li gives the outer li depth 1, and it is added to the top list. The inner li
		// gets depth 2 and becomes a child of the outer item.
		NavItem newNavItem = new NavItem(depth, currNavItem);
		if (depth == 1 || currNavItem == null) {
			mNavInfo.addNavItem(newNavItem);
		} else {
			if (currNavItem != null) {
				currNavItem.addNavItem(newNavItem);
			}
		}
		newNavItem.setId(xpp.getAttributeValue(null, attrs.id));
		currNavItem = newNavItem;
	}
	
	private void onTocA(XmlPullParser xpp) throws IOException { 
		String href = xpp.getAttributeValue(null, attrs.href);
		// A missing href is only logged; the item still receives null as its href.
		if (href == null) {
			IN3Log.e(TAG, "No 'href' value in <a>. depth : " + depth);
		}
		
		currNavItem.setHref(href);
		String text = null;
		// A parse error while reading the link text is logged and leaves the text null instead of
		// aborting; an IOException still propagates.
		try {
			text = xpp.nextText();
		} catch (XmlPullParserException xppe) {
			IN3Log.e(TAG, "onTocA] fail to get text.", xppe);
		}
		currNavItem.setText(text);
	}
	
	private void onTocSpan(XmlPullParser xpp) throws IOException, XmlPullParserException { 
		currNavItem.setTitleOfSub(xpp.nextText());
	}
	
	/**
	 * <ul>
	 * <li> "nav"</li>
	 * <li> "head"</li>
	 * <li> "meta"</li>
	 * <li> "ol"</li>
	 * <li> "li"</li>
	 * <li> "span"</li>
	 * <li> "a"</li>
	 * </ul>
	 */
	private interface tags {
		String nav = "nav";
		String head = "head";
		String meta = "meta";
		String ol = "ol";
		String li = "li";
		String span = "span";
		String a = "a";
	}
	
	/**
	 * <ul>
	 * <li> "type"</li>
	 * <li> "href"</li>
	 * <li> "id"</li>
	 * <li> "hidden"</li>
	 * <li> "charset"</li>
	 * </ul>
	 */
	private interface attrs {
		String type = "type";
		String href = "href";
		String id = "id";
		String hidden = "hidden";
		String charset = "charset";
	}
	
	/**
	 * <ul>
	 * <li> "toc"</li>
	 * </ul>
	 */
	private interface values {
		String type_toc = "toc";
	}
	
	/**
	 * <ul>
	 * <li> "http://www.idpf.org/2007/ops" as 'epub'</li>
	 * </ul>
	 */
	private interface ns {
		String epub = "http://www.idpf.org/2007/ops";
	}
}
