package com.elvario.v1_6.engine.java;

import com.elvario.v1_6.engine.EventDispatcher;
import com.elvario.v1_6.engine.ColorSource;
import com.elvario.v1_6.engine.GameLoopThread;
import com.elvario.v1_6.engine.GameContext;
import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.TextureFormat;
import com.elvario.v1_6.util.RandomRange;

import java.awt.Component;
import java.awt.Container;

/**
 * <p><b>Pure RND framework for std. Java Applet scene</b></p>
 *
 * <p>Game scene equals text context canvas.</p>
 *
 */
public abstract class AppletScene
    extends GameEngine
{

  /**
   * <p>create and valid internal canvas implementation</p>
   */
  public AppletScene(
      GameContext context,
      String title,
      int startupWidth,
      int startupHeight)
  {
    // store host, title and size
    init(context, title, startupWidth, startupHeight);
    // the host is an AWT container without layout
    Container container = (Container)context;
    // the context must be an AWT Container; with a null layout, the component keeps the size set
    // below instead of being resized by a layout manager.
    container.setLayout(null);
    // size the component of the clock
    Component component = (Component)getSurface().getComponent();
    // without a layout manager, nothing else sizes the component, so it is sized explicitly here.
    component.setSize(startupWidth, startupHeight);
    // add it to the host
    container.add(component);
    // and validate the layout
    container.validate();
  } // end AppletScene

  /**
   * <p>forwards the initialization to the engine</p>
   */
  protected void init(GameContext context, String title, int width, int height)
  {
    super.init(context, title, width, height);
  } // end init
  
  /**
   * <p>creates an opaque AWT color from the given RGB value</p>
   */
  public final ColorSource createColor(int rgb)
  {
    // the one-argument AlphaColor is always opaque; the upper 8 bits are ignored, so 0x80FF0000
    // gives opaque red.
    return new AlphaColor(rgb);
  } // end createColor
  
  /**
   * <p>creates an AWT font for the given name, style and size</p>
   */
  public final TextureFormat createFont(String name, int style, int size)
  {
    // font metrics are measured on the host container.
    return new FontHandle(name, style, size, getContainer()); 
  } // end createFont

  // support methodes
  /**
   * @return host of the game as AWT container
   */
  public final Container getContainer()
  {
    // the cast fails unless the host is an AWT Container.
    return (Container)getHost();
  } // end getContainer

  /**
   * <p>creates the game loop thread named after the title</p>
   */
  protected final GameLoopThread createLoopThread()
  {
    // the thread name is derived from the title, for example "Demo" gives "Demo_thread".
    return new GameLoopThread(getTitle() + "_thread", this, 16L);
  } // end createLoopThread  
  
  /**
   * <p>creates the AWT input listener</p>
   */
  protected final EventDispatcher createController()
  {
    // the listener registers itself on the clock component while it is being constructed.
    return new InputListener(this);
  } // end createController
  
  /**
   * <p>creates the random range with a Java random source</p>
   */
  protected final RandomRange createRandom()
  {
    // each call creates a new RandomSource seeded by the no-argument Random constructor.
    return new RandomRange(new RandomSource());
  } // end createRandom

} // end AppletScene

/* -- EOF -- */
