/*
 * Domain options APPEND, SET and RESET carry the ints 0, 1 and 2. swigValue exposes these ints,
 * and swigToEnum turns them back into constants.
 */
package com.talsara.drm.xsync;

public enum enDomainOpt {
  E_DOMAIN_APPEND,
  E_DOMAIN_SET,
  E_DOMAIN_RESET;

  public final int swigValue() {
    return swigValue;
  }

  public static enDomainOpt swigToEnum(int swigValue) {
    enDomainOpt[] swigValues = enDomainOpt.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (enDomainOpt swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + enDomainOpt.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private enDomainOpt() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * This constructor would reset the counter so that following constants continue from
   * swigValue+1. None of these constants uses it.
   */
  @SuppressWarnings("unused")
  private enDomainOpt(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private enDomainOpt(enDomainOpt swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
