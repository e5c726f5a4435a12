/*
 * Maps each license outcome name to an int that it reads from xsyncmoduleJNI once, while the
 * constants are built, and converts such ints back into constants. swigToEnum first tries the int
 * as an array index and scans every constant only when that entry's stored value differs.
 */
package com.talsara.drm.xsync;

public enum LicenseType {
  LICENSE_ACQ_METHOD_NOT_CALLED(xsyncmoduleJNI.LICENSE_ACQ_METHOD_NOT_CALLED_get()),
  LICENSE_NO(xsyncmoduleJNI.LICENSE_NO_get()),
  LICENSE_EXPIRED(xsyncmoduleJNI.LICENSE_EXPIRED_get()),
  LICENSE_UNLIMITED(xsyncmoduleJNI.LICENSE_UNLIMITED_get()),
  LICENSE_TERM(xsyncmoduleJNI.LICENSE_TERM_get()),
  LICENSE_INVALID_VERSION(xsyncmoduleJNI.LICENSE_INVALID_VERSION_get()),
  LICENSE_INVALID_DOMAIN(xsyncmoduleJNI.LICENSE_INVALID_DOMAIN_get()),
  LICENSE_INVALID_UID(xsyncmoduleJNI.LICENSE_INVALID_UID_get()),
  LICENSE_INVALID_DEVICE_KEY(xsyncmoduleJNI.LICENSE_INVALID_DEVICE_KEY_get()),
  LICENSE_INVALID_TERM(xsyncmoduleJNI.LICENSE_INVALID_TERM_get()),
  LICENSE_ROLLBACK(xsyncmoduleJNI.LICENSE_ROLLBACK_get()),
  LICENSE_IS_NOT_DRM_FILE(xsyncmoduleJNI.LICENSE_IS_NOT_DRM_FILE_get()),
  LICENSE_INVALID(xsyncmoduleJNI.LICENSE_INVALID_get()),
  LICENSE_TERM_NOT_YET_STARTED(xsyncmoduleJNI.LICENSE_TERM_NOT_YET_STARTED_get());

  public final int swigValue() {
    return swigValue;
  }

  public static LicenseType swigToEnum(int swigValue) {
    LicenseType[] swigValues = LicenseType.class.getEnumConstants();
    // The shortcut is checked against the stored value. If the values were 0, 5 and 9, an input of
    // 1 would fail it, find no match in the scan, and throw.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LicenseType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Any unmatched int, including a negative one, ends here rather than returning null.
    throw new IllegalArgumentException("No enum " + LicenseType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LicenseType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private LicenseType(int swigValue) {
    this.swigValue = swigValue;
    // Leaves the counter one past this value, so a later constant without an argument would
    // continue the sequence. Every constant here passes an explicit value.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private LicenseType(LicenseType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
