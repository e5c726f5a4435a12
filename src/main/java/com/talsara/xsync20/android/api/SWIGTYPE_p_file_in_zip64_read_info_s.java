/*
 * Keeps one native address so it can be passed back through getCPtr, which returns 0 for null;
 * futureUse is ignored.
 */
package com.talsara.xsync20.android.api;

public class SWIGTYPE_p_file_in_zip64_read_info_s {
  private long swigCPtr;
  
  protected SWIGTYPE_p_file_in_zip64_read_info_s(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_file_in_zip64_read_info_s() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_file_in_zip64_read_info_s obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
