/*
 * Content types NORMAL, EPUB and ZIP map to 0, 1 and 2 and back. swigValue reads the stored int,
 * and swigToEnum rejects any other int with IllegalArgumentException.
 */
package com.talsara.drm.xsync;

public enum enDRMContentType {
  E_DRM_CONTENT_TYPE_NORMAL,
  E_DRM_CONTENT_TYPE_EPUB,
  E_DRM_CONTENT_TYPE_ZIP;

  public final int swigValue() {
    return swigValue;
  }

  public static enDRMContentType swigToEnum(int swigValue) {
    enDRMContentType[] swigValues = enDRMContentType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enDRMContentType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enDRMContentType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enDRMContentType() {
    // The counter starts at 0 in the nested class and is shared only by this enum's constants, so
    // each enum numbers its constants on its own.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private enDRMContentType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enDRMContentType(enDRMContentType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
