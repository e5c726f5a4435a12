/*
 * Tracks an ongoing zoom and computes the page bounds to draw, for a two-finger pinch, a
 * continuous press or an animated jump to a target zoom. Entry points such as zoomTo, zoomToBounds
 * and beginContinuousPress block the interaction service and activate a zooming type. Each call to
 * computeTempBounds then either eases tempBounds toward the target or derives them from touch
 * points. adjustZoomToRange ends a gesture in one of two ways: it animates back into the allowed
 * range, or it calls finishZoom, which hands listeners a ZoomEvent and deactivates, re-permitting
 * interaction. Fit zooms follow the configured minimum zoom method, which double-page viewing
 * overrides.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;

@SuppressWarnings("deprecation")
public class ZoomService {

	/**
	 * Stored in zoomingType; they select the branch computeTempBounds takes.
	 */
	public static final int ZOOMING_TYPE_NONE = 0;
	public static final int ZOOMING_TYPE_USER_INTERACTION_PINCH = 1;
	public static final int ZOOMING_TYPE_USER_CONTINUOUS_PRESS = 2;
	public static final int ZOOMING_TYPE_DIRECTLY = 3;

	public static enum FittingType {
		WIDTHFIT, HEIGHTFIT;
	}

	private boolean activated;
	/**
	 * Updated on every setActive call, including deactivation, which resets it to
	 * ZOOMING_TYPE_NONE.
	 */
	private int zoomingType;
	/**
	 * Working zoom of the current gesture, kept apart from renderedPdf's zoom, which the pinch,
	 * press and clamping code divide against.
	 */
	private float tempZoom;
	/**
	 * Bounds for the next frame; null until a zoom first sets it. During an animated zoom it is
	 * the same RectF passed as baseBounds, edited in place by the easing step.
	 */
	private RectF tempBounds;

	/**
	 * Previous computeTempBounds result, replayed shortly after deactivation when last-state
	 * prediction is configured.
	 */
	private RectF lastBounds;

	private long deactivatedTime;

	private PDFView pdfView;
	private PDF pdf;
	RenderedSurface surface;
	private RenderedPDF renderedPdf;

	private InteractionState interactionState;

	private float lastPinchDistance;

	private List<ZoomListener> listeners;

	/**
	 * Non-null only during an animated zoom started by startZoomEvent; finishZoom uses it as the
	 * end event and then clears it.
	 */
	private ZoomEvent activeEvent;

	ZoomService(PDFView pdfView, PDF pdf, RenderedSurface surface, RenderedPDF renderedPdf, InteractionState interactionState) {
		this.pdfView = pdfView;
		this.pdf = pdf;
		this.surface = surface;
		this.renderedPdf = renderedPdf;
		this.interactionState = interactionState;

		this.listeners = new ArrayList<ZoomListener>();
	}

	/**
	 * Asks DrawUtil.zoomedRect for the target rectangle from baseBounds, the focus point and the
	 * point it should land on, along with the ratio targetZoom / zoom (e.g. 2 when going from 1.5
	 * to 3). The landing point is the surface centre when focusClientCenter is set, otherwise the
	 * focus itself. Exceptions are logged rather than thrown.
	 */
	@SuppressWarnings("deprecation")
	private void animateZoomAt(float zoom, RectF baseBounds, float targetZoom, float fx, float fy,
			boolean focusClientCenter) {
		try {
			startZoomEvent(zoom, baseBounds, targetZoom, DrawUtil.zoomedRect(baseBounds, new PointF(fx, fy),
					focusClientCenter ? new PointF(surface.width / 2, surface.height / 2) : new PointF(fx, fy), targetZoom / zoom), false);

		} catch (Exception e) {

			LogUtil.e(e);
		}
	}

	/**
	 * Blocks other interaction, records the animation in activeEvent, then re-positions endBounds
	 * against the surface before activating the direct zooming type.
	 */
	@SuppressWarnings("deprecation")
	private void startZoomEvent(float zoom, RectF baseBounds, float targetZoom, RectF targetBounds,
			boolean dontChangeScrollLockState) {
		pdfView.getInteractionService().prohibit(this);

		activeEvent = new ZoomEvent();
		activeEvent.startZoom = zoom;
		activeEvent.startBounds = baseBounds;
		// The recorded focus is always the surface centre, whatever focus produced targetBounds.
		activeEvent.focus = new PointF(surface.width / 2, surface.height / 2);
		activeEvent.endZoom = targetZoom;
		activeEvent.endBounds = targetBounds;
		activeEvent.dontChangeScrollLockState = dontChangeScrollLockState;

		// Easing starts from the baseBounds object itself, not a copy.
		tempBounds = activeEvent.startBounds;

		// The target size is kept so each axis can be moved without changing the target zoom.
		float allocatedTargetWidth = activeEvent.endBounds.right - activeEvent.endBounds.left;
		float allocatedTargetHeight = activeEvent.endBounds.bottom - activeEvent.endBounds.top;

		// When surface.innerWidth accepts the target width, it is centred: surface width 1000 and
		// target width 600 give left 200, right 800. Otherwise a gap at either edge is closed,
		// e.g. a 1500-wide target at left 100 moves to 0..1500.
		if (surface.innerWidth(allocatedTargetWidth)) {
			activeEvent.endBounds.left = surface.width / 2 - allocatedTargetWidth / 2;
			activeEvent.endBounds.right = activeEvent.endBounds.left + allocatedTargetWidth;
		} else {
			if (activeEvent.endBounds.left > 0) {
				activeEvent.endBounds.left = 0;
				activeEvent.endBounds.right = activeEvent.endBounds.left + allocatedTargetWidth;
			} else if (activeEvent.endBounds.right < surface.width) {
				activeEvent.endBounds.right = surface.width;
				activeEvent.endBounds.left = activeEvent.endBounds.right - allocatedTargetWidth;
			}
		}
		// The same rule is applied vertically against the surface height.
		if (surface.innerHeight(allocatedTargetHeight)) {
			activeEvent.endBounds.top = surface.height / 2 - allocatedTargetHeight / 2;
			activeEvent.endBounds.bottom = activeEvent.endBounds.top + allocatedTargetHeight;
		} else {
			if (activeEvent.endBounds.top > 0) {
				activeEvent.endBounds.top = 0;
				activeEvent.endBounds.bottom = activeEvent.endBounds.top + allocatedTargetHeight;
			} else if (activeEvent.endBounds.bottom < surface.height) {
				activeEvent.endBounds.bottom = surface.height;
				activeEvent.endBounds.top = activeEvent.endBounds.bottom - allocatedTargetHeight;
			}
		}

		activate(ZOOMING_TYPE_DIRECTLY);
	}

	/**
	 * Listeners hear onZoomActivated, on a new thread and with a null event, only on the
	 * inactive-to-active switch. Going inactive stamps deactivatedTime. Interaction is
	 * re-permitted on every inactive call, even a repeated one.
	 */
	private void setActive(boolean active, int type) {
		lastPinchDistance = 0;

		if (active != this.activated) {
			this.activated = active;
			if (this.activated) {
				new Thread() {
					public final void run() {
						for (ZoomListener listener : ZoomService.this.listeners) {
							listener.onZoomActivated(null);
						}
					}
				}.start();
			} else {
				this.deactivatedTime = System.currentTimeMillis();
			}
		}
		this.zoomingType = type;

		if (!this.activated) {
			pdfView.getInteractionService().permit(this);
		}
	}

	public void activate(int type) {
		setActive(true, type);
	}

	public void addListener(ZoomListener listener) {
		// Duplicate registrations are ignored.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Only an out-of-range tempZoom is clamped, and only then are the bounds rebuilt around the
	 * touch centre. For example, rendered zoom 2, tempZoom 12 and a maximum of 8 give ratio 4.
	 * In-range values return without touching tempBounds.
	 */
	public void adjustFinalizeZoom() {
		if (tempZoom > LibConfiguration.ZOOM_MAX) {
			tempZoom = LibConfiguration.ZOOM_MAX;
		} else if (tempZoom < LibConfiguration.ZOOM_MIN) {
			tempZoom = LibConfiguration.ZOOM_MIN;
		} else {
			return;
		}

		float ratio = tempZoom / renderedPdf.getZoom();
		RectF rect = renderedPdf.getBounds();

		PointF center1 = getTouchCenter();

		tempBounds = DrawUtil.zoomedRect(rect, center1, center1, ratio);
	}

	/**
	 * An animated zoom reuses activeEvent as the end event. Otherwise a new event runs from the
	 * rendered zoom and bounds to tempZoom and tempBounds, after a pinch is clamped. Listeners get
	 * onBeforeZoomEnd while still active and onZoomEnd after deactivate, and activeEvent is
	 * cleared last.
	 */
	private void finishZoom() {
		ZoomEvent event;
		if (activeEvent == null) {
			if (zoomingType == ZOOMING_TYPE_USER_INTERACTION_PINCH) {
				adjustFinalizeZoom();
			}

			event = new ZoomEvent();
			event.startZoom = renderedPdf.getZoom();
			event.startBounds = renderedPdf.getBounds();
			event.endZoom = tempZoom;
			event.endBounds = tempBounds;

		} else {
			event = activeEvent;
		}

		for (ZoomListener listener : listeners) {
			listener.onBeforeZoomEnd(event);
		}

		deactivate();

		for (ZoomListener listener : listeners) {
			listener.onZoomEnd(event);
		}

		activeEvent = null;
	}

	/**
	 * 설정된 최소 확대 방식에 따라 페이지의 맞춤 방식을 구한다.
	 * 
	 * @param pageNumber
	 */
	final FittingType getFittingTypeForPage(int pageNumber) {
		// Stays null when the configured method matches no case.
		FittingType fittingType = null;

		// 양면 보기일 때는 3번 방식(이미지 전체)을 사용한다.
		int zoomMethod = pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() ? LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_IMAGEFULL
				: pdf.getMultiplConfigurationService().get_ZOOM_MIN_DEFAULT_METHOD();
		switch (zoomMethod) {
		case LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT:
			fittingType = FittingType.WIDTHFIT;
			break;
		case LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_HEIGHTFIT:
			fittingType = FittingType.HEIGHTFIT;
			break;
		case LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_IMAGEFULL:
			fittingType = calcurateSuitableFittingTypeForImageFull(pageNumber);
			break;
		case LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_PAPERFULL:
			fittingType = calcurateSuitableFittingTypeForPaperFull(pageNumber);
			break;
		}
		return fittingType;
	}

	/**
	 * 페이지 전체가 화면에 들어오도록 하는 맞춤 방식을 구한다.
	 * 
	 * @param pageNumber
	 */
	public FittingType calcurateSuitableFittingTypeForImageFull(int pageNumber) {
		return calcurateSuitableFittingTypeForImageFull(surface, pdf, pageNumber);
	}

	public static FittingType calcurateSuitableFittingTypeForImageFull(RenderedSurface surface, PDF pdf, int pageNumber) {
		// The axis with the smaller surface-to-page ratio must fit. A 1000×1000 surface and a
		// 500×800 page give 2.0 against 1.25, so HEIGHTFIT. Equal ratios give WIDTHFIT.
		FittingType fittingType = ((float) surface.width / pdf.getPageWidth100(pageNumber)) > ((float) surface.height / pdf
				.getPageHeight100(pageNumber)) ? FittingType.HEIGHTFIT : FittingType.WIDTHFIT;
		return fittingType;
	}

	/**
	 * 화면이 페이지로 가득 차도록 하는 맞춤 방식을 구한다.
	 * 
	 * @param pageNumber
	 */
	public FittingType calcurateSuitableFittingTypeForPaperFull(int pageNumber) {
		// Always the opposite of the image-full choice, so the page overflows along the other
		// axis.
		return calcurateSuitableFittingTypeForImageFull(pageNumber) == FittingType.WIDTHFIT ? FittingType.HEIGHTFIT
				: FittingType.WIDTHFIT;
	}

	final RectF getCurrentBounds() {
		return tempBounds;
	}

	@SuppressWarnings("deprecation")
	private PointF getTouchCenter() {
		// Midpoint of (fx1, fy1) and (fx2, fy2), which the pinch branch compares against the x/y
		// touch points.
		return DrawUtil.center(interactionState.fx1, interactionState.fy1, interactionState.fx2, interactionState.fy2);
	}

	public void deactivate() {
		setActive(false, ZOOMING_TYPE_NONE);
	}

	/**
	 * 현재 확대 방식에 따라 임시 경계를 계산한다.
	 */
	final RectF computeTempBounds() {
		RectF result = null;

		// Pinch: the ratio comes from the fx/fy rectangle against the current x/y rectangle.
		if (zoomingType == ZOOMING_TYPE_USER_INTERACTION_PINCH) {
			float curPinchDistance = DrawUtil.distance(interactionState.x1, interactionState.y1, interactionState.x2, interactionState.y2);

			// Fingers closer than 20 px keep the previous bounds unchanged.
			if (curPinchDistance < 20) {
				result = tempBounds;
			} else {
				if (lastPinchDistance <= 0) {
					lastPinchDistance = curPinchDistance;
				}
				lastPinchDistance = curPinchDistance;

				RectF rect = renderedPdf.getBounds();
				// 확대 비를 구한다.
				RectF rect1 = new RectF(interactionState.fx1, interactionState.fy1, interactionState.fx2, interactionState.fy2);
				RectF rect2 = new RectF(interactionState.x1, interactionState.y1, interactionState.x2, interactionState.y2);
				float ratio = DrawUtil.zoomIncreased(rect1, rect2);
				// Sensitivity scales only the change, giving 1 + (r - 1) * ZOOM_SENSITIVITY; with
				// sensitivity 0.5, a raw 1.4 becomes 1.2.
				ratio = (ratio * LibConfiguration.ZOOM_SENSITIVITY) - LibConfiguration.ZOOM_SENSITIVITY + 1;
				float zoom = renderedPdf.getZoom() * ratio;

				PointF center1 = getTouchCenter();
				// The landing point is the current finger midpoint when MOVE_WHILE_TWO_FINGER_ZOOM
				// is set, otherwise the same touch centre.
				tempBounds = DrawUtil.zoomedRect(rect, center1,
						LibConfiguration.MOVE_WHILE_TWO_FINGER_ZOOM ? DrawUtil.center(interactionState.x1, interactionState.y1, interactionState.x2, interactionState.y2) : center1,
						ratio);
				tempZoom = zoom;
				result = tempBounds;
			}
		} else if (zoomingType == ZOOMING_TYPE_DIRECTLY) {
			// Each step moves every edge by a fixed fraction of its remaining distance. With
			// easing 0.25, a 100 px gap moves 25, then 18.75, and so on.
			float left = activeEvent.endBounds.left - tempBounds.left;
			float right = activeEvent.endBounds.right - tempBounds.right;
			float top = activeEvent.endBounds.top - tempBounds.top;
			float bottom = activeEvent.endBounds.bottom - tempBounds.bottom;

			float ratio;
			// An easing outside 0..1 reaches the target in a single step.
			if (LibConfiguration.ZOOM_EASING < 0 || LibConfiguration.ZOOM_EASING > 1) {
				ratio = 1;
			} else {
				ratio = LibConfiguration.ZOOM_EASING;
			}
			tempBounds.left += ratio * left;
			tempBounds.right += ratio * right;
			tempBounds.top += ratio * top;
			tempBounds.bottom += ratio * bottom;

			// Finishes once no edge is still 1 px or more away from its target; finishZoom clears
			// activeEvent, so result stays null for this frame.
			if (Math.abs(left) < 1 && Math.abs(right) < 1 && Math.abs(top) < 1 && Math.abs(bottom) < 1) {
				finishZoom();
			} else {
				result = tempBounds;
			}
		} else if (zoomingType == ZOOMING_TYPE_USER_CONTINUOUS_PRESS) {
			// Continuous press: the rendered bounds are scaled about the surface centre by
			// tempZoom over the rendered zoom. tempZoom is seeded by beginContinuousPress and
			// moved by zoomByRatio.
			PointF center1 = surface.centerF();
			float ratio = tempZoom / renderedPdf.getZoom();

			tempBounds = DrawUtil.zoomedRect(renderedPdf.getBounds(), center1, center1, ratio);
			result = tempBounds;
		}

		// With no result (no active type, a finished animation or a null first pinch frame) and
		// prediction enabled, the previous bounds are reused for 500 ms after deactivation.
		if (result == null && LibConfiguration.PRIDICTION_LAST_ZOOMING_STATE
				&& System.currentTimeMillis() - deactivatedTime < 500) {

			result = lastBounds;
		}
		// Stored even when null, so a single null frame ends any further replay.
		lastBounds = result;

		return result;
	}

	public boolean isActivated() {
		return activated;
	}

	public boolean isActivatedAsUserContinuousPress() {
		return activated && zoomingType == ZOOMING_TYPE_USER_CONTINUOUS_PRESS;
	}

	public RectF lastTempBounds() {
		return tempBounds;
	}

	public float lastTempX() {
		return tempBounds.left;
	}

	public float lastTempY() {
		return tempBounds.top;
	}

	public float lastTempZoom() {
		return tempZoom;
	}

	public void removeListener(ZoomListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 확대비가 최대/최소 범위를 넘어 섰을 경우에만 조정한다.
	 */
	final void adjustZoomToRange() {
		// The lower limit here is the page's fit zoom, not ZOOM_MIN. Below it, the zoom animates
		// to the width- or height-fit zoom; above ZOOM_MAX, it animates back to the maximum; in
		// between, the gesture ends at once.
		if (tempZoom > LibConfiguration.ZOOM_MAX) {
			PointF focus = surface.centerF();
			animateZoomAt(tempZoom, tempBounds, LibConfiguration.ZOOM_MAX, focus.x, focus.y,
					LibConfiguration.ZOOM_FOCUS_TO_VIEW_CENTER);
		} else if (tempZoom < getFitZoomForPage(pdf.getPage())) {
			FittingType fittingType = getFittingTypeForPage(pdf.getPage());
			if (fittingType == FittingType.WIDTHFIT) {
				PointF focus = surface.centerF();
				animateZoomAt(tempZoom, tempBounds, pdf.calcurateZoomForWidthFit(surface.width), focus.x, focus.y,
						LibConfiguration.ZOOM_FOCUS_TO_VIEW_CENTER);
			} else if (fittingType == FittingType.HEIGHTFIT) {
				PointF focus = surface.centerF();
				animateZoomAt(tempZoom, tempBounds, pdf.calcurateZoomForHeightFit(surface.height), focus.x, focus.y,
						LibConfiguration.ZOOM_FOCUS_TO_VIEW_CENTER);
			}
		} else {
			finishZoom();
		}
	}

	final void adjustZoomIfNeeded() {
		adjustZoomToRange();
	}

	final void beginContinuousPress() {
		pdfView.getInteractionService().prohibit(this);

		// Seeding from the rendered zoom makes the press branch start at ratio 1.
		tempZoom = renderedPdf.getZoom();
		activate(ZOOMING_TYPE_USER_CONTINUOUS_PRESS);
	}

	/**
	 * Fit page 한다.
	 * 
	 * @param offsetX
	 * @param offsetY
	 */
	@SuppressWarnings("deprecation")
	final void fitPageAt(float offsetX, float offsetY) {
		// A null fitting type starts no zoom.
		FittingType fittingType = getFittingTypeForPage(pdf.getPage());
		if (fittingType == FittingType.WIDTHFIT) {
			fitWidthAt(offsetX, offsetY);
		} else if (fittingType == FittingType.HEIGHTFIT) {
			zoomTo(pdf.calcurateZoomForHeightFit(surface.height), offsetX, offsetY,
					LibConfiguration.ZOOM_FOCUS_TO_VIEW_CENTER);
		}
	}

	final void zoomInDoubleTap(float offsetX, float offsetY) {
		// At or above ZOOM_MAX, a double tap returns to the fit zoom. Otherwise the zoom is
		// multiplied and capped: zoom 3, ratio 2 and a maximum of 5 give 5.
		if (renderedPdf.getZoom() >= LibConfiguration.ZOOM_MAX) {
			fitPageAt(offsetX, offsetY);
		} else {
			float zoom = renderedPdf.getZoom() * LibConfiguration.ZOOM_INCREASE_RATIO_WITH_DOUBLETAB;
			if (zoom > LibConfiguration.ZOOM_MAX) {
				zoom = LibConfiguration.ZOOM_MAX;
			}

			zoomTo(zoom, offsetX, offsetY, LibConfiguration.ZOOM_FOCUS_TO_VIEW_CENTER);
		}
	}

	/**
	 * 특정 오프셋에 "확대비"를 적용한다.
	 * 
	 * @param targetZoom
	 * @param offsetX
	 * @param offsetY
	 * @param focusClientCenter
	 */
	final void zoomTo(float targetZoom, float offsetX, float offsetY, boolean focusClientCenter) {
		// The start zoom comes from the PDF, while the start bounds come from renderedPdf.
		animateZoomAt(pdf.getZoom(), renderedPdf.getBounds(), targetZoom, offsetX, offsetY, focusClientCenter);
	}

	final void zoomToBounds(float targetZoom, RectF targetBounds) {
		// The caller's rectangle becomes endBounds and is re-positioned in place by
		// startZoomEvent.
		startZoomEvent(pdf.getZoom(), renderedPdf.getBounds(), targetZoom, targetBounds, true);
	}

	final float getFitZoomForPage(int pageNumber) {
		// 0.5 is returned when the configured method matches no case.
		float zoom = (float) 0.5;

		// 양면 보기일 때는 3번 방식(이미지 전체)을 사용한다.
		int zoomMethod = pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() ? LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_IMAGEFULL
				: pdf.getMultiplConfigurationService().get_ZOOM_MIN_DEFAULT_METHOD();
		switch (zoomMethod) {
		case LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT:
			zoom = pdf.calcurateZoomForWidthFit(pageNumber, surface.width);
			break;
		case LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_HEIGHTFIT:
			zoom = pdf.calcurateZoomForHeightFit(pageNumber, surface.height);
			break;
		case LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_IMAGEFULL:
			FittingType fittingType = calcurateSuitableFittingTypeForImageFull(pageNumber);
			zoom = fittingType == FittingType.WIDTHFIT ? pdf.calcurateZoomForWidthFit(pageNumber, surface.width) : pdf
					.calcurateZoomForHeightFit(pageNumber, surface.height);
			break;
		case LibConfiguration.ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_PAPERFULL:
			fittingType = calcurateSuitableFittingTypeForPaperFull(pageNumber);
			zoom = fittingType == FittingType.WIDTHFIT ? pdf.calcurateZoomForWidthFit(pageNumber, surface.width) : pdf
					.calcurateZoomForHeightFit(pageNumber, surface.height);
			break;
		}

		return zoom;
	}

	/**
	 * 특정 위치에 대한 가로 길이 기준의 뷰로 전환한다. (ZOOM)
	 * 
	 * @param x
	 * @param y
	 */
	final void fitWidthAt(float x, float y) {
		zoomTo(pdf.calcurateZoomForWidthFit(surface.width), x, y, LibConfiguration.ZOOM_FOCUS_TO_VIEW_CENTER);
	}

	/**
	 * 임시 확대비를 설정하고 최소/최대 범위로 제한한다. 범위 안이었으면 true를 반환한다.
	 */
	final boolean setZoomClamped(float zoom) {
		boolean inRange = false;

		tempZoom = zoom;

		if (tempZoom < LibConfiguration.ZOOM_MIN) {
			tempZoom = LibConfiguration.ZOOM_MIN;
		} else if (tempZoom > LibConfiguration.ZOOM_MAX) {
			tempZoom = LibConfiguration.ZOOM_MAX;
		} else {
			inRange = true;
		}
		return inRange;
	}

	final boolean zoomByRatio(float ratio) {
		// The ratio is relative, so 0.1 raises tempZoom by 10% and -0.1 lowers it by 10% before
		// clamping; false means a limit was hit.
		return setZoomClamped(tempZoom + tempZoom * ratio);
	}

}
