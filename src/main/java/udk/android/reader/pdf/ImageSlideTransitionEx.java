/*
 * Abstract base for a frame-by-frame transition between two bitmaps: it holds the source and
 * destination images and a frame counter, while subclasses supply advanceFrame. The counter starts
 * at -1 and only nextFrame moves it, one step per call, so after the first call getFrame returns
 * 0. The TYPE_ constants are 63 distinct integer codes from 0x00 to 0x3E naming transition styles.
 * Nothing in this class reads them, so choosing a style and mapping it to a subclass happens in
 * callers.
 */
package udk.android.reader.pdf;

import android.graphics.Bitmap;

public abstract class ImageSlideTransitionEx {
  /**
   * Zero is the replace code, but the other codes do not follow the declaration order. For example
   * TYPE_SPLIT_VERTICAL_IN is 3 while TYPE_SPLIT_HORIZONTAL_OUT is 2, so compare against the named
   * constants rather than assuming ranges.
   */
  public static final int TYPE_DEFAULT_REPLACE   = 0x00000;
  public static final int TYPE_SPLIT_HORIZONTAL_IN      = 0x00001;
  public static final int TYPE_SPLIT_VERTICAL_IN        = 0x00003;
  public static final int TYPE_SPLIT_HORIZONTAL_OUT     = 0x00002;
  public static final int TYPE_SPLIT_VERTICAL_OUT       = 0x00004;
  public static final int TYPE_BLINDS_HORIZONTAL        = 0x00005;
  public static final int TYPE_BLINDS_VERTICAL          = 0x00006;
  public static final int TYPE_BOX_IN                   = 0x00007;
  public static final int TYPE_BOX_OUT                  = 0x00008;
  public static final int TYPE_WIPE_DOWN                = 0x00009;
  public static final int TYPE_WIPE_LEFT                = 0x0000A;
  public static final int TYPE_WIPE_LEFT_DOWN           = 0x0000B;
  public static final int TYPE_WIPE_LEFT_UP             = 0x0000C;
  public static final int TYPE_WIPE_RIGHT               = 0x0000D;
  public static final int TYPE_WIPE_RIGHT_DOWN          = 0x0000E;
  public static final int TYPE_WIPE_RIGHT_UP            = 0x0000F;
  public static final int TYPE_WIPE_UP                  = 0x00010;
  public static final int TYPE_DISSOLVE                 = 0x00011;
  public static final int TYPE_GLITTER_DOWN             = 0x00012;
  public static final int TYPE_GLITTER_RIGHT            = 0x00013;
  public static final int TYPE_GLITTER_RIGHT_DOWN       = 0x00014;
  public static final int TYPE_PUSH_DOWN                = 0x00015;
  public static final int TYPE_PUSH_LEFT                = 0x00016;
  public static final int TYPE_PUSH_LEFT_DOWN           = 0x00017;
  public static final int TYPE_PUSH_LEFT_UP             = 0x00018;
  public static final int TYPE_PUSH_RIGHT               = 0x00019;
  public static final int TYPE_PUSH_RIGHT_DOWN          = 0x0001A;
  public static final int TYPE_PUSH_RIGHT_UP            = 0x0001B;
  public static final int TYPE_PUSH_UP                  = 0x0001C;
  public static final int TYPE_COVER_DOWN               = 0x0001D;
  public static final int TYPE_COVER_LEFT               = 0x0001E;
  public static final int TYPE_COVER_LEFT_DOWN          = 0x0001F;
  public static final int TYPE_COVER_LEFT_UP            = 0x00020;
  public static final int TYPE_COVER_RIGHT              = 0x00021;
  public static final int TYPE_COVER_RIGHT_DOWN         = 0x00022;
  public static final int TYPE_COVER_RIGHT_UP           = 0x00023;
  public static final int TYPE_COVER_UP                 = 0x00024;
  public static final int TYPE_UNCOVER_DOWN             = 0x00025;
  public static final int TYPE_UNCOVER_LEFT             = 0x00026;
  public static final int TYPE_UNCOVER_LEFT_DOWN        = 0x00027;
  public static final int TYPE_UNCOVER_LEFT_UP          = 0x00028;
  public static final int TYPE_UNCOVER_RIGHT            = 0x00029;
  public static final int TYPE_UNCOVER_RIGHT_DOWN       = 0x0002A;
  public static final int TYPE_UNCOVER_RIGHT_UP         = 0x0002B;
  public static final int TYPE_FADE                     = 0x0002C;
  public static final int TYPE_COMB_HORIZONTAL          = 0x0002D;
  public static final int TYPE_COMB_VERTICAL            = 0x0002E;
  public static final int TYPE_ZOOM_IN_DOWN             = 0x0002F;
  public static final int TYPE_ZOOM_IN_LEFT             = 0x00030;
  public static final int TYPE_ZOOM_IN_LEFT_DOWN        = 0x00031;
  public static final int TYPE_ZOOM_IN_LEFT_UP          = 0x00032;
  public static final int TYPE_ZOOM_IN_RIGHT            = 0x00033;
  public static final int TYPE_ZOOM_IN_RIGHT_DOWN       = 0x00034;
  public static final int TYPE_ZOOM_IN_RIGHT_UP         = 0x00035;
  public static final int TYPE_ZOOM_IN_UP               = 0x00036;
  public static final int TYPE_ZOOM_OUT_DOWN            = 0x00037;
  public static final int TYPE_ZOOM_OUT_LEFT            = 0x00038;
  public static final int TYPE_ZOOM_OUT_LEFT_DOWN       = 0x00039;
  public static final int TYPE_ZOOM_OUT_LEFT_UP         = 0x0003A;
  public static final int TYPE_ZOOM_OUT_RIGHT           = 0x0003B;
  public static final int TYPE_ZOOM_OUT_RIGHT_DOWN      = 0x0003C;
  public static final int TYPE_ZOOM_OUT_RIGHT_UP        = 0x0003D;
  public static final int TYPE_ZOOM_OUT_UP              = 0x0003E;

  /**
   * Both bitmaps are stored as passed, with no null check and no copy made here, and getFrom and
   * getTo hand back the same references.
   */
  private Bitmap from;
  private Bitmap to;
  
  /**
   * Index of the current frame, where -1 means no frame has been stepped to yet. Subclasses cannot
   * write this private field, so the counter only moves through nextFrame.
   */
  private int frame;
  
  public ImageSlideTransitionEx(Bitmap from, Bitmap to) {
    this.from = from;
    this.to = to;
    
    // Starting at -1 lets the first nextFrame call land on frame 0.
    frame = -1;
  }
  
  /**
   * Subclass hook for one step of the transition, whose boolean result is defined by each
   * implementation. This class never calls it and it does not touch the frame counter, so whoever
   * drives the transition must call nextFrame separately.
   */
  protected abstract boolean advanceFrame();
  
  public int getFrame() {
    return frame;
  }
  
  public Bitmap getFrom() {
    return from;
  }
  
  public Bitmap getTo() {
    return to;
  }
  
  /**
   * Plain increment with no upper bound and no reset; for example, three calls after construction
   * take the frame from -1 to 2.
   */
  public void nextFrame() {
    frame++;
  }
}
