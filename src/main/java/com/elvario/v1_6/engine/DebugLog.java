/*
 * Filters log messages by level. info, error and log pass a level to isEnabled, which admits it if
 * it lies in enabledRange or appears in enabledLevels. Admitted messages get the prefix and go to
 * EngineLog.print.
 */
package com.elvario.v1_6.engine;

import java.util.Hashtable;

public final class DebugLog
{
  public static int errorLevel = Integer.MIN_VALUE;
  public static int silentLevel = 0;
  public static int infoLevel = silentLevel + 1;

  private static String prefix = "- ";
  private static int[] enabledRange = { Integer.MIN_VALUE, Integer.MAX_VALUE };

  private static int[] enabledLevels = null;
  private static Hashtable jmap = new Hashtable();

  public static final void print(String message) { com.elvario.v1_6.engine.EngineLog.print(new StringBuffer().append(prefix).append(message).toString()); }

  public static final void info(String message) {
    log(infoLevel, message);
  }

  public static final void log(int level, String message) {
    if (isEnabled(level))
      print(message);
  }

  public static final void error(String error) {
    log(errorLevel, error);
  }

  /**
   * With the default full range, every level passes, including errorLevel at Integer.MIN_VALUE.
   * enabledLevels is consulted only for a level outside the range, e.g. level 9 when the range is
   * 0..5.
   */
  private static final boolean isEnabled(int level) {
    boolean inRange = (level >= enabledRange[0]) && (level <= enabledRange[1]);

    if (!inRange) {
      if (enabledLevels != null) {
        for (int i = 0; i < enabledLevels.length; i++) {
          if (level == enabledLevels[i]) {
            return true;
          }
        }
      }
      return false;
    }
    return true;
  }
}
