/*
 * Reads an EPUB navigation document with the Jericho HTML parser and turns its list items and
 * links into BDBePubTocItem objects, one list for the table of contents and one for landmarks.
 * doParse walks every element in document order. A nav element picks which list is filled, an li
 * adds an empty item to that list, and each following a fills the item at a running index with its
 * href, text, nesting depth and spine index. Items are also keyed by decoded href for getToc. The
 * spine index reads the package held by the controller, so its manifest and spine must be loaded
 * before parsing.
 */
package com.lanbevia.runaengine.epub;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.MasonTagTypes;
import net.htmlparser.jericho.MicrosoftConditionalCommentTagTypes;
import net.htmlparser.jericho.PHPTagTypes;
import net.htmlparser.jericho.Source;

public class BDBePubNav {
	public static final String TAG_NAV = "nav";
	public static final String TAG_HEADER= "header";
	public static final String TAG_NAV_OL = "ol";
	public static final String TAG_NAV_LI = "li";
	public static final String TAG_A_HREF = "a";
	
	public static final String ATTR_TOC_EPUB_TYPE = "epub:type";
	public static final String ATTR_TOC_ID = "id";
	public static final String ATTR_TOC_CLASS = "class";
	public static final String ATTR_TOC_HREF = "href";
	
	public static final String ATTR_VAL_ID_TOC = "toc";
	public static final String ATTR_VAL_ID_GUIDE = "guide";
	public static final String ATTR_VAL_EPUB_TYPE_TOC = "toc";
	public static final String ATTR_VAL_EPUB_TYPE_LANDMARK = "landmarks";
	
	private final BDBePubController controller;
	/**
	 * Nesting level given to the next linked item; reset to 0 at each toc or landmarks nav and
	 * carried in this field from one li to the next.
	 */
	private int tocDepth = 0;
	/**
	 * Items of the nav whose epub:type is toc, in document order; clear() sets this to null, after
	 * which getTocList returns null.
	 */
	private	List tocItems = new ArrayList();
	/**
	 * Items of the landmarks nav, and also of any li met before a toc nav; clear() leaves this
	 * list in place.
	 */
	private final List tocGuideItems = new ArrayList();
	/**
	 * Decoded href to item; a later link with the same href replaces the earlier entry.
	 */
	private Hashtable tocByHref = new Hashtable();
	/**
	 * The static tag type registrations make Jericho read Microsoft conditional comments, PHP
	 * without its short form, and Mason markup as tags; they run again on every construction.
	 */
	public BDBePubNav(BDBePubController controller) { 
		this.controller = controller;
		MicrosoftConditionalCommentTagTypes.register();	  
		PHPTagTypes.register();		  
		PHPTagTypes.PHP_SHORT.deregister(); 
		MasonTagTypes.register();	  

	}
	
	/**
	 * Turns a book-relative path into its position in the reading order: the manifest gives an
	 * item id, and the spine item with that id gives the index; -1 when no spine item is found.
	 */
	private int findSpineIndex(String href) {
		String id;
		int retVal = -1;
		BDBePubSpineItem oItem;
		id = controller.Package.getManifestItemIdByHref(href);
		if (id != "") {
			oItem = controller.Package.SpineData.GetItem(id);
			if (oItem != null) {
				retVal = oItem.index;
			}
		} 
		return retVal;
	}
	
