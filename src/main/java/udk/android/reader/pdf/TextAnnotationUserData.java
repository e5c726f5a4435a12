package udk.android.reader.pdf;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * What an application adds to a note (kept in the note as EX_ values): its own icon by name and
 * size, a link, and an image. In XFDF each value is written as text with its type ("string",
 * "int" or "image", an image being base64 PNG).
 */
public class TextAnnotationUserData {

	/** Gives the bitmap of a note's own icon name; <code>null</code> when it has none. */
	public interface ExNoteIconFactory {
		Bitmap getNoteIcon(String icon);
	}

	public String exIcon;
	public int exIconWidth;
	public int exIconHeight;
	public String exURL;
	public Bitmap exImage;

	/** The bitmap as base64 PNG text; <code>null</code> without one. */
	public static String convertBitmapToBase64String(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless; the quality of 100 is ignored for it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		// NO_WRAP keeps the text on one line, with no line breaks in the XFDF value.
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * The value of XFDF text of the type: an Integer for "int", the text itself for "string" and
	 * "image"; <code>null</code> for an unknown type or text that does not read.
	 */
	public static Object convertToObjectWithType(String type, String text) {
		if (text == null) {
			return null;
		}
		if ("int".equals(type)) {
			try {
				// Spaces around the number are allowed: " 12 " gives 12, "12px" gives null.
				return Integer.valueOf(text.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if ("string".equals(type) || "image".equals(type)) {
			// An image stays as its base64 text; it is not decoded to a bitmap here.
			return text;
		}
		return null;
	}

	/** The value as XFDF text; <code>null</code> for a type that has no text form. */
	public static String convertToStringWithType(Object value) {
		// Any other type, e.g. a Long, gives null.
		if (value instanceof String || value instanceof Integer) {
			return value.toString();
		}
		if (value instanceof Bitmap) {
			return convertBitmapToBase64String((Bitmap) value);
		}
		return null;
	}
}
