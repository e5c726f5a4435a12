/*
 * Version markers E_XSYNCV20_0, E_XSYNCV25_0 and E_XSYNCV_NONE take the ints 0, 1 and 2 from
 * declaration order.
 */
package com.talsara.drm.xsync;

public enum enXSyncVersions {
  /**
   * Reordering or inserting constants shifts the ints of every constant after them.
   */
  E_XSYNCV20_0,
  E_XSYNCV25_0,
  E_XSYNCV_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static enXSyncVersions swigToEnum(int swigValue) {
    // getEnumConstants returns the constants in declaration order, so index i holds the constant
    // whose value is i.
    enXSyncVersions[] swigValues = enXSyncVersions.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enXSyncVersions swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enXSyncVersions.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enXSyncVersions() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enXSyncVersions(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enXSyncVersions(enXSyncVersions swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
