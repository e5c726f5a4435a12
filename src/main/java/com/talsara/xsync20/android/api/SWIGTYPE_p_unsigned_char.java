package com.talsara.xsync20.android.api;

/**
 * Opaque wrapper for a native unsigned char pointer; it never frees the memory it points to.
 */
public class SWIGTYPE_p_unsigned_char {
  private long swigCPtr;
  
  /**
   * futureUse is ignored, and nothing here ever frees the pointer.
   */
  protected SWIGTYPE_p_unsigned_char(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_unsigned_char() {
    swigCPtr = 0;
  }
  
  /**
   * Returns 0 for a null wrapper.
   */
  protected static long getCPtr(SWIGTYPE_p_unsigned_char obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
