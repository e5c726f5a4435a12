/*
 * Draws a single-page curl that turns to the next or previous PDF page, either following the live
 * pointer or animating the turn to its end. drawEffect runs on every frame. With no event it
 * builds a touch point from the interaction state; once confirmStartActivated or a startFolding
 * method has created an event, it moves that event's touch point toward a destination beyond a
 * page edge and ends the turn when the point arrives. drawCurl turns a touch point into a fold
 * line and three clip paths (the neighbour-page area, the curled flap and the front region), then
 * paints the neighbour page, the flap and the shadow gradients. Starting a turn prohibits other
 * interaction through the view's interaction service, endFolding permits it again, and listener
 * callbacks report start, end and loading.
 */
package udk.android.reader.view.pdf.pagecurl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.view.pdf.InteractionState;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.RenderDataSet;
import udk.android.reader.view.pdf.RenderedPDF;
import udk.android.reader.view.pdf.RenderedSurface;
import udk.android.reader.view.pdf.Renderer;
import udk.android.util.DrawUtil;

/**
 * Single Page View Mode에서 Page Turn 효과를 만들어낸다.
 */
public class SinglePageCurlingProcessor implements PageCurlingProcessor {
	
	/**
	 * The view, document, rendered page geometry, surface and pointer state are fetched once in
	 * the constructor; the page number, bounds and zoom are read from these objects again on every
	 * frame.
	 */
	private PDFView pdfView;
	private PDF pdf;
	private RenderedPDF renderedPdf;
	private RenderedSurface renderedSurface;
	private InteractionState interactionState;
	
	/**
	 * The paints come from PageCurlingPaintService; backgroundPaint's alpha is rewritten on faded
	 * frames, and reflectionPaint stays null, so the mirrored bitmap is drawn with default
	 * painting.
	 */
	private Paint backgroundPaint;
	private Paint backgroundBorderPaint;
	private Paint gradientPaint;
	private Paint reflectionPaint;
	
	/**
	 * Extra displacement added to touch points: set by activate(PointF), added on every
	 * pointer-following frame, applied once and cleared by confirmStartActivated, and cleared by
	 * endFolding.
	 */
	private PointF offset;
	/**
	 * Non-null only while an automatic turn runs; type 1 means next page and 2 means previous
	 * page, and step 1 or 2 selects the animation phase in drawEffect.
	 */
	private PageCurlingEvent event;
	
	private PageCurlingListener listener;
	
	/**
	 * activated is cleared by endFolding; forward selects the direction for pointer-following
	 * frames and for confirmStartActivated.
	 */
	private boolean activated;
	private boolean forward;
	
	/**
	 *
	 * @param pdfView
	 * @param forward	true이면 nextPage, false면 prevPage를 처리한다.
	 */
    public SinglePageCurlingProcessor(PDFView pdfView, boolean forward){
		super();
		
		// Only the paints and references are resolved here; nothing is drawn, prohibited or
		// reported until an activate or start method runs.
		PageCurlingPaintService paintService = PageCurlingPaintService.getInstance();
		backgroundPaint = paintService.getPaintForBackground();
		backgroundBorderPaint = paintService.getPaintForBackgroundBorder();
		gradientPaint = paintService.getPaintForGradiant();
		reflectionPaint = null;
		
		this.pdfView = pdfView;
		
		this.pdf = pdfView.getPDF();
		this.renderedPdf = pdfView.getRenderedPDF();
		this.renderedSurface = pdfView.getRenderedSurface();
		this.interactionState = pdfView.getInteractionState();

		this.forward = forward;
	}
	
	@Override
	public void activate(PointF offset){
		// The offset is stored before activating, so the next frame's touch point is already
		// shifted.
		this.offset = offset;
		activate(true);
	}
	
	public void activate(boolean activate){
		// Only a change from false to true fires the started callback, so repeated activate(true)
		// calls fire it once; a change to false fires nothing here, because endFolding fires the
		// end callback itself.
		boolean from_non_activated_to_activated = !this.activated && activate ? true : false;
		this.activated = activate;
		if (from_non_activated_to_activated) firePageFoldingStarted(null);
	}
	
	@Override
	public boolean isActivated(){
		return this.activated;
	}
	
	
	/**
	 * 해당 Effect을 트리거하고자 할때 사용된다.
	 */
	@Override
	public void confirmStartActivated(PointF touch){
		// With no page in the chosen direction, no event is created and interaction is left
		// unprohibited.
		if ((forward && pdf.hasNextPage()) || (forward == false && pdf.hasPrevPage())) {
			event = new PageCurlingEvent();
			event.type = forward ? 1 : 2;
			// Step 2 skips the fixed-speed lift used by the startFolding methods, so the page
			// eases straight from the given touch point to its destination.
			event.step = 2;
			event.touch = touch;
			// The offset is added to the caller's PointF in place and then dropped, so it shifts
			// this animation only once.
			if (this.offset != null) {
				event.touch.x += this.offset.x;
				event.touch.y += this.offset.y;
				this.offset = null;
			}
            activate(true);
			// Interaction stays prohibited until endFolding permits it again.
			pdfView.getInteractionService().prohibit(this);
		}
	}
	
