package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framework for any event equipment</b></p>
 * 
 * <p>Support type for any position based event controller (device).</p>
 * 
 * <p>Uses int bits 0..11 for y and 16..31 for x.</p>
 * 
 */
public abstract class PositionEvent
    extends ModifiedEvent
{

  // members
  private int position = 0;
  private short action;
  
  /**
   * @return x of the position
   */
  public final int getX()
  {
    // the arithmetic shift restores a negative x; for example, -5 packs and unpacks to -5, and
    // only -32768..32767 survive.
    return position >> 16;
  } // end getX
  
  /**
   * @return y of the position
   */
  public final int getY()
  {
    // y comes back in 0..4095; for example, -1 gives 4095 and 5000 gives 904.
    return (position & 0xfff);
  } // end getY
  
  /**
   * @return action of the event
   */
  public final short getAction()
  {
    return action;
  } // end getAction
  
  /**
   * <p>packs the position, y is kept to its lower 12 bits</p>
   */
  private final void setPosition(int x, int y)
  {
    // bits 12 to 15 are always zero, and the bits of x above 16 are shifted out.
    position = (x << 16) | (y & 0xfff);
  } // end setPosition
  
  // ********************************************************************

  /**
   * @param modifiers modifier bits
   * @param x global x position for new event
   * @param y global y position for new event
   * @param action action of the event
   */
  public PositionEvent(char modifiers, int x, int y, short action)
  {
    super(modifiers);
    setPosition(x, y);
    this.action = action;
  } // end PositionEvent

} // end PositionEvent

/* -- EOF -- */
