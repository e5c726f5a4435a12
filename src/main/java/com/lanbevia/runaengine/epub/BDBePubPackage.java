/*
 * Parses an EPUB package (OPF) file with SAX, filling public metadata, manifest, spine and guide
 * collections and the layout, orientation, spread and page-direction settings. Parse reads the
 * file, remembers its directory and makes this object the content handler. startElement empties
 * the shared text buffer and dispatches on the local name to a begin_ method that records the
 * current tag and may build a record from attributes; characters gathers text; endElement
 * dispatches on the recorded tag to an end_ method, then resets it. Manifest items are kept only
 * if their file exists under that directory, and itemrefs only if they are linear.
 */
package com.lanbevia.runaengine.epub;

import com.lanbevia.runaengine.common.BDBUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * All parse callbacks share the mutable fields below, so one instance can handle only one parse at
 * a time.
 */
public class BDBePubPackage extends BDBePubSaxHandler {
	public static final String TAG_PACKAGE		 		= "package";    
	public static final String ATTR_VERSION				= "version";
    public static final String ATTR_UNIQUE_ID	        = "unique-identifier";
	public static final String ATTR_SPINE_DIRECTION  = "page-progression-direction"; 
   
    public static final String ATTR_PROPERTY_LAYOUT			= "rendition:layout";
    public static final String ATTR_PROPERTY_ORIENTATION	= "rendition:orientation";
    public static final String ATTR_PROPERTY_SPREAD			= "rendition:spread";
    
    public static final String ATTR_ITEMREF_PROPERTY 	= "properties";
    
    public static final String TAG_OPF					= "opf:";
    public static final String TAG_DC					= "dc:";
    
    /**
     * Directory of the package file, set by the first Parse call and kept for later calls;
     * begin_item joins manifest hrefs to it.
     */
    private String baseDir = null; 
    /**
     * Set by every begin_ handler and cleared by each endElement, so endElement only acts on the
     * element opened most recently.
     */
    private boolean inTargetTag= false;
    private String currentTag = ""; 
    /**
     * Position of the record that the latest begin_creator, begin_contributor, begin_date or
     * begin_identifier appended, so the matching end_ method updates that same record.
     */
    private int currentIndex = 0;
    /**
     * Stays empty until begin_package runs, and becomes null if the package element has no version
     * attribute.
     */
    private String version = "";
    /**
     * These defaults equal each enum's fromString fallback, so a book without the matching meta or
     * spine attribute reads the same as one with an unknown value.
     */
    private BDBePubPackage$CONTENT_LAYOUT layout = BDBePubPackage$CONTENT_LAYOUT.REFLOWABLE;
    private BDBePubPackage$CONTENT_ORIENTATION orientation = BDBePubPackage$CONTENT_ORIENTATION.AUTO;
    private BDBePubPackage$CONTENT_SPREAD spread = BDBePubPackage$CONTENT_SPREAD.NONE;
    private BDBePubPackage$PAGE_PROCESS_DIRECTION direction = BDBePubPackage$PAGE_PROCESS_DIRECTION.LTR;
    
    public BDBePubMetaData 		Metadata	= new BDBePubMetaData();
    
		
	public SpineEntryList		Manifest 	= new SpineEntryList();
		
	public BDBePubSpine 		SpineData 	= new BDBePubSpine();
 	
	public ManifestItemList		GuideData 	= new ManifestItemList();
	
	/**
	 * Holds the text delivered by characters since the last startElement; SAX may split one text
	 * node into several chunks, so the chunks are appended.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	
	// A non-null prefix only enables the prefixed match, which is always tested with the opf: prefix
	private static boolean matchesTag(String name, String tagName, String prefix) {
		// Null or empty names never match any tag.
		if (name == null || name.length() == 0) {
			return false; 
		}
		
		if (prefix == null) {
			return name.equalsIgnoreCase(tagName);
		} else if (name.equalsIgnoreCase(tagName) ||
				name.equalsIgnoreCase(TAG_OPF + tagName)) {
			return true;
		}
		
		return false;
	}
	
	public String GetVersion()
	{
		return version;
	}
	
	/**
	 * Turns literal plus signs into %2B before percent-decoding, because URLDecoder would turn '+'
	 * into a space: "a+b%20c.xhtml" becomes "a+b c.xhtml". UTF-8 is a charset every Java runtime
	 * must support, so the catch only keeps the original text.
	 */
	static String decodeHref(String href) {
		try {
			return URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return href;
		}
	}
	
