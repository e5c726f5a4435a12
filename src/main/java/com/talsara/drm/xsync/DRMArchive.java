/*
 * Wraps a native archive object whose address is kept in swigCPtr, and forwards every call to a
 * static native method in xsyncmoduleJNI, passing that address together with this. Instances come
 * from the static CreateArchive factories, which return null when the native side yields a zero
 * address and mark the wrapper as not owning the native memory. CloseArchive passes an archive's
 * address back to the native side. Entries are addressed by song ID strings, and GetList hands out
 * an enumerator that is later passed to CloseList. Sizes and timestamps that may exceed a signed
 * long travel as BigInteger.
 */
package com.talsara.drm.xsync;

import java.math.BigInteger;

public class DRMArchive {
	/**
	 * Zero means there is no native object, either from the start or after delete(); each
	 * forwarding method passes this value on unchanged.
	 */
	private long swigCPtr;
	/**
	 * Only when true does delete() free the native object. Wrappers built by CreateArchive set it
	 * false.
	 */
	protected boolean swigCMemOwn;
	
	protected DRMArchive(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
  	}

  	/**
  	 * Yields 0 for a null wrapper, so CloseArchive(null) still reaches the native call with a zero
  	 * address rather than throwing.
  	 */
  	protected static long getCPtr(DRMArchive obj) {
    	return (obj == null) ? 0 : obj.swigCPtr;
  	}

  	/**
  	 * Runs delete() at collection. Because delete() zeroes the address, an explicit delete
  	 * followed by finalization frees the native object at most once.
  	 */
  	@SuppressWarnings("deprecation")
	protected void finalize() {
    	delete();
  	}

  	/**
  	 * Synchronized so that a concurrent explicit call and a finalizer cannot both pass the checks.
  	 * Ownership is cleared before the native free, so a repeat call never frees again.
  	 */
  	public synchronized void delete() {
    	if (swigCPtr != 0) {
      		if (swigCMemOwn) {
        		swigCMemOwn = false;
        		xsyncmoduleJNI.delete_DRMArchive(swigCPtr);
     		}
      		// The address is cleared even when the object was not owned, so later calls on this
      		// wrapper send 0 to the native side.
      		swigCPtr = 0;
    	}
  	}
  	
  	public int Open(String archivePath, String userID, boolean bWrite) {
    	return xsyncmoduleJNI.DRMArchive_Open__SWIG_0(swigCPtr, this, archivePath, userID, bWrite);
  	}
  	
  	public int Open(String archivePath, String userID) {
    	return xsyncmoduleJNI.DRMArchive_Open__SWIG_1(swigCPtr, this, archivePath, userID);
  	}
  	
  	public int New(String archivePath, BigInteger archiveMaxSize, String userID, BigInteger customDataMaxSize) {
    	return xsyncmoduleJNI.DRMArchive_New(swigCPtr, this, archivePath, archiveMaxSize, userID, customDataMaxSize);
  	}
  	
  	public boolean IsOpened() {
    	return xsyncmoduleJNI.DRMArchive_IsOpened(swigCPtr, this);
  	}
  	
  	public void Close() {
    	xsyncmoduleJNI.DRMArchive_Close(swigCPtr, this);
  	}
  	
  	public int Allocate(String songID, long reqSize) {
    	return xsyncmoduleJNI.DRMArchive_Allocate(swigCPtr, this, songID, reqSize);
  	}
  	
  	public BigInteger GetMaxSize() {
    	return xsyncmoduleJNI.DRMArchive_GetMaxSize(swigCPtr, this);
  	}
  	
  	public BigInteger GetTotalSize() {
    	return xsyncmoduleJNI.DRMArchive_GetTotalSize(swigCPtr, this);
  	}
  	
  	public BigInteger GetTotalAllocatedSize() {
    	return xsyncmoduleJNI.DRMArchive_GetTotalAllocatedSize(swigCPtr, this);
  	}
  	
  	public void SetMaxSize(BigInteger maxSize) {
    	xsyncmoduleJNI.DRMArchive_SetMaxSize(swigCPtr, this, maxSize);
  	}
  	
  	public boolean IsIncompleted(String songID) {
    	return xsyncmoduleJNI.DRMArchive_IsIncompleted(swigCPtr, this, songID);
  	}
  	
