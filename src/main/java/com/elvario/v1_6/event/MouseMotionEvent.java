package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framway for mouse input events</b></p>
 * 
 */
public final class MouseMotionEvent
    extends PositionEvent
{

  /**
   * @return type 1 of mouse motion events
   */
  public final short getType()
  {
    // actions are 0 dragged, 1 entered, 2 exited and 3 moved, as queued by InputListener.
    return 1;
  } // end getType
  
  // ********************************************************************

  /**
   * <p>creates a mouse motion event (move, drag, enter or exit)</p>
   */
  public MouseMotionEvent(char modifiers, int x, int y, short action)
  {
    super(modifiers, x, y, action);
  } // end MouseMotionEvent
  
} // end MouseMotionEvent

/* -- EOF -- */
