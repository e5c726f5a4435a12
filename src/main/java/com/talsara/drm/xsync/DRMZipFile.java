/*
 * Gives Java access to a native zip-based DRM file. Each method hands its own pointer swigCPtr
 * plus its arguments to xsyncmoduleJNI and returns the native result unchanged. The base DRMFile
 * is built from an upcast form of the same pointer; this class keeps the subclass pointer
 * separately, while the ownership flag swigCMemOwn is inherited. Most entry methods come in pairs:
 * one form passes only the file pointer, and the other adds an EntryHandle pointer. Any entry
 * position the handle-less forms depend on is therefore kept in native state, not in a Java field.
 */
package com.talsara.drm.xsync;

/**
 DRM SDK 로 패키징된 zip file 을 조작하는 클래스입니다.
*/
public class DRMZipFile extends DRMFile {
  /**
   * Pointer to the native zip object itself, kept apart from the upcast pointer held by the base
   * class; delete sets it to 0.
   */
  private long swigCPtr;

  protected DRMZipFile(long cPtr, boolean cMemoryOwn) {
    // The base receives the upcast pointer and the ownership flag, so base-class calls and the
    // calls here use different pointer values for the same native object.
    super(xsyncmoduleJNI.DRMZipFile_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DRMZipFile obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Only an owning wrapper frees the native zip object, and it clears the inherited flag
      // first. As a result, super.delete, which runs afterwards in every case, already sees the
      // flag as false.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_DRMZipFile(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when swigCPtr was already 0, so the base always gets its turn to clear its own
    // pointer.
    super.delete();
  }

  @Override
  public long Read(byte[] xpByteArray) {
    // The Java array is passed as is, and the returned count comes straight from native code with
    // no check here.
    return xsyncmoduleJNI.DRMZipFile_Read__SWIG_0(swigCPtr, this, xpByteArray);
  }

  @Override
  public long Read(int size, byte[] xpByteArray) {
    // This form adds an explicit size next to the array; nothing here compares size with
    // xpByteArray.length.
    return xsyncmoduleJNI.DRMZipFile_Read__SWIG_1(swigCPtr, this, size, xpByteArray);
  }

  @Override
  public long Write(byte[] xpByteArray) {
    return xsyncmoduleJNI.DRMZipFile_Write(swigCPtr, this, xpByteArray);
  }

  @Override
  public long Tell() {
    return xsyncmoduleJNI.DRMZipFile_Tell(swigCPtr, this);
  }

  @Override
  public long Seek(long offset) {
    return xsyncmoduleJNI.DRMZipFile_Seek(swigCPtr, this, offset);
  }

  @Override
  public long GetLength() {
    return xsyncmoduleJNI.DRMZipFile_GetLength(swigCPtr, this);
  }

  @Override
  public long GetContentsLength() {
    return xsyncmoduleJNI.DRMZipFile_GetContentsLength(swigCPtr, this);
  }

  @Override
  public int Close() {
    return xsyncmoduleJNI.DRMZipFile_Close(swigCPtr, this);
  }

  @Override
  public boolean IsDRMFile() {
    return xsyncmoduleJNI.DRMZipFile_IsDRMFile(swigCPtr, this);
  }

  @Override
  public int GetCustomData(byte[] Data) {
    return xsyncmoduleJNI.DRMZipFile_GetCustomData(swigCPtr, this, Data);
  }

  @Override
  public int GetCustomDataLength() {
    return xsyncmoduleJNI.DRMZipFile_GetCustomDataLength(swigCPtr, this);
  }

  @Override
  public int GetLicense(LicenseData Data) {
    // Data is handed over both as the pointer from LicenseData.getCPtr and as the Java object
    // itself.
    return xsyncmoduleJNI.DRMZipFile_GetLicense(swigCPtr, this, LicenseData.getCPtr(Data), Data);
  }

  @Override
  public int InstallLicense(LicenseResult result, String postData) {
    // The seven InstallLicense overloads map one to one onto the numbered native entries _SWIG_0
    // to _SWIG_6. Any new or changed overload must stay tied to its own numbered entry.
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_0(swigCPtr, this, LicenseResult.getCPtr(result), result, postData);
  }

  @Override
  public int InstallLicense(LicenseResult result) {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_1(swigCPtr, this, LicenseResult.getCPtr(result), result);
  }

  @Override
  public int InstallLicense() {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_2(swigCPtr, this);
  }

  @Override
  public int InstallLicense(String xpLAURL, LicenseResult result, String postData) {
    // The URL form passes xpLAURL ahead of the result wrapper and postData, in the same order as
    // the Java parameters.
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_3(swigCPtr, this, xpLAURL, LicenseResult.getCPtr(result), result, postData);
  }

  @Override
  public int InstallLicense(String xpLAURL, LicenseResult result) {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_4(swigCPtr, this, xpLAURL, LicenseResult.getCPtr(result), result);
  }

  @Override
  public int InstallLicense(String xpLAURL) {
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_5(swigCPtr, this, xpLAURL);
  }

  @Override
  public int InstallLicense(String xpBuffer, long len) {
    // Unlike the other forms, this one takes a String together with a separate long length instead
    // of a URL or a result object.
    return xsyncmoduleJNI.DRMZipFile_InstallLicense__SWIG_6(swigCPtr, this, xpBuffer, len);
  }

  @Override
  public String GetFilePath() {
    return xsyncmoduleJNI.DRMZipFile_GetFilePath(swigCPtr, this);
  }

  @Override
  public int ReHeader(String xpKeyId, String xpCID) {
    return xsyncmoduleJNI.DRMZipFile_ReHeader(swigCPtr, this, xpKeyId, xpCID);
  }

  @Override
  public int GetMetaData(enMetaData which, String xpBuffer) {
    // which.swigValue() is evaluated before the native call, so a null which throws
    // NullPointerException in Java and never reaches native code.
    return xsyncmoduleJNI.DRMZipFile_GetMetaData(swigCPtr, this, which.swigValue(), xpBuffer);
  }

  public int getAllEntriesCounts() {
    // The count is an int taken straight from the native call.
    return xsyncmoduleJNI.DRMZipFile_getAllEntriesCounts(swigCPtr, this);
  }

  /**
   * This form passes only the entry name; the overload below also passes the EntryHandle pointer
   * and object alongside the name.
   */
  public int getOffsetOfEntry(String xpEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getOffsetOfEntry__SWIG_0(swigCPtr, this, xpEntryName);
  }

  public int getOffsetOfEntry(EntryHandle entryHandle, String xpEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getOffsetOfEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, xpEntryName);
  }

