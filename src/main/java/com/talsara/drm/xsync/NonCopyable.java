package com.talsara.drm.xsync;

/**
 * Base proxy of the native classes that may not be copied (DRMServer, DRMFile, DRMSession,
 * Downloader). It holds the upcast native address and the ownership flag its subclasses share.
 */
public class NonCopyable {
  private long swigCPtr;
  /**
   * This is protected so that subclasses sharing the native object can drop ownership.
   */
  protected boolean swigCMemOwn;

  protected NonCopyable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NonCopyable obj) {
    // A null proxy stands for the native null pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // When the proxy is collected it frees the native object, but only if it still owns it and
    // delete has not already run.
    delete();
  }

  /**
   * Frees the native object only while this proxy owns it; subclasses clear the flag before
   * calling here, so an object is never freed twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native free, so the object is freed at most once.
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_NonCopyable(swigCPtr);
      }
      // The address is dropped even when the object was not owned, so later calls to delete do
      // nothing.
      swigCPtr = 0;
    }
  }
}
