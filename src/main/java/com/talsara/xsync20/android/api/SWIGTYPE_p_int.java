/*
 * Wraps a single native address; futureUse is unused, and getCPtr returns 0 for a null holder.
 */
package com.talsara.xsync20.android.api;

public class SWIGTYPE_p_int {
  private long swigCPtr;
  
  protected SWIGTYPE_p_int(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_int() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_int obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
