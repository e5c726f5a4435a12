/*
 * Holds a quiz sticker's drag-and-drop and animation settings through plain accessors, and runs
 * the drag itself. onDragMove replaces the position adjustment as the finger moves, and onDragEnd
 * either marks the drop complete or clears that adjustment. reset clears both and sets visibility
 * again. onDragEnd treats any non-null box as accepted, so the box's addDragComplete has to
 * approve the drop before that box is passed in. The animation type is tested by
 * isAnimationDefined and isFrameDefined, and only drag objects report an adjustable position.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import udk.android.reader.pdf.PDF;

/**
 * A sticker stamp of an edupdf quiz: an image the reader drags onto the drop box whose
 * drag-and-drop id is its target, with the animation it plays on success or failure.
 */
public class StickerAnnotation extends ImageAnnotation {

	/**
	 * Only when true does isPositionAdjustable report the sticker as movable.
	 */
	private boolean quizDragndropDragObj;
	private String quizDragndropSourceId;
	/**
	 * SquareAnnotation.addDragComplete matches this exactly against a box's drag-and-drop id, and
	 * null matches no box. Changing it after a drop leaves the sticker in that box's list.
	 */
	private String quizDragndropTargetId;
	private String quizDragndropPathId;
	private boolean quizDragndropRotatable;
	private int quizDragndropDirection;
	private boolean quizDragndropFlipX;
	private boolean quizDragndropFlipY;
	private float quizDragndropScale;
	private int quizDragndropAlpha;
	private int quizDragndropSuccessAnimationRef;
	private int quizDragndropFailureAnimationRef;
	private boolean quizDragndropPathDraw;
	private int quizDragndropPathWidth;
	private int quizDragndropPathColor;
	/**
	 * Compared by equality with the ANIMATION_TYPE_ constants; the default 0 equals
	 * ANIMATION_TYPE_NONE.
	 */
	private int quizDragndropAnimationType;
	/**
	 * Offset from the sticker's centre, in the same units as area(1), which
	 * getHotspotPercentValueForQuizDragging turns into a share; null means the centre. The PointF
	 * is kept as given, not copied.
	 */
	private PointF quizDragndropHotspot;
	private int quizDragndropAnimationAutoplay;
	private int quizDragndropAnimationAutoReset;
	private boolean quizDragndropAnimationOneway;
	private int quizDragndropAnimationFrames;
	private int quizDragndropAnimationDelay;
	private int quizDragndropAnimationRepeat;
	/**
	 * Read by reset, where it decides visibility, so setting it changes nothing until the next
	 * reset.
	 */
	private boolean quizDragndropAnimationInitialHidden;
	private boolean quizDragndropAnimationFinalHidden;
	private int quizDragndropAnimationStartScale;
	private int quizDragndropAnimationEndScale;
	private int quizDragndropAnimationStartRotate;
	private int quizDragndropAnimationEndRotate;
	private int quizDragndropAnimationStartAlpha;
	private int quizDragndropAnimationEndAlpha;
	private int quizDragndropPlayAnimationObjectRef;
	private int quizDragndropCompleteAnimationObjectRef;
	private boolean quizDragndropAnimationUsePath;
	private PointF quizDragndropAnimationStartPosition;
	private PointF quizDragndropAnimationEndPosition;

	/** Animation types: none, a move/scale/rotate/alpha motion, a strip of frames. */
	public static final int ANIMATION_TYPE_NONE = 0;
	public static final int ANIMATION_TYPE_MOTION = 1;
	public static final int ANIMATION_TYPE_FRAME = 2;

	/**
	 * onDragEnd sets this on a drop into a box, and only reset clears it, so a later drag or a
	 * drop onto no box leaves it true.
	 */
	private boolean quizDropComplete;

	public StickerAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	/**
	 * True only for ANIMATION_TYPE_MOTION; frame strips are tested by isFrameDefined, and the two
	 * never hold together.
	 */
	public boolean isAnimationDefined() {
		return getQuizDragndropAnimationType() == ANIMATION_TYPE_MOTION;
	}

	public boolean isFrameDefined() {
		return getQuizDragndropAnimationType() == ANIMATION_TYPE_FRAME;
	}

	public boolean isQuizDropComplete() {
		return quizDropComplete;
	}

