package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framework for button input events</b></p>
 * 
 * <p>Receiver of mouse button events.</p>
 * 
 */
public interface ButtonListener
{
  /**
   * <p>called for a mouse button event</p>
   */
  public void onButtonDown(MouseButtonEvent event);
  
  /**
   * <p>called for a mouse button event</p>
   */
  public void onButtonUp(MouseButtonEvent event);
  
} // end ButtonListener

/* -- EOF -- */
