/*
 * Parses an EPUB NCX table of contents with a SAX parser, acting as its own content and error
 * handler. doParse stores the NCX path and book base, then the parse drives startElement,
 * characters and endElement, which share their position through fields. Each navPoint appends a
 * BDBePubNcxItem with its depth and play order, text inside its navLabel becomes the item label,
 * and its content src gives the target and spine index. The ncx version and meta name/value pairs
 * are also recorded, and items are keyed by decoded src for getToc. The spine index reads the
 * package held by the controller, which must already be loaded.
 */
package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.common.BDBUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

public class BDBePubNcx extends DefaultHandler2 {
	public static final String TAG_NCX = "ncx";
	public static final String TAG_HEAD = "head";	
	public static final String TAG_META = "meta";
	public static final String TAG_DOC_TITLE = "docTitle";
	public static final String TAG_DOC_AUTHOR = "docAuthor";
	public static final String TAG_TEXT = "text";
	public static final String TAG_AUDIO = "audio";
	public static final String TAG_IMG = "img";
	public static final String TAG_NAVMAP = "navMap";
	public static final String TAG_NAVPOINT = "navPoint";
	public static final String TAG_NAVLABEL = "navLabel";
	public static final String TAG_NAVCONTENT = "content";
	
	public static final String ATTR_VERSION = "version";
	public static final String ATTR_SCHEME = "scheme";
	public static final String ATTR_CONTENT = "content";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ID = "id";
	public static final String ATTR_CLASS = "class";
	public static final String ATTR_SRC = "src";
	public static final String ATTR_CLIP_BEGIN = "clipBegin";
	public static final String ATTR_CLIP_END = "clibEnd";
	public static final String ATTR_PLAY_ORDER ="playOrder";
	
	private final BDBePubController controller;
	private SAXParserFactory parserFactory;
	private SAXParser saxParser;
	private XMLReader xmlReader;
	/**
	 * currentTag is the latest started element of interest and is cleared at every end tag, while
	 * sectionTag keeps the latest docTitle, docAuthor or navLabel until another of them starts.
	 */
	private boolean inElement = false;
	/**
	 * Gathered across characters callbacks, since one text node may arrive in several chunks;
	 * emptied once written to an item.
	 */
	private String labelText = "";
	private String currentTag = "";
	private String sectionTag = "";
	private String ncxPath;
	private String baseDir;
	/**
	 * Index in tocItems of the latest started navPoint; later label and content are written to
	 * that item, and it changes only when another navPoint starts.
	 */
	private int currentItemIndex = 0;
	/**
	 * Raised as each navPoint starts and lowered as it ends.
	 */
	private int navDepth = 0;
	private String ncxVersion = "";
	private BDBePubNcxInfo title = new BDBePubNcxInfo();
	private BDBePubNcxInfo author = new BDBePubNcxInfo();
	private List metaList = new ArrayList();
	private List tocItems = new ArrayList();
	/**
	 * Decoded src to item; a later navPoint with the same src replaces the earlier entry.
	 */
	private Hashtable tocByContent = new Hashtable();
	
	public BDBePubNcx(BDBePubController controller) {
		this.controller = controller;
	}
	
