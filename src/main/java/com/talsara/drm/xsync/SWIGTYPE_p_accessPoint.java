/*
 * Holds an opaque long handle under its own Java type, with no method to free or inspect it.
 */
package com.talsara.drm.xsync;

public class SWIGTYPE_p_accessPoint {
  private long swigCPtr;

  protected SWIGTYPE_p_accessPoint(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_accessPoint() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_accessPoint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
