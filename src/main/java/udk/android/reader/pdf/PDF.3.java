package udk.android.reader.pdf;
import android.graphics.PointF;
import java.util.ArrayList;
import java.util.List;

import udk.android.code.KeepName;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.action.MediaSubtitleInfo;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.ButtonWidgetAnnotation;
import udk.android.reader.pdf.annotation.CheckWidgetAnnotation;
import udk.android.reader.pdf.annotation.CircleAnnotation;
import udk.android.reader.pdf.annotation.ComboWidgetAnnotation;
import udk.android.reader.pdf.annotation.FileAttachmentAnnotation;
import udk.android.reader.pdf.annotation.FreeTextAnnotation;
import udk.android.reader.pdf.annotation.FreeTextTypeWriterAnnotation;
import udk.android.reader.pdf.annotation.HighlightAnnotation;
import udk.android.reader.pdf.annotation.ImageAnnotation;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.annotation.LinkAnnotation;
import udk.android.reader.pdf.annotation.MovieAnnotation;
import udk.android.reader.pdf.annotation.PenWidgetAnnotation;
import udk.android.reader.pdf.annotation.PolyLineAnnotation;
import udk.android.reader.pdf.annotation.PolygonAnnotation;
import udk.android.reader.pdf.annotation.PushButtonWidgetAnnotation;
import udk.android.reader.pdf.annotation.RadioWidgetAnnotation;
import udk.android.reader.pdf.annotation.RichMediaAnnotation;
import udk.android.reader.pdf.annotation.ScreenAnnotation;
import udk.android.reader.pdf.annotation.SignWidgetAnnotation;
import udk.android.reader.pdf.annotation.SoundAnnotation;
import udk.android.reader.pdf.annotation.SquareAnnotation;
import udk.android.reader.pdf.annotation.StickerAnnotation;
import udk.android.reader.pdf.annotation.StrikeOutAnnotation;
import udk.android.reader.pdf.annotation.TextAnnotation;
import udk.android.reader.pdf.annotation.TextEditableWidgetAnnotation;
import udk.android.reader.pdf.annotation.TextWidgetAnnotation;
import udk.android.reader.pdf.annotation.UnderlineAnnotation;
import udk.android.reader.pdf.annotation.UnknownAnnotation;
import udk.android.reader.pdf.form.CheckField;
import udk.android.reader.pdf.form.ComboField;
import udk.android.reader.pdf.form.FormField;
import udk.android.reader.pdf.form.FormFieldWidget;
import udk.android.reader.pdf.form.FormService;
import udk.android.reader.pdf.form.PenField;
import udk.android.reader.pdf.form.PushButtonField;
import udk.android.reader.pdf.form.RadioField;
import udk.android.reader.pdf.form.SignField;
import udk.android.reader.pdf.form.TextField;
import udk.android.reader.pdf.form.format.FormatterFactory;
import udk.android.reader.pdf.selection.QuadrangleSelection;
import udk.android.reader.pdf.selection.RectangleSelection;
import udk.android.util.AssignChecker;
import udk.android.util.BitUtil;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

@KeepName
public class PDF {

	private int procHandle = 0;

	private Object annotLock;

	private FormService formService;

