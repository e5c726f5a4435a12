/*
 * Holds the state of one page annotation and turns its page-point rectangle into screen geometry.
 * baseArea maps pgPts through pdf.devPts at a zoom; area, hitTest, hitDistance, getPathPoints and
 * hitTestTransformCursor all build on area, so a subclass can change the whole geometry by
 * overriding area. Moving, scaling, inner colour, border options and the top layer are all off
 * here, and subclasses switch them on by overriding the matching boolean methods. Colours are
 * packed ARGB ints with 0..1 double views. A move or scale is held as a pending adjustment until
 * resetAdj, and exportToXFDF writes the attributes every subtype shares.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.Action;
import udk.android.util.DrawUtil;

/**
 * An annotation of a page: its rectangle in page points (pgPts: x1, y1, x2, y2), its identity in
 * the document (reference number, NM), colours, border and the user's move/scale adjustment not
 * yet written back. Drawing is left to the engine unless a subclass draws itself.
 */
public abstract class Annotation {

	/** What a touch on a selected annotation grabs. */
	public enum TransformingType {
		/**
		 * The SCALE_ values name a handle by column (left, center, right), then by row (top,
		 * middle, bottom). hitTestTransformCursor in this class returns only MOVE, a SCALE_ value
		 * or null.
		 */
		MOVE, ROTATION,
		SCALE_LEFT_TOP, SCALE_LEFT_MIDDLE, SCALE_LEFT_BOTTOM,
		SCALE_CENTER_TOP, SCALE_CENTER_BOTTOM,
		SCALE_RIGHT_TOP, SCALE_RIGHT_MIDDLE, SCALE_RIGHT_BOTTOM,
		START_HEAD, END_HEAD
	}

	/** Half size of a transform handle, in screen pixels. */
	private static final float CORNER_SIZE = 20f;

	/**
	 * Every page-to-screen mapping and every action lookup of this annotation goes through this
	 * document.
	 */
	private PDF pdf;
	private int page;
	/**
	 * Two corners x1, y1, x2, y2 in page points, in either order; code that reads them takes min
	 * and max. The caller's array is kept as given, not copied.
	 */
	private double[] pgPts;
	/**
	 * Action.fromAnnotation finds this annotation in the engine by this number through
	 * pdf.annotFindAnnot.
	 */
	private int refNo;
	/**
	 * Written as the XFDF name attribute when set, and appended in toString.
	 */
	private String nm;
	private String author;
	private String subject;
	private String contents;
	private String creationDate;
	/**
	 * Written as the XFDF date attribute when set.
	 */
	private String m;
	private String hint;
	private String apperanceName;
	private String replaceIndex;
	private int initialHidden;
	/**
	 * Exported as XFDF flags: "print" when true, "hidden" when false.
	 */
	private boolean visible = true;
	private boolean noZoom;
	private boolean locked;
	private boolean readonly;
	private boolean detailLookuped;
	private boolean screenTogglePoster;
	private boolean bitmapLookupTimePredraw;

	/**
	 * Defaults to opaque black. Only its RGB part goes into the XFDF color; its alpha becomes
	 * opacity.
	 */
	private int argb = Color.BLACK;
	private int innerArgb = Color.TRANSPARENT;
	/**
	 * Kept apart from innerArgb, which defaults to transparent.
	 */
	private boolean hasInnerArgb;
	private int textArgb = Color.BLACK;
	/**
	 * Read only to colour the paint that getPaintForHighlight builds.
	 */
	private int highlightColor = LibConfiguration.COLOR_32_FORMFIELD;
	private float borderWidth = 1;
	private int borderStyle;
	private boolean borderHairline;
	private float fontSize;

	/**
	 * Pending offset and scale of a move or resize. An offset of 0 and a scale of 1 mean no
	 * change, and resetAdj restores those values.
	 */
	private float positionXAdj;
	private float positionYAdj;
	private float scaleXAdj = 1;
	private float scaleYAdj = 1;

