/*
 * Stores a long handle under a time_t-specific type, so the compiler keeps it apart from the other
 * handle classes.
 */
package com.talsara.drm.xsync;

public class SWIGTYPE_p_time_t {
  private long swigCPtr;

  protected SWIGTYPE_p_time_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_time_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_time_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
