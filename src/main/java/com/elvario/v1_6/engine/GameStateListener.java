package com.elvario.v1_6.engine;

/**
* A loaded sound clip: play() plays it once, loop() repeats it, stop() stops it and release()
 * drops it.
*
 */
public abstract interface GameStateListener
{
  /**
   * Sound controls; this interface imposes no call order.
   */
  public abstract void release();

  public abstract void play();

  public abstract void stop();

  public abstract void loop();
}
