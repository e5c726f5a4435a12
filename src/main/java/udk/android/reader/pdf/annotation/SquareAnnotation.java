/*
 * Keeps a rectangle's two type names and, for quizzes, the settings of a drop box plus the
 * stickers it currently holds. addDragComplete and removeDragComplete are the methods here that
 * change that list, while getDropped hands out the live list itself. The other quiz fields are
 * plain values, stored unchecked by setters and read back by getters.
 */
package udk.android.reader.pdf.annotation;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.res.Message;

/**
 * A rectangle ("Square"). In an edupdf quiz a rectangle can be a drop box that takes up to its
 * capacity of dragged stickers with its drag-and-drop id.
 */
public class SquareAnnotation extends ClosedFigureAnnotation {

	/**
	 * False by default; while false, addDragComplete refuses every sticker whatever its target.
	 */
	private boolean quizDropbox;
	private String quizDragndropId;
	/**
	 * Read by addDragComplete, where any value at or below zero sets no limit.
	 */
	private int quizDropboxCapacity;
	private int quizDragndropCapacity;
	private String quizDropboxFitType;
	private int quizDropboxRotate;
	private String quizDropboxAlign;
	private int quizDragndropAnimationRef;

	public final static String TYPE = "Square";

	/**
	 * Stickers held right now, in the order they were taken, each at most once.
	 */
	private List<StickerAnnotation> dropped = new ArrayList<StickerAnnotation>();

	public SquareAnnotation(PDF pdf, int page, double[] pgPts) {
		super(pdf, page, pgPts);
	}

	/**
	 * Takes a dropped sticker when its target is this box and there is room (capacity 0 means no
	 * limit).
	 */
	public boolean addDragComplete(StickerAnnotation sticker) {
		// A box with a null id takes nothing, and the sticker's target id must equal this id
		// exactly, case included.
		if (!quizDropbox || quizDragndropId == null || !quizDragndropId.equals(sticker.getQuizDragndropTargetId())) {
			return false;
		}
		// With capacity 2 and two stickers held, a third is refused; a negative capacity never
		// triggers this check.
		if (quizDropboxCapacity > 0 && dropped.size() >= quizDropboxCapacity) {
			return false;
		}
		// A repeated drop of a held sticker still returns true without using up room, though when
		// the box is full the check above refuses even that sticker.
		if (!dropped.contains(sticker)) {
			dropped.add(sticker);
		}
		return true;
	}

	/** Lets go of a sticker reset to its start. */
	public void removeDragComplete(StickerAnnotation sticker) {
		// Does nothing when the sticker is not held.
		dropped.remove(sticker);
	}

	/**
	 * The live list rather than a copy, so what a caller adds or removes shows here directly.
	 */
	public List<StickerAnnotation> getDropped() {
		return dropped;
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.RECTANGLE;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}

	public boolean isQuizDropbox() {
		return quizDropbox;
	}

	public void setQuizDropbox(boolean quizDropbox) {
		this.quizDropbox = quizDropbox;
	}

	public String getQuizDragndropId() {
		return quizDragndropId;
	}

	public void setQuizDragndropId(String quizDragndropId) {
		this.quizDragndropId = quizDragndropId;
	}

	public int getQuizDropboxCapacity() {
		return quizDropboxCapacity;
	}

	public void setQuizDropboxCapacity(int quizDropboxCapacity) {
		this.quizDropboxCapacity = quizDropboxCapacity;
	}

	public int getQuizDragndropCapacity() {
		return quizDragndropCapacity;
	}

	public void setQuizDragndropCapacity(int quizDragndropCapacity) {
		this.quizDragndropCapacity = quizDragndropCapacity;
	}

	public String getQuizDropboxFitType() {
		return quizDropboxFitType;
	}

	public void setQuizDropboxFitType(String quizDropboxFitType) {
		this.quizDropboxFitType = quizDropboxFitType;
	}

	public int getQuizDropboxRotate() {
		return quizDropboxRotate;
	}

	public void setQuizDropboxRotate(int quizDropboxRotate) {
		this.quizDropboxRotate = quizDropboxRotate;
	}

	public String getQuizDropboxAlign() {
		return quizDropboxAlign;
	}

	public void setQuizDropboxAlign(String quizDropboxAlign) {
		this.quizDropboxAlign = quizDropboxAlign;
	}

	public int getQuizDragndropAnimationRef() {
		return quizDragndropAnimationRef;
	}

	public void setQuizDragndropAnimationRef(int quizDragndropAnimationRef) {
		this.quizDragndropAnimationRef = quizDragndropAnimationRef;
	}
}
