package com.elvario.v1_6.engine;

/**
* Methods that a component can implement to get pause(), resume(), begin() finish() messages from the rest
 * of the game components.
*
 */
public abstract interface GameStateListener
{
  /**
   * Lifecycle callbacks; this interface imposes no call order.
   */
  public abstract void begin();

  public abstract void finish();

  public abstract void pause();

  public abstract void resume();
}
