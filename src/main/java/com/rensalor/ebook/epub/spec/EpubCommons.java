/*
 * Groups EPUB string constants into nested interfaces by purpose: fixed file paths inside the
 * container archive, the package media type, namespace URIs and prefixes, metadata, item and
 * itemref property tokens, OPF 2 date events, rendition values, relator codes and title types. The
 * interfaces hold only constants and declare no methods.
 */
package com.rensalor.ebook.epub.spec;

public interface EpubCommons {

	/**
	 * EPUB Open Container Format (OCF)
	 */
	public interface OcfContainer {

		/**
		 * Paths are relative to the archive root and use forward slashes, as ZIP entry names do.
		 */
		public final static String CONTAINER = "META-INF/container.xml";

		/**
		 * Not required
		 */
		public final static String ENCRYPTION = "META-INF/encryption.xml";

		/**
		 * Reserved
		 */
		public final static String MANIFEST = "META-INF/manifest.xml";
		public final static String METADATA = "META-INF/metadata.xml";

		/**
		 * Not required
		 */
		public final static String SIGNATURE = "META-INF/signatures.xml";

		public final static String RIGHTS = "META-INF/rights.xml";
		public final static String DISPLAY_OPTIONS_INCUBE = "META-INF/incube.opm.property.xml";
		public final static String DISPLAY_OPTIONS_SAMSUNG = "META-INF/samsung.opm.property.xml";
	}

	public interface MediaTypes {
		
		/**
		 * The value a rootfile media-type attribute carries when it points at a package document.
		 */
		public final static String ROOT_FILE = "application/oebps-package+xml";

	}
	
	public interface Namespaces {
		
		/**
		 * Namespace of the root element in the container document.
		 */
		public final static String CONTAINER = "urn:oasis:names:tc:opendocument:xmlns:container";
		
		public final static String DC_PREFIX = "dc";
		
		public final static String DCTERMS = "http://purl.org/dc/terms/";
		
		/**
		 * DC is the namespace of the dc: metadata elements; DCTERMS is the separate terms
		 * namespace.
		 */
		public final static String DC = "http://purl.org/dc/elements/1.1/";
		
		public final static String ETEXT = "http://vendor.example/etext/1.1/";
		
		public final static String XSI_PREFIX = "xsi";

		/**
		 * Needed to resolve xsi:type attributes, such as the one DcLanguage.getType returns.
		 */
		public final static String XSI = "http://www.w3.org/2001/XMLSchema-instance";
		
		public final static String OPF_PREFIX = "opf";
		
		public final static String OPF = "http://www.idpf.org/2007/opf";
		
		public final static String XSD_PREFIX = "xsd";

		public final static String XSD = "http://www.w3.org/2001/XMLSchema#";
		
		public final static String RENDITION_PREFIX = "rendition";

		/**
		 * Ends with '#' so a property name such as layout is appended directly to form its full
		 * URI.
		 */
		public final static String RENDITION = "http://www.idpf.org/vocab/rendition/#";
		
		public final static String MEDIA = "http://www.idpf.org/epub/vocab/overlays/#";
		
		public final static String MARC = "http://id.loc.gov/vocabulary/";
		
		public final static String ONIX = "http://www.editeur.org/ONIX/book/codelists/current.html#";
		
	}
	
	/**
	 * Reserved prefixes that meta property values may use without declaring them in the package
	 * prefix attribute; they pair with URIs in Namespaces.
	 */
	public interface MetadataPrefix {

		public final static String DCTERMS = "dcterms";
		
		public final static String MARC = "marc";
		
		public final static String MEDIA = "media";
		
		public final static String ONIX = "onix";
		
		public final static String XSD = "xsd";

	}
	
	/**
	 * Values of a meta element's property attribute; layout, orientation and spread are rendition
	 * properties whose values are listed in RenditionValues.
	 */
	public interface MetaProperties {
		public final static String ALTERNATE_SCRIPT = "alternate-script";
		public final static String COVER = "cover";
		public final static String DISPLAY_SEQ = "display-seq";
		public static final String FILE_AS = "file-as";
		public static final String GROUP_POSITION = "group-position";
		public static final String IDENTIFIER_TYPE = "identifier-type";
		public static final String LAYOUT = "layout";
		public static final String ORIENTATION = "orientation";
		public static final String META_AUTH = "meta-auth";
		public static final String ROLE = "role";
		public static final String SPREAD = "spread";
		public static final String TITLE_TYPE = "title-type";
	}
	
	public interface LinkProperties {
		
	}
	
	/**
	 * Tokens found in a manifest item's space-separated properties attribute; NAV marks the
	 * navigation document and COVER_IMAGE the cover image.
	 */
	public interface ItemProperties {

		public final static String COVER_IMAGE = "cover-image";
		public final static String MATHML = "mathml";
		public final static String NAV = "nav";
		public final static String REMOTE_RESOURCE = "remote-resources";
		public final static String SCRIPTED = "scripted";
		public final static String SVG = "svg";
		public final static String SWITCH = "switch";

	}

	/**
	 * The page-spread tokens are the same strings Rendition.parsePageSpreadProperty searches for.
	 */
	public interface ItemrefProperties {

		public final static String RENDITION_PREFIX = "rendition";
		public final static String PAGE_SPREAD_LEFT = "page-spread-left";
		public final static String PAGE_SPREAD_RIGHT = "page-spread-right";
		public final static String PAGE_SPREAD_CENTER = "page-spread-center";
		
	}

	/**
	 * Values of the event attribute on dc:date in OPF 2 packages, read through
	 * DcmesElement.getEvent.
	 */
	public interface Opf2Attribute {
		
		public final static String CREATION = "creation";
		public final static String MODIFICATION = "modification";
		public final static String PUBLICATION = "publication";
	}
	
	// EPUB3
	public interface Dcterms {

		/**
		 * Includes the prefix, as written in a meta property attribute for the last-modified date.
		 */
		public final static String MODIFIED = "dcterms:modified";

	}
	
	public interface RenditionValues {
		
		/**
		 * Lowercase strings that Rendition's parse methods match exactly.
		 */
		public final static String REFLOWABLE = "reflowable";
		
		public final static String PRE_PAGINATED = "pre-paginated";
		
		public final static String PORTRAIT = "portrait";
		
		public final static String LANDSCAPE = "landscape";
		
		public final static String AUTO = "auto";
		
		public final static String NONE = "none";
		
		public final static String BOTH = "both";

	}
	
	/**
	 * Relator code for an author, used as a creator's role value.
	 */
	public interface MarcRelators {
		public final static String AUT = "aut";
	}
	
	/**
	 * Values of the title-type meta property that refines a dc:title.
	 */
	public interface TitleTypeValues {
		public final static String MAIN = "main";
		public final static String SUBTITLE = "subtitle";
		public final static String COLLECTION = "collection";
		public final static String EDITION = "edition";
		public final static String EXPANDED = "expanded";
		public final static String SHORT = "short";
	}
}
