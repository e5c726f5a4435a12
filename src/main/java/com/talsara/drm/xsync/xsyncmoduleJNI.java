/*
 * Declares the Java entry points into a native DRM library as static native methods, with native
 * objects crossing as raw long pointers. Instance calls usually also pass the Java object typed
 * DRMServer, DRMFile, DRMArchive and so on, next to the pointer it wraps. Opening and factory
 * methods hand back new pointers as long values, and the upcalls below read 0 as null. Calls also
 * run the other way: native code invokes the SwigDirector_ static methods, which wrap raw pointers
 * in proxy objects and forward to Java callback overrides. No native method here works until the
 * static initializer has loaded the library and run swig_module_init.
 */
package com.talsara.drm.xsync;

import java.math.BigInteger;

/**
 * All members are static, so the class is never instantiated and holds no state. Native overloads
 * cannot share a JNI name, so the __SWIG_0, __SWIG_1 and later suffixes give each overload its own
 * entry point. Every native method resolves against the library loaded in the static block below.
 */
public class xsyncmoduleJNI {
  /**
   * The intp group works on a native int cell known to Java only by its long handle: new_intp and
   * copy_intp return a handle, intp_assign and intp_value write and read through it, and
   * delete_intp ends its use, so the handle must not be passed on after that call.
   */
  public final static native long copy_intp(int jarg1);
  public final static native void intp_assign(long jarg1, int jarg2);
  public final static native int intp_value(long jarg1);
  public final static native void delete_intp(long jarg1);
  public final static native long new_intp();
  /**
   * new_Time returns a pointer to a native Time and delete_Time releases it. The same new_ and
   * delete_ pairing recurs for NonCopyable, LicenseResult, EntryHandle and LicenseData, so a
   * pointer from new_ should reach delete_ exactly once.
   */
  public final static native void delete_Time(long jarg1);
  public final static native long new_Time();
  /**
   * Each field accessor takes the raw pointer plus its Java wrapper; holding the wrapper as a JNI
   * argument keeps it strongly reachable for the whole native call, so its cleanup cannot release
   * the pointer while the field is being read or written.
   */
  public final static native int Time_year_get(long jarg1, Time jarg1_);
  public final static native void Time_year_set(long jarg1, Time jarg1_, int jarg2);
  public final static native int Time_month_get(long jarg1, Time jarg1_);
  public final static native void Time_month_set(long jarg1, Time jarg1_, int jarg2);
  public final static native int Time_day_get(long jarg1, Time jarg1_);
  public final static native void Time_day_set(long jarg1, Time jarg1_, int jarg2);
  public final static native int Time_hour_get(long jarg1, Time jarg1_);
  public final static native void Time_hour_set(long jarg1, Time jarg1_, int jarg2);
  public final static native int Time_minute_get(long jarg1, Time jarg1_);
  public final static native void Time_minute_set(long jarg1, Time jarg1_, int jarg2);
  public final static native int Time_sec_get(long jarg1, Time jarg1_);
  public final static native void Time_sec_set(long jarg1, Time jarg1_, int jarg2);
  /**
   * InvalidTime is a native global reached through a getter and setter instead of a Java constant,
   * so its current value is fetched from the library on every call and any change made by
   * InvalidTime_set is seen by later reads.
   */
  public final static native long InvalidTime_get();
  public final static native void InvalidTime_set(long jarg1, Time jarg1_);
  public final static native void delete_NonCopyable(long jarg1);
  public final static native long new_NonCopyable();
  /**
   * LicenseResult exposes getters only, so Java reads errCode, Result and Description but never
   * writes them. A pointer from new_LicenseResult is what the InstallLicense and SendErrorMsg
   * overloads take in their long and LicenseResult argument pair.
   */
  public final static native void delete_LicenseResult(long jarg1);
  public final static native long new_LicenseResult();
  public final static native int LicenseResult_errCode_get(long jarg1, LicenseResult jarg1_);
  public final static native String LicenseResult_Result_get(long jarg1, LicenseResult jarg1_);
  public final static native String LicenseResult_Description_get(long jarg1, LicenseResult jarg1_);
  /**
   * These return the native length limits of the Result and Description fields as ints read at
   * call time; because they are method calls, Java code cannot inline them as compile-time
   * constants.
   */
  public final static native int LICENSERESULT_ST_RESULT_LEN_get();
  public final static native int LICENSERESULT_ST_DESCRIPTION_LEN_get();
  /**
   * Request IDs from the AddDownload family are longs, and this getter supplies the native value
   * to compare them with instead of a literal written in Java.
   */
  public final static native long InvalidRequestID_get();
  /**
   * Downloader has no new_ entry point here; instances come only from the CreateDownloader
   * overloads, which return a raw pointer, while delete_Downloader releases one.
   */
  public final static native void delete_Downloader(long jarg1);
  /**
   * The two factory overloads differ only in the extra String; the leading long is passed to
   * native code unchanged.
   */
  public final static native long Downloader_CreateDownloader__SWIG_0(long jarg1);
  public final static native long Downloader_CreateDownloader__SWIG_1(long jarg1, String jarg2);
  public final static native void Downloader_CloseDownloader(long jarg1, Downloader jarg1_);
  public final static native void Downloader_Clear(long jarg1, Downloader jarg1_);
  public final static native void Downloader_Close(long jarg1, Downloader jarg1_);
  /**
   * AddDownloadFirst and AddDownload share signatures: the __SWIG_0 forms take a third String, the
   * __SWIG_1 forms take a DRMArchive pointer and its wrapper in its place. Both return a long
   * request ID, which GetDownloadInfo and CancelRequest take back. The DownloadCallBack goes
   * across as the Java object itself.
   */
  public final static native long Downloader_AddDownloadFirst__SWIG_0(long jarg1, Downloader jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, DownloadCallBack jarg6);
  public final static native long Downloader_AddDownloadFirst__SWIG_1(long jarg1, Downloader jarg1_, String jarg2, String jarg3, long jarg4, DRMArchive jarg4_, String jarg5, long jarg6, DownloadCallBack jarg7);
  public final static native long Downloader_AddDownload__SWIG_0(long jarg1, Downloader jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, DownloadCallBack jarg6);
  public final static native long Downloader_AddDownload__SWIG_1(long jarg1, Downloader jarg1_, String jarg2, String jarg3, long jarg4, DRMArchive jarg4_, String jarg5, long jarg6, DownloadCallBack jarg7);
  /**
   * Returns a raw DownloadInfo pointer for the given request ID; DownloadInfo has no constructor
   * entry point, so this is the only source of one in this class.
   */
  public final static native long Downloader_GetDownloadInfo(long jarg1, Downloader jarg1_, long jarg2);
  public final static native void Downloader_CancelRequest(long jarg1, Downloader jarg1_, long jarg2);
  public final static native void Downloader_SetTimeOut(long jarg1, Downloader jarg1_, int jarg2, int jarg3);
  public final static native long Downloader_GetCurrentRequestID(long jarg1, Downloader jarg1_);
  /**
   * Converts a Downloader pointer into a pointer to its native base class. Under multiple
   * inheritance the two addresses can differ, so the raw long must go through this call before it
   * is used as the base type.
   */
  public final static native long Downloader_SWIGUpcast(long jarg1);
  public final static native void delete_DownloadInfo(long jarg1);
  public final static native long DownloadInfo_GetID(long jarg1, DownloadInfo jarg1_);
  public final static native long DownloadInfo_GetArchive(long jarg1, DownloadInfo jarg1_);
  /**
   * Sizes come back as Java long, so both content size and downloaded size keep the full signed
   * 64-bit range.
   */
  public final static native long DownloadInfo_GetContentSize(long jarg1, DownloadInfo jarg1_);
  public final static native long DownloadInfo_GetDownloadedSize(long jarg1, DownloadInfo jarg1_);
  public final static native String DownloadInfo_GetUrl(long jarg1, DownloadInfo jarg1_);
  public final static native String DownloadInfo_GetConnectionType(long jarg1, DownloadInfo jarg1_);
  public final static native boolean DownloadInfo_IsEnded(long jarg1, DownloadInfo jarg1_);
  public final static native boolean DownloadInfo_IsCanceled(long jarg1, DownloadInfo jarg1_);
  public final static native String DownloadInfo_GetSavePath(long jarg1, DownloadInfo jarg1_);
  public final static native String DownloadInfo_GetPostData(long jarg1, DownloadInfo jarg1_);
  /**
   * DownloadCallBack is a director type: a Java subclass can override its methods, and native code
   * reaches those overrides through the SwigDirector_DownloadCallBack_ methods further down.
   */
  public final static native void delete_DownloadCallBack(long jarg1);
  public final static native long new_DownloadCallBack();
  /**
   * director_connect ties the Java object to the native director at cptr. mem_own says whether
   * Java owns the native object, and weak_global picks a weak or strong global reference from
   * native code back to the Java object.
   */
  public final static native void DownloadCallBack_director_connect(DownloadCallBack obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * change_ownership moves ownership of the director across the boundary: take_or_release chooses
   * whether Java takes the native object or gives it up, which also governs which side may free
   * it.
   */
  public final static native void DownloadCallBack_change_ownership(DownloadCallBack obj, long cptr, boolean take_or_release);
  /**
   * These four call the native implementation of each callback directly from Java, passing the
   * Downloader pointer with its wrapper and the request ID. OnError and OnReceive return a boolean
   * to the native caller.
   */
  public final static native void DownloadCallBack_OnBegin(long jarg1, DownloadCallBack jarg1_, long jarg2, Downloader jarg2_, long jarg3);
  public final static native void DownloadCallBack_OnEnd(long jarg1, DownloadCallBack jarg1_, long jarg2, Downloader jarg2_, long jarg3);
  public final static native boolean DownloadCallBack_OnError(long jarg1, DownloadCallBack jarg1_, long jarg2, Downloader jarg2_, long jarg3, int jarg4, String jarg5);
  public final static native boolean DownloadCallBack_OnReceive(long jarg1, DownloadCallBack jarg1_, long jarg2, Downloader jarg2_, long jarg3, int jarg4, int jarg5);
  /**
   * An archive comes from CreateArchive, with or without a String, as a raw pointer; Close,
   * CloseArchive and IsOpened then act on that pointer, and delete_DRMArchive releases it.
   */
  public final static native void delete_DRMArchive(long jarg1);
  public final static native long DRMArchive_CreateArchive__SWIG_0(String jarg1);
  public final static native long DRMArchive_CreateArchive__SWIG_1();
  public final static native void DRMArchive_Close(long jarg1, DRMArchive jarg1_);
  /**
   * The __SWIG_1 form of Open is the two-String version without the trailing boolean; both return
   * an int status.
   */
  public final static native int DRMArchive_Open__SWIG_0(long jarg1, DRMArchive jarg1_, String jarg2, String jarg3, boolean jarg4);
  public final static native int DRMArchive_Open__SWIG_1(long jarg1, DRMArchive jarg1_, String jarg2, String jarg3);
  /**
   * These per-entry queries take the entry name as a String and answer for that name inside the
   * archive, with sizes returned as long.
   */
  public final static native boolean DRMArchive_Exists(long jarg1, DRMArchive jarg1_, String jarg2);
  public final static native boolean DRMArchive_IsIncompleted(long jarg1, DRMArchive jarg1_, String jarg2);
  public final static native long DRMArchive_GetSize(long jarg1, DRMArchive jarg1_, String jarg2);
  public final static native long DRMArchive_GetAllocatedSize(long jarg1, DRMArchive jarg1_, String jarg2);
  /**
   * Archive-wide totals, the maximum size and timestamps cross as BigInteger, which holds values
   * beyond the range of a Java long, unlike the long-typed per-entry sizes above.
   */
  public final static native BigInteger DRMArchive_GetMaxSize(long jarg1, DRMArchive jarg1_);
  public final static native void DRMArchive_SetMaxSize(long jarg1, DRMArchive jarg1_, BigInteger jarg2);
  public final static native BigInteger DRMArchive_GetTotalAllocatedSize(long jarg1, DRMArchive jarg1_);
  public final static native BigInteger DRMArchive_GetTotalSize(long jarg1, DRMArchive jarg1_);
  public final static native BigInteger DRMArchive_GetLastModifiedTimeStamp(long jarg1, DRMArchive jarg1_, String jarg2);
  public final static native boolean DRMArchive_UpdateDate(long jarg1, DRMArchive jarg1_, String jarg2);
  public final static native boolean DRMArchive_Delete(long jarg1, DRMArchive jarg1_, String jarg2);
  /**
   * GetCustomData fills the caller's byte array, whose length is the only capacity limit native
   * code can see; a caller can size that array from GetCustomDataLength for the same name first.
   */
  public final static native int DRMArchive_GetCustomData(long jarg1, DRMArchive jarg1_, String jarg2, byte[] jarg3);
  public final static native long DRMArchive_GetCustomDataLength(long jarg1, DRMArchive jarg1_, String jarg2);
  /**
   * The String variants exchange custom data as text instead of a byte array; the setters return
   * an int status.
   */
  public final static native String DRMArchive_GetCustomDataString(long jarg1, DRMArchive jarg1_, String jarg2);
  public final static native int DRMArchive_SetCustomData(long jarg1, DRMArchive jarg1_, String jarg2, byte[] jarg3);
  public final static native int DRMArchive_SetCustomDataString(long jarg1, DRMArchive jarg1_, String jarg2, String jarg3);
  public final static native long DRMArchive_GetCustomMaxSize(long jarg1, DRMArchive jarg1_);
  /**
   * New takes two Strings and two BigInteger values; the BigInteger arguments can carry magnitudes
   * that a Java long would overflow.
   */
  public final static native int DRMArchive_New(long jarg1, DRMArchive jarg1_, String jarg2, BigInteger jarg3, String jarg4, BigInteger jarg5);
  public final static native int DRMArchive_Allocate(long jarg1, DRMArchive jarg1_, String jarg2, long jarg3);
  /**
   * GetList returns a raw DRMArchiveEnum pointer, and CloseList takes that same pointer with its
   * wrapper, so each list opened this way should be closed on the archive that produced it.
   */
  public final static native long DRMArchive_GetList(long jarg1, DRMArchive jarg1_);
  public final static native void DRMArchive_CloseList(long jarg1, DRMArchive jarg1_, long jarg2, DRMArchiveEnum jarg2_);
  /**
   * Both defrag calls work on the whole archive and report an int status.
   */
  public final static native int DRMArchive_Defrag(long jarg1, DRMArchive jarg1_);
  public final static native int DRMArchive_DefragMinimum(long jarg1, DRMArchive jarg1_);
  public final static native boolean DRMArchive_IsOpened(long jarg1, DRMArchive jarg1_);
  public final static native void DRMArchive_CloseArchive(long jarg1, DRMArchive jarg1_);
  public final static native void delete_DRMArchiveEnum(long jarg1);
  /**
   * Iteration over an archive list runs through Next, which returns a boolean, and GetName, which
   * reads the current name; Reset rewinds the walk for another pass.
   */
  public final static native String DRMArchiveEnum_GetName(long jarg1, DRMArchiveEnum jarg1_);
  public final static native boolean DRMArchiveEnum_Next(long jarg1, DRMArchiveEnum jarg1_);
  public final static native void DRMArchiveEnum_Reset(long jarg1, DRMArchiveEnum jarg1_);
  /**
   * DRMFile has no new_ entry point; a file pointer comes from the DRMServer OpenFile and
   * OpenFileReadOnly overloads and is released by delete_DRMFile.
   */
  public final static native void delete_DRMFile(long jarg1);
  public final static native int DRMFile_getDrmType(long jarg1, DRMFile jarg1_);
  public final static native boolean DRMFile_isReadable(long jarg1, DRMFile jarg1_);
  public final static native boolean DRMFile_isOpened(long jarg1, DRMFile jarg1_);
  /**
   * Write and Read take a Java byte array whose length bounds the transfer, and the counts,
   * positions and lengths come back as long. Read__SWIG_1 takes an extra int ahead of the buffer.
   */
  public final static native long DRMFile_Write(long jarg1, DRMFile jarg1_, byte[] jarg2);
  public final static native long DRMFile_Seek(long jarg1, DRMFile jarg1_, long jarg2);
  public final static native long DRMFile_GetLength(long jarg1, DRMFile jarg1_);
  public final static native long DRMFile_Read__SWIG_0(long jarg1, DRMFile jarg1_, byte[] jarg2);
  /**
   * Seek and Tell share the long position type, so an offset from Tell can be passed straight back
   * to Seek.
   */
  public final static native long DRMFile_Read__SWIG_1(long jarg1, DRMFile jarg1_, int jarg2, byte[] jarg3);
  public final static native long DRMFile_Tell(long jarg1, DRMFile jarg1_);
  public final static native int DRMFile_Close(long jarg1, DRMFile jarg1_);
  /**
   * Seven InstallLicense overloads return an int status. Those taking a LicenseResult receive its
   * pointer and wrapper, which lets native code fill that result object.
   */
  public final static native int DRMFile_InstallLicense__SWIG_0(long jarg1, DRMFile jarg1_, long jarg2, LicenseResult jarg2_, String jarg3);
  public final static native int DRMFile_InstallLicense__SWIG_1(long jarg1, DRMFile jarg1_, long jarg2, LicenseResult jarg2_);
  public final static native int DRMFile_InstallLicense__SWIG_2(long jarg1, DRMFile jarg1_);
  public final static native int DRMFile_InstallLicense__SWIG_3(long jarg1, DRMFile jarg1_, String jarg2, long jarg3, LicenseResult jarg3_, String jarg4);
  public final static native int DRMFile_InstallLicense__SWIG_4(long jarg1, DRMFile jarg1_, String jarg2, long jarg3, LicenseResult jarg3_);
  public final static native int DRMFile_InstallLicense__SWIG_5(long jarg1, DRMFile jarg1_, String jarg2);
  public final static native int DRMFile_InstallLicense__SWIG_6(long jarg1, DRMFile jarg1_, String jarg2, long jarg3);
  /**
   * GetLicense fills the given LicenseData pointer and returns an int status; its field getters
   * further down read the result.
   */
  public final static native int DRMFile_GetLicense(long jarg1, DRMFile jarg1_, long jarg2, LicenseData jarg2_);
  /**
   * GetLicenseState returns an int that can be compared with the values of the LICENSE_ getters
   * below.
   */
  public final static native int DRMFile_GetLicenseState(long jarg1, DRMFile jarg1_);
  /**
   * ReHeader and NeedReHeader form a pair: the boolean one answers a question and the int one acts
   * with two String arguments.
   */
  public final static native int DRMFile_ReHeader(long jarg1, DRMFile jarg1_, String jarg2, String jarg3);
  public final static native boolean DRMFile_IsDRMFile(long jarg1, DRMFile jarg1_);
  public final static native boolean DRMFile_NeedReHeader(long jarg1, DRMFile jarg1_);
  public final static native long DRMFile_GetContentsLength(long jarg1, DRMFile jarg1_);
  public final static native String DRMFile_GetFilePath(long jarg1, DRMFile jarg1_);
  public final static native int DRMFile_GetCustomDataLength(long jarg1, DRMFile jarg1_);
  public final static native int DRMFile_GetCustomData(long jarg1, DRMFile jarg1_, byte[] jarg2);
  /**
   * Converts a DRMFile pointer into one for its native base class, which may sit at another
   * address, so the raw value must not be reused as the base type without this call.
   */
  public final static native long DRMFile_SWIGUpcast(long jarg1);
  /**
   * A Java String is immutable and JNI cannot change it, so the String argument here is input
   * only; any result returns through the int.
   */
  public final static native int DRMFile_GetMetaData(long jarg1, DRMFile jarg1_, int jarg2, String jarg3);
  /**
   * FALSE_get returns an int while TRUE_get returns a boolean, so callers comparing against them
   * must use each one's own type.
   */
  public final static native int FALSE_get();
  public final static native boolean TRUE_get();
  /**
   * DRMServer is built through three constructor overloads taking one, two, or two Strings plus a
   * boolean; each returns a raw pointer that delete_DRMServer releases.
   */
  public final static native void delete_DRMServer(long jarg1);
  public final static native long new_DRMServer__SWIG_0(String jarg1, String jarg2, boolean jarg3);
  public final static native long new_DRMServer__SWIG_1(String jarg1, String jarg2);
  public final static native long new_DRMServer__SWIG_2(String jarg1);
  /**
   * Start comes with zero, one or two int arguments and reports success as a boolean; Stop is its
   * counterpart.
   */
  public final static native boolean DRMServer_Start__SWIG_0(long jarg1, DRMServer jarg1_, int jarg2);
  public final static native boolean DRMServer_Start__SWIG_1(long jarg1, DRMServer jarg1_);
  public final static native boolean DRMServer_Start__SWIG_2(long jarg1, DRMServer jarg1_, int jarg2, int jarg3);
  /**
   * Sessions open from two Strings, from a DRMArchive plus Strings, or from a DRMZipFile plus a
   * String; each returns a raw DRMSession pointer that CloseSession__SWIG_0 and CloseSessionImpl
   * take back.
   */
  public final static native long DRMServer_OpenSession__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
  public final static native long DRMServer_OpenSession__SWIG_1(long jarg1, DRMServer jarg1_, long jarg2, DRMArchive jarg2_, String jarg3, String jarg4);
  public final static native long DRMServer_OpenSession__SWIG_2(long jarg1, DRMServer jarg1_, long jarg2, DRMZipFile jarg2_, String jarg3);
  public final static native void DRMServer_CloseSession__SWIG_0(long jarg1, DRMServer jarg1_, long jarg2, DRMSession jarg2_);
  public final static native boolean DRMServer_CloseSession__SWIG_1(long jarg1, DRMServer jarg1_);
  public final static native int DRMServer_CloseSessionImpl(long jarg1, DRMServer jarg1_, long jarg2, DRMSession jarg2_);
  public final static native boolean DRMServer_Stop(long jarg1, DRMServer jarg1_);
  /**
   * The last-error pair reports the server's most recent error as an int code and a String.
   */
  public final static native int DRMServer_GetLastErrorCode(long jarg1, DRMServer jarg1_);
  public final static native String DRMServer_GetLastErrorString(long jarg1, DRMServer jarg1_);
  public final static native int DRMServer_GetState(long jarg1, DRMServer jarg1_);
  public final static native String DRMServer_GetDomain(long jarg1, DRMServer jarg1_);
  /**
   * SetDomain returns a String, with or without the extra int argument; CheckValidDomain tests a
   * domain String and returns a boolean.
   */
  public final static native String DRMServer_SetDomain__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, int jarg3);
  public final static native String DRMServer_SetDomain__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native void DRMServer_SetMimeType(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
  /**
   * setUserCypherModule passes the callback as a raw pointer with its wrapper; getUserCypherModule
   * returns a raw long, not the Java object that was set.
   */
  public final static native void DRMServer_setUserCypherModule(long jarg1, DRMServer jarg1_, long jarg2, UserCypherModuleCallBack jarg2_);
  public final static native long DRMServer_getUserCypherModule(long jarg1, DRMServer jarg1_);
  public final static native int DRMServer_GetEncDeviceKey(long jarg1, DRMServer jarg1_, String jarg2, long jarg3);
  public final static native int DRMServer_GetEncTimeValue(long jarg1, DRMServer jarg1_, String jarg2, long jarg3);
  public final static native boolean DRMServer_CheckValidDomain(long jarg1, DRMServer jarg1_, String jarg2);
  /**
   * SetTimeOut takes two ints, matching the Downloader call of the same name.
   */
  public final static native void DRMServer_SetTimeOut(long jarg1, DRMServer jarg1_, int jarg2, int jarg3);
  /**
   * Time is handled as Strings: SetTimeServer and UpdateTime return a boolean, while the real and
   * delta time setters and getters exchange String values.
   */
  public final static native boolean DRMServer_SetTimeServer(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native boolean DRMServer_UpdateTime__SWIG_0(long jarg1, DRMServer jarg1_);
  public final static native boolean DRMServer_UpdateTime__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native String DRMServer_SetRealTime(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native String DRMServer_SetDeltaTime(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native String DRMServer_GetRealTime(long jarg1, DRMServer jarg1_);
  public final static native String DRMServer_GetDeltaTime(long jarg1, DRMServer jarg1_);
  /**
   * CloseFile takes a DRMFile pointer and its wrapper, giving a second route beside DRMFile_Close
   * for ending a file opened through this server.
   */
  public final static native void DRMServer_CloseFile(long jarg1, DRMServer jarg1_, long jarg2, DRMFile jarg2_);
  /**
   * Converts a DRMServer pointer into one for its native base class, whose address may differ from
   * the derived one.
   */
  public final static native long DRMServer_SWIGUpcast(long jarg1);
  /**
   * Returns a boolean from the native device check; the Java side only passes the server pointer
   * and wrapper.
   */
  public final static native boolean DRMServer_DeviceIsHacked(long jarg1, DRMServer jarg1_);
  /**
   * The hidden secure-time calls take and return booleans, with an int or a long as their only
   * extra argument.
   */
  public final static native boolean DRMServer_GetSecureTimeFromHidden(long jarg1, DRMServer jarg1_, boolean jarg2, int jarg3);
  public final static native boolean DRMServer_SetSecureTimeToHidden(long jarg1, DRMServer jarg1_, long jarg2);
  public final static native boolean DRMServer_UpdateSecureTime(long jarg1, DRMServer jarg1_);
  /**
   * stringToTime takes two Strings and returns a raw long; split takes two Strings and two raw
   * longs and returns an int.
   */
  public final static native long DRMServer_stringToTime(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
  public final static native int DRMServer_split(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, long jarg4, long jarg5);
  /**
   * The package name setter returns a String like the other setters here, while SetDeviceKey and
   * SetUserID return nothing; the second SetDeviceKey overload adds a boolean.
   */
  public final static native String DRMServer_SetPackageName(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native String DRMServer_GetPackageName(long jarg1, DRMServer jarg1_);
  public final static native void DRMServer_SetDeviceKey__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native void DRMServer_SetDeviceKey__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, boolean jarg3);
  public final static native void DRMServer_SetUserID(long jarg1, DRMServer jarg1_, String jarg2);
  /**
   * The six OpenFile overloads all return a raw DRMFile pointer: by path alone, with one, three or
   * four ints, with a DRMArchive and name, or with two Strings.
   */
  public final static native long DRMServer_OpenFile__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, int jarg3);
  public final static native long DRMServer_OpenFile__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native long DRMServer_OpenFile__SWIG_2(long jarg1, DRMServer jarg1_, String jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
  public final static native long DRMServer_OpenFile__SWIG_3(long jarg1, DRMServer jarg1_, String jarg2, int jarg3, int jarg4, int jarg5);
  public final static native long DRMServer_OpenFile__SWIG_4(long jarg1, DRMServer jarg1_, long jarg2, DRMArchive jarg2_, String jarg3);
  public final static native long DRMServer_OpenFile__SWIG_5(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
  /**
   * SendErrorMsg takes two Strings and a LicenseResult pointer with its wrapper and returns an int
   * status.
   */
  public final static native int DRMServer_SendErrorMsg(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, long jarg4, LicenseResult jarg4_);
  /**
   * Zip files open from a path in normal or read-only form, and both return a raw DRMZipFile
   * pointer; OpenFileReadOnly does the same for a DRMFile.
   */
  public final static native long DRMServer_OpenZipFile(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native long DRMServer_OpenZipFileReadOnly(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native long DRMServer_OpenFileReadOnly__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, int jarg3);
  public final static native long DRMServer_OpenFileReadOnly__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2);
  /**
   * DeleteLicenseByPath takes one to three Strings; the shorter overloads drop the trailing String
   * arguments.
   */
  public final static native int DRMServer_DeleteLicenseByPath__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4);
  public final static native int DRMServer_DeleteLicenseByPath__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
  public final static native int DRMServer_DeleteLicenseByPath__SWIG_2(long jarg1, DRMServer jarg1_, String jarg2);
  /**
   * The server-level InstallLicense overloads accept Strings, raw longs, LicenseResult pointers or
   * a DRMArchive pointer, each returning an int status.
   */
  public final static native int DRMServer_InstallLicense__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, LicenseResult jarg5_, String jarg6);
  public final static native int DRMServer_InstallLicense__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4, long jarg5, LicenseResult jarg5_);
  public final static native int DRMServer_InstallLicense__SWIG_2(long jarg1, DRMServer jarg1_, long jarg2, LicenseResult jarg2_, String jarg3, String jarg4);
  public final static native int DRMServer_InstallLicense__SWIG_3(long jarg1, DRMServer jarg1_, String jarg2, long jarg3);
  public final static native int DRMServer_InstallLicense__SWIG_4(long jarg1, DRMServer jarg1_, String jarg2, long jarg3, long jarg4, LicenseResult jarg4_);
  public final static native int DRMServer_InstallLicense__SWIG_5(long jarg1, DRMServer jarg1_, long jarg2, DRMArchive jarg2_, long jarg3, LicenseResult jarg3_, String jarg4);
  public final static native int DRMServer_InstallLicense__SWIG_6(long jarg1, DRMServer jarg1_, long jarg2, DRMArchive jarg2_, long jarg3, LicenseResult jarg3_);
  /**
   * GetLicense fills a LicenseData pointer; __SWIG_1 adds a trailing boolean to the two-String
   * form of __SWIG_2.
   */
  public final static native int DRMServer_GetLicense__SWIG_0(long jarg1, DRMServer jarg1_, String jarg2, long jarg3, LicenseData jarg3_);
  public final static native int DRMServer_GetLicense__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, long jarg4, LicenseData jarg4_, boolean jarg5);
  public final static native int DRMServer_GetLicense__SWIG_2(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, long jarg4, LicenseData jarg4_);
  /**
   * DeleteLicenseByType and DeleteLicense accept either a filled LicenseData pointer or String
   * keys, and return an int status.
   */
  public final static native int DRMServer_DeleteLicenseByType__SWIG_0(long jarg1, DRMServer jarg1_, long jarg2, LicenseData jarg2_);
  public final static native int DRMServer_DeleteLicenseByType__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, int jarg6);
  public final static native int DRMServer_DeleteLicenseByType__SWIG_2(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4, String jarg5);
  public final static native int DRMServer_DeleteLicense__SWIG_0(long jarg1, DRMServer jarg1_, long jarg2, LicenseData jarg2_);
  public final static native int DRMServer_DeleteLicense__SWIG_1(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
  public final static native int DRMServer_DeleteLicense__SWIG_2(long jarg1, DRMServer jarg1_, String jarg2, String jarg3, String jarg4, String jarg5);
  /**
   * IsDBOpened and isDBOpened are two distinct native entry points, since Java names are
   * case-sensitive.
   */
  public final static native boolean DRMServer_IsDBOpened(long jarg1, DRMServer jarg1_);
  public final static native boolean DRMServer_isDBOpened(long jarg1, DRMServer jarg1_);
  public final static native boolean DRMServer_DBRenewal(long jarg1, DRMServer jarg1_);
  /**
   * DeleteExpiredLicenseAll takes an int and DBUpdateAllExpiryDate a String; both report through
   * an int.
   */
  public final static native int DRMServer_DeleteExpiredLicenseAll(long jarg1, DRMServer jarg1_, int jarg2);
  public final static native int DRMServer_DBUpdateAllExpiryDate(long jarg1, DRMServer jarg1_, String jarg2);
  /**
   * The database location setters return a String, and the getters read back the directory and the
   * full path separately.
   */
  public final static native String DRMServer_SetDBDirectory(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native String DRMServer_SetDBFullPath(long jarg1, DRMServer jarg1_, String jarg2);
  public final static native String DRMServer_GetDBDirectory(long jarg1, DRMServer jarg1_);
  public final static native String DRMServer_GetDBFullPath(long jarg1, DRMServer jarg1_);
  public final static native boolean DRMServer_GetLicense__SWIG_3(long jarg1, DRMServer jarg1_);
  public final static native boolean DRMServer_ChangeDeviceTime(long jarg1, DRMServer jarg1_, String jarg2, String jarg3);
  public final static native boolean DRMServer_OpenSession__SWIG_3(long jarg1, DRMServer jarg1_);
  public final static native boolean DRMServer_InstallLicense__SWIG_7(long jarg1, DRMServer jarg1_);
  /**
   * DRMSessionCallBack is a director type like DownloadCallBack: new_DRMSessionCallBack returns
   * its pointer, director_connect links the Java override, and the four callback natives run the
   * native implementations.
   */
  public final static native long new_DRMSessionCallBack();
  public final static native void delete_DRMSessionCallBack(long jarg1);
  public final static native void DRMSessionCallBack_director_connect(DRMSessionCallBack obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void DRMSessionCallBack_change_ownership(DRMSessionCallBack obj, long cptr, boolean take_or_release);
  /**
   * OnNewConnection and OnError call native code directly; native code reaches the Java overrides
   * only through the matching SwigDirector_ upcalls below.
   */
  public final static native boolean DRMSessionCallBack_OnNewConnection(long jarg1, DRMSessionCallBack jarg1_, long jarg2, DRMSession jarg2_);
  public final static native boolean DRMSessionCallBack_OnError(long jarg1, DRMSessionCallBack jarg1_, int jarg2, String jarg3);
  public final static native boolean DRMSessionCallBack_OnLicenseRequired(long jarg1, DRMSessionCallBack jarg1_, long jarg2, DRMServer jarg2_, long jarg3, DRMSession jarg3_, String jarg4, String jarg5, String jarg6);
  public final static native boolean DRMSessionCallBack_OnTimeUpdateRequired(long jarg1, DRMSessionCallBack jarg1_, long jarg2, DRMServer jarg2_, long jarg3, DRMSession jarg3_);
  /**
   * The SwigExplicit variants call the native class's own implementation and bypass the director,
   * so a Java override calling its base version does not loop back into itself.
   */
  public final static native boolean DRMSessionCallBack_OnLicenseRequiredSwigExplicitDRMSessionCallBack(long jarg1, DRMSessionCallBack jarg1_, long jarg2, DRMServer jarg2_, long jarg3, DRMSession jarg3_, String jarg4, String jarg5, String jarg6);
  public final static native boolean DRMSessionCallBack_OnTimeUpdateRequiredSwigExplicitDRMSessionCallBack(long jarg1, DRMSessionCallBack jarg1_, long jarg2, DRMServer jarg2_, long jarg3, DRMSession jarg3_);
  /**
   * UserCypherModuleCallBack is a third director type whose four methods each take one String and
   * return one String.
   */
  public final static native long new_UserCypherModuleCallBack();
  public final static native void delete_UserCypherModuleCallBack(long jarg1);
  public final static native void UserCypherModuleCallBack_director_connect(UserCypherModuleCallBack obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void UserCypherModuleCallBack_change_ownership(UserCypherModuleCallBack obj, long cptr, boolean take_or_release);
  public final static native String UserCypherModuleCallBack_GetEncDeviceKey(long jarg1, UserCypherModuleCallBack jarg1_, String jarg2);
  public final static native String UserCypherModuleCallBack_GetEncTimeValue(long jarg1, UserCypherModuleCallBack jarg1_, String jarg2);
  public final static native String UserCypherModuleCallBack_EncString(long jarg1, UserCypherModuleCallBack jarg1_, String jarg2);
  public final static native String UserCypherModuleCallBack_DecString(long jarg1, UserCypherModuleCallBack jarg1_, String jarg2);
  /**
   * DRMSession has no new_ entry point here; sessions come from the DRMServer OpenSession
   * overloads or from the OnNewConnection upcall.
   */
  public final static native void delete_DRMSession(long jarg1);
  public final static native void DRMSession_StartBackgroundThread(long jarg1, DRMSession jarg1_);
  /**
   * GetCallBack returns a raw long, not the Java object given to SetCallBack.
   */
  public final static native long DRMSession_GetCallBack(long jarg1, DRMSession jarg1_);
  public final static native boolean DRMSession_isOpened(long jarg1, DRMSession jarg1_);
  public final static native void DRMSession_SetCallBack(long jarg1, DRMSession jarg1_, long jarg2, DRMSessionCallBack jarg2_);
  public final static native String DRMSession_GetUrl(long jarg1, DRMSession jarg1_);
  public final static native String DRMSession_GetSourceUrl(long jarg1, DRMSession jarg1_);
  public final static native String DRMSession_GetPackageName(long jarg1, DRMSession jarg1_);
  /**
   * The session's custom data uses the same length-then-buffer pair as DRMFile and DRMArchive.
   */
  public final static native int DRMSession_GetCustomDataLength(long jarg1, DRMSession jarg1_);
  public final static native int DRMSession_GetCustomData(long jarg1, DRMSession jarg1_, byte[] jarg2);
  public final static native boolean DRMSession_IsLocalFile(long jarg1, DRMSession jarg1_);
  public final static native boolean DRMSession_IsDRMFile(long jarg1, DRMSession jarg1_);
  /**
   * Session InstallLicense overloads mirror the DRMFile ones with fewer variants, each returning
   * an int status.
   */
  public final static native int DRMSession_InstallLicense__SWIG_0(long jarg1, DRMSession jarg1_, long jarg2, LicenseResult jarg2_, String jarg3);
  public final static native int DRMSession_InstallLicense__SWIG_1(long jarg1, DRMSession jarg1_, long jarg2, LicenseResult jarg2_);
  public final static native int DRMSession_InstallLicense__SWIG_2(long jarg1, DRMSession jarg1_);
  public final static native int DRMSession_GetLicense(long jarg1, DRMSession jarg1_, long jarg2, LicenseData jarg2_);
  /**
   * Converts a DRMSession pointer into one for its native base class, which may sit at a different
   * address.
   */
  public final static native long DRMSession_SWIGUpcast(long jarg1);
  public final static native int DRMSession_InstallLicense__SWIG_3(long jarg1, DRMSession jarg1_, String jarg2, long jarg3, LicenseResult jarg3_, String jarg4);
  public final static native int DRMSession_InstallLicense__SWIG_4(long jarg1, DRMSession jarg1_, String jarg2, long jarg3);
  /**
   * DRMZipFile repeats the DRMFile calls for license, header, custom data and byte I/O, then adds
   * entry access, both by the file's own current entry and through separate EntryHandle objects.
   */
  public final static native void delete_DRMZipFile(long jarg1);
  public final static native boolean DRMZipFile_IsDRMFile(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_GetMetaData(long jarg1, DRMZipFile jarg1_, int jarg2, String jarg3);
  public final static native int DRMZipFile_InstallLicense__SWIG_0(long jarg1, DRMZipFile jarg1_, long jarg2, LicenseResult jarg2_, String jarg3);
  public final static native int DRMZipFile_InstallLicense__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, LicenseResult jarg2_);
  public final static native int DRMZipFile_InstallLicense__SWIG_2(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_InstallLicense__SWIG_3(long jarg1, DRMZipFile jarg1_, String jarg2, long jarg3, LicenseResult jarg3_, String jarg4);
  public final static native int DRMZipFile_InstallLicense__SWIG_4(long jarg1, DRMZipFile jarg1_, String jarg2, long jarg3, LicenseResult jarg3_);
  public final static native int DRMZipFile_InstallLicense__SWIG_5(long jarg1, DRMZipFile jarg1_, String jarg2);
  public final static native int DRMZipFile_InstallLicense__SWIG_6(long jarg1, DRMZipFile jarg1_, String jarg2, long jarg3);
  public final static native int DRMZipFile_GetLicense(long jarg1, DRMZipFile jarg1_, long jarg2, LicenseData jarg2_);
  public final static native int DRMZipFile_ReHeader(long jarg1, DRMZipFile jarg1_, String jarg2, String jarg3);
  public final static native long DRMZipFile_GetContentsLength(long jarg1, DRMZipFile jarg1_);
  public final static native String DRMZipFile_GetFilePath(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_GetCustomDataLength(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_GetCustomData(long jarg1, DRMZipFile jarg1_, byte[] jarg2);
  public final static native long DRMZipFile_Write(long jarg1, DRMZipFile jarg1_, byte[] jarg2);
  public final static native long DRMZipFile_Seek(long jarg1, DRMZipFile jarg1_, long jarg2);
  public final static native long DRMZipFile_GetLength(long jarg1, DRMZipFile jarg1_);
  public final static native long DRMZipFile_Read__SWIG_0(long jarg1, DRMZipFile jarg1_, byte[] jarg2);
  public final static native long DRMZipFile_Read__SWIG_1(long jarg1, DRMZipFile jarg1_, int jarg2, byte[] jarg3);
  public final static native long DRMZipFile_Tell(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_Close(long jarg1, DRMZipFile jarg1_);
  /**
   * Converts a DRMZipFile pointer into one for its native base class, whose address may differ.
   */
  public final static native long DRMZipFile_SWIGUpcast(long jarg1);
  public final static native int DRMZipFile_displaySummary(long jarg1, DRMZipFile jarg1_);
  /**
   * getEntryFile and getEntryData select an entry by name or by int index. The String target of
   * getEntryFile is input only, and getEntryData fills the caller's byte array.
   */
  public final static native int DRMZipFile_getEntryFile__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2, String jarg3);
  public final static native int DRMZipFile_getEntryFile__SWIG_1(long jarg1, DRMZipFile jarg1_, int jarg2, String jarg3);
  public final static native int DRMZipFile_getEntryData__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2, byte[] jarg3);
  public final static native int DRMZipFile_getEntryData__SWIG_1(long jarg1, DRMZipFile jarg1_, int jarg2, byte[] jarg3);
  /**
   * getEntryNameList__SWIG_0 takes a String array that native code can fill element by element,
   * while __SWIG_1 returns one name per int.
   */
  public final static native int DRMZipFile_getAllEntriesCounts(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_getAllEntryFiles(long jarg1, DRMZipFile jarg1_, String jarg2);
  /**
   * closeEntry, readEntry and seekEntry work on an EntryHandle that an openEntry overload has
   * filled, so each handle is opened before these calls and closed after.
   */
  public final static native int DRMZipFile_closeEntry(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
  public final static native int DRMZipFile_readEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, byte[] jarg3);
  public final static native int DRMZipFile_readEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, int jarg3, byte[] jarg4);
  public final static native int DRMZipFile_getEntryNameList__SWIG_0(long jarg1, DRMZipFile jarg1_, String[] jarg2);
  public final static native String DRMZipFile_getEntryNameList__SWIG_1(long jarg1, DRMZipFile jarg1_, int jarg2);
  /**
   * Each current-entry getter has two forms: __SWIG_0 reads the zip file's own current entry and
   * __SWIG_1 reads the entry held by the given EntryHandle.
   */
  public final static native int DRMZipFile_getCrrEntryCompSize__SWIG_0(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_getCrrEntryCompSize__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
  public final static native int DRMZipFile_getCrrEntryUncompSize__SWIG_0(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_getCrrEntryUncompSize__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
  public final static native int DRMZipFile_getCrrEntryOffset__SWIG_0(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_getCrrEntryOffset__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
  public final static native int DRMZipFile_getCrrEntryIdx__SWIG_0(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_getCrrEntryIdx__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
  public final static native String DRMZipFile_getCrrEntryName__SWIG_0(long jarg1, DRMZipFile jarg1_);
  public final static native String DRMZipFile_getCrrEntryName__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
  /**
   * The OfEntry getters look up an entry by name, either on the zip file itself or through an
   * EntryHandle.
   */
  public final static native int DRMZipFile_getCompSizeOfEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2);
  public final static native int DRMZipFile_getCompSizeOfEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
  public final static native int DRMZipFile_getUncompSizeOfEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2);
  public final static native int DRMZipFile_getUncompSizeOfEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
  public final static native int DRMZipFile_getOffsetOfEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2);
  public final static native int DRMZipFile_getOffsetOfEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
  public final static native int DRMZipFile_getIndexOfEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2);
  public final static native int DRMZipFile_getIndexOfEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
  public final static native String DRMZipFile_getEntryNameFromIdx(long jarg1, DRMZipFile jarg1_, int jarg2);
  public final static native String DRMZipFile_getEntryNameFromOffset(long jarg1, DRMZipFile jarg1_, int jarg2);
  /**
   * Navigation calls move the current entry by index, offset, name, or to the previous, next or
   * first entry, and return an int status.
   */
  public final static native int DRMZipFile_goEntryByIdx(long jarg1, DRMZipFile jarg1_, int jarg2);
  public final static native int DRMZipFile_goEntryByOffset(long jarg1, DRMZipFile jarg1_, int jarg2);
  public final static native int DRMZipFile_gotoEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, String jarg2);
  public final static native int DRMZipFile_gotoEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
  public final static native int DRMZipFile_goPrevEntry(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_goNextEntry__SWIG_0(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_goNextEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
  public final static native int DRMZipFile_goFirstEntry__SWIG_0(long jarg1, DRMZipFile jarg1_);
  public final static native int DRMZipFile_goFirstEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
  /**
   * getCrrEntryFile and getCrrEntryData act on whichever entry the navigation calls last selected.
   */
  public final static native int DRMZipFile_getCrrEntryFile(long jarg1, DRMZipFile jarg1_, String jarg2);
  public final static native int DRMZipFile_getCrrEntryData__SWIG_0(long jarg1, DRMZipFile jarg1_, byte[] jarg2);
  public final static native int DRMZipFile_getCrrEntryData__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, byte[] jarg3);
  /**
   * openEntry fills the first EntryHandle from a name, an int index, or a second EntryHandle.
   */
  public final static native int DRMZipFile_openEntry__SWIG_0(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, String jarg3);
  public final static native int DRMZipFile_openEntry__SWIG_1(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, int jarg3);
  public final static native int DRMZipFile_openEntry__SWIG_2(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, long jarg3, EntryHandle jarg3_);
  /**
   * prepareEntryToSeek comes before seekEntry on the same handle; seekEntry takes two ints.
   */
  public final static native int DRMZipFile_prepareEntryToSeek(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_);
  public final static native int DRMZipFile_seekEntry(long jarg1, DRMZipFile jarg1_, long jarg2, EntryHandle jarg2_, int jarg3, int jarg4);
  /**
   * EntryHandle is a plain native struct: new_EntryHandle and delete_EntryHandle manage it, and
   * every field has a get and set pair.
   */
  public final static native void delete_EntryHandle(long jarg1);
  public final static native long new_EntryHandle();
  public final static native int EntryHandle_numEntry_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_numEntry_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_isDir_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_isDir_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_compSize_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_compSize_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_uncompSize_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_uncompSize_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_prePos_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_prePos_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_crrPos_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_crrPos_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_compression_method_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_compression_method_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_dosDate_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_dosDate_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_crc_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_crc_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native String EntryHandle_name_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_name_set(long jarg1, EntryHandle jarg1_, String jarg2);
  /**
   * index, dummy and readInfo cross as long while every other EntryHandle field is an int or a
   * String.
   */
  public final static native long EntryHandle_index_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_index_set(long jarg1, EntryHandle jarg1_, long jarg2);
  public final static native int EntryHandle_external_fa_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_external_fa_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_internal_fa_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_internal_fa_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_offsetOnEntireFile_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_offsetOnEntireFile_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_endOffsetOnEntireFile_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_endOffsetOnEntireFile_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_crrEntryOffset_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_crrEntryOffset_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_endPos_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_endPos_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_didRandomAccess_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_didRandomAccess_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_isAbleToRandomAccess_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_isAbleToRandomAccess_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native int EntryHandle_flag_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_flag_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native long EntryHandle_dummy_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_dummy_set(long jarg1, EntryHandle jarg1_, long jarg2);
  public final static native int EntryHandle_idx_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_idx_set(long jarg1, EntryHandle jarg1_, int jarg2);
  public final static native long EntryHandle_readInfo_get(long jarg1, EntryHandle jarg1_);
  public final static native void EntryHandle_readInfo_set(long jarg1, EntryHandle jarg1_, long jarg2);
  /**
   * LicenseData exposes getters only, so Java reads the fields that GetLicense fills but cannot
   * write them.
   */
  public final static native void delete_LicenseData(long jarg1);
  public final static native long new_LicenseData();
  public final static native int LicenseData_Count_get(long jarg1, LicenseData jarg1_);
  public final static native int LicenseData_LicenseType_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_LID_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_CID_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_Domain_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_UID_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_DeviceKey_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_StartDate_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_EndDate_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_Version_get(long jarg1, LicenseData jarg1_);
  /**
   * Readable and Encrypted are the only boolean fields; Count and LicenseType are ints and the
   * rest are Strings.
   */
  public final static native boolean LicenseData_Readable_get(long jarg1, LicenseData jarg1_);
  public final static native boolean LicenseData_Encrypted_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_LAURL_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_LastModified_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_Publisher_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_Creation_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_Release_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_ArtistURL_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_Title_get(long jarg1, LicenseData jarg1_);
  public final static native String LicenseData_Description_get(long jarg1, LicenseData jarg1_);
  /**
   * The header check works on a path or on a name inside a DRMArchive and returns an int.
   */
  public final static native int XSyncFileHeaderCheck__SWIG_0(String jarg1);
  public final static native int XSyncFileHeaderCheck__SWIG_1(long jarg1, DRMArchive jarg1_, String jarg2);
  /**
   * Version and revision come from the native library as Strings at call time.
   */
  public final static native String GetXSyncVersion();
  public final static native String GetXSyncRevision();
  /**
   * The LICENSE_ values come from native code on each call, so Java keeps no copy that could drift
   * from the library's own values.
   */
  public final static native int LICENSE_ROLLBACK_get();
  public final static native int LICENSE_INVALID_TERM_get();
  public final static native int LICENSE_INVALID_DEVICE_KEY_get();
  public final static native int LICENSE_INVALID_UID_get();
  public final static native int LICENSE_INVALID_DOMAIN_get();
  public final static native int LICENSE_INVALID_VERSION_get();
  public final static native int LICENSE_INVALID_get();
  public final static native int LICENSE_EXPIRED_get();
  public final static native int LICENSE_TERM_NOT_YET_STARTED_get();
  public final static native int LICENSE_TERM_get();
  public final static native int LICENSE_UNLIMITED_get();
  public final static native int LICENSE_NO_get();
  public final static native int LICENSE_ACQ_METHOD_NOT_CALLED_get();
  public final static native int LICENSE_IS_NOT_DRM_FILE_get();
  /**
   * GetXSyncErrStr and GetXSyncLicenseType turn an int code into a String.
   */
  public final static native String GetXSyncErrStr(int jarg1);
  public final static native String GetXSyncLicenseType(int jarg1);
  /**
   * The path-based custom data pair uses the same scheme as the object versions: a length call,
   * then a byte array that native code fills.
   */
  public final static native int GetCustomDataLength(String jarg1);
  public final static native int GetCustomData(String jarg1, byte[] jarg2);
  /**
   * E_DRM_MIN, E_DRM_ENUM_COUNT and NULL are native values read at call time like the other _get
   * constants.
   */
  public final static native int E_DRM_MIN_get();
  public final static native int E_DRM_ENUM_COUNT_get();
  public final static native int NULL_get();

  /**
   * Native code calls this static method to reach a Java override. A zero session pointer becomes
   * null, and any other value gets a new wrapper built with false, the flag that leaves ownership
   * of the native object off the wrapper.
   */
  public final static boolean SwigDirector_DRMSessionCallBack_OnNewConnection(DRMSessionCallBack self, long session) {
    return self.OnNewConnection((session == 0) ? null : new DRMSession(session, false));
  }

  /**
   * Plain values need no wrapping, so the code and text pass through to the override unchanged.
   */
  public final static boolean SwigDirector_DRMSessionCallBack_OnError(DRMSessionCallBack self, int errCode, String errStr) {
    return self.OnError(errCode, errStr);
  }

  /**
   * Both server and session pointers are wrapped separately, so either one may reach the override
   * as null when native code passes 0.
   */
  public final static boolean SwigDirector_DRMSessionCallBack_OnLicenseRequired(DRMSessionCallBack self, long server, long session, String domain, String ContentsID, String LAURL) {
    return self.OnLicenseRequired((server == 0) ? null : new DRMServer(server, false), (session == 0) ? null : new DRMSession(session, false), domain, ContentsID, LAURL);
  }

  /**
   * The override sees fresh wrappers on each upcall, so its DRMServer and DRMSession objects are
   * new each time even when the pointers repeat.
   */
  public final static boolean SwigDirector_DRMSessionCallBack_OnTimeUpdateRequired(DRMSessionCallBack self, long server, long session) {
    return self.OnTimeUpdateRequired((server == 0) ? null : new DRMServer(server, false), (session == 0) ? null : new DRMSession(session, false));
  }

  /**
   * OnBegin and OnEnd return nothing to native code, while OnReceive and OnError pass the
   * override's boolean result back.
   */
  public final static void SwigDirector_DownloadCallBack_OnBegin(DownloadCallBack self, long downloader, long requestID) {
    self.OnBegin((downloader == 0) ? null : new Downloader(downloader, false), requestID);
  }

  /**
   * The two ints are handed to the override in native order, totalLen first, then len.
   */
  public final static boolean SwigDirector_DownloadCallBack_OnReceive(DownloadCallBack self, long downloader, long requestID, int totalLen, int len) {
    return self.OnReceive((downloader == 0) ? null : new Downloader(downloader, false), requestID, totalLen, len);
  }

  public final static boolean SwigDirector_DownloadCallBack_OnError(DownloadCallBack self, long downloader, long requestID, int errorCode, String errorMessage) {
    return self.OnError((downloader == 0) ? null : new Downloader(downloader, false), requestID, errorCode, errorMessage);
  }

  public final static void SwigDirector_DownloadCallBack_OnEnd(DownloadCallBack self, long downloader, long requestID) {
    self.OnEnd((downloader == 0) ? null : new Downloader(downloader, false), requestID);
  }

  /**
   * The four cypher upcalls pass a String in and hand the override's String back to native code
   * unchanged.
   */
  public final static String SwigDirector_UserCypherModuleCallBack_GetEncDeviceKey(UserCypherModuleCallBack self, String srcDevKey) {
    return self.GetEncDeviceKey(srcDevKey);
  }

  public final static String SwigDirector_UserCypherModuleCallBack_GetEncTimeValue(UserCypherModuleCallBack self, String srcTimeValue) {
    return self.GetEncTimeValue(srcTimeValue);
  }

  public final static String SwigDirector_UserCypherModuleCallBack_EncString(UserCypherModuleCallBack self, String srcStr) {
    return self.EncString(srcStr);
  }

  public final static String SwigDirector_UserCypherModuleCallBack_DecString(UserCypherModuleCallBack self, String srcStr) {
    return self.DecString(srcStr);
  }

  /**
   * Registers the director upcall methods; the static block below calls it once the library has
   * loaded.
   */
  private final static native void swig_module_init();
  static {
    // Both calls sit inside the try, so a missing library or a missing init symbol is caught the
    // same way.
    try {
        // The name has no prefix or suffix; the runtime maps it to a platform file name, such as
        // libxsync_server.so on Linux and Android.
        System.loadLibrary("xsync_server");
        // swig_module_init is itself native, so it can only run after loadLibrary has succeeded.
        swig_module_init();
    } catch (UnsatisfiedLinkError e) {
		// The error is printed to stderr and class setup still finishes; any later native call
		// then throws UnsatisfiedLinkError instead of failing here.
		System.err.println("XSync25 library failed to load. (libxsync_server.so) " + e);
    }
  }
}
