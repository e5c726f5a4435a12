package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.format.Formatter;
import udk.android.reader.res.Message;

/**
 * A text box ("FreeText"): its contents drawn in its font size and text colour, aligned by
 * quadding (0 left, 1 centre, 2 right). A text box grows downwards to fit its text.
 */
public class FreeTextAnnotation extends ClosedFigureAnnotation {

	public final static String TYPE = "FreeText";

	/** Single-line text fields keep the default font size instead of fitting it. */
	public static boolean USE_SINGLELINE_DEFAULT_FONTSIZE = false;

	/** Space between the border and the text, at zoom 1. */
	private static final float TEXT_PADDING = 2;

	private int quadding;
	private boolean autoFit;
	private Formatter formatter;
	private QuizDrawingInfo quizDrawingInfo;
	private Paint paintForText;

	public FreeTextAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
		paintForText = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public int getQuadding() {
		return quadding;
	}

	public void setQuadding(int quadding) {
		this.quadding = quadding;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}

	public Formatter getFormatter() {
		return formatter;
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	public boolean hasContentsFormatter() {
		return formatter != null;
	}

	/** The contents as the formatter shows them; the contents as they are without one. */
	public String getFormattedContents() {
		String contents = getContents();
		return formatter == null || contents == null ? contents : formatter.format(contents);
	}

	public boolean isRedTextInFormatteContents() {
		// False without a formatter or without contents.
		return formatter != null && getContents() != null && formatter.isRedText(getContents());
	}

	public QuizDrawingInfo getQuizDrawingInfo() {
		return quizDrawingInfo;
	}

	public void setQuizDrawingInfo(QuizDrawingInfo quizDrawingInfo) {
		this.quizDrawingInfo = quizDrawingInfo;
	}

	/** The paint of the text at zoom 1. */
	public Paint getPaintForText() {
		// This one paint is reset on each call, so its colour and size follow the latest values.
		paintForText.setColor(getTextArgb());
		// A size of 0 or less falls back to 12.
		paintForText.setTextSize(getFontSize() > 0 ? getFontSize() : 12);
		return paintForText;
	}

	public boolean isHorizontalExpandable() {
		return false;
	}

	public boolean isVerticalExpandable() {
		return true;
	}

	public boolean isVerticalExpandableWithEditing() {
		return isVerticalExpandable();
	}

	/** Whether the box may also shrink to its text, not only grow. */
	public boolean isBoundsDecreasableForTextFit() {
		return false;
	}

	public boolean isForceDirectImmediateDrawOnSelected() {
		return false;
	}

	/**
	 * The bounds the text needs at zoom, from the area's top-left corner: the lines of the
	 * (formatted) contents with padding. With available, the box keeps at least its width and
	 * wraps nothing; the width grows only when the box is horizontally expandable.
	 */
	public RectF getTextBounds(float zoom, boolean available) {
		RectF area = area(zoom);
		Paint paint = getPaintForText();
		String text = getFormattedContents();
		// A limit of -1 keeps trailing empty lines, so a closing newline adds a line. No contents
		// still count as one empty line.
		String[] lines = text == null ? new String[] { "" } : text.split("\n", -1);
		float width = 0;
		for (String line : lines) {
			width = Math.max(width, paint.measureText(line));
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float height = lines.length * (fm.descent - fm.ascent);
		width = (width + TEXT_PADDING * 2 + getBorderWidth() * 2) * zoom;
		height = (height + TEXT_PADDING * 2 + getBorderWidth() * 2) * zoom;
		// Only the width is held to the area; the height always comes from the lines.
		if (available && !isHorizontalExpandable()) {
			width = area.width();
		}
		return new RectF(area.left, area.top, area.left + width, area.top + height);
	}

	@Override
	protected void drawFigure(Canvas canvas, RectF rect) {
		super.drawFigure(canvas, rect);
		String text = getFormattedContents();
		if (text == null) {
			return;
		}
		Paint paint = getPaintForText();
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so subtracting it puts the first baseline one ascent below the
		// padding.
		float y = rect.top + TEXT_PADDING + getBorderWidth() - fm.ascent;
		for (String line : text.split("\n", -1)) {
			float w = paint.measureText(line);
			float x = rect.left + TEXT_PADDING + getBorderWidth();
			// Centred lines ignore padding and border; left and right alignment keep both.
			if (quadding == 1) {
				x = rect.centerX() - w / 2;
			} else if (quadding == 2) {
				x = rect.right - TEXT_PADDING - getBorderWidth() - w;
			}
			canvas.drawText(line, x, y, paint);
			y += fm.descent - fm.ascent;
		}
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.TEXT_BOX;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
