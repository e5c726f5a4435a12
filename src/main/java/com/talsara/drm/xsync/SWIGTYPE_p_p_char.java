/*
 * Typed long handle for p_p_char. The object only stores the number and reports it through
 * getCPtr, or 0 for null.
 */
package com.talsara.drm.xsync;

public class SWIGTYPE_p_p_char {
  private long swigCPtr;

  protected SWIGTYPE_p_p_char(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_p_char() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_p_char obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
