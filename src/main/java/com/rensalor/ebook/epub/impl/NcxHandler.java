/*
 * Builds a NavInfo from an EPUB NCX document as the reader pushes tags to it. Title, author and
 * label texts all arrive in text elements, so the last docTitle, docAuthor or navLabel start seen
 * decides where each one goes. Each navPoint adds a NavItem under the enclosing navPoint's item,
 * and the navMap end ends the read.
 */
package com.rensalor.ebook.epub.impl;

import com.rensalor.ebook.epub.model.NavInfo;
import com.rensalor.ebook.epub.model.NavItem;
import com.rensalor.ebook.epub.util.XPPReader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NcxHandler implements NavInfoHandlerIF {

	private int navMapDepth;
	/**
	 * Set by docTitle, docAuthor or navLabel and never cleared, so it routes every later text
	 * element until another of these starts.
	 */
	private String parentTagName;
	
	private NavItem currNavItem;
	
	private NavInfo mNavInfo;	
	private XPPReader mReader;
	
	/* constructor */
	public NcxHandler(final XPPReader reader) {
		mReader = reader;
		mNavInfo = new NavInfo(NavInfo.TYPE_NCX);
	}
		
	@Override
	public void onStartDocument() throws IOException, XmlPullParserException {		
	}

	@Override
	public void onStartTag(String tagName, XmlPullParser xpp) throws IOException, XmlPullParserException {		
		if (tags.ncx.equalsIgnoreCase(tagName)) {
			onNcx(xpp);	
		} else if (tags.meta.equalsIgnoreCase(tagName)) { 
			onMeta(xpp);					
		} else if (tags.docTitle.equalsIgnoreCase(tagName)) {
			parentTagName = tags.docTitle;
		} else if (tags.docAuthor.equalsIgnoreCase(tagName)) {
			parentTagName = tags.docAuthor;
		} else if (tags.navMap.equalsIgnoreCase(tagName)) {
			navMapDepth = xpp.getDepth();
		} else if (tags.navPoint.equalsIgnoreCase(tagName)) {
			onNavPoint(xpp);
		} else if (tags.navLabel.equalsIgnoreCase(tagName)) {
			parentTagName = tags.navLabel;
		} else if (tags.content.equalsIgnoreCase(tagName)) {
			onContent(xpp);			
		} else if (tags.text.equalsIgnoreCase(tagName)) {
			onText(xpp.nextText());
		}
	}

	@Override
	public void onEndTag(String tagName, XmlPullParser xpp) throws IOException, XmlPullParserException {		
		if (tags.navMap.equalsIgnoreCase(tagName)) {
			mReader.done(); // finish reading ncx
		} else if (tags.navPoint.equalsIgnoreCase(tagName)) {
			// Steps up so a following navPoint becomes a sibling of the one just closed.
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

	/**
	 * Routes text by parentTagName; navLabel text is dropped when no navPoint has started yet.
	 */
	private void onText(String text) {
		if (tags.docTitle.equals(parentTagName)) {
			mNavInfo.setTitle(text);
		} else if (tags.docAuthor.equals(parentTagName)) {
			mNavInfo.addAuthor(text);
		} else if (tags.navLabel.equals(parentTagName) && currNavItem != null) {
			currNavItem.setText(text);
		}
	}
	
	private void onNcx(XmlPullParser xpp) {
		mNavInfo.setLang(xpp.getAttributeValue(null, attrs.lang));
	}
	
	private void onMeta(XmlPullParser xpp) {
		String name = xpp.getAttributeValue(null, attrs.name);
		if (values.depth.equalsIgnoreCase(name)) {
			String depth = xpp.getAttributeValue(null, attrs.content);
			// A non-numeric or missing content makes parseInt throw, which is ignored, leaving the
			// depth unchanged.
			try { mNavInfo.setDepth(Integer.parseInt(depth)); } 
			catch(NumberFormatException nfe) {}
		}
	}

	private void onNavPoint(XmlPullParser xpp) {
		// Example: navMap at parser depth 3 puts a top navPoint at 4, giving 1, and a navPoint
		// nested in it at 5, giving 2.
		int depth = xpp.getDepth() - navMapDepth;
		NavItem newNavItem = new NavItem(depth, currNavItem);
		// Depth 1 or no current item makes a top-level entry; otherwise it becomes a child of the
		// enclosing navPoint's item.
		if ((depth == 1) || (currNavItem == null)) { 
			mNavInfo.addNavItem(newNavItem);
		} else {
			if (currNavItem != null) { currNavItem.addNavItem(newNavItem); }
		} 		
		newNavItem.setId(xpp.getAttributeValue(null, attrs.id));
		newNavItem.setPlayOrder(xpp.getAttributeValue(null, attrs.palyOrder));
		currNavItem = newNavItem;
	}

	private void onContent(XmlPullParser xpp) {
		String href = xpp.getAttributeValue(null, attrs.src);
		// The src applies to the innermost open navPoint's item.
		currNavItem.setHref(href);
	}
		
	private interface tags {
		String ncx   = "ncx";		
		String meta  	  = "meta";
		String docTitle   = "docTitle";
		String docAuthor  = "docAuthor";
		String navMap	  = "navMap";
		String navPoint	  = "navPoint";
		String navLabel	  = "navLabel";	
		String content	  = "content";
		String text   	  = "text";		
	}
	
	private interface attrs {
		String lang	  = "lang";
		String name   = "name";
		String content = "content";
		String id   	 = "id";
		String palyOrder = "playOrder";
		String src   	 = "src";				
	}
	
	private interface values {		
		String depth = "dtb:depth";
	}
	
}
/* EOF */
