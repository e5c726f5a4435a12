/*
 * Applies a drag gesture to one annotation: moving it, rotating a polygon, or scaling it from one
 * of eight handles, chosen at construction by the transforming type. activate registers the
 * instance as the interaction service's drag listener. Each onDragMove writes position, scale or
 * rotation adjustments onto the annotation and requests a re-render, and onDragEnd finalizes them
 * through the annotation service. Scaling is measured against the area captured in the
 * constructor, so each move is relative to the pre-drag bounds. For quiz drag-and-drop stickers,
 * onDragEnd instead checks whether the sticker landed in a matching drop box, commits or resets
 * it, and plays the linked animations.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.PolygonAnnotation;
import udk.android.reader.pdf.annotation.SquareAnnotation;
import udk.android.reader.pdf.annotation.StickerAnnotation;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;

public class AnnotationTransformService implements InteractionDragListener {

	/**
	 * How one axis reacts to a scale handle: NONE keeps scale 1, SCALE_ONLY moves the far edge
	 * while the near edge stays put, and MOVE_SCALE moves the near edge and shifts the position by
	 * the width lost.
	 */
	enum ScalingType {
		NONE, SCALE_ONLY, MOVE_SCALE
	}

	private PDFView pdfView;
	private RenderedPDF renderedPdf;
	private InteractionState interactionState;
	private InteractionService interactionService;

	private Annotation annotation;
	private Annotation.TransformingType transformingType;

	/**
	 * Area at the zoom in effect at construction; every scale step is computed against these
	 * pre-drag bounds, not the current ones.
	 */
	private RectF originalArea;

	/**
	 * Set by activate and cleared in onDragEnd; onDragMove ignores events while it is false.
	 */
	private boolean active;

	public AnnotationTransformService(PDFView pdfView, InteractionService interactionService
			, Annotation annotation, Annotation.TransformingType transformingType) {
		this.pdfView = pdfView;
		this.renderedPdf = pdfView.getRenderedPDF();
		this.interactionState = pdfView.getInteractionState();
		this.interactionService = interactionService;

		this.annotation = annotation;
		this.transformingType = transformingType;

		originalArea = annotation.area(renderedPdf.getZoom());
	}

	public void activate() {
		active = true;
		// Until this call, drags are not routed here; onDragEnd unregisters the listener again.
		interactionService.setDragListener(this);
	}

	@Override
	public boolean onDragStart(MotionEvent event) {
		// Accepts every drag start without changing anything; all the work happens in onDragMove.
		return true;
	}

	@Override
	public boolean onDragMove(MotionEvent event) {
		if (active) {
			// The drag start point comes from the shared interaction state, and every offset below
			// is measured from it.
			float fx1 = interactionState.fx1;
			float fy1 = interactionState.fy1;

			// correct drag coordinate for right page touch
			if (pdfView.getPDF().getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()
					&& !pdfView.getPDF().isLeftInDoublePageView() ) {
				// The event is copied before it is offset so the caller's event keeps its
				// coordinates; the right page starts at half the rendered width, so x moves left
				// by that amount, e.g. by 1000 for a width of 2000.
				event = MotionEvent.obtain(event);
				event.offsetLocation(0f - renderedPdf.width() * 0.5f, 0f);
				fx1 -= renderedPdf.width() * 0.5f;
			}

			if (transformingType == Annotation.TransformingType.MOVE) {
				// The move is the pointer's distance from the start point divided by zoom, e.g.
				// start x 100, pointer 160 and zoom 2 give an x adjustment of 30.
				float xAdj = (event.getX() - fx1) / renderedPdf.getZoom();
				float yAdj = (event.getY() - fy1) / renderedPdf.getZoom();
				annotation.setPositionXAdj(xAdj);
				annotation.setPositionYAdj(yAdj);
			} else if (transformingType == Annotation.TransformingType.ROTATION) {
				((PolygonAnnotation) annotation).rotationUpdate(event.getX(), event.getY(),
						renderedPdf.getZoom());

			} else {
				// Maps the handle to an x and a y behaviour; a type that matches no branch leaves
				// both null, which falls to the else branches below and resets scale to 1.
				ScalingType scaleXType = null;
				ScalingType scaleYType = null;

				if (transformingType == Annotation.TransformingType.SCALE_LEFT_TOP) {
					scaleXType = ScalingType.MOVE_SCALE;
					scaleYType = ScalingType.MOVE_SCALE;
				} else if (transformingType == Annotation.TransformingType.SCALE_LEFT_MIDDLE) {
					scaleXType = ScalingType.MOVE_SCALE;
					scaleYType = ScalingType.NONE;
				} else if (transformingType == Annotation.TransformingType.SCALE_LEFT_BOTTOM) {
					scaleXType = ScalingType.MOVE_SCALE;
					scaleYType = ScalingType.SCALE_ONLY;
				} else if (transformingType == Annotation.TransformingType.SCALE_CENTER_TOP) {
					scaleXType = ScalingType.NONE;
					scaleYType = ScalingType.MOVE_SCALE;
				} else if (transformingType == Annotation.TransformingType.SCALE_CENTER_BOTTOM) {
					scaleXType = ScalingType.NONE;
					scaleYType = ScalingType.SCALE_ONLY;
				} else if (transformingType == Annotation.TransformingType.SCALE_RIGHT_TOP) {
					scaleXType = ScalingType.SCALE_ONLY;
					scaleYType = ScalingType.MOVE_SCALE;
				} else if (transformingType == Annotation.TransformingType.SCALE_RIGHT_MIDDLE) {
					scaleXType = ScalingType.SCALE_ONLY;
					scaleYType = ScalingType.NONE;
				} else if (transformingType == Annotation.TransformingType.SCALE_RIGHT_BOTTOM) {
					scaleXType = ScalingType.SCALE_ONLY;
					scaleYType = ScalingType.SCALE_ONLY;
				}

				if (scaleXType == ScalingType.SCALE_ONLY) {
					// Near edge fixed: scale is the pointer's distance from the original left over
					// the original width, e.g. left 50, width 100 and pointer at 250 give 2.0.
					float scale = (renderedPdf.rsX2pdfX(event.getX()) - originalArea.left) / originalArea.width();
					annotation.setScaleXAdj(scale);
				} else if (scaleXType == ScalingType.MOVE_SCALE) {
					// Far edge fixed: scale is the distance from the pointer to the original right
					// over the width; right 150, width 100 and pointer at 100 give 0.5, and the
					// position shifts by the 50 units dropped, divided by zoom.
					float scale = (originalArea.right - renderedPdf.rsX2pdfX(event.getX())) / originalArea.width();
					annotation.setScaleXAdj(scale);
					annotation.setPositionXAdj((originalArea.width() - scale * originalArea.width())
							/ renderedPdf.getZoom());
				} else {
					annotation.setScaleXAdj(1f);
				}

				if (scaleYType == ScalingType.SCALE_ONLY) {
					// Same rules as the x axis, measured from the original top and bottom.
					float scale = (renderedPdf.rsY2pdfY(event.getY()) - originalArea.top) / originalArea.height();
					annotation.setScaleYAdj(scale);
				} else if (scaleYType == ScalingType.MOVE_SCALE) {
					float scale = (originalArea.bottom - renderedPdf.rsY2pdfY(event.getY()))
							/ originalArea.height();
					annotation.setScaleYAdj(scale);
					annotation.setPositionYAdj((originalArea.height() - scale * originalArea.height())
							/ renderedPdf.getZoom());
				} else {
					annotation.setScaleYAdj(1f);
				}
			}


			// A quiz drag object that has not yet been dropped also gets the pointer in page
			// coordinates, so the sticker can follow the drag itself.
			if ( pdfView.isEdupdf() && annotation instanceof StickerAnnotation ) {

				StickerAnnotation stickerAnnotation = (StickerAnnotation) annotation;

				if (stickerAnnotation.isQuizDragndropDragObj() && !stickerAnnotation.isQuizDropComplete()) {

					final float estimatingZoomFactor = renderedPdf.getZoom();

					PointF viewPosition = new PointF(event.getX(), event.getY());
					PointF pdfPosition = pdfView.convertViewPositionToPagePosition(viewPosition);

					stickerAnnotation.onDragMove(estimatingZoomFactor, pdfPosition);

				}

			}

			// Redraws after every move so the adjusted annotation follows the finger.
			renderedPdf.requestRendering();
		}

		return true;
	}

	@Override
	public boolean onDragEnd(MotionEvent event) {

		// On a missing view or service this returns early, leaving active and the drag listener
		// unchanged.
		if (pdfView == null) {
			return true;
		}

		final AnnotationService annotationService = pdfView.getAnnotationService();
		if ( annotationService == null ) {
			return true;
		}

		// check annotation
		if ( pdfView.isEdupdf() && annotation != null && annotation instanceof StickerAnnotation
				&& ((StickerAnnotation) annotation).isQuizDragndropDragObj() ) {

			SquareAnnotation found = null;
			StickerAnnotation stickerAnnotation = (StickerAnnotation) annotation;

			final int stickerPageNo = stickerAnnotation.getPage();

			// 드롭 처리
			String quizDragndropTargetId = stickerAnnotation.getQuizDragndropTargetId();
			if ( AssignChecker.isAssigned(quizDragndropTargetId) ) {

				// The drop point is the sticker's hotspot, given in percent of its zoom-1 area:
				// left 10, width 40 and hotspot x 50 give x 30.
				final RectF stickerRelativeArea = stickerAnnotation.area(1);
				final PointF stickerHotspot = stickerAnnotation.getHotspotPercentValueForQuizDragging();
				float pdfX = stickerRelativeArea.left
						+ stickerRelativeArea.width() * ( stickerHotspot.x / 100 );
				float pdfY = stickerRelativeArea.top
						+ stickerRelativeArea.height() * ( stickerHotspot.y / 100 );
				final PointF pdfPointF = new PointF(pdfX, pdfY);

				// Only cached drop boxes on the sticker's page whose id equals the target id are
				// tested; the first whose zoom-1 area contains the hotspot wins.
				List<SquareAnnotation> annotationList = annotationService.getQuizDropBoxesFromCached(stickerPageNo);
				if ( AssignChecker.isAssigned(annotationList) ) {

					for (SquareAnnotation each : annotationList) {
						if ( quizDragndropTargetId.equals( each.getQuizDragndropId() ) ) {
							if ( each.area(1).contains(pdfPointF.x, pdfPointF.y) ) {
								found = each;
								break;
							}
						}
					}

				}

			}

			if (found != null) {

				// A box that refuses the sticker counts as a miss, so the failure path below runs.
				if ( !found.addDragComplete(stickerAnnotation) ) {

					found = null; // failed to add

				}

			}

			if (found != null) { // success

				// same as normal processing
				annotationService.updateFinalizeAnnotationTransformAdj(stickerAnnotation);

				// success animation
				int quizDragndropSuccessAnimationRef = stickerAnnotation.getQuizDragndropSuccessAnimationRef();
				if (quizDragndropSuccessAnimationRef > 0) { // 0 and minus
					pdfView.invokeLinkedAnimationObject(stickerAnnotation.getPage()
							, quizDragndropSuccessAnimationRef);
				}

				// success click animation effect
				int quizDragndropAnimationRef = found.getQuizDragndropAnimationRef();
				if (quizDragndropAnimationRef > 0) { // 0 and minus
					pdfView.invokeLinkedAnimationObject(found.getPage(), quizDragndropAnimationRef);
				}

			} else { // failed

				// stickerAnnotation return original position
				stickerAnnotation.resetAdj();

				// failure animation
				int quizDragndropFailureAnimationRef = stickerAnnotation.getQuizDragndropFailureAnimationRef();
				if (quizDragndropFailureAnimationRef > 0) { // 0 and minus
					pdfView.invokeLinkedAnimationObject(stickerAnnotation.getPage()
							, quizDragndropFailureAnimationRef);
				}

			}

			// The sticker is told the result, null on a miss, after its adjustments have been
			// either finalized or reset.
			stickerAnnotation.onDragEnd(found);

			// A quiz drag leaves no annotation selected behind it.
			if ( pdfView.isAnnotationSelected() ) {
				pdfView.deselectAnnotation();
			}

		} else {

			// Ordinary annotations keep their adjustments by having the service finalize them.
			annotationService.updateFinalizeAnnotationTransformAdj(annotation);

		}


		active = false;
		pdfView.setAnnotationTransforming(false); // 드래그 종료 시점

		// The drag listener is cleared from a separate thread after about 10 ms rather than inside
		// this callback; until then onDragMove can still reach this instance but does nothing
		// because active is false.
		new Thread() {
			public final void run() {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					LogUtil.e(e);
				}
				if (interactionService != null) {
					interactionService.setDragListener(null);
				}
			}
		}.start();

		return true;
	}

}
