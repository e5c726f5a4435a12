/*
 * Defines each setting key as a public string constant, so code that writes a setting and code
 * that reads it back use the same key. Each value is its constant's name after GLOBAL_CONFKEY_,
 * lowercased, with underscores turned into dots: GLOBAL_CONFKEY_TTS_LANGUAGE becomes
 * "tts.language". The keys fall into families by their first segment: annotation defaults, toolbar
 * state, signature and text-to-speech. Settings are stored under the string value, so if a value
 * changes, settings already stored under the old key are no longer found.
 */
package udk.android.reader.env;

/**
 * Names of the reader settings kept in the local settings file (LibConfiguration.applyLocalSetting).
 */
public class LibConstant {

	/**
	 * Annotation keys follow, named by property and then tool; the author key has no tool segment,
	 * so it is a single setting for every kind of annotation.
	 */
	public static final String GLOBAL_CONFKEY_ANNOTATION_AUTHOR = "annotation.author";
	/**
	 * Each of the four tools (figure, freehand, polygon, textbox) has its own border width key, so
	 * a width set for one tool does not carry over to the others.
	 */
	public static final String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FIGURE = "annotation.borderwidth.figure";
	public static final String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FREEHAND = "annotation.borderwidth.freehand";
	public static final String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_POLYGON = "annotation.borderwidth.polygon";
	public static final String GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_TEXTBOX = "annotation.borderwidth.textbox";
	/**
	 * Color keys use the same tool names as the border widths. Highlight, note, strikeout and
	 * underline have a color key here but no border width key.
	 */
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE = "annotation.color.figure";
	/**
	 * Figure, polygon and textbox each have an inner color key apart from the outline color, plus
	 * a matching key with an .inner.exists suffix; if one of the pair is renamed, rename the other
	 * with it.
	 */
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER = "annotation.color.figure.inner";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER_EXISTS = "annotation.color.figure.inner.exists";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_FREEHAND = "annotation.color.freehand";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_HIGHLIGHT = "annotation.color.highlight";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_NOTE = "annotation.color.note";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON = "annotation.color.polygon";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER = "annotation.color.polygon.inner";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER_EXISTS = "annotation.color.polygon.inner.exists";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_STRIKEOUT = "annotation.color.strikeout";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX = "annotation.color.textbox";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER = "annotation.color.textbox.inner";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS = "annotation.color.textbox.inner.exists";
	public static final String GLOBAL_CONFKEY_ANNOTATION_COLOR_UNDERLINE = "annotation.color.underline";
	/**
	 * The textbox is the only tool with a font size key.
	 */
	public static final String GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_TEXTBOX = "annotation.fontsize.textbox";
	public static final String GLOBAL_CONFKEY_ANNOTATION_NOTE_NAME = "annotation.note.name";
	/**
	 * This is the only key under the signature segment.
	 */
	public static final String GLOBAL_CONFKEY_SIGNATURE_LAST_USED_CERT_PATH = "signature.last.used.cert.path";
	/**
	 * Toolbar state keys start here. This one is the only toolbar key outside
	 * toolbar.state.enable.
	 */
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ANNOTATION_EXPAND = "toolbar.state.annotation.expand";
	/**
	 * One enable key per toolbar tool follows. Highlight, strikeout and underline also have a
	 * second key, ending in .continuous, beside the plain one.
	 */
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW = "toolbar.state.enable.annotation.arrow";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD = "toolbar.state.enable.annotation.audio.record";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT = "toolbar.state.enable.annotation.fileattachment";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND = "toolbar.state.enable.annotation.freehand";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT = "toolbar.state.enable.annotation.highlight";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS = "toolbar.state.enable.annotation.highlight.continuous";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE = "toolbar.state.enable.annotation.image";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW = "toolbar.state.enable.annotation.image.draw";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW = "toolbar.state.enable.annotation.image.spen.draw";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LINE = "toolbar.state.enable.annotation.line";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LIST = "toolbar.state.enable.annotation.list";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE = "toolbar.state.enable.annotation.note";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL = "toolbar.state.enable.annotation.oval";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE = "toolbar.state.enable.annotation.rectangle";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT = "toolbar.state.enable.annotation.strikeout";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS = "toolbar.state.enable.annotation.strikeout.continuous";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX = "toolbar.state.enable.annotation.textbox";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER = "toolbar.state.enable.annotation.typewriter";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE = "toolbar.state.enable.annotation.underline";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS = "toolbar.state.enable.annotation.underline.continuous";
	/**
	 * Scrap and sign are toolbar enable keys outside the annotation segment.
	 */
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_FREE = "toolbar.state.enable.scrap.free";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED = "toolbar.state.enable.scrap.rightangled";
	public static final String GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SIGN = "toolbar.state.enable.sign";
	/**
	 * This is the only text-to-speech key.
	 */
	public static final String GLOBAL_CONFKEY_TTS_LANGUAGE = "tts.language";
}
