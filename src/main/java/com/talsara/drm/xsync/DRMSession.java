/*
 * Wraps one native DRM session, normally obtained from DRMServer.OpenSession, which wraps it
 * without ownership. It has the same address, ownership and delete scheme as DRMServer. Its
 * methods forward to xsyncmoduleJNI for session URLs and flags, custom data, license fetch and
 * install, and a callback. GetCustomDataLength gives a count a caller can use to size the byte
 * array passed to GetCustomData.
 */
package com.talsara.drm.xsync;

public class DRMSession extends NonCopyable {
  /**
   * Address of the native session; it is 0 after delete.
   */
  private long swigCPtr;

  /**
   * The base class gets the upcast address of the NonCopyable part, while this class keeps the
   * session address for its own calls.
   */
  protected DRMSession(long cPtr, boolean cMemoryOwn) {
    super(xsyncmoduleJNI.DRMSession_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DRMSession obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Calls delete on collection; for a non-owning wrapper this only clears the handle.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized free-once order: clear ownership, free if owned, zero the handle, then run the
   * base delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DRMSession(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public String GetUrl() { return xsyncmoduleJNI.DRMSession_GetUrl(swigCPtr, this); }
  public String GetSourceUrl() { return xsyncmoduleJNI.DRMSession_GetSourceUrl(swigCPtr, this); }
  public String GetPackageName() { return xsyncmoduleJNI.DRMSession_GetPackageName(swigCPtr, this); }

  public boolean isOpened() {
    return xsyncmoduleJNI.DRMSession_isOpened(swigCPtr, this);
  }

  public boolean IsLocalFile() {
    return xsyncmoduleJNI.DRMSession_IsLocalFile(swigCPtr, this);
  }

  public boolean IsDRMFile() {
    return xsyncmoduleJNI.DRMSession_IsDRMFile(swigCPtr, this);
  }

  /**
   * The whole Java array is handed to native code; the int result is returned without any check
   * against byteArray.length.
   */
  public int GetCustomData(byte[] byteArray) {
    return xsyncmoduleJNI.DRMSession_GetCustomData(swigCPtr, this, byteArray);
  }

  public int GetCustomDataLength() {
    return xsyncmoduleJNI.DRMSession_GetCustomDataLength(swigCPtr, this);
  }

  public int GetLicense(LicenseData pData) {
    return xsyncmoduleJNI.DRMSession_GetLicense(swigCPtr, this, LicenseData.getCPtr(pData), pData);
  }

  public int InstallLicense(LicenseResult result, String postData) {
    return xsyncmoduleJNI.DRMSession_InstallLicense__SWIG_0(swigCPtr, this, LicenseResult.getCPtr(result), result, postData);
  }

  public int InstallLicense(LicenseResult result) {
    return xsyncmoduleJNI.DRMSession_InstallLicense__SWIG_1(swigCPtr, this, LicenseResult.getCPtr(result), result);
  }

  public int InstallLicense() {
    return xsyncmoduleJNI.DRMSession_InstallLicense__SWIG_2(swigCPtr, this);
  }

  public int InstallLicense(String LAURL, LicenseResult result, String _postData) {
    return xsyncmoduleJNI.DRMSession_InstallLicense__SWIG_3(swigCPtr, this, LAURL, LicenseResult.getCPtr(result), result, _postData);
  }

  /**
   * size is passed beside the string as a long and is not checked against its length.
   */
  public int InstallLicense(String licenseData, long size) {
    return xsyncmoduleJNI.DRMSession_InstallLicense__SWIG_4(swigCPtr, this, licenseData, size);
  }

  public void SetCallBack(DRMSessionCallBack callback) {
    xsyncmoduleJNI.DRMSession_SetCallBack(swigCPtr, this, DRMSessionCallBack.getCPtr(callback), callback);
  }

  /**
   * Each call builds a new non-owning wrapper, never the Java object given to SetCallBack.
   */
  public DRMSessionCallBack GetCallBack() {
    long cPtr = xsyncmoduleJNI.DRMSession_GetCallBack(swigCPtr, this);
    return (cPtr == 0) ? null : new DRMSessionCallBack(cPtr, false);
  }

  /**
   * Forwards the session handle only; the method takes no arguments and returns nothing.
   */
  public void StartBackgroundThread() {
    xsyncmoduleJNI.DRMSession_StartBackgroundThread(swigCPtr, this);
  }
}