	/**
	 * Builds the Java annotation object for the annotation at index on page pageno, or returns
	 * null for reply annotations, unhandled types, and lookup failures that are not retried. Every
	 * native query runs while annotLock is held, so the annotation state cannot change between the
	 * many per-field reads.
	 */
	private Annotation getAnnotationWithLockState(int pageno, int index, int retry) {
		Annotation ann = null;

		synchronized (annotLock) {
			String subType = annotGetType(procHandle, index);
			try {
				if (annotIsReply(procHandle, index)) {
					return null;
				}
				int refNo = annotGetRefNum(procHandle, index);

				if (LibConfiguration.USE_ANNOTATION) {
					// Sticker stamps are checked before the subtype chain, so on edupdf documents
					// a sticker never becomes an ImageAnnotation.
					if (isEdupdf() && annotIsStickerStamp(procHandle, index)) {
						ann = new StickerAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("Highlight".equals(subType)) {
						List<QuadrangleSelection> sels = annotGetPathListAsQuadrangleSelection(pageno, index);
						ann = new HighlightAnnotation(this, pageno, annotGetRect(procHandle, index, false), sels);
					} else if ("StrikeOut".equals(subType)) {
						List<QuadrangleSelection> sels = annotGetPathListAsQuadrangleSelection(pageno, index);
						ann = new StrikeOutAnnotation(this, pageno, annotGetRect(procHandle, index, false), sels);
					} else if ("Underline".equals(subType)) {
						List<QuadrangleSelection> sels = annotGetPathListAsQuadrangleSelection(pageno, index);
						ann = new UnderlineAnnotation(this, pageno, annotGetRect(procHandle, index, false), sels);
					} else if ("Text".equals(subType)) {
						String name = annotGetNameValue(procHandle, index, "Name");
						ann = new TextAnnotation(this, pageno, annotGetRect(procHandle, index, false), name);
					} else if ("FileAttachment".equals(subType)) {
						String name = annotGetNameValue(procHandle, index, "Name");
						ann = new FileAttachmentAnnotation(this, pageno, annotGetRect(procHandle, index, false), name);
					} else if ("Ink".equals(subType)) {
						InkAnnotation inkAnn = new InkAnnotation(this, pageno, annotGetRect(procHandle, index, false), true);
						inkAnn.setPathList(annotGetPathList(index));
						ann = inkAnn;
					} else if ("Line".equals(subType)) {
						ann = new LineAnnotation(this, pageno, annotGetRect(procHandle, index, false),
								annotGetPathPoints(procHandle, index, 0), annotGetArrow(procHandle, index, 0), annotGetArrow(procHandle, index, 1));
					} else if ("Polygon".equals(subType)) {
						PolygonAnnotation polyAnn = new PolygonAnnotation(this, pageno, annotGetRect(procHandle, index, false));
						polyAnn.setPathList(annotGetPathList(index));
						ann = polyAnn;
					} else if ("PolyLine".equals(subType)) {
						ann = new PolyLineAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("Square".equals(subType)) {
						ann = new SquareAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("Circle".equals(subType)) {
						ann = new CircleAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("FreeText".equals(subType)) {
						String it = annotGetNameValue(procHandle, index, "IT");
						if (LibConfiguration.USE_ANNOTATION_TYPEWRITER && "FreeTextTypeWriter".equalsIgnoreCase(it)) {
							ann = new FreeTextTypeWriterAnnotation(this, pageno, annotGetRect(procHandle, index, false));
						} else {
							ann = new FreeTextAnnotation(this, pageno, annotGetRect(procHandle, index, false));
						}
					} else if (("Stamp".equals(subType) || annotIsImageStamp(procHandle, index))) {
						ann = new ImageAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					}
				}

				// Each later group runs only if no earlier group produced an object, so the first
				// match in the order annotation, link, form, unknown wins.
				if (ann == null && LibConfiguration.USE_LINK) {
					if ("Link".equals(subType)) {
						LinkAnnotation linkAnn = new LinkAnnotation(this, pageno, annotGetRect(procHandle, index, false));
						linkAnn.setHighlightingMode(annotGetNameValue(procHandle, index, "H"));
						ann = linkAnn;
					} else if ("RichMedia".equals(subType)) {
						ann = new RichMediaAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("Movie".equals(subType)) {
						ann = new MovieAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					} else if ("Screen".equals(subType)) {
						List<MediaSubtitleInfo> subtitleInfos = null;
						List<QuadrangleSelection> quadSels = null;
						if (isEdupdf()) {
							Action action = Action.fromAnnotationWithLockState(this, index);
							if (action != null) {
								subtitleInfos = action.getMediaSubtitleInfos();
								action.dispose();
							}
							quadSels = annotGetPathListAsQuadrangleSelection(pageno, index);
						}
						ann = new ScreenAnnotation(this, pageno, annotGetRect(procHandle, index, false), subtitleInfos, quadSels);
					} else if ("Sound".equals(subType)) {
						ann = new SoundAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					}
				}

				// A widget maps to its field through its reference number. A widget whose field is
				// not known to formService, or whose field class is unmatched, ends up as null.
				if (ann == null && LibConfiguration.USE_FORM && "Widget".equals(subType)) {
					int fieldIndex = fieldFindByAnnot(procHandle, refNo);
					FormField field = formService.findFieldByFieldIndex(fieldIndex);
					if (field != null) {
						int widgetIndex = fieldFindAnnot(procHandle, fieldIndex, refNo);

						if (field instanceof CheckField) {
							ann = new CheckWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof RadioField) {
							ann = new RadioWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof PushButtonField) {
							ann = new PushButtonWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof ComboField) {
							ann = new ComboWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof TextField) {
							ann = new TextWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof SignField) {
							ann = new SignWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						} else if (field instanceof PenField) {
							ann = new PenWidgetAnnotation(this, pageno, annotGetRect(procHandle, index, false), field, widgetIndex);
						}
					}
				}

				if (ann == null && LibConfiguration.USE_ANNOTATION) {
					// Widgets are never turned into UnknownAnnotation. An unresolved widget is
					// dropped.
					if (!"Widget".equals(subType)) {
						ann = new UnknownAnnotation(this, pageno, annotGetRect(procHandle, index, false));
					}
				}

				if (ann == null) {
					return null;
				}

				ann.setRefNo(refNo);

				ann.setVisible(annotIsVisible(procHandle, index));
				ann.setNm(annotGetNM(procHandle, index));
				ann.setNoZoom(annotIsNoZoom(procHandle, index));

				double opacity = annotGetTransparency(procHandle, index);
				double[] color = annotGetColor(procHandle, index);
				// Without a stroke colour only the alpha is kept. For example, an opacity of 0.5
				// gives (int)127.5 = 127.
				if (color != null) {
					ann.setArgb(opacity, color);
				} else {
					ann.setAlpha((int) (255 * opacity));
				}

				if (ann.isInnerColorUsable()) {
					double[] innerColor = annotGetInnerColor(procHandle, index);
					if (innerColor != null) {
						ann.setHasInnerArgb(true);
						ann.setInnerArgb(opacity, innerColor);
					} else {
						ann.setHasInnerArgb(false);
						// When there is no native fill colour, the fill falls back to the
						// configured figure colour with the alpha already set above. This step
						// must run after the colour step.
						ann.setInnerArgb(DrawUtil.applyAlpha(LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER, ann.getAlpha()));
					}
				}

				if (ann.isBorderWidthUsable()) {
					ann.setBorderWidth((float) annotGetBorderWidth(procHandle, index));
					if (ann instanceof FormFieldWidget) {
						// A widget with no border colour gets no border. A coloured widget with
						// width 0 is drawn as a hairline.
						if (color == null) { // No color
							ann.setBorderWidth(0);
						} else if (ann.getBorderWidth() == 0) {
							ann.setBorderHairline(true);
						}
					}
				}

				if (ann.isBorderStyleUsable()) {
					ann.setBorderStyle(annotGetBorderType(procHandle, index));
				}

				ann.setApperanceName(annotGetAppearanceName(procHandle, index));
				ann.setScreenTogglePoster(annotGetBooleanValue(procHandle, index, "EZPDF_SCREEN_TOGGLE_POSTER", false));

				if (ann instanceof FormFieldWidget) {
					FormFieldWidget widgetAnn = (FormFieldWidget) ann;
					// Read-only fields lose their highlight only when
					// DONT_HIGHLIGHT_READ_ONLY_FIELD is set.
					widgetAnn.setHighlightEnable(!LibConfiguration.DONT_HIGHLIGHT_READ_ONLY_FIELD || !widgetAnn.getField().isReadOnly());

					if (ann instanceof ButtonWidgetAnnotation) {
						double[] textRgb = annotGetTextColor(procHandle, index);
						if (textRgb != null) {
							ann.setTextRgb(textRgb);
						}
						ButtonWidgetAnnotation buttonAnn = (ButtonWidgetAnnotation) ann;
						int fieldIndex = buttonAnn.getField().getIndex();
						// The widget index is looked up again from the stored reference number, so
						// the button state, shape and export value all refer to this widget within
						// its field.
						int widgetIndex = fieldFindAnnot(procHandle, fieldIndex, buttonAnn.getRefNo());
						buttonAnn.setState(fieldBtnGetState(procHandle, fieldIndex, widgetIndex));
						buttonAnn.setShape(fieldBtnGetShape(procHandle, fieldIndex, widgetIndex));
						buttonAnn.setExportValue(fieldBtnGetExportValue(procHandle, fieldIndex, widgetIndex));

						if (isEdupdf() && (ann instanceof CheckWidgetAnnotation)
								&& getQuizService().isQuizAnswer(buttonAnn.getField())) {
							FormField okField = getQuizService().getQuizQuestionFromAnswer(buttonAnn.getField());
							if (okField != null) {
								String testType = fieldGetNameValue(okField.getIndex(), "EZPDFTEST_TYPE");
								if ("SpotDifference".equals(testType)) {
									// A check answer whose quiz question has type SpotDifference
									// is given a shape value of 50. This value replaces the shape
									// read just above.
									buttonAnn.setShape(50);
								}
							}
						}
					} else if (ann instanceof TextEditableWidgetAnnotation) {
						TextEditableWidgetAnnotation textEditableAnn = (TextEditableWidgetAnnotation) ann;
						double[] textRgb = annotGetTextColor(procHandle, index);
						if (textRgb == null) {
							// A missing text colour defaults to black.
							textRgb = new double[] { 0, 0, 0 };
						}
						textEditableAnn.setTextRgb(textRgb);
						textEditableAnn.setQuadding(annotGetQuadding(procHandle, index));
						textEditableAnn.setFormatter(FormatterFactory.parse(annotGetJavaScriptForFormatting(procHandle, index)));

						if (isEdupdf() && (textEditableAnn instanceof ComboWidgetAnnotation)
								&& getQuizService().isQuizAnswer(widgetAnn.getField())) {
							int fieldIndex = widgetAnn.getField().getIndex();
							if (fieldChHasLineDest(procHandle, fieldIndex)) {
								int numOpt = fieldChGetNumOpt(procHandle, fieldIndex);
								// One line destination per choice option is built, in option
								// order.
								List<RectangleSelection> lineDests = new ArrayList<RectangleSelection>(numOpt);
								for (int i = 0; i < numOpt; i++) {
									lineDests.add(new RectangleSelection(this, pageno, fieldChGetLineDest(procHandle, fieldIndex, i)));
								}
								((ComboWidgetAnnotation) ann).setLineDests(lineDests);
							}
						}
					}
				}

				// This runs after the widget branch. For button widgets the font size is re-read,
				// and the text colour set earlier is overwritten, with black used when none is
				// found.
				if (ann instanceof FreeTextAnnotation || ann instanceof ButtonWidgetAnnotation) {
					ann.setFontSize((float) annotGetFontSize(procHandle, index));
					double[] textRgb = annotGetTextColor(procHandle, index);
					if (textRgb == null) {
						textRgb = new double[] { 0, 0, 0 };
					}
					ann.setTextRgb(textRgb);
					lookupAnnotationDetailWithLockState(ann);
				}

				if (ann instanceof TextAnnotation) {
					TextAnnotation textAnn = (TextAnnotation) ann;
					String exIcon = annotGetStringValue(procHandle, index, "EX_ICON");
					textAnn.setUserData("EX_ICON", exIcon);
					if (AssignChecker.isAssigned(exIcon)) {
						textAnn.setUserData("EX_ICON_WIDTH", annotGetIntValue(procHandle, index, "EX_ICON_WIDTH", 0));
						textAnn.setUserData("EX_ICON_HEIGHT", annotGetIntValue(procHandle, index, "EX_ICON_HEIGHT", 0));
					}
					textAnn.setUserData("EX_URL", annotGetStringValue(procHandle, index, "EX_URL"));
					textAnn.setUserData("EX_IMAGE", annotGetStringValue(procHandle, index, "EX_IMAGE"));
				}

				if (ann instanceof LinkAnnotation) {
					LinkAnnotation linkAnn = (LinkAnnotation) ann;
					linkAnn.setLinkAnimation(annotGetRefValue(procHandle, index, "EZPDF_LINK.ANIMATION"));
					linkAnn.setLinkCompleteAnimation(annotGetRefValue(procHandle, index, "EZPDF_LINK.COMPLETE_ANIMATION"));
					linkAnn.setContents(annotGetContents(procHandle, index));
				}

				if (isEdupdf() && (ann instanceof TextWidgetAnnotation)
						&& getQuizService().isQuizScore(((TextWidgetAnnotation) ann).getField())) {
					// Quiz score text fields start with empty contents.
					ann.setContents("");
				}

				if (isEdupdf()) {
					String prop = annotGetNameValue(procHandle, index, "EZPDF_TOGGLELAYER.ACTION");
					ann.setQuizToggleLayerKnowledgeTap("Toggle".equals(prop));
					ann.setQuizToggleLayerClicker("Clicker".equals(prop));
					ann.setQuizToggleLayerWordBlock("Puzzle".equals(prop));

					if (ann.isQuizToggleLayer()) {
						ann.setQuizToggleLayerGroupIndependent(annotGetBooleanValue(procHandle, index, "EZPDF_TOGGLELAYER.INDEPENDENT", false));
						ann.setQuizToggleLayerInitialHidden(annotGetBooleanValue(procHandle, index, "EZPDF_TOGGLELAYER.INITIALHIDDEN", false));
						ann.setQuizToggleLayerInitialOpen(annotGetBooleanValue(procHandle, index, "EZPDF_TOGGLELAYER.INITIALOPEN", false));
						// The on state starts from INITIALOPEN. Alpha then inverts by
						// INITIALHIDDEN: a hidden-initially layer is opaque only when on, and any
						// other layer is transparent when on.
						ann.setQuizToggleLayerOnState(ann.isQuizToggleLayerInitialOpen());
						if (ann.isQuizToggleLayerInitialHidden()) {
							ann.setAlpha(ann.isQuizToggleLayerOnState() ? 255 : 0);
						} else {
							ann.setAlpha(ann.isQuizToggleLayerOnState() ? 0 : 255);
						}
						ann.setQuizToggleLayerModal(annotGetBooleanValue(procHandle, index, "EZPDF_TOGGLELAYER.MODAL", false));
						ann.setQuizToggleLayerDisabled(annotGetBooleanValue(procHandle, index, "EZPDF_TOGGLELAYER.Disabled", false));
						ann.setQuizToggleLayerGroupName(annotGetNameValue(procHandle, index, "EZPDF_TOGGLELAYER.GROUP"));
						if (AssignChecker.isAssigned(ann.getQuizToggleLayerGroupName())) {
							ann.setQuizToggleLayerGroupType(annotGetNameValue(procHandle, index, "EZPDF_TOGGLELAYER.GROUPTYPE"));
						}
						ann.setQuizToggleLayerAnimation(annotGetRefValue(procHandle, index, "EZPDF_TOGGLELAYER.ANIMATION"));
						ann.setQuizToggleLayerCompleteAnimation(annotGetRefValue(procHandle, index, "EZPDF_TOGGLELAYER.COMPLETE_ANIMATION"));
						ann.setQuizToggleLayerResetGroup(annotGetIntValue(procHandle, index, "EZPDF_TOGGLELAYER.RESETGROUP", 0));
					} else {
						prop = annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.TYPE");
						if (ann instanceof InkAnnotation) {
							InkAnnotation inkAnn = (InkAnnotation) ann;
							inkAnn.setQuizDragPath("Path".equals(prop));
							if (inkAnn.isQuizDragPath()) {
								inkAnn.setQuizDragndropId(annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.ID"));
							}
						} else if (ann instanceof SquareAnnotation) {
							SquareAnnotation squareAnn = (SquareAnnotation) ann;
							squareAnn.setQuizDropbox("Drop".equals(prop));
							if (squareAnn.isQuizDropbox()) {
								squareAnn.setQuizDragndropId(annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.ID"));
								squareAnn.setQuizDropboxCapacity(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.CAPACITY", 0));
								squareAnn.setQuizDropboxFitType(annotGetNameValue(index, "EZPDF_DRAGNDROP.FIT", "None"));
								squareAnn.setQuizDropboxRotate(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ROTATE", 0));
								squareAnn.setQuizDropboxAlign(annotGetNameValue(index, "EZPDF_DRAGNDROP.ALIGN", "Center"));
								squareAnn.setQuizDragndropAnimationRef(annotGetRefValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION"));
								// The capacity is read again into a second setter, using the same
								// key and default as the one above.
								squareAnn.setQuizDragndropCapacity(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.CAPACITY", 0));
							}
						} else if (ann instanceof StickerAnnotation) {
							StickerAnnotation stickerAnn = (StickerAnnotation) ann;
							stickerAnn.setQuizDragndropDragObj("Drag".equals(prop));
							if (stickerAnn.isQuizDragndropDragObj()) {
								stickerAnn.setQuizDragndropSourceId(annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.SOURCE"));
								stickerAnn.setQuizDragndropTargetId(annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.TARGET"));
								stickerAnn.setQuizDragndropPathId(annotGetNameValue(procHandle, index, "EZPDF_DRAGNDROP.PATH"));
								stickerAnn.setQuizDragndropRotatable(annotGetBooleanValue(procHandle, index, "EZPDF_DRAGNDROP.ROTATABLE", false));
								if (stickerAnn.isQuizDragndropRotatable()) {
									stickerAnn.setQuizDragndropDirection(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.DIR", 0));
								} else {
									stickerAnn.setQuizDragndropFlipX(annotGetBooleanValue(procHandle, index, "EZPDF_DRAGNDROP.FLIPX", false));
									stickerAnn.setQuizDragndropFlipY(annotGetBooleanValue(procHandle, index, "EZPDF_DRAGNDROP.FLIPY", false));
								}
								// SCALE is a percentage, so the default 100 becomes a factor of
								// 1.0.
								stickerAnn.setQuizDragndropScale(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.SCALE", 100) / 100f);
								// ALPHA is a percentage scaled to 0..255. 100 gives 255 and 50
								// gives 127 after truncation.
								stickerAnn.setQuizDragndropAlpha((int) (annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ALPHA", 100) / 100f * 255));
								stickerAnn.setQuizDragndropSuccessAnimationRef(annotGetRefValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION"));
								stickerAnn.setQuizDragndropFailureAnimationRef(annotGetRefValue(procHandle, index, "EZPDF_DRAGNDROP.FAIL_ANIMATION"));
								stickerAnn.setQuizDragndropPathDraw(annotGetBooleanValue(procHandle, index, "EZPDF_DRAGNDROP.PATH_DRAW", false));
								if (stickerAnn.isQuizDragndropPathDraw()) {
									stickerAnn.setQuizDragndropPathWidth(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.PATH_WIDTH", 5));
									int alpha = annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.PATH_ALPHA", 80);
									int c = annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.PATH_COLOR", 0);
									// The stored colour is read with its red and blue channels
									// swapped into getColor32, and the alpha is a percentage. The
									// default 80 becomes (int)(0.8 * 255) = 204.
									stickerAnn.setQuizDragndropPathColor(DrawUtil.getColor32((int) (alpha / 100f * 255),
											DrawUtil.getBlue(c), DrawUtil.getGreen(c), DrawUtil.getRed(c)));
								}
								stickerAnn.setQuizDragndropAnimationType(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.TYPE", 0));
								int hotspot = annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.HOTSPOT", -1);
								if (hotspot != -1) {
									// The hotspot packs two offsets into one int. Shifting left 24
									// and then right 24 sign-extends the low byte for x, and the
									// arithmetic right shift by 8 gives y. For example, 0x0305
									// gives (5, 3), and 0x03FF gives (-1, 3).
									stickerAnn.setQuizDragndropHotspot(new PointF((hotspot << 24 >> 24), (hotspot >> 8)));
								}
								if (stickerAnn.isAnimationDefined() || stickerAnn.isFrameDefined()) {
									stickerAnn.setQuizDragndropAnimationAutoplay(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.AUTOPLAY", 0));
									stickerAnn.setQuizDragndropAnimationAutoReset(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.AUTORESET", 0));
									stickerAnn.setQuizDragndropAnimationOneway(annotGetBooleanValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.ONEWAY",
											false));
									stickerAnn.setQuizDragndropAnimationFrames(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.FRAMES", 6));
									stickerAnn.setQuizDragndropAnimationDelay(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.DELAY", 100));
									stickerAnn.setQuizDragndropAnimationRepeat(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.REPEAT", 0));
									stickerAnn.setQuizDragndropAnimationInitialHidden(annotGetBooleanValue(procHandle, index,
											"EZPDF_DRAGNDROP.ANIMATION.INITIAL_HIDDEN", false));
									stickerAnn.setQuizDragndropAnimationFinalHidden(annotGetBooleanValue(procHandle, index,
											"EZPDF_DRAGNDROP.ANIMATION.FINAL_HIDDEN", false));
									stickerAnn.setQuizDragndropAnimationStartScale(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.S0", 100));
									stickerAnn.setQuizDragndropAnimationEndScale(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.S1", 100));
									stickerAnn.setQuizDragndropAnimationStartRotate(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.R0", 0));
									stickerAnn.setQuizDragndropAnimationEndRotate(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.R1", 0));
									stickerAnn.setQuizDragndropAnimationStartAlpha(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.A0", 100));
									stickerAnn.setQuizDragndropAnimationEndAlpha(annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.A1", 100));
									stickerAnn.setQuizDragndropPlayAnimationObjectRef(annotGetRefValue(procHandle, index, "EZPDF_DRAGNDROP.PLAY_ANIMATION"));
									stickerAnn.setQuizDragndropCompleteAnimationObjectRef(annotGetRefValue(procHandle, index,
											"EZPDF_DRAGNDROP.COMPLETE_ANIMATION"));

									stickerAnn.setQuizDragndropAnimationUsePath(annotGetBooleanValue(procHandle, index,
											"EZPDF_DRAGNDROP.ANIMATION.USEPATH", false));
									if (stickerAnn.isQuizDragndropAnimationUsePath()) {
										// Path-based animation needs a path id. Without one, the
										// animation type is reset to 0 and the path mode is turned
										// off.
										if (stickerAnn.getQuizDragndropPathId() == null) {
											stickerAnn.setQuizDragndropAnimationType(0);
											stickerAnn.setQuizDragndropAnimationUsePath(false);
										}
									} else {
										stickerAnn.setQuizDragndropAnimationStartPosition(new PointF(annotGetIntValue(procHandle, index,
												"EZPDF_DRAGNDROP.ANIMATION.DX0", 0), annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.DY0", 0)));
										stickerAnn.setQuizDragndropAnimationEndPosition(new PointF(annotGetIntValue(procHandle, index,
												"EZPDF_DRAGNDROP.ANIMATION.DX1", 0), annotGetIntValue(procHandle, index, "EZPDF_DRAGNDROP.ANIMATION.DY1", 0)));
										PointF s = stickerAnn.getQuizDragndropAnimationStartPosition();
										PointF e = stickerAnn.getQuizDragndropAnimationEndPosition();

										// An animation with no frames whose start and end
										// position, rotation, scale and alpha are all equal, and
										// whose repeat is 0, is given repeat 1.
										if (!stickerAnn.isFrameDefined() && s.equals(e)
												&& stickerAnn.getQuizDragndropAnimationStartRotate() == stickerAnn.getQuizDragndropAnimationEndRotate()
												&& stickerAnn.getQuizDragndropAnimationStartScale() == stickerAnn.getQuizDragndropAnimationEndScale()
												&& stickerAnn.getQuizDragndropAnimationStartAlpha() == stickerAnn.getQuizDragndropAnimationEndAlpha()
												&& stickerAnn.getQuizDragndropAnimationRepeat() == 0) {
											stickerAnn.setQuizDragndropAnimationRepeat(1);
										}
									}

									// INITIAL_HIDDEN overrides the visibility set from the native
									// flags.
									if (stickerAnn.isQuizDragndropAnimationInitialHidden()) {
										ann.setVisible(false);
									}
								}
							}
						}
					}
					if (ann.isQuizToggleLayerKnowledgeTap()) {
						prop = annotGetNameValue(procHandle, index, "EZPDF_TOGGLELAYER.TTS");
						ann.setQuizTTSTarget("Yes".equals(prop));
					}
				}

				int flags = annotGetFlags(procHandle, index);
				// Annotation flag bits are tested with values 128 and 64, which are mapped to
				// locked and read-only.
				ann.setLocked(BitUtil.isSetted(flags, 128));
				ann.setReadonly(BitUtil.isSetted(flags, 64));

				ann.setReplaceIndex(annotGetActionDestURI(procHandle, index));
				ann.setiInitialHidden(annotGetIntValue(procHandle, index, "EZPDF_INITIAL_HIDDEN", 0));

				// Only annotations that are not delegated-draw are marked editable in the native
				// layer.
				if (!ann.isDelegatedDraw()) {
					annotSetEditable(procHandle, index, true);
				}
			} catch (Throwable ignore) {
				if (LibConfiguration.USE_FORM && "Widget".equals(subType) && !isReadyForClose()) {
					if (retry > 0) {
						ThreadUtil.sleepQuietly(LibConfiguration.ANNOTATION_LOOKUP_WIDGET_FAILOVER_TERM);
						// The recursive call runs inside the synchronized block, which is
						// reentrant for this thread, so the lock stays held during the sleep and
						// across every retry.
						return getAnnotationWithLockState(pageno, index, retry - 1);
					}
					throw new PDFError("form field widget annotation lookup failure");
				}
				LogUtil.e("## ANNOTATION LOOKUP FAILURE " + index + " : " + (ann != null ? ann.getTypeName() : "UNKOWN"), ignore);
				return null;
			}
		}

		return ann;
	}


}
