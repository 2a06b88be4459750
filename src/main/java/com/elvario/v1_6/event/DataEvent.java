package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framway for any event equippent</b></p>
 * 
 * <p>Data event like manage game state or manipulate style data.</p>
 * 
 */
public final class DataEvent extends GameEvent
{

  // members
  private short action;
  private Object data;

  /**
   * @return action of the data event
   */
  public final short getAction()
  {
    // the ID is chosen by the creator; no range is checked here.
    return action;
  } // end getAction

  /**
   * @return payload of the event, may be null
   */
  public final Object getData()
  {
    return data;
  } // end getData
  
  /**
   * @return type 3 of data events
   */
  public final short getType()
  {
    // type 3 differs from the key, motion and button types.
    return 3;
  } // end getType
  
  /**
   * <p>creates a data event without payload</p>
   */
  public DataEvent(short action)
  {
    // with this constructor, data stays null.
    this.action = action;
  } // end DataEvent
  
  /**
   * <p>creates a data event with payload</p>
   */
  public DataEvent(short action, Object payload)
  {
    this.action = action;
    data = payload;
  } // end DataEvent
  
}  // end DataEvent

/* -- EOF -- */
