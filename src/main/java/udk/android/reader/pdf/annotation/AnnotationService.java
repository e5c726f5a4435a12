/*
 * Manages a PDF's annotations on top of the PDF object: it creates, caches, selects, updates,
 * removes, flattens, imports and exports them, writes each change through `pdf`, and notifies the
 * registered AnnotationListeners. Nearly every method shares a per-page cache of PageAnnotations.
 * Pages are looked up lazily from the PDF, and the whole cache is dropped whenever the PDF's state
 * uid differs from `cachedStateUid`. Rectangles, ovals, lines, polygons and ink follow a start,
 * then confirm-or-cancel sequence: start creates and caches the object so it can be drawn, confirm
 * writes it to the PDF and fires events, and cancel or a failed write uncaches it. When
 * SAVE_ANNOTATION_IMMEDIATELY is on, each successful change is followed by a save; batch
 * operations switch the flag off and restore it afterwards.
 */
package udk.android.reader.pdf.annotation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.env.LibConstant;
import udk.android.reader.pdf.CaretPosition;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFEvent;
import udk.android.reader.pdf.PDFException;
import udk.android.reader.pdf.PDFListener;
import udk.android.reader.pdf.PageAnnotations;
import udk.android.reader.pdf.TextAnnotationUserData;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.form.FormFieldWidget;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.reader.res.Message;
import udk.android.util.AssignChecker;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.PDFUtil;
import udk.android.util.RegexUtil;
import udk.android.util.StateObject;
import udk.android.util.SystemUtil;
import udk.android.util.ThreadUtil;
import udk.android.util.Workable;
import udk.android.util.xml.XMLManager;

public class AnnotationService implements PDFListener {
	
	/**
	 * The document every change is written to. The constructor registers this service as its
	 * listener, so that onOpen and onStatusChanging reach it.
	 */
	private PDF pdf;
	/**
	 * Per-page annotations keyed by page number; every loop in this class runs pages from 1 to
	 * getPageCount(). Access is guarded by synchronizing on the SparseArray itself, and the
	 * content is discarded whenever the PDF's state uid no longer equals cachedStateUid.
	 */
	private SparseArray<PageAnnotations> pageAnnotationsCache;
	private List<AnnotationListener> listeners;
	/**
	 * The PDF state uid that pageAnnotationsCache was built for. It is compared in
	 * cacheAnnotation, lookupAnnotations, isAnnotationsLookupProcessed and onOpen, and a mismatch
	 * empties the cache before anything is read from it.
	 */
	private String cachedStateUid;
	/**
	 * The PDF state uid that highlightedPages belongs to. toggleHighlightLinks clears the page
	 * list when this no longer matches, so highlights from an earlier state are not taken as
	 * current.
	 */
	private String linksStateUid;
	/**
	 * A null filter means every markup annotation is displayed; isScreenDisplayed consults it only
	 * after the Edu PDF and form field exemptions.
	 */
	private MarkupAnnotationScreenFilter screenFilter;
	
	/**
	 * When set, it is applied to each freshly fetched PageAnnotations before that page enters the
	 * cache. Pages already cached are not re-filtered when the filter changes.
	 */
	private AnnotationLookupFilter lookupFilter;
	private Annotation selectedAnnotation;
	/**
	 * Pages whose links are currently highlighted. toggleHighlightLinks uses membership here to
	 * decide whether the next call turns highlighting on or off.
	 */
	private List<Integer> highlightedPages;
	/**
	 * The ink annotation being drawn. It is set by addFreehandStart and cleared by the freehand
	 * confirm and cancel methods, and also by a successful polygon confirm.
	 */
	private Annotation creatingFreehand;
	private LinkedList<String> instantHistory;
	
	/**
	 * Registering as a PDFListener first means document open and page-change events start reaching
	 * this service as soon as it exists; the cache, highlighted pages and listener list start
	 * empty.
	 */
	public AnnotationService (PDF pdf) {
		this.pdf = pdf;
		this.pdf.addListener(this);
		
		this.pageAnnotationsCache = new SparseArray<PageAnnotations>();
		this.highlightedPages = new ArrayList<Integer>();
		this.listeners = new ArrayList<AnnotationListener>();
	}

	
	/*
	 * TEXT MARKUP ANNOTATION
	 */
	public TextMarkupAnnotation addHihglight (int page, CaretPosition startCaret, CaretPosition endCaret) {
		// Convenience overload that fires the added event; the import path calls the four-argument
		// form with false so imported placeholders stay silent.
		return this.addHihglight(page, startCaret, endCaret, true);
	}
	public TextMarkupAnnotation addHihglight (int page, CaretPosition startCaret, CaretPosition endCaret, boolean fireEvent) {
		// The annotation is built without geometry. pdf.addTextMarkup fills it from the caret
		// range, and the colour comes from the current configured default for highlights.
		HighlightAnnotation highlight = new HighlightAnnotation(pdf, page, null, null);
		highlight.setArgb(LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT);
		return this.registerTextMarkup(highlight, startCaret, endCaret, fireEvent);
	}
	public TextMarkupAnnotation addUnderline (int page, CaretPosition startCaret, CaretPosition endCaret) {
		return this.addUnderline(page, startCaret, endCaret, true);
	}
	public TextMarkupAnnotation addUnderline (int page, CaretPosition startCaret, CaretPosition endCaret, boolean fireEvent) {
		UnderlineAnnotation underline = new UnderlineAnnotation(pdf, page, null, null);
		underline.setArgb(LibConfiguration.ANNOTATION_COLOR_UNDERLINE);
		return this.registerTextMarkup(underline, startCaret, endCaret, fireEvent);
	}
	public TextMarkupAnnotation addStrikeOut (int page, CaretPosition startCaret, CaretPosition endCaret) {
		return this.addStrikeOut(page, startCaret, endCaret, true);
	}
	public TextMarkupAnnotation addStrikeOut (int page, CaretPosition startCaret, CaretPosition endCaret, boolean fireEvent) {
		StrikeOutAnnotation strikeOut = new StrikeOutAnnotation(pdf, page, null, null);
		strikeOut.setArgb(LibConfiguration.ANNOTATION_COLOR_STRIKEOUT);
		return this.registerTextMarkup(strikeOut, startCaret, endCaret, fireEvent);
	}
	
	/**
	 * Shared tail of the three text-markup methods. The annotation gets its nm, subject and author
	 * before pdf.addTextMarkup writes it, and it is cached only after the write succeeds, so a
	 * failure leaves nothing to uncache and returns null. Instant history is recorded last, so an
	 * undo can find the annotation by page and nm.
	 */
	private TextMarkupAnnotation registerTextMarkup (TextMarkupAnnotation annotation, CaretPosition startCaret, CaretPosition endCaret, boolean fireEvent) {
		TextMarkupAnnotation registered = null;
		
		this.initNewAnnotation(annotation);
		
		if (pdf.addTextMarkup(annotation, startCaret, endCaret)) {
			
			this.cacheAnnotation(annotation);
			
			if (fireEvent) {
				AnnotationEvent event = new AnnotationEvent();
				event.current = annotation;
				this.fireAnnotationAdded(event);
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
			
			this.instantHistoryRegist(annotation);
			
			registered = annotation;
		}
		
		return registered;
	}
	
	
	
	/*
	 * CLOSED FIGURE ANNOTATION
	 */
	public SquareAnnotation addRectangleStart (int page) {
		// Starts an interactive rectangle. The fill colour is the configured inner colour with the
		// rectangle's own alpha applied, and the object is cached at once so it can be drawn while
		// the user drags. The caller must finish with addClosedFigureEndConfirm or
		// addClosedFigureEndCancel; otherwise it stays in the cache without being written to the
		// PDF.
		SquareAnnotation rectangle = new SquareAnnotation(pdf, page, null);
		rectangle.setArgb(LibConfiguration.ANNOTATION_COLOR_FIGURE);
		rectangle.setHasInnerArgb(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
		rectangle.setInnerArgb(DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, rectangle.getAlpha()));
		rectangle.setBorderWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE);
		
		this.registerClosedFigure(rectangle);
		
		return rectangle;
	}
	public CircleAnnotation addOvalStart (int page) {
		// Same preparation as addRectangleStart, applied to an ellipse; the same confirm or cancel
		// call must follow.
		CircleAnnotation oval = new CircleAnnotation(pdf, page, null);
		oval.setArgb(LibConfiguration.ANNOTATION_COLOR_FIGURE);
		oval.setHasInnerArgb(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
		oval.setInnerArgb(DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, oval.getAlpha()));
		oval.setBorderWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE);
		
		this.registerClosedFigure(oval);
		