	/**
	 * Returns false when the parser can't be built or the XML can't be read or parsed; data stored
	 * by callbacks before the error stays in the collections. Example:
	 * "/books/b1/OEBPS/content.opf" gives baseDir "/books/b1/OEBPS".
	 */
	public boolean Parse(String xmlPath) {
		boolean retSuccess = true;
		 
	    if (baseDir == null) {
	            // xmlPath must contain File.separator; with none, lastIndexOf returns -1 and
	            // substring throws.
	            int offset = xmlPath.lastIndexOf(File.separator);
	            baseDir = xmlPath.substring(0, offset);
	    }
	    
	    byte[] xmlbyte = BDBUtil.ReadFile(xmlPath);
	    
	    SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = null;
		XMLReader xr = null;
					
		try {
			//Namespace 처리를 할 것인가?
			spf.setNamespaceAware(true);
			//validation 체크를 할 것인가?
			spf.setValidating(false);
			
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			
			// This object receives every SAX callback, so its fields carry the parse state.
			xr.setContentHandler(this);
			// Answers every external entity or DTD request with empty input, so the parser reads
			// nothing beyond the given bytes.
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
					
			// The bytes go in without a stated encoding, so the parser takes the charset from the
			// XML declaration or byte order.
			xr.parse(new InputSource(new ByteArrayInputStream(xmlbyte)));
		} catch (ParserConfigurationException e) {
			retSuccess = false;
			e.printStackTrace();
		} catch (SAXException e) {
			retSuccess = false;
			e.printStackTrace();
		} catch (IOException e) {
			retSuccess = false;
			e.printStackTrace();
		} finally {
			if (spf != null) {
				spf = null;
			}
		}
		
		return retSuccess;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) {
		textBuffer.append(new String(ch, start, length));
	}
	
	/**
	 * Empties the four public collections and then nulls them, so after clear this object can't
	 * parse or answer lookups again until they are replaced.
	 */
	public void clear() {
		Metadata.clear();
		Metadata = null;
				
		Manifest.clear();
		Manifest = null;
		
		SpineData.clear();
		SpineData = null;
		
		GuideData.clear();
		GuideData = null;
		
		
	}
        
	@Override
	public void endElement(String uri, String localName, String qName) {		
		if (currentTag.equalsIgnoreCase("title") && inTargetTag) {
			end_title();
		} else if (currentTag.equalsIgnoreCase("creator")) {
			end_creator();			
		} else if (currentTag.equalsIgnoreCase("subject")) {
			end_subject();	
		} else if (currentTag.equalsIgnoreCase("description")) {
			end_description();	
		} else if (currentTag.equalsIgnoreCase("publisher")) {
			end_publisher();					

		} else if (currentTag.equalsIgnoreCase("contributor")) {
			end_contributor();					

		} else if (currentTag.equalsIgnoreCase("date")) {
			end_date();					
		} else if (currentTag.equalsIgnoreCase("type")) {
			end_type();					
		} else if (currentTag.equalsIgnoreCase("format")) {
			end_format();					
		} else if (currentTag.equalsIgnoreCase("identifier")) {
			end_identifier();	
		} else if (currentTag.equalsIgnoreCase("source")) {
			end_source();
		} else if (currentTag.equalsIgnoreCase("language")) {
			end_language();
		} else if (currentTag.equalsIgnoreCase("relation")) {
			end_relation();
		} else if (currentTag.equalsIgnoreCase("coverage")) {
			end_coverage();
		} else if (currentTag.equalsIgnoreCase("rights")) {
			end_rights();
		} else if (currentTag.equalsIgnoreCase("meta")) { 
			end_meta();
		}
		// Resetting here makes later end tags, such as the parent's, do nothing instead of
		// handling the same text again.
		inTargetTag = false;
		currentTag = "";
	}

	public BDBePubPackage$PAGE_PROCESS_DIRECTION getDirection() {
		return direction;
	}

	/**
	 * Scans every manifest entry without stopping, so the href of the last entry with this id
	 * wins; an id with no entry gives an empty string.
	 */
	public String getHrefManifestItemIdById(String id) {
		String sb = "";
		
		for (int i = 0; i < Manifest.size(); i++) {
			SpineEntry entry = Manifest.getEntry(i);
			if (entry != null && entry.id.equals(id)) {
				sb = entry.href;
			}
		}
		
		return sb;
	}

