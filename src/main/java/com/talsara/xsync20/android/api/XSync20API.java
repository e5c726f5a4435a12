/*
 * Exposes the native DRM and encrypted-zip reader as static methods that each forward to one
 * XSync20APIJNI call. Handle objects are swapped for their native addresses through getCPtr, and
 * enum arguments for their int values. XDRM_Initialize takes a device key and a key object, and
 * XSYNC_Open or XSYNCZIP_Open take that key object and a file path along with a context. The read,
 * seek, meta and zip-entry calls then use that context. XSYNC_Close and XDRM_UnInitialize end the
 * sequence and zero the handle passed in, and int results are returned just as native code gives
 * them.
 */
package com.talsara.xsync20.android.api;

public class XSync20API implements XSync20APIConstants {
  /**
   * The context goes in as the object itself rather than its address, matching its
   * pointer-to-pointer name, while the key object and time value go in as addresses.
   */
  public static int XSYNC_Open(XDRM_KEYOBJ pKeyObj, String pszFilePath, SWIGTYPE_p_time_t tmDateTime, XDRM_CTRL_CONTEXT ppContext) {
    return XSync20APIJNI.XSYNC_Open(XDRM_KEYOBJ.getCPtr(pKeyObj), pszFilePath, SWIGTYPE_p_time_t.getCPtr(tmDateTime), ppContext);
  }

  public static int XSYNC_GetLength(XDRM_CTRL_CONTEXT pContext) {
    return XSync20APIJNI.XSYNC_GetLength(XDRM_CTRL_CONTEXT.getCPtr(pContext));
  }

  /**
   * pvBuff is a raw native address and nReadSize a plain int; a null encryptMode throws
   * NullPointerException in Java before any native call, because swigValue() is read from it.
   */
  public static int XSYNC_Read(XDRM_CTRL_CONTEXT pContext, SWIGTYPE_p_void pvBuff, int nReadSize, enXdrmEncryptMode encryptMode) {
    return XSync20APIJNI.XSYNC_Read(XDRM_CTRL_CONTEXT.getCPtr(pContext), SWIGTYPE_p_void.getCPtr(pvBuff), nReadSize, encryptMode.swigValue());
  }

  /**
   * offset and whence are plain ints passed unchanged, so an offset is limited to the int range.
   */
  public static int XSYNC_fseek(XDRM_CTRL_CONTEXT pContext, int offset, int whence) {
    return XSync20APIJNI.XSYNC_fseek(XDRM_CTRL_CONTEXT.getCPtr(pContext), offset, whence);
  }

  /**
   * Unlike the other calls, the native result comes back as an address and is wrapped with the
   * ownership argument set to true; pvBuffer and pnBufLen are native pointer-to-pointer and
   * pointer-to-int addresses, not Java arrays.
   */
  public static SWIGTYPE_p_XDRM_RESULT XSYNC_GetMeta(XDRM_CTRL_CONTEXT pContext, SWIGTYPE_p_p_char pvBuffer, SWIGTYPE_p_int pnBufLen) {
    return new SWIGTYPE_p_XDRM_RESULT(XSync20APIJNI.XSYNC_GetMeta(XDRM_CTRL_CONTEXT.getCPtr(pContext), SWIGTYPE_p_p_char.getCPtr(pvBuffer), SWIGTYPE_p_int.getCPtr(pnBufLen)), true);
  }

  /**
   * The finally block zeroes the handle's stored address whether the native close returns or
   * throws, so this object no longer carries the closed context's address; a null argument ends in
   * a NullPointerException there.
   */
  public static int XSYNC_Close(XDRM_CTRL_CONTEXT pContextForXSyncClose) {
    try {
      return XSync20APIJNI.XSYNC_Close(XDRM_CTRL_CONTEXT.getCPtr(pContextForXSyncClose));
    } finally {
      pContextForXSyncClose.setCptr(0);
    }
  }

  public static int XSYNC_GetAvailableLength(XDRM_CTRL_CONTEXT hContext) {
    return XSync20APIJNI.XSYNC_GetAvailableLength(XDRM_CTRL_CONTEXT.getCPtr(hContext));
  }

  /**
   * vid and pid are Java strings handed to native code, and only the int result comes back to
   * Java.
   */
  public static int XDRM_MTPDevGetVIDPID(String vid, String pid) {
    return XSync20APIJNI.XDRM_MTPDevGetVIDPID(vid, pid);
  }

