/*
 * Paints a page curl across a two-page spread in a PDF view, either as a self-running animation or
 * following a drag. startFoldingNext and startFoldingPrev run on a new thread: they block
 * interaction, prepare the target page, create a PageCurlingEvent and activate.
 * confirmStartActivated does the same for a touch-started fold, without loading. Each drawEffect
 * call moves event.touch one easing step, or reads the live touch when no event exists. It hands
 * that point to drawCurl, which picks drawFoldingRight or drawFoldingLeft to clip and paint the
 * page below, the flap's back and the fold shadows. finishFolding then notifies the listener,
 * permits interaction again and clears event and touchOffset.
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
 * Each instance curls in one direction only, fixed by the forward flag given to the constructor;
 * that flag picks the half of the spread that moves and which neighbouring pages are shown.
 */
public class DoublePageCurlingProcessor implements PageCurlingProcessor {
	
	/**
	 * True from activate(true) until finishFolding; only a false-to-true change fires the started
	 * callback.
	 */
	private boolean activated;
	/**
	 * Set once in the constructor. It picks next or previous in confirmStartActivated, picks the
	 * spread half in drawEffect, and is passed to drawCurl as its reverse argument.
	 */
	private boolean forward;
	//
	private PageCurlingListener listener; 
	/**
	 * A non-null event means a scripted or confirmed fold that drawEffect animates itself; null
	 * means drawEffect follows the live touch. type is 1 for forward and 2 for backward. step is 0
	 * before the start point is placed, 1 during the first easing phase and 2 during the second.
	 */
	private PageCurlingEvent event;
	/**
	 * Added to the touch point so the curl keeps the distance between finger and corner; set by
	 * activate(PointF) and cleared by confirmStartActivated and finishFolding.
	 */
	private PointF touchOffset;
	//
	private PDFView pdfView;
	private PDF pdf;
	private RenderedPDF renderedPdf; 
	private RenderedSurface renderedSurface;
	/**
	 * Supplies x1/y1, the live touch position read by drawEffect when no event exists.
	 */
	private InteractionState interactionState;
	//
	private PageCurlingPaintService paintService;
	private Paint backgroundPaint;
	private Paint backgroundBorderPaint;
	/**
	 * Used while alpha is 255; at lower alpha the paint service builds an alpha-specific gradient
	 * paint for each draw.
	 */
	private Paint gradientPaint;
	private Paint unusedPaint;
	//
	private int alpha;
	
	// -----------------------------------

    // [ EVENT ]
    // 
	