	/**
	 * Free keyed values; getUserDataList hands out this same map.
	 */
	private Map<String, Object> userData = new HashMap<String, Object>();
	/**
	 * Created lazily by getPaintForHighlight, and kept in step by setHighlightColor once it
	 * exists.
	 */
	private Paint paintForHighlight;

	// quiz toggle layer (edupdf)
	private boolean quizToggleLayerKnowledgeTap;
	private boolean quizToggleLayerClicker;
	private boolean quizToggleLayerWordBlock;
	private boolean quizToggleLayerGroupIndependent;
	private boolean quizToggleLayerInitialHidden;
	private boolean quizToggleLayerInitialOpen;
	private boolean quizToggleLayerOnState;
	private boolean quizToggleLayerModal;
	private boolean quizToggleLayerDisabled;
	private String quizToggleLayerGroupName;
	private String quizToggleLayerGroupType;
	private int quizToggleLayerAnimation;
	private int quizToggleLayerCompleteAnimation;
	private int quizToggleLayerResetGroup;
	private boolean quizTTSTarget;

	/**
	 * pgPts is stored by reference, so later writes by the caller into that array move the
	 * annotation.
	 */
	public Annotation(PDF pdf, int page, double[] pgPts) {
		this.pdf = pdf;
		this.page = page;
		this.pgPts = pgPts;
	}