	/** Follows the finger: the position adjustment is the drag offset at zoom 1. */
	public void onDragMove(float zoom, PointF offset) {
		// Dividing by zoom keeps the stored adjustment the same at every zoom: an offset of (30,
		// -15) at zoom 1.5 stores (20, -10). The adjustment is replaced, not added to, so offset
		// must be measured from where the drag began. A zoom of 0 gives infinite or NaN values
		// rather than an exception.
		setPositionXAdj(offset.x / zoom);
		setPositionYAdj(offset.y / zoom);
	}

	/** Dropped on a box that took it (done), or nowhere (back to the start). */
	public void onDragEnd(SquareAnnotation dropbox) {
		// Any non-null box counts as a completed drop, and nothing here checks its id or capacity.
		// On null only the position adjustment is cleared, so a sticker that completed an earlier
		// drop keeps quizDropComplete true.
		if (dropbox != null) {
			quizDropComplete = true;
		} else {
			resetAdj();
		}
	}

	/**
	 * The hotspot as a share (0..1) of the sticker's size; the centre when none is set.
	 */
	public PointF getHotspotPercentValueForQuizDragging() {
		PointF hotspot = getQuizDragndropHotspot();
		RectF area = area(1);
		// Falls back to the centre when there is no hotspot or no area, or when either side is
		// zero, since the division below would then give infinity or NaN.
		if (hotspot == null || area == null || area.width() == 0 || area.height() == 0) {
			return new PointF(0.5f, 0.5f);
		}
		// For example, a sticker 200 wide and 100 high with hotspot (50, -25) gives (0.5 + 0.25,
		// 0.5 - 0.25) = (0.75, 0.25). Nothing clamps the result, so a hotspot more than half the
		// size away from the centre gives a share below 0 or above 1.
		return new PointF(0.5f + hotspot.x / area.width(), 0.5f + hotspot.y / area.height());
	}

	/** Back to the start: not dropped, not moved, shown unless it starts hidden. */
	public void reset() {
		// Unlike onDragEnd with null, reset also clears the completed flag and sets visibility, so
		// the sticker again counts as not dropped.
		quizDropComplete = false;
		resetAdj();
		// Overwrites any visibility set since loading: a sticker that starts hidden is hidden
		// again, and any other is shown.
		setVisible(!isQuizDragndropAnimationInitialHidden());
	}

	@Override
	public boolean isPositionAdjustable() {
		// Ties adjustability to the drag-object flag alone, overriding the inherited answer;
		// stickers without that flag report a fixed position.
		return isQuizDragndropDragObj();
	}

	public boolean isQuizDragndropDragObj() {
		return quizDragndropDragObj;
	}

	/**
	 * isPositionAdjustable reads the field directly, so a change here takes effect at the very
	 * next check, even in the middle of a drag.
	 */
	public void setQuizDragndropDragObj(boolean quizDragndropDragObj) {
		this.quizDragndropDragObj = quizDragndropDragObj;
	}

	public String getQuizDragndropSourceId() {
		return quizDragndropSourceId;
	}

	public void setQuizDragndropSourceId(String quizDragndropSourceId) {
		this.quizDragndropSourceId = quizDragndropSourceId;
	}

	public String getQuizDragndropTargetId() {
		return quizDragndropTargetId;
	}

	public void setQuizDragndropTargetId(String quizDragndropTargetId) {
		this.quizDragndropTargetId = quizDragndropTargetId;
	}

	public String getQuizDragndropPathId() {
		return quizDragndropPathId;
	}

	public void setQuizDragndropPathId(String quizDragndropPathId) {
		this.quizDragndropPathId = quizDragndropPathId;
	}

	public boolean isQuizDragndropRotatable() {
		return quizDragndropRotatable;
	}

	public void setQuizDragndropRotatable(boolean quizDragndropRotatable) {
		this.quizDragndropRotatable = quizDragndropRotatable;
	}

	public int getQuizDragndropDirection() {
		return quizDragndropDirection;
	}

	public void setQuizDragndropDirection(int quizDragndropDirection) {
		this.quizDragndropDirection = quizDragndropDirection;
	}

	public boolean isQuizDragndropFlipX() {
		return quizDragndropFlipX;
	}

	public void setQuizDragndropFlipX(boolean quizDragndropFlipX) {
		this.quizDragndropFlipX = quizDragndropFlipX;
	}

	public boolean isQuizDragndropFlipY() {
		return quizDragndropFlipY;
	}

	public void setQuizDragndropFlipY(boolean quizDragndropFlipY) {
		this.quizDragndropFlipY = quizDragndropFlipY;
	}

