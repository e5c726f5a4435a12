/*
 * Type-safe enum for the encryption mode whose int value XSync20API passes to native reads and
 * decryption, with E_PARTIAL_ENCRYPTED as 0 and E_ENTIRE_ENCRYPTED as 1. swigToEnum maps a native
 * int back to its constant.
 */
package com.talsara.xsync20.android.api;

public final class enXdrmEncryptMode {
  public final static enXdrmEncryptMode E_PARTIAL_ENCRYPTED = new enXdrmEncryptMode("E_PARTIAL_ENCRYPTED");
  public final static enXdrmEncryptMode E_ENTIRE_ENCRYPTED = new enXdrmEncryptMode("E_ENTIRE_ENCRYPTED");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Value 1 indexes swigValues[1] directly; a value outside 0 and 1, such as -1, finds no match in
   * the scan and throws.
   */
  public static enXdrmEncryptMode swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + enXdrmEncryptMode.class + " with value " + swigValue);
  }

  private enXdrmEncryptMode(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private enXdrmEncryptMode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private enXdrmEncryptMode(String swigName, enXdrmEncryptMode swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static enXdrmEncryptMode[] swigValues = { E_PARTIAL_ENCRYPTED, E_ENTIRE_ENCRYPTED };
  /**
   * Runs after both constants are built, so they count up from the default 0 and get 0 and 1, and
   * this line then resets the counter to 0.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