	public PDF getPdf() {
		return pdf;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Returns the stored array itself, so writing into it changes the area without going through
	 * setPgPts.
	 */
	public double[] getPgPts() {
		return pgPts;
	}

	public void setPgPts(double[] pgPts) {
		this.pgPts = pgPts;
	}

	/**
	 * The action of this annotation under key ("A", or an additional-action key such as "D"); null
	 * takes the main action "A". Dispose it after use; <code>null</code> when there is none.
	 */
	public Action getAction(String key) {
		// A null key falls back to "A". The returned Action holds an engine handle until its
		// dispose is called.
		return Action.fromAnnotation(pdf, this, key == null ? "A" : key);
	}

	/** The PDF subtype name, e.g. "Square". */
	public abstract String getTypeName();

	/** The type name as shown to the user. */
	public String getDisplayedTypeName() {
		return getTypeName();
	}

	/**
	 * The rectangle of pgPts on the page drawn at zoom, in screen pixels; <code>null</code> with
	 * no page points.
	 */
	public RectF baseArea(float zoom) {
		// With fewer than four values there is no area. The area-based methods then give false, an
		// empty list or null.
		if (pgPts == null || pgPts.length < 4) {
			return null;
		}
		// devPts maps both corners to screen pixels at zoom, and min and max keep the RectF
		// upright whichever corner comes first. For example, device points (300, 40) and (100,
		// 200) give left 100, top 40, right 300, bottom 200.
		int[] dp = pdf.devPts(page, zoom, new double[] { pgPts[0], pgPts[1], pgPts[2], pgPts[3] });
		return new RectF(Math.min(dp[0], dp[2]), Math.min(dp[1], dp[3]), Math.max(dp[0], dp[2]), Math.max(dp[1], dp[3]));
	}

	/**
	 * Subclasses may override this. hitTest, hitDistance, getPathPoints and hitTestTransformCursor
	 * all read area, so an override changes them together.
	 */
	public RectF area(float zoom) {
		return baseArea(zoom);
	}

	/** Drawn by the engine into the page bitmap unless a subclass draws itself. */
	public void draw(Canvas canvas, float zoom) {
	}

	/**
	 * True here, matching the empty draw above.
	 */
	public boolean isDelegatedDraw() {
		return true;
	}

	public boolean hitTest(float x, float y, float zoom) {
		RectF area = area(zoom);
		return area != null && area.contains(x, y);
	}

	/** A touch within the clear tolerance of the area. */
	public boolean hitDistance(float zoom, PointF pt, List<PointF> location) {
		RectF area = area(zoom);
		// The tolerance is multiplied by zoom, so the touch margin grows as the page is zoomed in.
		return area != null && DrawUtil.expand(area, LibConfiguration.ANNOTATION_CLEAR_TOLERANCE * zoom).contains(pt.x, pt.y);
	}

	/** The corners of the area, clockwise from the top-left. */
	public List<PointF> getPathPoints(float zoom) {
		List<PointF> points = new ArrayList<PointF>();
		RectF r = area(zoom);
		if (r != null) {
			points.add(new PointF(r.left, r.top));
			points.add(new PointF(r.right, r.top));
			points.add(new PointF(r.right, r.bottom));
			points.add(new PointF(r.left, r.bottom));
		}
		return points;
	}

	public float getCornerSize() {
		return CORNER_SIZE;
	}

	/**
	 * The handle under the point: a corner or edge middle when scalable, the body when movable,
	 * <code>null</code> when locked or missed.
	 */
	public TransformingType hitTestTransformCursor(PointF point, float zoom) {
		// A locked annotation grabs nothing, not even MOVE.
		if (isLocked()) {
			return null;
		}
		RectF r = area(zoom);
		if (r == null) {
			return null;
		}
		// c is a half size, so each handle is a square of 2c around its point; with the base
		// CORNER_SIZE that is 40 by 40 pixels.
		float c = getCornerSize();
		if (isScaleAdjustable()) {
			float[] xs = { r.left, r.centerX(), r.right };
			float[] ys = { r.top, r.centerY(), r.bottom };
			// Indexed as [column][row]. The null centre cell leaves the middle of the body to the
			// MOVE test below.
			TransformingType[][] types = {
					{ TransformingType.SCALE_LEFT_TOP, TransformingType.SCALE_LEFT_MIDDLE, TransformingType.SCALE_LEFT_BOTTOM },
					{ TransformingType.SCALE_CENTER_TOP, null, TransformingType.SCALE_CENTER_BOTTOM },
					{ TransformingType.SCALE_RIGHT_TOP, TransformingType.SCALE_RIGHT_MIDDLE, TransformingType.SCALE_RIGHT_BOTTOM } };
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					// Handles are tried column by column, top to bottom, and the first hit wins;
					// this matters when the area is smaller than a handle. For example, with area
					// 100..300 by 50..150 and c 20, a touch at (290, 140) is within 20 of x 300
					// and y 150, so SCALE_RIGHT_BOTTOM is returned.
					if (types[i][j] != null && Math.abs(point.x - xs[i]) <= c && Math.abs(point.y - ys[j]) <= c) {
						return types[i][j];
					}
				}
			}
		}
		// Checked after the handles, so a touch near a corner inside the area scales rather than
		// moves, while a handle hit just outside the area still counts.
		if (isPositionAdjustable() && r.contains(point.x, point.y)) {
			return TransformingType.MOVE;
		}
		return null;
	}

	public boolean isPositionAdjustable() {
		return false;
	}

	public boolean isScaleAdjustable() {
		return false;
	}

	public boolean isRemovable() {
		// Depends only on locked.
		return !locked;
	}

	public boolean isUseTopLayer() {
		return false;
	}

	public boolean isInnerColorUsable() {
		return false;
	}

	public boolean isBorderWidthUsable() {
		return false;
	}

	public boolean isBorderStyleUsable() {
		return false;
	}

	public boolean isBitmapLookupTimePredraw() {
		return bitmapLookupTimePredraw;
	}

	public void setBitmapLookupTimePredraw(boolean bitmapLookupTimePredraw) {
		this.bitmapLookupTimePredraw = bitmapLookupTimePredraw;
	}

	/** The adjustment of a move or scale not yet written back; cleared after it is. */
	public void resetAdj() {
		positionXAdj = 0;
		positionYAdj = 0;
		scaleXAdj = 1;
		scaleYAdj = 1;
	}

	/**
	 * Writes the common XFDF attributes: page (from 0), name, rect, colour, opacity, title,
	 * subject, dates, and the contents as a child element.
	 */
	public void exportToXFDF(AnnotationService annotationService, Element elem) {
		// Pages count from 1 here but are written from 0, so page 3 becomes "2".
		elem.setAttribute("page", String.valueOf(page - 1));
		if (nm != null) {
			elem.setAttribute("name", nm);
		}
		if (pgPts != null && pgPts.length >= 4) {
			// Normalised like baseArea: pgPts {300, 700, 100, 500} become
			// "100.0,500.0,300.0,700.0".
			elem.setAttribute("rect", Math.min(pgPts[0], pgPts[2]) + "," + Math.min(pgPts[1], pgPts[3]) + ","
					+ Math.max(pgPts[0], pgPts[2]) + "," + Math.max(pgPts[1], pgPts[3]));
		}
		// Only the RGB bits go into color; alpha is written separately as opacity. For example,
		// 0x80FF8000 gives "#FF8000" and an opacity of 128/255, about 0.502.
		elem.setAttribute("color", String.format("#%06X", argb & 0xFFFFFF));
		elem.setAttribute("opacity", String.valueOf(getAlphaAsDouble()));
		if (author != null) {
			elem.setAttribute("title", author);
		}
		if (subject != null) {
			elem.setAttribute("subject", subject);
		}
		if (creationDate != null) {
			elem.setAttribute("creationdate", creationDate);
		}
		if (m != null) {
			elem.setAttribute("date", m);
		}
		elem.setAttribute("flags", visible ? "print" : "hidden");
		if (contents != null) {
			Element contentsE = elem.getOwnerDocument().createElement("contents");
			contentsE.setTextContent(contents);
			elem.appendChild(contentsE);
		}
	}

	// colour

	public int getArgb() {
		return argb;
	}

	public void setArgb(int argb) {
		this.argb = argb;
	}

	/** Sets the colour from rgb parts of 0..1 and an opacity of 0..1. */
	public void setArgb(double opacity, double[] rgb) {
		setArgb(toArgb(opacity, rgb));
	}

	static int toArgb(double opacity, double[] rgb) {
		// Alpha is truncated but RGB is rounded: opacity 0.5 with rgb {1, 0, 0.5} gives alpha 127,
		// red 255, green 0 and blue 128.
		return Color.argb((int) (255 * opacity), (int) Math.round(255 * rgb[0]), (int) Math.round(255 * rgb[1]), (int) Math.round(255 * rgb[2]));
	}

	public int getAlpha() {
		return Color.alpha(argb);
	}

	public void setAlpha(int alpha) {
		setArgb(DrawUtil.applyAlpha(argb, alpha));
	}

	public int getRed() {
		return Color.red(argb);
	}

	public int getGreen() {
		return Color.green(argb);
	}

	public int getBlue() {
		return Color.blue(argb);
	}

	public double getAlphaAsDouble() {
		// Ranges over 0..1; for example, alpha 128 gives about 0.502. exportToXFDF writes this
		// value as opacity.
		return getAlpha() / 255.0;
	}

	public double getRedAsDouble() {
		return getRed() / 255.0;
	}

	public double getGreenAsDouble() {
		return getGreen() / 255.0;
	}

	public double getBlueAsDouble() {
		return getBlue() / 255.0;
	}

	public int getInnerArgb() {
		return innerArgb;
	}

	public void setInnerArgb(int innerArgb) {
		this.innerArgb = innerArgb;
	}

	public void setInnerArgb(double opacity, double[] rgb) {
		setInnerArgb(toArgb(opacity, rgb));
	}

	public double getInnerRedAsDouble() {
		return Color.red(innerArgb) / 255.0;
	}

	public double getInnerGreenAsDouble() {
		return Color.green(innerArgb) / 255.0;
	}

	public double getInnerBlueAsDouble() {
		return Color.blue(innerArgb) / 255.0;
	}

	public boolean isHasInnerArgb() {
		return hasInnerArgb;
	}

	public void setHasInnerArgb(boolean hasInnerArgb) {
		this.hasInnerArgb = hasInnerArgb;
	}

	public int getTextArgb() {
		return textArgb;
	}

	public void setTextArgb(int textArgb) {
		this.textArgb = textArgb;
	}

	public void setTextRgb(double[] rgb) {
		// Opacity 1 gives alpha 255, so a text colour set this way is always opaque.
		setTextArgb(toArgb(1, rgb));
	}

	public double getTextRedAsDouble() {
		return Color.red(textArgb) / 255.0;
	}

	public double getTextGreenAsDouble() {
		return Color.green(textArgb) / 255.0;
	}

	public double getTextBlueAsDouble() {
		return Color.blue(textArgb) / 255.0;
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
		// Only a paint that already exists needs updating; otherwise getPaintForHighlight takes
		// the new colour when it builds one.
		if (paintForHighlight != null) {
			paintForHighlight.setColor(highlightColor);
		}
	}

	/** The paint a form widget's highlight is filled with. */
	public Paint getPaintForHighlight() {
		// Built on first use with the highlight colour at that moment; the same Paint is returned
		// afterwards.
		if (paintForHighlight == null) {
			paintForHighlight = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintForHighlight.setColor(highlightColor);
		}
		return paintForHighlight;
	}

	// border, text

	public float getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}

	public int getBorderStyle() {
		return borderStyle;
	}

	public void setBorderStyle(int borderStyle) {
		this.borderStyle = borderStyle;
	}

	public boolean isBorderHairline() {
		return borderHairline;
	}

	public void setBorderHairline(boolean borderHairline) {
		this.borderHairline = borderHairline;
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	// adjustment

	public float getPositionXAdj() {
		return positionXAdj;
	}

	public void setPositionXAdj(float positionXAdj) {
		this.positionXAdj = positionXAdj;
	}

	public float getPositionYAdj() {
		return positionYAdj;
	}

	public void setPositionYAdj(float positionYAdj) {
		this.positionYAdj = positionYAdj;
	}

	public float getScaleXAdj() {
		return scaleXAdj;
	}

	public void setScaleXAdj(float scaleXAdj) {
		this.scaleXAdj = scaleXAdj;
	}

	public float getScaleYAdj() {
		return scaleYAdj;
	}

	public void setScaleYAdj(float scaleYAdj) {
		this.scaleYAdj = scaleYAdj;
	}

	// user data

	public Object getUserData(String key) {
		return userData.get(key);
	}

	public void setUserData(String key, Object value) {
		userData.put(key, value);
	}

	/**
	 * The live map: a put through it has the same effect as setUserData.
	 */
	public Map<String, Object> getUserDataList() {
		return userData;
	}

	// identity and details

	public int getRefNo() {
		return refNo;
	}

	public void setRefNo(int refNo) {
		this.refNo = refNo;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getApperanceName() {
		return apperanceName;
	}

	public void setApperanceName(String apperanceName) {
		this.apperanceName = apperanceName;
	}

	public String getReplaceIndex() {
		return replaceIndex;
	}

	public void setReplaceIndex(String replaceIndex) {
		this.replaceIndex = replaceIndex;
	}

	public int getInitialHidden() {
		return initialHidden;
	}

	public void setiInitialHidden(int initialHidden) {
		this.initialHidden = initialHidden;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isNoZoom() {
		return noZoom;
	}

	public void setNoZoom(boolean noZoom) {
		this.noZoom = noZoom;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isDetailLookuped() {
		return detailLookuped;
	}

	public void setDetailLookuped(boolean detailLookuped) {
		this.detailLookuped = detailLookuped;
	}

	public boolean isScreenTogglePoster() {
		return screenTogglePoster;
	}

	public void setScreenTogglePoster(boolean screenTogglePoster) {
		this.screenTogglePoster = screenTogglePoster;
	}

	// quiz toggle layer

	/** A toggle layer of any of the three kinds. */
	public boolean isQuizToggleLayer() {
		// Only the three kinds count; group, modal, state or initial flags alone do not make a
		// toggle layer.
		return quizToggleLayerKnowledgeTap || quizToggleLayerClicker || quizToggleLayerWordBlock;
	}

	public boolean isQuizToggleLayerKnowledgeTap() {
		return quizToggleLayerKnowledgeTap;
	}

	public void setQuizToggleLayerKnowledgeTap(boolean quizToggleLayerKnowledgeTap) {
		this.quizToggleLayerKnowledgeTap = quizToggleLayerKnowledgeTap;
	}

	public boolean isQuizToggleLayerClicker() {
		return quizToggleLayerClicker;
	}

	public void setQuizToggleLayerClicker(boolean quizToggleLayerClicker) {
		this.quizToggleLayerClicker = quizToggleLayerClicker;
	}

	public boolean isQuizToggleLayerWordBlock() {
		return quizToggleLayerWordBlock;
	}

	public void setQuizToggleLayerWordBlock(boolean quizToggleLayerWordBlock) {
		this.quizToggleLayerWordBlock = quizToggleLayerWordBlock;
	}

	public boolean isQuizToggleLayerGroupIndependent() {
		return quizToggleLayerGroupIndependent;
	}

	public void setQuizToggleLayerGroupIndependent(boolean quizToggleLayerGroupIndependent) {
		this.quizToggleLayerGroupIndependent = quizToggleLayerGroupIndependent;
	}

	public boolean isQuizToggleLayerInitialHidden() {
		return quizToggleLayerInitialHidden;
	}

	public void setQuizToggleLayerInitialHidden(boolean quizToggleLayerInitialHidden) {
		this.quizToggleLayerInitialHidden = quizToggleLayerInitialHidden;
	}

	public boolean isQuizToggleLayerInitialOpen() {
		return quizToggleLayerInitialOpen;
	}

	public void setQuizToggleLayerInitialOpen(boolean quizToggleLayerInitialOpen) {
		this.quizToggleLayerInitialOpen = quizToggleLayerInitialOpen;
	}

	public boolean isQuizToggleLayerOnState() {
		return quizToggleLayerOnState;
	}

	public void setQuizToggleLayerOnState(boolean quizToggleLayerOnState) {
		this.quizToggleLayerOnState = quizToggleLayerOnState;
	}

	public boolean isQuizToggleLayerModal() {
		return quizToggleLayerModal;
	}

	public void setQuizToggleLayerModal(boolean quizToggleLayerModal) {
		this.quizToggleLayerModal = quizToggleLayerModal;
	}

	public boolean isQuizToggleLayerDisabled() {
		return quizToggleLayerDisabled;
	}

	public void setQuizToggleLayerDisabled(boolean quizToggleLayerDisabled) {
		this.quizToggleLayerDisabled = quizToggleLayerDisabled;
	}

	public String getQuizToggleLayerGroupName() {
		return quizToggleLayerGroupName;
	}

	public void setQuizToggleLayerGroupName(String quizToggleLayerGroupName) {
		this.quizToggleLayerGroupName = quizToggleLayerGroupName;
	}

	public String getQuizToggleLayerGroupType() {
		return quizToggleLayerGroupType;
	}

	public void setQuizToggleLayerGroupType(String quizToggleLayerGroupType) {
		this.quizToggleLayerGroupType = quizToggleLayerGroupType;
	}

	public int getQuizToggleLayerAnimation() {
		return quizToggleLayerAnimation;
	}

	public void setQuizToggleLayerAnimation(int quizToggleLayerAnimation) {
		this.quizToggleLayerAnimation = quizToggleLayerAnimation;
	}

	public int getQuizToggleLayerCompleteAnimation() {
		return quizToggleLayerCompleteAnimation;
	}

	public void setQuizToggleLayerCompleteAnimation(int quizToggleLayerCompleteAnimation) {
		this.quizToggleLayerCompleteAnimation = quizToggleLayerCompleteAnimation;
	}

	public int getQuizToggleLayerResetGroup() {
		return quizToggleLayerResetGroup;
	}

	public void setQuizToggleLayerResetGroup(int quizToggleLayerResetGroup) {
		this.quizToggleLayerResetGroup = quizToggleLayerResetGroup;
	}

	public boolean isQuizTTSTarget() {
		return quizTTSTarget;
	}

	public void setQuizTTSTarget(boolean quizTTSTarget) {
		this.quizTTSTarget = quizTTSTarget;
	}

	@Override
	public String toString() {
		// For example, "Square#2:15/a1" for page 2, refNo 15 and nm "a1", or "Square#2:15" when nm
		// is null.
		return getTypeName() + "#" + page + ":" + refNo + (nm == null ? "" : "/" + nm);
	}
}