	public BDBePubPackage$CONTENT_LAYOUT getLayout() {
		return layout;
	}

	/**
	 * Returns null for an href that has no mapping in SpineData.mItemIdByHref.
	 */
	public String getManifestItemIdByHref(String href) {
		return (String) SpineData.mItemIdByHref.get(href);
	}

	/**
	 * Returns the directory that holds the package file, not the file itself, or null before the
	 * first Parse.
	 */
	public String getOPFpath() {
		return baseDir;
	}

	public BDBePubPackage$CONTENT_ORIENTATION getOrientation() {
		return orientation;
	}

	public BDBePubPackage$CONTENT_SPREAD getSpread() {
		return spread;
	}

	/**
	 * end_meta also calls this, so a rendition:layout meta read during parsing replaces any value
	 * set earlier.
	 */
	public void setLayout(BDBePubPackage$CONTENT_LAYOUT layout) {
		this.layout = layout;
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Every start tag throws away earlier text, so at an end tag the buffer holds only the
		// text that came after the latest start tag.
		textBuffer.delete(0, textBuffer.length());
		
		// The tests run in this order and the first match wins; an element that matches nothing
		// leaves currentTag as it was.
		if (matchesTag(localName, TAG_PACKAGE, TAG_OPF)) {
			begin_package(attributes);
		} else if (matchesTag(localName, "title", TAG_DC)) {
			begin_title(localName, attributes);
		} else if (matchesTag(localName, "creator", TAG_DC)) {
			begin_creator(localName, attributes);
		} else if (matchesTag(localName, "subject", TAG_DC)) {
			begin_subject(localName, attributes);
		} else if (matchesTag(localName, "description", TAG_DC)) {
			begin_description(localName, attributes);
		} else if (matchesTag(localName, "publisher", TAG_DC)) {
			begin_publisher(localName, attributes);
		} else if (matchesTag(localName, "contributor", TAG_DC)) {
			begin_contributor(localName, attributes);
		} else if (matchesTag(localName, "date", TAG_DC)) {
			begin_date(localName, attributes);
		} else if (matchesTag(localName, "type", TAG_DC)) {
			begin_type(localName, attributes);
		} else if (matchesTag(localName, "format", TAG_DC)) {
			begin_format(localName, attributes);
		} else if (matchesTag(localName, "identifier", TAG_DC)) {
			begin_identifier(localName, attributes);
		} else if (matchesTag(localName, "source", TAG_DC)) {
			begin_source(localName, attributes);
		} else if (matchesTag(localName, "language", TAG_DC)) {
			begin_language(localName, attributes);
		} else if (matchesTag(localName, "relation", TAG_DC)) {
			begin_relation(localName, attributes);
		} else if (matchesTag(localName, "coverage", TAG_DC)) {
			begin_coverage(localName, attributes);
		} else if (matchesTag(localName, "rights", TAG_DC)) {
			begin_rights(localName, attributes);
		} else if (matchesTag(localName, "meta", TAG_OPF)) {
			begin_meta(localName, attributes);
		} else if (matchesTag(localName, "item", TAG_OPF)) {
			begin_item(localName, attributes);
		} else if (matchesTag(localName, BDBePubSpine.TAG_SPINE, TAG_OPF)) {
			begin_spine(localName, attributes);
		} else if (matchesTag(localName, BDBePubSpine.TAG_ITEMREF, TAG_OPF)) {
			begin_itemref(localName, attributes);			
		} else if (matchesTag(localName, "guide", TAG_OPF)) {
			begin_guide(localName, attributes);
		} else if (matchesTag(localName, "reference", TAG_OPF)) {
			begin_reference(localName, attributes);
		}
		
	}
	
