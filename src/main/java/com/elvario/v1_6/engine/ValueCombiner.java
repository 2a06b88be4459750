package com.elvario.v1_6.engine;

/**
 * An action that GameEngine.invokeAction runs by the name it gives.
 */
public abstract interface ValueCombiner
{
  public abstract Object perform(Object target, Object source);

  public abstract String getActionName();
}