	public void startFoldingNext() {
        // Runs on a new thread, so the caller returns at once while the target page is prepared.
        new Thread() {
            public void run() {
            	// Only when a later page exists; otherwise no event is created and nothing
            	// changes.
            	if (pdf.getPage() < pdf.getPageCount()) {
                    // Prepare Event
                    event = new PageCurlingEvent();
                    // Step 0 tells drawEffect to place the start touch at the page corner on its
                    // next call.
                    event.type = 1;
                    event.step = 0;

                    // Prohibit Interaction and start loading
        			pdfView.getInteractionService().prohibit(DoublePageCurlingProcessor.this);
                    fireNeedLoadingStart();
                    
                    // Prepare next page
                    int nextPage = pdf.getPage() + 1;
                    // In double-page viewing the whole spread is skipped. For example, from page 4
                    // with page 6 valid the target is 6; otherwise it is 5.
                    if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() && pdf.isValidPage(pdf.getPage() + 2)) {
                    	nextPage += 1;
                    }
                    // The target page's render data is requested before activate(true), so the
                    // fold only starts once this call has returned.
                    renderedPdf.getBasicSyncAndDisposeTilesIf(nextPage);
                    
        			fireNeedLoadingEnd();
                    // Records on the event that the next page's render data was prepared before
                    // activation.
                    event.newPageRenderDataPrepared = true;
                    activate(true);
                }
            }
        }.start();
	}

	public void startFoldingPrev() {
        new Thread() {
            public void run() {
            	if (pdf.hasPrevPage()) {
                    // Prepare Event
                    event = new PageCurlingEvent();
                    // Type 2 marks a backward fold; step 0 again lets drawEffect place the start
                    // touch.
                    event.type = 2;
                    event.step = 0;

                    // Prohibit Interaction and start loading
        			pdfView.getInteractionService().prohibit(DoublePageCurlingProcessor.this);
                    fireNeedLoadingStart();
                    
                    // Prepare previous page
                    int prevPage = pdf.getPage() - 1;
                    // For example, from page 5 in double-page viewing with page 3 valid the target
                    // is 3; otherwise it is 4.
                    if (pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING() && pdf.isValidPage(pdf.getPage() - 2)) {
                    	prevPage -= 1;
                    }
                    renderedPdf.getBasicSyncAndDisposeTilesIf(prevPage);
                    
        			fireNeedLoadingEnd();
                    activate(true);
                }
            }
        }.start();
	}
	
	/**
	 * Method for interactive page folding
	 * @param startPageValue
	 */
	
	public void activate(PointF startPageValue) {
		// The offset is applied to the live touch in drawEffect, or once to the confirmed point in
		// confirmStartActivated.
		this.touchOffset = startPageValue;
		this.activate(true);
	}
	
	/**
	 * Node for auto-animated page folding
	 * @param value
	 */
	
	public void activate(boolean value) {
		// Repeated activate(true) calls neither fire the started callback again nor reset alpha.
		boolean needFirePageFoldingStarted = !activated && value;
		this.activated = value;
		if (needFirePageFoldingStarted) {
			// Restores full opacity so a new fold does not start with shadows faded by the
			// previous magazine-layout fade-out.
			alpha = 255;
			firePageFoldingStarted(null);
		}
	}
	
	public void confirmStartActivated(PointF startPageValue) {
		// Only when a neighbour page exists in this processor's direction; otherwise state is left
		// unchanged and interaction is not prohibited.
		if (forward ? pdf.hasNextPage() : pdf.hasPrevPage()) {
			 event = new PageCurlingEvent();
			 event.type = forward ? 1 : 2;
			 // Step 2 skips corner placement and the first easing phase, so drawEffect eases
			 // straight toward the target.
			 event.step = 2;
			 // event.touch is the caller's PointF itself, so adding the offset below changes both
			 // the caller's point and the event's touch.
			 event.touch = startPageValue;
			 if (touchOffset != null) {
				 startPageValue.x = startPageValue.x + touchOffset.x;
				 startPageValue.y = startPageValue.y + touchOffset.y;
				 // The offset is used once and then dropped, so it is not added again in
				 // drawEffect's live-touch branch.
				 touchOffset = null;
			 }
	         activate(true);
	
			 // Prohibit Interaction
			 pdfView.getInteractionService().prohibit(DoublePageCurlingProcessor.this);
		}
	}
	
	// -----------------------------------
	
	// [ DRAW EFFECT ]
	// 
	
	public void drawEffect(Canvas canvas, Renderer renderer) {
		
		// In single-page viewing any fold is ended at once: the ended callback fires and
		// interaction is permitted.
		if (!pdf.getMultiplConfigurationService().get_DOUBLE_PAGE_VIEWING()) {
			finishFolding();
			return;
		}
		
		// Preload some values
		boolean bookDirection = (pdf.getBookDirection() == 1);
		int pageWidth = pdf.getPageWidth();
		int pageHeight = pdf.getPageHeight();
		
		// Calculate page boundary
		int viewAreaOffsetX = (int) renderedPdf.getX();
		int pageOffsetX;
		
		// pageWidth is the width of the whole spread. The forward-with-bookDirection and
		// backward-without cases use the right half (offset pageWidth/2); the other two use the
		// left half.
		if(!forward)
		{
			if(bookDirection)
				pageOffsetX = 0;
			else
				pageOffsetX = pageWidth / 2;
				
		}
		else
		{
			if(bookDirection)
				pageOffsetX = pageWidth / 2;
			else
				pageOffsetX = 0;
		}
		
		int viewAreaOffsetY = (int) renderedPdf.top();
		int viewAreaLeft = viewAreaOffsetX + pageOffsetX;
		int viewAreaTop = viewAreaOffsetY; 
		// The view area is one half of the spread. For example, X = 0, pageWidth 1000, forward
		// with bookDirection gives left 500 and right 1000.
		int viewAreaRight = viewAreaLeft + pageWidth / 2;
		int viewAreaBottom = viewAreaOffsetY + pageHeight;
		
		// Prepare initial touch point for auto-animated folding
		if (event != null && event.step == 0) {
			// The start touch is 3 px inside a bottom corner. Forward folds use the corner of the
			// view area; backward folds start on the opposite half, pageWidth/2 beyond the area.
			// For example, with area 500..1000, top 0, height 800, forward with bookDirection, the
			// start is (997, 797).
			event.touch = forward ? new PointF(bookDirection ? (viewAreaRight - 3) : viewAreaLeft + 3, viewAreaTop + pageHeight - 3) 
					: new PointF(bookDirection ? (viewAreaLeft - pageWidth / 2 + 3) : viewAreaRight + pageWidth / 2 - 3, viewAreaTop + pageHeight - 3);
			event.step = 1;
		}
		
		if (event != null) {			
			// Despite its name this is a y coordinate, 80% of the way down the page; step 1
			// continues only while the touch is below it.
			float targetXbase = viewAreaTop + pageHeight * 0.8f;
            // Fixed per-frame increments for step 1. x moves by half the page width times both
            // easing constants; y moves upward (negative) by the gap between the bottom and the
            // 80% line times the same constants.
            float targetXStep = pageWidth / 2 * LibConfiguration.PAGE_FOLDING_DP_STEP1_EASING * LibConfiguration.PAGE_FOLDING_STEP1_EASING_BOOST;
            float targetYStep = (viewAreaBottom - targetXbase) * LibConfiguration.PAGE_FOLDING_DP_STEP1_EASING * LibConfiguration.PAGE_FOLDING_STEP1_EASING_BOOST * -1; 
            
            // Easing
            float targetX = 0, targetY = 0, xColimit = 0;
            PointF target = null;
            // Each target lies half a page plus about 1 px beyond the far edge of the area, at the
            // bottom. xColimit is the area edge the touch must reach, within 1 px, to end step 1.
            // Backward cases halve the y step.
            if (bookDirection) {
                if (forward) {
                	targetX = viewAreaLeft - pageWidth / 2 - 1; 
                	targetXStep = targetXStep * -1;
    				targetY = viewAreaBottom + 1;
    	            xColimit = viewAreaLeft;
        		} else {
        			targetX = viewAreaRight + pageWidth / 2 + 1; 
    				targetY = viewAreaBottom + 1;
    	            xColimit = viewAreaRight;
                    targetYStep = targetYStep * 0.5f;
        		}
        	} else {
        		if (forward) {
        			targetX = viewAreaRight + pageWidth / 2 + 1; 
    				targetY = viewAreaBottom + 1;
    	            xColimit = viewAreaRight;
        		} else {
        			targetX = viewAreaLeft - pageWidth / 2 + 1;
                	targetXStep = -1 * targetXStep;
    				// Only this branch aims 1 px above the bottom edge; the others aim 1 px below
    				// it.
    				targetY = viewAreaBottom - 1;
    	            xColimit = viewAreaLeft;
                    targetYStep = targetYStep * 0.5f;
        		}
        	}
        	
            target = new PointF(targetX, targetY);
			// The deltas are taken before this frame's move, so the stop test and drawCurl see the
			// distance as it was at the start of the frame.
			float deltaX = target.x - event.touch.x;
			float deltaY = target.y - event.touch.y;
			// The animation stops when the touch is within 3 px of the target on both axes.
			boolean stopAnimation = Math.abs(deltaX) < 3 && Math.abs(deltaY) < 3;
			
	    	if (!stopAnimation) {
    			// Step 1 moves the touch by the fixed increments while it is over 1 px from
    			// xColimit and below the 80% line. Once either test fails, step becomes 2 for
    			// good, and each frame covers a fixed fraction of the remaining gap. With a
    			// fraction of 0.2, a 100 px gap becomes 80, then 64.
    			if (event.step == 1 
    					&& Math.abs(event.touch.x - xColimit) > 1f
    					&& event.touch.y > targetXbase) {
    				event.touch.x = targetXStep + event.touch.x;
    				event.touch.y = targetYStep + event.touch.y;
    			} else {
    			    event.step = 2;
    				event.touch.x = event.touch.x + deltaX * LibConfiguration.PAGE_FOLDING_DP_STEP2_EASING;
    				event.touch.y = event.touch.y + deltaY * LibConfiguration.PAGE_FOLDING_DP_STEP2_EASING;
    			}
    		}	
	    	
	    	if (stopAnimation) {
    			// In magazine layout the shadow fades after the stop, reaching 0 after 17 frames
    			// (255 / 15); it is clamped so it never goes negative.
    			if (LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
    				alpha -= 15;
    				if (alpha < 0) {
    					alpha = 0;
    				}
    			}
    		}	
	    	
	    	// Without magazine layout the fold ends on the frame the animation stops; with it,
	    	// only once the fade reaches 0. Either way the curl is drawn one last time first.
	    	boolean finishFoldingWithGuaranteedRedraw = stopAnimation && (!LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT || alpha <= 0);
			RectF viewArea = new RectF(
					viewAreaLeft,
					viewAreaTop,
					viewAreaLeft + pageWidth / 2,
					viewAreaTop + pageHeight);

	    	this.drawCurl(
					canvas, 
					renderer, 
					pageWidth, 
					pageHeight,
					viewArea,
					event.touch,
					forward,
					Math.abs(deltaX));
	    	
			if (finishFoldingWithGuaranteedRedraw) {
				// Called after drawCurl so the final position is still painted on this frame.
				finishFolding();
			}
	    	
		} else {
			// Live drag: the curl follows the current touch plus any stored offset.
			PointF touch = new PointF(interactionState.x1, interactionState.y1);
			if (touchOffset != null) {
				touch.x = touch.x + touchOffset.x;
				touch.y = touch.y + touchOffset.y;
			}
			
			// Keeps the touch 1 px inside the rendered document horizontally; y is not clamped.
			if (touch.x <= renderedPdf.left()) {
				touch.x = renderedPdf.left() + 1;
			} else if (touch.x >= renderedPdf.right()) {
				touch.x = renderedPdf.right() - 1;
			}
			// Horizontal distance from the touch to the point half a page beyond the area's far
			// edge, measured toward the side the flap is dragged.
			float deltaX = bookDirection ? touch.x - (viewAreaLeft - pageWidth / 2) : viewAreaRight + pageWidth / 2 - touch.x;
			RectF viewArea = new RectF(
					viewAreaLeft,
					viewAreaTop,
					viewAreaLeft + pageWidth / 2,
					viewAreaTop + pageHeight);
			
			this.drawCurl(
					canvas, 
					renderer, 
					pageWidth, 
					pageHeight,
					viewArea,
					touch,
					forward,
					Math.abs(deltaX));
		}
	}
	
	/**
	 * The ended callback gets the event before it is cleared. Interaction is then permitted again
	 * and activation turned off, so the next activate(true) fires started again.
	 */
	private void finishFolding() {
    	firePageFoldingEnded(event);
        pdfView.getInteractionService().permit(this);
        this.activate(false);
        this.event = null;
        this.touchOffset = null;
	}
	
	// -----------------------------------
	
	// [ DRAW HELPER ]
	// 
	
	private void drawCurl(Canvas canvas, Renderer renderer, int pageWidth, int pageHeight, RectF viewArea, PointF touch, boolean reverse, float deltaX) {
		// bookDirection with reverse, or neither, folds the right half; the mixed cases fold the
		// left half. The boolean passed on to the draw methods is bookDirection, not the forward
		// flag.
		boolean bookDirection = (pdf.getBookDirection() == 1);
		
		if (bookDirection) {
			if (reverse) {
				drawFoldingRight(canvas, renderer, pageWidth, pageHeight, viewArea, true, touch);
			} else {
				drawFoldingLeft(canvas, renderer, pageWidth, pageHeight, viewArea, true, touch);
			}
		} else {
			if (reverse) {
				drawFoldingLeft(canvas, renderer, pageWidth, pageHeight, viewArea, false, touch);
			} else {
				drawFoldingRight(canvas, renderer, pageWidth, pageHeight, viewArea, false, touch);
			}
		}
	}
	
	/**
	 * A, B, C and D are the area's top-left, top-right, bottom-left and bottom-right corners. The
	 * corner D is dragged toward touch.
	 */
	private void drawFoldingRight(Canvas canvas, Renderer renderer, int pageWidth, int pageHeight, RectF viewArea, boolean reverse, PointF touch) {
		// Vertexes
		PointF A = new PointF(viewArea.left, viewArea.top);
		PointF B = new PointF(viewArea.right, viewArea.top);
		PointF C = new PointF(viewArea.left, viewArea.bottom);
		PointF D = new PointF(viewArea.right, viewArea.bottom);
		
        // Fold line through the midpoint between touch and corner D
        PointF Fvec = DrawUtil.interpolate(touch, D, 0.5f);
        // omega is the angle of the segment from Fvec to D against the horizontal; the fold-line
        // angle derives from it.
        double omega = Math.asin((D.y - Fvec.y) / DrawUtil.distance(D, Fvec));
        double angle = DrawUtil.RADIAN_FOR_360DEGREE - (Math.PI / 2 - omega);
        // crossPoint is given each edge's two corners, so L, R, U and F are where the fold line
        // through Fvec meets the left, right, top and bottom edges.
        PointF L = DrawUtil.crossPoint(A, C, Fvec, angle);
        PointF R = DrawUtil.crossPoint(B, D, Fvec, angle);
        PointF U = DrawUtil.crossPoint(A, B, Fvec, angle);
        PointF F = DrawUtil.crossPoint(C, D, Fvec, angle);
        
        // underPath: uncovered part of the page below, foldPath: folded flap, shadowPath: area for the fold shadow
        Path underPath;
        Path shadowPath;
        Path foldPath;
        // L lies on the left edge, so the fold line would cross into the spine side. The fold is
        // pinned through C, and the corner is rebuilt as D mirrored through foot (2·foot − D).
        if (L.y >= viewArea.top && L.y <= viewArea.bottom) {
        	// The pinned fold leaves through the top edge, so the flap is a quadrilateral ending
        	// at edge, the point pointToLine gives for touch against the line R–U.
        	if (touch.y < viewArea.bottom && R.y < viewArea.top) {
        		PointF foot = DrawUtil.pointToLine(C, R, D);
        		touch = new PointF(foot.x - (D.x - foot.x), foot.y - (D.y - foot.y));
        		PointF edge = DrawUtil.pointToLine(touch, R, U);
        		foldPath = new Path();
        		foldPath.moveTo(touch.x, touch.y);
        		foldPath.lineTo(C.x, C.y);
        		foldPath.lineTo(U.x, U.y);
        		foldPath.lineTo(edge.x, edge.y);
        		foldPath.lineTo(touch.x, touch.y);
        		underPath = new Path();
        		underPath.moveTo(D.x, D.y);
        		underPath.lineTo(B.x, B.y);
        		underPath.lineTo(U.x, U.y);
        		underPath.lineTo(C.x, C.y);
        		underPath.lineTo(D.x, D.y);
        		shadowPath = underPath;
        		F = C;
        	} else if (touch.y < viewArea.bottom) {
        		PointF foot = DrawUtil.pointToLine(C, R, D);
        		touch = new PointF(foot.x - (D.x - foot.x), foot.y - (D.y - foot.y));
        		foldPath = new Path();
        		foldPath.moveTo(touch.x, touch.y);
        		foldPath.lineTo(R.x, R.y);
        		foldPath.lineTo(C.x, C.y);
        		foldPath.lineTo(touch.x, touch.y);
        		underPath = new Path();
        		underPath.moveTo(D.x, D.y);
        		underPath.lineTo(R.x, R.y);
        		underPath.lineTo(C.x, C.y);
        		underPath.lineTo(D.x, D.y);
        		shadowPath = underPath;
        		F = C;
        		U = R;
        	} else {
        		PointF foot = DrawUtil.pointToLine(A, R, B);
        		PointF corner = new PointF(foot.x - (B.x - foot.x), foot.y - B.y + foot.y);
        		F = DrawUtil.crossPoint(A, R, C, D);
        		touch = DrawUtil.pointToLine(corner, R, F);
        		foldPath = new Path();
        		foldPath.moveTo(touch.x, touch.y);
        		foldPath.lineTo(F.x, F.y);
        		foldPath.lineTo(A.x, A.y);
        		foldPath.lineTo(corner.x, corner.y);
        		foldPath.lineTo(touch.x, touch.y);
        		underPath = new Path();
        		underPath.moveTo(D.x, D.y);
        		underPath.lineTo(B.x, B.y);
        		underPath.lineTo(A.x, A.y);
        		underPath.lineTo(F.x, F.y);
        		underPath.lineTo(D.x, D.y);
        		U = A;
        		shadowPath = underPath;
        	}
        } else if (R.y >= viewArea.top && R.y <= viewArea.bottom && F.x >= viewArea.left && F.x <= viewArea.right) {
        	foldPath = new Path();
        	foldPath.moveTo(touch.x, touch.y);
        	foldPath.lineTo(R.x, R.y);
        	foldPath.lineTo(F.x, F.y);
        	foldPath.lineTo(touch.x, touch.y);
        	underPath = new Path();
        	underPath.moveTo(D.x, D.y);
        	underPath.lineTo(R.x, R.y);
        	underPath.lineTo(F.x, F.y);
        	underPath.lineTo(D.x, D.y);
        	shadowPath = underPath;
        	U = R;
        } else if (R.y < viewArea.top && F.x >= viewArea.left && F.x <= viewArea.right) {
        	PointF edge = DrawUtil.pointToLine(touch, R, U);
        	foldPath = new Path();
        	foldPath.moveTo(touch.x, touch.y);
        	foldPath.lineTo(F.x, F.y);
        	foldPath.lineTo(U.x, U.y);
        	foldPath.lineTo(edge.x, edge.y);
        	foldPath.lineTo(touch.x, touch.y);
        	underPath = new Path();
        	underPath.moveTo(D.x, D.y);
        	underPath.lineTo(B.x, B.y);
        	underPath.lineTo(U.x, U.y);
        	underPath.lineTo(F.x, F.y);
        	underPath.lineTo(D.x, D.y);
        	shadowPath = underPath;
        } else if (R.y > viewArea.bottom && F.x >= viewArea.left && F.x <= viewArea.right) {
        	PointF edge = DrawUtil.pointToLine(touch, R, U);
        	foldPath = new Path();
        	foldPath.moveTo(touch.x, touch.y);
        	foldPath.lineTo(F.x, F.y);
        	foldPath.lineTo(U.x, U.y);
        	foldPath.lineTo(edge.x, edge.y);
        	foldPath.lineTo(touch.x, touch.y);
        	underPath = new Path();
        	underPath.moveTo(D.x, D.y);
        	underPath.lineTo(B.x, B.y);
        	underPath.lineTo(U.x, U.y);
        	underPath.lineTo(F.x, F.y);
        	underPath.lineTo(D.x, D.y);
        	shadowPath = underPath;
        } else {
        	shadowPath = null;
        	foldPath = null;
        	underPath = null;
        }
        
        if (foldPath == null || underPath == null || shadowPath == null) {
        	return;	
        }
        
        // draw the page below
        canvas.save();
        canvas.clipPath(underPath);
        canvas.translate(viewArea.left, viewArea.top);
        // Without reverse the page two before is shown, clamped up to 1; with reverse the page two
        // after is shown, clamped to the page count. For example, page 1 without reverse gives 1.
        int underPage = 0;
        if (!reverse) {
        	underPage = pdf.getPage() - 2;
        	if (underPage <= 0) {
        		underPage = 1;
        	}
        } else {
        	underPage = pdf.getPage() + 2;
        	if (underPage > pdf.getPageCount()) {
        		underPage = pdf.getPageCount();
        	}
        }
        Bitmap underBitmap = null;
        RenderDataSet underRenderData = renderedPdf.getBasicAsync(underPage, false);
        if (underRenderData != null) {
        	underBitmap = underRenderData.getPartBitmap(0);
        }
        if (underBitmap != null) {
        	// The right half of the bitmap fills the half-page area. The canvas was translated to
        	// the area's origin, so the destination starts at 0, 0.
        	Rect underBitmapSrcRect = new Rect(underBitmap.getWidth() / 2, 0, underBitmap.getWidth(), underBitmap.getHeight());                    	
            canvas.drawBitmap(underBitmap, underBitmapSrcRect, new RectF(0, 0, pageWidth / 2, pageHeight), null);
        } else {
        	canvas.drawColor(Color.WHITE);
        }
            
        // The overlay must match the right-hand page shown, so a left page of a pair is swapped
        // for its partner.
        if (pdf.isLeftInDoublePageView(underPage)) {
        	underPage = pdf.getOtherPageInDoublePageView(underPage);
        }
       
        if (pdf.isValidPage(underPage)) {
        	renderer.renderSinglePageOverlayStack(canvas, underPage, renderedPdf.getZoom(), 0, 0);
        }
        canvas.restore();
        
        // draw the back side of the folded flap
        canvas.save();
        canvas.clipPath(foldPath);
        // foldAngle is the direction from touch to F. The translate, rotate and translate below
        // put the back page's bottom-left corner at touch, with its bottom edge running along
        // touch–F.
        float foldAngle = (float) DrawUtil.toDegree(Math.atan2(F.y - touch.y, F.x - touch.x));
        canvas.translate(touch.x, touch.y);
        canvas.rotate(foldAngle);
        canvas.translate(0, -viewArea.height());
        int backPage = 0;
        if (!reverse) {
        	backPage = pdf.getPage() - 2;
        	if (backPage <= 0) {
        		backPage = 1;
        	}
        } else {
        	backPage = pdf.getPage() + 2;
        	if (backPage > pdf.getPageCount()) {
        		backPage = pdf.getPageCount();
        	}
        }	
        
        Bitmap backBitmap = null;
        RenderDataSet backRenderData = renderedPdf.getBasicAsync(backPage, false); 
        if (backRenderData != null) {
        	backBitmap = backRenderData.getPartBitmap(0);
        }
        if (backBitmap != null) {
        	// The flap's back shows the left half of the bitmap, and the overlay below is switched
        	// to the left page of its pair to match.
        	Rect backBitmapSrcRect = new Rect(0, 0, backBitmap.getWidth() / 2, backBitmap.getHeight());                    	
            canvas.drawBitmap(backBitmap, backBitmapSrcRect, new RectF(0, 0, pageWidth / 2, pageHeight), null);
        } else {
        	canvas.drawColor(Color.WHITE);
        }
            
        if (!pdf.isLeftInDoublePageView(backPage)) {
        	backPage = pdf.getOtherPageInDoublePageView(backPage);
        }
       
        if (pdf.isValidPage(backPage)) {
        	renderer.renderSinglePageOverlayStack(canvas, backPage, renderedPdf.getZoom(), 0, 0);
        }
		canvas.restore();
		
		// draw fold line shadow (F ~ U)
		canvas.save();
		// Rotating about F and then translating by F leaves the origin at F with the x axis along
		// F–U. The band, 40 px deep and extended 20 px past each end, is clipped to the uncovered
		// region.
		canvas.clipPath(shadowPath);
		float gradientVectorX = U.x - F.x;
		float gradientVectorY = U.y - F.y;
		float gradientWidth = DrawUtil.distance(F, U);
		float gradientAngle = (float) DrawUtil.toDegree(Math.atan2(gradientVectorY, gradientVectorX));
		canvas.rotate(gradientAngle, F.x, F.y);
		canvas.translate(F.x, F.y);
		// Below full opacity a fresh paint is requested from the paint service for the current
		// alpha on each draw.
		canvas.drawRect(-20, 0, gradientWidth + 20, 40, alpha < 255 ? paintService.getPaintForGradiant(alpha) : gradientPaint);
		if (LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {	
			canvas.drawLine(0, 0, gradientWidth, 0, alpha < 255 ? paintService.getPaintForBackgroundBorder(alpha) : backgroundBorderPaint);
		}
		canvas.restore();
		
		// draw mirrored shadow on the flap
        canvas.save();
        canvas.clipPath(foldPath);
        canvas.rotate(gradientAngle, F.x, F.y);
        canvas.translate(F.x, F.y);
        // Flipping y mirrors the same band onto the flap side of the fold line, clipped to the
        // flap.
        canvas.scale(1f, -1f);
        canvas.drawRect(-20, 0, gradientWidth + 20, 40, alpha < 255 ? paintService.getPaintForGradiant(alpha) : gradientPaint);
		if (LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {	
			canvas.drawLine(0, 0, gradientWidth, 0, alpha < 255 ? paintService.getPaintForBackgroundBorder(alpha) : backgroundBorderPaint);
		}
        canvas.restore();
        
        // draw Back Border
        if (!LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
	        // The flap outline is drawn only outside magazine layout; in magazine layout the fold
	        // line drawn with the shadow takes its place.
	        canvas.drawPath(foldPath, backgroundBorderPaint);
        }
	}
	
	/**
	 * This method mirrors drawFoldingRight for the left half, with corner C dragged toward touch.
	 * It also paints the part of the current page that stays uncovered.
	 */
	private void drawFoldingLeft(Canvas canvas, Renderer renderer, int pageWidth, int pageHeight, RectF viewArea, boolean reverse, PointF touch) {
		// Vertexes
		PointF A = new PointF(viewArea.left, viewArea.top);
		PointF B = new PointF(viewArea.right, viewArea.top);
		PointF C = new PointF(viewArea.left, viewArea.bottom);
		PointF D = new PointF(viewArea.right, viewArea.bottom);
		
		// Fold line through the midpoint between touch and corner C
		PointF Fvec = DrawUtil.interpolate(touch, C, 0.5f);
		// The fold-line angle is built from the angle of the segment from Fvec to C, mirrored from
		// the one drawFoldingRight uses.
		double real_angle = Math.PI / 2 - Math.asin((C.y - Fvec.y) / DrawUtil.distance(C, Fvec));
		PointF L = DrawUtil.crossPoint(A, C, Fvec, real_angle);
		PointF R = DrawUtil.crossPoint(B, D, Fvec, real_angle);
		PointF U = DrawUtil.crossPoint(A, B, Fvec, real_angle);
		PointF F = DrawUtil.crossPoint(C, D, Fvec, real_angle);
		
		// pagePath: visible part of the current page, foldPath: folded flap, underPath: uncovered part of the page below
		Path underPath;
		Path foldPath;
		Path pagePath;
		// R lies on the right edge, so the fold is pinned through D. The corner is rebuilt as C
		// mirrored through foot (2·foot − C), as in drawFoldingRight.
		if (R.y >= viewArea.top && R.y <= viewArea.bottom) {
			if (touch.y < viewArea.bottom && L.y < viewArea.top) {
				PointF foot = DrawUtil.pointToLine(D, L, C);
				touch = new PointF(foot.x + (foot.x - C.x), foot.y - (C.y - foot.y));
				PointF edge = DrawUtil.pointToLine(touch, L, U);
				foldPath = new Path();
				foldPath.moveTo(touch.x, touch.y);
				foldPath.lineTo(D.x, D.y);
				foldPath.lineTo(U.x, U.y);
				foldPath.lineTo(edge.x, edge.y);
				foldPath.lineTo(touch.x, touch.y);
				underPath = new Path();
				underPath.moveTo(C.x, C.y);
				underPath.lineTo(A.x, A.y);
				underPath.lineTo(U.x, U.y);
				underPath.lineTo(D.x, D.y);
				underPath.lineTo(C.x, C.y);
				pagePath = new Path();
				pagePath.moveTo(B.x, B.y);
				pagePath.lineTo(U.x, U.y);
				pagePath.lineTo(D.x, D.y);
				pagePath.lineTo(B.x, B.y);
				F = D;
			} else if (touch.y < viewArea.bottom) {
				PointF foot = DrawUtil.pointToLine(D, L, C);
				touch = new PointF(foot.x + (foot.x - C.x), foot.y - (C.y - foot.y));
				foldPath = new Path();
				foldPath.moveTo(touch.x, touch.y);
				foldPath.lineTo(L.x, L.y);
				foldPath.lineTo(D.x, D.y);
				foldPath.lineTo(touch.x, touch.y);
				underPath = new Path();
				underPath.moveTo(C.x, C.y);
				underPath.lineTo(L.x, L.y);
				underPath.lineTo(D.x, D.y);
				underPath.lineTo(C.x, C.y);
				pagePath = new Path();
				pagePath.moveTo(A.x, A.y);
				pagePath.lineTo(B.x, B.y);
				pagePath.lineTo(D.x, D.y);
				pagePath.lineTo(L.x, L.y);
				pagePath.lineTo(A.x, A.y);
				F = D;
				U = L;
			} else {
				PointF foot = DrawUtil.pointToLine(B, L, A);
				PointF corner = new PointF(foot.x + (foot.x - A.x), foot.y - B.y + foot.y);
				F = DrawUtil.crossPoint(B, L, C, D);
				touch = DrawUtil.pointToLine(corner, L, F);
				foldPath = new Path();
				foldPath.moveTo(touch.x, touch.y);
				foldPath.lineTo(F.x, F.y);
				foldPath.lineTo(B.x, B.y);
				foldPath.lineTo(corner.x, corner.y);
				foldPath.lineTo(touch.x, touch.y);
				underPath = new Path();
				underPath.moveTo(C.x, C.y);
				underPath.lineTo(A.x, A.y);
				underPath.lineTo(B.x, B.y);
				underPath.lineTo(F.x, F.y);
				underPath.lineTo(C.x, C.y);
				pagePath = new Path();
				pagePath.moveTo(B.x, B.y);
				pagePath.lineTo(D.x, D.y);
				pagePath.lineTo(F.x, F.y);
				pagePath.lineTo(B.x, B.y);
				U = B;
			}
		} else if (L.y >= viewArea.top && L.y <= viewArea.bottom && F.x >= viewArea.left && F.x <= viewArea.right) {
			foldPath = new Path();
			foldPath.moveTo(touch.x, touch.y);
			foldPath.lineTo(L.x, L.y);
			foldPath.lineTo(F.x, F.y);
			foldPath.lineTo(touch.x, touch.y);
			underPath = new Path();
			underPath.moveTo(C.x, C.y);
			underPath.lineTo(L.x, L.y);
			underPath.lineTo(F.x, F.y);
			underPath.lineTo(C.x, C.y);
			pagePath = new Path();
			pagePath.moveTo(A.x, A.y);
			pagePath.lineTo(B.x, B.y);
			pagePath.lineTo(D.x, D.y);
			pagePath.lineTo(F.x, F.y);
			pagePath.lineTo(L.x, L.y);
			pagePath.lineTo(A.x, A.y);
			U = L;
		} else if (L.y < viewArea.top && F.x >= viewArea.left && F.x <= viewArea.right) {
			PointF edge = DrawUtil.pointToLine(touch, L, U);
			foldPath = new Path();
			foldPath.moveTo(touch.x, touch.y);
			foldPath.lineTo(F.x, F.y);
			foldPath.lineTo(U.x, U.y);
			foldPath.lineTo(edge.x, edge.y);
			foldPath.lineTo(touch.x, touch.y);
			underPath = new Path();
			underPath.moveTo(C.x, C.y);
			underPath.lineTo(A.x, A.y);
			underPath.lineTo(U.x, U.y);
			underPath.lineTo(F.x, F.y);
			underPath.lineTo(C.x, C.y);
			pagePath = new Path();
			pagePath.moveTo(B.x, B.y);
			pagePath.lineTo(U.x, U.y);
			pagePath.lineTo(F.x, F.y);
			pagePath.lineTo(D.x, D.y);
			pagePath.lineTo(B.x, B.y);
		} else if (L.y > viewArea.bottom && F.x >= viewArea.left && F.x <= viewArea.right) {
			PointF edge = DrawUtil.pointToLine(touch, L, U);
			foldPath = new Path();
			foldPath.moveTo(touch.x, touch.y);
			foldPath.lineTo(F.x, F.y);
			foldPath.lineTo(U.x, U.y);
			foldPath.lineTo(edge.x, edge.y);
			foldPath.lineTo(touch.x, touch.y);
			underPath = new Path();
			underPath.moveTo(C.x, C.y);
			underPath.lineTo(A.x, A.y);
			underPath.lineTo(U.x, U.y);
			underPath.lineTo(F.x, F.y);
			underPath.lineTo(C.x, C.y);
			pagePath = new Path();
			pagePath.moveTo(B.x, B.y);
			pagePath.lineTo(U.x, U.y);
			pagePath.lineTo(F.x, F.y);
			pagePath.lineTo(D.x, D.y);
			pagePath.lineTo(B.x, B.y);
		} else {
			underPath = null;
			foldPath = null;
			pagePath = null;
		}
		
		if (foldPath == null || pagePath == null || underPath == null) {
			return;	
		}
		// draw the current page
		canvas.save();
		canvas.clipPath(pagePath);
		canvas.translate(viewArea.left, viewArea.top);
		
		int frontPage = pdf.getPage();
        Bitmap frontBitmap = null;
        RenderDataSet frontRenderData = renderedPdf.getBasicAsync(frontPage, false);
        if (frontRenderData != null) {
        	frontBitmap = frontRenderData.getPartBitmap(0);
        }
        if (frontBitmap != null) {
        	Rect frontBitmapSrcRect = null;
            // The current page takes the left half of its bitmap, and the overlay below uses the
            // left page of the pair to match.
            frontBitmapSrcRect = new Rect(0, 0, frontBitmap.getWidth() / 2, frontBitmap.getHeight());		                            
            canvas.drawBitmap(frontBitmap, frontBitmapSrcRect, new RectF(0, 0, pageWidth / 2, pageHeight), null);
        } else {
        	canvas.drawColor(Color.WHITE);
        }
            
       if (!pdf.isLeftInDoublePageView(frontPage)) {
    	   frontPage = pdf.getOtherPageInDoublePageView(frontPage);
       }
       
        if (pdf.isValidPage(frontPage)) {
        	renderer.renderSinglePageOverlayStack(canvas, frontPage, renderedPdf.getZoom(), 0, 0);
        }
        canvas.restore();
		
        int currentPage = pdf.getPage();
		// The band is drawn only between the first and last page and outside magazine layout.
		// After the rotate, translate and flip it runs from B down to D, 40 px deep inside the
		// area.
		if (currentPage > 1 && currentPage < pdf.getPageCount() && !LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
			// Draw left side border gradient
			canvas.save();
			canvas.rotate(-90, viewArea.right, viewArea.top);
			canvas.translate(viewArea.right, viewArea.top);
			canvas.scale(1, -1);
			canvas.drawRect(new RectF(-viewArea.height(), 0, 0, 40), gradientPaint);
			canvas.restore();
		}
        
        // draw the back side of the folded flap
        canvas.save();
        canvas.clipPath(foldPath);
        float foldAngle = (float) DrawUtil.toDegree(Math.atan2(F.y - touch.y, F.x - touch.x));
        canvas.translate(touch.x, touch.y);
        canvas.rotate(foldAngle);
        // After the rotate, the translate and the scale(-1, -1) turn the back image by 180
        // degrees, so its far corner (width, height) lands on touch.
        canvas.translate(viewArea.width(), viewArea.height());
        canvas.scale(-1, -1);
        
        int nextPage = 0;
        // The page choice is the opposite of drawFoldingRight's: reverse shows two pages back,
        // clamped to 1, and otherwise two pages ahead, clamped to the count.
        if (reverse) {
        	nextPage = pdf.getPage() - 2;
        	if (nextPage <= 0) {
        		nextPage = 1;
        	}
        } else {
        	nextPage = pdf.getPage() + 2;
        	if (nextPage > pdf.getPageCount()) {
        		nextPage = pdf.getPageCount();
        	}
        }	
        
        Bitmap nextPageBitmap = null;
        RenderDataSet nextPageRenderData = renderedPdf.getBasicAsync(nextPage, false); 
        if (nextPageRenderData != null) {
        	nextPageBitmap = nextPageRenderData.getPartBitmap(0);
        }
        if (nextPageBitmap != null) {
        	Rect nextPageBitmapSrcRect = null;
            nextPageBitmapSrcRect = new Rect(nextPageBitmap.getWidth() / 2, 0, nextPageBitmap.getWidth(), nextPageBitmap.getHeight());                    	
            canvas.drawBitmap(nextPageBitmap, nextPageBitmapSrcRect, new RectF(0, 0, pageWidth / 2, pageHeight), null);
        } else {
        	canvas.drawColor(Color.WHITE);
        }
            
       if (pdf.isLeftInDoublePageView(nextPage)) {
    	   nextPage = pdf.getOtherPageInDoublePageView(nextPage);
       }
       
        if (pdf.isValidPage(nextPage)) {
        	renderer.renderSinglePageOverlayStack(canvas, nextPage, renderedPdf.getZoom(), 0, 0);
        }
		canvas.restore();
		
		// draw the page below
        canvas.save();
        canvas.clipPath(underPath);
        
        int underPage = 0;
        if (reverse) {
        	underPage = pdf.getPage() - 2;
        	if (underPage <= 0) {
        		underPage = 1;
        	}
        } else {
        	underPage = pdf.getPage() + 2;
        	if (underPage > pdf.getPageCount()) {
        		underPage = pdf.getPageCount();
        	}
        }
        // underPage is clamped to at least 1 above, so the background-colour branch is reached
        // only if the page count is zero or less.
        if (underPage > 0) {
	        Bitmap underBitmap = null;
	        RenderDataSet underRenderData = renderedPdf.getBasicAsync(underPage, false); 
	        if (underRenderData != null) {
	        	underBitmap = underRenderData.getPartBitmap(0);
	        }
	        if (underBitmap != null) {
	        	Rect underBitmapSrcRect = null;
	            underBitmapSrcRect = new Rect(0, 0, underBitmap.getWidth() / 2, underBitmap.getHeight());                                     	
	            // No translate was applied in this save, so the page below is placed at the
	            // rendered document's X/Y position rather than at the area's origin.
	            canvas.drawBitmap(underBitmap, underBitmapSrcRect, new RectF(renderedPdf.getX() , renderedPdf.getY(), renderedPdf.getX() + pageWidth / 2, renderedPdf.getY() + pageHeight ), null);
	        } else {
	        	canvas.drawColor(Color.WHITE);
	        }
	        if (!pdf.isLeftInDoublePageView(underPage)) {
	        	underPage = pdf.getOtherPageInDoublePageView(underPage);
	        }
	        
	        if (pdf.isValidPage(underPage)) {
	        	renderer.renderSinglePageOverlayStack(canvas, underPage, renderedPdf.getZoom(), renderedPdf.getX(), renderedPdf.getY());
	        }
        } else {
		    canvas.drawARGB(255, 
		    		pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_R(), 
		    		pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_G(), 
		    		pdf.getMultiplConfigurationService().get_DEFAULT_BACKGROUND_COLOR_B());	
		}
		
		// draw fold line shadow (U ~ F)
		float gradientVectorX = F.x - U.x;
		float gradientVectorY = F.y - U.y;
		float gradientWidth =  DrawUtil.distance(F, U);
		float gradientAngle = (float) DrawUtil.toDegree(Math.atan2(gradientVectorY, gradientVectorX));
		
        // The save opened for the page below is still active, so this shadow is clipped to
        // underPath, and the restore below closes that save.
        canvas.rotate(gradientAngle, U.x, U.y);
        canvas.translate(U.x, U.y);
		canvas.drawRect(-20, 0, gradientWidth + 20, 40, alpha < 255 ? paintService.getPaintForGradiant(alpha) : gradientPaint);	
		if (LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {	
			canvas.drawLine(0, 0, gradientWidth, 0, alpha < 255 ? paintService.getPaintForBackgroundBorder(alpha) : backgroundBorderPaint);
		}
		canvas.restore();
		
		// draw mirrored shadow on the flap
		canvas.save();
		canvas.clipPath(foldPath);
        canvas.rotate(gradientAngle, U.x, U.y);
        canvas.translate(U.x, U.y);
		// Shadow
		canvas.scale(1, -1);
		canvas.drawRect(-20, 0, gradientWidth + 20, 40, alpha < 255 ? paintService.getPaintForGradiant(alpha) : gradientPaint);	
		if (LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {	
			canvas.drawLine(0, 0, gradientWidth, 0, alpha < 255 ? paintService.getPaintForBackgroundBorder(alpha) : backgroundBorderPaint);
		}
		canvas.restore();
        
        // draw Back Border
        if (!LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
	        canvas.drawPath(foldPath, backgroundBorderPaint);
        }
	}
	
	// -----------------------------------
	
	// [ GETTER ]
	// 
	
	public boolean isActivated() {
		// Reports whether a fold is currently running, from activate(true) until finishFolding.
		return activated;
	}
	
	public PageCurlingEvent getEvent() {
		// Returns null during a live drag or after a fold has finished.
		return event;
	}
	
	// -----------------------------------

	// [ LISTENER ]
	// 
	
    public void setListener(PageCurlingListener listener) {
    	this.listener = listener;
    }
    
    /**
     * After removal, every fire method below does nothing, because each one checks for a null
     * listener.
     */
    public void removeListener() {
    	this.listener = null;
    }
	
    /**
     * Fired by the start methods around target-page preparation, on their background thread.
     */
    public void fireNeedLoadingStart() {
    	if (listener != null) {
    		listener.onNeedLoadingStart();
    	}
    }
    
    public void fireNeedLoadingEnd() {
    	if (listener != null) {
    		listener.onNeedLoadingEnd();
    	}
    }
    
    /**
     * activate passes null here rather than the current event.
     */
    public void firePageFoldingStarted(PageCurlingEvent event) {
    	if (listener != null) {
    		listener.onPageFoldingStarted(event);
    	}
    }
    
    /**
     * finishFolding passes the event before clearing it, so the listener can still read its type
     * and step.
     */
    public void firePageFoldingEnded(PageCurlingEvent event) {
    	if (listener != null) {
    		listener.onPageFoldingEnded(event);
    	}
    }

	// -----------------------------------
    
    public DoublePageCurlingProcessor(PDFView pdfView, boolean forward) {
    	this.forward = forward;
    	// The paints are fetched once from the shared paint service; alpha-specific variants are
    	// requested at draw time.
    	this.paintService = PageCurlingPaintService.getInstance();
    	this.backgroundPaint = paintService.getPaintForBackground();
    	this.backgroundBorderPaint = paintService.getPaintForBackgroundBorder();
    	this.gradientPaint = paintService.getPaintForGradiant();
    	this.unusedPaint = null;
    	//
    	this.pdfView = pdfView;
    	// The document, rendered view, surface and interaction state are cached from the view once
    	// and used for the lifetime of this processor.
    	this.pdf = pdfView.getPDF();
        this.renderedPdf = pdfView.getRenderedPDF();
        this.renderedSurface = pdfView.getRenderedSurface();
        this.interactionState = pdfView.getInteractionState();
    }
}