	@Override
	public void drawEffect(Canvas canvasForEffect, Renderer renderer){
		// In double-page viewing this processor draws nothing: it ends any folding at once, which
		// fires the end callback and permits interaction.
		if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
			endFolding();
		} else {
			if (event != null) {

				// Step 1 lasts while the touch point is below 80% of the page height; for example,
				// top 0 and height 1000 give toleranceY 800.
				float toleranceY = renderedPdf.top() + renderedPdf.height() * 0.8f;

				// vx and vy are the fixed per-frame velocities for step 1, and vy is negative so
				// the point rises. With height 1000 the band below toleranceY is 200 tall, so vy
				// is -200 times both easing factors.
				float vx = renderedPdf.width() * LibConfiguration.PAGE_FOLDING_SP_STEP1_EASING * LibConfiguration.PAGE_FOLDING_STEP1_EASING_BOOST;
				float vy = (renderedPdf.bottom() - toleranceY) * LibConfiguration.PAGE_FOLDING_SP_STEP1_EASING * LibConfiguration.PAGE_FOLDING_STEP1_EASING_BOOST * -1;


				float subLeft = 0;
				float destX = 0;
				float destY = 0;
				// Each destination lies one pixel beyond a page edge. In left-to-right reading, a
				// forward turn sends the touch a full page width past the left edge (left 0 and
				// width 600 give destX -601), and a backward turn sends it just inside the right
				// edge; right-to-left reading mirrors this. vx is negated wherever the point must
				// travel left.
				if (!pdf.isBookReadDirectionR2L()) {
					subLeft = renderedPdf.left();
					if (event.type == 1) {
						vx *= -1;
						destX = renderedPdf.left() - renderedPdf.width() - 1;
						destY = renderedPdf.bottom() + 1;
					} else {
						destX = renderedPdf.right() - 1;
						destY = renderedPdf.bottom() - 1;
					}
				} else {
					subLeft = renderedPdf.right();
					if (event.type == 1) {
						destX = renderedPdf.right() + renderedPdf.width() + 1;
						destY = renderedPdf.bottom() + 1;
					} else {
						vx *= -1;
						destX = renderedPdf.left() + 1;
						destY = renderedPdf.bottom() - 1;
					}
				}

				// The remaining distance is measured before this frame's move, so the end test
				// below uses the gap as it was before the move.
				float targetX = destX - event.touch.x;
				float targetY = destY - event.touch.y;

				// Step 1
				if (event.step == 1 &&
					(Math.abs(event.touch.x - subLeft) < 1 || event.touch.y > toleranceY)
					){

					// 고정 속도로 touch point를 이동
					event.touch.x += vx;
					event.touch.y += vy;

				} else {
					// Step 2 is reached once the point is at or above toleranceY and not within
					// 1px of subLeft, and step never returns to 1. Each frame covers the fraction
					// PAGE_FOLDING_SP_STEP2_EASING of the remaining gap, so with a factor below 1
					// the gap shrinks geometrically instead of reaching zero.
					event.step = 2;

					// 남은 거리에 비례해서 목적지로 touch point를 이동
					event.touch.x += targetX * LibConfiguration.PAGE_FOLDING_SP_STEP2_EASING;
					event.touch.y += targetY * LibConfiguration.PAGE_FOLDING_SP_STEP2_EASING;
				}

				// The ratio passed on is the remaining horizontal distance over two page widths:
				// width 600 and targetX -900 give 0.75. It drives the fade of the reflection.
				drawCurl(canvasForEffect, renderer, event.touch, event.type, Math.abs(targetX) / (renderedPdf.width() * 2));

				// The turn ends when the gap is under 3px on both axes; endFolding fires the end
				// callback with this event before clearing it.
				if (Math.abs(targetX) < 3 && Math.abs(targetY) < 3) {
					endFolding();
				}

			} else {
                // Without an event the curl follows the pointer at x1/y1 plus any offset, and the
                // offset is not consumed here.
                PointF touch =
                    new PointF(
                        interactionState.x1,
                        interactionState.y1
                    );

				if (offset != null) {
					touch.x += offset.x;
					touch.y += offset.y;
				}
				
				// Capping x at right - 1 keeps the left-to-right distance below at most two page
				// widths minus one, so the ratio stays under 1.
				if (touch.x >= renderedPdf.right()) {
					touch.x = renderedPdf.right() - 1;
				}
				
				// The distance is measured from a point one page width beyond the edge: with left
				// 0 and width 600, touch.x 300 gives 300 + 600 = 900 and a ratio of 0.75. In
				// right-to-left reading it is measured back from right + width.
				float distance;
				if (!pdf.isBookReadDirectionR2L()) {
					distance = touch.x - (renderedPdf.left() - renderedPdf.width());
				} else {
					distance = renderedPdf.right() + renderedPdf.width() - touch.x;
				}

				// forward값에 따라 drawCurl의 paintType이 1, 2일 수 있다.
                //	1 : fold to next page
                //	2 : fold to prev page
                drawCurl(canvasForEffect, renderer, touch, !forward ? 2 : 1, distance / (renderedPdf.width() * 2));
			}
		}
	}
	
	/**
	 * Turns a touch point into a page fold and paints it. The fold line passes through the
	 * midpoint of the touch and the pulled corner (bottom-right in left-to-right reading,
	 * bottom-left in right-to-left reading), and its crossings with the edge lines select one of
	 * four shapes. Each shape sets clip8Back (the curled flap) and clip8Front (the region between
	 * the fold and the corner), and paintType picks clipUnder, the area where the neighbour page
	 * is drawn. If no shape matches, the paths stay null and nothing is painted.
	 */
	private void drawCurl(Canvas canvas, Renderer renderer, PointF touch, int paintType, float distPctRatio){
		Path clip8Back = null;
		Path clip8Front = null;
		Path clipUnder = null;	// 넘어가는 페이지 아래에 드러나는 페이지 영역

		if (pdf.isBookReadDirectionR2L() == false) {

			// 코너 좌표 계산
			final RectF bounds = renderedPdf.getBounds();
			PointF topLeft = new PointF(bounds.left, bounds.top);
			PointF topRight = new PointF(bounds.right, bounds.top);
			PointF bottomLeft = new PointF(bounds.left, bounds.bottom);
			PointF bottomRight = new PointF(bounds.right, bounds.bottom);

			// 접기선 각도 및 절단점 계산
			PointF lineDataPoint = DrawUtil.interpolate(touch, bottomRight, 0.5f);	// touch와 코너의 중점
			// theta is the midpoint's angle above the corner, taken from its rise over its
			// distance from the corner.
			final double theta = Math.asin((bottomRight.y - lineDataPoint.y) / DrawUtil.distance(bottomRight, lineDataPoint));
			// The right-to-left branch uses PI/2 - theta instead of this expression with
			// DrawUtil.RADIAN_FOR_360DEGREE.
			final double alpha = DrawUtil.RADIAN_FOR_360DEGREE - (Math.PI/2 - theta);
			// lineLeft, lineRight, topLine and bottomLine are the fold line's crossings with the
			// left, right, top and bottom edge lines as given by DrawUtil.crossPoint; the tests
			// below compare them with bounds.
			PointF lineLeft = DrawUtil.crossPoint(topLeft, bottomLeft, lineDataPoint, alpha);
			PointF lineRight = DrawUtil.crossPoint(topRight, bottomRight, lineDataPoint, alpha);
			PointF topLine = DrawUtil.crossPoint(topLeft, topRight, lineDataPoint, alpha);
			PointF bottomLine = DrawUtil.crossPoint(bottomLeft, bottomRight, lineDataPoint, alpha);

			PointF actualDataPoint = null;
			PointF reflectDataPoint, clipPoint;
			PointF actualLineLeft = null, actualLineRight = null;

			// When the fold meets the left edge inside the page, the hinge is rebuilt from
			// lineRight to a left corner: bottomLeft while the touch is above the bottom edge,
			// topLeft otherwise.
			if (lineLeft.y >= bounds.top && lineLeft.y <= bounds.bottom) {

				if (touch.y < bounds.bottom) {

					clipPoint = DrawUtil.pointToLine(bottomLeft, lineRight, bottomRight);
					// reflectDataPoint mirrors bottomRight through clipPoint (2 * clipPoint -
					// bottomRight) and so gives the flap tip across the hinge from bottomLeft to
					// lineRight.
					reflectDataPoint = new PointF(clipPoint.x - (bottomRight.x - clipPoint.x), clipPoint.y - (bottomRight.y - clipPoint.y));

					clip8Back = new Path();
					clip8Back.moveTo(reflectDataPoint.x, reflectDataPoint.y);
					clip8Back.lineTo(lineRight.x, lineRight.y);
					clip8Back.lineTo(bottomLeft.x, bottomLeft.y);
					clip8Back.lineTo(reflectDataPoint.x, reflectDataPoint.y);

					clip8Front = new Path();
					clip8Front.moveTo(bottomRight.x, bottomRight.y);
					clip8Front.lineTo(lineRight.x, lineRight.y);
					clip8Front.lineTo(bottomLeft.x, bottomLeft.y);
					clip8Front.lineTo(bottomRight.x, bottomRight.y);

					actualLineLeft = bottomLeft;
					actualLineRight = lineRight;
					actualDataPoint = reflectDataPoint;

					// In a next-page turn the next page shows inside clip8Front; in a
					// previous-page turn the previous page fills the rest of the page, and the
					// current page stays visible in clip8Front.
					if (paintType == 1) {
						clipUnder = clip8Front;
					} else if (paintType == 2) {
						clipUnder = new Path();
						clipUnder.moveTo(topLeft.x, topLeft.y);
						clipUnder.lineTo(topRight.x, topRight.y);
						clipUnder.lineTo(lineRight.x, lineRight.y);
						clipUnder.lineTo(bottomLeft.x, bottomLeft.y);
						clipUnder.lineTo(topLeft.x, topLeft.y);
					}

				} else {

					// With the touch at or below the bottom edge, topRight is mirrored through its
					// clip point. The hinge's crossing with the bottom edge then becomes the new
					// clipPoint, and the reflection of that point closes the four-sided flap.
					clipPoint = DrawUtil.pointToLine(topLeft, lineRight, topRight);
					reflectDataPoint = new PointF(clipPoint.x - (topRight.x - clipPoint.x), clipPoint.y - (topRight.y - clipPoint.y));
					clipPoint = DrawUtil.crossPoint(topLeft, lineRight, bottomLeft, bottomRight);
					PointF reflectClipPoint = DrawUtil.pointToLine(reflectDataPoint, lineRight, clipPoint);

					clip8Back = new Path();
					clip8Back.moveTo(reflectClipPoint.x, reflectClipPoint.y);
					clip8Back.lineTo(clipPoint.x, clipPoint.y);
					clip8Back.lineTo(topLeft.x, topLeft.y);
					clip8Back.lineTo(reflectDataPoint.x, reflectDataPoint.y);
					clip8Back.lineTo(reflectClipPoint.x, reflectClipPoint.y);

					clip8Front = new Path();
					clip8Front.moveTo(bottomRight.x, bottomRight.y);
					clip8Front.lineTo(topRight.x, topRight.y);
					clip8Front.lineTo(topLeft.x, topLeft.y);
					clip8Front.lineTo(clipPoint.x, clipPoint.y);
					clip8Front.lineTo(bottomRight.x, bottomRight.y);

					actualLineLeft = clipPoint;
					actualLineRight = topLeft;
					actualDataPoint = reflectClipPoint;

					if (paintType == 1) {
						clipUnder = clip8Front;
					} else if (paintType == 2) {
						clipUnder = new Path();
						clipUnder.moveTo(topLeft.x, topLeft.y);
						clipUnder.lineTo(bottomLeft.x, bottomLeft.y);
						clipUnder.lineTo(clipPoint.x, clipPoint.y);
						clipUnder.lineTo(topLeft.x, topLeft.y);
					}
				}

			} else if (lineRight.y >= bounds.top && lineRight.y <= bounds.bottom && bottomLine.x >= bounds.left && bottomLine.x <= bounds.right) {	// right/bottom

				// When the fold crosses the right and bottom edges, the result is a corner fold
				// whose flap is the triangle from the touch to those two crossings.
				clip8Back = new Path();
				clip8Back.moveTo(touch.x, touch.y);
				clip8Back.lineTo(lineRight.x, lineRight.y);
				clip8Back.lineTo(bottomLine.x, bottomLine.y);
				clip8Back.lineTo(touch.x, touch.y);

				clip8Front = new Path();
				clip8Front.moveTo(bottomRight.x, bottomRight.y);
				clip8Front.lineTo(lineRight.x, lineRight.y);
				clip8Front.lineTo(bottomLine.x, bottomLine.y);
				clip8Front.lineTo(bottomRight.x, bottomRight.y);

				actualLineLeft = bottomLine;
				actualLineRight = lineRight;
				actualDataPoint = touch;

				if (paintType == 1) {
					clipUnder = clip8Front;
				} else if (paintType == 2){
					clipUnder = new Path();
					clipUnder.moveTo(topLeft.x, topLeft.y);
					clipUnder.lineTo(topRight.x, topRight.y);
					clipUnder.lineTo(lineRight.x, lineRight.y);
					clipUnder.lineTo(bottomLine.x, bottomLine.y);
					clipUnder.lineTo(bottomLeft.x, bottomLeft.y);
					clipUnder.lineTo(topLeft.x, topLeft.y);
				}

			} else if (lineRight.y < bounds.top && bottomLine.x >= bounds.left && bottomLine.x <= bounds.right) {	// top edge

				// When the fold's right crossing lies above the page, the flap is four-sided, and
				// its fourth vertex, clipPoint, comes from DrawUtil.pointToLine using the touch
				// and the fold's crossing points.
				clipPoint = DrawUtil.pointToLine(touch, lineRight, topLine);

				clip8Back = new Path();
				clip8Back.moveTo(touch.x, touch.y);
				clip8Back.lineTo(bottomLine.x, bottomLine.y);
				clip8Back.lineTo(topLine.x, topLine.y);
				clip8Back.lineTo(clipPoint.x, clipPoint.y);
				clip8Back.lineTo(touch.x, touch.y);

				clip8Front = new Path();
				clip8Front.moveTo(bottomRight.x, bottomRight.y);
				clip8Front.lineTo(topRight.x, topRight.y);
				clip8Front.lineTo(topLine.x, topLine.y);
				clip8Front.lineTo(bottomLine.x, bottomLine.y);
				clip8Front.lineTo(bottomRight.x, bottomRight.y);

				actualLineLeft = bottomLine;
				actualLineRight = topLine;

				if (paintType == 1) {
					clipUnder = clip8Front;
				} else if (paintType == 2) {
					clipUnder = new Path();
					clipUnder.moveTo(topLeft.x, topLeft.y);
					clipUnder.lineTo(topLine.x, topLine.y);
					clipUnder.lineTo(bottomLine.x, bottomLine.y);
					clipUnder.lineTo(bottomLeft.x, bottomLeft.y);
					clipUnder.lineTo(topLeft.x, topLeft.y);
				}

				actualDataPoint = touch;

			} else if (lineRight.y > bounds.bottom && bottomLine.x >= bounds.left && bottomLine.x <= bounds.right) {	// bottom edge

				// Builds the same paths as the top-edge case, used when the fold's right crossing
				// falls below the page.
				clipPoint = DrawUtil.pointToLine(touch, lineRight, topLine);

				clip8Back = new Path();
				clip8Back.moveTo(touch.x, touch.y);
				clip8Back.lineTo(bottomLine.x, bottomLine.y);
				clip8Back.lineTo(topLine.x, topLine.y);
				clip8Back.lineTo(clipPoint.x, clipPoint.y);
				clip8Back.lineTo(touch.x, touch.y);

				clip8Front = new Path();
				clip8Front.moveTo(bottomRight.x, bottomRight.y);
				clip8Front.lineTo(topRight.x, topRight.y);
				clip8Front.lineTo(topLine.x, topLine.y);
				clip8Front.lineTo(bottomLine.x, bottomLine.y);
				clip8Front.lineTo(bottomRight.x, bottomRight.y);

				actualLineLeft = bottomLine;
				actualLineRight = topLine;

				if (paintType == 1) {
					clipUnder = clip8Front;
				} else if (paintType == 2) {
					clipUnder = new Path();
					clipUnder.moveTo(topLeft.x, topLeft.y);
					clipUnder.lineTo(topLine.x, topLine.y);
					clipUnder.lineTo(bottomLine.x, bottomLine.y);
					clipUnder.lineTo(bottomLeft.x, bottomLeft.y);
					clipUnder.lineTo(topLeft.x, topLeft.y);
				}

				actualDataPoint = touch;

			}

			// All three paths are set only when a shape matched and paintType is 1 or 2; otherwise
			// this frame draws nothing.
			if (clip8Back != null && clipUnder != null && clip8Front != null) {

				// 아래에 드러나는 페이지
				canvas.save();
				canvas.clipPath(clipUnder);
				// The clip is applied in view coordinates before translating, so the neighbour
				// page can be drawn at 0,0, scaled to the rendered page size.
				canvas.translate(renderedPdf.left(), renderedPdf.top());

				// In double-page viewing the neighbour is two pages away when that page is valid,
				// otherwise one; for example, page 5 gives 7 forward or 3 backward.
				int pageNo = 0;
				if (paintType == 1) {
					if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
						pageNo = pdf.isValidPage(pdf.getPage() + 2) ? pdf.getPage() + 2 : pdf.getPage() + 1;
					} else {
						pageNo = pdf.getPage() + 1;
					}
				} else if (paintType == 2) {
					if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
						pageNo = pdf.isValidPage(pdf.getPage() - 2) ? pdf.getPage() - 2 : pdf.getPage() - 1;
					} else {
						pageNo = pdf.getPage() - 1;
					}
				}

				Bitmap bg = null;
				// getBasicAsync may return no data yet, and the clipped area is then filled with
				// opaque white so the current page does not show through.
				RenderDataSet rds = renderedPdf.getBasicAsync(pageNo, false);
				if (rds != null) {
					bg = rds.getPartBitmap(0);
				}

				if (bg != null) {
					int w = bg.getWidth();
					int h = bg.getHeight();
					Rect src = new Rect(0, 0, w, h);
					float dleft = 0;
					float dtop = 0;
					float dright = renderedPdf.width();
					float dbottom = renderedPdf.height();
					RectF dst = new RectF(dleft, dtop, dright, dbottom);
					canvas.drawBitmap(bg, src, dst, null);
				} else {
					canvas.drawARGB(255, 255, 255, 255);
				}

				// The neighbour's overlays are drawn at the current zoom with no extra offset, in
				// the translated page space.
				renderer.renderSinglePageOverlayStack(canvas, pageNo, renderedPdf.getZoom(), 0, 0);

				canvas.restore();

				// gradient paper backface
				if (paintType == 2 && pdf.getPage() > 2 && renderedPdf.width() < (renderedSurface.width - 1)) {
                    // Runs only when turning back with the current page above 2 and the page
                    // narrower than the surface. Rotating -90 degrees about the page origin makes
                    // the rect's x run up the page, so the 40px strip covers the full height just
                    // inside the left edge.
                    canvas.save();
                    canvas.rotate(-90, renderedPdf.getX(), renderedPdf.getY());
                    canvas.translate(renderedPdf.getX(), renderedPdf.getY());
                    float postRotatedLeft = 0 - renderedPdf.height();		// 회전된 좌표계에서 페이지 높이만큼 그린다
					canvas.drawRect(new RectF(postRotatedLeft, 0, 0, 40), gradientPaint);
					canvas.restore();
				}

				// debug용
				if (LibConfiguration.RENDER_PAGEBOX) {
					canvas.drawRect(renderedPdf.getBounds(), backgroundBorderPaint);
				}

				// 접힌 뒷면에 현재 페이지를 반사해서 그린다
				if (LibConfiguration.PAGE_FOLDING_REFLECTION) {

					// The flap shows the page being turned: the current page going forward, and
					// the previous page going back (two back in double-page viewing when that page
					// is valid).
					pageNo = 0;
					if (paintType == 1) {
						pageNo = pdf.getPage();
					} else if (paintType == 2) {
						if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
							pageNo = pdf.isValidPage(pdf.getPage() - 2) ? pdf.getPage() - 2 : pdf.getPage() - 1;
						} else {
							pageNo = pdf.getPage() - 1;
						}
					}

					bg = null;
					rds = renderedPdf.getBasicAsync(pageNo, false);
					if (rds != null) {
						bg = rds.getPartBitmap(0);
					}

					canvas.save();

					canvas.clipPath(clip8Back);

					// The mirrored page is placed at the flap tip and rotated to the direction
					// from the tip to actualLineLeft. It is then shifted by one page width and up
					// one page height and flipped horizontally, so the bitmap drawn at 0,0 appears
					// mirrored inside the flap clip.
					float dx = actualLineLeft.x - actualDataPoint.x;
					float dy = actualLineLeft.y - actualDataPoint.y;
					float degree = (float)DrawUtil.toDegree(Math.atan2((double)dy, (double)dx));

					canvas.translate(actualDataPoint.x, actualDataPoint.y);
					canvas.rotate(degree);
					canvas.translate(renderedPdf.width(), -renderedPdf.height());
					canvas.scale(-1, 1);

					if (bg != null) {
						int w = bg.getWidth();
						int h = bg.getHeight();
						Rect src = new Rect(0, 0, w, h);
						float dleft = 0;
						float dtop = 0;
						float dright = renderedPdf.width();
						float dbottom = renderedPdf.height();
						RectF dst = new RectF(dleft, dtop, dright, dbottom);
						canvas.drawBitmap(bg, src, dst, reflectionPaint);
					}

					renderer.renderSinglePageOverlayStack(canvas, pageNo, renderedPdf.getZoom(), 0, 0);

					canvas.restore();

					if (LibConfiguration.PAGE_FOLDING_FADE) {
						// The veil alpha is 255 minus the fold alpha. When the fold alpha reaches
						// PAGE_FOLDING_REFLECTION_ALPHA the veil drops to 255 minus that value,
						// and when the fold alpha is 0 the veil is fully opaque.
						int reverseAlpha = 255 - calcurateDistRatioAffectedAlpha(distPctRatio, paintType, LibConfiguration.PAGE_FOLDING_REFLECTION_ALPHA);
						backgroundPaint.setAlpha(reverseAlpha);
					}
					// The veil is painted over the reflection using the flap path itself, so
					// nothing outside the flap is tinted.
					canvas.drawPath(clip8Back, backgroundPaint);

				} else {	// 뒷면을 흰색으로 채운다
					// Without reflection the flap is a plain white back.
					canvas.save();
					canvas.clipPath(clip8Back);
					canvas.drawColor(Color.WHITE);
					canvas.restore();
				}

				// gradient paper front face
				canvas.save();
				canvas.clipPath(clip8Front);

				{
					// Front shadow: the canvas is rotated to the fold line at actualLineLeft, and
					// a 40px-deep strip runs along the fold, 20px past each end, clipped to
					// clip8Front.
					float dx = actualLineRight.x - actualLineLeft.x;
					float dy = actualLineRight.y - actualLineLeft.y;					
					float dist = DrawUtil.distance(actualLineLeft, actualLineRight);
					float degree = (float)DrawUtil.toDegree(Math.atan2((double)dy, (double)dx));

					canvas.rotate(degree, actualLineLeft.x, actualLineLeft.y);
					canvas.translate(actualLineLeft.x, actualLineLeft.y);

					final int gradiantSpreadSize = 20;
					canvas.drawRect(-gradiantSpreadSize, 0, dist+gradiantSpreadSize, 40, gradientPaint);
				}

				canvas.restore();

				// gradient paper back face
				canvas.save();
				canvas.clipPath(clip8Back);

				{
					// Back shadow: the same strip with y flipped, so it extends to the flap's side
					// of the fold, clipped to the flap.
					float dx = actualLineRight.x - actualLineLeft.x;
					float dy = actualLineRight.y - actualLineLeft.y;					
					float dist = DrawUtil.distance(actualLineLeft, actualLineRight);
					float degree = (float)DrawUtil.toDegree(Math.atan2((double)dy, (double)dx));

					canvas.rotate(degree, actualLineLeft.x, actualLineLeft.y);
					canvas.translate(actualLineLeft.x, actualLineLeft.y);
					canvas.scale(1, -1);

					final int gradiantSpreadSize = 20;
					canvas.drawRect(-gradiantSpreadSize, 0, dist+gradiantSpreadSize, 40, gradientPaint);
				}

				canvas.restore();

				// The flap is outlined last, so its edge sits above both gradients.
				canvas.drawPath(clip8Back, backgroundBorderPaint);
			}

		} else {	// pdf.isBookReadDirectionR2L() == true

			// 코너 좌표 계산
			final RectF bounds = renderedPdf.getBounds();
			// Right-to-left counterpart of the branch above: the pulled corner is bottomLeft, and
			// the cases test lineRight where that branch tests lineLeft.
			PointF topLeft = new PointF(bounds.left, bounds.top);
			PointF topRight = new PointF(bounds.right, bounds.top);
			PointF bottomLeft = new PointF(bounds.left, bounds.bottom);
			PointF bottomRight = new PointF(bounds.right, bounds.bottom);

			// 접기선 각도 및 절단점 계산
			PointF lineDataPoint = DrawUtil.interpolate(touch, bottomLeft, 0.5f);	// touch와 코너의 중점
			final double theta = Math.asin((bottomLeft.y - lineDataPoint.y) / DrawUtil.distance(bottomLeft, lineDataPoint));
			final double alpha = Math.PI / 2 - theta;
			PointF lineLeft = DrawUtil.crossPoint(topLeft, bottomLeft, lineDataPoint, alpha);
			PointF lineRight = DrawUtil.crossPoint(topRight, bottomRight, lineDataPoint, alpha);
			PointF topLine = DrawUtil.crossPoint(topLeft, topRight, lineDataPoint, alpha);
			PointF bottomLine = DrawUtil.crossPoint(bottomLeft, bottomRight, lineDataPoint, alpha);

			PointF actualDataPoint = null;
			PointF reflectDataPoint, clipPoint;
			PointF actualLineLeft = null, actualLineRight = null;

			// When the fold meets the right edge inside the page, the hinge is pinned to a right
			// corner: bottomRight while the touch is above the bottom edge, topRight otherwise.
			if (lineRight.y >= bounds.top && lineRight.y <= bounds.bottom) {

				if (touch.y < bounds.bottom) {

					clipPoint = DrawUtil.pointToLine(bottomRight, lineLeft, bottomLeft);
					// Mirrors bottomLeft through clipPoint to get the flap tip.
					reflectDataPoint = new PointF(clipPoint.x + (clipPoint.x - bottomLeft.x), clipPoint.y - (bottomLeft.y - clipPoint.y));

					clip8Back = new Path();
					clip8Back.moveTo(reflectDataPoint.x, reflectDataPoint.y);
					clip8Back.lineTo(lineLeft.x, lineLeft.y);
					clip8Back.lineTo(bottomRight.x, bottomRight.y);
					clip8Back.lineTo(reflectDataPoint.x, reflectDataPoint.y);

					clip8Front = new Path();
					clip8Front.moveTo(bottomLeft.x, bottomLeft.y);
					clip8Front.lineTo(lineLeft.x, lineLeft.y);
					clip8Front.lineTo(bottomRight.x, bottomRight.y);
					clip8Front.lineTo(bottomLeft.x, bottomLeft.y);

					actualLineLeft = lineLeft;
					actualLineRight = bottomRight;
					actualDataPoint = reflectDataPoint;

					if (paintType == 1) {
						clipUnder = clip8Front;
					} else if (paintType == 2) {
						clipUnder = new Path();
						clipUnder.moveTo(topLeft.x, topLeft.y);
						clipUnder.lineTo(topRight.x, topRight.y);
						clipUnder.lineTo(bottomRight.x, bottomRight.y);
						clipUnder.lineTo(lineLeft.x, lineLeft.y);
						clipUnder.lineTo(topLeft.x, topLeft.y);
					}

				} else {

					clipPoint = DrawUtil.pointToLine(topRight, lineLeft, topLeft);
					// Mirrors topLeft through clipPoint; its y uses topRight.y, which equals
					// topLeft.y.
					reflectDataPoint = new PointF(clipPoint.x + (clipPoint.x - topLeft.x), clipPoint.y - (topRight.y - clipPoint.y));
					clipPoint = DrawUtil.crossPoint(topRight, lineLeft, bottomLeft, bottomRight);
					PointF reflectClipPoint = DrawUtil.pointToLine(reflectDataPoint, lineLeft, clipPoint);

					clip8Back = new Path();
					clip8Back.moveTo(reflectClipPoint.x, reflectClipPoint.y);
					clip8Back.lineTo(clipPoint.x, clipPoint.y);
					clip8Back.lineTo(topRight.x, topRight.y);
					clip8Back.lineTo(reflectDataPoint.x, reflectDataPoint.y);
					clip8Back.lineTo(reflectClipPoint.x, reflectClipPoint.y);

					clip8Front = new Path();
					clip8Front.moveTo(bottomLeft.x, bottomLeft.y);
					clip8Front.lineTo(topLeft.x, topLeft.y);
					clip8Front.lineTo(topRight.x, topRight.y);
					clip8Front.lineTo(clipPoint.x, clipPoint.y);
					clip8Front.lineTo(bottomLeft.x, bottomLeft.y);

					actualLineLeft = topRight;
					actualLineRight = clipPoint;
					actualDataPoint = reflectClipPoint;

					if (paintType == 1) {
						clipUnder = clip8Front;
					} else if (paintType == 2) {
						clipUnder = new Path();
						clipUnder.moveTo(topRight.x, topRight.y);
						clipUnder.lineTo(bottomRight.x, bottomRight.y);
						clipUnder.lineTo(clipPoint.x, clipPoint.y);
						clipUnder.lineTo(topRight.x, topRight.y);
					}
				}

			} else if (lineLeft.y >= bounds.top && lineLeft.y <= bounds.bottom && bottomLine.x >= bounds.left && bottomLine.x <= bounds.right) {	// left/bottom

				// When the fold crosses the left and bottom edges, the flap is the corner triangle
				// from the touch.
				clip8Back = new Path();
				clip8Back.moveTo(touch.x, touch.y);
				clip8Back.lineTo(lineLeft.x, lineLeft.y);
				clip8Back.lineTo(bottomLine.x, bottomLine.y);
				clip8Back.lineTo(touch.x, touch.y);

				clip8Front = new Path();
				clip8Front.moveTo(bottomLeft.x, bottomLeft.y);
				clip8Front.lineTo(lineLeft.x, lineLeft.y);
				clip8Front.lineTo(bottomLine.x, bottomLine.y);
				clip8Front.lineTo(bottomLeft.x, bottomLeft.y);

				actualLineLeft = lineLeft;
				actualLineRight = bottomLine;
				actualDataPoint = touch;

				if (paintType == 1) {
					clipUnder = clip8Front;

				} else if (paintType == 2){
					clipUnder = new Path();
					clipUnder.moveTo(topLeft.x, topLeft.y);
					clipUnder.lineTo(topRight.x, topRight.y);
					clipUnder.lineTo(bottomRight.x, bottomRight.y);
					clipUnder.lineTo(bottomLine.x, bottomLine.y);
					clipUnder.lineTo(lineLeft.x, lineLeft.y);
					clipUnder.lineTo(topLeft.x, topLeft.y);
				}

			} else if (lineLeft.y < bounds.top && bottomLine.x >= bounds.left && bottomLine.x <= bounds.right) {	// top edge

				// Fold above the page on the left side: the flap is four-sided, built from the
				// touch, the bottom and top crossings, and clipPoint.
				clipPoint = DrawUtil.pointToLine(touch, lineLeft, topLine);

				clip8Back = new Path();
				clip8Back.moveTo(touch.x, touch.y);
				clip8Back.lineTo(bottomLine.x, bottomLine.y);
				clip8Back.lineTo(topLine.x, topLine.y);
				clip8Back.lineTo(clipPoint.x, clipPoint.y);
				clip8Back.lineTo(touch.x, touch.y);

				clip8Front = new Path();
				clip8Front.moveTo(bottomLeft.x, bottomLeft.y);
				clip8Front.lineTo(topLeft.x, topLeft.y);
				clip8Front.lineTo(topLine.x, topLine.y);
				clip8Front.lineTo(bottomLine.x, bottomLine.y);
				clip8Front.lineTo(bottomLeft.x, bottomLeft.y);

				actualLineLeft = topLine;
				actualLineRight = bottomLine;

				if (paintType == 1) {
					clipUnder = clip8Front;
				} else if (paintType == 2) {
					clipUnder = new Path();
					clipUnder.moveTo(topRight.x, topRight.y);
					clipUnder.lineTo(topLine.x, topLine.y);
					clipUnder.lineTo(bottomLine.x, bottomLine.y);
					clipUnder.lineTo(bottomRight.x, bottomRight.y);
					clipUnder.lineTo(topRight.x, topRight.y);
				}

				actualDataPoint = touch;

			} else if (lineLeft.y > bounds.bottom && bottomLine.x >= bounds.left && bottomLine.x <= bounds.right) {	// bottom edge

				// Builds the same paths as the top-edge case, used when the fold's left crossing
				// falls below the page.
				clipPoint = DrawUtil.pointToLine(touch, lineLeft, topLine);

				clip8Back = new Path();
				clip8Back.moveTo(touch.x, touch.y);
				clip8Back.lineTo(bottomLine.x, bottomLine.y);
				clip8Back.lineTo(topLine.x, topLine.y);
				clip8Back.lineTo(clipPoint.x, clipPoint.y);
				clip8Back.lineTo(touch.x, touch.y);

				clip8Front = new Path();
				clip8Front.moveTo(bottomLeft.x, bottomLeft.y);
				clip8Front.lineTo(topLeft.x, topLeft.y);
				clip8Front.lineTo(topLine.x, topLine.y);
				clip8Front.lineTo(bottomLine.x, bottomLine.y);
				clip8Front.lineTo(bottomLeft.x, bottomLeft.y);

				actualLineLeft = topLine;
				actualLineRight = bottomLine;

				if (paintType == 1) {
					clipUnder = clip8Front;
				} else if (paintType == 2) {
					clipUnder = new Path();
					clipUnder.moveTo(topRight.x, topRight.y);
					clipUnder.lineTo(topLine.x, topLine.y);
					clipUnder.lineTo(bottomLine.x, bottomLine.y);
					clipUnder.lineTo(bottomRight.x, bottomRight.y);
					clipUnder.lineTo(topRight.x, topRight.y);
				}

				actualDataPoint = touch;

			}

			// Paints in the same order as the left-to-right branch; only the backface strip and
			// the reflection transform differ.
			if (clip8Back != null && clipUnder != null && clip8Front != null) {

				// 아래에 드러나는 페이지
				canvas.save();
				canvas.clipPath(clipUnder);
				canvas.translate(renderedPdf.left(), renderedPdf.top());

				int pageNo = 0;
				if (paintType == 1) {
					if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
						pageNo = pdf.isValidPage(pdf.getPage() + 2) ? pdf.getPage() + 2 : pdf.getPage() + 1;
					} else {
						pageNo = pdf.getPage() + 1;
					}
				} else if (paintType == 2) {
					if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
						pageNo = pdf.isValidPage(pdf.getPage() - 2) ? pdf.getPage() - 2 : pdf.getPage() - 1;
					} else {
						pageNo = pdf.getPage() - 1;
					}
				}

				Bitmap bg = null;
				RenderDataSet rds = renderedPdf.getBasicAsync(pageNo, false);
				if (rds != null) {
					bg = rds.getPartBitmap(0);
				}

				if (bg != null) {
					int w = bg.getWidth();
					int h = bg.getHeight();
					Rect src = new Rect(0, 0, w, h);
					float dleft = 0;
					float dtop = 0;
					float dright = renderedPdf.width();
					float dbottom = renderedPdf.height();
					RectF dst = new RectF(dleft, dtop, dright, dbottom);
					canvas.drawBitmap(bg, src, dst, null);
				} else {
					canvas.drawARGB(255, 255, 255, 255);
				}

				renderer.renderSinglePageOverlayStack(canvas, pageNo, renderedPdf.getZoom(), 0, 0);

				canvas.restore();

				// gradient paper backface
				if (paintType == 2 && pdf.getPage() > 2 && renderedPdf.width() < (renderedSurface.width - 1)) {
					{
						canvas.save();
						// Rotating about the top-right corner and flipping y places the 40px strip
						// inside the right edge instead of the left.
						canvas.rotate(-90, renderedPdf.right(), renderedPdf.getY());
						canvas.translate(renderedPdf.right(), renderedPdf.getY());
						canvas.scale(1, -1);
						float postRotatedLeft = 0 - renderedPdf.height();		// 회전된 좌표계에서 페이지 높이만큼 그린다
						canvas.drawRect(new RectF(postRotatedLeft, 0, 0, 40), gradientPaint);
						canvas.restore();
					}
				}

				// debug용
				if (LibConfiguration.RENDER_PAGEBOX) {
					canvas.drawRect(renderedPdf.getBounds(), backgroundBorderPaint);
				}

				// 접힌 뒷면에 현재 페이지를 반사해서 그린다
				if (LibConfiguration.PAGE_FOLDING_REFLECTION) {

					pageNo = 0;
					if (paintType == 1) {
						pageNo = pdf.getPage();
					} else if (paintType == 2) {
						if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
							pageNo = pdf.isValidPage(pdf.getPage() - 2) ? pdf.getPage() - 2 : pdf.getPage() - 1;
						} else {
							pageNo = pdf.getPage() - 1;
						}
					}

					bg = null;
					rds = renderedPdf.getBasicAsync(pageNo, false);
					if (rds != null) {
						bg = rds.getPartBitmap(0);
					}

					canvas.save();

					canvas.clipPath(clip8Back);

					// The mirror is aligned from the flap tip toward actualLineRight, shifted down
					// one page height and flipped vertically instead of horizontally.
					float dx = actualLineRight.x - actualDataPoint.x;
					float dy = actualLineRight.y - actualDataPoint.y;
					float degree = (float)DrawUtil.toDegree(Math.atan2((double)dy, (double)dx));

					canvas.translate(actualDataPoint.x, actualDataPoint.y);
					canvas.rotate(degree);
					canvas.translate(0, renderedPdf.height());
					canvas.scale(1, -1);

					if (bg != null) {
						int w = bg.getWidth();
						int h = bg.getHeight();
						Rect src = new Rect(0, 0, w, h);
						float dleft = 0;
						float dtop = 0;
						float dright = renderedPdf.width();
						float dbottom = renderedPdf.height();
						RectF dst = new RectF(dleft, dtop, dright, dbottom);
						canvas.drawBitmap(bg, src, dst, reflectionPaint);
					}

					renderer.renderSinglePageOverlayStack(canvas, pageNo, renderedPdf.getZoom(), 0, 0);

					canvas.restore();

					if (LibConfiguration.PAGE_FOLDING_FADE) {
						int reverseAlpha = 255 - calcurateDistRatioAffectedAlpha(distPctRatio, paintType, LibConfiguration.PAGE_FOLDING_REFLECTION_ALPHA);
						backgroundPaint.setAlpha(reverseAlpha);
					}
					canvas.drawPath(clip8Back, backgroundPaint);

				} else {	// 뒷면을 흰색으로 채운다
					canvas.save();
					canvas.clipPath(clip8Back);
					canvas.drawColor(Color.WHITE);
					canvas.restore();
				}

				// gradient paper front face
				canvas.save();
				canvas.clipPath(clip8Front);

				{
					float dx = actualLineRight.x - actualLineLeft.x;
					float dy = actualLineRight.y - actualLineLeft.y;					
					float dist = DrawUtil.distance(actualLineRight, actualLineLeft);
					float degree = (float)DrawUtil.toDegree(Math.atan2((double)dy, (double)dx));

					canvas.rotate(degree, actualLineLeft.x, actualLineLeft.y);
					canvas.translate(actualLineLeft.x, actualLineLeft.y);

					final int gradiantSpreadSize = 20;
					canvas.drawRect(-gradiantSpreadSize, 0, dist+gradiantSpreadSize, 40, gradientPaint);
				}

				canvas.restore();

				// gradient paper back face
				canvas.save();
				canvas.clipPath(clip8Back);

				{
					float dx = actualLineRight.x - actualLineLeft.x;
					float dy = actualLineRight.y - actualLineLeft.y;					
					float dist = DrawUtil.distance(actualLineRight, actualLineLeft);
					float degree = (float)DrawUtil.toDegree(Math.atan2((double)dy, (double)dx));

					canvas.rotate(degree, actualLineLeft.x, actualLineLeft.y);
					canvas.translate(actualLineLeft.x, actualLineLeft.y);
					canvas.scale(1, -1);

					final int gradiantSpreadSize = 20;
					canvas.drawRect(-gradiantSpreadSize, 0, dist+gradiantSpreadSize, 40, gradientPaint);
				}

				canvas.restore();

				canvas.drawPath(clip8Back, backgroundBorderPaint);
			}
		}
	}

	/**
	 * 접힌 정도(ratio)에 따라 referenceAlpha를 넘지 않는 0 이상의 alpha 값을 계산한다.
	 */
	public int calcurateDistRatioAffectedAlpha(float ratio, int event_type, int referenceAlpha){

		// A forward turn uses the ratio as given; any other type uses 1 - ratio.
		float foldRatio;
		if (event_type == 1) {
			foldRatio = ratio;
		} else {
			foldRatio = 1 - ratio;
		}

		// The factor 15 makes the alpha saturate early: foldRatio 0.01 gives (int)38.25 = 38 and
		// 0.1 gives 382, so any referenceAlpha up to 255 is reached by a foldRatio of about 0.067.
		int scaledAlpha = (int)(255 * foldRatio * 15);

		// The result is clamped to the range from 0 to referenceAlpha; a negative foldRatio, such
		// as a ratio of 1.2 on a backward turn, yields 0.
		return scaledAlpha > referenceAlpha ? referenceAlpha : scaledAlpha < 0 ? 0 : scaledAlpha;
	}
	
	private void endFolding(){
		
		// The end callback fires before event is cleared, so the listener receives the finished
		// event. Interaction is then permitted and the processor deactivated, and the offset is
		// dropped so the next turn starts unshifted.
		firePageFoldingEnded(event);
		pdfView.getInteractionService().permit(this);

        activate(false);
		event = null;
		offset = null;
	}

	/**
	 * Each fire method does nothing when no listener is set.
	 */
	public void fireNeedLoadingEnd() {
		if (this.listener != null) {
			this.listener.onNeedLoadingEnd();
		}
	}
	
	public void fireNeedLoadingStart() {
		if (this.listener != null) {
			this.listener.onNeedLoadingStart();
		}
	}
	
	public void firePageFoldingEnded(PageCurlingEvent event) {
		if (this.listener != null) {
			this.listener.onPageFoldingEnded(event);
		}
	}
	
	public void firePageFoldingStarted(PageCurlingEvent event) {
		if (this.listener != null) {
			this.listener.onPageFoldingStarted(event);
		}
	}
	
	@Override
	public PageCurlingEvent getEvent() {
		return this.event;
	}

	@Override
	public void removeListener() {
		this.listener = null;
	}
	
	@Override
	public void setListener(PageCurlingListener l) {
		this.listener = l;
	}

	/**
	 * next page의 rendering 데이터를 별도 thread에서 준비한 뒤 folding을 시작한다.
	 */
	@Override
	public void startFoldingNext() {
		// The outer instance is captured for prohibit, because inside the anonymous Thread, this
		// refers to the thread.
		final SinglePageCurlingProcessor processor = this;
		
		Thread thread = new Thread() {
			@Override
			public final void run() {
				
				// Nothing starts, and no callback fires, when the current page equals the page
				// count.
				if (pdf.getPage() < pdf.getPageCount()) {
					// The touch starts 3px inside the bottom corner of the leading edge; for any
					// page taller than 15px that is below toleranceY, so drawEffect begins with
					// the fixed-speed lift of step 1.
					PointF touch =
						new PointF(
							!pdf.isBookReadDirectionR2L()
								? renderedPdf.right() - 3
								: renderedPdf.left() + 3,
							renderedPdf.getY() + renderedPdf.height() - 3
						);

					// The event exists before loading, but activate(true) runs only after loading
					// ends, so the started callback comes after both loading callbacks.
					event = new PageCurlingEvent();
					event.type = 1;
					event.step = 1;
					event.touch = touch;

					pdfView.getInteractionService().prohibit(processor);
					fireNeedLoadingStart();

					// In double-page viewing the target is two pages ahead when that page is
					// valid, matching the page drawCurl draws under the curl.
					int pageNo = pdf.getPage() + 1;
					if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() && pdf.isValidPage(pdf.getPage() + 2)) {
						pageNo += 1;
					}
					// The target page is rendered synchronously on this background thread, so its
					// data is prepared before the turn is activated.
					renderedPdf.getBasicSyncAndDisposeTilesIf(pageNo);

					fireNeedLoadingEnd();
					event.newPageRenderDataPrepared = true;
					activate(true);
				}
			}
		};
		thread.start();
	}

	/**
	 * prev page의 rendering 데이터를 별도 thread에서 준비한 뒤 folding을 시작한다.
	 */
	@Override
	public void startFoldingPrev() {
		final SinglePageCurlingProcessor processor = this;
		
		Thread thread = new Thread() {
			@Override
			public final void run() {
				
				if (pdf.hasPrevPage()) {
					// The touch starts a full page width beyond the leading edge and 3px in, so
					// the previous page is pulled in from outside the page.
					PointF touch =
						new PointF(
							!pdf.isBookReadDirectionR2L()
								? renderedPdf.getX() - renderedPdf.width() + 3
								: renderedPdf.right() + renderedPdf.width() - 3,
							renderedPdf.getY() + renderedPdf.height() - 3
						);

					event = new PageCurlingEvent();
					event.type = 2;
					event.step = 1;
					event.touch = touch;

					pdfView.getInteractionService().prohibit(processor);
					fireNeedLoadingStart();

					// In double-page viewing the target is two pages back when that page is valid,
					// matching the page drawCurl shows.
					int pageNo = pdf.getPage() - 1;
					if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() && pdf.isValidPage(pdf.getPage() - 2)) {
						pageNo -= 1;
					}
					renderedPdf.getBasicSyncAndDisposeTilesIf(pageNo);

					fireNeedLoadingEnd();
					activate(true);
				}
			}
		};
		thread.start();
	}
}
