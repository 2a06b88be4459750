package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framework for keyboard event distributor</b></p>
 * 
 * <p>Receiver of key events.</p>
 * 
 */
public interface KeyEventListener
{
  /**
   * <p>called for a key event</p>
   */
  void onKey(KeyInputEvent event);

} // end KeyEventListener

/* -- EOF -- */
