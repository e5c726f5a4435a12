/*
 * Wraps a native time record with year, month, day, hour, minute and second fields. Each field is
 * read or written by passing the handle and this object to xsyncmoduleJNI. A record made with the
 * public constructor is owned, so delete or finalization hands the handle to delete_Time, and the
 * handle is 0 afterwards.
 */
package com.talsara.drm.xsync;

public class Time {
  private long swigCPtr;
  /**
   * True while this wrapper is responsible for the record. It is cleared before the delete call,
   * so that call runs at most once.
   */
  protected boolean swigCMemOwn;

  protected Time(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Time obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // A zero handle means already deleted or never set, so repeat calls do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        xsyncmoduleJNI.delete_Time(swigCPtr);
      }
      // The handle is cleared even when it is not owned, so a non-owning wrapper also stops
      // referring to the record.
      swigCPtr = 0;
    }
  }

  public void setYear(int value) {
    xsyncmoduleJNI.Time_year_set(swigCPtr, this, value);
  }

  public int getYear() {
    return xsyncmoduleJNI.Time_year_get(swigCPtr, this);
  }

  public void setMonth(int value) {
    xsyncmoduleJNI.Time_month_set(swigCPtr, this, value);
  }

  public int getMonth() {
    return xsyncmoduleJNI.Time_month_get(swigCPtr, this);
  }

  public void setDay(int value) {
    xsyncmoduleJNI.Time_day_set(swigCPtr, this, value);
  }

  public int getDay() {
    return xsyncmoduleJNI.Time_day_get(swigCPtr, this);
  }

  public void setHour(int value) {
    xsyncmoduleJNI.Time_hour_set(swigCPtr, this, value);
  }

  public int getHour() {
    return xsyncmoduleJNI.Time_hour_get(swigCPtr, this);
  }

  public void setMinute(int value) {
    xsyncmoduleJNI.Time_minute_set(swigCPtr, this, value);
  }

  public int getMinute() {
    return xsyncmoduleJNI.Time_minute_get(swigCPtr, this);
  }

  public void setSec(int value) {
    xsyncmoduleJNI.Time_sec_set(swigCPtr, this, value);
  }

  public int getSec() {
    return xsyncmoduleJNI.Time_sec_get(swigCPtr, this);
  }

  public Time() {
    this(xsyncmoduleJNI.new_Time(), true);
  }

}
