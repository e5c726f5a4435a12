/*
 * Routes the PDF view's touch events. Every event first updates the shared InteractionState, then
 * goes in turn to pinch zoom, page curling, the drag listener, and finally a GestureDetector whose
 * listener handles taps, double taps, long presses, scrolls and flings. The first stage that
 * claims an event returns before later stages see it. prohibit and permit keep a synchronized set
 * of blocking owners, and while any is present events are swallowed unless a pinch is under way.
 * The scroll locks and the selecting, dragging and pinching flags persist across the events of a
 * gesture.
 */
package udk.android.reader.view.pdf;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * PDFViewのタッチ操作。タップ、ダブルタップ(ズーム)、長押し(語の選択)、ドラッグ(ページ内の移動、選択の拡張、
 * ドラッグリスナーへ)、フリック(ページ移動)、2本指(ズーム)。
 * 他の処理(ズームのアニメーション、ページめくり)がprohibitしている間は操作を受け付けない。
 */
public class InteractionService {

	private final PDFView pdfView;
	private final InteractionState state;
	private final GestureDetector detector;

	/**
	 * A set, so an owner that prohibits twice is cleared by one permit.
	 */
	private final Set<Object> prohibitors = new HashSet<Object>();
	private InteractionDragListener dragListener;
	private boolean dragging;
	private boolean selecting;
	private boolean pinching;

	private boolean hScrollLock;
	private boolean vScrollLock;

	InteractionService(PDFView pdfView) {
		this.pdfView = pdfView;
		this.state = pdfView.getInteractionState();
		this.detector = new GestureDetector(pdfView.getContext(), new GestureListener());
		// Needed for onLongPress, which starts word selection.
		this.detector.setIsLongpressEnabled(true);
	}

	public synchronized void prohibit(Object by) {
		prohibitors.add(by);
	}

	public synchronized void permit(Object by) {
		prohibitors.remove(by);
	}

	public synchronized boolean isProhibited() {
		return prohibitors.isEmpty() == false;
	}

	public void setDragListener(InteractionDragListener listener) {
		this.dragListener = listener;
	}

	public void activateHScrollLock() {
		hScrollLock = true;
	}

	public void activateVScrollLock() {
		vScrollLock = true;
	}

	public void deactivateScrollLock() {
		hScrollLock = false;
		vScrollLock = false;
	}

	public boolean getHScrollLock() {
		return hScrollLock;
	}

	public boolean getVScrollLock() {
		return vScrollLock;
	}

	/**
	 * The second pointer's coordinates are written only while two fingers are down; otherwise they
	 * keep their last values.
	 */
	private void updateState(MotionEvent event) {
		state.pointerCount = event.getPointerCount();
		state.x1 = event.getX(0);
		state.y1 = event.getY(0);
		if (event.getPointerCount() > 1) {
			state.x2 = event.getX(1);
			state.y2 = event.getY(1);
		}
		int action = event.getActionMasked();
		// fx1/fy1 record where the first finger went down, and on a second finger both start
		// points are taken afresh.
		if (action == MotionEvent.ACTION_DOWN) {
			state.fx1 = state.x1;
			state.fy1 = state.y1;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() > 1) {
			state.fx1 = state.x1;
			state.fy1 = state.y1;
			state.fx2 = state.x2;
			state.fy2 = state.y2;
		}
	}

