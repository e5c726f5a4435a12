/*
 * Four metadata keys, domain, CID, LAURL and creation time, numbered 0 to 3 by declaration order.
 */
package com.talsara.drm.xsync;

public enum enMetaData {
  E_DRM_META_DOMAIN,
  E_DRM_META_CID,
  E_DRM_META_LAURL,
  E_DRM_META_CREATION_TIME;

  public final int swigValue() {
    return swigValue;
  }

  public static enMetaData swigToEnum(int swigValue) {
    enMetaData[] swigValues = enMetaData.class.getEnumConstants();
    // For an input of 3 the shortcut returns E_DRM_META_CREATION_TIME. A negative input skips
    // straight to the scan and then the exception.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enMetaData swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enMetaData.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enMetaData() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enMetaData(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  /**
   * Copying another constant's value would give two constants the same int, in which case the scan
   * returns the first declared.
   */
  @SuppressWarnings("unused")
  private enMetaData(enMetaData swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