  public static int XDRM_DevGetVIDPID(String vid, String pid) {
    return XSync20APIJNI.XDRM_DevGetVIDPID(vid, pid);
  }

  public static int XDRM_DevInfoFile(String Filename, String buffer) {
    return XSync20APIJNI.XDRM_DevInfoFile(Filename, buffer);
  }

  /**
   * tmDateTime goes in as the address of a native time value, the same form XSYNC_Open and
   * XDRM_LIC_Verify take.
   */
  public static int XSYNC_DRMCheck(XDRM_CTRL_CONTEXT pContext, SWIGTYPE_p_time_t tmDateTime) {
    return XSync20APIJNI.XSYNC_DRMCheck(XDRM_CTRL_CONTEXT.getCPtr(pContext), SWIGTYPE_p_time_t.getCPtr(tmDateTime));
  }

  /**
   * Takes only a path, so it can be called before any key object or context exists.
   */
  public static int XSYNC_ISDRMFile(String fileName) {
    return XSync20APIJNI.XSYNC_ISDRMFile(fileName);
  }

  public static int XSYNC_ftell(XDRM_CTRL_CONTEXT pContext) {
    return XSync20APIJNI.XSYNC_ftell(XDRM_CTRL_CONTEXT.getCPtr(pContext));
  }

  /**
   * Unlike XSYNC_Read, this passes a Java byte array and no size, so the read length rests on
   * native code and the array itself.
   */
  public static int XSYNC_fread(XDRM_CTRL_CONTEXT pContext, byte[] buff, enXdrmEncryptMode encryptedMode) {
    return XSync20APIJNI.XSYNC_fread(XDRM_CTRL_CONTEXT.getCPtr(pContext), buff, encryptedMode.swigValue());
  }

  /**
   * These file calls work on a plain int in place of a context, the same int type XDRM_FileOpen
   * returns and XDRM_DIG_Check takes.
   */
  public static int XDRM_FileOpen(String Filename) {
    return XSync20APIJNI.XDRM_FileOpen(Filename);
  }

  public static int XDRM_FileClose(int fhandle) {
    return XSync20APIJNI.XDRM_FileClose(fhandle);
  }

  /**
   * The buffer is a Java array with no separate length argument.
   */
  public static int XDRM_FileRead(int fhandle, byte[] buffer) {
    return XSync20APIJNI.XDRM_FileRead(fhandle, buffer);
  }

  public static int XDRM_FileSeek(int fhandle, int offset, int whence) {
    return XSync20APIJNI.XDRM_FileSeek(fhandle, offset, whence);
  }

  public static int XDRM_FileTell(int fhandle) {
    return XSync20APIJNI.XDRM_FileTell(fhandle);
  }

  /**
   * Same argument pattern as XSYNC_Open: key object and time as addresses, and the context as the
   * object itself.
   */
  public static int XSYNCZIP_Open(XDRM_KEYOBJ pKeyObj, String pszFilePath, SWIGTYPE_p_time_t tmDateTime, XDRM_CTRL_CONTEXT phContext) {
    return XSync20APIJNI.XSYNCZIP_Open(XDRM_KEYOBJ.getCPtr(pKeyObj), pszFilePath, SWIGTYPE_p_time_t.getCPtr(tmDateTime), phContext);
  }

  /**
   * The lookups below find an entry by name, index or offset within a context passed in as its
   * address.
   */
  public static int XSYNCZIP_getAllEntriesCounts(XDRM_CTRL_CONTEXT pCtx) {
    return XSync20APIJNI.XSYNCZIP_getAllEntriesCounts(XDRM_CTRL_CONTEXT.getCPtr(pCtx));
  }

