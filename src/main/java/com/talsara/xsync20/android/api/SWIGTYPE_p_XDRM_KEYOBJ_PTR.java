/*
 * Holds one native address and nothing more; the futureUse flag is ignored, and getCPtr yields 0
 * for a null holder.
 */
package com.talsara.xsync20.android.api;

public class SWIGTYPE_p_XDRM_KEYOBJ_PTR {
  private long swigCPtr;
  
  protected SWIGTYPE_p_XDRM_KEYOBJ_PTR(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_XDRM_KEYOBJ_PTR() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_XDRM_KEYOBJ_PTR obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
