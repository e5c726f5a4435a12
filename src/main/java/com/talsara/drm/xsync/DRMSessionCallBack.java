/*
 * Wraps a native callback object held as a raw pointer in swigCPtr, with swigCMemOwn telling
 * whether this Java object must free it. The public constructor creates the native object and
 * connects it back to this instance. Each callback method forwards its arguments, plus the pointer
 * of every wrapper argument, to xsyncmoduleJNI. delete, called directly or from finalize, releases
 * the native side at most once, and the two ownership methods hand the native object over or take
 * it back.
 */
package com.talsara.drm.xsync;

/**
 DRM SDK 에서 Callback 함수가 필요한 경우 사용하는 콜백함수를 가지고 있는 클래스입니다.
*/
public class DRMSessionCallBack {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Stores an existing pointer without creating or connecting anything; cMemoryOwn decides whether
   * delete will later free it.
   */
  protected DRMSessionCallBack(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DRMSessionCallBack obj) {
    // A null wrapper maps to the pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and harmless to repeat: after the first call swigCPtr is 0, so a second call does
   * nothing. When the flag is false the pointer is only cleared and the native object stays alive.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DRMSessionCallBack(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing the flag first makes the following delete drop the pointer without freeing the
    // native object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // The flag is cleared on the Java side before the native side is told, so a later delete here
    // no longer frees the object.
    swigCMemOwn = false;
    xsyncmoduleJNI.DRMSessionCallBack_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    xsyncmoduleJNI.DRMSessionCallBack_change_ownership(this, swigCPtr, true);
  }

  public boolean OnNewConnection(DRMSession pSession) {
    return xsyncmoduleJNI.DRMSessionCallBack_OnNewConnection(swigCPtr, this, DRMSession.getCPtr(pSession), pSession);
  }

  public boolean OnError(int err, String msg) {
    return xsyncmoduleJNI.DRMSessionCallBack_OnError(swigCPtr, this, err, msg);
  }

  public boolean OnLicenseRequired(DRMServer pServer, DRMSession pSession, String domain, String ContentsID, String LAURL) {
    // Chooses the native entry by exact class. A plain DRMSessionCallBack goes to
    // DRMSessionCallBack_OnLicenseRequired, while any subclass instance, even one that does not
    // override this method, goes to the SwigExplicit variant. OnNewConnection and OnError make no
    // such check.
    return (getClass() == DRMSessionCallBack.class) ? xsyncmoduleJNI.DRMSessionCallBack_OnLicenseRequired(swigCPtr, this, DRMServer.getCPtr(pServer), pServer, DRMSession.getCPtr(pSession), pSession, domain, ContentsID, LAURL) : xsyncmoduleJNI.DRMSessionCallBack_OnLicenseRequiredSwigExplicitDRMSessionCallBack(swigCPtr, this, DRMServer.getCPtr(pServer), pServer, DRMSession.getCPtr(pSession), pSession, domain, ContentsID, LAURL);
  }

  public boolean OnTimeUpdateRequired(DRMServer pServer, DRMSession pSession) {
    return (getClass() == DRMSessionCallBack.class) ? xsyncmoduleJNI.DRMSessionCallBack_OnTimeUpdateRequired(swigCPtr, this, DRMServer.getCPtr(pServer), pServer, DRMSession.getCPtr(pSession), pSession) : xsyncmoduleJNI.DRMSessionCallBack_OnTimeUpdateRequiredSwigExplicitDRMSessionCallBack(swigCPtr, this, DRMServer.getCPtr(pServer), pServer, DRMSession.getCPtr(pSession), pSession);
  }

  public DRMSessionCallBack() {
    // this(...) must run first so that swigCPtr holds the new pointer and the flag is true before
    // director_connect receives them.
    this(xsyncmoduleJNI.new_DRMSessionCallBack(), true);
    xsyncmoduleJNI.DRMSessionCallBack_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