  public int getIndexOfEntry(String xpEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getIndexOfEntry__SWIG_0(swigCPtr, this, xpEntryName);
  }

  public int getIndexOfEntry(EntryHandle entryHandle, String xpEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getIndexOfEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, xpEntryName);
  }

  /**
   * Compressed and uncompressed sizes come back as int, as do offsets and indexes.
   */
  public int getCompSizeOfEntry(String xpEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getCompSizeOfEntry__SWIG_0(swigCPtr, this, xpEntryName);
  }

  public int getCompSizeOfEntry(EntryHandle entryHandle, String xpEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getCompSizeOfEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, xpEntryName);
  }

  public int getUncompSizeOfEntry(String xpEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getUncompSizeOfEntry__SWIG_0(swigCPtr, this, xpEntryName);
  }

  public int getUncompSizeOfEntry(EntryHandle entryHandle, String xpEntryName) {
    return xsyncmoduleJNI.DRMZipFile_getUncompSizeOfEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, xpEntryName);
  }

  /**
   * These two are the reverse lookups of getOffsetOfEntry and getIndexOfEntry; each takes an int
   * and returns the name as a String.
   */
  public String getEntryNameFromOffset(int XPOffset) {
    return xsyncmoduleJNI.DRMZipFile_getEntryNameFromOffset(swigCPtr, this, XPOffset);
  }

  public String getEntryNameFromIdx(int idx) {
    return xsyncmoduleJNI.DRMZipFile_getEntryNameFromIdx(swigCPtr, this, idx);
  }

  /**
   * The two getEntryNameList forms differ in shape: the array form returns an int, while the int
   * form returns a String. Each maps to its own numbered native entry.
   */
  public int getEntryNameList(String[] list) {
    return xsyncmoduleJNI.DRMZipFile_getEntryNameList__SWIG_0(swigCPtr, this, list);
  }

  public String getEntryNameList(int lines) {
    return xsyncmoduleJNI.DRMZipFile_getEntryNameList__SWIG_1(swigCPtr, this, lines);
  }

  public int displaySummary() {
    return xsyncmoduleJNI.DRMZipFile_displaySummary(swigCPtr, this);
  }

  /**
   * The three openEntry overloads select the entry by new name, by index, or from a second handle.
   * The handle being opened is always the first argument.
   */
  public int openEntry(EntryHandle entryHandle, String xpNewName) {
    return xsyncmoduleJNI.DRMZipFile_openEntry__SWIG_0(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, xpNewName);
  }

  public int openEntry(EntryHandle entryHandle, int XPindex) {
    return xsyncmoduleJNI.DRMZipFile_openEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, XPindex);
  }

  public int openEntry(EntryHandle srcEntryHandle, EntryHandle dstEntryHandle) {
    // Both handles are converted with EntryHandle.getCPtr and sent together with their Java
    // objects, source before destination.
    return xsyncmoduleJNI.DRMZipFile_openEntry__SWIG_2(swigCPtr, this, EntryHandle.getCPtr(srcEntryHandle), srcEntryHandle, EntryHandle.getCPtr(dstEntryHandle), dstEntryHandle);
  }

  public int readEntry(EntryHandle entryHandle, byte[] buf) {
    return xsyncmoduleJNI.DRMZipFile_readEntry__SWIG_0(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, buf);
  }

  /**
   * The length goes to native code beside the buffer without any comparison against buf.length
   * here.
   */
  public int readEntry(EntryHandle entryHandle, int xpLen, byte[] buf) {
    return xsyncmoduleJNI.DRMZipFile_readEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, xpLen, buf);
  }

  public int seekEntry(EntryHandle entryHandle, int xpOffset, int origin) {
    // xpOffset and origin are forwarded as raw ints; this method checks neither the range nor the
    // allowed values.
    return xsyncmoduleJNI.DRMZipFile_seekEntry(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, xpOffset, origin);
  }

  public int closeEntry(EntryHandle entryHandle) {
    return xsyncmoduleJNI.DRMZipFile_closeEntry(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  public int prepareEntryToSeek(EntryHandle entryHandle) {
    return xsyncmoduleJNI.DRMZipFile_prepareEntryToSeek(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  /**
   * Entry data can be fetched by name or by index. Both forms fill pBuffer through the same native
   * call family and return an int.
   */
  public int getEntryData(String xpEntryName, byte[] pBuffer) {
    return xsyncmoduleJNI.DRMZipFile_getEntryData__SWIG_0(swigCPtr, this, xpEntryName, pBuffer);
  }

  public int getEntryData(int idx, byte[] pBuffer) {
    return xsyncmoduleJNI.DRMZipFile_getEntryData__SWIG_1(swigCPtr, this, idx, pBuffer);
  }

  /**
   * The handle-less Crr getters and the go... movers below share no Java state; any link between
   * moving and reading is kept on the native side.
   */
  public int getCrrEntryData(byte[] pBuffer) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryData__SWIG_0(swigCPtr, this, pBuffer);
  }

  public int getCrrEntryData(EntryHandle entryHandle, byte[] pBuffer) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryData__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, pBuffer);
  }

  public int getCrrEntryIdx() {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryIdx__SWIG_0(swigCPtr, this);
  }

  public int getCrrEntryIdx(EntryHandle entryHandle) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryIdx__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  public String getCrrEntryName() {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryName__SWIG_0(swigCPtr, this);
  }

  public String getCrrEntryName(EntryHandle entryHandle) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryName__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  public int getCrrEntryOffset() {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryOffset__SWIG_0(swigCPtr, this);
  }

  public int getCrrEntryOffset(EntryHandle entryHandle) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryOffset__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  public int getCrrEntryCompSize() {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryCompSize__SWIG_0(swigCPtr, this);
  }

  public int getCrrEntryCompSize(EntryHandle entryHandle) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryCompSize__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  public int getCrrEntryUncompSize() {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryUncompSize__SWIG_0(swigCPtr, this);
  }

  public int getCrrEntryUncompSize(EntryHandle entryHandle) {
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryUncompSize__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  public int goFirstEntry() {
    // Each go... method returns the int from native code unchanged.
    return xsyncmoduleJNI.DRMZipFile_goFirstEntry__SWIG_0(swigCPtr, this);
  }

  public int goFirstEntry(EntryHandle entryHandle) {
    return xsyncmoduleJNI.DRMZipFile_goFirstEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  public int goNextEntry() {
    return xsyncmoduleJNI.DRMZipFile_goNextEntry__SWIG_0(swigCPtr, this);
  }

  public int goNextEntry(EntryHandle entryHandle) {
    return xsyncmoduleJNI.DRMZipFile_goNextEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle);
  }

  public int goPrevEntry() {
    // goPrevEntry, goEntryByIdx and goEntryByOffset have only the handle-less form, unlike
    // goFirstEntry, goNextEntry and gotoEntry.
    return xsyncmoduleJNI.DRMZipFile_goPrevEntry(swigCPtr, this);
  }

  public int gotoEntry(String xpName) {
    return xsyncmoduleJNI.DRMZipFile_gotoEntry__SWIG_0(swigCPtr, this, xpName);
  }

  public int gotoEntry(EntryHandle entryHandle, String xpName) {
    return xsyncmoduleJNI.DRMZipFile_gotoEntry__SWIG_1(swigCPtr, this, EntryHandle.getCPtr(entryHandle), entryHandle, xpName);
  }

  public int goEntryByIdx(int idx) {
    return xsyncmoduleJNI.DRMZipFile_goEntryByIdx(swigCPtr, this, idx);
  }

  public int goEntryByOffset(int offset) {
    return xsyncmoduleJNI.DRMZipFile_goEntryByOffset(swigCPtr, this, offset);
  }

  public int getAllEntryFiles(String path) {
    // The path is passed as a String; the int result is the native return value.
    return xsyncmoduleJNI.DRMZipFile_getAllEntryFiles(swigCPtr, this, path);
  }

  public int getEntryFile(String xpName, String path) {
    // A single entry can be selected by name or by index, together with a path string.
    return xsyncmoduleJNI.DRMZipFile_getEntryFile__SWIG_0(swigCPtr, this, xpName, path);
  }

  public int getEntryFile(int idx, String path) {
    return xsyncmoduleJNI.DRMZipFile_getEntryFile__SWIG_1(swigCPtr, this, idx, path);
  }

  public int getCrrEntryFile(String path) {
    // Uses the handle-less entry selection, so it depends on whatever the earlier go... or
    // gotoEntry calls left in native state.
    return xsyncmoduleJNI.DRMZipFile_getCrrEntryFile(swigCPtr, this, path);
  }

}