  public static int XSYNCZIP_getOffsetOfEntry(XDRM_CTRL_CONTEXT pCtx, String entryName) {
    return XSync20APIJNI.XSYNCZIP_getOffsetOfEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx), entryName);
  }

  public static int XSYNCZIP_getIndexOfEntry(XDRM_CTRL_CONTEXT pCtx, String entryName) {
    return XSync20APIJNI.XSYNCZIP_getIndexOfEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx), entryName);
  }

  public static int XSYNCZIP_getCompSizeOfEntry(XDRM_CTRL_CONTEXT pCtx, String name) {
    return XSync20APIJNI.XSYNCZIP_getCompSizeOfEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx), name);
  }

  public static int XSYNCZIP_getUncompSizeOfEntry(XDRM_CTRL_CONTEXT pCtx, String name) {
    return XSync20APIJNI.XSYNCZIP_getUncompSizeOfEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx), name);
  }

  public static String XSYNCZIP_getEntryNameFromOffset(XDRM_CTRL_CONTEXT pCtx, int offset) {
    return XSync20APIJNI.XSYNCZIP_getEntryNameFromOffset(XDRM_CTRL_CONTEXT.getCPtr(pCtx), offset);
  }

  public static String XSYNCZIP_getEntryNameFromIdx(XDRM_CTRL_CONTEXT pCtx, int idx) {
    return XSync20APIJNI.XSYNCZIP_getEntryNameFromIdx(XDRM_CTRL_CONTEXT.getCPtr(pCtx), idx);
  }

  /**
   * entryList is a native char*** address, so the name list stays in native memory rather than
   * becoming a Java array.
   */
  public static int XSYNCZIP_getEntryNameList(XDRM_CTRL_CONTEXT pCtx, SWIGTYPE_p_p_p_char entryList) {
    return XSync20APIJNI.XSYNCZIP_getEntryNameList(XDRM_CTRL_CONTEXT.getCPtr(pCtx), SWIGTYPE_p_p_p_char.getCPtr(entryList));
  }

  public static int XSYNCZIP_diplaySummary(XDRM_CTRL_CONTEXT pCtx) {
    return XSync20APIJNI.XSYNCZIP_diplaySummary(XDRM_CTRL_CONTEXT.getCPtr(pCtx));
  }

  /**
   * Each entry call passes the EntryHandle twice, as its address and as the object, which keeps
   * the Java handle reachable while native code uses that address.
   */
  public static int XSYNCZIP_openEntryByName(XDRM_CTRL_CONTEXT pCtx, EntryHandle entryHandle, String name) {
    return XSync20APIJNI.XSYNCZIP_openEntryByName(XDRM_CTRL_CONTEXT.getCPtr(pCtx), EntryHandle.getCPtr(entryHandle), entryHandle, name);
  }

  public static int XSYNCZIP_openEntryByIdx(XDRM_CTRL_CONTEXT pCtx, EntryHandle entryHandle, int idx) {
    return XSync20APIJNI.XSYNCZIP_openEntryByIdx(XDRM_CTRL_CONTEXT.getCPtr(pCtx), EntryHandle.getCPtr(entryHandle), entryHandle, idx);
  }

  public static int XSYNCZIP_openEntryClone(XDRM_CTRL_CONTEXT pCtx, EntryHandle srcEntry, EntryHandle copiedEntry) {
    return XSync20APIJNI.XSYNCZIP_openEntryClone(XDRM_CTRL_CONTEXT.getCPtr(pCtx), EntryHandle.getCPtr(srcEntry), srcEntry, EntryHandle.getCPtr(copiedEntry), copiedEntry);
  }

  /**
   * The int result is the only value returned to Java; the String buffer is passed in and is not
   * read back here.
   */
  public static int XSYNCZIP_readEntry(XDRM_CTRL_CONTEXT pCtx, EntryHandle entryHandle, String buffer) {
    return XSync20APIJNI.XSYNCZIP_readEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx), EntryHandle.getCPtr(entryHandle), entryHandle, buffer);
  }

  public static int XSYNCZIP_readEntryOffset(XDRM_CTRL_CONTEXT pCtx, EntryHandle entryHandle, int offset, String buffer) {
    return XSync20APIJNI.XSYNCZIP_readEntryOffset(XDRM_CTRL_CONTEXT.getCPtr(pCtx), EntryHandle.getCPtr(entryHandle), entryHandle, offset, buffer);
  }

  /**
   * opt is passed as a plain int, like whence in XSYNC_fseek.
   */
  public static int XSYNCZIP_seekEntry(XDRM_CTRL_CONTEXT pCtx, EntryHandle entryHandle, int offset, int opt) {
    return XSync20APIJNI.XSYNCZIP_seekEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx), EntryHandle.getCPtr(entryHandle), entryHandle, offset, opt);
  }

  public static int XSYNCZIP_closeEntry(XDRM_CTRL_CONTEXT pCtx, EntryHandle entryHandle) {
    return XSync20APIJNI.XSYNCZIP_closeEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx), EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  public static int XSYNCZIP_prepareEntryToSeek(XDRM_CTRL_CONTEXT pCtx, EntryHandle entryHandle) {
    return XSync20APIJNI.XSYNCZIP_prepareEntryToSeek(XDRM_CTRL_CONTEXT.getCPtr(pCtx), EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  public static int XSYNCZIP_getEntryDataByName(XDRM_CTRL_CONTEXT pCtx, String name, String buffer) {
    return XSync20APIJNI.XSYNCZIP_getEntryDataByName(XDRM_CTRL_CONTEXT.getCPtr(pCtx), name, buffer);
  }

  public static int XSYNCZIP_getEntryDataByIdx(XDRM_CTRL_CONTEXT pCtx, int idx, String buffer) {
    return XSync20APIJNI.XSYNCZIP_getEntryDataByIdx(XDRM_CTRL_CONTEXT.getCPtr(pCtx), idx, buffer);
  }

  /**
   * The calls with Crr in their names take only the context, with no name or index, so which entry
   * they use depends on state the context already holds.
   */
  public static int XSYNCZIP_getCrrEntryData(XDRM_CTRL_CONTEXT pCtx, String buffer) {
    return XSync20APIJNI.XSYNCZIP_getCrrEntryData(XDRM_CTRL_CONTEXT.getCPtr(pCtx), buffer);
  }

  public static int XSYNCZIP_getCrrEntryIdx(XDRM_CTRL_CONTEXT pCtx) {
    return XSync20APIJNI.XSYNCZIP_getCrrEntryIdx(XDRM_CTRL_CONTEXT.getCPtr(pCtx));
  }

  public static String XSYNCZIP_getCrrEntryName(XDRM_CTRL_CONTEXT pCtx) {
    return XSync20APIJNI.XSYNCZIP_getCrrEntryName(XDRM_CTRL_CONTEXT.getCPtr(pCtx));
  }

  public static int XSYNCZIP_getCrrEntryOffset(XDRM_CTRL_CONTEXT pCtx) {
    return XSync20APIJNI.XSYNCZIP_getCrrEntryOffset(XDRM_CTRL_CONTEXT.getCPtr(pCtx));
  }

  public static int XSYNCZIP_getCrrEntryCompSize(XDRM_CTRL_CONTEXT pCtx) {
    return XSync20APIJNI.XSYNCZIP_getCrrEntryCompSize(XDRM_CTRL_CONTEXT.getCPtr(pCtx));
  }

  public static int XSYNCZIP_getCrrEntryUncompSize(XDRM_CTRL_CONTEXT pCtx) {
    return XSync20APIJNI.XSYNCZIP_getCrrEntryUncompSize(XDRM_CTRL_CONTEXT.getCPtr(pCtx));
  }

  public static int XSYNCZIP_goNextEntry(XDRM_CTRL_CONTEXT pCtx) {
    return XSync20APIJNI.XSYNCZIP_goNextEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx));
  }

  public static int XSYNCZIP_goPrevEntry(XDRM_CTRL_CONTEXT pCtx) {
    return XSync20APIJNI.XSYNCZIP_goPrevEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx));
  }

  public static int XSYNCZIP_goFirstEntry(XDRM_CTRL_CONTEXT pCtx) {
    return XSync20APIJNI.XSYNCZIP_goFirstEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx));
  }

  public static int XSYNCZIP_gotoEntry(XDRM_CTRL_CONTEXT pCtx, String entryName) {
    return XSync20APIJNI.XSYNCZIP_gotoEntry(XDRM_CTRL_CONTEXT.getCPtr(pCtx), entryName);
  }

  public static int XSYNCZIP_goEntryByIdx(XDRM_CTRL_CONTEXT pCtx, int idx) {
    return XSync20APIJNI.XSYNCZIP_goEntryByIdx(XDRM_CTRL_CONTEXT.getCPtr(pCtx), idx);
  }

  public static int XSYNCZIP_goEntryByOffset(XDRM_CTRL_CONTEXT pCtx, int offset) {
    return XSync20APIJNI.XSYNCZIP_goEntryByOffset(XDRM_CTRL_CONTEXT.getCPtr(pCtx), offset);
  }

  /**
   * Takes no arguments and returns nothing, so a failure here is not reported back through a
   * result.
   */
  public static void registerIOFuncPtrsForZlib() {
    XSync20APIJNI.registerIOFuncPtrsForZlib();
  }

  public static int XSYNCZIP_getAllEntryFiles(XDRM_CTRL_CONTEXT pCtx, String path) {
    return XSync20APIJNI.XSYNCZIP_getAllEntryFiles(XDRM_CTRL_CONTEXT.getCPtr(pCtx), path);
  }

  public static int XSYNCZIP_getEntryFileByName(XDRM_CTRL_CONTEXT pCtx, String name, String path) {
    return XSync20APIJNI.XSYNCZIP_getEntryFileByName(XDRM_CTRL_CONTEXT.getCPtr(pCtx), name, path);
  }

  public static int XSYNCZIP_getEntryFileByIdx(XDRM_CTRL_CONTEXT pCtx, int idx, String path) {
    return XSync20APIJNI.XSYNCZIP_getEntryFileByIdx(XDRM_CTRL_CONTEXT.getCPtr(pCtx), idx, path);
  }

  public static int XSYNCZIP_getCrrEntryFile(XDRM_CTRL_CONTEXT pCtx, String path) {
    return XSync20APIJNI.XSYNCZIP_getCrrEntryFile(XDRM_CTRL_CONTEXT.getCPtr(pCtx), path);
  }

  /**
   * ppKeyObj is passed as the object itself, matching its pointer-to-pointer name, while algMode
   * is a plain int passed unchanged.
   */
  public static int XDRM_Initialize(String pDeviceKey, XDRM_KEYOBJ ppKeyObj, int algMode) {
    return XSync20APIJNI.XDRM_Initialize(pDeviceKey, ppKeyObj, algMode);
  }

  /**
   * dwPosition is a Java long, wider than the int offsets used by the seek calls.
   */
  public static int XDRM_CNT_Decrypt(XDRM_CTRL_CONTEXT pContext, String pBuf, long dwPosition, enXdrmEncryptMode encryptedMode) {
    return XSync20APIJNI.XDRM_CNT_Decrypt(XDRM_CTRL_CONTEXT.getCPtr(pContext), pBuf, dwPosition, encryptedMode.swigValue());
  }

  public static int XDRM_CNT_DecryptInit(XDRM_CTRL_CONTEXT pContext) {
    return XSync20APIJNI.XDRM_CNT_DecryptInit(XDRM_CTRL_CONTEXT.getCPtr(pContext));
  }

  public static int XDRM_HDR_GetMetaLength(XDRM_CTRL_CONTEXT pContext) {
    return XSync20APIJNI.XDRM_HDR_GetMetaLength(XDRM_CTRL_CONTEXT.getCPtr(pContext));
  }

  public static int XDRM_HDR_Verify(XDRM_CTRL_CONTEXT pContext, String pMetaInfo) {
    return XSync20APIJNI.XDRM_HDR_Verify(XDRM_CTRL_CONTEXT.getCPtr(pContext), pMetaInfo);
  }

  public static int XDRM_LIC_Verify(XDRM_CTRL_CONTEXT pContext, SWIGTYPE_p_time_t tmDateTime, String pszCID, String pszLID) {
    return XSync20APIJNI.XDRM_LIC_Verify(XDRM_CTRL_CONTEXT.getCPtr(pContext), SWIGTYPE_p_time_t.getCPtr(tmDateTime), pszCID, pszLID);
  }

  /**
   * As in XSYNC_Close, the finally block zeroes the key object's stored address whether the native
   * call returns or throws, and a null key object ends in a NullPointerException there.
   */
  public static int XDRM_UnInitialize(XDRM_KEYOBJ pKeyObjForUninit) {
    try {
      return XSync20APIJNI.XDRM_UnInitialize(XDRM_KEYOBJ.getCPtr(pKeyObjForUninit));
    } finally {
      pKeyObjForUninit.setCptr(0);
    }
  }

  public static int XDRM_DIG_Check(int fHandle) {
    return XSync20APIJNI.XDRM_DIG_Check(fHandle);
  }

}
