package com.elvario.v1_6.engine;

/**
 * Merges two values into one, and names the combiner.
 */
public abstract interface ValueCombiner
{
  public abstract Object combine(Object paramObject1, Object paramObject2);

  public abstract String getName3();
}