  	public long GetCustomMaxSize() {
    	return xsyncmoduleJNI.DRMArchive_GetCustomMaxSize(swigCPtr, this);
  	}
  	
  	public boolean Delete(String songID) {
    	return xsyncmoduleJNI.DRMArchive_Delete(swigCPtr, this, songID);
  	}
  	
  	public boolean UpdateDate(String songID) {
    	return xsyncmoduleJNI.DRMArchive_UpdateDate(swigCPtr, this, songID);
  	}
  	
  	public int Defrag() {
    	return xsyncmoduleJNI.DRMArchive_Defrag(swigCPtr, this);
  	}
  	
  	public int DefragMinimum() {
    	return xsyncmoduleJNI.DRMArchive_DefragMinimum(swigCPtr, this);
  	}
  	
  	/**
  	 * The returned enumerator is built with ownership false, so its delete() never frees it. A
  	 * zero address from the native side gives null instead of a wrapper.
  	 */
  	public DRMArchiveEnum GetList() {
    	long cPtr = xsyncmoduleJNI.DRMArchive_GetList(swigCPtr, this);
    	return (cPtr == 0) ? null : new DRMArchiveEnum(cPtr, false);
  	}
  	
  	/**
  	 * Sends both the enumerator's address and the wrapper itself. A null enumerator is sent as
  	 * address 0.
  	 */
  	public void CloseList(DRMArchiveEnum e) {
    	xsyncmoduleJNI.DRMArchive_CloseList(swigCPtr, this, DRMArchiveEnum.getCPtr(e), e);
  	}
  	
  	public boolean Exists(String songID) {
    	return xsyncmoduleJNI.DRMArchive_Exists(swigCPtr, this, songID);
  	}
  	
  	public long GetAllocatedSize(String songID) {
    	return xsyncmoduleJNI.DRMArchive_GetAllocatedSize(swigCPtr, this, songID);
  	}
  	
  	public long GetSize(String songID) {
    	return xsyncmoduleJNI.DRMArchive_GetSize(swigCPtr, this, songID);
  	}
  	
  	public BigInteger GetLastModifiedTimeStamp(String songID) {
    	return xsyncmoduleJNI.DRMArchive_GetLastModifiedTimeStamp(swigCPtr, this, songID);
  	}
  	
  	public long GetCustomDataLength(String songID) {
    	return xsyncmoduleJNI.DRMArchive_GetCustomDataLength(swigCPtr, this, songID);
  	}
  	
  	public int GetCustomData(String songID, byte[] pCustomData) {
    	return xsyncmoduleJNI.DRMArchive_GetCustomData(swigCPtr, this, songID, pCustomData);
  	}
  	
  	public int SetCustomData(String songID, byte[] pCustomData) {
    	return xsyncmoduleJNI.DRMArchive_SetCustomData(swigCPtr, this, songID, pCustomData);
  	}
  	
  	public String GetCustomDataString(String songID) {
    	return xsyncmoduleJNI.DRMArchive_GetCustomDataString(swigCPtr, this, songID);
  	}
  	
  	public int SetCustomDataString(String songID, String customData) {
    	return xsyncmoduleJNI.DRMArchive_SetCustomDataString(swigCPtr, this, songID, customData);
  	}
  	
  	/**
  	 * Example: a native result of 0 returns null, so callers must check before using the archive.
  	 * Any other address gives a non-owning wrapper.
  	 */
  	static public DRMArchive CreateArchive(String initFile) {
    	long cPtr = xsyncmoduleJNI.DRMArchive_CreateArchive__SWIG_0(initFile);
    	return (cPtr == 0) ? null : new DRMArchive(cPtr, false);
  	}
  	
  	static public DRMArchive CreateArchive() {
    	long cPtr = xsyncmoduleJNI.DRMArchive_CreateArchive__SWIG_1();
    	return (cPtr == 0) ? null : new DRMArchive(cPtr, false);
  	}
  	
  	static public void CloseArchive(DRMArchive obj) {
    	xsyncmoduleJNI.DRMArchive_CloseArchive(DRMArchive.getCPtr(obj), obj);
  	}
}
