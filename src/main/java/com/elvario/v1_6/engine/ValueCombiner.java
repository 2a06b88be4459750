package com.elvario.v1_6.engine;

/**
 * Merges two values into one, and names the combiner.
 */
public abstract interface ValueCombiner
{
  public abstract Object combine(Object target, Object source);

  public abstract String getActionName();
}
