/*
 * Wraps a native downloader behind a long handle, and every instance method forwards that handle
 * plus this object to a matching native call. Instances come from the static CreateDownloader
 * factories, which return null when the native side yields a zero handle. Requests are queued with
 * AddDownload or put in front with AddDownloadFirst, and each returns a long request ID that
 * GetDownloadInfo and CancelRequest take back. delete clears this class's handle before calling
 * the superclass delete.
 */
package com.talsara.drm.xsync;

public class Downloader extends NonCopyable {
  /**
   * Address used for all native calls; it becomes zero after delete, and any later call then
   * passes zero to the native side.
   */
  private long swigCPtr;

  protected Downloader(long cPtr, boolean cMemoryOwn) {
    // The superclass keeps the upcast address returned by the native side, which may differ from
    // cPtr, while this class keeps cPtr for its own calls.
    super(xsyncmoduleJNI.Downloader_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Downloader obj) {
    // A null wrapper maps to handle 0, so CloseDownloader(null) passes 0 to the native call.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The nonzero check makes repeat calls do nothing here, including the call from finalize after
    // an explicit delete; the superclass delete still runs each time.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native free, so a second delete can never free the same
        // object twice.
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_Downloader(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void SetTimeOut(int connectionTimeOut, int ioTimeout) {
    xsyncmoduleJNI.Downloader_SetTimeOut(swigCPtr, this, connectionTimeOut, ioTimeout);
  }

  public long AddDownload(String url, String postdata, String savePath, DownloadCallBack callBack) {
    // The callback goes over both as its native address and as the Java object itself.
    return xsyncmoduleJNI.Downloader_AddDownload__SWIG_0(swigCPtr, this, url, postdata, savePath, DownloadCallBack.getCPtr(callBack), callBack);
  }

  public long AddDownload(String url, String postdata, DRMArchive parentArchive, String savePath, DownloadCallBack callBack) {
    return xsyncmoduleJNI.Downloader_AddDownload__SWIG_1(swigCPtr, this, url, postdata, DRMArchive.getCPtr(parentArchive), parentArchive, savePath, DownloadCallBack.getCPtr(callBack), callBack);
  }

  public long AddDownloadFirst(String url, String postdata, String savePath, DownloadCallBack callBack) {
    return xsyncmoduleJNI.Downloader_AddDownloadFirst__SWIG_0(swigCPtr, this, url, postdata, savePath, DownloadCallBack.getCPtr(callBack), callBack);
  }

  public long AddDownloadFirst(String url, String postdata, DRMArchive parentArchive, String savePath, DownloadCallBack callBack) {
    return xsyncmoduleJNI.Downloader_AddDownloadFirst__SWIG_1(swigCPtr, this, url, postdata, DRMArchive.getCPtr(parentArchive), parentArchive, savePath, DownloadCallBack.getCPtr(callBack), callBack);
  }

  public long GetCurrentRequestID() {
    return xsyncmoduleJNI.Downloader_GetCurrentRequestID(swigCPtr, this);
  }

  public DownloadInfo GetDownloadInfo(long requestID) {
    long cPtr = xsyncmoduleJNI.Downloader_GetDownloadInfo(swigCPtr, this, requestID);
    // Ownership is false, so the returned DownloadInfo never frees the native data it points at.
    return (cPtr == 0) ? null : new DownloadInfo(cPtr, false);
  }

  public void CancelRequest(long requestID) {
    xsyncmoduleJNI.Downloader_CancelRequest(swigCPtr, this, requestID);
  }

  public void Clear() {
    xsyncmoduleJNI.Downloader_Clear(swigCPtr, this);
  }

  public void Close() {
    xsyncmoduleJNI.Downloader_Close(swigCPtr, this);
  }

  public static Downloader CreateDownloader(long bufferSize) {
    long cPtr = xsyncmoduleJNI.Downloader_CreateDownloader__SWIG_0(bufferSize);
    // Ownership is false here too, so delete and finalize on the result only zero the handle and
    // never reach delete_Downloader.
    return (cPtr == 0) ? null : new Downloader(cPtr, false);
  }

  public static Downloader CreateDownloader(long bufferSize, String type) {
    long cPtr = xsyncmoduleJNI.Downloader_CreateDownloader__SWIG_1(bufferSize, type);
    return (cPtr == 0) ? null : new Downloader(cPtr, false);
  }

  public static void CloseDownloader(Downloader downloader) {
    xsyncmoduleJNI.Downloader_CloseDownloader(Downloader.getCPtr(downloader), downloader);
  }

}
