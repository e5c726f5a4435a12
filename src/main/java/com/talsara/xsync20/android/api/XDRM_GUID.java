/*
 * Wraps a native identifier structure with three numeric fields and one byte-pointer field. Built
 * with the no-argument constructor, it allocates and owns that structure and frees it through
 * delete or finalization.
 */
package com.talsara.xsync20.android.api;

public class XDRM_GUID {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public XDRM_GUID(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(XDRM_GUID obj) {
		return (obj == null) ? 0L : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0L)
			if (swigCMemOwn) {
				swigCMemOwn = false;
				XSync20APIJNI.delete_XDRM_GUID(swigCPtr);
			}
		swigCPtr = 0L;
	}

	public void setData1(long value) {
		XSync20APIJNI.XDRM_GUID_Data1_set(this.swigCPtr, this, value);
	}

	public long getData1() {
		return XSync20APIJNI.XDRM_GUID_Data1_get(this.swigCPtr, this);
	}

	public void setData2(int value) {
		XSync20APIJNI.XDRM_GUID_Data2_set(this.swigCPtr, this, value);
	}

	public int getData2() {
		return XSync20APIJNI.XDRM_GUID_Data2_get(this.swigCPtr, this);
	}

	public void setData3(int value) {
		XSync20APIJNI.XDRM_GUID_Data3_set(this.swigCPtr, this, value);
	}

	public int getData3() {
		return XSync20APIJNI.XDRM_GUID_Data3_get(this.swigCPtr, this);
	}

	/**
	 * Sends the byte pointer's native address, or 0 for null, to JNI and leaves the passed
	 * wrapper's own ownership flag unchanged.
	 */
	public void setData4(SWIGTYPE_p_unsigned_char value) {
		XSync20APIJNI.XDRM_GUID_Data4_set(this.swigCPtr, this,
				SWIGTYPE_p_unsigned_char.getCPtr(value));
	}

	/**
	 * Address 0 maps to null, and any other address is wrapped with ownership off.
	 */
	public SWIGTYPE_p_unsigned_char getData4() {
		long cPtr = XSync20APIJNI.XDRM_GUID_Data4_get(this.swigCPtr, this);
		return (cPtr == 0L) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
	}

	public XDRM_GUID() {
		this(XSync20APIJNI.new_XDRM_GUID(), true);
	}
	
}
