package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framework for any event equipment</b></p>
 *
 * <p>Support type for any modifiert event controller system.</p>
 *
 */
public abstract class ModifiedEvent
    extends GameEvent
{

  // members
  /**
   * <p>combination of modifier bits</p>
   */
  protected char modifiers = '\0';

  /**
   * @return true if the left button bit (2) is set
   */
  public final boolean isLeftDown()
  {
    // bit 2 is set only for mouse events with button 1 down.
    if((2 & modifiers) != 0)
      return true;
    return false;
  } // end isLeftDown

  /**
   * @return true if the right button bit (8) is set
   */
  public final boolean isRightDown()
  {
    // bit 8 comes from BUTTON3_MASK, which AWT also reports with the meta bit 0x100.
    if((8 & modifiers) != 0)
      return true;
    return false;
  } // end isRightDown
  
  // ********************************************************************

  /**
   * @param modifiers combined modifier bits of keyboard and mouse
   */
  public ModifiedEvent(char modifiers)
  {
    this.modifiers = modifiers;
  } // end ModifiedEvent

} // end ModifiedEvent

/* -- EOF -- */
