/*
 * Abstract base for a slide transition between two bitmaps: it holds the outgoing and incoming
 * images and a frame counter, while subclasses supply the drawing and the end test. The int type
 * constants name the transition kinds, numbered consecutively from 0 to 62 in families (split,
 * blinds, box, wipe, dissolve, glitter, push, cover, uncover, fade, comb, zoom in, zoom out). A
 * caller steps a transition by alternating drawFrame and nextFrame until isFinished reports true.
 */
package udk.android.widget.media.imageslide;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 
 *		transition의 기본 구현.
 *
 */
public abstract class ImageSlideTransition {
	/**
	 * Transition type들
	 */
	public final static int TYPE_DEFAULT_REPLACE			= 0; 
	
	/**
	 * Within a family the direction suffixes follow alphabetical order (DOWN, LEFT, LEFT_DOWN,
	 * LEFT_UP, RIGHT, ...), though not every family has every direction; UNCOVER has no UP, for
	 * example.
	 */
	public final static int TYPE_SPLIT_HORIZONTAL_IN 		= 1;
	public final static int TYPE_SPLIT_HORIZONTAL_OUT		= 2;
	public final static int TYPE_SPLIT_VERTICAL_IN			= 3;
	public final static int TYPE_SPLIT_VERTICAL_OUT			= 4;
	
	public final static int TYPE_BLINDS_HORIZONTAL			= 5;
	public final static int TYPE_BLINDS_VERTICAL			= 6;
	
	public final static int TYPE_BOX_IN						= 7;
	public final static int TYPE_BOX_OUT					= 8;	
	
	public final static int TYPE_WIPE_DOWN					= 9;
	public final static int TYPE_WIPE_LEFT					= 10;
	public final static int TYPE_WIPE_LEFT_DOWN				= 11;
	public final static int TYPE_WIPE_LEFT_UP				= 12;
	public final static int TYPE_WIPE_RIGHT					= 13;
	public final static int TYPE_WIPE_RIGHT_DOWN			= 14;
	public final static int TYPE_WIPE_RIGHT_UP				= 15;
	public final static int TYPE_WIPE_UP					= 16;
	
	public final static int TYPE_DISSOLVE					= 17;
	
	public final static int TYPE_GLITTER_DOWN				= 18;
	public final static int TYPE_GLITTER_RIGHT				= 19;
	public final static int TYPE_GLITTER_RIGHT_DOWN			= 20;
	
	public final static int TYPE_PUSH_DOWN					= 21;
	public final static int TYPE_PUSH_LEFT					= 22;
	public final static int TYPE_PUSH_LEFT_DOWN				= 23;
	public final static int TYPE_PUSH_LEFT_UP				= 24;
	public final static int TYPE_PUSH_RIGHT					= 25;
	public final static int TYPE_PUSH_RIGHT_DOWN			= 26;		
	public final static int TYPE_PUSH_RIGHT_UP				= 27;
	public final static int TYPE_PUSH_UP					= 28;
	
	public final static int TYPE_COVER_DOWN					= 29;	
	public final static int TYPE_COVER_LEFT					= 30;
	public final static int TYPE_COVER_LEFT_DOWN			= 31;
	public final static int TYPE_COVER_LEFT_UP				= 32;
	public final static int TYPE_COVER_RIGHT				= 33;
	public final static int TYPE_COVER_RIGHT_DOWN			= 34;
	public final static int TYPE_COVER_RIGHT_UP				= 35;
	public final static int TYPE_COVER_UP					= 36;
	
	public final static int TYPE_UNCOVER_DOWN				= 37;
	public final static int TYPE_UNCOVER_LEFT				= 38;
	public final static int TYPE_UNCOVER_LEFT_DOWN			= 39;
	public final static int TYPE_UNCOVER_LEFT_UP			= 40;
	public final static int TYPE_UNCOVER_RIGHT				= 41;
	public final static int TYPE_UNCOVER_RIGHT_DOWN			= 42;
	public final static int TYPE_UNCOVER_RIGHT_UP			= 43;
	
	public final static int TYPE_FADE						= 44;
	public final static int TYPE_COMB_HORIZONTAL			= 45;
	public final static int TYPE_COMB_VERTICAL				= 46;
	
	public final static int TYPE_ZOOM_IN_DOWN				= 47;
	public final static int TYPE_ZOOM_IN_LEFT				= 48;
	public final static int TYPE_ZOOM_IN_LEFT_DOWN			= 49;
	public final static int TYPE_ZOOM_IN_LEFT_UP			= 50;
	public final static int TYPE_ZOOM_IN_RIGHT				= 51;
	public final static int TYPE_ZOOM_IN_RIGHT_DOWN			= 52;
	public final static int TYPE_ZOOM_IN_RIGHT_UP			= 53;
	public final static int TYPE_ZOOM_IN_UP					= 54;
	
	public final static int TYPE_ZOOM_OUT_DOWN				= 55;
	public final static int TYPE_ZOOM_OUT_LEFT				= 56;
	public final static int TYPE_ZOOM_OUT_LEFT_DOWN			= 57;
	public final static int TYPE_ZOOM_OUT_LEFT_UP			= 58;
	public final static int TYPE_ZOOM_OUT_RIGHT				= 59;
	public final static int TYPE_ZOOM_OUT_RIGHT_DOWN		= 60;
	public final static int TYPE_ZOOM_OUT_RIGHT_UP			= 61;
	public final static int TYPE_ZOOM_OUT_UP				= 62;
			
	//------------------------------------------------------------------------------------

	// Transition image from, to.
	private Bitmap from;
	/**
	 * Set only in the constructor; no setter exists, so a transition always works on the pair it
	 * was built with.
	 */
	private Bitmap to;
	
	// Frame counter.
	private int frame;		
	
	/**
	 * Stores both bitmaps as given, without a null check; a subclass must tolerate null itself, as
	 * the blinds subclass does for the target image.
	 */
	public ImageSlideTransition(Bitmap from, Bitmap to) {
		this.from = from;		
		this.to = to;
		// Starting at -1 means a single nextFrame call brings the counter to 0, the first frame
		// index.
		this.frame = -1;
	}		 
			
	/**
	 * Draw트랜지션 image frame
	 */
	protected abstract void drawFrame(Canvas canvas, int width, int height, Runnable method);
	
	/**
	 * Check animation done.
	 */
	protected abstract boolean isFinished();
	
	// Get frame count( slide count).
	public int getFrame() {
		// Reads -1 until nextFrame has run once, so callers can tell that no frame has been
		// advanced yet.
		return frame;
	}
	
	public Bitmap getFrom() {
		return from;
	}
	
	public Bitmap getTo() {
		return to;
	}
	
	/**
	 * Subclasses may override this without calling super; the blinds subclass does, growing its
	 * own strip extent instead, so its frame stays -1 throughout.
	 */
	public void nextFrame() {
		this.frame++;
	}
}
