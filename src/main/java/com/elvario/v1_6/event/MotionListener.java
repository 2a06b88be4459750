package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framework for motion input events</b></p>
 * 
 * <p>Receiver of mouse motion events.</p>
 * 
 */
public interface MotionListener {

  /**
   * <p>called for a mouse motion event</p>
   */
  public void onMotion(MouseMotionEvent event);
  
} // end MotionListener

/* -- EOF -- */
