/*
 * Names the element, attribute and property strings of an EPUB 3 package document as constants, so
 * handlers can compare parser names and values against them. ResourceHandler implements it, so it
 * and its subclasses use the names unqualified; the handlers here compare them ignoring case.
 */
package kr.co.pelbenex.ebook.engine.epub30.specs;

public interface OpfHandlerIF {
	
	
	/* ===== Opf30 in EPUB3.0 Specification ===== */
	
	// Element
	public static final String PACKAGE = "package";
	/**
	 * Structural element names; item and itemref are the start tags that the manifest item and
	 * spine itemref handlers read.
	 */
	public static final String METADATA = "metadata";
	public static final String MANIFEST = "manifest";
	public static final String SPINE = "spine";
	public static final String ITEM = "item";
	public static final String ITEMREF = "itemref";
	
	// Attribute
	public static final String ATTR_VERSION = "version";
	/**
	 * Attribute on the package element naming the id of the identifier element that is the book's
	 * unique identifier; Opf30MetadataHandler compares identifier ids with this value.
	 */
	public static final String ATTR_UID_ID = "unique-identifier";
	public static final String ATTR_ID = "id";
	public static final String ATTR_HREF = "href";
	public static final String ATTR_MEDIA_TYPE = "media-type";
	public static final String ATTR_MEDIA_OVERLAY = "media-overlay";
	public static final String ATTR_FALLBACK = "fallback";
	/**
	 * Read from both item and itemref elements, where it holds a space-separated list.
	 */
	public static final String ATTR_PROPERTIES = "properties";
	public static final String ATTR_TOC = "toc";
	public static final String ATTR_IDREF = "idref";
	public static final String ATTR_LINEAR = "linear";
	public static final String ATTR_FALLBACK_STYLE = "fallback-style";
	public static final String ATTR_REQUIRED_MODULES = "required-modules";
	public static final String ATTR_REQUIRED_NAMESPACE = "required-namespace";
	
	// Item Element과 property 속성의 가능한 값 리스트 중 중요한 값들
	public static final String ITEM_PROP_SVG = "svg";
	/**
	 * Values that may appear in an item's properties list; nav and cover-image are the ones
	 * checked by the handlers here, for the navigation document and the cover picture.
	 */
	public static final String ITEM_PROP_SCRIPTED = "scripted";
	public static final String ITEM_PROP_SWITCH = "switch";
	public static final String ITEM_PROP_MATHML = "mathml";
	public static final String ITEM_PROP_NAV = "nav";
	public static final String ITEM_PROP_REMOTE_RESOURCES = "remote-resources";
	public static final String ITEM_PROP_COVER_IMAGE = "cover-image";
	
	
	// Metadata
	public static final String DC_META = "meta";
	/**
	 * Dublin Core element local names; language is passed to getDcmesSimpleElement as the element
	 * name of its model.
	 */
	public static final String DC_IDENTIFIER = "identifier";
	public static final String DC_TITLE = "title";
	public static final String DC_LANGUAGE = "language";
	public static final String DC_CREATOR = "creator";
	public static final String DC_PUBLISHER = "publisher";
	public static final String DC_COVERAGE = "coverage";
	public static final String DC_CONTRIBUTOR = "contributor";
	public static final String DC_DATE = "date";
	public static final String DC_DESCRIPTION = "description";
	public static final String DC_FORMAT = "format";
	public static final String DC_RELATION = "relation";
	public static final String DC_RIGHTS = "rights";
	public static final String DC_SOURCE = "source";
	public static final String DC_SUBJECT = "subject";
	public static final String DC_TYPE = "type";
	
	// Refine
	public static final String ATTR_REFINES = "refines";
	/**
	 * Attributes of a refining meta: refines names the target id, property says which field to
	 * set, and scheme and lang are copied onto the refinement.
	 */
	public static final String ATTR_PROPERTY = "property";
	public static final String ATTR_SCHEME = "scheme";
	public static final String ATTR_LANG = "lang";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_CONTENT = "content";
	/**
	 * role, title-type, file-as, display-seq and alternate-script repeat the META_PROP_ strings
	 * below; the refine helpers match refinements with the META_PROP_ names.
	 */
	public static final String ATTR_ROLE = "role";
	public static final String ATTR_TITLE_TYPE = "title-type";
	public static final String ATTR_FILE_AS = "file-as";
	public static final String ATTR_DIR = "dir";
	public static final String ATTR_DISPLAY_SEQ = "display-seq";
	public static final String ATTR_ALTERNATE_SCRIPT = "alternate-script";
	
	// Meta Property
	public static final String META_PROP_TITLE_TYPE	= "title-type";
	/**
	 * Values of a meta's property attribute that select which field of the refined element is set.
	 */
	public static final String META_PROP_ROLE = "role";
	public static final String META_PROP_META_AUTH = "meta-auth";
	public static final String META_PROP_IDENTIFIER_TYPE = "identifier-type";
	public static final String META_PROP_FILE_AS = "file-as";
	public static final String META_PROP_GROUP_POSITION = "group-position";
	public static final String META_PROP_DISPLAY_SEQ = "display-seq";
	public static final String META_PROP_ALTERNATE_SCRIPT = "alternate-script";

	// Meta Name
	public static final String VAL_NAME_COVER = "cover";
	public static final String VAL_NAME_THUMBNAIL = "thumbnail";

}
