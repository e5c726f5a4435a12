/*
 * Wraps a native enumerator over archive entries, normally obtained from DRMArchive.GetList with
 * ownership false. Reset, Next and GetName each forward the stored address to xsyncmoduleJNI, and
 * delete() only frees the native object when ownership is true.
 */
package com.talsara.drm.xsync;

public class DRMArchiveEnum {
	private long swigCPtr;
  	protected boolean swigCMemOwn;

  	protected DRMArchiveEnum(long cPtr, boolean cMemoryOwn) {
    	swigCMemOwn = cMemoryOwn;
    	swigCPtr = cPtr;
  	}

  	protected static long getCPtr(DRMArchiveEnum obj) {
    	return (obj == null) ? 0 : obj.swigCPtr;
  	}

  	@SuppressWarnings("deprecation")
	protected void finalize() {
    	delete();
  	}

	public synchronized void delete() {
    	if (swigCPtr != 0) {
      		if (swigCMemOwn) {
        		swigCMemOwn = false;
        		// Clearing the flag first makes a second delete() a no-op for the native object.
        		xsyncmoduleJNI.delete_DRMArchiveEnum(swigCPtr);
     		}
      		// Later calls send address 0 to the native side.
      		swigCPtr = 0;
    	}
  	}
  	
  	public void Reset() {
    	xsyncmoduleJNI.DRMArchiveEnum_Reset(swigCPtr, this);
  	}
  	
  	public boolean Next() {
    	return xsyncmoduleJNI.DRMArchiveEnum_Next(swigCPtr, this);
  	}
  	
  	public String GetName() {
    	return xsyncmoduleJNI.DRMArchiveEnum_GetName(swigCPtr, this);
  	}
}
