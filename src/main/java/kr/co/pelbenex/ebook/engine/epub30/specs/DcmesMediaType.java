package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * String constants for the EPUB core media types, to compare against a manifest item's media type.
 * The values are lower-case, so an exact equals comparison misses differently cased input.
 */
public class DcmesMediaType {
    
	/** 생성가능한 미디어 타입 제약 사항
	 
			EPUB Core Media Types
			
			Type		Names 					Other Recognized Extensions	Pointer to the Specification 
			image/gif	“Graphics Interchange Format” [GIF]	
			image/jpeg	“JPEG JFIF” [JPEG]	.jpeg, .jpg, .jfif
			image/png	“Portable Network Graphics” [PNG]	
			image/svg+xml	“SVG” [SVG11]		.svgz
			application/xhtml+xml	“XHTML” [XHTML]		.xhtml, .htm, .html
			application/pls+xml	“Pronunciation Lexicon Specification” [PLS]	.pls
			application/smil+xml	“SMIL 3.0 Overlay” [SMIL30]	.smil
			application/x-dtbncx+xml	“NCX for EPUB 3” [D13NCX]	.ncx
			application/vnd.ms-opentype	“OpenType fonts” [OPNTYPE], “Open Web Font Format 1.0” [OFF1]	.ttf, .otf
			application/font-woff	“Web Open Font Format” [WOFF]	.woff
			text/css	“Cascading Style Sheets”	.css
			text/javascript	“Text Javascript”	.js
	 */
	
    public static final String CORE_GIF 				= "image/gif";
    public static final String CORE_JPEG 				= "image/jpeg";
    public static final String CORE_PNG 				= "image/png";
    public static final String CORE_SVG 				= "image/svg+xml";
    public static final String CORE_XHTML 				= "application/xhtml+xml";
    public static final String CORE_PLS 				= "application/pls+xml";
    public static final String CORE_MEDIA_OVERLAY 		= "application/smil+xml";
    /**
     * The NCX type keeps its x- prefix. It marks the EPUB 2 style navigation document.
     */
    public static final String CORE_NCX_20 				= "application/x-dtbncx+xml";
    /**
     * One type covers both .ttf and .otf files, as in the table above.
     */
    public static final String CORE_FONT_OPENTYPE 		= "application/vnd.ms-opentype";
    public static final String CORE_FONT_WOFF 			= "application/font-woff";
    public static final String CORE_STYLE_SHEETS 		= "text/css";
    public static final String CORE_SCRIPTS 			= "text/javascript";
    
}
