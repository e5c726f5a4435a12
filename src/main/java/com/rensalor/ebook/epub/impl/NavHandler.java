/*
 * Builds a NavInfo from an EPUB navigation document as the reader pushes tags to it in document
 * order. Only the nav with epub:type toc is followed: its first direct heading becomes the title,
 * each li adds a NavItem under the enclosing li's item, and a or span tags fill that item in.
 * Closing that nav stores the deepest ol level and ends the read.
 */
package com.rensalor.ebook.epub.impl;

import com.rensalor.ebook.epub.model.NavInfo;
import com.rensalor.ebook.epub.model.NavItem;
import com.rensalor.ebook.epub.util.XPPReader;

import java.io.IOException;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NavHandler implements NavInfoHandlerIF {

	private static final Logger sLogger = LoggerFactory.getLogger(NavHandler.class.getSimpleName()); 	
	
	/**
	 * depth counts open ol elements inside the toc nav, and totalDepth keeps the greatest value
	 * depth has reached, which is what ends up as the NavInfo depth.
	 */
	private int depth, navDepth, liDepth, totalDepth;
	
	/**
	 * isTypeToc holds only inside the toc nav; setTitle lets only the first heading count.
	 */
	private boolean isInHead, isInHgroup, isTypeToc, setTitle;	
	/**
	 * Item of the innermost open li; a, span and nested li tags write to it.
	 */
	private NavItem currNavItem;	
	private NavInfo mNavInfo;	
	private XPPReader mReader;
		
	/* constructor */
	public NavHandler(final XPPReader reader) {
		mReader = reader;
		mNavInfo = new NavInfo(NavInfo.TYPE_NAV);
	}

	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {
		depth = 0;
	}

	@Override
	public void onStartTag(String tagName, XmlPullParser xpp) throws IOException, XmlPullParserException {
		if (tags.head.equalsIgnoreCase(tagName)) {
			isInHead = true;
		} else if (isInHead && tags.meta.equalsIgnoreCase(tagName)) { 
			onMeta(xpp);
		} else if (tags.nav.equalsIgnoreCase(tagName)) {
			// Matches epub:type only in the epub namespace; tags inside any other nav reach no toc
			// branch.
			if (values.type_toc.equalsIgnoreCase(xpp.getAttributeValue(ns.epub, attrs.type))) { 
				isTypeToc = true;
				navDepth = xpp.getDepth();
			}
		} else if (isTypeToc && !setTitle && (xpp.getDepth()-navDepth == 1) && Pattern.matches("h[1-6]", tagName)) {
			// Only a heading one level under the toc nav gets here; nextText needs a text-only
			// element, else the parser exception propagates.
			mNavInfo.setTitle(xpp.nextText());
			setTitle = true;
		} else if (isTypeToc && !setTitle && (xpp.getDepth()-navDepth == 1) && "hgroup".equalsIgnoreCase(tagName)) {
			// an hgroup directly under the toc nav is skipped
		} else if (isTypeToc && tags.ol.equalsIgnoreCase(tagName)) {
			// Records the greatest depth reached at any ol start.
			totalDepth = Math.max(totalDepth, ++depth);
		} else if (isTypeToc && tags.li.equalsIgnoreCase(tagName)) {
			onTocLi(xpp);
			// A span below counts only when it is exactly one level under the latest li start.
			liDepth = xpp.getDepth(); // for tags.span
		} else if (isTypeToc && tags.a.equalsIgnoreCase(tagName)) {
			onTocA(xpp);
		} else if (isTypeToc && tags.span.equalsIgnoreCase(tagName) && (xpp.getDepth()-liDepth == 1)) {
			onTocSpan(xpp);
		}
		
	}

	@Override
	public void onEndTag(String tagName, XmlPullParser xpp) throws IOException, XmlPullParserException {
		if (tags.head.equalsIgnoreCase(tagName)) {
			isInHead = false;
		} else if (isTypeToc && tags.nav.equalsIgnoreCase(tagName)) {
			isTypeToc = false;
			// For ol > li > ol the deepest level reached, and so the stored depth, is 2.
			mNavInfo.setDepth(totalDepth);
			mReader.done();
		} else if (isTypeToc && tags.ol.equalsIgnoreCase(tagName)) {
			depth--;				
		} else if (isTypeToc && tags.li.equalsIgnoreCase(tagName)) {
			// Steps up one level so the next li becomes a sibling of the one just closed.
			currNavItem = currNavItem.getParent();	
		} else if (isTypeToc && tags.a.equalsIgnoreCase(tagName)) {
			// NOP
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
		mNavInfo.setCharset(xpp.getAttributeValue(null, attrs.charset));		
	}
		
	private void onTocLi(XmlPullParser xpp) {
		// Example: in ol > li A > ol > li B, A gets depth 1 with no current item and joins the
		// NavInfo list; B gets depth 2 with A as parent and is added to A.
		NavItem newNavItem = new NavItem(depth, currNavItem);
		if ((depth == 1) || (currNavItem == null)) { 
			mNavInfo.addNavItem(newNavItem);
		} else {
			if (currNavItem != null) { currNavItem.addNavItem(newNavItem); }
		} 		
		newNavItem.setId(xpp.getAttributeValue(null, attrs.id));
		currNavItem = newNavItem;
	}
		
	private void onTocA(XmlPullParser xpp) throws IOException {
		String href = xpp.getAttributeValue(null, attrs.href);
		if (href == null) {
			sLogger.debug("No 'href' value in <a>. depth : "+depth);
		}
		currNavItem.setHref(href);
					
		String text = null;
		try { 
			// If the a holds child elements nextText fails and the text stays null instead of the
			// parse stopping.
			text = xpp.nextText(); 
		} catch (XmlPullParserException xppe) {
			sLogger.debug("onTocA] fail to get text.", xppe); 
		}
		currNavItem.setText(text);		
	}

	private void onTocSpan(XmlPullParser xpp) throws IOException, XmlPullParserException {
		currNavItem.setTitleOfSub(xpp.nextText());
	}

	private interface tags {		
		String a 	= "a";
		String head = "head";
		String meta = "meta";		
		String nav  = "nav";
		String ol 	= "ol";
		String li	= "li";
		String span = "span";
	}

	private interface attrs {
		String charset	= "charset";
		String hidden 	= "hidden";
		String href		= "href";
		String id 		= "id";
		String type		= "type";
	}
	
	private interface ns {
		String epub = "http://www.idpf.org/2007/ops";		
	}
	
	private interface values {		
		String type_toc = "toc";
	}

	private static final String regext = "h[1-6]";
}
/* EOF */
