/*
 * Decrypt modes partial, entire and none are numbered 0, 1 and 2. Conversion from an int tries the
 * array index first and scans only when that entry's stored value differs.
 */
package com.talsara.drm.xsync;

public enum enXSyncDecryptMode {
  E_PARTIAL_DECRPTED,
  E_ENTIRE_DECRYPTED,
  E_DECRYPTED_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static enXSyncDecryptMode swigToEnum(int swigValue) {
    enXSyncDecryptMode[] swigValues = enXSyncDecryptMode.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enXSyncDecryptMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Reached when no constant holds the value, for example 3 or -1. The message includes the
    // class and the value.
    throw new IllegalArgumentException("No enum " + enXSyncDecryptMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enXSyncDecryptMode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enXSyncDecryptMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enXSyncDecryptMode(enXSyncDecryptMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
