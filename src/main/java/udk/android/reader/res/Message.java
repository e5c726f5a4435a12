/*
 * Holds the reader's user-facing texts as public static fields that are not final, so an
 * application can replace any of them, for example with a translation. The values here are English
 * defaults.
 */
package udk.android.reader.res;

/**
 * The texts the reader shows (annotation type names, prompts, errors).
 */
public class Message {

	/**
	 * Each field is read at the moment a text is shown, so a replacement affects texts shown after
	 * it and not ones already on screen.
	 */
	public static String AUTHOR = "Author";
	public static String BOOKMARK_IS_ADDED = "Bookmark added.";
	public static String BOOKMARK_IS_DELETED = "Bookmark deleted.";
	public static String CANCEL = "Cancel";
	public static String CHOOSE_COLOR = "Choose a colour";
	public static String CONFIRM = "OK";
	public static String DELETE = "Delete";
	/**
	 * The ERROR_DRM and ERROR_OPEN texts are fixed sentences with no slot for a file name or date,
	 * so any such detail has to be shown apart from them.
	 */
	public static String ERROR_DRM_OPENCOUNT_EXCEED = "This document cannot be opened any more times.";
	public static String ERROR_DRM_TIMEBOMB_EXPIRATION_DATE_EXCEEDED = "This document has expired.";
	public static String ERROR_DRM_TIMEBOMB_FORMAT_IS_WRONG = "The expiry date of this document is not valid.";
	public static String ERROR_OPEN_ENCRYPTED_FILE = "This document is encrypted.";
	public static String ERROR_OPEN_WRONG_FORMAT_OR_DAMAGED_FILE = "This file is not a PDF or is damaged.";
	public static String ERROR_OPEN_WRONG_PATH = "The file cannot be found.";
	public static String FREEHAND = "Freehand";
	public static String HEAD_TYPE_CIRCLE = "Circle";
	/**
	 * HEAD_TYPE_NONE and NONE hold the same text but are separate fields, so replacing one leaves
	 * the other unchanged.
	 */
	public static String HEAD_TYPE_NONE = "None";
	public static String HEAD_TYPE_OPEN_ARROW = "Open arrow";
	public static String HEAD_TYPE_SQUARE = "Square";
	public static String HIGHLIGHT = "Highlight";
	public static String LINE = "Line";
	public static String NONE = "None";
	public static String NO_APPLICATION_TO_OPEN_THE_FILE = "No app can open this file.";
	public static String NOTE = "Note";
	public static String NO_AUTHOR = "(no author)";
	public static String NO_SUBJECT = "(no subject)";
	public static String OPEN_THE_ATTACHED_FILE_ONLY_IF_YOU_ARE_SURE_IT_IS_SAFE = "Open the attached file only if you are sure it is safe.";
	public static String OVAL = "Oval";
	public static String PLEASE_INPUT_CONTENTS = "Please enter the contents.";
	public static String PLEASE_INPUT_DESCRIPTION = "Please enter a description.";
	public static String PLEASE_INPUT_PAGE_TO_GO = "Please enter the page to go to.";
	public static String PREVIEW = "Preview";
	public static String PROCESSING = "Processing...";
	public static String RECTANGLE = "Rectangle";
	public static String REDACT = "Redact";
	public static String REPLY = "Reply";
	/**
	 * Ends with a colon and no trailing space.
	 */
	public static String SAVED = "Saved:";
	public static String SAVE_AS = "Save as";
	public static String SAVE_FAILED = "The file could not be saved.";
	public static String SEARCHED = "Found";
	public static String SEARCHING = "Searching...";
	public static String SEARCH_DONE = "Search done";
	public static String STAMP = "Stamp";
	public static String STRIKEOUT = "Strikeout";
	public static String TEXT_BOX = "Text box";
	public static String TYPE_WRITER = "Typewriter";
	public static String UNDERLINE = "Underline";
	public static String WOULDYOU_DELETE_THIS_ANNOTATION = "Would you delete this annotation?";
	public static String WOULDYOU_DELETE_THIS_ATTACHED_FILE = "Would you delete this attached file?";
}
