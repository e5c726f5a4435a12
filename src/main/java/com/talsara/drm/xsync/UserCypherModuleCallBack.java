/*
 * Four string methods, covering a device key, a time value and general strings, forward to
 * xsyncmoduleJNI along with the handle and this object. The public constructor creates the native
 * object, owns it, and then registers this Java object through director_connect.
 * swigReleaseOwnership and swigTakeOwnership switch the ownership flag and pass the change to
 * xsyncmoduleJNI.
 */
package com.talsara.drm.xsync;

public class UserCypherModuleCallBack {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected UserCypherModuleCallBack(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UserCypherModuleCallBack obj) {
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
        xsyncmoduleJNI.delete_UserCypherModuleCallBack(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means delete only zeroes the handle and skips
    // delete_UserCypherModuleCallBack.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // After this call, delete and finalize only drop the handle here.
    xsyncmoduleJNI.UserCypherModuleCallBack_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    xsyncmoduleJNI.UserCypherModuleCallBack_change_ownership(this, swigCPtr, true);
  }

  public String GetEncDeviceKey(String srcDevKey) {
    return xsyncmoduleJNI.UserCypherModuleCallBack_GetEncDeviceKey(swigCPtr, this, srcDevKey);
  }

  public String GetEncTimeValue(String srcTimeValue) {
    return xsyncmoduleJNI.UserCypherModuleCallBack_GetEncTimeValue(swigCPtr, this, srcTimeValue);
  }

  public String EncString(String srcStr) {
    return xsyncmoduleJNI.UserCypherModuleCallBack_EncString(swigCPtr, this, srcStr);
  }

  public String DecString(String srcStr) {
    return xsyncmoduleJNI.UserCypherModuleCallBack_DecString(swigCPtr, this, srcStr);
  }

  public UserCypherModuleCallBack() {
    this(xsyncmoduleJNI.new_UserCypherModuleCallBack(), true);
    // swigCMemOwn is true at this point, as set by the delegated constructor, and that value is
    // passed along.
    xsyncmoduleJNI.UserCypherModuleCallBack_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
