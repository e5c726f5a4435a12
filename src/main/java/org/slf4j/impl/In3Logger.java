/*
 * Adds a per-tag minimum level on top of AndroidLogger. Each In3Logger keeps a level from VERBOSE
 * 0 to ERROR 4. It passes a log call or an isXEnabled query on to AndroidLogger only when its
 * level is at or below that method's level, so both kinds of check agree. setupIn3Loggers fills
 * the given tag-to-logger map, here only for "EpubXhtmlView", replacing any logger already
 * registered under that tag.
 */
package org.slf4j.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class In3Logger extends AndroidLogger {

  public static final short VERBOSE = 0;
  public static final short DEBUG   = 1;
  public static final short INFO    = 2;
  public static final short WARN    = 3;
  public static final short ERROR   = 4;

  /**
   * The default is overwritten by the constructor; it is the lowest level that still gets through.
   */
  private short level = VERBOSE;

  /**
   * Package-private, so instances come from this package, as in setupIn3Loggers.
   */
  In3Logger(String tag, short level) {
    super(tag);
    this.level = level;
  }

  static void setupIn3Loggers(Map<String, AndroidLogger> mLoggers) {
    Map<String, Short> levelMap = new HashMap<String, Short>();

    // Example: at ERROR 4, debug is dropped because 4 <= 1 is false, while error passes because 4
    // <= 4. Tags not listed here keep whatever logger the map already holds.
    levelMap.put("EpubXhtmlView", ERROR);

    Iterator<Map.Entry<String, Short>> iter = levelMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry<String, Short> entry = iter.next();
      mLoggers.put(entry.getKey(), new In3Logger(entry.getKey(), entry.getValue()));
    }
  }

  @Override
  public boolean isTraceEnabled() {
    // Both this logger's threshold and AndroidLogger's own check must pass, so this never enables
    // a level the base logger has off.
    return level <= VERBOSE && super.isTraceEnabled();
  }

  @Override
  public void trace(String string) {
    // Trace calls below the threshold return at once without reaching the base logger.
    if (level <= VERBOSE)
      super.trace(string);
  }

  @Override
  public void trace(String format, Object arg) {
    if (level <= VERBOSE)
      super.trace(format, arg);
  }

  @Override
  public void trace(String format, Object arg1, Object arg2) {
    if (level <= VERBOSE)
      super.trace(format, arg1, arg2);
  }

  @Override
  public void trace(String format, Object[] argArray) {
    if (level <= VERBOSE)
      super.trace(format, argArray);
  }

  @Override
  public void trace(String string, Throwable exception) {
    if (level <= VERBOSE)
      super.trace(string, exception);
  }

  @Override
  public boolean isDebugEnabled() {
    // DEBUG passes only for loggers at VERBOSE or DEBUG.
    return level <= DEBUG && super.isDebugEnabled();
  }

  @Override
  public void debug(String string) {
    if (level <= DEBUG)
      super.debug(string);
  }

  @Override
  public void debug(String format, Object arg) {
    if (level <= DEBUG)
      super.debug(format, arg);
  }

  @Override
  public void debug(String format, Object arg1, Object arg2) {
    if (level <= DEBUG)
      super.debug(format, arg1, arg2);
  }

  @Override
  public void debug(String format, Object[] argArray) {
    if (level <= DEBUG)
      super.debug(format, argArray);
  }

  @Override
  public void debug(String string, Throwable exception) {
    if (level <= DEBUG)
      super.debug(string, exception);
  }

  @Override
  public boolean isInfoEnabled() {
    // INFO passes for levels 0 through 2.
    return level <= INFO && super.isInfoEnabled();
  }

  @Override
  public void info(String string) {
    if (level <= INFO)
      super.info(string);
  }

  @Override
  public void info(String format, Object arg) {
    if (level <= INFO)
      super.info(format, arg);
  }

  @Override
  public void info(String format, Object arg1, Object arg2) {
    if (level <= INFO)
      super.info(format, arg1, arg2);
  }

  @Override
  public void info(String format, Object[] argArray) {
    if (level <= INFO)
      super.info(format, argArray);
  }

  @Override
  public void info(String string, Throwable exception) {
    if (level <= INFO)
      super.info(string, exception);
  }

  @Override
  public boolean isWarnEnabled() {
    // WARN passes for levels 0 through 3; a logger at ERROR drops it.
    return level <= WARN && super.isWarnEnabled();
  }

  @Override
  public void warn(String string) {
    if (level <= WARN)
      super.warn(string);
  }

  @Override
  public void warn(String format, Object arg) {
    if (level <= WARN)
      super.warn(format, arg);
  }

  @Override
  public void warn(String format, Object arg1, Object arg2) {
    if (level <= WARN)
      super.warn(format, arg1, arg2);
  }

  @Override
  public void warn(String format, Object[] argArray) {
    if (level <= WARN)
      super.warn(format, argArray);
  }

  @Override
  public void warn(String string, Throwable exception) {
    if (level <= WARN)
      super.warn(string, exception);
  }

  @Override
  public boolean isErrorEnabled() {
    // Every level defined here is at most ERROR, so this gate blocks only a level above 4 passed
    // to the constructor.
    return level <= ERROR && super.isErrorEnabled();
  }

  @Override
  public void error(String string) {
    if (level <= ERROR)
      super.error(string);
  }

  @Override
  public void error(String format, Object arg) {
    if (level <= ERROR)
      super.error(format, arg);
  }

  @Override
  public void error(String format, Object arg1, Object arg2) {
    if (level <= ERROR)
      super.error(format, arg1, arg2);
  }

  @Override
  public void error(String format, Object[] argArray) {
    if (level <= ERROR)
      super.error(format, argArray);
  }

  @Override
  public void error(String string, Throwable exception) {
    // The Throwable variants use the same gate, so a suppressed message also drops its stack
    // trace.
    if (level <= ERROR)
      super.error(string, exception);
  }
}
