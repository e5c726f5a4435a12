/*
 * Exposes the fields of a native key object: a flag, a nested key-size structure, a seed with its
 * size, and four byte pointers. As with the control context, the no-argument constructor attaches
 * nothing and setCptr supplies the native address. There is no finalizer, and delete never calls a
 * native destructor. Nested values are returned as fresh wrappers created with ownership off.
 */
package com.talsara.xsync20.android.api;

public class XDRM_KEYOBJ {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public XDRM_KEYOBJ(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	public static long getCPtr(XDRM_KEYOBJ obj) {
		return (obj == null) ? 0L : obj.swigCPtr;
	}

	/**
	 * An owning wrapper clears its flag and throws, which leaves the address set. A later call, or
	 * any call on a non-owning wrapper, only zeroes the address.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0L) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				throw new UnsupportedOperationException("C++ destructor does not have public access");
			}
			swigCPtr = 0L;
		}
	}

	public XDRM_KEYOBJ() {
		this(0L, false);
	}

	public long getCptr() {
		return swigCPtr;
	}

	/**
	 * Leaves ownership unchanged, so a wrapper from the no-argument constructor stays non-owning
	 * after being attached.
	 */
	public void setCptr(long cptr) {
		swigCPtr = cptr;
	}

	public void setFKeyInited(long value) {
		XSync20APIJNI.XDRM_KEYOBJ_fKeyInited_set(swigCPtr, this, value);
	}

	public long getFKeyInited() {
		return XSync20APIJNI.XDRM_KEYOBJ_fKeyInited_get(swigCPtr, this);
	}

	/**
	 * The key-size object goes to JNI both as its native address (0 when null) and as the Java
	 * wrapper.
	 */
	public void setKeysize(XDRM_KEYSIZE value) {
		XSync20APIJNI.XDRM_KEYOBJ_keysize_set(swigCPtr, this, XDRM_KEYSIZE.getCPtr(value),
				value);
	}

	/**
	 * The returned wrapper does not own the nested structure, so calling delete on it only zeroes
	 * its address.
	 */
	public XDRM_KEYSIZE getKeysize() {
		long cPtr = XSync20APIJNI.XDRM_KEYOBJ_keysize_get(swigCPtr, this);
		return (cPtr == 0L) ? null : new XDRM_KEYSIZE(cPtr, false);
	}

	public void setNSeedSize(long value) {
		XSync20APIJNI.XDRM_KEYOBJ_nSeedSize_set(swigCPtr, this, value);
	}

	public long getNSeedSize() {
		return XSync20APIJNI.XDRM_KEYOBJ_nSeedSize_get(swigCPtr, this);
	}

	public void setLpSeed(String value) {
		XSync20APIJNI.XDRM_KEYOBJ_lpSeed_set(swigCPtr, this, value);
	}

	public String getLpSeed() {
		return XSync20APIJNI.XDRM_KEYOBJ_lpSeed_get(swigCPtr, this);
	}

	public void setCEK_Hdr(SWIGTYPE_p_unsigned_char value) {
		XSync20APIJNI.XDRM_KEYOBJ_CEK_Hdr_set(swigCPtr, this,
				SWIGTYPE_p_unsigned_char.getCPtr(value));
	}

	/**
	 * Each of these byte-pointer getters maps address 0 to null and otherwise wraps the address
	 * with ownership off.
	 */
	public SWIGTYPE_p_unsigned_char getCEK_Hdr() {
		long cPtr = XSync20APIJNI.XDRM_KEYOBJ_CEK_Hdr_get(swigCPtr, this);
		return (cPtr == 0L) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
	}

	public void setCEK_Lic(SWIGTYPE_p_unsigned_char value) {
		XSync20APIJNI.XDRM_KEYOBJ_CEK_Lic_set(swigCPtr, this,
				SWIGTYPE_p_unsigned_char.getCPtr(value));
	}

	public SWIGTYPE_p_unsigned_char getCEK_Lic() {
		long cPtr = XSync20APIJNI.XDRM_KEYOBJ_CEK_Lic_get(this.swigCPtr, this);
		return (cPtr == 0L) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
	}

	public void setCEK_Content(SWIGTYPE_p_unsigned_char value) {
		XSync20APIJNI.XDRM_KEYOBJ_CEK_Content_set(swigCPtr, this,
				SWIGTYPE_p_unsigned_char.getCPtr(value));
	}

	public SWIGTYPE_p_unsigned_char getCEK_Content() {
		long cPtr = XSync20APIJNI.XDRM_KEYOBJ_CEK_Content_get(swigCPtr, this);
		return (cPtr == 0L) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
	}

	public void setCEK_Status(SWIGTYPE_p_unsigned_char value) {
		XSync20APIJNI.XDRM_KEYOBJ_CEK_Status_set(swigCPtr, this,
				SWIGTYPE_p_unsigned_char.getCPtr(value));
	}

	public SWIGTYPE_p_unsigned_char getCEK_Status() {
		long cPtr = XSync20APIJNI.XDRM_KEYOBJ_CEK_Status_get(swigCPtr, this);
		return (cPtr == 0L) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
	}
}
