/*
 * Wraps a native DRM server object held as a raw address in a long, so that Java code can drive
 * it. Each public method passes that address plus the proxy itself to a static entry in
 * xsyncmoduleJNI and returns the native result unchanged, or converts it to an enum or wrapper.
 * Constructors create an owned native object, and delete (called directly or from finalize) frees
 * it at most once. Sessions, files, zip files and the cypher callback handed out here are wrapped
 * without ownership and can be passed back through CloseSession and CloseFile.
 */
package com.talsara.drm.xsync;

public class DRMServer extends NonCopyable {
  /**
   * Address of the native server object, kept apart from the base class's pointer because the
   * upcast address can differ; 0 means no object, either after delete or for a null argument.
   */
  private long swigCPtr;

  /**
   * The base class gets the address of the NonCopyable part, which DRMServer_SWIGUpcast computes,
   * while this class keeps the derived address for its own native calls; cMemoryOwn decides
   * whether delete frees the native object.
   */
  protected DRMServer(long cPtr, boolean cMemoryOwn) {
    super(xsyncmoduleJNI.DRMServer_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Maps null to 0, so a null Java argument reaches native code as a null pointer rather than
   * throwing here.
   */
  protected static long getCPtr(DRMServer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection release an owned native object that was never deleted explicitly;
   * because delete zeroes swigCPtr, an earlier explicit delete turns this into a no-op apart from
   * the base-class delete.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that two threads can't both pass the checks and free the same native object.
   * The ownership flag is cleared before the native delete, and the handle is zeroed afterwards,
   * so any later call skips the free; methods called after this send a 0 handle to native code.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Only wrappers built with cMemoryOwn true free native memory; non-owning wrappers just drop
      // their handle.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DRMServer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Each public constructor passes true, so the new Java proxy owns the native server and must be
   * deleted, or collected, to free it. The three overloads differ only in which paths and flags
   * reach the native constructor.
   */
  public DRMServer(String contentsDirectoryPath, String dbDirectoryPat, boolean checkRooting) {
    this(xsyncmoduleJNI.new_DRMServer__SWIG_0(contentsDirectoryPath, dbDirectoryPat, checkRooting), true);
  }

  public DRMServer(String contentsDirectoryPath, String dbDirectoryPath) {
    this(xsyncmoduleJNI.new_DRMServer__SWIG_1(contentsDirectoryPath, dbDirectoryPath), true);
  }

  public DRMServer(String dbDirectoryPath) {
    this(xsyncmoduleJNI.new_DRMServer__SWIG_2(dbDirectoryPath), true);
  }

  /**
   * Start has three overloads: one port, no arguments, or a begin and end port pair; all return
   * the native boolean as is.
   */
  public boolean Start(int port) {
    return xsyncmoduleJNI.DRMServer_Start__SWIG_0(swigCPtr, this, port);
  }

  public boolean Start() {
    return xsyncmoduleJNI.DRMServer_Start__SWIG_1(swigCPtr, this);
  }

  public boolean Start(int portBegin, int portEnd) {
    return xsyncmoduleJNI.DRMServer_Start__SWIG_2(swigCPtr, this, portBegin, portEnd);
  }

  public boolean Stop() {
    return xsyncmoduleJNI.DRMServer_Stop(swigCPtr, this);
  }

  public boolean SetTimeServer(String timeServerURL) {
    return xsyncmoduleJNI.DRMServer_SetTimeServer(swigCPtr, this, timeServerURL);
  }

  public boolean UpdateTime() {
    return xsyncmoduleJNI.DRMServer_UpdateTime__SWIG_0(swigCPtr, this);
  }

  public boolean UpdateTime(String format) {
    return xsyncmoduleJNI.DRMServer_UpdateTime__SWIG_1(swigCPtr, this, format);
  }

  public boolean UpdateSecureTime() {
    return xsyncmoduleJNI.DRMServer_UpdateSecureTime(swigCPtr, this);
  }

  /**
   * SWIGTYPE_p_long is an opaque pointer holder, and only its address crosses to native code,
   * which can read or write the long it points at.
   */
  public boolean SetSecureTimeToHidden(SWIGTYPE_p_long SecureTime) {
    return xsyncmoduleJNI.DRMServer_SetSecureTimeToHidden(swigCPtr, this, SWIGTYPE_p_long.getCPtr(SecureTime));
  }

  /**
   * SecureTime is a Java int passed by value, so any change the native side makes to it can't be
   * seen by the caller; only the boolean comes back.
   */
  public boolean GetSecureTimeFromHidden(boolean bResetFlag, int SecureTime) {
    return xsyncmoduleJNI.DRMServer_GetSecureTimeFromHidden(swigCPtr, this, bResetFlag, SecureTime);
  }

  public boolean ChangeDeviceTime(String strbeforeTime, String strafterTime) {
    return xsyncmoduleJNI.DRMServer_ChangeDeviceTime(swigCPtr, this, strbeforeTime, strafterTime);
  }

  /**
   * The native int is turned into a State constant by State.swigToEnum.
   */
  public State GetState() {
    return State.swigToEnum(xsyncmoduleJNI.DRMServer_GetState(swigCPtr, this));
  }

  public void SetDeviceKey(String deviceKey) {
    xsyncmoduleJNI.DRMServer_SetDeviceKey__SWIG_0(swigCPtr, this, deviceKey);
  }

  public void SetDeviceKey(String deviceKey, boolean encrypt) {
    xsyncmoduleJNI.DRMServer_SetDeviceKey__SWIG_1(swigCPtr, this, deviceKey, encrypt);
  }

  public void SetUserID(String userID) {
    xsyncmoduleJNI.DRMServer_SetUserID(swigCPtr, this, userID);
  }

  /**
   * encDeviceKey wraps a native char** whose address is passed on, so native code can store a
   * string pointer through it; the int result is returned unchanged. GetEncTimeValue below uses
   * the same out-pointer scheme.
   */
  public int GetEncDeviceKey(String srcDeviceKey, SWIGTYPE_p_p_char encDeviceKey) {
    return xsyncmoduleJNI.DRMServer_GetEncDeviceKey(swigCPtr, this, srcDeviceKey, SWIGTYPE_p_p_char.getCPtr(encDeviceKey));
  }

  public int GetEncTimeValue(String srcTimeValue, SWIGTYPE_p_p_char encTimeValue) {
    return xsyncmoduleJNI.DRMServer_GetEncTimeValue(swigCPtr, this, srcTimeValue, SWIGTYPE_p_p_char.getCPtr(encTimeValue));
  }

  /**
   * LicenseData is passed both as a raw address for native use and as the proxy object, which
   * keeps the Java wrapper reachable until the call returns.
   */
  public int GetLicense(String uri, LicenseData pData) {
    return xsyncmoduleJNI.DRMServer_GetLicense__SWIG_0(swigCPtr, this, uri, LicenseData.getCPtr(pData), pData);
  }

  public int GetLicense(String domain, String ContentsID, LicenseData pData, boolean secureClkSet) {
    return xsyncmoduleJNI.DRMServer_GetLicense__SWIG_1(swigCPtr, this, domain, ContentsID, LicenseData.getCPtr(pData), pData, secureClkSet);
  }

  public int GetLicense(String domain, String ContentsID, LicenseData pData) {
    return xsyncmoduleJNI.DRMServer_GetLicense__SWIG_2(swigCPtr, this, domain, ContentsID, LicenseData.getCPtr(pData), pData);
  }

  public boolean DBRenewal() {
    return xsyncmoduleJNI.DRMServer_DBRenewal(swigCPtr, this);
  }

  public int DBUpdateAllExpiryDate(String updateDate) {
    return xsyncmoduleJNI.DRMServer_DBUpdateAllExpiryDate(swigCPtr, this, updateDate);
  }

  /**
   * The seven argument-taking InstallLicense overloads take a license source (domain and content
   * id with an acquisition URL, a path, raw data with its size, or a DRMArchive) and an optional
   * LicenseResult and post data, each forwarded to its own native entry.
   */
  public int InstallLicense(String domain, String ContentsID, String LAURL, LicenseResult result, String _postData) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_0(swigCPtr, this, domain, ContentsID, LAURL, LicenseResult.getCPtr(result), result, _postData);
  }

  public int InstallLicense(String domain, String ContentsID, String LAURL, LicenseResult result) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_1(swigCPtr, this, domain, ContentsID, LAURL, LicenseResult.getCPtr(result), result);
  }

  public int InstallLicense(LicenseResult result, String path, String _postData) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_2(swigCPtr, this, LicenseResult.getCPtr(result), result, path, _postData);
  }

