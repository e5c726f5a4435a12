/*
 * Wraps a native structure holding a single byte-pointer field, which it exposes as a raw pointer
 * wrapper rather than a Java array. The no-argument constructor allocates the structure and owns
 * it until delete or finalization frees it.
 */
package com.talsara.xsync20.android.api;

public class XDRM_ID {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public XDRM_ID(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(XDRM_ID obj) {
		return (obj == null) ? 0L : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0L)
			if (swigCMemOwn) {
				swigCMemOwn = false;
				XSync20APIJNI.delete_XDRM_ID(swigCPtr);
			}
		swigCPtr = 0L;
	}

	public void setRgb(SWIGTYPE_p_unsigned_char value) {
		XSync20APIJNI.XDRM_ID_rgb_set(this.swigCPtr, this,
				SWIGTYPE_p_unsigned_char.getCPtr(value));
	}

	/**
	 * Address 0 comes back as null rather than as a wrapper around a zero pointer.
	 */
	public SWIGTYPE_p_unsigned_char getRgb() {
		long cPtr = XSync20APIJNI.XDRM_ID_rgb_get(this.swigCPtr, this);
		return (cPtr == 0L) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
	}

	public XDRM_ID() {
		this(XSync20APIJNI.new_XDRM_ID(), true);
	}
}
