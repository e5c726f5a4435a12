/*
 * License-acquisition markers BEGIN, END and NONE are numbered 0, 1 and 2 and converted to and
 * from ints by swigValue and swigToEnum.
 */
package com.talsara.drm.xsync;

public enum enXSyncGetLicense {
  E_GETLICENSE_BEGIN,
  E_GETLICENSE_END,
  E_GETLICENSE_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static enXSyncGetLicense swigToEnum(int swigValue) {
    enXSyncGetLicense[] swigValues = enXSyncGetLicense.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // Fallback scan, needed only when the stored values stop matching positions.
    for (enXSyncGetLicense swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enXSyncGetLicense.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enXSyncGetLicense() {
    // The post-increment gives this constant the current counter and then moves it on, so BEGIN
    // gets 0, END 1 and NONE 2.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enXSyncGetLicense(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enXSyncGetLicense(enXSyncGetLicense swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
