/*
 * Read-only view of a native download record: each getter passes swigCPtr to xsyncmoduleJNI and
 * returns the value as is. There is no public constructor, so instances come only from the pointer
 * constructor. delete frees the native record only when the ownership flag is true.
 */
package com.talsara.drm.xsync;

/**
 다운로드 작업 정보를 가진 클래스입니다.
*/
public class DownloadInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DownloadInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DownloadInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Repeated calls are harmless because the pointer is zeroed on the first one.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DownloadInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public long GetID() {
    return xsyncmoduleJNI.DownloadInfo_GetID(swigCPtr, this);
  }

  public boolean IsEnded() {
    return xsyncmoduleJNI.DownloadInfo_IsEnded(swigCPtr, this);
  }

  public boolean IsCanceled() {
    return xsyncmoduleJNI.DownloadInfo_IsCanceled(swigCPtr, this);
  }

  public String GetUrl() {
    return xsyncmoduleJNI.DownloadInfo_GetUrl(swigCPtr, this);
  }

  public String GetPostData() {
    return xsyncmoduleJNI.DownloadInfo_GetPostData(swigCPtr, this);
  }

  public String GetSavePath() {
    return xsyncmoduleJNI.DownloadInfo_GetSavePath(swigCPtr, this);
  }

  public DRMArchive GetArchive() {
    long cPtr = xsyncmoduleJNI.DownloadInfo_GetArchive(swigCPtr, this);
    // A zero pointer becomes null. Otherwise a new DRMArchive wrapper is built on every call with
    // its ownership flag false, so two calls return distinct Java objects for the same native
    // pointer.
    return (cPtr == 0) ? null : new DRMArchive(cPtr, false);
  }

  public String GetConnectionType() {
    return xsyncmoduleJNI.DownloadInfo_GetConnectionType(swigCPtr, this);
  }

  public long GetContentSize() {
    // Content size and downloaded size both come back as long, while the request ID comes from
    // GetID.
    return xsyncmoduleJNI.DownloadInfo_GetContentSize(swigCPtr, this);
  }

  public long GetDownloadedSize() {
    return xsyncmoduleJNI.DownloadInfo_GetDownloadedSize(swigCPtr, this);
  }

}
