/*
 * Wraps a native RC4 state struct as a Java object that holds its native address and an ownership
 * flag. Each getter and setter passes that address, plus the object itself, to a matching
 * XSync20APIJNI call, and delete releases the native struct at most once.
 */
package com.talsara.xsync20.android.api;

public class XDRM_RC4_STATE {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public XDRM_RC4_STATE(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(XDRM_RC4_STATE obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native free and the address is zeroed afterwards, so a second
   * delete or the later finalize frees nothing again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        XSync20APIJNI.delete_XDRM_RC4_STATE(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setState(SWIGTYPE_p_unsigned_char value) {
    XSync20APIJNI.XDRM_RC4_STATE_State_set(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(value));
  }

  public SWIGTYPE_p_unsigned_char getState() {
    long cPtr = XSync20APIJNI.XDRM_RC4_STATE_State_get(swigCPtr, this);
    // The wrapper is built with ownership false, so it does not own the returned buffer.
    return (cPtr == 0) ? null : new SWIGTYPE_p_unsigned_char(cPtr, false);
  }

  public void setI(short value) {
    XSync20APIJNI.XDRM_RC4_STATE_i_set(swigCPtr, this, value);
  }

  public short getI() {
    return XSync20APIJNI.XDRM_RC4_STATE_i_get(swigCPtr, this);
  }

  public void setJ(short value) {
    XSync20APIJNI.XDRM_RC4_STATE_j_set(swigCPtr, this, value);
  }

  public short getJ() {
    return XSync20APIJNI.XDRM_RC4_STATE_j_get(swigCPtr, this);
  }

  public XDRM_RC4_STATE() {
    this(XSync20APIJNI.new_XDRM_RC4_STATE(), true);
  }

}
