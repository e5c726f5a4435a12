/*
 * Moves a rendered page's X/Y position frame by frame inside a surface, in one of two modes:
 * aligning eases toward a target point, and flinging decays a starting velocity. The start methods
 * set toX/toY, velocity and easing and raise a mode flag. The caller then calls animateFrame
 * repeatedly, and each call takes one step. When a mode settles, its flag is cleared and every
 * registered listener gets an AnimationEvent on a newly started thread. The Imadiately variants
 * set the position at once and request rendering, with no animation and no event.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.util.DrawUtil;

public class AnimationService {

	private RenderedSurface surface;
	private RenderedPDF pdf;

	private boolean aligning;
	private boolean flinging;

	public float easing;
	public float toX;
	public float toY;

	public float velocityX;
	public float velocityY;

	private List<AnimationListener> listeners;

	AnimationService(RenderedSurface surface, RenderedPDF pdf) {
		this.surface = surface;
		this.pdf = pdf;

		this.listeners = new ArrayList<AnimationListener>();
	}

	/**
	 * Computes the resting toX/toY on each axis. A page smaller than the surface is centred. A
	 * page pulled past the leading edge goes to 0. A page leaving a gap at the trailing edge is
	 * moved so its far edge meets the surface edge. Otherwise the page stays where it is. Example:
	 * surface width 1000 and page width 600 give toX = 500 - 300 = 200.
	 */
	private void calculateTarget(){

		// The seamless continuous-scroll exceptions below apply only when the surface and page
		// bounds overlap.
		boolean longsurface = RectF.intersects(surface.getBounds(), pdf.getBounds());

		toX = pdf.getX();
		toY = pdf.getY();

		// scroll type 3 : horizontal, 2 : vertical
		boolean blockEdgeCaseHorizontal = longsurface && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS() && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL;
		boolean blockEdgeCaseVertical = longsurface && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS() && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL;
		boolean blockEdgeCaseVerticalPageOverscroll =longsurface && !pdf.isEbookMode() && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS() && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL;

		// In seamless horizontal scrolling, X keeps the current page position.
		if (!blockEdgeCaseHorizontal){
			if (pdf.width() <= surface.width){
				toX = (surface.width / 2) - (pdf.width() / 2);
			} else if (pdf.getX() > 0){
				toX = 0;
			} else if (pdf.getX() + pdf.width() < surface.width){
				toX = surface.width - pdf.width();
			} else {
				toX = pdf.getX();
			}
		}

		if (!blockEdgeCaseVertical){

			if (pdf.height() <= surface.height  ){
				toY = (surface.height / 2) - (pdf.height() / 2);
			} else if (pdf.getY() > 0){
				toY = 0;
			} else if (pdf.getY() + pdf.height() < surface.height){
				toY = surface.height - pdf.height();
			} else {
				toY=pdf.getY();
			}
		}else if (blockEdgeCaseVerticalPageOverscroll){

			if(pdf.isFirstPage()){

				if (pdf.getY() > 0){
					toY = 0;
				}
			}else if(pdf.isLastPage()){


				if (pdf.getY() + pdf.height() < surface.height){
					toY = surface.height - pdf.height();
				} else{
					toY = pdf.getY();
				}


			}
		}

	}

	/**
	 * Remaining distance to the target. animateFrame uses it for both the step size and the end
	 * test.
	 */
	private float computeDeltaX(){
		return toX - pdf.getX();
	}

	private float computeDeltaY(){
		return toY - pdf.getY();
	}

	// listener
	public void addListener(AnimationListener listener){
		// A listener already present is not added twice, so it hears each event once.
		if (listeners.contains(listener)) return;
		listeners.add(listener);
	}

	// controller
	public void animateFrame(){

		// Each frame moves easing times the remaining distance, so the steps shrink. With easing
		// .3 and 100 px left, the moves are 30, then 21, then 14.7.
		if (aligning){
			// animate
			velocityX = computeDeltaX() * easing;
			velocityY = computeDeltaY() * easing;

			pdf.setX(pdf.getX() + velocityX);
			pdf.setY(pdf.getY() + velocityY);

			// check end
			float dx = computeDeltaX();
			float dy = computeDeltaY();
			float d = (float) Math.sqrt(dx * dx + dy * dy);
			// Once within 30 px, the page snaps exactly onto the target so the shrinking approach
			// ends.
			if (d < 30){
				// end
				pdf.setX(toX);
				pdf.setY(toY);
				aligning = false;

				// fire event
				new Thread(){

					@Override
					public final void run(){
						AnimationEvent event = new AnimationEvent();
						event.type = AnimationEvent.Type.Am1;
						AnimationService.this.fireAnimationEnded(event);
					}

				}.start();
			}

		} else if (flinging){
			// animate
			velocityX *= easing;
			velocityY *= easing;

			float speedX = pdf.getX() + velocityX;
			float speedY = pdf.getY() + velocityY;

			boolean blockEdgeCaseVertical = pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS() && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL && pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_SEAMLESS_BLOCK_PAGE_OVERSCROL_WITH_CASE_VERTICAL()&&!pdf.isEbookMode();


				// A downward fling on the first page cannot push its top below 0, and an upward
				// fling on the last page cannot lift its bottom above the surface bottom. A page
				// already past that edge keeps its Y.
				if (blockEdgeCaseVertical){


					if (speedY > 0 && pdf.isFirstPage() && velocityY > 0) {
						if ((pdf.getY() < 0))
							speedY = 0;
						else
							speedY = pdf.getY();

					} else if (speedY + pdf.height() < surface.height && pdf.isLastPage() && velocityY < 0) {
						if ((pdf.getY() + pdf.height() > surface.height))
							speedY = surface.height - pdf.height();
						else
							speedY = pdf.getY();

					}

				}



			pdf.setX(speedX);
			pdf.setY(speedY);

			// adjust bounds
			pdf.adjustMoveForBounds(pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_HORIZONTAL, pdf.getMultiplConfigurationService().get_CONTINUOUS_SCROLL_TYPE() == LibConfiguration.CONTINUOUS_SCROLL_TYPE_VERTICAL);

			// check end
			if (Math.abs(velocityX) < 10 && Math.abs(velocityY) < 10){
				// end
				flinging = false;

				// fire event
				new Thread(){

					@Override
					public final void run(){
						AnimationEvent event = new AnimationEvent();
						event.type = AnimationEvent.Type.Am2;
						AnimationService.this.fireAnimationEnded(event);
					}

				}.start();
			}

		}
	}

	/**
	 * Clears both modes without firing an end event.
	 */
	public void cancelAllAnimation(){
		aligning = false;
		flinging = false;
	}

	/**
	 * Calls listeners in insertion order on the calling thread.
	 */
	public void fireAnimationEnded(AnimationEvent event){
		for (AnimationListener listener : listeners){
			listener.onAnimationEnded(event);
		}
	}

	public boolean isActivated(){
		return aligning || flinging;
	}

	public void removeListener(AnimationListener listener){
		listeners.remove(listener);
	}

	/**
	 * While an align runs, this call neither restarts it nor recomputes the target.
	 */
	public void startAlignMove(){
		if (!aligning){
			cancelAllAnimation();
			calculateTarget();
			easing = .3f;
			aligning = true;
		}
	}

	public void startAlignMoveImadiately(){
		cancelAllAnimation();
		calculateTarget();
		pdf.setX(toX);
		pdf.setY(toY);
		pdf.requestRendering();
	}

	public void startMove(float velocityX, float velocityY){
		cancelAllAnimation();
		// Fling velocity is scaled to px per frame. For example, 2000 becomes 60, which decays
		// below 10 on the 18th frame.
		this.velocityX = velocityX * .03f;
		this.velocityY = velocityY * .03f;
		easing = .9f;
		flinging = true;
	}

	public void startMoveFocus(RectF pdfRect, RectF rsTargetRect, boolean adjustToBound){
		startMoveFocus(pdfRect, rsTargetRect, adjustToBound, false);
	}

	/**
	 * Offsets the current page position to set toX/toY, so a previous target does not carry over.
	 */
	public void startMoveFocus(RectF pdfRect, RectF rsTargetRect, boolean adjustToBound, boolean preserveWhenAligned){

		// Converts the PDF-space rectangle into surface coordinates.
		RectF rsRect = new RectF(pdf.pdfX2rsX(pdfRect.left), pdf.pdfY2rsY(pdfRect.top), pdf.pdfX2rsX(pdfRect.right), pdf.pdfY2rsY(pdfRect.bottom));

		PointF aligned = DrawUtil.align(rsTargetRect, rsRect);

		// The page is shifted by the difference between rsTargetRect's top-left and the point
		// DrawUtil.align returns.
		toX = pdf.getX() + (rsTargetRect.left - aligned.x);
		toY = pdf.getY() + (rsTargetRect.top - aligned.y);

		// With preserveWhenAligned, an unchanged target returns early, leaving any running
		// animation and easing untouched.
		if (preserveWhenAligned && pdf.getX() == toX && pdf.getY() == toY) return;

		// Unlike calculateTarget, this clamp never centres a small page. Example: width 600 on
		// surface 1000 with toX -50 gives 550 < 1000, so toX becomes 400.
		if (adjustToBound){
			if (toX > 0){
				toX = 0;
			} else if (toX + pdf.width() < surface.width){
				toX = surface.width - pdf.width();
			}

			if (toY > 0){
				toY = 0;
			} else if (toY + pdf.height() < surface.height){
				toY = surface.height - pdf.height();
			}
		}

		// A running fling is not cleared here. animateFrame checks aligning first, so the fling
		// resumes after the align ends.
		easing = .2f;
		aligning = true;
	}

	public void startMoveFocusImadiately(RectF pdfRect, RectF rsTargetRect){
		RectF rsRect = new RectF(pdf.pdfX2rsX(pdfRect.left), pdf.pdfY2rsY(pdfRect.top), pdf.pdfX2rsX(pdfRect.right), pdf.pdfY2rsY(pdfRect.bottom));

		PointF aligned = DrawUtil.align(rsTargetRect, rsRect);

		pdf.setX(pdf.getX() + (rsTargetRect.left - aligned.x));
		pdf.setY(pdf.getY() + (rsTargetRect.top - aligned.y));
		pdf.requestRendering();
	}

	/**
	 * Uses the given target without any bounds clamping.
	 */
	public void startMoveTo(float toX, float toY){
		cancelAllAnimation();

		this.toX = toX;
		this.toY = toY;

		easing = .3f;
		aligning = true;
	}

}
