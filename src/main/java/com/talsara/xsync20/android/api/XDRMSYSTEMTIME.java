/*
 * Wraps a native structure of eight integer fields held at a native address, with one setter and
 * getter pair per field that forwards the address and this object to JNI. The no-argument
 * constructor allocates the structure natively and takes ownership, while the two-argument
 * constructor adopts an existing address. Only owned memory is released by delete, which finalize
 * also calls.
 */
package com.talsara.xsync20.android.api;

public class XDRMSYSTEMTIME {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	/**
	 * When cMemoryOwn is false, delete only zeroes the address, so the native memory stays with
	 * whoever supplied it.
	 */
	public XDRMSYSTEMTIME(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	/**
	 * Returns 0 for null, so callers can pass a missing wrapper to JNI as a zero native address.
	 */
	public static long getCPtr(XDRMSYSTEMTIME obj) {
		return (obj == null) ? 0L : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Synchronized so that a call from user code and one from the finalizer cannot both see
	 * ownership set and free the structure twice.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0L)
			if (swigCMemOwn) {
				swigCMemOwn = false;
				XSync20APIJNI.delete_XDRMSYSTEMTIME(swigCPtr);
			}
		swigCPtr = 0L;
	}

	public void setWYear(int value) {
		XSync20APIJNI.XDRMSYSTEMTIME_wYear_set(this.swigCPtr, this, value);
	}

	public int getWYear() {
		return XSync20APIJNI.XDRMSYSTEMTIME_wYear_get(this.swigCPtr, this);
	}

	public void setWMonth(int value) {
		XSync20APIJNI.XDRMSYSTEMTIME_wMonth_set(this.swigCPtr, this, value);
	}

	public int getWMonth() {
		return XSync20APIJNI.XDRMSYSTEMTIME_wMonth_get(this.swigCPtr, this);
	}

	public void setWDayOfWeek(int value) {
		XSync20APIJNI.XDRMSYSTEMTIME_wDayOfWeek_set(this.swigCPtr, this, value);
	}

	public int getWDayOfWeek() {
		return XSync20APIJNI.XDRMSYSTEMTIME_wDayOfWeek_get(this.swigCPtr, this);
	}

	public void setWDay(int value) {
		XSync20APIJNI.XDRMSYSTEMTIME_wDay_set(this.swigCPtr, this, value);
	}

	public int getWDay() {
		return XSync20APIJNI.XDRMSYSTEMTIME_wDay_get(this.swigCPtr, this);
	}

	public void setWHour(int value) {
		XSync20APIJNI.XDRMSYSTEMTIME_wHour_set(this.swigCPtr, this, value);
	}

	public int getWHour() {
		return XSync20APIJNI.XDRMSYSTEMTIME_wHour_get(this.swigCPtr, this);
	}

	public void setWMinute(int value) {
		XSync20APIJNI.XDRMSYSTEMTIME_wMinute_set(this.swigCPtr, this, value);
	}

	public int getWMinute() {
		return XSync20APIJNI.XDRMSYSTEMTIME_wMinute_get(this.swigCPtr, this);
	}

	public void setWSecond(int value) {
		XSync20APIJNI.XDRMSYSTEMTIME_wSecond_set(this.swigCPtr, this, value);
	}

	public int getWSecond() {
		return XSync20APIJNI.XDRMSYSTEMTIME_wSecond_get(this.swigCPtr, this);
	}

	public void setWMilliseconds(int value) {
		XSync20APIJNI.XDRMSYSTEMTIME_wMilliseconds_set(this.swigCPtr, this, value);
	}

	public int getWMilliseconds() {
		return XSync20APIJNI.XDRMSYSTEMTIME_wMilliseconds_get(this.swigCPtr, this);
	}

	public XDRMSYSTEMTIME() {
		this(XSync20APIJNI.new_XDRMSYSTEMTIME(), true);
	}
}
