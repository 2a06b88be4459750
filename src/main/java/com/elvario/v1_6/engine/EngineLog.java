package com.elvario.v1_6.engine;

/**
 * The engine's console output. DebugLog prints through print; errors go through DebugLog's
 * error level, so its level range decides whether they show.
 */
public final class EngineLog
{
  public static final void print(String message) {
    System.out.println(message);
  }

  public static final void reportError(String error) {
    DebugLog.error(error);
  }

  public static final void reportException(Throwable e) {
    DebugLog.error(e.toString());
    e.printStackTrace();
  }
}