  /**
   * size travels as a Java long beside the string; nothing here checks it against
   * licenseData.length().
   */
  public int InstallLicense(String licenseData, long size) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_3(swigCPtr, this, licenseData, size);
  }

  public int InstallLicense(String licenseData, long size, LicenseResult result) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_4(swigCPtr, this, licenseData, size, LicenseResult.getCPtr(result), result);
  }

  public int InstallLicense(DRMArchive archive, LicenseResult result, String _postData) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_5(swigCPtr, this, DRMArchive.getCPtr(archive), archive, LicenseResult.getCPtr(result), result, _postData);
  }

  public int InstallLicense(DRMArchive archive, LicenseResult result) {
    return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_6(swigCPtr, this, DRMArchive.getCPtr(archive), archive, LicenseResult.getCPtr(result), result);
  }

  public int SendErrorMsg(String LAURL, String errorMsg, LicenseResult result) {
    return xsyncmoduleJNI.DRMServer_SendErrorMsg(swigCPtr, this, LAURL, errorMsg, LicenseResult.getCPtr(result), result);
  }

  public int DeleteLicenseByPath(String contentFilePath, String uid, String deviceKey) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByPath__SWIG_0(swigCPtr, this, contentFilePath, uid, deviceKey);
  }

  public int DeleteLicenseByPath(String contentFilePath, String uid) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByPath__SWIG_1(swigCPtr, this, contentFilePath, uid);
  }

  public int DeleteLicenseByPath(String contentFilePath) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByPath__SWIG_2(swigCPtr, this, contentFilePath);
  }

  public int DeleteLicense(LicenseData licData) {
    return xsyncmoduleJNI.DRMServer_DeleteLicense__SWIG_0(swigCPtr, this, LicenseData.getCPtr(licData), licData);
  }

  public int DeleteLicenseByType(LicenseData licData) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByType__SWIG_0(swigCPtr, this, LicenseData.getCPtr(licData), licData);
  }

  public int DeleteLicense(String cid, String domain) {
    return xsyncmoduleJNI.DRMServer_DeleteLicense__SWIG_1(swigCPtr, this, cid, domain);
  }

  public int DeleteLicense(String cid, String domain, String uid, String deviceKey) {
    return xsyncmoduleJNI.DRMServer_DeleteLicense__SWIG_2(swigCPtr, this, cid, domain, uid, deviceKey);
  }

  /**
   * licType.swigValue() runs before the native call, so a null licType throws NullPointerException
   * in Java. The same holds for the enum arguments of OpenFile, OpenFileReadOnly and SetDomain.
   */
  public int DeleteLicenseByType(String cid, String uid, String domain, String deviceKey, LicenseType licType) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByType__SWIG_1(swigCPtr, this, cid, uid, domain, deviceKey, licType.swigValue());
  }

  public int DeleteLicenseByType(String cid, String uid, String domain, String deviceKey) {
    return xsyncmoduleJNI.DRMServer_DeleteLicenseByType__SWIG_2(swigCPtr, this, cid, uid, domain, deviceKey);
  }

  public int DeleteExpiredLicenseAll(int time) {
    return xsyncmoduleJNI.DRMServer_DeleteExpiredLicenseAll(swigCPtr, this, time);
  }

  /**
   * A 0 address from native code becomes null. Any other address is wrapped with cMemoryOwn false,
   * so delete or finalize on the returned DRMSession only clears its Java handle and never frees
   * the native session.
   */
  public DRMSession OpenSession(String type, String uri) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenSession__SWIG_0(swigCPtr, this, type, uri);
    return (cPtr == 0) ? null : new DRMSession(cPtr, false);
  }

  public DRMSession OpenSession(DRMArchive archive, String type, String name) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenSession__SWIG_1(swigCPtr, this, DRMArchive.getCPtr(archive), archive, type, name);
    return (cPtr == 0) ? null : new DRMSession(cPtr, false);
  }

  /**
   * Only the session's address and proxy are forwarded; the DRMSession's own swigCPtr is not
   * changed by this method.
   */
  public void CloseSession(DRMSession session) {
    xsyncmoduleJNI.DRMServer_CloseSession__SWIG_0(swigCPtr, this, DRMSession.getCPtr(session), session);
  }

  /**
   * Same arguments as CloseSession, but the native int result is returned to the caller.
   */
  public int CloseSessionImpl(DRMSession session) {
    return xsyncmoduleJNI.DRMServer_CloseSessionImpl(swigCPtr, this, DRMSession.getCPtr(session), session);
  }

  public void SetMimeType(String extension, String mimeType) {
    xsyncmoduleJNI.DRMServer_SetMimeType(swigCPtr, this, extension, mimeType);
  }

  /**
   * OpenFile and OpenFileReadOnly return null for a 0 address and otherwise a non-owning DRMFile,
   * the same as OpenSession. The overloads choose between a path, a db name with an fd, offset and
   * length, an archive, and a cache path.
   */
  public DRMFile OpenFile(String filepath, enDRMContentType openMode) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_0(swigCPtr, this, filepath, openMode.swigValue());
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  public DRMFile OpenFile(String filepath) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_1(swigCPtr, this, filepath);
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  /**
   * fd, offset and length are Java ints handed on unchecked.
   */
  public DRMFile OpenFile(String db, int fd, int offset, int length, enDRMContentType openMode) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_2(swigCPtr, this, db, fd, offset, length, openMode.swigValue());
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  public DRMFile OpenFile(String db, int fd, int offset, int length) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_3(swigCPtr, this, db, fd, offset, length);
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  public DRMFile OpenFileReadOnly(String filepath, enDRMContentType openMode) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFileReadOnly__SWIG_0(swigCPtr, this, filepath, openMode.swigValue());
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  public DRMFile OpenFileReadOnly(String filepath) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFileReadOnly__SWIG_1(swigCPtr, this, filepath);
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  public DRMFile OpenFile(DRMArchive name, String filepath) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_4(swigCPtr, this, DRMArchive.getCPtr(name), name, filepath);
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  public DRMFile OpenFile(String filepath, String cachepath) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenFile__SWIG_5(swigCPtr, this, filepath, cachepath);
    return (cPtr == 0) ? null : new DRMFile(cPtr, false);
  }

  /**
   * The callback is passed both as an address and as the proxy object.
   */
  public void setUserCypherModule(UserCypherModuleCallBack encModlue) {
    xsyncmoduleJNI.DRMServer_setUserCypherModule(swigCPtr, this, UserCypherModuleCallBack.getCPtr(encModlue), encModlue);
  }

  /**
   * A new non-owning wrapper is built on every call, so the result is never the same Java object
   * given to setUserCypherModule, and == comparison with it is false.
   */
  public UserCypherModuleCallBack getUserCypherModule() {
    long cPtr = xsyncmoduleJNI.DRMServer_getUserCypherModule(swigCPtr, this);
    return (cPtr == 0) ? null : new UserCypherModuleCallBack(cPtr, false);
  }

  /**
   * OpenZipFile and OpenZipFileReadOnly follow the same pattern: null for a 0 address, otherwise a
   * non-owning DRMZipFile that can be given to OpenSession with an entry name.
   */
  public DRMZipFile OpenZipFile(String filepath) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenZipFile(swigCPtr, this, filepath);
    return (cPtr == 0) ? null : new DRMZipFile(cPtr, false);
  }

  public DRMZipFile OpenZipFileReadOnly(String filepath) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenZipFileReadOnly(swigCPtr, this, filepath);
    return (cPtr == 0) ? null : new DRMZipFile(cPtr, false);
  }

  public DRMSession OpenSession(DRMZipFile drmZipFile, String entryName) {
    long cPtr = xsyncmoduleJNI.DRMServer_OpenSession__SWIG_2(swigCPtr, this, DRMZipFile.getCPtr(drmZipFile), drmZipFile, entryName);
    return (cPtr == 0) ? null : new DRMSession(cPtr, false);
  }

  public void SetTimeOut(int connectionTimeOut, int ioTimeout) {
    xsyncmoduleJNI.DRMServer_SetTimeOut(swigCPtr, this, connectionTimeOut, ioTimeout);
  }

  /**
   * Only the file's address and proxy are forwarded; the DRMFile's own handle is left as it is.
   */
  public void CloseFile(DRMFile file) {
    xsyncmoduleJNI.DRMServer_CloseFile(swigCPtr, this, DRMFile.getCPtr(file), file);
  }

  /**
   * GetLastErrorString and GetLastErrorCode read error state kept by the native object, so they
   * are read after a failing call on this same server.
   */
  public String GetLastErrorString() {
    return xsyncmoduleJNI.DRMServer_GetLastErrorString(swigCPtr, this);
  }

  public int GetLastErrorCode() {
    return xsyncmoduleJNI.DRMServer_GetLastErrorCode(swigCPtr, this);
  }

  /**
   * IsDBOpened and isDBOpened are separate natives, each forwarded to its own entry.
   */
  public boolean IsDBOpened() {
    return xsyncmoduleJNI.DRMServer_IsDBOpened(swigCPtr, this);
  }

  public boolean isDBOpened() {
    return xsyncmoduleJNI.DRMServer_isDBOpened(swigCPtr, this);
  }

  public boolean CheckValidDomain(String domain) {
    return xsyncmoduleJNI.DRMServer_CheckValidDomain(swigCPtr, this, domain);
  }

  public boolean DeviceIsHacked() {
    return xsyncmoduleJNI.DRMServer_DeviceIsHacked(swigCPtr, this);
  }

  public String GetDomain() {
    return xsyncmoduleJNI.DRMServer_GetDomain(swigCPtr, this);
  }

  /**
   * The option enum is sent as its swigValue(); SetDomain returns the native String.
   */
  public String SetDomain(String domain, enDomainOpt opt) {
    return xsyncmoduleJNI.DRMServer_SetDomain__SWIG_0(swigCPtr, this, domain, opt.swigValue());
  }

  public String SetDomain(String domain) {
    return xsyncmoduleJNI.DRMServer_SetDomain__SWIG_1(swigCPtr, this, domain);
  }

  /**
   * These four no-argument overloads return boolean, unlike the other GetLicense, InstallLicense,
   * CloseSession and OpenSession forms, which return int, void or DRMSession.
   */
  public boolean GetLicense() { return xsyncmoduleJNI.DRMServer_GetLicense__SWIG_3(swigCPtr, this); }
  public boolean InstallLicense() { return xsyncmoduleJNI.DRMServer_InstallLicense__SWIG_7(swigCPtr, this); }
  public boolean CloseSession() { return xsyncmoduleJNI.DRMServer_CloseSession__SWIG_1(swigCPtr, this); }
  public boolean OpenSession() { return xsyncmoduleJNI.DRMServer_OpenSession__SWIG_3(swigCPtr, this); }
  public String GetDBFullPath() { return xsyncmoduleJNI.DRMServer_GetDBFullPath(swigCPtr, this); }
  /**
   * The setters in these pairs return the String that native code gives back, not void.
   */
  public String SetDBFullPath(String dbpath) { return xsyncmoduleJNI.DRMServer_SetDBFullPath(swigCPtr, this, dbpath); }
  public String GetDBDirectory() { return xsyncmoduleJNI.DRMServer_GetDBDirectory(swigCPtr, this); }
  public String SetDBDirectory(String directory) { return xsyncmoduleJNI.DRMServer_SetDBDirectory(swigCPtr, this, directory); }
  public String GetDeltaTime() { return xsyncmoduleJNI.DRMServer_GetDeltaTime(swigCPtr, this); }
  public String SetDeltaTime(String deltaTime) { return xsyncmoduleJNI.DRMServer_SetDeltaTime(swigCPtr, this, deltaTime); }
  public String GetRealTime() { return xsyncmoduleJNI.DRMServer_GetRealTime(swigCPtr, this); }
  public String SetRealTime(String realTime) { return xsyncmoduleJNI.DRMServer_SetRealTime(swigCPtr, this, realTime); }
  public String GetPackageName() { return xsyncmoduleJNI.DRMServer_GetPackageName(swigCPtr, this); }
  public String SetPackageName(String arg0) { return xsyncmoduleJNI.DRMServer_SetPackageName(swigCPtr, this, arg0); }

  /**
   * The native result address is wrapped in an opaque time_t pointer holder, with true passed as
   * the holder's second constructor argument.
   */
  public SWIGTYPE_p_time_t stringToTime(String date, String time) { return new SWIGTYPE_p_time_t(xsyncmoduleJNI.DRMServer_stringToTime(swigCPtr, this, date, time), true); }
  /**
   * result and count are out-pointers whose addresses are passed, so native code can write the
   * pieces and their number; the int is returned as is.
   */
  public int split(String src, String div, SWIGTYPE_p_p_char result, SWIGTYPE_p_int count) { return xsyncmoduleJNI.DRMServer_split(swigCPtr, this, src, div, SWIGTYPE_p_p_char.getCPtr(result), SWIGTYPE_p_int.getCPtr(count)); }
}
