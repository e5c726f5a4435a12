/*
 * Wraps a native file object and forwards each call, with its stored address and this, to
 * xsyncmoduleJNI. The constructor upcasts the address natively for the NonCopyable parent and
 * keeps the original for its own calls, while the ownership flag is inherited from the parent.
 * Enum arguments cross as ints through swigValue(), and enum results come back through swigToEnum.
 * License objects are passed both as their native address and as their wrapper.
 */
package com.talsara.drm.xsync;

public class DRMFile extends NonCopyable {
	private long swigCPtr;

	protected DRMFile(long cPtr, boolean cMemoryOwn) {
	    // The parent gets the address converted to its own type, which is not assumed to equal
	    // cPtr, so each class keeps its own copy.
	    super(xsyncmoduleJNI.DRMFile_SWIGUpcast(cPtr), cMemoryOwn);
	    swigCPtr = cPtr;
	}

	protected static long getCPtr(DRMFile obj) {
    	return (obj == null) ? 0 : obj.swigCPtr;
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
	    delete();
	}

	/**
	 * Frees through the derived type's native delete first, then calls the parent's delete(). The
	 * inherited ownership flag is already false by then.
	 */
	public synchronized void delete() {
	    if (swigCPtr != 0) {
	      	if (swigCMemOwn) {
	        	swigCMemOwn = false;
	        	xsyncmoduleJNI.delete_DRMFile(swigCPtr);
	      	}
	      	swigCPtr = 0;
	    }
	    
	    super.delete();
  	}
	
	public long Read(byte[] pBuffer) {
	    return xsyncmoduleJNI.DRMFile_Read__SWIG_0(swigCPtr, this, pBuffer);
	}
	
	/**
	 * Unlike the one-argument overload, the caller states the byte count separately from the
	 * buffer.
	 */
	public long Read(int size, byte[] pBuffer) {
	    return xsyncmoduleJNI.DRMFile_Read__SWIG_1(swigCPtr, this, size, pBuffer);
	}
	
	public long Write(byte[] pBuffer) {
	    return xsyncmoduleJNI.DRMFile_Write(swigCPtr, this, pBuffer);
	}
	
	public long Tell() {
	    return xsyncmoduleJNI.DRMFile_Tell(swigCPtr, this);
	}
	
	public long Seek(long offset) {
	    return xsyncmoduleJNI.DRMFile_Seek(swigCPtr, this, offset);
	}
	
	public long GetLength() {
	    return xsyncmoduleJNI.DRMFile_GetLength(swigCPtr, this);
	}
	
	public long GetContentsLength() {
	    return xsyncmoduleJNI.DRMFile_GetContentsLength(swigCPtr, this);
	}
	
	public int Close() {
	    return xsyncmoduleJNI.DRMFile_Close(swigCPtr, this);
	}
	
	public boolean IsDRMFile() {
	    return xsyncmoduleJNI.DRMFile_IsDRMFile(swigCPtr, this);
	}
	
	public int GetCustomData(byte[] pCustomData) {
	    return xsyncmoduleJNI.DRMFile_GetCustomData(swigCPtr, this, pCustomData);
	}
	
	public int GetCustomDataLength() {
	    return xsyncmoduleJNI.DRMFile_GetCustomDataLength(swigCPtr, this);
	}
	
	public int GetLicense(LicenseData pLicData) {
	    return xsyncmoduleJNI.DRMFile_GetLicense(swigCPtr, this, LicenseData.getCPtr(pLicData), pLicData);
	}
	
	public int InstallLicense(LicenseResult pLicResult, String pPostData) {
	    return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_0(swigCPtr, this, LicenseResult.getCPtr(pLicResult), pLicResult, pPostData);
	}
	
	public int InstallLicense(LicenseResult pLicResult) {
	    return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_1(swigCPtr, this, LicenseResult.getCPtr(pLicResult), pLicResult);
	}
	
	public int InstallLicense() {
	    return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_2(swigCPtr, this);
	}
	
	public int InstallLicense(String path, LicenseResult pLicResult, String pPostData) {
	    return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_3(swigCPtr, this, path, LicenseResult.getCPtr(pLicResult), pLicResult, pPostData);
	}
	
	public int InstallLicense(String path, LicenseResult pLicResult) {
	    return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_4(swigCPtr, this, path, LicenseResult.getCPtr(pLicResult), pLicResult);
	}
	
	public int InstallLicense(String path) {
	    return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_5(swigCPtr, this, path);
	}
	
	/**
	 * A String followed by a long selects this overload rather than the path-based
	 * InstallLicense(String).
	 */
	public int InstallLicense(String serLic, long size) {
	    return xsyncmoduleJNI.DRMFile_InstallLicense__SWIG_6(swigCPtr, this, serLic, size);
	}
	
	public String GetFilePath() {
	    return xsyncmoduleJNI.DRMFile_GetFilePath(swigCPtr, this);
	}
	
	public boolean NeedReHeader() {
	    return xsyncmoduleJNI.DRMFile_NeedReHeader(swigCPtr, this);
	}
	
	public int ReHeader(String ReHeader, String CID) {
	    return xsyncmoduleJNI.DRMFile_ReHeader(swigCPtr, this, ReHeader, CID);
	}
	
	public int GetMetaData(enMetaData eMetaData, String pMetaData) {
	    // A null eMetaData throws NullPointerException in Java before any native call, because
	    // swigValue() is called on it.
	    return xsyncmoduleJNI.DRMFile_GetMetaData(swigCPtr, this, eMetaData.swigValue(), pMetaData);
	}
	
	public boolean isOpened() {
	    return xsyncmoduleJNI.DRMFile_isOpened(swigCPtr, this);
	}
	
	public boolean isReadable() {
	    return xsyncmoduleJNI.DRMFile_isReadable(swigCPtr, this);
	}
	
	public LicenseType GetLicenseState() {
	    // The native int is mapped back to a LicenseType constant by swigToEnum.
	    return LicenseType.swigToEnum(xsyncmoduleJNI.DRMFile_GetLicenseState(swigCPtr, this));
	}

	public enXSyncVersions getDrmType() {
	    return enXSyncVersions.swigToEnum(xsyncmoduleJNI.DRMFile_getDrmType(swigCPtr, this));
	}
}
