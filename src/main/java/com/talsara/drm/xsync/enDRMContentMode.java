/*
 * Three content modes numbered 0, 1 and 2 in declaration order. Each constant uses the no-argument
 * constructor, which takes the value of SwigNext.next and advances it.
 */
package com.talsara.drm.xsync;

public enum enDRMContentMode {
  E_DRM_CONTENT_MODE_READ,
  E_DRM_CONTENT_MODE_WRITE,
  E_DRM_CONTENT_MODE_BOTH;

  public final int swigValue() {
    return swigValue;
  }

  public static enDRMContentMode swigToEnum(int swigValue) {
    enDRMContentMode[] swigValues = enDRMContentMode.class.getEnumConstants();
    // With values equal to positions, an input of 2 returns E_DRM_CONTENT_MODE_BOTH here. An input
    // of 3 fails this test, finds no match in the scan, and throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enDRMContentMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enDRMContentMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enDRMContentMode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enDRMContentMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enDRMContentMode(enDRMContentMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
