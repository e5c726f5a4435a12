/*
 * A two-state enum. Running gets 0 and Stopped gets 1 from declaration order, through the shared
 * counter in SwigNext. swigValue and swigToEnum convert between constant and int.
 */
package com.talsara.drm.xsync;

public enum State {
  Running,
  Stopped;

  public final int swigValue() {
    return swigValue;
  }

  public static State swigToEnum(int swigValue) {
    State[] swigValues = State.class.getEnumConstants();
    // Because the values match positions, any in-range int returns here without the scan.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (State swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Values such as 2 or -1 reach this exception.
    throw new IllegalArgumentException("No enum " + State.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private State() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private State(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private State(State swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
