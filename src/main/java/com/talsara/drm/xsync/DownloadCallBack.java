/*
 * Wraps a native download callback object by pointer, in the same way as the session callback:
 * swigCPtr plus the swigCMemOwn flag, with the object freed at most once by delete or finalize.
 * The public constructor creates the native object and connects it to this instance. The four
 * event methods forward the Downloader pointer, the request ID and their other arguments to
 * xsyncmoduleJNI, with no class check.
 */
package com.talsara.drm.xsync;

/**
 콘텐츠를 다운로드할 때 다운로드 과정의 이벤트를 받기 위한 클래스입니다.
*/
public class DownloadCallBack {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected DownloadCallBack(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DownloadCallBack obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * The pointer is set to 0 on the first call, so a repeat call does nothing. The native object is
   * freed only while the flag is true.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DownloadCallBack(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing the flag first makes delete forget the pointer without freeing the native object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    xsyncmoduleJNI.DownloadCallBack_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    xsyncmoduleJNI.DownloadCallBack_change_ownership(this, swigCPtr, true);
  }

  public void OnBegin(Downloader pDownloader, long requestID) {
    xsyncmoduleJNI.DownloadCallBack_OnBegin(swigCPtr, this, Downloader.getCPtr(pDownloader), pDownloader, requestID);
  }

  public boolean OnReceive(Downloader pDownloader, long requestID, int bytesTotal, int bytesReceived) {
    // bytesTotal and bytesReceived are Java ints while requestID is a long; the boolean result
    // comes back from native code unchanged.
    return xsyncmoduleJNI.DownloadCallBack_OnReceive(swigCPtr, this, Downloader.getCPtr(pDownloader), pDownloader, requestID, bytesTotal, bytesReceived);
  }

  public boolean OnError(Downloader pDownloader, long requestID, int errorCode, String errorMsg) {
    return xsyncmoduleJNI.DownloadCallBack_OnError(swigCPtr, this, Downloader.getCPtr(pDownloader), pDownloader, requestID, errorCode, errorMsg);
  }

  public void OnEnd(Downloader pDownloader, long requestID) {
    xsyncmoduleJNI.DownloadCallBack_OnEnd(swigCPtr, this, Downloader.getCPtr(pDownloader), pDownloader, requestID);
  }

  public DownloadCallBack() {
    // this(...) must store the pointer and set the flag before director_connect uses them.
    this(xsyncmoduleJNI.new_DownloadCallBack(), true);
    xsyncmoduleJNI.DownloadCallBack_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
