package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framework for any event equipment</b></p>
 *
 * <p>Base of all events.</p>
 * 
 */
public abstract class GameEvent
{

  // members
  private boolean handled = false;

  /**
   * @return action of the event, -1 if none
   */
  public short getAction()
  {
    // the default for events without an action; subclasses that keep an action override it.
    return -1;
  } // end getAction
  
  /**
   * @return type of the event
   */
  public abstract short getType();
  
  /**
   * @return if the fired event is handled
   */
  public final boolean isHandled()
  {
    return handled;
  } // end isHandled
  
  /**
   * interne methode for classinterior use
   */
  public final void reset()
  {
    // reset and markHandled are the only writers of the flag.
    handled = false;
  } // end reset
  
  /**
   * interne methode for classinterior use
   */
  public final void markHandled(long eventID)
  {
    handled = true;
  } // end markHandled
  
} // end GameEvent

/* -- EOF -- */