	/**
	 * Same lookup as in the nav parser: manifest id for the path, then that id's spine index, or
	 * -1 when none is found.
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
	
	public BDBePubNcxInfo GetAuthor() { 
		return this.author; 
	}
	
	public BDBePubNcxInfo GetTitle() { 
		return this.title; 
	}
	
	public String GetVersion() { 
		return ncxVersion; 
	}
	
	/**
	 * The whole file is decoded as UTF-8 whatever encoding the XML declares; any failure,
	 * including a missing file, is swallowed with no output.
	 */
	public void Parse(String ncxPath, String baseDir) {
		String encoding = "utf-8";
		String linedat = "";
		byte[] nextLinebyte;
		try {
			nextLinebyte = BDBUtil.ReadFile(ncxPath);
			linedat = new String(nextLinebyte, encoding);
			doParse(linedat, ncxPath, baseDir);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Takes NCX text that was already read; ncxPath is still needed to resolve relative content
	 * paths. Exceptions that doParse does not catch, such as a playOrder that is not a number, are
	 * printed here.
	 */
	public void Parse(String linedat, String ncxPath, String baseDir) {
		try {
			doParse(linedat, ncxPath, baseDir);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * SAX passes a start offset and a length, so e is a character count. Only text inside a text
	 * element under a navLabel is kept, and each chunk is trimmed before it is appended.
	 */
	public void characters(char[] ch, int s, int e) throws SAXException {
		super.characters(ch, s, e);
		String s1 = new String(ch, s, e);
		if ((currentTag.equalsIgnoreCase(TAG_TEXT)) && (inElement == true) && (sectionTag.equalsIgnoreCase(TAG_DOC_TITLE))) {
			// the title text is not stored
		} else if ((currentTag.equalsIgnoreCase(TAG_TEXT)) && (inElement == true) && (sectionTag.equalsIgnoreCase(TAG_DOC_AUTHOR))) {
			// the author text is not stored
		} else if ((currentTag.equalsIgnoreCase(TAG_TEXT)) && (inElement == true) && (sectionTag.equalsIgnoreCase(TAG_NAVLABEL))) {
			labelText += s1.trim();
		}
	}
	
	/**
	 * Afterwards GetTitle, GetAuthor and getTocList return null.
	 */
	public void clear() {
		title = null;
		author = null;
		metaList.clear();
		metaList = null;
		tocItems.clear();
		tocItems = null;
		tocByContent.clear();
		tocByContent = null;
	}
	/**
	 * The text goes through BDBUtil.EncodeEntityFromXML before parsing, and a new factory and
	 * parser are built on each call. Parse errors are printed, and items gathered before the parse
	 * stopped stay in the list.
	 */
	public void doParse(String linedat, String ncxPath, String baseDir) {
		this.ncxPath = ncxPath;
		this.baseDir = baseDir;
		String encfinal;

		encfinal = BDBUtil.EncodeEntityFromXML(linedat);
		try {
			parserFactory = SAXParserFactory.newInstance();
			// With namespace awareness the local argument of the callbacks holds the element name
			// without its prefix, and every tag check compares that name.
			parserFactory.setNamespaceAware(true);
			saxParser = parserFactory.newSAXParser();
			xmlReader = saxParser.getXMLReader();
			parserFactory.setValidating(true);
			xmlReader.setContentHandler(this);
			xmlReader.setErrorHandler(this);
			// external entities and DTDs are never loaded
			xmlReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			xmlReader.parse(new InputSource(new StringReader(encfinal)));
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A closing tag while currentTag is text under a navLabel writes the gathered label to the
	 * current item; an empty label leaves the item's text as it was. Otherwise a closing navPoint
	 * lowers navDepth, e.g. navMap, navPoint, navPoint gives depths 0 and 1, and closing both
	 * brings navDepth back to 0. Clearing currentTag at every end means a navPoint end is seen
	 * with an empty currentTag.
	 */
	public void endElement(String uri, String local, String qName) {
		if ((currentTag.equalsIgnoreCase(TAG_TEXT)) && (inElement == true) && (sectionTag.equalsIgnoreCase(TAG_NAVLABEL))) {			
			if (labelText.length() > 0) {
				BDBePubNcxItem item = (BDBePubNcxItem)tocItems.get(currentItemIndex);
				item.Text = labelText;
				labelText = "";
			}
		} else if (local.equalsIgnoreCase(TAG_NAVPOINT)) {
			navDepth--;
		}
		inElement = false;
		currentTag = "";
	}
	
	public void error(SAXParseException ex) {
		ex.printStackTrace();
	}
	
	/**
	 * Prints and returns instead of throwing the exception as DefaultHandler does.
	 */
	public void fatalError(SAXParseException ex) {
		ex.printStackTrace();
	}
	
	/**
	 * Keyed by the decoded src as written in the NCX, fragment included; null when absent.
	 */
	public BDBePubNcxItem getToc(String href) {
		return (BDBePubNcxItem)tocByContent.get(href);
	}
	
	public List getTocList() {
		return tocItems;
	}
	
	/**
	 * Elements are matched by local name, ignoring case. The ncx root only records its version,
	 * meta stores a name/value pair, and docTitle, docAuthor and navLabel also set sectionTag;
	 * each other matched element sets currentTag so that characters and endElement know where the
	 * parser is.
	 */
	public void startElement(String uri, String local, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, local, qName, attributes);
		if (local.equalsIgnoreCase(TAG_NCX)) {
			ncxVersion = attributes.getValue(ATTR_VERSION);
		} else {
			if (local.equalsIgnoreCase(TAG_META)) {
				inElement = true;
				currentTag = local;
				BDBePubMeta meta = new BDBePubMeta();
				meta.Value = attributes.getValue(ATTR_CONTENT);
				meta.Name = attributes.getValue(ATTR_NAME);
				metaList.add(meta);
			} else {
				if (local.equalsIgnoreCase(TAG_DOC_TITLE)) {
					inElement = true;
					currentTag = local;
					sectionTag = local;
				} else if (local.equalsIgnoreCase(TAG_TEXT)) {
					inElement = true;
					currentTag = local;
				} else if (local.equalsIgnoreCase(TAG_IMG)) {
					inElement = true;
					currentTag = local;					
					if (sectionTag.equalsIgnoreCase(TAG_DOC_TITLE)) {
						// the title image is not stored
					} else if (sectionTag.equalsIgnoreCase(TAG_DOC_AUTHOR)) {
						// the author image is not stored
					}
				} else if (local.equalsIgnoreCase(TAG_AUDIO)) {
					inElement = true;
					currentTag = local;
					if (sectionTag.equalsIgnoreCase(TAG_DOC_TITLE)) {
						// the title audio is not stored
					} else if (sectionTag.equalsIgnoreCase(TAG_DOC_AUTHOR)) {
						// the author audio is not stored
					}
				} else if (local.equalsIgnoreCase(TAG_DOC_AUTHOR)) {
					inElement = true;
					currentTag = local;
					sectionTag = local;
					
				} else if (local.equalsIgnoreCase(TAG_NAVMAP)) {
					inElement = true;
					currentTag = local;
				} else if (local.equalsIgnoreCase(TAG_NAVPOINT)) {
					inElement = true;
					currentTag = local;
					BDBePubNcxItem nav = new BDBePubNcxItem();
					nav.Id = attributes.getValue(ATTR_ID);
					nav.Class = attributes.getValue(ATTR_CLASS);	
					// The depth is taken before the increment, so a top-level navPoint gets 0 and
					// its children get 1.
					nav.depth = navDepth++;
					
					// playOrder is optional; without it the item keeps 0, and surrounding spaces
					// are trimmed before parsing.
					if (attributes.getValue(ATTR_PLAY_ORDER) != null) { 
						nav.PlayOrder = Integer.parseInt(attributes.getValue(ATTR_PLAY_ORDER).trim());
					}
					tocItems.add(nav);
					currentItemIndex = (tocItems.size() - 1);
				} else if (local.equalsIgnoreCase(TAG_NAVLABEL)) {
					inElement = true;
					currentTag = local;
					sectionTag = local;
				} else if (local.equalsIgnoreCase(TAG_NAVCONTENT)) {
					inElement = true;
					currentTag = local;
					
					// The src is decoded first, so the lookup key, Content and the resolved path
					// all use the decoded form.
					String contentText = BDBePubPackage.decodeHref(attributes.getValue(ATTR_SRC));
					((BDBePubNcxItem)tocItems.get(currentItemIndex)).Content = contentText;
					tocByContent.put(contentText, (BDBePubNcxItem)tocItems.get(currentItemIndex));
					
					// The src is relative to the NCX file, so it is resolved against that file's
					// folder and the baseDir prefix is then cut off; ncxPath must contain
					// File.separator and the resolved path must start with baseDir.
					String tPath = ncxPath.substring(0, ncxPath.lastIndexOf(File.separator));
					String keyPath = controller.MakeFolder(tPath, contentText);
					String zipPath = keyPath.substring(baseDir.length(), keyPath.length());
									
					// Only a '#' after position 0 counts; the part before it is resolved, so
					// chap1.xhtml#s2 is looked up as chap1.xhtml.
					if (contentText.indexOf("#") > 0) {
						String [] arr;
						arr = contentText.split("#");
						keyPath = controller.MakeFolder(tPath, arr[0]);
						zipPath = keyPath.substring(baseDir.length(), keyPath.length());
						if (arr.length > 1) {
							((BDBePubNcxItem)tocItems.get(currentItemIndex))._spineIdx = findSpineIndex(zipPath);
						} else {
							((BDBePubNcxItem)tocItems.get(currentItemIndex))._spineIdx = findSpineIndex(zipPath);
						}
					} else {						
						((BDBePubNcxItem)tocItems.get(currentItemIndex))._spineIdx = findSpineIndex(zipPath);
					}
				}
			}
		}
	}

	public void warning(SAXParseException ex) {
		ex.printStackTrace();
	}
}
