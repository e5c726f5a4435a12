/*
 * Exposes a native license record through read-only getters, each reading one field by handle, so
 * Java code can only read what the native side filled in. The public constructor allocates and
 * owns a fresh record, which delete or finalize frees once. The protected constructor wraps an
 * existing address with the given ownership.
 */
package com.talsara.drm.xsync;

public class LicenseData {
  protected boolean swigCMemOwn;
  /**
   * Address of the native record; zero after delete, after which the getters pass zero to the
   * native side.
   */
  private long swigCPtr;

  protected LicenseData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LicenseData obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Only the first delete does any work; ownership is cleared before the free, so the record is
    // never freed twice.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_LicenseData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LicenseType getLicenseType() {
    // The stored int is converted with LicenseType.swigToEnum instead of being returned raw.
    return LicenseType.swigToEnum(xsyncmoduleJNI.LicenseData_LicenseType_get(swigCPtr, this));
  }

  public boolean getReadable() {
    return xsyncmoduleJNI.LicenseData_Readable_get(swigCPtr, this);
  }

  public boolean getEncrypted() {
    return xsyncmoduleJNI.LicenseData_Encrypted_get(swigCPtr, this);
  }

  public String getLID() {
    return xsyncmoduleJNI.LicenseData_LID_get(swigCPtr, this);
  }

  public String getStartDate() {
    // Dates come back as strings exactly as the native record holds them; nothing here parses them
    // into date types.
    return xsyncmoduleJNI.LicenseData_StartDate_get(swigCPtr, this);
  }

  public String getEndDate() {
    return xsyncmoduleJNI.LicenseData_EndDate_get(swigCPtr, this);
  }

  public String getCreation() {
    return xsyncmoduleJNI.LicenseData_Creation_get(swigCPtr, this);
  }

  public String getLastModified() {
    return xsyncmoduleJNI.LicenseData_LastModified_get(swigCPtr, this);
  }

  public String getTitle() {
    return xsyncmoduleJNI.LicenseData_Title_get(swigCPtr, this);
  }

  public String getArtistURL() {
    return xsyncmoduleJNI.LicenseData_ArtistURL_get(swigCPtr, this);
  }

  public String getPublisher() {
    return xsyncmoduleJNI.LicenseData_Publisher_get(swigCPtr, this);
  }

  public String getDescription() {
    return xsyncmoduleJNI.LicenseData_Description_get(swigCPtr, this);
  }

  public String getRelease() {
    return xsyncmoduleJNI.LicenseData_Release_get(swigCPtr, this);
  }

  public String getVersion() {
    return xsyncmoduleJNI.LicenseData_Version_get(swigCPtr, this);
  }

  public String getDomain() {
    return xsyncmoduleJNI.LicenseData_Domain_get(swigCPtr, this);
  }

  public String getCID() {
    return xsyncmoduleJNI.LicenseData_CID_get(swigCPtr, this);
  }

  public String getLAURL() {
    return xsyncmoduleJNI.LicenseData_LAURL_get(swigCPtr, this);
  }

  public String getUID() {
    return xsyncmoduleJNI.LicenseData_UID_get(swigCPtr, this);
  }

  public String getDeviceKey() {
    return xsyncmoduleJNI.LicenseData_DeviceKey_get(swigCPtr, this);
  }

  public int getCount() {
    return xsyncmoduleJNI.LicenseData_Count_get(swigCPtr, this);
  }

  public LicenseData() {
    // Allocates a new native record and passes true, so this wrapper frees it on delete.
    this(xsyncmoduleJNI.new_LicenseData(), true);
  }

}
