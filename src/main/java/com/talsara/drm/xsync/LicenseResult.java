/*
 * Wraps a native license result holding an error code and two strings, all read-only; the public
 * constructor allocates and owns one, which delete or finalize frees once.
 */
package com.talsara.drm.xsync;

public class LicenseResult {
  protected boolean swigCMemOwn;
  private long swigCPtr;

  protected LicenseResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LicenseResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_LicenseResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getErrCode() {
    // Returned as a raw int rather than an ErrorCode; ErrorCode.swigToEnum converts it, and throws
    // if no constant matches.
    return xsyncmoduleJNI.LicenseResult_errCode_get(swigCPtr, this);
  }

  public String getResult() {
    return xsyncmoduleJNI.LicenseResult_Result_get(swigCPtr, this);
  }

  public String getDescription() {
    return xsyncmoduleJNI.LicenseResult_Description_get(swigCPtr, this);
  }

  public LicenseResult() {
    this(xsyncmoduleJNI.new_LicenseResult(), true);
  }

}
