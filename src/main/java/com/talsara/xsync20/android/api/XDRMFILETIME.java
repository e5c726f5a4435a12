/*
 * Wraps a native structure with two numeric fields, reached through a raw native address, and each
 * getter and setter forwards that address and this wrapper to a JNI call. The no-argument
 * constructor allocates a fresh native instance that this object owns and frees on delete or
 * finalization.
 */
package com.talsara.xsync20.android.api;

public class XDRMFILETIME {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public XDRMFILETIME(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(XDRMFILETIME obj) {
		return (obj == null) ? 0L : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * The ownership flag is cleared before the native free and the address is zeroed afterwards,
	 * so a repeat call, such as finalize after an explicit delete, does nothing.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0L)
			if (swigCMemOwn) {
				swigCMemOwn = false;
				XSync20APIJNI.delete_XDRMFILETIME(swigCPtr);
			}
		swigCPtr = 0L;
	}

	public void setDwLowDateTime(long value) {
		XSync20APIJNI.XDRMFILETIME_dwLowDateTime_set(this.swigCPtr, this, value);
	}

	public long getDwLowDateTime() {
		return XSync20APIJNI.XDRMFILETIME_dwLowDateTime_get(this.swigCPtr, this);
	}

	public void setDwHighDateTime(long value) {
		XSync20APIJNI.XDRMFILETIME_dwHighDateTime_set(this.swigCPtr, this, value);
	}

	public long getDwHighDateTime() {
		return XSync20APIJNI.XDRMFILETIME_dwHighDateTime_get(this.swigCPtr, this);
	}

	public XDRMFILETIME() {
		this(XSync20APIJNI.new_XDRMFILETIME(), true);
	}
}