	boolean onTouchEvent(MotionEvent event) {
		updateState(event);
		// State is updated even while prohibited, and a pinch already running keeps receiving
		// events so it can finish.
		if (isProhibited() && pinching == false) return true;

		int action = event.getActionMasked();
		ZoomService zoomService = pdfView.getZoomService();

		// 2本指: ズーム
		if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
			pinching = true;
			// the detector drops its pending long press and taps on a second finger
			detector.onTouchEvent(event);
			zoomService.activate(ZoomService.ZOOMING_TYPE_USER_INTERACTION_PINCH);
			pdfView.requestRendering();
			return true;
		}
		if (pinching) {
			if (action == MotionEvent.ACTION_MOVE) {
				zoomService.computeTempBounds();
				pdfView.requestRendering();
			} else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Any finger lifting ends the pinch and lets the zoom settle.
				pinching = false;
				zoomService.computeTempBounds();
				zoomService.adjustZoomIfNeeded();
				pdfView.requestRendering();
				// the finger left scrolls on from where it is now
				if (action == MotionEvent.ACTION_POINTER_UP) detector.onTouchEvent(event);
			}
			return true;
		}

		// eBookモードでページの端から始めたドラッグはページをめくる。ジェスチャーの検出(長押しなど)はやめさせる
		if (pdfView.onPageCurlingTouch(event)) {
			// A copy marked ACTION_CANCEL makes the detector drop its pending gesture; recycle
			// returns the obtained copy.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			detector.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}

		if (dragListener != null) {
			if (action == MotionEvent.ACTION_DOWN) {
				// The listener's answer on the down event decides whether it receives the rest of
				// the gesture.
				dragging = dragListener.onDragStart(event);
			} else if (action == MotionEvent.ACTION_MOVE && dragging) {
				dragListener.onDragMove(event);
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
				dragging = false;
				dragListener.onDragEnd(event);
			}
			// The up that ends a drag clears dragging first, so that event still reaches the
			// detector below.
			if (dragging) return true;
		}

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A selection grown by long press and scroll is reported once, when the finger lifts.
			if (selecting) {
				selecting = false;
				pdfView.notifySelectionSet();
			}
		}
		detector.onTouchEvent(event);
		return true;
	}

	final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Priority order: pending note placement, then media, then clearing text selection,
			// then annotation selection.
			if (pdfView.isWaitingNotePlacement()) {
				pdfView.placeNoteAt(e.getX(), e.getY());
				return true;
			}
			if (pdfView.playMediaAt(e.getX(), e.getY())) {
				return true;
			}
			// A tap while text is selected only clears the selection and selects no annotation.
			if (pdfView.getSelectedText() != null) {
				pdfView.disposeTextSelection();
			} else if (pdfView.selectAnnotationAt(e.getX(), e.getY()) == false) {
				pdfView.deselectAnnotation();
			}
			pdfView.fireTap(1, e, null);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			pdfView.getZoomService().zoomInDoubleTap(e.getX(), e.getY());
			pdfView.requestRendering();
			pdfView.fireTap(2, e, null);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (pdfView.selectWordAt(e.getX(), e.getY())) {
				selecting = true;
			}
			pdfView.fireTap(3, e, null);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// While selecting, a scroll extends the selection from the press point to the current
			// point instead of moving the page.
			if (selecting && e1 != null) {
				pdfView.selectRange(e1.getX(), e1.getY(), e2.getX(), e2.getY());
				return true;
			}
			RenderedPDF rpdf = pdfView.getRenderedPDF();
			// The distances are the last move's deltas, subtracted so the page follows the finger;
			// a locked axis stays put before bounds are enforced.
			if (hScrollLock == false) rpdf.setX(rpdf.getX() - distanceX);
			if (vScrollLock == false) rpdf.setY(rpdf.getY() - distanceY);
			rpdf.adjustMoveForBounds(false, false);
			pdfView.requestRendering();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// No page change while a selection is being made.
			if (selecting) return false;
			RenderedPDF rpdf = pdfView.getRenderedPDF();
			// ページが横に収まっているときだけ、横のフリックでページを移す
			if (Math.abs(velocityX) > Math.abs(velocityY) && rpdf.innerWidthForSurface()) {
				// A leftward fling (negative velocityX) moves forward, and right-to-left books
				// reverse that.
				boolean forward = velocityX < 0;
				if (pdfView.getPDF().isBookReadDirectionR2L()) forward = !forward;
				if (forward) pdfView.nextPage();
				else pdfView.prevPage();
				return true;
			}
			// Vertical flings, and flings while the page is wider than the surface, are left
			// unhandled.
			return false;
		}
	}
}