	/**
	 * The stream is closed afterwards whatever the outcome, and a failure to close is ignored.
	 */
	public void Parse(InputStream ins, String navPath, String bookBase) {
		try {
			try {
				doParse(new Source(ins), navPath, bookBase);
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} finally {
			try { ins.close(); } catch (Exception ex2) {}
		}
	}
	
	public void Parse(String navPath, String bookBase) {
		try {
			doParse(new Source(new URL("file://" + navPath)), navPath, bookBase);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void clear() {
		tocItems.clear();
		tocByHref.clear();
		tocItems = null;
		tocByHref = null;
	}
	
	/**
	 * Because inToc starts at 0, li items met before any toc nav go to the guide list. Any
	 * exception inside the loop ends the walk with no output, keeping the items gathered so far.
	 */
	public void doParse(Source source, String navPath, String bookBase) {
		// non-zero while inside the "toc" nav, zero while inside the "landmarks" nav
		int inToc = 0;
		// Position of the next item to receive a link; each filled item moves it on by one, so the
		// n-th link in a nav fills its n-th li item, e.g. two li each holding one a fill item 0,
		// then item 1.
		int itemIdx = -1;
		// -1 until the first li, whose own depth then becomes the reference.
		int prevDepth = -1;
		try {
		for(Element element : source.getAllElements()) { 
			String tagName = element.getName();
			if (tagName.toLowerCase().equalsIgnoreCase(TAG_NAV)) {
				if (element.getAttributes() != null) {
					// A nav without epub:type yields null here, and it matches neither type.
					String eptype = element.getAttributeValue(ATTR_TOC_EPUB_TYPE);
					String id = element.getAttributeValue(ATTR_TOC_ID);
					if (ATTR_VAL_EPUB_TYPE_TOC.equalsIgnoreCase(eptype)) {
						inToc = 1;
						itemIdx = 0;
						tocDepth = 0;
					}
					if (ATTR_VAL_EPUB_TYPE_LANDMARK.equalsIgnoreCase(eptype)) {
						inToc = 0;
						itemIdx = 0;
						tocDepth = 0;
					}
				}
			}
			
			if (tagName.toLowerCase().equalsIgnoreCase(TAG_NAV_LI)) {				
				Element parentElement = element.getParentElement();
				String pName = "";
				
				if (parentElement != null) {
					pName = parentElement.getName();					
				}
				
				// tocDepth moves up by one step when element depth grows; when it shrinks it is
				// recounted from the enclosing list items.
				int currDepth = element.getDepth();
				
				if (prevDepth == -1) {
					prevDepth = currDepth;
				}
				
				// Example: an li at depth 2, then a nested li at depth 4, gives tocDepth 1, one
				// step whatever the jump; a later li back at depth 2 whose ol sits directly in the
				// nav finds no enclosing li, so tocDepth becomes 0.
				if (currDepth > prevDepth) {
					tocDepth++;
				} else if (currDepth < prevDepth) {
					tocDepth = 0;
					// Stops at the enclosing nav, so only li ancestors inside this nav are
					// counted.
					for (Element p = parentElement; p != null && !TAG_NAV.equalsIgnoreCase(p.getName()); p = p.getParentElement()) {
						if (TAG_NAV_LI.equalsIgnoreCase(p.getName())) {
							tocDepth++;
						}
					}
				}
				
				prevDepth = currDepth;
				
				// The item starts empty and gets its href, text and depth when the next link is
				// reached.
				if ((element.getAttributes() != null)) {
					String attrClass = element.getAttributeValue(ATTR_TOC_CLASS);
					String attrId = element.getAttributeValue(ATTR_TOC_ID);
					BDBePubTocItem oTocItem = new BDBePubTocItem();
					oTocItem.Id = attrId;
					oTocItem.Class = attrClass;
					if (inToc != 0) {
						tocItems.add(oTocItem);
					} else {
						tocGuideItems.add(oTocItem);
					}
				}				
			}
			
			if (tagName.toLowerCase().equalsIgnoreCase(TAG_A_HREF)) {
				String href = "";
				String linkText = "";
				if ((element.getAttributes() != null)) {
					href = element.getAttributeValue(ATTR_TOC_HREF);
					if (!TextUtils.isEmpty(href)) {
						href = BDBePubPackage.decodeHref(href);
					}
				}  
				if ((element.getContent() != null)) {
					if (element.getContent().getTextExtractor() != null) {
						linkText = element.getContent().getTextExtractor().toString();
					}
				}
				
				// The link is skipped when neither list holds an item at itemIdx.
				if (((tocGuideItems.size() > 0) || (tocItems.size() > 0))) {
					if ((tocGuideItems.size() > itemIdx) || (tocItems.size() > itemIdx)) {
						BDBePubTocItem oTocItem;
						if (inToc != 0) {
							oTocItem = (BDBePubTocItem)tocItems.get(itemIdx);
						} else {
							oTocItem = (BDBePubTocItem)tocGuideItems.get(itemIdx);
						}
						
						oTocItem.href = href;
						oTocItem.Text = linkText;
						oTocItem.depth = tocDepth;
						
						tocByHref.put(href, oTocItem);
						
						// The href is relative to the nav file, so it is resolved against that
						// file's folder and the bookBase prefix is then cut off; navPath must
						// contain File.separator and the resolved path must start with bookBase.
						String tPath = navPath.substring(0, navPath.lastIndexOf(File.separator));
						String keyPath = controller.MakeFolder(tPath, href);
						String zipPath = keyPath.substring(bookBase.length(), keyPath.length());
						
						// Only a '#' after position 0 counts; the part before it is looked up, so
						// text/ch2.xhtml#p5 maps to the spine item of text/ch2.xhtml.
						if (href.indexOf("#") > 0) {
							String [] arr;
							arr = href.split("#");
							if (arr.length > 1) {
								keyPath = controller.MakeFolder(tPath, arr[0]);
								oTocItem._spineIdx = findSpineIndex(keyPath.substring(bookBase.length(), keyPath.length()));
							} else {
								oTocItem._spineIdx = findSpineIndex(zipPath);
							}
						} else {
							oTocItem._spineIdx = findSpineIndex(zipPath);
						}
						
						itemIdx++;
					}
				}
			}
		}
		
		} catch (Exception ex) {
		}
	}

	/**
	 * Keyed by the decoded href as written in the nav, not by the resolved path; null when absent.
	 */
	public BDBePubTocItem getToc(String href) {
		return (BDBePubTocItem)tocByHref.get(href);
	}
	
	public List getTocGuideList() {
		return tocGuideItems;
	}
	
	public List getTocList() {
		return tocItems;
	}
}
