package com.elvario.v1_6.event;

/**
 * <p><b>Pure RND framework for std. Java keyboard</b></p>
 *
 */
public final class KeyInputEvent
    extends ModifiedEvent
{

  // members
  private char keyChar;
  /**
   * an AWT virtual key code; for keys without a character, keyChar holds KeyEvent.CHAR_UNDEFINED.
   */
  private int keyCode;
  private short action;
  
  /**
   * @return char content of current requested key to passing parameter
   */
  public final char getKeyChar()
  {
    return keyChar;
  } // end getKeyChar

  /**
   * @return numeric code of the key
   */
  public final int getKeyCode()
  {
    return keyCode;
  } // end getKeyCode
  
  /**
   * @return key event action, 0 pressed and 1 released
   */
  public final short getAction()
  {
    return action;
  } // end getAction

  /**
   * @return type 0 of key events
   */
  public final short getType()
  {
    // type values differ per class: key 0, motion 1, button 2, data 3.
    return 0;
  } // end getType
  
  /**
   * <p>creates a key event</p>
   */
  public KeyInputEvent(char modifiers, char keyChar, int keyCode, short action)
  {
    // the modifiers hold the key bits built by InputListener and no button bits.
    super(modifiers);
    this.keyChar = keyChar;
    this.keyCode = keyCode;
    this.action = action;
  } // end KeyInputEvent
  
} // end KeyInputEvent

/* -- EOF -- */
