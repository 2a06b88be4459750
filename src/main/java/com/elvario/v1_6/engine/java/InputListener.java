package com.elvario.v1_6.engine.java;

import com.elvario.v1_6.engine.EventDispatcher;
import com.elvario.v1_6.event.KeyInputEvent;
import com.elvario.v1_6.event.MouseButtonEvent;
import com.elvario.v1_6.event.MouseMotionEvent;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * <p><b>Pure RND framework for std. input events</b></p>
 * 
 * <p>Adapter for AWT listening.</p>
 *
 */
public final class InputListener
    extends EventDispatcher
    implements MouseListener, MouseMotionListener, KeyListener
{
  
  // members
  private boolean keyListening = false, mouseListening = false, motionListening = false;
  /**
   * assigned once in the constructor; every set...Listening method dereferences it.
   */
  private Component component = null;
  
  /**
   * <p>adds or removes the key listener</p>
   */
  public final void setKeyListening(boolean listening)
  {
    if(listening) {
      // enable keyboard listener
      if(!keyListening) { 
        // the flag keeps the listener from being added twice, which would make AWT deliver each
        // key event twice.
        component.addKeyListener(this);
        keyListening = true;
      }
    } else {
      // the key listener stays on Sun or 1.2+ JVMs
      if(keyListening && !JavaEnvironment.isSunOrNewerJvm()) {
        // removal happens only when isSunOrNewerJvm is false; otherwise the listener and
        // keyListening both stay set.
        component.removeKeyListener(this);
        keyListening = false;
      }
    }
  } // end setKeyListening
  
  /**
   * <p>adds or removes the mouse listener</p>
   */
  public final void setMouseListening(boolean listening)
  {
    // true adds the mouse listener, false removes it; the flag keeps add and remove balanced.
    if(listening) {
      if(!mouseListening) {
        component.addMouseListener(this);
        mouseListening = true;
      }
    } else {
      if(mouseListening) {
        component.removeMouseListener(this);
        mouseListening = false;
      }  
    }
  } // end setMouseListening
  
  /**
   * <p>adds or removes the mouse motion listener</p>
   */
  public final void setMotionListening(boolean listening)
  {
    // true adds the motion listener, false removes it; the flag keeps add and remove balanced.
    if(listening) {
      if(!motionListening) {
        component.addMouseMotionListener(this);
        motionListening = true;
      }
    } else {
      if(motionListening) {
        component.removeMouseMotionListener(this);
        motionListening = false;
      }
    }
  } // end setMotionListening

  // interface KeyListener
  
  /**
   * <p>queues a key event with action 0 (pressed)</p>
   */
  public final void keyPressed(KeyEvent e)
  {
    enqueue(new KeyInputEvent(
        getInputModifiers(e), e.getKeyChar(), e.getKeyCode(), (short)0));
  } // end keyPressed

  /**
   * <p>queues a key event with action 1 (released)</p>
   */
  public final void keyReleased(KeyEvent e)
  {
    enqueue(new KeyInputEvent(
        getInputModifiers(e), e.getKeyChar(), e.getKeyCode(), (short)1));
  } // end keyReleased

  /**
   * <p>keyTyped not implemented</p>
   */
  public final void keyTyped(KeyEvent e) 
  {
    // no implementation
  } // end keyTyped

  // interface MouseListener handling 
  
  /**
   * <p>mouseClicked not implemented</p>
   */
  public final void mouseClicked(MouseEvent e)
  {
  } // end mouseClicked

  /**
   * <p>queues a motion event with action 0 (dragged)</p>
   */
  public final void mouseDragged(MouseEvent e)
  {
    // motion actions are 0 dragged, 1 entered, 2 exited and 3 moved.
    enqueue(new MouseMotionEvent(getMouseModifiers(e), e.getX(), e.getY(), (short)0));
  } // end mouseDragged

  /**
   * <p>queues a motion event with action 1 (entered)</p>
   */
  public final void mouseEntered(MouseEvent e)
  {
    // entered and exited come from MouseListener, so they arrive only while the listener added in
    // setMouseListening is registered.
    enqueue(new MouseMotionEvent(getMouseModifiers(e), e.getX(), e.getY(), (short)1));
  } // end mouseEntered

  /**
   * <p>queues a motion event with action 2 (exited)</p>
   */
  public final void mouseExited(MouseEvent e)
  {
    enqueue(new MouseMotionEvent(getMouseModifiers(e), e.getX(), e.getY(), (short)2));
  } // end mouseExited

  /**
   * <p>queues a motion event with action 3 (moved)</p>
   */
  public final void mouseMoved(MouseEvent e)
  {
    enqueue(new MouseMotionEvent(getMouseModifiers(e), e.getX(), e.getY(), (short)3));
  } // end mouseMoved

  /**
   * <p>queues a button event with action 0 (pressed)</p>
   */
  public final void mousePressed(MouseEvent e)
  {
    // button actions are 0 pressed and 1 released; clicks are not queued.
    enqueue(new MouseButtonEvent(getMouseModifiers(e), e.getX(), e.getY(), (short)0));
  } // end mousePressed

  /**
   * <p>queues a button event with action 1 (released)</p>
   */
  public final void mouseReleased(MouseEvent e)
  {
    enqueue(new MouseButtonEvent(getMouseModifiers(e), e.getX(), e.getY(), (short)1));
  } // end mouseReleased

  // ********************************************************************
  
  /**
   * <p>setup all intermediate listener</p>
   *
   * <p><b>Note.</b> Use std. interfaces for better migrating and debugging.</p> 
   */
  public InputListener(AppletScene scene)
  {
    // the component must be fetched before the set...Listening calls below, which dereference it.
    super(scene);
    // first access to the physical display
    component = (Component)scene.getSurface().getComponent();
    // start key, mouse and motion listening
    setKeyListening(true);
    setMouseListening(true);
    setMotionListening(true);
  } // end InputListener

  // support methodes
  
  private final char getInputModifiers(InputEvent e)
  {
    // Alt 0x20, Ctrl 0x10, Shift 0xc0, Meta 0x100; for example, Ctrl and Shift together give 0xd0.
    char modifiers = 0;
    if(e.isAltDown()) {
      modifiers = 0x20;
    }
    if(e.isControlDown()) {
      modifiers |= 0x10;
    }
    if(e.isShiftDown()) {
      modifiers |= 0xc0;
    }
    if(e.isMetaDown()) {
      modifiers |= 0x100;
    }
    return modifiers;
  } // end getInputModifiers
  
  private final char getMouseModifiers(MouseEvent e)
  {
    // mouse buttons add bits 2, 4 and 8 to the key bits; for example, a left drag with Shift gives
    // 0xc2.
    char mouseModifiers = getInputModifiers(e);
    int modifiers = e.getModifiers();
    // in AWT, BUTTON2_MASK equals ALT_MASK and BUTTON3_MASK equals META_MASK, so a middle press
    // also sets 0x20 (0x24) and a right press also sets 0x100 (0x108).
    if((modifiers & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
      // left button
      mouseModifiers |= 2; 
    }  
    if((modifiers & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK) {
      // middle button
      mouseModifiers |= 4; 
    }
    if((modifiers & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK) {
      // right button
      mouseModifiers |= 8; 
    }
    return mouseModifiers;
  } // end getMouseModifiers

} // end InputListener

/* -- EOF -- */