		return oval;
	}
	public LineAnnotation addLineStart (int page) {
		// A line starts with both head types set to "None". It uses the figure colour and border
		// width and is cached for drawing before it is confirmed.
		LineAnnotation line = new LineAnnotation(pdf, page, null, null, "None", "None");
		line.setArgb(LibConfiguration.ANNOTATION_COLOR_FIGURE);
		line.setHasInnerArgb(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
		line.setInnerArgb(DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, line.getAlpha()));
		line.setBorderWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE);
		
		this.registerClosedFigure(line);
		
		return line;
	}
	public LineAnnotation addArrowStart (int page) {
		// An arrow is an ordinary line start, already initialised and cached, whose start head is
		// then switched to "OpenArrow"; the end head stays "None".
		LineAnnotation arrow = this.addLineStart(page);
		arrow.setStartHeadType("OpenArrow");
		return arrow;
	}
	
	/**
	 * Cancelling only removes the in-memory figure. Nothing was written to the PDF before
	 * confirmation, so there is nothing to undo there.
	 */
	public void addClosedFigureEndCancel (ClosedFigureAnnotation annotation) {
		this.uncacheAnnotation(annotation);
	}
	public void addClosedFigureEndConfirm (ClosedFigureAnnotation annotation) {
		this.addClosedFigureEndConfirm(annotation, true);
	}
	/**
	 * The fireEvent flag lets XFDF import confirm its placeholder figures without announcing them
	 * one by one; importFromXFDF sends a single imported event instead.
	 */
	public void addClosedFigureEndConfirm (ClosedFigureAnnotation annotation, boolean fireEvent) {
		// Closed figures are cached from their start method on, while drawing. On failure they
		// are uncached so no half-made figure stays visible.
		if (pdf.addClosedFigure(annotation)) {
			if (fireEvent) {
				AnnotationEvent event = new AnnotationEvent();
				event.current = annotation;
				this.fireAnnotationAdded(event);
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
			
			// History is registered only after a successful write, so undo never targets a figure
			// that does not exist in the PDF.
			this.instantHistoryRegist(annotation);
		}
		else {
			this.uncacheAnnotation(annotation);
		}
	}
	
	/*
	 * FREE TEXT (TEXT BOX, TYPE WRITER) ANNOTATION
	 */
	// TEXT BOX | FREE TEXT
	public FreeTextAnnotation addTextBoxStart (int page) {
		// Unlike the figure starts, the text box is not cached here. Import confirms it through
		// addClosedFigureEndConfirm, which writes it and, on failure, uncaches it.
		FreeTextAnnotation textBox = new FreeTextAnnotation(pdf, page, null);
		textBox.setFontSize(LibConfiguration.ANNOTATION_FONTSIZE_TEXTBOX);
		textBox.setArgb(LibConfiguration.ANNOTATION_COLOR_TEXTBOX);
		textBox.setHasInnerArgb(LibConfiguration.ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS);
		textBox.setInnerArgb(DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_TEXTBOX_INNER, textBox.getAlpha()));
		textBox.setBorderWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_TEXTBOX);
		
		this.initNewAnnotation(textBox);
		
		return textBox;
	}
	// TYPRE WRITER | FREE TEXT (TYPEWRITER)
	public FreeTextTypeWriterAnnotation addTypeWriterStart (int page) {
		// Returns null when the typewriter feature is disabled in LibConfiguration, so callers
		// must check. Importing guards this by testing the same flag before calling.
		FreeTextTypeWriterAnnotation typeWriter = null;
		
		if (LibConfiguration.USE_ANNOTATION_TYPEWRITER) {
			typeWriter = new FreeTextTypeWriterAnnotation(pdf, page, null);
			typeWriter.setFontSize(LibConfiguration.ANNOTATION_FONTSIZE_TEXTBOX);
			typeWriter.setArgb(LibConfiguration.ANNOTATION_COLOR_TEXTBOX);
			
			this.initNewAnnotation(typeWriter);
		}
		
		return typeWriter;
	}
	
	/*
	 * POLYGON ANNOTAIOTN
	 */
	public PolygonAnnotation addPolygonStart (int page, int vertexCount) {
		// The vertex count is fixed before any drawing happens. Polygons are cached at start like
		// the closed figures and end with addPolygonEndConfirm.
		PolygonAnnotation polygon = new PolygonAnnotation(pdf, page, null);
		polygon.setVertexCount(vertexCount);
		polygon.setArgb(LibConfiguration.ANNOTATION_COLOR_POLYGON);
		polygon.setHasInnerArgb(LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER_EXISTS);
		polygon.setBorderWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_POLYGON);
		polygon.setInnerArgb(DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER, polygon.getAlpha()));
		
		this.initNewAnnotation(polygon);
		
		this.cacheAnnotation(polygon);
		
		return polygon;
	}
	/**
	 * Overload that fires the added event on success; like the other confirms, it returns null
	 * after a failed write.
	 */
	public PolygonAnnotation addPolygonEndConfirm (PolygonAnnotation annotation) {
		return this.addPolygonEndConfirm(annotation, true);
	}
	public PolygonAnnotation addPolygonEndConfirm (PolygonAnnotation annotation, boolean fireEvent) {
		if (pdf.addPolygon(annotation)) {
			if (fireEvent) {
				AnnotationEvent event = new AnnotationEvent();
				event.current = annotation;
				this.fireAnnotationAdded(event);
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
			
			// A successful polygon confirm also clears creatingFreehand, so getNowCreatingFreehand
			// returns null afterwards.
			this.creatingFreehand = null;
			
			this.instantHistoryRegist(annotation);
		}
		else {
			this.uncacheAnnotation(annotation);
			annotation = null;
		}
		
		return annotation;
	}
	
	/*
	 * FREEHAND ANNOTATION
	 */
	public InkAnnotation addFreehandStart (int page) {
		// Starts a freehand stroke. It is cached so it can be drawn while points arrive, and
		// remembered in creatingFreehand so getNowCreatingFreehand can return it.
		InkAnnotation freehand = new InkAnnotation(pdf, page, null, false);
		freehand.setArgb(LibConfiguration.ANNOTATION_COLOR_FREEHAND);
		freehand.setBorderWidth(LibConfiguration.ANNOTATION_BORDERWIDTH_FREEHAND);
		this.initNewAnnotation(freehand);
		
		this.cacheAnnotation(freehand);
		
		this.creatingFreehand = freehand;
		
		return freehand;
	}
	public InkAnnotation addFreehandEndConfirm (InkAnnotation annotation) {
		return this.addFreehandEndConfirm(annotation, true);
	}
	public InkAnnotation addFreehandEndConfirm (InkAnnotation annotation, boolean fireEvent) {
		// This flag is set before pdf.addInk, whatever the outcome of the write.
		annotation.setBitmapLookupTimePredraw(true);
		if (pdf.addInk(annotation)) {
			if (fireEvent) {
				AnnotationEvent event = new AnnotationEvent();
				event.current = annotation;
				this.fireAnnotationAdded(event);
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
			
			this.creatingFreehand = null;
			
			this.instantHistoryRegist(annotation);
		}
		else {
			this.uncacheAnnotation(annotation);
			annotation = null;
		}
		
		return annotation;
	}
	/**
	 * Cancelling drops both the cache entry and the in-progress reference; nothing reaches the
	 * PDF.
	 */
	public void addFreehandEndCancel (InkAnnotation annotation) {
		this.uncacheAnnotation(annotation);
		this.creatingFreehand = null;
	}
		
	/*
	 * IMAGE ANNOTATION
	 */
	public ImageAnnotation addImageStart (int page, Bitmap src) {
		// Image starts are not cached; the annotation only exists in the PDF and the cache after
		// addImageEndConfirm succeeds in the PDF.
		ImageAnnotation image = new ImageAnnotation(pdf, page, null);
		image.setSrc(src);
		
		this.initNewAnnotation(image);

		return image;
	}
	/**
	 * Variant that takes a file path instead of a decoded Bitmap; initialisation is the same.
	 */
	public ImageAnnotation addImageStart (int page, String srcPath) {
		ImageAnnotation image = new ImageAnnotation(pdf, page, null);
		image.setSrcPath(srcPath);
		
		this.initNewAnnotation(image);

		return image;
	}
	public void addImageEndCancel (ImageAnnotation annotation) {
		this.uncacheAnnotation(annotation);
	}
	public void addImageEndConfirm (ImageAnnotation annotation) {
		this.addImageEndConfirm(annotation, true);
	}
	/**
	 * On success this fires the added event unless suppressed, saves when immediate saving is on,
	 * and records the image for undo. On failure it uncaches the annotation.
	 */
	public void addImageEndConfirm (ImageAnnotation annotation, boolean fireEvent) {
		if (pdf.addImage(annotation)) {
			if (fireEvent) {
				AnnotationEvent event = new AnnotationEvent();
				event.current = annotation;
				this.fireAnnotationAdded(event);
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
			
			this.instantHistoryRegist(annotation);
		}
		else {
			this.uncacheAnnotation(annotation);
		}
	}
	
	
	/*
	 * NOTE(TEXT) ANNOTATION
	 */
	/**
	 * Create new Text Annotation at the given position.
	 */ 
	public TextAnnotation addNote (String subject, String contents, int page, float zoom, int left, int top) {
		// Uses the default fireEvent of true and no extra user data.
		return this.addNote(subject, contents, page, zoom, left, top, true);
	}
	
	public TextAnnotation addNote (String subject, String contents, int page, float zoom, int left, int top, boolean fireEvent) { 
		return this.addNote(subject, contents, page, zoom, left, top, null, fireEvent);
	}
	
	/**
	 * Creates a sticky note at view position (left, top) for the given zoom. Any user data is
	 * stored under the EX_ICON, EX_ICON_WIDTH, EX_ICON_HEIGHT, EX_URL and EX_IMAGE keys, with the
	 * image turned into a Base64 string first. initNewAnnotation runs before the subject check, so
	 * a non-null subject replaces the default type-name subject. Contents are written after
	 * pdf.addNote succeeds, with that update's own events turned off.
	 */
	public TextAnnotation addNote (String subject, String contents, int page, float zoom, int left, int top, TextAnnotationUserData userdata, boolean fireEvent) {
		TextAnnotation added = null;
		
		TextAnnotation note = new TextAnnotation(pdf, page, null, LibConfiguration.ANNOTATION_NOTE_NAME);
		note.setArgb(LibConfiguration.ANNOTATION_COLOR_NOTE);
		
		if (userdata != null) {
			note.setUserData("EX_ICON", userdata.exIcon);
			note.setUserData("EX_ICON_WIDTH", userdata.exIconWidth);
			note.setUserData("EX_ICON_HEIGHT", userdata.exIconHeight);
			note.setUserData("EX_URL", userdata.exURL);
			note.setUserData("EX_IMAGE", TextAnnotationUserData.convertBitmapToBase64String(userdata.exImage));
		}
		
		this.initNewAnnotation(note);
		if (subject != null) {
			note.setSubject(subject);
		}
		
		// If failed to add note, null is returned.
		if (pdf.addNote(note, zoom, left, top)) {
			if (AssignChecker.isAssigned(contents)) {
				this.updateAnnotationContents(note, contents, false, false);
			}
			
			// The note is cached only after it exists in the PDF, so a failure returns null
			// without touching the cache.
			this.cacheAnnotation(note);
	
			if (fireEvent) {
				AnnotationEvent event = new AnnotationEvent();
				event.current = note;
				this.fireAnnotationAdded(event);
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
			
			this.instantHistoryRegist(note);
			
			added = note;
		}
		
		return added;
	}
	
	/*
	 * SQUARE AREA SELECTION ANNOTAITON
	 */
	public SquareAreaSelectionAnnotation addSquareAreaSelectionStart (int page) {
		// Starts a rectangular area selection. Any area selections already on the page are
		// uncached first, so this path leaves at most one per page. They are collected in a
		// separate list and removed in a second pass, so the instant list is not walked while
		// entries are being taken out of the page.
		PageAnnotations pageAnchor = this.getPageAnnotationsFromCached(page);
		
		if (pageAnchor != null) {
			List<InstantAnnotation> instantes = pageAnchor.getInstantAnnotations();
			
			if (AssignChecker.isAssigned(instantes)) {
				List<Annotation> areaSelections = new ArrayList<Annotation>();
				for (Annotation instante : instantes) {
					if (instante instanceof AreaSelectionAnnotation) {
						areaSelections.add(instante);
					}
				}
				
				for (Annotation areaSelection : areaSelections) {
					this.uncacheAnnotation(areaSelection);
				}
			}
		}
		
		// Area selections are only cached, never written to the PDF, so they live in memory until
		// removed or until the cache is dropped.
		SquareAreaSelectionAnnotation areaSelection = new SquareAreaSelectionAnnotation(pdf, page, null);
		
		this.cacheAnnotation(areaSelection); 
		
		return areaSelection;
	}
	
	public void addSquareAreaSelectionEndConfirm (SquareAreaSelectionAnnotation areaSelection) {
		// Converts the selection's on-screen area at zoom 100 into page points and stores them on
		// the object. It then fires the added event only; there is no PDF write, save or history
		// entry.
		areaSelection.setPgPts(pdf.pgPts(areaSelection.getPage(), 100.0f, areaSelection.area(100.0f)));
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = areaSelection;
		this.fireAnnotationAdded(event);
	}
	
	/**
	 * Returns the first AreaSelectionAnnotation among the page's instant annotations, or null when
	 * the page is not cached or has none.
	 */
	public AreaSelectionAnnotation getAreaSelection (int page) {
		PageAnnotations pageAnnotations = this.getPageAnnotationsFromCached(page);
		
		if (pageAnnotations != null) {
			List<InstantAnnotation> instantes = pageAnnotations.getInstantAnnotations();
			
			if (AssignChecker.isAssigned(instantes)) {
				for (Annotation instante : instantes) {
					if (instante instanceof AreaSelectionAnnotation) {
						return (AreaSelectionAnnotation)instante;
					}
				}
			}
		}
		
		return null;
	}
	public boolean isAreaSelectionExists (int page) {
		return this.getAreaSelection(page) != null;
	}
	/**
	 * The selection is cleared first when the area selection is the selected annotation, so
	 * listeners never keep a removed object as the current selection.
	 */
	public void removeAreaSelection (int page) {
		AreaSelectionAnnotation areaSelection = this.getAreaSelection(page);
		
		if (areaSelection != null && this.selectedAnnotation == areaSelection) {
			this.deselect();
		}
		
		if (areaSelection != null) {
			this.uncacheAnnotation(areaSelection);
		}
	}
	
	
	/*
	 * FILE ATTACHAMNET ANNOTATION
	 */
	public FileAttachmentAnnotation addFileAttachment (String realFilePath, int page, float zoom, int left, int top) {
		return this.addFileAttachment(realFilePath, page, zoom, left, top, true);
	}
	/**
	 * The attachment points at an existing file path. It is cached only after
	 * pdf.addFileAttachment succeeds and is null otherwise.
	 */
	public FileAttachmentAnnotation addFileAttachment (String realFilePath, int page, float zoom, int left, int top, boolean fireEvent) {
		FileAttachmentAnnotation fileAttachment = new FileAttachmentAnnotation(pdf, page, null, LibConfiguration.ANNOTATION_FILEATTACHMENT_NAME);
		fileAttachment.setSrcPath(realFilePath);
		fileAttachment.setArgb(LibConfiguration.ANNOTATION_COLOR_FILEATTACHMENT);
		
		this.initNewAnnotation(fileAttachment);
		
		// If failed to add, null is returned.
		if (pdf.addFileAttachment(fileAttachment, zoom, left, top, false)) {
			this.cacheAnnotation(fileAttachment); 
			
			if (fireEvent) {
				AnnotationEvent event = new AnnotationEvent();
				event.current = fileAttachment;
				this.fireAnnotationAdded(event);
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
			
			this.instantHistoryRegist(fileAttachment);
		}
		else {
			fileAttachment = null;
		}
		
		return fileAttachment;
	}
	
	/*
	 * SCREEN ANNOTATION 
	 */
	public ScreenAnnotation addScreen (int page, float zoom, RectF posPgPts, File mediaFile, String mediaExtension, Bitmap posterBitmap, int flagTheRest, boolean alwaysScaleToFitScreen) {
		// Returns null without touching the document when the media file is missing. The placement
		// rectangle is posPgPts passed through pdf.pgPts for this page and zoom, wrapped in a
		// RectangleSelection. On success the added event always fires, because this method has no
		// fireEvent flag, and no undo history is recorded.
		ScreenAnnotation screen = null;
		
		if (!mediaFile.exists()) {
			return screen;
		}
		
		screen = new ScreenAnnotation(pdf, page, null, null, null);
		this.initNewAnnotation(screen);
		// The screen is created fully opaque and without a border before it is handed to the PDF.
		screen.setAlpha(255);
		screen.setBorderWidth(0);
		
		// If failed to add, null is returned.
		if (!pdf.addScreen(screen, mediaFile, mediaExtension, posterBitmap, flagTheRest, alwaysScaleToFitScreen, new RectangleSelection(this.pdf, page, pdf.pgPts(page, zoom, posPgPts)))) {
			screen = null;
		}
		else {
			this.cacheAnnotation(screen); 
			
			AnnotationEvent event = new AnnotationEvent();
			event.current = screen;
			this.fireAnnotationAdded(event);
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}					
		}
		
		return screen;
	}
	
	/**
	 * Decides visibility in a fixed order. In an Edu PDF, quiz toggle layers and stickers are
	 * always shown. Form fields are always shown. Otherwise the screen filter, when set, can hide
	 * the annotation. An exception in the Edu check counts as displayed, and one thrown by the
	 * filter is logged and also ends as displayed.
	 */
	public boolean isScreenDisplayed (MarkupAnnotation annotation) {
		try  {
			if (this.pdf.isEdupdf()) {
				// Quiz toggle layers and stickers of an Edu PDF are not subject to the screen filter.
				if (annotation.isQuizToggleLayer()) {
					return true;
				}
				
				if (annotation instanceof StickerAnnotation) {
					return true;
				}
			}
		}
		catch (Exception e) {
			LogUtil.e(e);
			return true;
		}
		
		// Form fields are not subject to the screen filter.
		if (annotation instanceof FormFieldWidget) {
			return true;
		}
		
		try  {
			if (this.screenFilter != null && this.screenFilter.isDisplayed(annotation) == false) {
				return false;
			}
		}
		catch (Exception e) {
			LogUtil.e(e);
		}
		
		return true;
	}
	
	/*
	 * CLEAR DRAWING
	 */
	public void clearCachedAnnotations (boolean fireEvent) {
		// Clear cache. Means that, in-memory object data.
		LogUtil.d("## CLEAR CACHED ANNOTATIONS");
		synchronized (this.pageAnnotationsCache) {
			this.pageAnnotationsCache.clear();
		}
		this.selectedAnnotation = null;
		
		if (fireEvent) { 
			for (AnnotationListener listener : this.listeners) {
				listener.onAnnotationsAllInvalidated();
			}
		}
		LogUtil.d("## CLEAR CACHED ANNOTATIONS DONE");
	}
	
	/**
	 * Only annotations without an nm are touched. A random UUID is assigned and written back, so
	 * later lookups by page and nm can find this annotation.
	 */
	public void createUpdateAnnotationNm (Annotation annotation) {
		if (!AssignChecker.isAssigned(annotation.getNm())) {
			annotation.setNm(UUID.randomUUID().toString());
			pdf.updateAnnotationNM(annotation);
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
		}
	}
	
	/*
	 * ANNOTATION SUBJECT (TYPE NAME)
	 */
	private static void initNewAnnotation (Annotation annotation) {
		annotation.setDetailLookuped(true);
		annotation.setSubject(annotation.getDisplayedTypeName());
		annotation.setNm(UUID.randomUUID().toString());
		annotation.setAuthor(LibConfiguration.ANNOTATION_AUTHOR);
	}
	
	private void save () {
		this.pdf.save();
	}
	
	/*
	 * CACHING ANNOTATIONS
	 */
	private void cacheAnnotation (Annotation annotation) {
		synchronized (this.pageAnnotationsCache) {
			if (pdf.getUnsafeUidForCurrentStateCaching().equals(cachedStateUid) == false) {
				this.pageAnnotationsCache.clear();
				cachedStateUid = pdf.getUnsafeUidForCurrentStateCaching();
			}
			
			if (this.isAnnotationsLookupProcessed(annotation.getPage()) == false) {
				this.lookupAnnotations(annotation.getPage(), false);
			}
			
			PageAnnotations pageAnnotations = pageAnnotationsCache.get(annotation.getPage());
			if (pageAnnotations == null) {
				pageAnnotations = new PageAnnotations(PageAnnotations.LOOKUP_FLAG_INCLUDE_ALL_ANNOTATIONS);
				this.pageAnnotationsCache.put(annotation.getPage(), pageAnnotations);
			}
			
			synchronized (pageAnnotations) {
				pageAnnotations.addIfValid(annotation);
			}
		}
	}
	
	/**
	 * Closed figures share the same sequence: default fields first, then caching for drawing.
	 */
	private void registerClosedFigure (ClosedFigureAnnotation annotation) {
		this.initNewAnnotation(annotation);
		this.cacheAnnotation(annotation);
	}
	
	/**
	 * Finds the page entry through annotation.getPage(), so it must run before any page change on
	 * the annotation. movePage and updateCreatingAnnotationPage uncache before changing the page
	 * for this reason. A null annotation or an uncached page is ignored.
	 */
	private void uncacheAnnotation (Annotation annotation) {
		if (annotation != null) {
			synchronized (this.pageAnnotationsCache) {
				PageAnnotations pageAnnotations = pageAnnotationsCache.get(annotation.getPage());
				if (pageAnnotations != null) {
					synchronized (pageAnnotations) {
						pageAnnotations.remove(annotation);
					}
				}
			}
		}
	}
	
	
	/*
	 * FIRE ANNOTATION EVENTS
	 */
	private void fireAnnotationAdded (AnnotationEvent event) {
		for (AnnotationListener listener : this.listeners) {
			listener.onAnnotationAdded(event);
		}
	}
	
	private void fireAnnotationRemoved (AnnotationEvent event) {
		for (AnnotationListener listener : this.listeners) {
			listener.onAnnotationRemoved(event);
		}
	}
	
	/**
	 * Public so that views, which detect taps themselves, can route them to all listeners.
	 */
	public void fireAnnotationTapped (AnnotationEvent event, MotionEvent motionEvent) {
		for (AnnotationListener listener : this.listeners) {
			listener.onAnnotationTapped(event, motionEvent);
		}
	}
	
	private void fireAnnotationFlattened (AnnotationEvent event) {
		for (AnnotationListener listener : this.listeners) {
			listener.onAnnotationFlattened(event);
		}
	}
	
	public void fireAnnotationLookuped (AnnotationEvent event) {
		for (AnnotationListener listener : this.listeners) {
			listener.onAnnotationLookuped(event);
		}
	}
	
	public void fireAnnotationImported (AnnotationEvent event) {
		for (AnnotationListener listener : this.listeners) {
			listener.onAnnotationImported(event);
		}
	}
	
	public void fireAnnotationUpdated (AnnotationEvent event) {
		for (AnnotationListener listener : this.listeners) {
			listener.onAnnotationUpdated(event);
		}
	}
	
	public void fireAnnotationAppearenceChanged (AnnotationEvent event) {
		for (AnnotationListener listener : this.listeners) {
			listener.onAnnotationAppearenceChanged(event);
		}
	}
	
	/**
	 * Public so that drawing code can tell listeners that a pre-rendered annotation bitmap must be
	 * redrawn.
	 */
	public void firePredrawnAnnotationBitmapInvalidated (AnnotationEvent event) {
		for (AnnotationListener listener : this.listeners) {
			listener.onPredrawnAnnotationBitmapInvalidated(event);
		}
	}


	/*
	 * 
	 * SERVICE METHODS (UI)
	 * 
	 */
	/**
	 * Callback for Runnable onDone that called on Reply added.
	 */
	public void uiAddReply (final Context context, final Annotation targetAnnotation, final Runnable onDone) {
		// The five-dip padding is converted to pixels once and used on all four sides of the
		// vertical form.
		int padding = (int)LibConfiguration.dip2pixel(5);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT
		,	LinearLayout.LayoutParams.WRAP_CONTENT
		);
		
		final EditText authorField = new EditText(context);
		authorField.setHint(Message.AUTHOR);
		// The author field is prefilled with the configured default. In collaboration mode it
		// cannot take focus, so the reply is posted under the configured name.
		authorField.setText(LibConfiguration.ANNOTATION_AUTHOR);
		authorField.setSingleLine(true);
		if (LibConfiguration.USE_COLLABORATION) {
			authorField.setFocusable(false);
			authorField.setFocusableInTouchMode(false);
		}
		layout.addView(authorField, linearLayoutParams);
		
		final EditText contentsField = new EditText(context);
		contentsField.setHint(Message.PLEASE_INPUT_CONTENTS);
		layout.addView(contentsField, linearLayoutParams);
		
		if (SystemUtil.needWhiteBackgroundForTheme(context)) {
			layout.setBackgroundColor(Color.WHITE);
		}
		
		new AlertDialog.Builder(context).setTitle(Message.REPLY)
		.setView(layout)
		.setPositiveButton(Message.CONFIRM, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The soft keyboard is hidden from whichever field holds focus, falling back to
				// the contents field.
				SystemUtil.hideSoftInput(authorField.hasFocus() ? authorField : contentsField, null);

				String author = authorField.getText().toString();
				// Blank input falls back: an empty author becomes the configured author and empty
				// contents become Message.NONE, so a reply is never written with empty text.
				if (AssignChecker.isEmpty(author)) {
					author = LibConfiguration.ANNOTATION_AUTHOR;
				}
				
				String contents = contentsField.getText().toString();
				if (AssignChecker.isEmpty(contents)) {
					contents = Message.NONE;
				}
				
				// Passing the context makes addReply remember the entered author as the new
				// default. onDone runs only when the reply was actually added.
				if (addReply(targetAnnotation.getPage(), targetAnnotation.getRefNo(), author, contents, context) != null) {
					if (onDone != null) { onDone.run(); }
				}
			}
		})
		.show();
		
		// Focus is requested after show(), so the contents field is ready for typing when the
		// dialog appears.
		contentsField.requestFocus();
	}
	
	/**
	 * Callback for Runnable onDone that called on Reply action done.
	 */
	public void uiHandleReply (final Context context, final Reply reply, final Runnable onDone) {
		// Offers Reply always, and Delete only for a reply that has no replies of its own, so
		// removing it never strands a nested thread.
		final List<String> cands = new ArrayList<String>();
		cands.add(Message.REPLY);
		if (!reply.hasReplies()) {
			cands.add(Message.DELETE);
		}
		
		new AlertDialog.Builder(context)
		.setItems(cands.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String cand = cands.get(which);
				
				// REPLY
				if (cand.equals(Message.REPLY)) {
					uiAddReply(context, reply, onDone);
				}
				// DELETE
				else if (cand.equals(Message.DELETE)) {
					// Deletion goes straight to the PDF rather than through removeAnnotation, so
					// no removal event is fired here; onDone is the caller's hook to refresh.
					pdf.removeAnnotation(reply);
					
					if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
						save();
					}
					
					if (onDone != null) { onDone.run(); return; }
				}
			}
		})
		.show();
	}
	
	/**
	 * Workable is called with the added annotation when done.
	 */
	public void uiAddFileAttachment (Context context, String realPath, int page, float zoom, int left, int top, Workable<FileAttachmentAnnotation> workable) {
		// result carries the created attachment from the work Runnable to the completion Runnable.
		// The underscored finals exist only so the anonymous classes can capture the parameters.
		// result.value stays null if addFileAttachment fails, and the Workable receives that null.
		final StateObject<FileAttachmentAnnotation> result = new StateObject<FileAttachmentAnnotation>();

		final Context _context = context;
		final String _realPath = realPath;
		final int _page = page;
		final float _zoom = zoom;
		final int _left = left;
		final int _top = top; 
		final Workable<FileAttachmentAnnotation> _workable = workable;
		
		ThreadUtil.uiBackgroundExecuteWithProgressDialog(_context, Message.PROCESSING, 
			new Runnable() {
				@Override
				public void run() {
					result.value = addFileAttachment(_realPath, _page, _zoom, _left, _top);
				}
			}
		,	new Runnable() {
				public void run() {
					if (_workable != null) {
						_workable.work(result.value);
					}
				} 
			}
		);
	}
	
	/**
	 * Nothing changes unless the user confirms; the negative button has no listener and simply
	 * closes the dialog.
	 */
	public void uiRemoveAnnotationIfConfirm (final Context context, final Annotation annotation) {
		new AlertDialog.Builder(context)
		.setMessage(Message.WOULDYOU_DELETE_THIS_ANNOTATION)
		.setPositiveButton(Message.CONFIRM, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeAnnotation(annotation);
			}
		})
		.setNegativeButton(Message.CANCEL, null)
		.show();
	}
	

	/*
	 * 
	 * SERVICE METHODS
	 * 
	 */
	
	
	public void toggleHighlightLinks (int page) {
		// Does nothing unless link highlighting is enabled. If the PDF state changed since the
		// last toggle, the remembered pages are forgotten first. The page is then highlighted when
		// it is not in the list and cleared when it is.
		if (LibConfiguration.LINK_HIGHLIGHT) {
			if (pdf.getUnsafeUidForCurrentStateCaching().equals(this.linksStateUid) == false) {
				this.highlightedPages.clear();
				this.linksStateUid = pdf.getUnsafeUidForCurrentStateCaching();
			}
			
			this.highlightLinks(page, !this.highlightedPages.contains(page));
		}
	}

	/**
	 * Colour 0 removes the highlight. The page list and the appearance event change only when the
	 * page has links, so a page without links is never recorded as highlighted.
	 */
	public void highlightLinks (int page, boolean highlight) {
		if (LibConfiguration.LINK_HIGHLIGHT) {
			final List<Annotation> links = this.getLinks(page);
			
			if (AssignChecker.isEmpty(links) == false) {
				for (Annotation a : links) {
					LinkAnnotation link = (LinkAnnotation)a;
					link.setLinkHighlightColor(highlight ? LibConfiguration.COLOR_32_FOR_LINK : 0);
				}
				
				if (highlight) {
					if (!this.highlightedPages.contains(page)) {
						this.highlightedPages.add(page);
					}
				}
				else {
					// Boxing the page makes List.remove match by value; a plain int would remove
					// by index, so remove(3) would drop the fourth entry rather than page 3.
					this.highlightedPages.remove(new Integer(page));				
				}
				
				AnnotationEvent event = new AnnotationEvent();
				event.currents = links;
				this.fireAnnotationAppearenceChanged(event);
			}
		}
	}

	/**
	 * Highlights a single link immediately, but its page is not added to highlightedPages, so a
	 * later toggle on that page still starts by highlighting.
	 */
	public void highlight (final LinkAnnotation link) {
		if (LibConfiguration.LINK_HIGHLIGHT) {
			link.setLinkHighlightColor(LibConfiguration.COLOR_32_FOR_LINK);
			
			AnnotationEvent event = new AnnotationEvent();
			event.current = link;
			this.fireAnnotationAppearenceChanged(event);
		}
	}
	
	/**
	 * Reads every page straight from the PDF, not from the cache, and filters each page list in
	 * place from the end so removals do not shift unvisited entries. An annotation is dropped when
	 * its refNo matches an excluded one. When a type list is given, an exact class match keeps the
	 * annotation and skips the keyword test, and any other class is dropped. Only without a type
	 * list does the keyword decide. For example, with the list [InkAnnotation.class], a highlight
	 * is removed and an ink stroke is kept whatever its text.
	 */
	public List<Annotation> instantGetAnnotations (List<Annotation> withoutAnnotations, List<Class <? extends Annotation>> withOtherTypeAnnotation, String keyword) {
		List<Annotation> pdfAnnotations;
		List<Annotation> removes;
		
		List<Annotation> searched = new ArrayList<Annotation>();
		int pageCount = pdf.getPageCount();
		for (int i = 1; i <= pageCount; i++) {
			pdfAnnotations = pdf.getAnnotations(i);
			if (AssignChecker.isEmpty(pdfAnnotations)) {
				continue;
			}
			
			search :
			for (int l = pdfAnnotations.size() - 1; l >= 0; l--) {
				Annotation pdfAnnotation = pdfAnnotations.get(l);
				
				if (AssignChecker.isAssigned(withoutAnnotations)) {
					for (int m = 0; m < withoutAnnotations.size(); m++) {
						Annotation withoutAnnotation = withoutAnnotations.get(m);
						if (pdfAnnotation.getRefNo() == withoutAnnotation.getRefNo()) {
							removes = pdfAnnotations;
							removes.remove(pdfAnnotation);
							
							continue search;
						}
					}
				} 
				if (AssignChecker.isAssigned(withOtherTypeAnnotation)) {
					for (int n = 0; n < withOtherTypeAnnotation.size(); n++) {
						Class <? extends Annotation> withOtherTypeAnnotationClass = withOtherTypeAnnotation.get(n);
						if (pdfAnnotation.getClass() == withOtherTypeAnnotationClass) {
							continue search;
						}
					}
					
					removes = pdfAnnotations;
					removes.remove(pdfAnnotation);
				}
				if (keyword != null) {
					if (!this.matchesKeyword(pdfAnnotation, keyword)) {
						removes = pdfAnnotations;
						removes.remove(pdfAnnotation);
					}
				}
			}
			
			if (AssignChecker.isAssigned(pdfAnnotations)) {
				searched.addAll(pdfAnnotations);
			}
		}
		
		return searched;
	}
	/**
	 * Each entry is the page and nm joined by "#@", for example "4#@" followed by the UUID.
	 * Recording happens only between instantHistoryInit and instantHistoryClear.
	 */
	public void instantHistoryRegist (Annotation annotation) {
		if (this.instantHistory != null) {
			instantHistory.add(annotation.getPage() + "#@" + annotation.getNm());
		}
	} 
	
	/**
	 * Starts a new, empty history; entries recorded before this call are discarded.
	 */
	public void instantHistoryInit () {
		this.instantHistory = new LinkedList<String>();
	}
	
	public void instantHistoryClear () {
		this.instantHistory = null;
	}
	
	/**
	 * Pops the newest entry and splits it back into page and nm. The annotation is removed through
	 * removeAnnotation, so events and an immediate save follow. Only annotations still in the
	 * cache are found, and parse or lookup failures are logged rather than thrown.
	 */
	public void instantHistoryUndo () {
		try {
			if (AssignChecker.isEmpty(this.instantHistory) == false) {
				String[] pageNmFormatted = instantHistory.removeLast().split("#@");
				Annotation annotation = this.findFromLookuped(Integer.parseInt(pageNmFormatted[0]), pageNmFormatted[1]);
				if (annotation != null) {
					this.removeAnnotation(annotation);
				}
			}
		}
		catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Goes through select(null), so listeners can still veto clearing the selection.
	 */
	public void deselect () {
		if (this.isSelected()) {
			this.select(null);
		}
	}
	
	/**
	 * Moves a note so its top-left corner is at view point (left, top) for the given zoom while
	 * keeping its size. With current bounds of 40×30 at that zoom, left 100 and top 200 give
	 * RectF(100, 200, 140, 230), which is converted back to page points. A note not in the cache
	 * is read from the PDF; it is updated there without an appearance event, since no cached view
	 * object exists for it.
	 */
	public void updateNoteAnnotationPosition (int page, String annotationNM, float zoom, int left, int top) {
		boolean lookuped = true;
		
		Annotation annotation = this.findFromLookuped(page, annotationNM);
		if (annotation == null) {
			annotation = pdf.getAnnotation(page, annotationNM);
			lookuped = false;
		}
		
		if (annotation != null && annotation instanceof TextAnnotation) {
			RectangleSelection selection = new RectangleSelection(this.pdf, annotation.getPage(), annotation.getPgPts());
			RectF bounds = selection.area(zoom);
			
			RectF updatedBounds = new RectF(left, top, left + bounds.width(), top + bounds.height());
			
			annotation.setPgPts(pdf.pgPts(page, zoom, updatedBounds));
			pdf.updateAnnotationRect(annotation);
			
			if (lookuped) {
				AnnotationEvent event = new AnnotationEvent();
				event.current = annotation;
				this.fireAnnotationAppearenceChanged(event);
			}
		}
	}
	
	/*
	 * REPLY ANNOTATION
	 */
	public Reply addReply (int page, int ownerRefNo, String author, String contents, Context context) {
		// Replies get the same defaults as other new annotations, and then the given author and
		// contents replace them; both may be null when importReply creates a placeholder.
		Reply reply = new Reply(this.pdf, page);
		
		this.initNewAnnotation(reply);
		reply.setAuthor(author);
		reply.setContents(contents);
		
		if (pdf.addReply(page, ownerRefNo, reply)) {
			// A non-null context means an interactive caller, so the author becomes the remembered
			// default for future annotations.
			if (context != null) {
				// Save application author name.
				LibConfiguration.ANNOTATION_AUTHOR = author;
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_AUTHOR, LibConfiguration.ANNOTATION_AUTHOR);
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
		}
		else {
			reply = null;
		}
		
		return reply;
	}
	
	/**
	 * Same as addReply, except the PDF places the reply directly after the reply with
	 * afterReplyRefNo in the owner's thread.
	 */
	public Reply insertReplyAfter (int page, int ownerRefNo, int afterReplyRefNo, String author, String contents, Context context) {
		Reply reply = new Reply(this.pdf, page);
		
		this.initNewAnnotation(reply);
		reply.setAuthor(author);
		reply.setContents(contents);
		
		if (pdf.insertReplyAfter(page, ownerRefNo, reply, afterReplyRefNo)) {
			if (context != null) {
				// Save application author name.
				LibConfiguration.ANNOTATION_AUTHOR = author;
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_AUTHOR, LibConfiguration.ANNOTATION_AUTHOR);
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
		}
		else {
			reply = null;
		}
		
		return reply;
	}
	
	/**
	 * Same as addReply, except the PDF places the reply directly before the reply with
	 * beforeReplyRefNo. importReply uses this to keep replies in creation-date order.
	 */
	public Reply insertReplyBefore (int page, int ownerRefNo, int beforeReplyRefNo, String author, String contents, Context context) {
		Reply reply = new Reply(this.pdf, page);
		
		this.initNewAnnotation(reply);
		reply.setAuthor(author);
		reply.setContents(contents);
		
		if (pdf.insertReplyBefore(page, ownerRefNo, reply, beforeReplyRefNo)) {
			if (context != null) {
				// Save application author name.
				LibConfiguration.ANNOTATION_AUTHOR = author;
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_AUTHOR, LibConfiguration.ANNOTATION_AUTHOR);
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
		}
		else {
			reply = null;
		}
		
		return reply;
	}
	
	
	/**
	 * Reads replies straight from the PDF each time; nothing is cached.
	 */
	public List<Reply> instantLookupAnnotationReplies (Annotation ownerAnnotation) {
		return this.pdf.getAnnotationReplies(ownerAnnotation, false);
	}
	
	/*
	 * FLATTEN
	 */
	public void flattenAllAnnotations (boolean exceptFormFields) throws PDFException {
		// Pages are flattened with their page-level event suppressed. flattenAnnotation still
		// fires one event per annotation, and at the end a single event lists every flattened
		// annotation.
		List<Annotation> flattened = new ArrayList<Annotation>();
		for (int i = 1; i <= pdf.getPageCount(); i++) {
			List<Annotation> pageFlattened = this.flattenAnnotations(i, exceptFormFields, false);
			if (AssignChecker.isAssigned(pageFlattened)) {
				flattened.addAll(pageFlattened);
			}
		}
		
		if (AssignChecker.isAssigned(flattened)) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = flattened;
			this.fireAnnotationFlattened(event);
		}
	}
	
	public void flattenAnnotation (Annotation annotation) throws PDFException {
		this.flattenAnnotation(annotation, true);
	}
	
	/**
	 * The selection is cleared and the cache entry removed before the PDF flattens the annotation,
	 * so nothing refers to an object that is no longer an annotation. A PDFException from the
	 * flatten reaches the caller after the uncache has already happened.
	 */
	public void flattenAnnotation (Annotation annotation, boolean fireEvent) throws PDFException {
		if (annotation == this.selectedAnnotation) {
			deselect();
		}
		
		this.uncacheAnnotation(annotation);
		pdf.flattenAnnotation(annotation);
		
		if (fireEvent) {
			AnnotationEvent event = new AnnotationEvent();
			event.current = annotation;
			this.fireAnnotationFlattened(event);
		}
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
	}
	
	/**
	 * Works on a copy of the cached list because flattenAnnotation uncaches entries while the loop
	 * runs. Links, media, file attachments and notes are removed from the copy and kept in the
	 * document; form fields are also kept when exceptFormFields is set. What remains in the copy
	 * is exactly what was flattened, and that list is returned.
	 */
	public List<Annotation> flattenAnnotations (int page, boolean exceptFormFields, boolean fireEvent) throws PDFException {
		if (!this.isAnnotationsLookupProcessed(page)) {
			this.lookupAnnotations(page, false);
		}
		
		List<Annotation> flattened = new ArrayList<Annotation>();
		List<Annotation> pageAnnotations = this.getAnnotationsFromCached(page);
		if (AssignChecker.isAssigned(pageAnnotations)) {
			flattened.addAll(pageAnnotations);
			
			for (int i = flattened.size() - 1; i >= 0; i--) {
				Annotation annotation = flattened.get(i);
				
				// Links, media, file attachments and notes are kept.
				if (annotation instanceof LinkAnnotation || annotation instanceof MediaAnnotation
						|| annotation instanceof FileAttachmentAnnotation || annotation instanceof TextAnnotation) {
					flattened.remove(annotation);
				}
				else if (exceptFormFields && annotation instanceof FormFieldWidget) {
					flattened.remove(annotation);
				}
				else {
					this.flattenAnnotation(annotation);
				}
			}
		}
		
		if (fireEvent && AssignChecker.isAssigned(flattened)) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = flattened;
			this.fireAnnotationFlattened(event);
		}
		
		return flattened;
	}
	
	/*
	 * REMOVE
	 */
	public void removeAllAnnotations (boolean cachedOnly, boolean updateServer) {
		this.removeAllAnnotations(null, cachedOnly, updateServer);
	}
	public void removeAllAnnotations (int page, boolean cachedOnly, boolean updateServer) {
		this.removeAllAnnotations(page, null, cachedOnly, updateServer);
	}
	/**
	 * Removes every removable annotation, or only those whose author equals authorNm when one is
	 * given. With cachedOnly, pages not yet looked up are skipped, so only annotations already in
	 * memory are affected. Candidates are gathered across all pages first, because uncaching
	 * changes the page lists being read. Each one is deselected if needed, uncached and removed
	 * from the PDF.
	 */
	public void removeAllAnnotations (String authorNm, boolean cachedOnly, boolean updateServer) {
		List<Annotation> totalRemovedAnnotationList = new ArrayList<Annotation>();	
		List<Annotation> removedAnnotationList;								
		List<Annotation> annotationsList;											
		
		int pageCount = pdf.getPageCount();
		for (int i = 1; i <= pageCount; i++) {										// loop for every pages whole document.
			if (!cachedOnly && !this.isAnnotationsLookupProcessed(i)) {
				this.lookupAnnotations(i);
			}
			
			annotationsList = this.getAnnotationsFromCached(i);						// load annotations that contained at this page.
			if (AssignChecker.isEmpty(annotationsList) == false) {
				totalRemovedAnnotationList.addAll(annotationsList);					// collect removal candidates.
			}
		}
		
		if (!AssignChecker.isEmpty(totalRemovedAnnotationList)) {
			removedAnnotationList = new ArrayList<Annotation>();
			
			for (Annotation annotation : totalRemovedAnnotationList) {
				if (annotation.isRemovable() == false) {
					continue;
				}
				
				if (AssignChecker.isEmpty(authorNm) == false) {
					if (authorNm.equals(annotation.getAuthor()) == false) {
						continue;
					}
				}
				
				if (annotation == this.selectedAnnotation) {
					deselect();
				}
				
				this.uncacheAnnotation(annotation);
				// Real remove.
				pdf.removeAnnotation(annotation);
				
				// With updateServer false, the flag is stored in the annotation's user data before
				// the removal event, so listeners can tell not to send this removal to a server.
				if (!updateServer) {
					annotation.setUserData("update_server", false);
				}
				
				removedAnnotationList.add(annotation);
			}

			if (AssignChecker.isAssigned(removedAnnotationList)) {				// check removed annotations list exists.
				AnnotationEvent event = new AnnotationEvent();					// create a delete event for removed annotations.
				event.currents = removedAnnotationList;							// bind delete annotations to event. 
				this.fireAnnotationRemoved(event);	
			
				if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
					this.save();
				}
			}
		}
	}
	
	/**
	 * Single-page form of the same removal. It walks the cached list from the end while holding
	 * that list's lock, so removing entries does not skip any; the same author, removability and
	 * updateServer rules apply.
	 */
	public void removeAllAnnotations (int page, String authorNm, boolean cachedOnly, boolean updateServer) {
		if (!cachedOnly && !this.isAnnotationsLookupProcessed(page)) {
			this.lookupAnnotations(page);
		}
		
		List<Annotation> annotationsList = this.getAnnotationsFromCached(page);		// load annotations that contained at this page.
		if (AssignChecker.isEmpty(annotationsList) == false) {
			List<Annotation> removedAnnotationList = new ArrayList<Annotation>();
			
			synchronized (annotationsList) {
				for (int i = annotationsList.size() - 1; i >= 0; i--) {
					Annotation annotation = annotationsList.get(i);
					
					if (annotation.isRemovable() == false) {
						continue;
					}
					
					if (AssignChecker.isEmpty(authorNm) == false) {
						if (authorNm.equals(annotation.getAuthor()) == false) {
							continue;
						}
					}
					
					if (annotation == this.selectedAnnotation) {
						deselect();
					}
					
					this.uncacheAnnotation(annotation);
					// Real remove.
					pdf.removeAnnotation(annotation);
					
					if (!updateServer) {
						annotation.setUserData("update_server", false);
					}
					
					removedAnnotationList.add(annotation);
				}
			}

			if (AssignChecker.isAssigned(removedAnnotationList)) {				// check removed annotations list exists.
				AnnotationEvent event = new AnnotationEvent();					// create a delete event for removed annotations.
				event.currents = removedAnnotationList;							// bind delete annotations to event. 
				this.fireAnnotationRemoved(event);	
			
				if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
					this.save();
				}
			}
		}
	}
	
	/**
	 * No filtering is done here: every given annotation is uncached and removed. One removal event
	 * lists them all, and it fires even for an empty list.
	 */
	public void removeAnnotations (List<Annotation> annotations) {
		for (Annotation annotation : annotations) {
			if (annotation == this.selectedAnnotation) {
				deselect();
			}
			
			this.uncacheAnnotation(annotation);
			// Real remove.
			pdf.removeAnnotation(annotation);
		}

		AnnotationEvent event = new AnnotationEvent();
		event.currents = annotations;
		this.fireAnnotationRemoved(event);
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
	}
	
	public void removeAnnotation (Annotation annotation) {
		// If delete annotation equal to selected annotation, deselect annotation.
		if (annotation == this.selectedAnnotation) {
			deselect();
		}
		
		this.uncacheAnnotation(annotation);
		// Real remove.
		pdf.removeAnnotation(annotation);

		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;													
		this.fireAnnotationRemoved(event);
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
	}
	
	/**
	 * Looks in the cache first and falls back to the PDF. A name that matches nothing is ignored
	 * silently.
	 */
	public void removeAnnotation (int page, String nm) {
		Annotation annotation = this.findFromLookuped(page, nm);
		if (annotation == null) {
			annotation = pdf.getAnnotation(page, nm);
		}
		
		if (annotation != null) {
			this.removeAnnotation(annotation);
		}
	}

	/*
	 * IMPORT
	 */
	public void importFromXFDF (XMLManager xfdfManager) {
		// Imports every child of the <annots> element. Immediate saving is turned off for the loop
		// so placeholder creation and each attribute update do not each trigger a save, and the
		// setting is restored before the single imported event. A failure in one element is logged
		// and the rest still import.
		org.w3c.dom.Element annotsE = xfdfManager.getFirstElementByTagNameFromRootElement("annots");
		
		Element[] elements = XMLManager.getChildElements(annotsE);
		if (AssignChecker.isAssigned(elements)) {
			boolean savePrivious = LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
			LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = false;
			
			Annotation annotation;
			List<Annotation> importeds = new ArrayList<Annotation>(elements.length);
			for (Element e : elements) {
				try {
					annotation = this.importAnnotation(e);
					if (annotation != null) {
						importeds.add(annotation);
					}
				}
				catch (Exception ex) {
					LogUtil.e(ex);
				}
			}

			LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = savePrivious;
			
			AnnotationEvent event = new AnnotationEvent();
			event.currents = importeds;
			this.fireAnnotationImported(event);
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
		}
	}
	/**
	 * Merges one XFDF element into the document. The "page" attribute counts from zero, so
	 * page="0" becomes page 1, and elements without a page or name, or with an invalid page, are
	 * ignored. An annotation with the same nm is reused; otherwise a placeholder of the matching
	 * type is created silently and given the XFDF name. Every later step then overwrites geometry,
	 * text, colours, border, type-specific points and dates from the element, writing to the PDF
	 * only where a value differs.
	 */
	private Annotation importAnnotation (Element e) {
		String tagName = e.getTagName();
		String pageSource = e.getAttribute("page");
		String nm = e.getAttribute("name");
		
		if (AssignChecker.isEmpty(new String[] {pageSource, nm})) {
			return null;
		}
		
		int page = Integer.parseInt(pageSource) + 1;
		if (!pdf.isValidPage(page)) {
			return null;
		}
		
		if (this.isAnnotationsLookupProcessed(page) == false) {
			this.lookupAnnotations(page, false);
		}
		
		Annotation target = null;
		
		// Reply
		boolean isReply = false;
		// A Text element counts as a reply when it names an owner in inreplyto and its replyType
		// is empty or "reply"; other reply types are treated as ordinary notes.
		if (tagName.equalsIgnoreCase("Text")) {
			String inReplyTo = e.getAttribute("inreplyto");
			String replyType = e.getAttribute("replyType");
			
			if (AssignChecker.isAssigned(inReplyTo) && (AssignChecker.isEmpty(replyType) || replyType.equals("reply"))) {
				isReply = true;
			}
		}

		// Reply
		if (isReply) {
			target = this.importReply(page, nm, e.getAttribute("inreplyto"), e.getAttribute("creationdate"));
		}
		else {
			target = this.findFromLookuped(page, nm);
			
			if (target == null) {
				// Square
				if (tagName.equalsIgnoreCase("Square")) {
					// Placeholder figures are drawn from (0,0) to (100,100) at zoom 1, only so the
					// PDF gets a valid object; the real rect and points come from the attributes
					// below.
					SquareAnnotation rectangle = this.addRectangleStart(page);
					target = rectangle;
					rectangle.newDrawStart(0, 0, 1);
					rectangle.newDrawUpdate(100, 100, 1);
					this.addClosedFigureEndConfirm(rectangle, false);
				}
				// Circle
				else if (tagName.equalsIgnoreCase("Circle")) {
					CircleAnnotation oval = this.addOvalStart(page);
					target = oval;
					oval.newDrawStart(0, 0, 1);
					oval.newDrawUpdate(100, 100, 1);
					this.addClosedFigureEndConfirm(oval, false);
				}
				// Line
				else if (tagName.equalsIgnoreCase("Line")) {
					LineAnnotation line = this.addLineStart(page);
					target = line;
					line.newDrawStart(0, 0, 1);
					line.newDrawUpdate(100, 100, 1);
					this.addClosedFigureEndConfirm(line, false);
				}
				// Free text | Typewriter
				else if (tagName.equalsIgnoreCase("FreeText")) {
					FreeTextAnnotation freeText = null;
					
					// The typewriter form is chosen only when the feature is enabled and the
					// intent attribute says FreeTextTypeWriter, so addTypeWriterStart never
					// returns null here.
					boolean isTypewriter = LibConfiguration.USE_ANNOTATION_TYPEWRITER && "FreeTextTypeWriter".equalsIgnoreCase(e.getAttribute("intent")) ;
					if (isTypewriter) {
						target = freeText = this.addTypeWriterStart(page);
					}
					else {
						target = freeText = this.addTextBoxStart(page);
					}
					freeText.newDrawStart(0, 0, 1);
					freeText.newDrawUpdate(100, 100, 1);
					this.addClosedFigureEndConfirm(freeText, false);
				}
				// Freehand
				else if (tagName.equalsIgnoreCase("Ink")) {
					InkAnnotation freehand = this.addFreehandStart(page);
					target = freehand;
					// An ink placeholder needs one stroke, so a single-point line at the origin is
					// started, extended and ended before confirmation.
					freehand.newLineStart(0, 0, 1);
					freehand.newLineAppend(0, 0, 1);
					freehand.newLineEnd();
					this.addFreehandEndConfirm(freehand, false);
				}
				// Sticky note | Text
				else if (tagName.equalsIgnoreCase("Text")) {
					target = this.addNote(null, null, page, 1, 100 , 100, false);
				}
				// Highlight
				else if (tagName.equalsIgnoreCase("Highlight")) {
					// Text markup placeholders cover the caret range (0,0)–(0,1); their quad
					// points are replaced later from the coords attribute.
					target = this.addHihglight(page, new CaretPosition(0, 0), new CaretPosition(0, 1), false);
				}
				// Underline
				else if (tagName.equalsIgnoreCase("Underline")) {
					target = this.addUnderline(page, new CaretPosition(0, 0), new CaretPosition(0, 1), false);
				}
				// StrikeOut
				else if (tagName.equalsIgnoreCase("StrikeOut")) {
					target = this.addStrikeOut(page, new CaretPosition(0, 0), new CaretPosition(0, 1), false);
				}
				// Stamp(Bitmap)
				else if (tagName.equalsIgnoreCase("Stamp")) {
					// A stamp is imported only when its appearance data decodes into a bitmap;
					// otherwise target stays null and the element is skipped.
					Bitmap src = loadStampBitmap(e);
					if (AssignChecker.isEmpty(src) == false) {						
						ImageAnnotation image = this.addImageStart(page, src);
						target = image;
						image.newDrawStart(0, 0, 1);
						image.newDrawUpdate(100, 100, 1);
						image.newDrawEnd(100, 100, 1);
						this.addImageEndConfirm(image, false);
					}
				}
				// Poylgon
				else if (tagName.equalsIgnoreCase("Polygon")) {
					// Polygon placeholders start with three vertices; the vertices element later
					// replaces them with the real list.
					PolygonAnnotation polygon = this.addPolygonStart(page, 3);
					target = polygon;
					polygon.newDrawStart(0, 0, 1);
					polygon.newDrawUpdate(100, 100, 1);
					polygon.newDrawEnd(100, 100, 1);
					this.addPolygonEndConfirm(polygon, false);
				}
				
				// The placeholder's random nm is replaced by the XFDF name, so a later import of
				// the same file finds and updates this annotation instead of creating another.
				if (target != null) {
					target.setNm(nm);
					pdf.updateAnnotationNM(target);
				}
			}
			
			// import except form fields, stickers, media, links, unknown annotations and quiz toggle layers.
			if (target instanceof FormFieldWidget) {
				target = null;
			} 
			else if (target instanceof StickerAnnotation) {
				target = null;
			} 
			else if (target instanceof MediaAnnotation) {
				target = null;
			}
			else if (target instanceof LinkAnnotation) {
				target = null;
			}
			else if (target instanceof UnknownAnnotation) {
				target = null;
			}
			else if (target != null && target.isQuizToggleLayer()) {
				target = null;
			}
			
			if (target != null) {
				// Details are loaded before comparison, so the subject, contents and author checks
				// below compare against real values rather than empty ones.
				this.lookupAnnotationDetail(target);
			}
		}
		
		if (target == null) {
			return null;
		}
		
		// Synchronization Geometry
		String rect = e.getAttribute("rect");
		if (AssignChecker.isAssigned(rect)) {
			String[] pgPtsSource = rect.split(",");
			double[] _pgPts = new double[] {Double.parseDouble(pgPtsSource[0]), Double.parseDouble(pgPtsSource[1]), Double.parseDouble(pgPtsSource[2]), Double.parseDouble(pgPtsSource[3])};
			double[] oldPgPts = target.getPgPts();
			
			if (oldPgPts[0] != _pgPts[0] || oldPgPts[1] != _pgPts[1] || oldPgPts[2] != _pgPts[2] || oldPgPts[3] != _pgPts[3]) {
				target.setPgPts(_pgPts);
				pdf.updateAnnotationRect(target);
			}
		}
		
		// Synchronization Subject
		String newSubject = e.getAttribute("subject");
		// A missing subject becomes an empty string, so importing can clear an existing subject as
		// well as set one.
		if (AssignChecker.isEmpty(newSubject)) {
			newSubject = "";
		}
		if (newSubject.equals(target.getSubject()) == false) {
			target.setSubject(newSubject);
			pdf.updateAnnotationSubject(target);
		}
		
		// Synchronization Content
		String newContent = null;
		// Rich text contents win over plain contents. Paragraph texts are joined with "\n", and
		// empty text nodes keep a line break except in free text annotations.
		org.w3c.dom.Element contentsRichText = XMLManager.getFirstChildElementByTagName(e, "contents-richtext");
		if (contentsRichText != null) {
			
			newContent = collectElementText(contentsRichText, "\n", !(target instanceof FreeTextAnnotation));
		}
		else {
			org.w3c.dom.Element contentsV = XMLManager.getFirstChildElementByTagName(e, "contents");
			if (contentsV != null) {
				newContent = XMLManager.getTextValue(contentsV);
			}
		}
		if (AssignChecker.isEmpty(newContent)) {
			newContent = "";
		}
		if (newContent.equals(target.getContents()) == false) {
			target.setContents(newContent);
			pdf.updateAnnotationContents(target);
		}
		
		// Synchronization Author
		String newAuthor = e.getAttribute("title");
		if (AssignChecker.isEmpty(newAuthor)) {
			newAuthor = "";
		}

		if (newAuthor.equals(target.getAuthor()) == false) {
			target.setAuthor(newAuthor);
			pdf.updateAnnotationAuthor(target);
		}
		
		// Synchronization Transparency & Color
		String newOpacity = e.getAttribute("opacity");
		// Alpha is 255 times the opacity, truncated: opacity 0.5 gives 127 and a missing opacity
		// gives 255. This alpha is applied to every colour set below.
		int newAlpha = (int)(255 * ((AssignChecker.isAssigned(newOpacity) ? Double.parseDouble(newOpacity) : 1)));
		String newColor = e.getAttribute("color");
		String newDefaultAppearance = XMLManager.getTextValueOfFirstChildElementByTagName(e, "defaultappearance");
		
		if (target instanceof FreeTextAnnotation) {
			int textColor = 0;
			try {
				// For free text, the text colour comes from the "r g b rg" operator in the default
				// appearance, each component scaled from 0–1 to 0–255: "0 0 1 rg" gives (0, 0,
				// 255). If no such operator is found, the exception is logged and the colour stays
				// 0.
				String[] rgb = RegexUtil.findFirst(newDefaultAppearance, "([\\d\\.]+[\\s]{1}[\\d\\.]+[\\s]{1}[\\d\\.]+)[\\s]{1}rg", 1).split(" ");
				textColor = DrawUtil.getColor24(
					(int)(Double.parseDouble(rgb[0]) * 255)
				,	(int)(Double.parseDouble(rgb[1]) * 255)
				,	(int)(Double.parseDouble(rgb[2]) * 255)
				); 
			}
			catch (Exception ee) {LogUtil.e(ee);}
			
			target.setArgb(DrawUtil.applyAlpha(textColor, newAlpha));
			
			// For free text, the color attribute is the fill colour rather than the text colour.
			// Without it, the fill is switched off and the configured figure fill is stored with
			// the imported alpha.
			if (target.isInnerColorUsable()) {
				if (AssignChecker.isAssigned(newColor)) {
					int innerColor = Integer.parseInt(newColor.replace("#", ""), 16);
					target.setHasInnerArgb(true);
					target.setInnerArgb(DrawUtil.applyAlpha(innerColor, newAlpha));
				}
				else {
					target.setHasInnerArgb(false);
					target.setInnerArgb(DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, newAlpha));
				}
			}
		}
		else if (isReply == false){ 
			// For other types, color is the main colour: "#FF0000" parses as 0xFF0000 before the
			// alpha is applied, and a missing colour sets argb to 0. The fill comes from
			// interior-color under the same rule as free text fill.
			if (AssignChecker.isEmpty(newColor)) {
				target.setArgb(0);
			}
			else {
				target.setArgb(DrawUtil.applyAlpha(Integer.parseInt(newColor.replace("#", ""), 16), newAlpha));
			}
			
			if (target.isInnerColorUsable()) {
				String newInnerColor = e.getAttribute("interior-color");
				if (AssignChecker.isAssigned(newInnerColor)) {
					int innerColor = Integer.parseInt(newInnerColor.replace("#", ""), 16);
					target.setHasInnerArgb(true);
					target.setInnerArgb(DrawUtil.applyAlpha(innerColor, newAlpha));
				}
				else {
					target.setHasInnerArgb(false);
					target.setInnerArgb(DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, newAlpha));
				}
			}
		}
		
		// Replies skip both colour writes, since their colour was never taken from the element.
		if (isReply == false) {
			pdf.updateAnnotationColorAndTransparency(target);
			pdf.updateAnnotationInnerColor(target);
		}
		
		// Synchronization Default(Text) Appearance
		if (target instanceof FreeTextAnnotation) {
			FreeTextAnnotation freeText = (FreeTextAnnotation)target;
			// The font size comes from the "N Tf" operator in the default appearance and is 12
			// when the operator is missing or unreadable.
			float newFontSize = 12.0f;
			try {
				newFontSize = Float.parseFloat(RegexUtil.findFirst(newDefaultAppearance, "([\\d\\.]+)[\\s]{1}Tf", 1));
			}
			catch (Exception ee) {LogUtil.d(ee);}
			
			if (newFontSize != freeText.getFontSize()) {
				freeText.setFontSize(newFontSize);
				pdf.updateFreeTextAnnotationFontSize(freeText);
			}
		}
		
		// Synchronization Border(Stroke)
		if (target.isBorderWidthUsable()) {
			String newBorderWidth = e.getAttribute("width");
			float borderWidth = 1.0f;
			if (AssignChecker.isAssigned(newBorderWidth)) {
				borderWidth = Float.parseFloat(newBorderWidth);
			}
			if (borderWidth != target.getBorderWidth()) {
				target.setBorderWidth(borderWidth);
				pdf.updateAnnotationBorder(target);
			}
		}
		
		// Synchronization Children Geometry
		if (target instanceof LineAnnotation) {
			LineAnnotation line = (LineAnnotation)target;

			// Head and tail types outside LineAnnotation's allowed list fall back to "None", so
			// unknown names never reach the PDF.
			String headStartType = e.getAttribute("head");
			if (AssignChecker.isEmpty(headStartType) || AssignChecker.inSilently(headStartType, LineAnnotation.getAllowedtHeadTypes(), true) == false) {
				headStartType = "None";
			}
			String headEndType = e.getAttribute("tail");
			if (AssignChecker.isEmpty(headEndType) || AssignChecker.inSilently(headEndType, LineAnnotation.getAllowedtHeadTypes(), true) == false) {
				headEndType = "None";
			}
			
			if (line.getStartHeadType().equals(headStartType) == false || line.getEndHeadType().equals(headEndType) == false) {
				line.setStartHeadType(headStartType);
				line.setEndHeadType(headEndType);
				pdf.updateLineAnnotationHead(line);
			}
			
			// Line Start / End Point.
			String[] startSource = e.getAttribute("start").split(",");
			String[] endSource = e.getAttribute("end").split(",");
			double[] _headPts = new double[] {
				Double.parseDouble(startSource[0])
			,	Double.parseDouble(startSource[1])
			,	Double.parseDouble(endSource[0])
			,	Double.parseDouble(endSource[1])
			};
			double[] headPts = line.getHeadPts();
			
			if (headPts == null || headPts[0] != _headPts[0] || headPts[1] != _headPts[1] || headPts[2] != _headPts[2] || headPts[3] != _headPts[3]) {
				line.setHeadPts(_headPts);
				pdf.updateLineAnnotationTransformAdj(line);
			}
		}
		else if (target instanceof InkAnnotation) {
			InkAnnotation ink = (InkAnnotation)target;
			
			org.w3c.dom.Element inkList = XMLManager.getFirstChildElementByTagName(e, "inklist");
			org.w3c.dom.Element[] gestures = XMLManager.getChildElementsByTagName(inkList, "gesture");
	
			List<double[]> gesturesInfo = new ArrayList<double[]>();
			for (org.w3c.dom.Element gesture : gestures) {
				// Each gesture is a list of numbers separated by commas or semicolons, flattened
				// to one array: "10,20;30,40" becomes [10, 20, 30, 40]. All gestures are passed to
				// the PDF together, replacing the placeholder stroke.
				String[] points = XMLManager.getTextValue(gesture).split("[,;]{1}");
				
				double[] _gestureInfo = new double[points.length];
				for (int i = 0; i < points.length; i++) {
					_gestureInfo[i] = Double.parseDouble(points[i]);
				}
				
				gesturesInfo.add(_gestureInfo);
			}
			
			pdf.updateInkAnnotationPoints(ink, gesturesInfo);
		}
		else if (target instanceof TextMarkupAnnotation) {
			TextMarkupAnnotation textMarkup = (TextMarkupAnnotation)target;
			
			// The coords attribute is a flat comma-separated list of numbers that replaces the
			// placeholder's quad points.
			String[] points = e.getAttribute("coords").split(",");
			double[] _coords = new double[points.length];
			for (int i = 0; i < points.length; i++) {
				_coords[i] = Double.parseDouble(points[i]);
			}
			
			pdf.updateTextMarkupAnnotationPoints(textMarkup, _coords);
		}
		else if (target instanceof TextAnnotation) {
			TextAnnotation text = (TextAnnotation)target;
			
			String newName = e.getAttribute("icon");
			// The note icon must be one of TextAnnotation.NAMES; anything else becomes the first
			// name.
			if (AssignChecker.isEmpty(newName) || AssignChecker.inSilently(newName, TextAnnotation.NAMES, true) == false) {
				newName = TextAnnotation.NAMES[0];
			}
			if (text.getName().equals(newName) == false) {
				text.setName(newName);
				pdf.updateTextAnnotationName(text);
			}
			
			// User data.
			org.w3c.dom.Element userProperties = XMLManager.getFirstChildElementByTagName(e, "user-properties");
			// Only the five EX_ keys are read, each converted according to its type attribute.
			if (AssignChecker.isAssigned(userProperties)) {
				// Import Custom user object.
				importUserData(text, userProperties, "EX_ICON"); 
				importUserData(text, userProperties, "EX_ICON_WIDTH"); 
				importUserData(text, userProperties, "EX_ICON_HEIGHT"); 
				importUserData(text, userProperties, "EX_URL");
				importUserData(text, userProperties, "EX_IMAGE");
			}
		}
		else if (target instanceof PolygonAnnotation) {
			PolygonAnnotation polygon = (PolygonAnnotation)target;

			// Each vertices element becomes one flat array of numbers, split on commas or
			// semicolons, as for ink gestures.
			org.w3c.dom.Element[] verticeElements = XMLManager.getChildElementsByTagName(e, "vertices");
			List<double[]> vertices = new ArrayList<double[]>();
			for (org.w3c.dom.Element vertice : verticeElements) {
				String[] points = XMLManager.getTextValue(vertice).split("[,;]{1}");
				
				double[] _vertice = new double[points.length];
				for (int i = 0; i < points.length; i++) {
					_vertice[i] = Double.parseDouble(points[i]);
				}
				
				vertices.add(_vertice);
			}
			
			pdf.updatePolygonAnnotationPoints(polygon, vertices);
		}
		
		// Synchronization Creation date.
		String newCreationDate = e.getAttribute("creationdate");
		// Dates are stored as the raw strings from the file and are changed only when the
		// attribute is present and differs.
		if (AssignChecker.isAssigned(newCreationDate)) {
			if (newCreationDate.equals(target.getCreationDate()) == false) {
				target.setCreationDate(newCreationDate);
				pdf.updateAnnotationCreationDate(target);
			}
		}
		
		// Synchronization Modify date.
		String newModifyDate = e.getAttribute("date");
		if (AssignChecker.isAssigned(newModifyDate)) {
			if (newModifyDate.equals(target.getM()) == false) {
				target.setM(newModifyDate);
				pdf.updateAnnotationModifiedDate(target);
			}
		}
		
		return target;
	}
	
	/**
	 * Collects an element's own text and then its children's text depth-first, putting
	 * appendBefore in front of each non-empty piece, and finally strips the one leading separator.
	 * For a root with no text of its own and children <p>a</p><p>b</p>, each child returns "a" and
	 * "b", the root builds "\na\nb", and the result is "a\nb".
	 */
	private String collectElementText (org.w3c.dom.Element element, String appendBefore, boolean preserveLineSeparator) {
		StringBuffer buffer = new StringBuffer();
		
		if (element != null) {
			String elementText = getNodeText(element, preserveLineSeparator);
			if (AssignChecker.isAssigned(elementText)) {
				if (appendBefore != null) {
					buffer.append(appendBefore);
				}
				
				buffer.append(elementText);
			}
			
			org.w3c.dom.Element[] childrens = XMLManager.getChildElements(element);
			if (AssignChecker.isAssigned(childrens)) {
				for (int i = 0; i < childrens.length; i++) {
					String childElementText = collectElementText(childrens[i], appendBefore, preserveLineSeparator);
					if (AssignChecker.isAssigned(childElementText)) {
						if (appendBefore != null) {
							buffer.append(appendBefore);
						}
						
						buffer.append(childElementText);
					}
				}
			}
		}
		
		String result = buffer.toString();
		return (result.length() > 0 && appendBefore != null && appendBefore.length() > 0) ? result.substring(appendBefore.length()) : result;
	}
	/**
	 * Only direct text and CDATA children count; nested elements are left to collectElementText.
	 * An empty text node becomes "\n" when line separators are preserved, and nothing otherwise.
	 */
	private static String getNodeText (org.w3c.dom.Element element, boolean preserveLineSeparator) {
		if (element == null) {
			return "";
		}
		else {
			NodeList children = element.getChildNodes();
			
			StringBuffer buffer = new StringBuffer();
			Node node;
			for (int i = 0; i < children.getLength(); i++) {
				node = children.item(i);
				if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
					String nodeValue = node.getNodeValue();
					if (AssignChecker.isEmpty(nodeValue)) {
						nodeValue = preserveLineSeparator ? "\n" : "";
					}
					
					buffer.append(nodeValue);
				}
			}
			
			return buffer.toString();
		}
	}
	/**
	 * The appearance child's text is Base64 without line wrapping and is decoded while the bitmap
	 * is read. Any failure is logged, and a null bitmap is returned when the data cannot be
	 * decoded.
	 */
	private static Bitmap loadStampBitmap (org.w3c.dom.Element target) {
		Bitmap bitmap = null;
		
		String src = XMLManager.getTextValueOfFirstChildElementByTagName(target, "appearance");
		if (AssignChecker.isEmpty(src) == false) {
			try {
				ByteArrayInputStream ins = new ByteArrayInputStream(src.getBytes("UTF-8")); 

				Base64InputStream base64Ins = new Base64InputStream(ins, Base64.NO_WRAP);
				bitmap = BitmapFactory.decodeStream(base64Ins);
				
			}
			catch (Exception e) {
				LogUtil.e(e);
			}
		}
		
		return bitmap;
	}
	/**
	 * Missing keys, and values that cannot be converted to their declared type, leave the note's
	 * existing user data unchanged.
	 */
	private static void importUserData (TextAnnotation target, org.w3c.dom.Element userPropsE, String userDataKeyNmWithEX) {
		org.w3c.dom.Element exDataE = XMLManager.getFirstChildElementByTagName(userPropsE, userDataKeyNmWithEX);
		if (AssignChecker.isAssigned(exDataE)) {
			Object object = TextAnnotationUserData.convertToObjectWithType(exDataE.getAttribute("type"), exDataE.getTextContent());
			if (AssignChecker.isAssigned(object)) {
				target.setUserData(userDataKeyNmWithEX, object);
			}
		}
	}
	/**
	 * Resolves the owner from its nm and reuses a reply with the same nm if one exists. Otherwise
	 * the new reply goes before the first existing reply created later, which keeps creation
	 * order: with replies at 10:00 and 12:00, one from 11:00 is inserted before 12:00. Unparsable
	 * dates are logged, and the reply is appended at the end when no later reply exists.
	 */
	private Reply importReply (int page, String nm, String ownerNm, String replyCreationDate) {
		Reply reply = null;
		
		int ownerAnnotationNo = this.pdf.annotGetRefNumFromNm(page, ownerNm);
		List<Reply> replies = this.pdf.getAnnotationReplies(page, ownerAnnotationNo, true);
		
		if (AssignChecker.isAssigned(replies)) {
			for (Reply r : replies) {
				if (nm.equals(r.getNm())) {
					reply = r;
					break;
				}
			}
			
			// Insert Before
			if (reply == null) {
				try {
					long creationTimeInLong = PDFUtil.toDate(replyCreationDate).getTime();
					for (Reply r : replies) {
						if (PDFUtil.toDate(r.getCreationDate()).getTime() > creationTimeInLong) {
							reply = this.insertReplyBefore(page, ownerAnnotationNo, r.getRefNo(), null, null, null);
							break;
						}
					}
				}
				catch (Exception e) {
					LogUtil.e(e);
				}
				
			}
		}
		
		if (reply == null) {
			reply = this.addReply(page, ownerAnnotationNo, null, null, null);
		}
		
		// The placeholder takes the XFDF name, so re-importing the same file finds this reply
		// rather than adding a duplicate.
		if (reply != null) {
			reply.setNm(nm);
			pdf.updateAnnotationNM(reply);
		}
		
		return reply;
	}
	
	public String exportToPlainText (List<Annotation> annotations) {
		StringBuffer buffer = new StringBuffer();
		
		for (Annotation a : annotations) {
			// True when details were not yet loaded. In that case they are loaded here and
			// released after this annotation is written, so the export does not keep details in
			// memory.
			boolean lookuped = a.isDetailLookuped() == false;
			if (lookuped) {
				this.lookupAnnotationDetail(a);
			}
			
			// Each annotation becomes a block: a "* * *" separator, then "subject ( N page, author
			// )", optional dates, contents and marked text, and a blank line.
			buffer.append("* * *");
			buffer.append("\n");
			buffer.append("\n");
			buffer.append((AssignChecker.isAssigned(a.getSubject()) ? a.getSubject() : "") + " ");
			buffer.append("( " + a.getPage() + " page, ");
			buffer.append((AssignChecker.isAssigned(a.getAuthor()) ? a.getAuthor() : ""));
			buffer.append(" )\n");
			
			String created = a.getCreationDate();
			String updated = a.getM();
			
			// Dates that cannot be parsed are logged and the line is left incomplete; the export
			// continues.
			try {
				if (AssignChecker.isAssigned(created) || AssignChecker.isAssigned(updated)) {
					if (AssignChecker.isAssigned(created)) buffer.append("created : " + PDFUtil.toDate(created).toString() + " ");
					if (AssignChecker.isAssigned(updated)) buffer.append("modified : " + PDFUtil.toDate(updated).toString());
					buffer.append("\n");
				}
			}
			catch (Exception e) {
				LogUtil.e(e);
			}
			
			if (AssignChecker.isAssigned(a.getContents())) {
				buffer.append("\n");
				buffer.append(a.getContents());
				buffer.append("\n");
			}
			
			if (a instanceof TextMarkupAnnotation) {
				List<String> markedTexts = this.getMarkedText((TextMarkupAnnotation)a);
				if (AssignChecker.isAssigned(markedTexts)) {
					buffer.append("\n");
					
					for (String t : markedTexts) {
						buffer.append(t);
					}
					
					buffer.append("\n");
				}
			}
			
			buffer.append("\n");
			
			if (lookuped) {
				this.releaseAnnotationDetail(a);
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Builds a fresh XFDF document from the user data service, fills it with the given annotations
	 * and returns it as text, or null after any failure.
	 */
	public String exportToXFDF (List<Annotation> annotations) {
		String xfdfString = null;
		
		try {
			XMLManager xfdfManager = pdf.getUserDataService().newXFDF();
			this.exportToXFDF(xfdfManager, annotations);
			xfdfString = xfdfManager.writeToString();
		}
		catch (Exception e) {
			LogUtil.e(e);
		}
		
		return xfdfString;
	}		
	
	/**
	 * Always appends a new element for each exportable annotation, named after its lowercase type
	 * name. Replies are appended as further siblings under <annots> right after their owner. Form
	 * fields, stickers, media, links, attachments, unknown annotations and quiz toggle layers are
	 * skipped.
	 */
	public void exportToXFDF (XMLManager xfdfManager, List<Annotation> annotations) {
		org.w3c.dom.Element annotsE = xfdfManager.getFirstElementByTagNameFromRootElement("annots");
		
		Annotation a;
		String tagName;
		for (int i = 0; i < annotations.size(); i++) {
			a = annotations.get(i);
			tagName = a.getTypeName().toLowerCase();
			
			// Form field 
			if (a instanceof FormFieldWidget) {  
				continue;
			} 
			// Sticker
			else if (a instanceof StickerAnnotation) {   
				continue;
			} 
			// Media
			else if (a instanceof MediaAnnotation) {   
				continue;
			}
			// Link
			else if (a instanceof LinkAnnotation) {   
				continue;
			}
			// File attachment
			else if (a instanceof FileAttachmentAnnotation) {   
				continue;
			}
			// Unknown 
			else if (a instanceof UnknownAnnotation) {   
				continue;
			}
			// Quiz toggle layer
			else if (a.isQuizToggleLayer()) {
				continue;
			}
			
			// lookup for annotation details.
			boolean lookuped = a.isDetailLookuped() == false;
			if (lookuped) {
				this.lookupAnnotationDetail(a);
			}
			
			org.w3c.dom.Element annotationE = xfdfManager.getDocument().createElement(tagName);
			annotsE.appendChild(annotationE);
			
			try {
				a.exportToXFDF(this, annotationE);
				
				this.exportRepliesTo(annotsE, a);
			}
			catch (Exception e) {
				LogUtil.e(e);
			}
			
			// release lookuped details.
			if (lookuped) {
				this.releaseAnnotationDetail(a);
			}
		}
	}

	
	public void exportToXFDF (XMLManager xfdfManager, int[] pageRestrict, String[] typeRestrict) {
		this.exportToXFDF(xfdfManager, pageRestrict, typeRestrict, null);
	}
	/**
	 * Updates an XFDF template in place for the pages, types and authors given, where null
	 * restrictions mean no limit. First, template elements are pruned unless they pass every
	 * restriction and a cached annotation with the same name still exists. Then each cached
	 * annotation overwrites the element with its name and tag, or gets a new element appended.
	 * Immediate saving is suspended during export and restored at the end.
	 */
	public void exportToXFDF (XMLManager xfdfManager, int[] pageRestrict, String[] typeRestrict, String[] authorRestrict) {
		boolean immediately = LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
		LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = false;
		
		boolean usePageRestrict = AssignChecker.isAssigned(pageRestrict);
		boolean useTypeRestrict = AssignChecker.isAssigned(typeRestrict);
		boolean useAuthorRestrict = AssignChecker.isAssigned(authorRestrict);
		
		// lookup all annotations, unless disabled for fast-opened documents.
		if (!(LibConfiguration.XFDF_EXPORTTIME_DONT_LOOKUP_ANNOTATIONS_WITH_FASTOPEN && pdf.getOpenFrom() == PDF.OpenFrom.FastopenStream)) {
			this.lookupAllAnnotationsSync(false);
		}
		
		// Remove traded annotations from template.
		org.w3c.dom.Element annotsE = xfdfManager.getFirstElementByTagNameFromRootElement("annots");
		org.w3c.dom.Element[] annotationTemplateE = XMLManager.getChildElements(annotsE);
		if (AssignChecker.isAssigned(annotationTemplateE)) {
			for (org.w3c.dom.Element e : annotationTemplateE) {
				int page = Integer.parseInt(e.getAttribute("page")) + 1;
				if (usePageRestrict && AssignChecker.in(page, pageRestrict) == false) {
					annotsE.removeChild(e);
					continue;
				}
				if (useTypeRestrict && AssignChecker.inSilently(e.getTagName(), typeRestrict, false) == false) {
					annotsE.removeChild(e);
					continue;
				}
				if (useAuthorRestrict && (AssignChecker.isEmpty(e.getAttribute("title")) || AssignChecker.inSilently(e.getAttribute("title"), authorRestrict) == false)) {
					annotsE.removeChild(e);
					continue;
				}
				
				// Reply elements are always removed from the template because exportRepliesTo
				// writes every reply again from the PDF; keeping them would duplicate replies.
				boolean isReply = false;
				if (e.getTagName().equalsIgnoreCase("Text")) {
					String inReplyTo = e.getAttribute("inreplyto");
					String replyType = e.getAttribute("replyType");
					
					if (AssignChecker.isAssigned(inReplyTo) && (AssignChecker.isEmpty(replyType) || replyType.equals("reply"))) {
						isReply = true;
					}
				}
				
				String nm = e.getAttribute("name");
				if (AssignChecker.isEmpty(nm) || this.findFromLookuped(page, nm) == null || isReply) {
					annotsE.removeChild(e);
					continue;
				}
			}
		}
		
		//
		// Synchronize(Update) changed annotations.
		//
		Map<String, org.w3c.dom.Element[]> cache = new HashMap<String, org.w3c.dom.Element[]>();
		
		int pageCount = pdf.getPageCount();
		for (int i = 1; i <= pageCount; i++) {
			if (usePageRestrict && AssignChecker.in(i, pageRestrict) == false) {
				continue;
			}
			
			List<Annotation> annotations =  this.getAnnotationsFromCached(i);
			if (AssignChecker.isEmpty(annotations)) {
				continue;
			}
			
			for (int l = 0; l < annotations.size(); l++) {
				Annotation a = annotations.get(l);
				
				String tagName = a.getTypeName().toLowerCase();
				
				// Instant 
				if (a instanceof InstantAnnotation) 
				{  
					continue;
				} 
				// Form field 
				if (a instanceof FormFieldWidget) 
				{  
					continue;
				} 
				// Sticker
				else if (a instanceof StickerAnnotation) 
				{   
					continue;
				} 
				// Media
				else if (a instanceof MediaAnnotation) 
				{   
					continue;
				}
				// Link
				else if (a instanceof LinkAnnotation) 
				{   
					continue;
				}
				// File attachment
				else if (a instanceof FileAttachmentAnnotation) 
				{   
					continue;
				}
				// Unknown 
				else if (a instanceof UnknownAnnotation) 
				{   
					continue;
				}
				// Quiz toggle layer
				else if (a.isQuizToggleLayer()) 
				{
					continue;
				}
				
				if (useTypeRestrict && AssignChecker.inSilently(tagName, typeRestrict, false) == false) {
					continue;
				}
				
				// lookup for annotation details.
				boolean lookuped = a.isDetailLookuped() == false;
				if (lookuped) {
					this.lookupAnnotationDetail(a);
				}
				
				if (useAuthorRestrict && (AssignChecker.isEmpty(a.getAuthor()) || AssignChecker.inSilently(a.getAuthor(), authorRestrict) == false)) {
					continue;
				}
				
				org.w3c.dom.Element[] matches = cache.get(tagName);
				if (matches == null) {
					matches = XMLManager.getChildElementsByTagName(annotsE, tagName);
					if (matches == null) {
						matches = new Element[]{};
					}
					
					cache.put(tagName, matches);
				}
				
				org.w3c.dom.Element annotationE = null;
				// An element is reused only when its name attribute equals the annotation's nm;
				// annotations without an nm always get a new element.
				if (AssignChecker.isAssigned(matches)) {
					for (int m = 0; m < matches.length; m++) {
						String nm = a.getNm();
						if (AssignChecker.isAssigned(nm) && nm.equals(matches[m].getAttribute("name"))) {
							annotationE = matches[m];
							break;
						}
					}
					
				}
				
				if (annotationE == null) {
					annotationE = xfdfManager.getDocument().createElement(tagName);
					annotsE.appendChild(annotationE);
				}
				
				try {
					a.exportToXFDF(this, annotationE);
					this.exportRepliesTo(annotsE, a);
				}
				catch (Exception e) {
					LogUtil.e(e);
				}
				
				// release lookuped details.
				if (lookuped) {
					this.releaseAnnotationDetail(a);
				}
			}
		}
		
		LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = immediately;
		
		// After export the document is saved only when the PDF reports isCorruptedAfterSave.
		if (pdf.isCorruptedAfterSave()) {
			this.pdf.save();
		}
	}
	
	/**
	 * Writes a reply as a <text> element and then recurses into its own replies. Every level is
	 * appended to the same parent, so nested threads are flat siblings in the output.
	 */
	private void exportReplyTo (org.w3c.dom.Element annotationNodeLoc, Reply reply) {
		org.w3c.dom.Element replyE = annotationNodeLoc.getOwnerDocument().createElement("text");
		annotationNodeLoc.appendChild(replyE);
		
		reply.exportToXFDF(this, replyE);
		
		// Recursive
		if (reply.hasReplies()) {
			for (Reply r : reply.getReplies()) {
				this.exportReplyTo(annotationNodeLoc, r);
			}
		}
	}
	
	private void exportRepliesTo (org.w3c.dom.Element annotationsNode, Annotation ownerAnnotaiton) {
		List<Reply> replies = this.instantLookupAnnotationReplies(ownerAnnotaiton);
		if (AssignChecker.isEmpty(replies) == false) {
			for (Reply reply : replies) {
				this.exportReplyTo(annotationsNode, reply);
			}
		}
	}
	
	/**
	 * Returns the stamp's image as Base64 text without line breaks, or null when image export is
	 * off, nothing was written, or I/O fails. Closing the Base64 stream before reading flushes its
	 * last encoded bytes into the buffer.
	 */
	public String getImageAnnotationToXFDF (ImageAnnotation annotation) {
		if (LibConfiguration.XFDF_STAMP_INCLUDE_IMAGE_DATA) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Base64OutputStream base64Out = new Base64OutputStream(out, Base64.NO_WRAP);
			
			try {
				boolean written = pdf.getAnnotationImageData(annotation, base64Out);
				base64Out.close();
				
				if (written) {
					return out.toString("UTF-8");
				}
			}
			catch (IOException e) {
				LogUtil.e(e);
			}
			finally {
				try {
					out.close();
				}
				catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
		
		return null;
	}

	
	
	/**
	 * Re-selecting the current annotation does nothing. Details are loaded before listeners see
	 * the new selection. Any listener that returns true from onSelectedAnnotationChanging vetoes
	 * the change, the remaining listeners are not asked, and no changed event fires.
	 */
	public void select (Annotation annotation) {
		if (this.getSelected() == annotation) {
			return;
		}
		
		if (annotation != null && annotation.isDetailLookuped() == false) {
			this.lookupAnnotationDetail(annotation);
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.prev = this.selectedAnnotation;
		event.current = annotation;
		
		boolean cancel = false;
		
		for (AnnotationListener listener : this.listeners) {
			if (listener.onSelectedAnnotationChanging(event)) {
				cancel = true;
				break;
			}
		}
		
		if (cancel == false) {
			this.selectedAnnotation = annotation;
			
			for (AnnotationListener listener : this.listeners) {
				listener.onSelectedAnnotationChanged(event);
			}
		}
	}
	
	/**
	 * After the filter changes, every cached markup annotation is announced as changed in
	 * appearance so views redraw. Markups drawn by delegation are also marked editable in the PDF
	 * exactly when they are now hidden. Pages not yet cached are untouched until they are looked
	 * up.
	 */
	public void setMarkupAnnotationScreenFilter (MarkupAnnotationScreenFilter filter) {
		this.screenFilter = filter;

		List<Annotation> invalidates = new ArrayList<Annotation>();
		int pageCount = this.pdf.getPageCount();
		for (int i = 1; i <= pageCount; i++) {
			PageAnnotations pageAnchor = this.getPageAnnotationsFromCached(i);
			if (pageAnchor == null) {
				continue;
			}
			
			List<Annotation> markups = pageAnchor.getMarkupAnnotations();
			if (AssignChecker.isAssigned(markups)) {
				for (Annotation markup : markups) {
					if (markup.isDelegatedDraw()) {
						pdf.annotSetEditable(markup, this.isOffscreenMarkupAnnotation(markup));
					}
				}
				
				invalidates.addAll(markups);
			}
		}
		
		if (AssignChecker.isAssigned(invalidates)) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = invalidates;
			this.fireAnnotationAppearenceChanged(event);
		}
	}
	
	public void onscreenAllMarkupAnnotations () {
		this.setMarkupAnnotationScreenFilter(null);
	}
	
	public void offscreenAllMarkupAnnotations () {
		// A filter that hides every markup; Edu quiz layers, stickers and form fields stay visible
		// because isScreenDisplayed exempts them before the filter.
		this.setMarkupAnnotationScreenFilter(new MarkupAnnotationScreenFilter() {
			@Override
			public boolean isDisplayed(MarkupAnnotation annotation) {
				return false;
			}
		});
	}
	
	public void setMarkupAnnotationScreenFilterForAuthors (final String[] authors) {
		// Shows only markups whose author is in the array; a null array shows all. Details are
		// loaded on demand because the author may not be available until then.
		this.setMarkupAnnotationScreenFilter(new MarkupAnnotationScreenFilter() {
			@Override
			public boolean isDisplayed(MarkupAnnotation annotation) {
				if (annotation.isDetailLookuped() == false) {
					lookupAnnotationDetail(annotation);
				}
				
				return authors == null || AssignChecker.inSilently(annotation.getAuthor(), authors); 
			}
		});
	}
	
	public void setMarkupAnnotationScreenFilterForAuthor (final String author) {
		// Single-author form: a null author shows all, otherwise the author must match exactly.
		this.setMarkupAnnotationScreenFilter(new MarkupAnnotationScreenFilter() {
			@Override
			public boolean isDisplayed(MarkupAnnotation annotation) {
				if (annotation.isDetailLookuped() == false) {
					lookupAnnotationDetail(annotation);
				}
				
				return author == null || author.equals(annotation.getAuthor()); 
			}
		});
	}
	
	public void setAnnotationLookupFilter (AnnotationLookupFilter filter) {
		this.lookupFilter = filter;
	}
	
	public AnnotationLookupFilter getAnnotationLookupFilter () {
		return this.lookupFilter;
	}

	
	
	
	public InkAnnotation getNowCreatingFreehand () {
		// Returns null when no freehand drawing is in progress.
		if (this.creatingFreehand == null || this.creatingFreehand instanceof InkAnnotation == false) {
			return null;
		}
		
		return (InkAnnotation)this.creatingFreehand;
	}
	
	public int getAnnotationPageCountFromCached () {
		return this.getAnnotationPagesFromCached().size();
	}
	
	public int getAnnotationPageCountFromCached (String keywordExcept) {
		return this.getAnnotationPagesFromCached(keywordExcept).size();
	}
	
	public int getAnnotationPageCountFromCached (String keywordExcept, List<Class<? extends Annotation>> typeRestrict) {
		return this.getAnnotationPagesFromCached(keywordExcept, typeRestrict).size();
	}
	
	/**
	 * The index refers to the sorted page list, so it must be below the count from the
	 * getAnnotationPageCountFromCached overload with the same arguments.
	 */
	public int getAnnotationPageFromCached (int index) {
		return this.getAnnotationPagesFromCached().get(index);
	}
	
	public int getAnnotationPageFromCached (int index, String keywordExcept) {
		return this.getAnnotationPagesFromCached(keywordExcept).get(index);
	}
	
	public int getAnnotationPageFromCached (int index, String keywordExcept, List<Class<? extends Annotation>> typeRestrict) {
		return this.getAnnotationPagesFromCached(keywordExcept, typeRestrict).get(index);
	}
	
	/**
	 * Lists cached pages that hold at least one annotation, sorted ascending. The SparseArray
	 * order is not relied on, hence the explicit sort.
	 */
	public synchronized List<Integer> getAnnotationPagesFromCached () {
		List<Integer> foundPageList = new ArrayList<Integer>();

		synchronized (this.pageAnnotationsCache) {
			for (int i = 0; i < this.pageAnnotationsCache.size(); i++) {
				int page = this.pageAnnotationsCache.keyAt(i);
				
				PageAnnotations pageAnchor = pageAnnotationsCache.get(page);
				
				if (pageAnchor != null && pageAnchor.hasAnnotations()) {
					foundPageList.add(page);
				}
			}
		}
		
		Collections.sort(foundPageList);
		
		return foundPageList;
	}
	
	public List<Integer> getAnnotationPagesFromCached (String keywordRestricted) {
		return getAnnotationPagesFromCached(keywordRestricted, null);
	}
	
	/**
	 * Narrows the annotated pages to those with at least one annotation that matches the keyword
	 * and, when given, has exactly one of the listed classes. Removing by index and stepping i
	 * back keeps the next page from being skipped: removing entry 2 of [1, 4, 7] moves 7 into
	 * index 2, which is checked next.
	 */
	public synchronized List<Integer> getAnnotationPagesFromCached (String keywordRestricted, List<Class<? extends Annotation>> typeRestrict) {
		List<Integer> foundPageList = this.getAnnotationPagesFromCached();
		
		boolean hasTypeRestrict = typeRestrict != null;
		
		List<Annotation> pageAnnotations;
		
		// find all alive annotations in every page.
		boolean allowed;
		
		// pages
		for (int i = 0; i < foundPageList.size(); i++) {
			int page = foundPageList.get(i);
			
			pageAnnotations = this.getAnnotationsFromCached(page);
			
			allowed = false;
			
			if (AssignChecker.isAssigned(pageAnnotations)) {
				search_annotations :
				for (Annotation annotation : pageAnnotations) {
					if (AssignChecker.isEmpty(keywordRestricted) || matchesKeyword(annotation, keywordRestricted)) {
						// no restrict
						if (hasTypeRestrict == false) {
							allowed = true;
							break search_annotations;
						}
						
						// check restrict
						for (Class<? extends Annotation> typeRestrictClass : typeRestrict) {
							if (typeRestrictClass == annotation.getClass()) {
								allowed = true;
								break search_annotations;
							}
						}
					}
				}
			}
			
			if (allowed == false) {
				foundPageList.remove(i);
				i--;
			}
		}
		
		return foundPageList;
	}
	
	/**
	 * Returns null when the page is not cached. Both this service and the cache are locked while
	 * the list is fetched.
	 */
	public synchronized List<Annotation> getAnnotationsFromCached (int pageNumber) {
		synchronized (this.pageAnnotationsCache) {
			PageAnnotations pageAnnotations = this.pageAnnotationsCache.get(pageNumber);
			return pageAnnotations == null ? null : pageAnnotations.getAllAnnotations();
		}
	}
	
	public List<Annotation> getAnnotationsFromCached (int pageNumber, String keywordExcept) {
		return getAnnotationsFromCached(pageNumber, keywordExcept, null);
	}
	
	/**
	 * Returns null when the page is uncached or empty. The keyword is matched against subject,
	 * author and contents, and types must match the runtime class exactly, so subclasses of a
	 * listed class are excluded.
	 */
	public synchronized List<Annotation> getAnnotationsFromCached (int pageNumber, String keywordExcept, List<Class<? extends Annotation>> typeRestrict) {
		List<Annotation> results = null;
		List<Annotation> pageAnnotations = this.getAnnotationsFromCached(pageNumber);
		
		if (AssignChecker.isEmpty(pageAnnotations)) {
			return null;
		}
		
		results = new ArrayList<Annotation>();
		
		boolean hasRestrict = typeRestrict != null;
		
		// loop for annotations
		for (Annotation a : pageAnnotations) {
			if (AssignChecker.isEmpty(keywordExcept) || matchesKeyword(a, keywordExcept)) {
				if (hasRestrict) {
					for (Class<? extends Annotation> classType : typeRestrict) {
						if (classType == a.getClass()) {
							results.add(a);
							break;
						}
					}
				}
				else {
					results.add(a);
				}
			}
		}
		
		return results;
	}
	
	/**
	 * Searches the cache only; null means the annotation is not cached, not that it is missing
	 * from the PDF.
	 */
	public synchronized Annotation getAnnotationFromCached (int page, int refNo) {
		List<Annotation> pageAnnotations = this.getAnnotationsFromCached(page);
		if (AssignChecker.isAssigned(pageAnnotations)) {
			for (Annotation a : pageAnnotations) {
				if (a.getRefNo() == refNo) {
					return a;
				}
			}
		}
		
		return null;
	}
	
	public synchronized PageAnnotations getPageAnnotationsFromCached (int page) {
		synchronized (this.pageAnnotationsCache) {
			return this.pageAnnotationsCache.get(page);
		}
	}
	
	public Annotation findFromLookuped (int page, int refNo) {
		List<Annotation> pageAnnotations = this.getAnnotationsFromCached(page);
		if (AssignChecker.isAssigned(pageAnnotations)) {
			for (Annotation a : pageAnnotations) {
				if (a.getPage() == page && a.getRefNo() == refNo) {
					return a;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Matches by nm within the cached page only; callers that must also find uncached annotations
	 * fall back to pdf.getAnnotation.
	 */
	public Annotation findFromLookuped (int page, String nm) {
		List<Annotation> pageAnnotations = this.getAnnotationsFromCached(page);
		if (AssignChecker.isAssigned(pageAnnotations)) {
			for (Annotation a : pageAnnotations) {
				if (a.getPage() == page && nm.equals(a.getNm())) {
					return a;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Case-insensitive substring test over subject, author and contents: "Rev" matches an author
	 * named "review". Details are loaded around the test when the annotation is not drawn by
	 * delegation, and released afterwards.
	 */
	private boolean matchesKeyword (Annotation annotation, String keyword) {
		boolean matched = false;
		
		boolean lookuped = annotation.isDelegatedDraw() == false;
		if (lookuped) {
			this.lookupAnnotationDetail(annotation);
		}
		
		String keywordLowered = keyword.toLowerCase();
		if (
			(annotation.getSubject() != null && annotation.getSubject().toLowerCase().indexOf(keywordLowered) >= 0) ||
			(annotation.getAuthor() != null && annotation.getAuthor().toLowerCase().indexOf(keywordLowered) >= 0) ||
			(annotation.getContents() != null && annotation.getContents().toLowerCase().indexOf(keywordLowered) >= 0)
		) {
			matched = true;	
		}

		if (lookuped) {
			this.releaseAnnotationDetail(annotation);
		}
		
		return matched;
	}
	
	public String getAnnotationMarkedTextString (int page, String annotationNM) {
		Annotation annotation = pdf.getAnnotation(page, annotationNM);
		
		if (annotation == null || annotation instanceof TextMarkupAnnotation == false) {
			return null;
		}

		return this.getMarkedTextString((TextMarkupAnnotation)annotation);
	}
	
	/**
	 * Collects the nm of every annotation on the page, from the cache if the page was looked up
	 * and from the PDF otherwise. Annotations without an nm get a new UUID, which is written to
	 * the PDF and may trigger a save, so the result is never missing names.
	 */
	public List<String> getAnnotationNms (int page) {
		List<Annotation> annotations;
		
		if (isAnnotationsLookupProcessed(page)) {
			annotations = this.getAnnotationsFromCached(page);
		}
		else {
			annotations = pdf.getAnnotations(page);
		}
			
		
		List<String> foundNmList = null;
		if (AssignChecker.isAssigned(annotations)) {
			// Annotation must have NM.
			foundNmList = new ArrayList<String>();
			for (Annotation a : annotations) {
				if (AssignChecker.isEmpty(a.getNm())) {
					this.createUpdateAnnotationNm(a);
				}
				
				foundNmList.add(a.getNm());
			}
		}
		
		return foundNmList;
	}
	
	public Map<String, Object> getAnnotationUserDataList (int page, String annotationNM) {
		Annotation annotation = pdf.getAnnotation(page, annotationNM);
		return annotation == null ? null : annotation.getUserDataList();
	}
	
	/**
	 * Returns null when form support is off or the named annotation is not a form field widget.
	 */
	public String getFormFieldTitleFromAnnotation (int page, String annotationNM) {
		if (!LibConfiguration.USE_FORM) {
			return null;
		}
		
		Annotation annotation = pdf.getAnnotation(page, annotationNM);
		if (annotation == null || annotation instanceof FormFieldWidget == false) {
			return null;
		}
		
		return ((FormFieldWidget)annotation).getField().getTitle();
	}
	
	/**
	 * Like getAnnotationNms, this assigns missing nms on the way. It returns null rather than an
	 * empty array when the page has no form fields.
	 */
	public String[] getFormFieldTitlesFormAnnotation (int page) {
		List<Annotation> annotations;
		
		if (isAnnotationsLookupProcessed(page)) {
			annotations = this.getAnnotationsFromCached(page);
		}
		else {
			annotations = pdf.getAnnotations(page);
		}
		
		List<String> foundTitleList = null;
		if (AssignChecker.isAssigned(annotations)) {
			foundTitleList = new ArrayList<String>();
			for (Annotation a : annotations) {
				if (AssignChecker.isEmpty(a.getNm())) {
					this.createUpdateAnnotationNm(a);
				}
				
				if (a instanceof FormFieldWidget) {
					foundTitleList.add(((FormFieldWidget)a).getField().getTitle());
				}
			}
		}
		
		return AssignChecker.isAssigned(foundTitleList) ? foundTitleList.toArray(new String[0]) : null;
	}
	
	/**
	 * Only cached SquareAnnotations flagged as quiz drop boxes are returned; an uncached page
	 * gives an empty list.
	 */
	public List<SquareAnnotation> getQuizDropBoxesFromCached (int page) {
		List<SquareAnnotation> dropboxes = new ArrayList<SquareAnnotation>();
		List<Class<? extends Annotation>> types = new ArrayList<Class<? extends Annotation>>();
		types.add(SquareAnnotation.class);
		
		List<Annotation> annotations = this.getAnnotationsFromCached(page, null, types);
		if (AssignChecker.isAssigned(annotations)) {
			for (Annotation a : annotations) {
				if (a instanceof SquareAnnotation) {
					SquareAnnotation sourceDropbox = (SquareAnnotation)a;
					if (sourceDropbox.isQuizDropbox()) {
						dropboxes.add(sourceDropbox);
					}
				}
			}
		}
		
		return dropboxes;
	}
	/**
	 * Quiz 용지형의 단어블럭을 뽑아주기 위함. 
	 */
	public List<String> getQuizWordBlockNms (int page) {
		// Only quiz toggle-layer word blocks are collected; their missing nms are filled in as in
		// getAnnotationNms.
		List<Annotation> annotations;

		if (isAnnotationsLookupProcessed(page)) {
			annotations = this.getAnnotationsFromCached(page);
		}
		else {
			annotations = pdf.getAnnotations(page);
		}
		
		List<String> foundNmList = null;
		if (AssignChecker.isAssigned(annotations)) {
			// Annotation must have NM.
			foundNmList = new ArrayList<String>();
			for (Annotation a : annotations) {
				if (a.isQuizToggleLayerWordBlock() == false) {
					continue;
				}
				
				
				if (AssignChecker.isEmpty(a.getNm())) {
					this.createUpdateAnnotationNm(a);
				}
				
				foundNmList.add(a.getNm());
			}
		}
		
		return foundNmList;
	}
	
	
	/**
	 * Ensures the page is looked up, which can fire a lookuped event, and then returns only exact
	 * LinkAnnotation instances, or null when there are none.
	 */
	public List<Annotation> getLinks (int page) {
		if (!isAnnotationsLookupProcessed(page)) {
			this.lookupAnnotations(page);
		}
		
		List<Class<? extends Annotation>> typeRestrict = new ArrayList<Class<? extends Annotation>>();
		typeRestrict.add(LinkAnnotation.class);
		
		return this.getAnnotationsFromCached(page, null, typeRestrict);
	}
	
	
	public boolean hasLinks (int page) {
		return AssignChecker.isAssigned(this.getLinks(page));
	}
	
	public String getLinkListAsXML () {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buffer.append("<links>");
		
		int pageCount = pdf.getPageCount();
		for (int i = 1; i <= pageCount; i++) {
			String links = this.linksToXML(i);
			if (AssignChecker.isAssigned(links)) {
				buffer.append(links);
			}
		}
		
		return buffer.append("</links>").toString();
	}
	
	public String getLinkListAsXML (int page) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		buffer.append("<links>");
		
		String links = this.linksToXML(page);
		if (AssignChecker.isAssigned(links)) {
			buffer.append(links);
		}
		
		return buffer.append("</links>").toString();
	}
	
	/**
	 * Each link's action is read from "D" and, failing that, from "U". Only go-to and URI actions
	 * are written, each as a self-closing <link> with page, kind, destination page, escaped URI
	 * and rect. Every action read is disposed afterwards. Returns null for pages without links.
	 */
	private String linksToXML (int page) {
		List<Annotation> links = this.getLinks(page);
		if (AssignChecker.isEmpty(links)) {
			return null;
		}
		
		StringBuffer buffer = new StringBuffer();
		for (Annotation link : links) {
			Action action = Action.fromAnnotation(pdf, link, "D");
			if (action == null) {
				action = Action.fromAnnotation(pdf, link, "U");
			}
			
			if (action != null) {
				if (AssignChecker.in(action.getKind(), new int[] {Action.KIND_GOTO, Action.KIND_URI})) {
					buffer.append("<link ");
					buffer.append("page=\"" + page + "\" ");
					buffer.append("type=\"" + action.getKind() + "\" ");
					buffer.append("destPage=\"" + action.getDestPage() + "\" ");
					// String.valueOf turns a null URI into the text "null" rather than failing.
					buffer.append("destURI=\"" + escapeXMLAttribute(String.valueOf(action.getDestURI())) + "\" ");
					double[] pgPts = link.getPgPts();
					buffer.append("rect=\"" + pgPts[0] + "," + pgPts[1] + "," + pgPts[2] + "," + pgPts[3] + "\" ");
					buffer.append("/>");
				}
				
				action.dispose();
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * "&" is escaped first so the entities produced for the other characters are not escaped a
	 * second time.
	 */
	private static String escapeXMLAttribute (String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	public boolean lookupAnnotations (int page) {
		return this.lookupAnnotations(page, true);
	}
	
	/**
	 * Returns true only when this call performed the lookup and the page has annotations; a page
	 * already looked up returns false.
	 */
	public boolean lookupAnnotationsWithCheck (int page, boolean collectMarkupReplies) {
		boolean processed = this.isAnnotationsLookupProcessed(page);
		
		if (processed == false) {
			processed = this.lookupAnnotations(page, collectMarkupReplies);
		}
		else  {
			processed = false;
		}
		
		return processed;
	}
	
	public boolean lookupAnnotations (int page, boolean collectMarkupReplies) {
		return this.lookupAnnotations(page, PageAnnotations.LOOKUP_FLAG_INCLUDE_ALL_ANNOTATIONS, collectMarkupReplies);
	}
	
	/**
	 * A stale cache is dropped first. The page is fetched from the PDF with the lookup flag and
	 * passed through lookupFilter only when it is not already cached. The return value reports
	 * whether the page has annotations, even if it was already cached. The lookuped event, with a
	 * null event object, fires only when collectMarkupReplies is set and annotations exist.
	 */
	public boolean lookupAnnotations (int page, int lookupFlag, boolean collectMarkupReplies) {
		synchronized (this.pageAnnotationsCache) {
			if (pdf.getUnsafeUidForCurrentStateCaching().equals(cachedStateUid) == false) {
				this.pageAnnotationsCache.clear();
				cachedStateUid = pdf.getUnsafeUidForCurrentStateCaching();
			}
			
			PageAnnotations pageAnnotations = this.pageAnnotationsCache.get(page);
			if (pageAnnotations == null) {
				pageAnnotations = pdf.getPageAnnotations(page, lookupFlag);
				
				if (this.lookupFilter != null) {
					pageAnnotations = this.lookupFilter.filter(pageAnnotations);
				}
				
				this.pageAnnotationsCache.put(page, pageAnnotations);
			}
			
			boolean hasAnnotations;
			
			if (pageAnnotations.hasAnnotations()) {
				if (collectMarkupReplies) {
					this.fireAnnotationLookuped(null);
				}
				
				hasAnnotations = true;
			}
			else {
				hasAnnotations = false;
			}
	
			return hasAnnotations;
		}
	}
	
	/**
	 * This query can empty the whole cache as a side effect when the PDF state has changed. It
	 * returns true only for a cached page whose lookup is complete.
	 */
	public boolean isAnnotationsLookupProcessed (int page) {
		if (pdf.getUnsafeUidForCurrentStateCaching().equals(cachedStateUid) == false) {
			synchronized (this.pageAnnotationsCache) {
				this.pageAnnotationsCache.clear();
			}
			this.cachedStateUid = pdf.getUnsafeUidForCurrentStateCaching();
		}
		
		PageAnnotations pageAnnotations;
		synchronized (this.pageAnnotationsCache) {
			pageAnnotations = this.pageAnnotationsCache.get(page);
		}
		if (pageAnnotations == null) {
			return false; 
		}
		
		return pageAnnotations.isCompleteLookup();
	}
	
	/**
	 * Runs the full lookup on a daemon thread, so it never keeps the process alive; callers get no
	 * completion notice apart from lookuped events.
	 */
	public void lookupAllAnnotationsAsync (final boolean collectMarkupReplies) {
		final AnnotationService service = this;
		Thread thread = new Thread () {
			public void run () {
				service.lookupAllAnnotationsSync(collectMarkupReplies);
			}
		};
		
		thread.setDaemon(true);
		thread.start();
	}
	
	/**
	 * Pages already looked up are skipped, so repeated calls cost little once the whole document
	 * is cached.
	 */
	public void lookupAllAnnotationsSync (boolean markupReply) {
		int pageCount = pdf.getPageCount();
		for (int i = 1; i <= pageCount; i++) 
		{
			if (!this.isAnnotationsLookupProcessed(i)) {
				this.lookupAnnotations(i, markupReply);
			}
		}
	}
	
	/**
	 * Forgets one page, so its next access looks it up from the PDF again.
	 */
	public void unregistAnnotationsFromCacheList (int pageNumber) {
		synchronized (this.pageAnnotationsCache) {
			this.pageAnnotationsCache.remove(pageNumber);
		}
	}
	
	public void lookupAnnotationDetail (Annotation a) {
		this.pdf.lookupAnnotationDetail(a);
	}
	
	public void releaseAnnotationDetail (Annotation a) {
		this.pdf.releaseAnnotationDetail(a);
	}
	
	
	public Annotation getSelected () {
		return this.selectedAnnotation;
	}
	
	public boolean isSelected () {
		return getSelected() != null;
	}
	
	/**
	 * A listener is added only once, however often it is registered.
	 */
	public void addListener (AnnotationListener listener) {
		if (this.listeners.contains(listener) == false) { 
			this.listeners.add(listener);
		}
	}
	
	public void removeListener (AnnotationListener listener) {
		this.listeners.remove(listener);
	}
	
	/*
	 * PDF EVENTS
	 */
	@Override
	public void onClose (PDFEvent event) {
	}
	
	@Override
	public void onMemoryLack (PDFEvent event) {
	}
	
	/**
	 * A newly opened document drops a stale cache, forgets highlighted pages and stops undo
	 * history, so entries from the old document cannot be undone against the new one.
	 */
	@Override
	public void onOpen (PDFEvent event) {
		if (pdf.getUnsafeUidForCurrentStateCaching().equals(cachedStateUid) == false) {
			synchronized (this.pageAnnotationsCache) {
				this.pageAnnotationsCache.clear();
			}
			this.cachedStateUid = pdf.getUnsafeUidForCurrentStateCaching();
		}
		
		this.highlightedPages.clear();
		this.instantHistoryClear();
	}
	
	@Override
	public void onPDFReady (PDFEvent event) {
	}
	
	@Override
	public void onStatusChanged (PDFEvent event) {
	}
	
	/**
	 * A page change clears the selection, so a selected annotation is not left on a page that is
	 * no longer shown.
	 */
	@Override
	public void onStatusChanging (PDFEvent event) {
		if (event.pageEvented && this.isSelected()) {
			this.deselect();
		}
	}
	
	
	public String getAnnotationType (int page, String annotationNM) {
		return pdf.getAnnotationType(page, annotationNM);
	}
	
	public boolean isQuizKnowledgeTap (int page, String annotationNM) {
		// True only when the annotation's EZPDF_TOGGLELAYER.ACTION value is exactly "Toggle".
		return "Toggle".equals(pdf.getAnnotationNameValue(page, annotationNM, "EZPDF_TOGGLELAYER.ACTION"));
	}
	
	public boolean isTextMarkupAnnotation (int page, String annotationNM) {
		String annotationType = this.getAnnotationType(page, annotationNM);
		
		// Compares the PDF's type name with the three markup names, case-sensitively.
		return "Highlight".equals(annotationType) || "Underline".equals(annotationType) || "StrikeOut".equals(annotationType);
	}
	
	/**
	 * Only markup annotations can be off screen; everything else is reported as shown.
	 */
	public boolean isOffscreenMarkupAnnotation (Annotation annotation) {
		return (
			annotation instanceof MarkupAnnotation
		&&	isScreenDisplayed((MarkupAnnotation)annotation) == false
		); 
	}
	
	/*
	 * EXTERNAL ACCESS ANNOTATION PROPERTIES
	 */
	public String getAnnotationSubject (int page, String annotationNM) {
		return pdf.getAnnotationSubject(page, annotationNM);
	}
	
	public String getAnnotationAuthor (int page, String annotationNM) {
		return pdf.getAnnotationAuthor(page, annotationNM);
	}
	
	public String getAnnotationContents (int page, String annotationNM) {
		return pdf.getAnnotationContents(page, annotationNM);
	}
	
	public Integer getAnnotationColor (int page, String annotationNM) {
		return pdf.getAnnotationColor(page, annotationNM);
	}
	
	public Integer getAnnotationInnerColor (int page, String annotationNM) {
		return pdf.getAnnotationInnerColor(page, annotationNM);
	}
	
	public int getAnnotationTransparency (int page, String annotationNM) {
		return pdf.getAnnotationTransparency(page, annotationNM);
	}
	
	
	public Date getAnnotationCreationDate (int page, String annotationNM) {
		return pdf.getAnnotationCreationDate(page, annotationNM);
	}
	
	public Date getAnnotationModifyDate (int page, String annotationNM) {
		return pdf.getAnnotationModifyDate(page, annotationNM);
	}
	
	public RectF getAnnotationBounds (int page, String annotationNM, float zoom) {
		return pdf.getAnnotationBounds(page, annotationNM, zoom);
	}
	
	/*
	 * MARKUP ACTIONS
	 */
	public List<String> getMarkedText (TextMarkupAnnotation textMarkup) {
		return pdf.getMarkedText(textMarkup);
	}
	
	/**
	 * Returns one list of text pieces per matching markup on a cached page. Type names are
	 * compared with the restriction list, and an uncached page gives an empty list rather than
	 * null.
	 */
	public List<List<String>> getMarkedTextListFromCached (int page, String[] typeRestrict) {
		List<List<String>> marks = new ArrayList<List<String>>();
		
		List<Annotation> pageAnnotations = getAnnotationsFromCached(page);
		if (AssignChecker.isEmpty(pageAnnotations)) {
			return marks;
		}
		
		for (Annotation a : pageAnnotations) {
			if (a instanceof TextMarkupAnnotation) {
				if (typeRestrict != null) {
					if (AssignChecker.inSilently(a.getTypeName(), typeRestrict, false) == false) {
						continue;
					}
				}
				
				List<String> markedTexts = this.getMarkedText((TextMarkupAnnotation)a);
				if (AssignChecker.isAssigned(markedTexts)) {
					marks.add(markedTexts);
				}
			}
		}
		
		return marks;
	}
	
	/**
	 * Builds <marks> with one child per text markup, named after the lowercase type. The child's
	 * text is the marked pieces joined with spaces and trimmed, and its name attribute is the nm.
	 * The page is looked up first, and any failure returns null.
	 */
	public String getMarkedTextListToXML (int page) {
		String xmlText = null;
		
		try {
			StringBuffer xmlTextToParse = new StringBuffer();
			xmlTextToParse.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xmlTextToParse.append("<marks/>");
			
			XMLManager xmlManager = new XMLManager(xmlTextToParse.toString(), "UTF-8");
			org.w3c.dom.Element root = xmlManager.getDocumentElement();
			
			if (!isAnnotationsLookupProcessed(page)) {
				this.lookupAnnotations(page);
			}
			
			List<Annotation> pageAnnotations = this.getAnnotationsFromCached(page);
			if (AssignChecker.isAssigned(pageAnnotations)) {
				org.w3c.dom.Element mark;
				String tagName;
				
				for (Annotation a : pageAnnotations) {
					if (a instanceof TextMarkupAnnotation) {
						List<String> markedTexts = this.getMarkedText((TextMarkupAnnotation)a);
						if (AssignChecker.isAssigned(markedTexts)) {
							tagName = a.getTypeName().toLowerCase();
							
							mark = xmlManager.getDocument().createElement(tagName);
							
							StringBuffer buffer = new StringBuffer();
							for (String text : markedTexts) {
								buffer.append(text + " ");
							}
							
							mark.setTextContent(buffer.toString().trim());
							mark.setAttribute("name", a.getNm());
							root.appendChild(mark);
						}
					}
				}
			}
			
			xmlText = xmlManager.writeToString();
		}
		catch (Exception e) {
			LogUtil.e(e);
		}
		
		return xmlText;
	}
	
	/**
	 * The marked pieces are joined without separators; null means nothing was marked.
	 */
	public String getMarkedTextString (TextMarkupAnnotation textMarkup) {
		String markedText = null;
		
		List<String> markedTexts = this.getMarkedText(textMarkup);
		
		if (AssignChecker.isAssigned(markedTexts)) {
			StringBuffer buffer = new StringBuffer();
			
			for (String t : markedTexts) {
				buffer.append(t);
			}
			
			markedText = buffer.toString();
		}
		
		return markedText;
	}
	
	/**
	 * Applies only to annotations flagged EZPDF_SCREEN_TOGGLE_POSTER and returns false for all
	 * others. The annotation is made editable unless it is being flattened. It then shows
	 * appearance "N1" when alternate is set and "N" otherwise, and the appearance is re-selected
	 * only when it actually changes.
	 */
	public boolean updatePosterSwitching (Annotation annotation, boolean flatten, boolean alternate) {
		if (pdf.getAnnotationBooleanValue(annotation, "EZPDF_SCREEN_TOGGLE_POSTER", false)) {
			if (flatten == false) {
				pdf.annotSetEditable(annotation, true);
			}
			else {
				pdf.annotSetEditable(annotation, false);
			}
			
			String apName = "N";
			if (alternate) {
				apName = "N1";
			}
			
			if (apName.equals(annotation.getApperanceName()) == false) {
				annotation.setApperanceName(apName);
				pdf.annotSelectAppearance(annotation, apName, false);
			}

			AnnotationEvent event = new AnnotationEvent();
			event.current = annotation;
			this.fireAnnotationAppearenceChanged(event);
			
			return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * The annotation is uncached while it still reports its old page and recached after the move.
	 * Instant annotations exist only in memory, so only their page field changes; others are moved
	 * inside the PDF.
	 */
	private void movePage (Annotation annotation, int page) {
		this.uncacheAnnotation(annotation);
		
		if (annotation instanceof InstantAnnotation) {
			annotation.setPage(page);
		}
		else {
			pdf.updateAnnotationPage(annotation, page);
		}
		
		this.cacheAnnotation(annotation);
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
	}
	
	/*
	 * OTHER OPERATION.						(simple properties)
	 */
	public void updateAnnotationContents (int page, String annotationNm, String contents) {
		Annotation annotation = this.findFromLookuped(page, annotationNm);
		if (annotation == null) {
			annotation = pdf.getAnnotation(page, annotationNm);
		}
		
		if (annotation != null) {
			// Free text gets an appearance event as well, since changing its text can resize its
			// box.
			this.updateAnnotationContents(annotation, contents, (annotation instanceof FreeTextAnnotation), true);
		}
	}
	
	/**
	 * After writing the contents, an expandable free text box may be resized to fit. It grows or
	 * shrinks when the box is allowed to shrink to its text, or when its current area does not
	 * contain the needed text bounds, extended by one pixel at the bottom. A 100×20 box whose text
	 * needs 100×35 at the current zoom is therefore set to the larger bounds.
	 */
	public void updateAnnotationContents (Annotation annotation, String contents, boolean fireAppearanceEvent, boolean fireEvent) {
		annotation.setContents(contents);
		pdf.updateAnnotationContents(annotation);
		
		// Free Text
		if (annotation instanceof FreeTextAnnotation) {
			float zoom = this.pdf.getZoom();
			FreeTextAnnotation freeText = (FreeTextAnnotation)annotation;
			
			if (freeText.isHorizontalExpandable() || freeText.isVerticalExpandable()) {
				RectF availableTextBounds = freeText.getTextBounds(zoom, true);
				availableTextBounds.bottom += 1;
				
				boolean boundsChanged = freeText.isBoundsDecreasableForTextFit();
				
				if (boundsChanged == false) {
					RectF currentAreVsPossibleAre = freeText.area(zoom);
					
					boundsChanged = !currentAreVsPossibleAre.contains(availableTextBounds);
				}
				
				if (boundsChanged) {
					freeText.setPgPts(pdf.pgPts(freeText.getPage(), zoom, availableTextBounds));
					pdf.updateAnnotationRectWithCheck(freeText);
				}
			}
			
			// Text Field, Rich text contents support.
			if (annotation instanceof TextWidgetAnnotation) {
				TextWidgetAnnotation textWidget = (TextWidgetAnnotation)annotation;
				// For text widgets with a formatter that uses red text, the text colour is
				// recomputed from the formatted contents: red when the formatter flags red text,
				// black otherwise.
				if (textWidget.hasContentsFormatter() && textWidget.getFormatter().useRedText()) {
					textWidget.setTextArgb(textWidget.isRedTextInFormatteContents() ? Color.RED : Color.BLACK);
					pdf.updateAnnotationTextColor(textWidget);
				}
			}
		}
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		if (fireEvent) {
			AnnotationEvent event = new AnnotationEvent();
			event.current = annotation;
			this.fireAnnotationUpdated(event);
			
			if (fireAppearanceEvent) {
				this.fireAnnotationAppearenceChanged(event);
			}
		}
	}
	 
	public void updateAnnotationSubject (int page, String annotationNm, String subject) {
		Annotation annotation = this.findFromLookuped(page, annotationNm);
		if (annotation == null) {
			annotation = pdf.getAnnotation(page, annotationNm);
		}
		
		if (annotation != null) {
			this.updateAnnotationSubject(annotation, subject);
		}
	}
	
	public void updateAnnotationSubject (Annotation annotation, String subject) {
		annotation.setSubject(subject);
		pdf.updateAnnotationSubject(annotation);
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
	}
	
	public void updateAnnotationNameValue (int page, String annotationNm, String key, String value) {
		Annotation annotation = this.findFromLookuped(page, annotationNm);
		if (annotation == null) {
			annotation = pdf.getAnnotation(page, annotationNm);
		}
		
		if (annotation != null) {
			this.updateAnnotationNameValue(annotation, key, value);
		}
	}
	
	public void updateAnnotationNameValue (Annotation annotation, String key, String value) {
		pdf.updateAnnotationNameValue(annotation, key, value);
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
	}

	public void updateAnnotationStringValue (Annotation annotation, String key, String value) {
		pdf.updateAnnotationStringValue(annotation, key, value);
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
	}
	
	public void updateAnnotationAuthor (int page, String annotationNm, String author) {
		Annotation annotation = this.findFromLookuped(page, annotationNm);
		if (annotation == null) {
			annotation = pdf.getAnnotation(page, annotationNm);
		}
		
		if (annotation != null) {
			// Passing no context means the new author is not stored as the default for future
			// annotations.
			this.updateAnnotationAuthor(null, annotation, author);
		}
	}
	public void updateAnnotationAuthor (Context context, Annotation annotation, String author) {
		annotation.setAuthor(author);
		pdf.updateAnnotationAuthor(annotation);
		
		if (context != null) {
			// Save application author name.
			LibConfiguration.ANNOTATION_AUTHOR = author;
			LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_AUTHOR, LibConfiguration.ANNOTATION_AUTHOR);
		}
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
	}
	
	public void updateAnnotationTransparency (Context context, Annotation annotation, int alpha) {
		annotation.setAlpha(alpha);
		pdf.updateAnnotationTransparency(annotation);
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}

		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
		this.fireAnnotationAppearenceChanged(event);		
	}
	
	public void updateAnnotationColor (int page, String annotationNm, int color) {
		Annotation annotation = this.findFromLookuped(page, annotationNm);
		if (annotation == null) {
			annotation = pdf.getAnnotation(page, annotationNm);
		}
		
		if (annotation != null) {
			updateAnnotationColorAndTransparency(null, annotation, color);
		}
	}
	
	public void updateAnnotationColorAndTransparency (Context context, Annotation annotation, int color) {
		this.updateAnnotationColorAndTransparency(context, annotation, color, true);
	}
	
	/**
	 * With a context, the colour also becomes the remembered default for that annotation type, so
	 * the next one of its kind starts with it. Without a context, only this annotation changes.
	 * The instanceof order decides which default a type updates.
	 */
	public void updateAnnotationColorAndTransparency (Context context, Annotation annotation, int color, boolean useAnnotationFrameOperation) {
		annotation.setArgb(color);
		
		pdf.updateAnnotationColorAndTransparency(annotation);
		
		if (context != null) {
			if (annotation instanceof HighlightAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT = color; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_HIGHLIGHT, LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT);
			}
			else if (annotation instanceof UnderlineAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_UNDERLINE = color; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_UNDERLINE, LibConfiguration.ANNOTATION_COLOR_UNDERLINE);
			}
			else if (annotation instanceof StrikeOutAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_STRIKEOUT = color; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_STRIKEOUT, LibConfiguration.ANNOTATION_COLOR_STRIKEOUT);
			}
			else if (annotation instanceof TextAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_NOTE = color; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_NOTE, LibConfiguration.ANNOTATION_COLOR_NOTE);
			}
			else if (annotation instanceof InkAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_FREEHAND = color; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FREEHAND, LibConfiguration.ANNOTATION_COLOR_FREEHAND);
			}
			else if (annotation instanceof SquareAnnotation || annotation instanceof CircleAnnotation || annotation instanceof LineAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_FIGURE = color; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE, LibConfiguration.ANNOTATION_COLOR_FIGURE);
			}
			else if (annotation instanceof FreeTextAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_TEXTBOX = color; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX, LibConfiguration.ANNOTATION_COLOR_TEXTBOX);
			}
			else if (annotation instanceof PolygonAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_POLYGON = color; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON, LibConfiguration.ANNOTATION_COLOR_POLYGON);
			}
		}
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
		this.fireAnnotationAppearenceChanged(event);
	}
	
	public void updateAnnotationInnerColor (int page, String annotationNm, boolean hasInnerColor, int argb) {
		Annotation annotation = this.findFromLookuped(page, annotationNm);
		if (annotation == null) {
			annotation = pdf.getAnnotation(page, annotationNm);
		}
		
		if (annotation != null) {
			updateAnnotationInnerColor(null, annotation, hasInnerColor, argb);
		}
	}
	
	/**
	 * The stored fill takes its alpha from the annotation, not from argb. The remembered default
	 * keeps argb unchanged, and rectangles and ovals share one figure default.
	 */
	public void updateAnnotationInnerColor (Context context, Annotation annotation, boolean hasInnerColor, int argb) {
		annotation.setHasInnerArgb(hasInnerColor);
		annotation.setInnerArgb(DrawUtil.applyAlpha(argb, annotation.getAlpha()));
		
		pdf.updateAnnotationInnerColor(annotation);
		
		if (context != null) {
			if (annotation instanceof SquareAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS = hasInnerColor;
				LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER = argb; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER_EXISTS, LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER, LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER);
			}
			else if (annotation instanceof CircleAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS = hasInnerColor;
				LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER = argb; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER_EXISTS, LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER, LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER);
			}
			else if (annotation instanceof FreeTextAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS = hasInnerColor;
				LibConfiguration.ANNOTATION_COLOR_TEXTBOX_INNER = argb; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS, LibConfiguration.ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS);
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER, LibConfiguration.ANNOTATION_COLOR_TEXTBOX_INNER);
			}
			else if (annotation instanceof PolygonAnnotation) {
				LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER_EXISTS = hasInnerColor;
				LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER = argb; 
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER_EXISTS, LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER_EXISTS);
				LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER, LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER);
			}
		}
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
	
		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
		this.fireAnnotationAppearenceChanged(event);
	}
	
	
	public void updateAnnotationLocked (Context context, Annotation annotation, boolean lock) {
		annotation.setLocked(lock);
		pdf.updateAnnotationLocked(annotation);
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
	}
	
	/**
	 * The border width always becomes the default for the annotation's type, since the default is
	 * stored for every type-matched annotation whether or not context is null.
	 */
	public void updateAnnotationBorder (Context context, Annotation annotation, float borderWidth, int borderStyle) {
		annotation.setBorderWidth(borderWidth);
		annotation.setBorderStyle(borderStyle);
		
		pdf.updateAnnotationBorder(annotation);
		
		if (annotation instanceof InkAnnotation) {
			LibConfiguration.ANNOTATION_BORDERWIDTH_FREEHAND = borderWidth; 
			LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FREEHAND, LibConfiguration.ANNOTATION_BORDERWIDTH_FREEHAND);
		}
		else if (annotation instanceof SquareAnnotation || annotation instanceof CircleAnnotation || annotation instanceof LineAnnotation) {
			LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE = borderWidth; 
			LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FIGURE, LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE);
		}
		else if (annotation instanceof FreeTextAnnotation) {
			LibConfiguration.ANNOTATION_BORDERWIDTH_TEXTBOX = borderWidth; 
			LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_TEXTBOX, LibConfiguration.ANNOTATION_BORDERWIDTH_TEXTBOX);
		}
		else if (annotation instanceof PolygonAnnotation) {
			LibConfiguration.ANNOTATION_BORDERWIDTH_POLYGON = borderWidth; 
			LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_POLYGON, LibConfiguration.ANNOTATION_BORDERWIDTH_POLYGON);
		}
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
		this.fireAnnotationAppearenceChanged(event);
	}
	 
	/**
	 * Immediate saving is turned off while each annotation is updated and restored afterwards, so
	 * a batch causes one save instead of one per annotation.
	 */
	public void updateAnnotationVisible (List<Annotation> annotations, boolean show, boolean fireEvent) {
		if (AssignChecker.isEmpty(annotations)) {
			return;
		}
		
		boolean immediately = LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
		
		LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = false;
		
		for (int i = 0; i < annotations.size(); i++) {
			pdf.updateAnnotationVisible(annotations.get(i), show);
		}
		
		LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = immediately;
		
		if (immediately) {
			this.save();
		}
		
		if (fireEvent) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = annotations;
			this.fireAnnotationUpdated(event);
			this.fireAnnotationAppearenceChanged(event);
		}
	}
	
	/**
	 * Only changes the instant no-display state in the PDF and never saves; events fire only on
	 * request.
	 */
	public void updateAnnotationInstantNoDisplayForDelegateDrawOnly (List<Annotation> annotations, boolean show, boolean fireEvent) {
		if (AssignChecker.isEmpty(annotations)) {
			return;
		}
		
		for (int i = 0; i < annotations.size(); i++) {
			pdf.updateAnnotationInstantNoDisplay(annotations.get(i), show);
		}
		
		if (fireEvent) {
			AnnotationEvent event = new AnnotationEvent();
			event.currents = annotations;
			this.fireAnnotationUpdated(event);
			this.fireAnnotationAppearenceChanged(event);
		}
	}
	
	public void updateAnnotationInstantNoDisplayForDelegateDrawOnly (Annotation annotation, boolean show, boolean fireEvent) {
		pdf.updateAnnotationInstantNoDisplay(annotation, show);

		if (fireEvent) {
			AnnotationEvent event = new AnnotationEvent();
			event.current = annotation;
			this.fireAnnotationUpdated(event);
			this.fireAnnotationAppearenceChanged(event);
		}
	}

	
	public void updateLineAnnotationHead (Context context, LineAnnotation line, String startHeadType, String endHeadType) {
		line.setStartHeadType(startHeadType);
		line.setEndHeadType(endHeadType);
		
		pdf.updateLineAnnotationHead(line);
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = line;
		this.fireAnnotationUpdated(event);
		this.fireAnnotationAppearenceChanged(event);
	}

	public void updateFreeTextAnnotationFontSize (Context context, FreeTextAnnotation freeText, float fontSize) {
		freeText.setFontSize(fontSize);
		
		pdf.updateFreeTextAnnotationFontSize(freeText);
		
		LibConfiguration.ANNOTATION_FONTSIZE_TEXTBOX = fontSize; 
		LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_TEXTBOX, LibConfiguration.ANNOTATION_FONTSIZE_TEXTBOX);
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = freeText;
		this.fireAnnotationUpdated(event);
		this.fireAnnotationAppearenceChanged(event);
	}
	
	public void updateTextAnnotationName (Context context, TextAnnotation textAnnotation, String name) {
		textAnnotation.setName(name);
		pdf.updateTextAnnotationName(textAnnotation);
		
		LibConfiguration.ANNOTATION_NOTE_NAME = name; 
		LibConfiguration.updateLocalSetting(context, LibConstant.GLOBAL_CONFKEY_ANNOTATION_NOTE_NAME, LibConfiguration.ANNOTATION_NOTE_NAME);
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = textAnnotation;
		this.fireAnnotationUpdated(event);
		this.fireAnnotationAppearenceChanged(event);
	}
	
	/**
	 * Moves an annotation that is still being created, in memory only; uncaching first keeps the
	 * old page's entry from holding it.
	 */
	public void updateCreatingAnnotationPage (Annotation annotation, int page) {
		this.uncacheAnnotation(annotation);
		annotation.setPage(page);
		this.cacheAnnotation(annotation);
	}
	
	/**
	 * Writes the pending move or resize of an annotation into the PDF with the method for its
	 * geometry type, then clears the pending adjustment so it is not applied twice. In double-page
	 * view, an annotation dragged wholly off its page onto the facing one is moved there. Its X
	 * position is then shifted by one single-page width, and this method runs again to write the
	 * shifted geometry.
	 */
	public void updateFinalizeAnnotationTransformAdj (Annotation annotation) {
		if (this.pdf == null) {
			return;
		}
		
		// Re written geometry to pdf-document.
		if (annotation instanceof InkAnnotation) {
			this.pdf.updateInkAnnotationTransformAdj((InkAnnotation)annotation);
		}
		else if (annotation instanceof LineAnnotation) {
			this.pdf.updateLineAnnotationTransformAdj((LineAnnotation)annotation);
		}
		else if (annotation instanceof PolygonAnnotation) {
			this.pdf.updatePolygonAnnotationTransformAdj((PolygonAnnotation)annotation);
		}
		else {
			this.pdf.updateAnnotationTransformAdj(annotation);
		}
		
		annotation.resetAdj();
		
		if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
			this.save();
		}
		
		AnnotationEvent event = new AnnotationEvent();
		event.current = annotation;
		this.fireAnnotationUpdated(event);
		this.fireAnnotationAppearenceChanged(event);
		
		// Double page viewing.
		if (this.pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
			int currentPage = annotation.getPage();
			boolean currentPageIsLeft = pdf.isLeftInDoublePageView(currentPage);
			int currentPageAtSingleviewTransformWidth = pdf.getSinglePageWidth(currentPage, 1);
			int currentPageOtherPage = pdf.getOtherPageInDoublePageView(currentPage);
			
			// left side overmoved. move to right side state.
			if (currentPageIsLeft &&
				annotation.area(1).left > currentPageAtSingleviewTransformWidth &&
				pdf.isValidPage(currentPageOtherPage)) {
					// | ----- | | -> ------ | --- |
					this.movePage(annotation, currentPageOtherPage);
					annotation.setPositionXAdj(0 - currentPageAtSingleviewTransformWidth);
					
					// Move line annotation head point.
					if (annotation instanceof LineAnnotation) {						
						LineAnnotation lineAnnotation = (LineAnnotation)annotation; 
						
						PointF startHeadPoint = lineAnnotation.getStartHead(1);
						PointF endHeadPoint = lineAnnotation.getEndHead(1);
						
						// Line heads are stored separately from the box, so they are shifted by
						// the same width; clearing the head points makes the next write use the
						// shifted heads.
						lineAnnotation.setStartHead(new PointF(startHeadPoint.x - currentPageAtSingleviewTransformWidth, startHeadPoint.y), 1);
						lineAnnotation.setEndHead(new PointF(endHeadPoint.x - currentPageAtSingleviewTransformWidth, endHeadPoint.y), 1);
						lineAnnotation.setHeadPts(null);
					}
					
					this.updateFinalizeAnnotationTransformAdj(annotation);
					this.deselect();
			}
			// right side overmoved. move to left side state.
			else if (currentPageIsLeft == false && 
					 annotation.area(1).right < 0 &&
					 pdf.isValidPage(currentPageOtherPage)) {
					this.movePage(annotation, currentPageOtherPage);
					annotation.setPositionXAdj(currentPageAtSingleviewTransformWidth);
					
					// Move line annotation head point.
					if (annotation instanceof LineAnnotation) {						
						LineAnnotation lineAnnotation = (LineAnnotation)annotation; 
						
						PointF startHeadPoint = lineAnnotation.getStartHead(1);
						PointF endHeadPoint = lineAnnotation.getEndHead(1);
						
						lineAnnotation.setStartHead(new PointF(startHeadPoint.x + currentPageAtSingleviewTransformWidth, startHeadPoint.y), 1);
						lineAnnotation.setEndHead(new PointF(endHeadPoint.x + currentPageAtSingleviewTransformWidth, endHeadPoint.y), 1);
						lineAnnotation.setHeadPts(null);
					}
					
					this.updateFinalizeAnnotationTransformAdj(annotation);
					this.deselect();
			}
		}
	}
	
	
	/**
	 * Restores each annotation's initial visibility on the page. A stored value of 0 means no
	 * change; 1 shows the annotation, and any other value hides it. Returns the changed
	 * annotations, or null when the page has none.
	 */
	public List<Annotation> resetAnnotationsVisibleInPage (int page) {
		if (isAnnotationsLookupProcessed(page) == false) {
			this.lookupAnnotations(page);
		}
		
		List<Annotation> resetAnnotations;		
		List<Annotation> pageAnnotations = this.getAnnotationsFromCached(page);
		
		if (AssignChecker.isEmpty(pageAnnotations)) {
			resetAnnotations = null;
		}
		else {
			resetAnnotations = new ArrayList<Annotation>();
			for (Annotation a : pageAnnotations) {
				int initHiddenData = a.getInitialHidden();
				
				if (initHiddenData == 0) {
					continue;
				}
				
				pdf.updateAnnotationVisible(a, initHiddenData == 1);
				
				resetAnnotations.add(a);
			}
		}
		
		return resetAnnotations;
	}
	
	
	/*
	 * QUIZ | DRAGNDROP
	 */
	/**
	 * Resets the stickers in the page.
	 * @param dragndropId : if greater than 0, only stickers of this dragndrop animation auto reset group are reset.
	 */
	public List<StickerAnnotation> resetStickerAnnotationsInPage (int page, int dragndropId) {	
		// The javadoc's group rule applies at the check below; each matching sticker is reset, and
		// the page is saved once afterwards when immediate saving is on. Returns null when the
		// page has no annotations.
		if (this.isAnnotationsLookupProcessed(page) == false) {
			this.lookupAnnotations(page);
		}
		
		List<StickerAnnotation> stickerAnnotations;		
		List<Annotation> pageAnnotations = this.getAnnotationsFromCached(page);
		
		if (AssignChecker.isEmpty(pageAnnotations)) {
			stickerAnnotations = null;
		}
		else {
			stickerAnnotations = new ArrayList<StickerAnnotation>();
			for (Annotation a : pageAnnotations) {
				if (a instanceof StickerAnnotation) {
					StickerAnnotation sticker = (StickerAnnotation)a;
					
					if (dragndropId > 0 && sticker.getQuizDragndropAnimationAutoReset() != dragndropId) {
						continue;
					}
					
					sticker.reset();
					
					stickerAnnotations.add(sticker);
				}
			}
			
			if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
				this.save();
			}
		}
		
		return stickerAnnotations;
	}

}
