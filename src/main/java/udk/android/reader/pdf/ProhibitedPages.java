package udk.android.reader.pdf;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.HashSet;
import java.util.Set;

/**
 * Pages a reader may not see (e.g. outside a preview): they are drawn blank with a notice text
 * in the middle, and give no text.
 */
public class ProhibitedPages {

	private Set<Integer> pages = new HashSet<Integer>();
	private String text;
	private Paint textPaint;
	private Rect textBounds = new Rect();

	/**
	 * Neither pages nor text may be null: both are read here.
	 */
	public ProhibitedPages(int[] pages, String text, float textSize) {
		// A page given twice is kept once.
		for (int page : pages) {
			this.pages.add(page);
		}
		this.text = text;
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(textSize);
		// Measured once, with the text size given here.
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
	}

	public boolean isProhibited(int page) {
		return pages.contains(page);
	}

	public String getText() {
		return text;
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	/** The size of the notice text in the text paint. */
	public Rect getTextBounds() {
		return textBounds;
	}
}