	public float getQuizDragndropScale() {
		return quizDragndropScale;
	}

	public void setQuizDragndropScale(float quizDragndropScale) {
		this.quizDragndropScale = quizDragndropScale;
	}

	public int getQuizDragndropAlpha() {
		return quizDragndropAlpha;
	}

	public void setQuizDragndropAlpha(int quizDragndropAlpha) {
		this.quizDragndropAlpha = quizDragndropAlpha;
	}

	public int getQuizDragndropSuccessAnimationRef() {
		return quizDragndropSuccessAnimationRef;
	}

	public void setQuizDragndropSuccessAnimationRef(int quizDragndropSuccessAnimationRef) {
		this.quizDragndropSuccessAnimationRef = quizDragndropSuccessAnimationRef;
	}

	public int getQuizDragndropFailureAnimationRef() {
		return quizDragndropFailureAnimationRef;
	}

	public void setQuizDragndropFailureAnimationRef(int quizDragndropFailureAnimationRef) {
		this.quizDragndropFailureAnimationRef = quizDragndropFailureAnimationRef;
	}

	public boolean isQuizDragndropPathDraw() {
		return quizDragndropPathDraw;
	}

	public void setQuizDragndropPathDraw(boolean quizDragndropPathDraw) {
		this.quizDragndropPathDraw = quizDragndropPathDraw;
	}

	public int getQuizDragndropPathWidth() {
		return quizDragndropPathWidth;
	}

	public void setQuizDragndropPathWidth(int quizDragndropPathWidth) {
		this.quizDragndropPathWidth = quizDragndropPathWidth;
	}

	public int getQuizDragndropPathColor() {
		return quizDragndropPathColor;
	}

	public void setQuizDragndropPathColor(int quizDragndropPathColor) {
		this.quizDragndropPathColor = quizDragndropPathColor;
	}

	public int getQuizDragndropAnimationType() {
		return quizDragndropAnimationType;
	}

	/**
	 * Stores any int unchecked, so a value outside the three constants, such as 5, is kept and
	 * matches neither isAnimationDefined nor isFrameDefined.
	 */
	public void setQuizDragndropAnimationType(int quizDragndropAnimationType) {
		this.quizDragndropAnimationType = quizDragndropAnimationType;
	}

	public PointF getQuizDragndropHotspot() {
		return quizDragndropHotspot;
	}

	public void setQuizDragndropHotspot(PointF quizDragndropHotspot) {
		this.quizDragndropHotspot = quizDragndropHotspot;
	}

	public int getQuizDragndropAnimationAutoplay() {
		return quizDragndropAnimationAutoplay;
	}

	public void setQuizDragndropAnimationAutoplay(int quizDragndropAnimationAutoplay) {
		this.quizDragndropAnimationAutoplay = quizDragndropAnimationAutoplay;
	}

	public int getQuizDragndropAnimationAutoReset() {
		return quizDragndropAnimationAutoReset;
	}

	public void setQuizDragndropAnimationAutoReset(int quizDragndropAnimationAutoReset) {
		this.quizDragndropAnimationAutoReset = quizDragndropAnimationAutoReset;
	}

	public boolean isQuizDragndropAnimationOneway() {
		return quizDragndropAnimationOneway;
	}

	public void setQuizDragndropAnimationOneway(boolean quizDragndropAnimationOneway) {
		this.quizDragndropAnimationOneway = quizDragndropAnimationOneway;
	}

	public int getQuizDragndropAnimationFrames() {
		return quizDragndropAnimationFrames;
	}

	public void setQuizDragndropAnimationFrames(int quizDragndropAnimationFrames) {
		this.quizDragndropAnimationFrames = quizDragndropAnimationFrames;
	}

	public int getQuizDragndropAnimationDelay() {
		return quizDragndropAnimationDelay;
	}

	public void setQuizDragndropAnimationDelay(int quizDragndropAnimationDelay) {
		this.quizDragndropAnimationDelay = quizDragndropAnimationDelay;
	}

	public int getQuizDragndropAnimationRepeat() {
		return quizDragndropAnimationRepeat;
	}

	public void setQuizDragndropAnimationRepeat(int quizDragndropAnimationRepeat) {
		this.quizDragndropAnimationRepeat = quizDragndropAnimationRepeat;
	}

