package com.talsara.xsync20.android.api;

/**
 * Type-safe enum for a run mode, with E_ENCRYPT_MODE numbered 0 and E_DECRYPT_MODE numbered 1 in
 * declaration order. swigValue gives the int, and swigToEnum maps an int back to its constant.
 */
public final class enXdrmRunMode {
  public final static enXdrmRunMode E_ENCRYPT_MODE = new enXdrmRunMode("E_ENCRYPT_MODE");
  public final static enXdrmRunMode E_DECRYPT_MODE = new enXdrmRunMode("E_DECRYPT_MODE");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * An int equal to its array position, such as 0, returns directly; any other value is searched
   * for and, if it is not found, throws IllegalArgumentException.
   */
  public static enXdrmRunMode swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + enXdrmRunMode.class + " with value " + swigValue);
  }

  private enXdrmRunMode(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private enXdrmRunMode(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private enXdrmRunMode(String swigName, enXdrmRunMode swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static enXdrmRunMode[] swigValues = { E_ENCRYPT_MODE, E_DECRYPT_MODE };
  /**
   * Initialized only after the constants, which counted up from the default 0; this assignment
   * then resets the counter to 0.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
