/*
 * Image sprite that registers itself with the engine as a button event handler and unregisters
 * itself again as its visibility changes, as the "on" config key says, and at construction. It
 * also keeps a table of images by name so that a frame can be shown by its name. Subclasses supply
 * the button-down and button-up handlers.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.event.ButtonListener;
import com.elvario.v1_6.event.MouseButtonEvent;
import com.elvario.v1_6.script.StructValue;

import java.util.Hashtable;

public abstract class ListeningSprite
  extends ImageSprite
  implements ButtonListener
{
  private Hashtable namedFrames;
  private String frameName;
  
  public ListeningSprite(boolean listening, EngineTask engine)
  {
    super(engine);
    // setActive also creates the namedFrames table that the named-frame methods use.
    if (engine != null) {
      setActive(listening);
    }
  }
  
  public abstract void onButtonUp(MouseButtonEvent event);
  
  public void addListener()
  {
    getEngine().addEventHandler(this);
  }
  
  public final void putFrame(String name, PixelImage image)
  {
    namedFrames.put(name, image);
  }
  
  public abstract void onButtonDown(MouseButtonEvent event);
  
  public void removeListener()
  {
    getEngine().removeEventHandler(this);
  }
  
  public final String getFrameName()
  {
    return frameName;
  }
  
  /**
   * The event handler is removed before the base teardown runs.
   */
  public void destroy()
  {
    removeListener();
    super.destroy();
  }
  
  public final void selectFrame(String name)
  {
    // An unknown name gets null from the table, and that null is passed to setFrame; frameName is
    // updated either way.
    setFrame((PixelImage)namedFrames.get(name));
    frameName = name;
  }
  
  public void configure(StructValue config)
  {
    if (config.containsKey("on")) {
      if (config.requireBoolean("on")) {
        addListener();
      } else {
        removeListener();
      }
    }
    super.configure(config);
  }
  
  /**
   * Hiding unregisters the handler and showing registers it again, so a hidden sprite gets no
   * button events.
   */
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if (!visible)
    {
      removeListener();
    }
    else
    {
      addListener();
    }
  }
  
  final void removeFrame(String name)
  {
    namedFrames.remove(name);
  }
  
  private final void setActive(boolean listening)
  {
    namedFrames = new Hashtable();
    if (listening) {
      addListener();
    } else {
      removeListener();
    }
  }
}
