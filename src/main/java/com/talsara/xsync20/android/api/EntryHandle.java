/*
 * Java-side handle on a native entry record whose address is kept in swigCPtr. Every accessor
 * passes that address and the handle itself to XSync20APIJNI. No field value is cached in Java, so
 * each getter reads the record afresh. swigCMemOwn decides whether delete(), which finalize() also
 * calls, releases the record through delete_EntryHandle. The no-argument constructor creates an
 * owned record, while the two-argument one wraps an address owned elsewhere. Pointer-typed fields
 * come back as non-owning holder objects, and null stands for address 0 in both directions.
 */
package com.talsara.xsync20.android.api;

public class EntryHandle {
  /**
   * Address of the native record; it is 0 once delete() has run, and any accessor called after
   * that passes 0.
   */
  private long swigCPtr;
  /**
   * True only while this handle must release the record; it is cleared before the release call so
   * the release happens at most once.
   */
  protected boolean swigCMemOwn;
  
  /**
   * Wraps an existing address as given; with cMemoryOwn false, delete() only zeroes the address
   * and never releases the record.
   */
  public EntryHandle(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Gives the raw address for passing to XSync20APIJNI, with 0 for a null handle so callers need
   * no null check.
   */
  public static long getCPtr(EntryHandle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Releases an owned record when the handle is collected; after an explicit delete() the address
   * is already 0, so this does nothing.
   */
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so that a call from finalize() and one from user code cannot both see a non-zero
   * owned address. Example: after new EntryHandle(), delete() frees the record and zeroes
   * swigCPtr; a second delete() finds 0 and returns.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        XSync20APIJNI.delete_EntryHandle(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public void setReadInfo(SWIGTYPE_p_file_in_zip64_read_info_s value) {
    // A null value is sent as address 0 through getCPtr.
    XSync20APIJNI.EntryHandle_readInfo_set(swigCPtr, this, SWIGTYPE_p_file_in_zip64_read_info_s.getCPtr(value));
  }
  
  public SWIGTYPE_p_file_in_zip64_read_info_s getReadInfo() {
    // The returned holder does not own the address, and 0 maps to null rather than to an empty
    // holder.
    long cPtr = XSync20APIJNI.EntryHandle_readInfo_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_file_in_zip64_read_info_s(cPtr, false);
  }
  
  public void setOffsetOnEntireFile(int value) {
    XSync20APIJNI.EntryHandle_offsetOnEntireFile_set(swigCPtr, this, value);
  }
  
  public int getOffsetOnEntireFile() {
    return XSync20APIJNI.EntryHandle_offsetOnEntireFile_get(swigCPtr, this);
  }
  
  public void setIdx(int value) {
    XSync20APIJNI.EntryHandle_idx_set(swigCPtr, this, value);
  }
  
  public int getIdx() {
    return XSync20APIJNI.EntryHandle_idx_get(swigCPtr, this);
  }
  
  public void setCrrPos(int value) {
    XSync20APIJNI.EntryHandle_crrPos_set(swigCPtr, this, value);
  }
  
  public int getCrrPos() {
    return XSync20APIJNI.EntryHandle_crrPos_get(swigCPtr, this);
  }
  
  public void setPrePos(int value) {
    XSync20APIJNI.EntryHandle_prePos_set(swigCPtr, this, value);
  }
  
  public int getPrePos() {
    return XSync20APIJNI.EntryHandle_prePos_get(swigCPtr, this);
  }
  
  public void setCompSize(int value) {
    XSync20APIJNI.EntryHandle_compSize_set(swigCPtr, this, value);
  }
  
  public int getCompSize() {
    return XSync20APIJNI.EntryHandle_compSize_get(swigCPtr, this);
  }
  
  public void setUncompSize(int value) {
    XSync20APIJNI.EntryHandle_uncompSize_set(swigCPtr, this, value);
  }
  
  public int getUncompSize() {
    return XSync20APIJNI.EntryHandle_uncompSize_get(swigCPtr, this);
  }
  
  public void setEndPos(int value) {
    XSync20APIJNI.EntryHandle_endPos_set(swigCPtr, this, value);
  }
  
  public int getEndPos() {
    return XSync20APIJNI.EntryHandle_endPos_get(swigCPtr, this);
  }
  
  public void setEndOffsetOnEntireFile(int value) {
    XSync20APIJNI.EntryHandle_endOffsetOnEntireFile_set(swigCPtr, this, value);
  }
  
  public int getEndOffsetOnEntireFile() {
    return XSync20APIJNI.EntryHandle_endOffsetOnEntireFile_get(swigCPtr, this);
  }
  
  public void setFlag(int value) {
    XSync20APIJNI.EntryHandle_flag_set(swigCPtr, this, value);
  }
  
  public int getFlag() {
    return XSync20APIJNI.EntryHandle_flag_get(swigCPtr, this);
  }
  
  public void setCompression_method(int value) {
    XSync20APIJNI.EntryHandle_compression_method_set(swigCPtr, this, value);
  }
  
  public int getCompression_method() {
    return XSync20APIJNI.EntryHandle_compression_method_get(swigCPtr, this);
  }
  
  public void setDosDate(int value) {
    XSync20APIJNI.EntryHandle_dosDate_set(swigCPtr, this, value);
  }
  
  public int getDosDate() {
    return XSync20APIJNI.EntryHandle_dosDate_get(swigCPtr, this);
  }
  
  public void setCrc(int value) {
    XSync20APIJNI.EntryHandle_crc_set(swigCPtr, this, value);
  }
  
  public int getCrc() {
    return XSync20APIJNI.EntryHandle_crc_get(swigCPtr, this);
  }
  
  public void setInternal_fa(int value) {
    XSync20APIJNI.EntryHandle_internal_fa_set(swigCPtr, this, value);
  }
  
  public int getInternal_fa() {
    return XSync20APIJNI.EntryHandle_internal_fa_get(swigCPtr, this);
  }
  
  public void setExternal_fa(int value) {
    XSync20APIJNI.EntryHandle_external_fa_set(swigCPtr, this, value);
  }
  
  public int getExternal_fa() {
    return XSync20APIJNI.EntryHandle_external_fa_get(swigCPtr, this);
  }
  
  public void setIsDir(int value) {
    XSync20APIJNI.EntryHandle_isDir_set(swigCPtr, this, value);
  }
  
  public int getIsDir() {
    return XSync20APIJNI.EntryHandle_isDir_get(swigCPtr, this);
  }
  
  public void setIsAbleToRandomAccess(int value) {
    XSync20APIJNI.EntryHandle_isAbleToRandomAccess_set(swigCPtr, this, value);
  }
  
  public int getIsAbleToRandomAccess() {
    return XSync20APIJNI.EntryHandle_isAbleToRandomAccess_get(swigCPtr, this);
  }
  
  public void setDidRandomAccess(int value) {
    XSync20APIJNI.EntryHandle_didRandomAccess_set(swigCPtr, this, value);
  }
  
  public int getDidRandomAccess() {
    return XSync20APIJNI.EntryHandle_didRandomAccess_get(swigCPtr, this);
  }
  
  public void setName(String value) {
    XSync20APIJNI.EntryHandle_name_set(swigCPtr, this, value);
  }
  
  public String getName() {
    return XSync20APIJNI.EntryHandle_name_get(swigCPtr, this);
  }
  
  public void setIndex(SWIGTYPE_p_accessPoint value) {
    XSync20APIJNI.EntryHandle_index_set(swigCPtr, this, SWIGTYPE_p_accessPoint.getCPtr(value));
  }
  
  public SWIGTYPE_p_accessPoint getIndex() {
    // Same mapping as getReadInfo: 0 becomes null, and any other address becomes a non-owning
    // SWIGTYPE_p_accessPoint.
    long cPtr = XSync20APIJNI.EntryHandle_index_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_accessPoint(cPtr, false);
  }
  
  public EntryHandle() {
    // Asks XSync20APIJNI for a new record and marks it owned, so delete() or finalize() releases
    // it.
    this(XSync20APIJNI.new_EntryHandle(), true);
  }
  
}
