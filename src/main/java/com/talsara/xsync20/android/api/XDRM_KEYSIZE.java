/*
 * Wraps a native structure of four short-valued size fields, which the no-argument constructor
 * allocates and owns. Instances returned by XDRM_KEYOBJ.getKeysize are built without ownership, so
 * their delete only zeroes the address and leaves the key object's storage intact.
 */
package com.talsara.xsync20.android.api;

public class XDRM_KEYSIZE {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public XDRM_KEYSIZE(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(XDRM_KEYSIZE obj) {
		return (obj == null) ? 0L : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Ownership is dropped before the native free so that a later call from the finalizer cannot
	 * free the same address again, and the address is zeroed even when nothing was owned.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0L)
			if (swigCMemOwn) {
				swigCMemOwn = false;
				XSync20APIJNI.delete_XDRM_KEYSIZE(swigCPtr);
			}
		swigCPtr = 0L;
	}

	public void setNHdrKeySize(short value) {
		XSync20APIJNI.XDRM_KEYSIZE_nHdrKeySize_set(swigCPtr, this, value);
	}

	public short getNHdrKeySize() {
		return XSync20APIJNI.XDRM_KEYSIZE_nHdrKeySize_get(swigCPtr, this);
	}

	public void setNLicKeySize(short value) {
		XSync20APIJNI.XDRM_KEYSIZE_nLicKeySize_set(swigCPtr, this, value);
	}

	public short getNLicKeySize() {
		return XSync20APIJNI.XDRM_KEYSIZE_nLicKeySize_get(swigCPtr, this);
	}

	public void setNContentKeySize(short value) {
		XSync20APIJNI.XDRM_KEYSIZE_nContentKeySize_set(swigCPtr, this, value);
	}

	public short getNContentKeySize() {
		return XSync20APIJNI.XDRM_KEYSIZE_nContentKeySize_get(swigCPtr, this);
	}

	public void setNStatusKeySize(short value) {
		XSync20APIJNI.XDRM_KEYSIZE_nStatusKeySize_set(swigCPtr, this, value);
	}

	public short getNStatusKeySize() {
		return XSync20APIJNI.XDRM_KEYSIZE_nStatusKeySize_get(swigCPtr, this);
	}

	public XDRM_KEYSIZE() {
		this(XSync20APIJNI.new_XDRM_KEYSIZE(), true);
	}
}
