/*
 * Gives Java access to a native context structure whose fields include handles, flags, sizes,
 * strings, byte pointers and nested key, cipher-state and zip objects. Unlike the allocating
 * wrappers, the no-argument constructor allocates nothing: it starts with address 0 and no
 * ownership, and setCptr later attaches an existing native address. Every accessor then reads that
 * address afresh on each call. Nested objects come back as new wrappers around the address JNI
 * returns. There is no finalizer, and delete never calls a native destructor.
 */
package com.talsara.xsync20.android.api;

public class XDRM_CTRL_CONTEXT {
	private long swigCPtr;
	protected boolean swigCMemOwn;

	public XDRM_CTRL_CONTEXT(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	public static long getCPtr(XDRM_CTRL_CONTEXT obj) {
		return (obj == null) ? 0L : obj.swigCPtr;
	}

	/**
	 * An owning wrapper clears its flag and then throws before the address is zeroed, so a second
	 * call finds the flag cleared and just zeroes the address. A non-owning wrapper, such as one
	 * from the no-argument constructor, only has its address zeroed.
	 */
	public synchronized void delete() {
		if (this.swigCPtr != 0L)
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				throw new UnsupportedOperationException("C++ destructor does not have public access");
			}
		this.swigCPtr = 0L;
	}

	/**
	 * Yields an unattached wrapper, so setCptr must supply a native address before any field
	 * accessor is used.
	 */
	public XDRM_CTRL_CONTEXT() {
		this(0L, false);
	}

	public long getCptr() {
		return this.swigCPtr;
	}

	/**
	 * Replaces the address without touching the ownership flag, so a wrapper from the no-argument
	 * constructor stays non-owning and its delete does not throw.
	 */
	public void setCptr(long cptr) {
		this.swigCPtr = cptr;
	}

	public void setHOpenedFile(int value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_hOpenedFile_set(this.swigCPtr, this, value);
	}

	public int getHOpenedFile() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_hOpenedFile_get(this.swigCPtr, this);
	}

	public void setBProtected(long value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_bProtected_set(this.swigCPtr, this, value);
	}

	public long getBProtected() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_bProtected_get(this.swigCPtr, this);
	}

	public void setBLicValid(long value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_bLicValid_set(this.swigCPtr, this, value);
	}

	public long getBLicValid() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_bLicValid_get(this.swigCPtr, this);
	}

	public void setDwXDRMHdrSize(long value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_dwXDRMHdrSize_set(this.swigCPtr, this, value);
	}

	public long getDwXDRMHdrSize() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_dwXDRMHdrSize_get(this.swigCPtr, this);
	}

	public void setDwXDRMLicSize(long value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_dwXDRMLicSize_set(this.swigCPtr, this, value);
	}

	public long getDwXDRMLicSize() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_dwXDRMLicSize_get(this.swigCPtr, this);
	}

	public void setDwHdrOffset(long value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_dwHdrOffset_set(this.swigCPtr, this, value);
	}

	public long getDwHdrOffset() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_dwHdrOffset_get(this.swigCPtr, this);
	}

	public void setM_pcMeta(String value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pcMeta_set(this.swigCPtr, this, value);
	}

	public String getM_pcMeta() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pcMeta_get(this.swigCPtr, this);
	}

	public void setM_pcLicense(String value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pcLicense_set(this.swigCPtr, this, value);
	}

	public String getM_pcLicense() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pcLicense_get(this.swigCPtr, this);
	}

	public void setM_nMetaLen(int value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_m_nMetaLen_set(this.swigCPtr, this, value);
	}

	public int getM_nMetaLen() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_m_nMetaLen_get(this.swigCPtr, this);
	}

	public void setM_nLicLen(int value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_m_nLicLen_set(this.swigCPtr, this, value);
	}

	public int getM_nLicLen() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_m_nLicLen_get(this.swigCPtr, this);
	}

	public void setBDecryptInited(long value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_bDecryptInited_set(this.swigCPtr, this, value);
	}

	public long getBDecryptInited() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_bDecryptInited_get(this.swigCPtr, this);
	}

	public void setStrDomainName(SWIGTYPE_p_unsigned_char value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_strDomainName_set(this.swigCPtr, this,
				SWIGTYPE_p_unsigned_char.getCPtr(value));
	}

	/**
	 * A zero native pointer becomes Java null, and any other pointer is wrapped with ownership
	 * off.
	 */
	public SWIGTYPE_p_unsigned_char getStrDomainName() {
		long cPtr = XSync20APIJNI.XDRM_CTRL_CONTEXT_strDomainName_get(this.swigCPtr, this);
		return (cPtr == 0L) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
	}

	public void setM_lFileSize(int value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_m_lFileSize_set(this.swigCPtr, this, value);
	}

	public int getM_lFileSize() {
		return XSync20APIJNI.XDRM_CTRL_CONTEXT_m_lFileSize_get(this.swigCPtr, this);
	}

	/**
	 * A null argument reaches JNI as address 0 through getCPtr.
	 */
	public void setM_pKeyObj(XDRM_KEYOBJ value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pKeyObj_set(this.swigCPtr, this, XDRM_KEYOBJ.getCPtr(value));
	}

	public XDRM_KEYOBJ  getM_pKeyObj() {
		long cPtr = XSync20APIJNI.XDRM_CTRL_CONTEXT_m_pKeyObj_get(this.swigCPtr, this);

		return (cPtr == 0L) ? null : new XDRM_KEYOBJ(cPtr, false);
	}

	/**
	 * Passes both the nested object's native address (0 when null) and the Java wrapper itself to
	 * JNI.
	 */
	public void setM_rc4State(XDRM_RC4_STATE value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_m_rc4State_set(this.swigCPtr, this, XDRM_RC4_STATE.getCPtr(value),
				value);
	}

	public XDRM_RC4_STATE getM_rc4State() {
		long cPtr = XSync20APIJNI.XDRM_CTRL_CONTEXT_m_rc4State_get(this.swigCPtr, this);
		return (cPtr == 0L) ? null : new XDRM_RC4_STATE(cPtr, false);
	}

	public void setZipFile(SWIGTYPE_p_unz64_s value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_zipFile_set(this.swigCPtr, this,
				SWIGTYPE_p_unz64_s.getCPtr(value));
	}

	public SWIGTYPE_p_unz64_s getZipFile() {
		long cPtr = XSync20APIJNI.XDRM_CTRL_CONTEXT_zipFile_get(this.swigCPtr, this);
		return new SWIGTYPE_p_unz64_s(cPtr, true);
	}

	public void setPZipFile(SWIGTYPE_p_unz64_s value) {
		XSync20APIJNI.XDRM_CTRL_CONTEXT_pZipFile_set(this.swigCPtr, this,
				SWIGTYPE_p_unz64_s.getCPtr(value));
	}

	/**
	 * Address 0 maps to null, and any other address is wrapped with ownership off.
	 */
	public SWIGTYPE_p_unz64_s getPZipFile() {
		long cPtr = XSync20APIJNI.XDRM_CTRL_CONTEXT_pZipFile_get(this.swigCPtr, this);
		return (cPtr == 0L) ? null : new SWIGTYPE_p_unz64_s(cPtr, false);
	}
}
