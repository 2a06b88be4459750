package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framework for mouse input events</b></p>
 * 
 */
public final class MouseButtonEvent
    extends PositionEvent
{

  /**
   * @return type 2 of mouse button events
   */
  public final short getType()
  {
    // actions are 0 pressed and 1 released, as queued by InputListener.
    return 2;
  } // end getType
  
  // ********************************************************************
  
  /**
   * <p>creates a mouse button event</p>
   */
  public MouseButtonEvent(char modifiers, int x, int y, short action)
  {
    super(modifiers, x, y, action);
  } // end MouseButtonEvent
  
} // end MouseButtonEvent

/* -- EOF -- */