	public boolean isQuizDragndropAnimationInitialHidden() {
		return quizDragndropAnimationInitialHidden;
	}

	public void setQuizDragndropAnimationInitialHidden(boolean quizDragndropAnimationInitialHidden) {
		this.quizDragndropAnimationInitialHidden = quizDragndropAnimationInitialHidden;
	}

	public boolean isQuizDragndropAnimationFinalHidden() {
		return quizDragndropAnimationFinalHidden;
	}

	public void setQuizDragndropAnimationFinalHidden(boolean quizDragndropAnimationFinalHidden) {
		this.quizDragndropAnimationFinalHidden = quizDragndropAnimationFinalHidden;
	}

	public int getQuizDragndropAnimationStartScale() {
		return quizDragndropAnimationStartScale;
	}

	public void setQuizDragndropAnimationStartScale(int quizDragndropAnimationStartScale) {
		this.quizDragndropAnimationStartScale = quizDragndropAnimationStartScale;
	}

	public int getQuizDragndropAnimationEndScale() {
		return quizDragndropAnimationEndScale;
	}

	public void setQuizDragndropAnimationEndScale(int quizDragndropAnimationEndScale) {
		this.quizDragndropAnimationEndScale = quizDragndropAnimationEndScale;
	}

	public int getQuizDragndropAnimationStartRotate() {
		return quizDragndropAnimationStartRotate;
	}

	public void setQuizDragndropAnimationStartRotate(int quizDragndropAnimationStartRotate) {
		this.quizDragndropAnimationStartRotate = quizDragndropAnimationStartRotate;
	}

	public int getQuizDragndropAnimationEndRotate() {
		return quizDragndropAnimationEndRotate;
	}

	public void setQuizDragndropAnimationEndRotate(int quizDragndropAnimationEndRotate) {
		this.quizDragndropAnimationEndRotate = quizDragndropAnimationEndRotate;
	}

	public int getQuizDragndropAnimationStartAlpha() {
		return quizDragndropAnimationStartAlpha;
	}

	public void setQuizDragndropAnimationStartAlpha(int quizDragndropAnimationStartAlpha) {
		this.quizDragndropAnimationStartAlpha = quizDragndropAnimationStartAlpha;
	}

	public int getQuizDragndropAnimationEndAlpha() {
		return quizDragndropAnimationEndAlpha;
	}

	public void setQuizDragndropAnimationEndAlpha(int quizDragndropAnimationEndAlpha) {
		this.quizDragndropAnimationEndAlpha = quizDragndropAnimationEndAlpha;
	}

	public int getQuizDragndropPlayAnimationObjectRef() {
		return quizDragndropPlayAnimationObjectRef;
	}

	public void setQuizDragndropPlayAnimationObjectRef(int quizDragndropPlayAnimationObjectRef) {
		this.quizDragndropPlayAnimationObjectRef = quizDragndropPlayAnimationObjectRef;
	}

	public int getQuizDragndropCompleteAnimationObjectRef() {
		return quizDragndropCompleteAnimationObjectRef;
	}

	public void setQuizDragndropCompleteAnimationObjectRef(int quizDragndropCompleteAnimationObjectRef) {
		this.quizDragndropCompleteAnimationObjectRef = quizDragndropCompleteAnimationObjectRef;
	}

	public boolean isQuizDragndropAnimationUsePath() {
		return quizDragndropAnimationUsePath;
	}

	public void setQuizDragndropAnimationUsePath(boolean quizDragndropAnimationUsePath) {
		this.quizDragndropAnimationUsePath = quizDragndropAnimationUsePath;
	}

	public PointF getQuizDragndropAnimationStartPosition() {
		return quizDragndropAnimationStartPosition;
	}

	/**
	 * Keeps the given PointF object itself, not a copy, so later changes to that object move the
	 * stored start position too.
	 */
	public void setQuizDragndropAnimationStartPosition(PointF quizDragndropAnimationStartPosition) {
		this.quizDragndropAnimationStartPosition = quizDragndropAnimationStartPosition;
	}

	public PointF getQuizDragndropAnimationEndPosition() {
		return quizDragndropAnimationEndPosition;
	}

	/**
	 * As with the start position, the PointF is kept as given rather than copied.
	 */
	public void setQuizDragndropAnimationEndPosition(PointF quizDragndropAnimationEndPosition) {
		this.quizDragndropAnimationEndPosition = quizDragndropAnimationEndPosition;
	}
}