	//	<package xmlns="http://www.idpf.org/2007/opf" version="3.0" xmlns:dc="http://purl.org/dc/elements/1.1/" xml:lang="en" prefix="rendition: http://www.idpf.org/vocab/rendition/#" unique-identifier="pub-id">
	private void begin_package(Attributes attributes) {
		version = attributes.getValue(ATTR_VERSION); 
		attributes.getValue(ATTR_UNIQUE_ID);
	}
		
//	<dc:title id="book-title">The Mythical Man-Month</dc:title>	
	private void begin_title(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
		
	/**
	 * Each title element overwrites the previous one, so the last dc:title in the document wins.
	 */
	private void end_title() {
		Metadata.Title = textBuffer.toString();
		textBuffer.delete(0, textBuffer.length());
	}
	
	/**
	 * The record is added at the start tag with its opf:file-as and opf:role values, each null
	 * when absent; end_creator later fills in its text through currentIndex.
	 */
	private void begin_creator(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
		
		BDBePubMetaValue temp = new BDBePubMetaValue();
		
		String strOpfFile = attributes.getValue("opf:file-as");
		String strOpfRole = attributes.getValue("opf:role");
		
		temp.FileAS = strOpfFile; 
		temp.ROLE = strOpfRole;
		Metadata.Creator.add(temp);
		currentIndex = Metadata.Creator.size() - 1;
	}
		
	private void end_creator() {
		((BDBePubMetaValue) Metadata.Creator.get(currentIndex)).Value = textBuffer.toString();
		textBuffer.delete(0, textBuffer.length());
	}
		
//	<dc:subject>Technology &amp; Engineering / Technology</dc:subject>
	private void begin_subject(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
		
	/**
	 * Each subject element appends one entry, so repeated subjects are all kept in document order.
	 */
	private void end_subject() {
		Metadata.Subject.add(textBuffer.toString());
        textBuffer.delete(0, textBuffer.length());
	}
		
	private void begin_description(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
	
	private void end_description() {
		Metadata.Contributor.add(textBuffer.toString());
        textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_publisher(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
	
	private void end_publisher() {
		Metadata.Publisher.add(textBuffer.toString());
        textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_contributor(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
		
		BDBePubMetaValue temp = new BDBePubMetaValue();
		
		String strOpfFile = attributes.getValue("opf:file-as");
		String strOpfRole = attributes.getValue("opf:role");
		
		temp.FileAS = strOpfFile; 
		temp.ROLE = strOpfRole;
		Metadata.Coverage.add(temp);
		currentIndex = Metadata.Coverage.size() - 1;

	}
	
	private void end_contributor() {
		((BDBePubMetaValue) Metadata.Coverage.get(currentIndex)).Value = textBuffer.toString(); 
		textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_date(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
			
		DatePlaceholder temp = new DatePlaceholder();
		
		attributes.getValue("opf:event"); 
		
		Metadata.Date.add(temp);
		currentIndex = Metadata.Date.size() - 1;
	}
	
	private void end_date() {
		Metadata.Date.get(currentIndex);
    	textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_type(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
	
	private void end_type() {
		Metadata.Description.add(textBuffer.toString());
        textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_format(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
	
	private void end_format() {
		Metadata.Format.add(textBuffer.toString());
    	textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_identifier(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
		
		IdentifierPlaceholder temp = new IdentifierPlaceholder();
		
		attributes.getValue("opf:scheme"); 
		attributes.getValue("id");
		
		Metadata.Identifier.add(temp);
		currentIndex = Metadata.Identifier.size() - 1;

	}
	
	private void end_identifier() {
		Metadata.Identifier.get(currentIndex);
    	textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_source(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
	
	private void end_source() {
		Metadata.Relation.add(textBuffer.toString());
    	textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_language(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
	
	private void end_language() {
		Metadata.Language.add(textBuffer.toString());
    	textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_relation(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
	
	private void end_relation() {
		Metadata.Rights.add(textBuffer.toString());
    	textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_coverage(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
	
	private void end_coverage() {
		Metadata.Source.add(textBuffer.toString());
    	textBuffer.delete(0, textBuffer.length());
	}
	
	private void begin_rights(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
	
	private void end_rights() {
		Metadata.Copyrights.add(textBuffer.toString());
    	textBuffer.delete(0, textBuffer.length());
	}
	
	/**
	 * Every meta element, rendition or not, is appended to Metadata.Type with its content,
	 * property and name attributes, each null when absent.
	 */
	private void begin_meta(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
		
		BDBePubMeta temp = new BDBePubMeta();
		
		String strContent = attributes.getValue("content");
		String strProperty = attributes.getValue("property");	//	옵션
		String strName = attributes.getValue("name");			//	옵션

		
		temp.Value = strContent;
		temp.Property = strProperty; 
		temp.Name = strName;
		Metadata.Type.add(temp);
	}
	
	// Applies rendition properties of the last <meta> element
	private void end_meta() {
		// The list can't be empty here, because end_meta runs only after begin_meta has appended.
		// A meta with only name and content has a null property and changes no setting. <meta
		// property="rendition:spread">both</meta> sets spread to BOTH, and unknown text sets the
		// enum's default.
		BDBePubMeta meta = (BDBePubMeta) Metadata.Type.get(Metadata.Type.size() - 1);
		if (meta != null && meta.Property != null) {
			if (meta.Property != "" && meta.Property.equalsIgnoreCase(ATTR_PROPERTY_LAYOUT)) {
				setLayout(BDBePubPackage$CONTENT_LAYOUT.fromString(textBuffer.toString()));
			} else if (meta.Property != "" && meta.Property.equalsIgnoreCase(ATTR_PROPERTY_ORIENTATION)) {
				orientation = BDBePubPackage$CONTENT_ORIENTATION.fromString(textBuffer.toString());
			} else if (meta.Property != "" && meta.Property.equalsIgnoreCase(ATTR_PROPERTY_SPREAD)) {
				spread = BDBePubPackage$CONTENT_SPREAD.fromString(textBuffer.toString());
			}
		}
	}
	
	private void begin_item(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;

		SpineEntry entry = new SpineEntry();
		
//		필수 속성들
		entry.id = attributes.getValue("id");
		entry.href = attributes.getValue("href");
		entry.mediaType = attributes.getValue("media-type");
//		옵션들
		attributes.getValue("fallback");
		attributes.getValue("fallback-style");
		attributes.getValue("required-namespace");
		attributes.getValue("required-modules");
		String properties = attributes.getValue("properties");
		
		entry.properties = properties;
		
		entry.href = decodeHref(entry.href);	// 한글 인코딩
		
		// Decoded hrefs are resolved against baseDir: with baseDir "/b/OEBPS" and href
		// "Text/ch%201.xhtml" the check uses "/b/OEBPS/Text/ch 1.xhtml". An entry whose file isn't
		// there is left out of Manifest.
		String strPath = baseDir + File.separator + entry.href;
		if (BDBUtil.IsFileExist(strPath))
			Manifest.add(entry);			
	}
	
	/**
	 * linear is false only for "no" in any letter case; a missing linear attribute counts as
	 * linear.
	 */
	private void begin_itemref(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
		
		BDBePubSpineItem item = new BDBePubSpineItem();
		
		String strIdHref = attributes.getValue(BDBePubSpine.ATTR_IDREF);
		String strLinear = attributes.getValue(BDBePubSpine.ATTR_LINEAR);		// yes, no 문자열로
		String strProperties = attributes.getValue(ATTR_ITEMREF_PROPERTY);	// 옵션
		
		item.idHref = strIdHref;
		
		if (strLinear != null)
		{
			if (strLinear.equalsIgnoreCase("no"))
				item.Linear = false;
			else
				item.Linear = true;
		}
		else
		{
			item.Linear = true;
		}
		
		// A missing properties attribute gives null, which fromString maps to LEFT;
		// "page-spread-right" gives RIGHT.
		item.Spread = strProperties != "" ? 
					BDBePubSpineItem$PAGE_SPREAD.fromString(strProperties) 
					:BDBePubSpineItem$PAGE_SPREAD.LEFT;
		
		// Non-linear items are never stored, so spine indexes count linear items only: with
		// itemrefs A, B (linear="no") and C, item C gets index 1.
		if(item.Linear)
			SpineData.SetItem(item);
	}
	
	/**
	 * A spine without a toc attribute stores null as the toc id; a missing or unknown
	 * page-progression-direction gives LTR.
	 */
	private void begin_spine(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
		
		String strToc = attributes.getValue(BDBePubSpine.ATTR_TOC);
		SpineData.SetToc(strToc);
		
		String strPageDirection = attributes.getValue(ATTR_SPINE_DIRECTION);
		direction = BDBePubPackage$PAGE_PROCESS_DIRECTION.fromString(strPageDirection);
	}
	
	private void begin_guide(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
	}
	
	/**
	 * Guide references reuse ManifestItem: the guide type goes into id and the title into
	 * mediaType, and href is kept as written, without decodeHref.
	 */
	private void begin_reference(String tagName, Attributes attributes) {
		inTargetTag = true;
		currentTag = tagName;
		
		ManifestItem temp = new ManifestItem();
		
		String strType = attributes.getValue("type"); 
		String strTitle = attributes.getValue("title");
		String strHref = attributes.getValue("href");
		
		temp.id = strType;
		temp.mediaType = strTitle;
		temp.href = strHref;
		GuideData.add(temp);
	}
}
