/*
 * Holds the state of one archive entry in a native struct, with each field exposed as a get and
 * set pair that reads or writes it through the handle. The public constructor allocates a fresh
 * struct and owns it, so delete or finalize frees it once. The protected constructor wraps an
 * existing address with whatever ownership it is given. Pointer-typed fields come back as wrappers
 * that do not own their target, or as null for a zero address.
 */
package com.talsara.drm.xsync;

public class EntryHandle {
  /**
   * Set from the constructor argument; the public constructor passes true, and delete clears it
   * before freeing.
   */
  protected boolean swigCMemOwn;
  /**
   * Address of the native struct; zero after delete, after which every accessor passes zero to the
   * native side.
   */
  private long swigCPtr;

  protected EntryHandle(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EntryHandle obj) {
    // A null wrapper maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The nonzero check means only the first delete, explicit or from finalize, does any work.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing ownership before the free keeps a later delete from freeing the struct a second
        // time.
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_EntryHandle(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setReadInfo(SWIGTYPE_p_file_in_zip64_read_info_s value) {
    // Only the address of value is written into the struct; this object keeps no reference to the
    // Java wrapper passed in.
    xsyncmoduleJNI.EntryHandle_readInfo_set(swigCPtr, this, SWIGTYPE_p_file_in_zip64_read_info_s.getCPtr(value));
  }

  public SWIGTYPE_p_file_in_zip64_read_info_s getReadInfo() {
    long cPtr = xsyncmoduleJNI.EntryHandle_readInfo_get(swigCPtr, this);
    // Each call builds a new non-owning wrapper, so repeated calls give separate objects for the
    // same address, and dropping them frees nothing.
    return (cPtr == 0) ? null : new SWIGTYPE_p_file_in_zip64_read_info_s(cPtr, false);
  }

  /**
   * Like the other int fields below, the value goes straight into the native struct with no range
   * check on the Java side.
   */
  public void setOffsetOnEntireFile(int value) {
    xsyncmoduleJNI.EntryHandle_offsetOnEntireFile_set(swigCPtr, this, value);
  }

  public int getOffsetOnEntireFile() {
    return xsyncmoduleJNI.EntryHandle_offsetOnEntireFile_get(swigCPtr, this);
  }

  public void setIdx(int value) {
    xsyncmoduleJNI.EntryHandle_idx_set(swigCPtr, this, value);
  }

  public int getIdx() {
    return xsyncmoduleJNI.EntryHandle_idx_get(swigCPtr, this);
  }

  public void setCrrEntryOffset(int value) {
    xsyncmoduleJNI.EntryHandle_crrEntryOffset_set(swigCPtr, this, value);
  }

  public int getCrrEntryOffset() {
    return xsyncmoduleJNI.EntryHandle_crrEntryOffset_get(swigCPtr, this);
  }

  public void setCrrPos(int value) {
    xsyncmoduleJNI.EntryHandle_crrPos_set(swigCPtr, this, value);
  }

  public int getCrrPos() {
    return xsyncmoduleJNI.EntryHandle_crrPos_get(swigCPtr, this);
  }

  public void setPrePos(int value) {
    xsyncmoduleJNI.EntryHandle_prePos_set(swigCPtr, this, value);
  }

  public int getPrePos() {
    return xsyncmoduleJNI.EntryHandle_prePos_get(swigCPtr, this);
  }

  public void setCompSize(int value) {
    xsyncmoduleJNI.EntryHandle_compSize_set(swigCPtr, this, value);
  }

  public int getCompSize() {
    return xsyncmoduleJNI.EntryHandle_compSize_get(swigCPtr, this);
  }

  public void setUncompSize(int value) {
    xsyncmoduleJNI.EntryHandle_uncompSize_set(swigCPtr, this, value);
  }

  public int getUncompSize() {
    return xsyncmoduleJNI.EntryHandle_uncompSize_get(swigCPtr, this);
  }

  public void setEndPos(int value) {
    xsyncmoduleJNI.EntryHandle_endPos_set(swigCPtr, this, value);
  }

  public int getEndPos() {
    return xsyncmoduleJNI.EntryHandle_endPos_get(swigCPtr, this);
  }

  public void setEndOffsetOnEntireFile(int value) {
    xsyncmoduleJNI.EntryHandle_endOffsetOnEntireFile_set(swigCPtr, this, value);
  }

  public int getEndOffsetOnEntireFile() {
    return xsyncmoduleJNI.EntryHandle_endOffsetOnEntireFile_get(swigCPtr, this);
  }

  public void setNumEntry(int value) {
    xsyncmoduleJNI.EntryHandle_numEntry_set(swigCPtr, this, value);
  }

  public int getNumEntry() {
    return xsyncmoduleJNI.EntryHandle_numEntry_get(swigCPtr, this);
  }

  public void setFlag(int value) {
    xsyncmoduleJNI.EntryHandle_flag_set(swigCPtr, this, value);
  }

  public int getFlag() {
    return xsyncmoduleJNI.EntryHandle_flag_get(swigCPtr, this);
  }

  public void setCompression_method(int value) {
    xsyncmoduleJNI.EntryHandle_compression_method_set(swigCPtr, this, value);
  }

  public int getCompression_method() {
    return xsyncmoduleJNI.EntryHandle_compression_method_get(swigCPtr, this);
  }

  public void setDosDate(int value) {
    xsyncmoduleJNI.EntryHandle_dosDate_set(swigCPtr, this, value);
  }

  public int getDosDate() {
    return xsyncmoduleJNI.EntryHandle_dosDate_get(swigCPtr, this);
  }

  public void setCrc(int value) {
    xsyncmoduleJNI.EntryHandle_crc_set(swigCPtr, this, value);
  }

  public int getCrc() {
    return xsyncmoduleJNI.EntryHandle_crc_get(swigCPtr, this);
  }

  public void setInternal_fa(int value) {
    xsyncmoduleJNI.EntryHandle_internal_fa_set(swigCPtr, this, value);
  }

  public int getInternal_fa() {
    return xsyncmoduleJNI.EntryHandle_internal_fa_get(swigCPtr, this);
  }

  public void setExternal_fa(int value) {
    xsyncmoduleJNI.EntryHandle_external_fa_set(swigCPtr, this, value);
  }

  public int getExternal_fa() {
    return xsyncmoduleJNI.EntryHandle_external_fa_get(swigCPtr, this);
  }

  /**
   * isDir and the two random-access fields are ints, not booleans, so callers compare their values
   * instead of using them directly as conditions.
   */
  public void setIsDir(int value) {
    xsyncmoduleJNI.EntryHandle_isDir_set(swigCPtr, this, value);
  }

  public int getIsDir() {
    return xsyncmoduleJNI.EntryHandle_isDir_get(swigCPtr, this);
  }

  public void setIsAbleToRandomAccess(int value) {
    xsyncmoduleJNI.EntryHandle_isAbleToRandomAccess_set(swigCPtr, this, value);
  }

  public int getIsAbleToRandomAccess() {
    return xsyncmoduleJNI.EntryHandle_isAbleToRandomAccess_get(swigCPtr, this);
  }

  public void setDidRandomAccess(int value) {
    xsyncmoduleJNI.EntryHandle_didRandomAccess_set(swigCPtr, this, value);
  }

  public int getDidRandomAccess() {
    return xsyncmoduleJNI.EntryHandle_didRandomAccess_get(swigCPtr, this);
  }

  public void setName(String value) {
    xsyncmoduleJNI.EntryHandle_name_set(swigCPtr, this, value);
  }

  public String getName() {
    return xsyncmoduleJNI.EntryHandle_name_get(swigCPtr, this);
  }

  public void setIndex(SWIGTYPE_p_accessPoint value) {
    xsyncmoduleJNI.EntryHandle_index_set(swigCPtr, this, SWIGTYPE_p_accessPoint.getCPtr(value));
  }

  public SWIGTYPE_p_accessPoint getIndex() {
    long cPtr = xsyncmoduleJNI.EntryHandle_index_get(swigCPtr, this);
    // A zero address gives null; otherwise a new wrapper is built that does not own the target.
    return (cPtr == 0) ? null : new SWIGTYPE_p_accessPoint(cPtr, false);
  }

  public void setDummy(SWIGTYPE_p_unz64_s value) {
    xsyncmoduleJNI.EntryHandle_dummy_set(swigCPtr, this, SWIGTYPE_p_unz64_s.getCPtr(value));
  }

  public SWIGTYPE_p_unz64_s getDummy() {
    long cPtr = xsyncmoduleJNI.EntryHandle_dummy_get(swigCPtr, this);
    // Same pattern: null for a zero address, otherwise a fresh non-owning wrapper.
    return (cPtr == 0) ? null : new SWIGTYPE_p_unz64_s(cPtr, false);
  }

  public EntryHandle() {
    // Allocates a new native struct and passes true, so this wrapper owns it and frees it on
    // delete.
    this(xsyncmoduleJNI.new_EntryHandle(), true);
  }

}
