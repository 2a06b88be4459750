package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.event.ButtonListener;
import com.elvario.v1_6.event.MouseButtonEvent;
import com.elvario.v1_6.script.StructValue;

import java.util.Hashtable;

/**
 * A sprite that receives mouse button events while registered with the engine and shows one of
 * several named frames.
 */
public abstract class ListeningSprite
  extends ImageSprite
  implements ButtonListener
{
  private Hashtable listeners;
  private String listenerName;
  
  public ListeningSprite(boolean paramBoolean, EngineTask paramEngineTask)
  {
    super(paramEngineTask);
    // setActive also creates the listeners table that the named-frame methods use.
    if (paramEngineTask != null) {
      setActive(paramBoolean);
    }
  }
  
  public abstract void onButtonUp(MouseButtonEvent paramMouseButtonEvent);
  
  public void addListener()
  {
    getEngine().addEventHandler(this);
  }
  
  public final void putListener(String paramString, PixelImage paramPixelImage)
  {
    // Hashtable throws NullPointerException on a null name or image.
    listeners.put(paramString, paramPixelImage);
  }
  
  public abstract void onButtonDown(MouseButtonEvent paramMouseButtonEvent);
  
  public void removeListener()
  {
    getEngine().removeEventHandler(this);
  }
  
  public final String getListenerName()
  {
    return listenerName;
  }
  
  public void destroy()
  {
    // The sprite is unregistered before the base teardown.
    removeListener();
    super.destroy();
  }
  
  public final void selectListener(String paramString)
  {
    // An unknown name passes null to setFrame.
    setFrame((PixelImage)listeners.get(paramString));
    listenerName = paramString;
  }
  
  public void configure(StructValue paramStructValue)
  {
    // super.configure ends with setVisible, which registers or unregisters again, so visibility
    // decides the final state.
    if (paramStructValue.containsKey("on")) {
      if (paramStructValue.requireBoolean("on")) {
        addListener();
      } else {
        removeListener();
      }
    }
    super.configure(paramStructValue);
  }
  
  public void setVisible(boolean paramBoolean)
  {
    super.setVisible(paramBoolean);
    // Hiding stops button events. Showing registers again even when already visible.
    if (!paramBoolean)
    {
      removeListener();
    }
    else
    {
      addListener();
    }
  }
  
  final void removeListenerNamed(String paramString)
  {
    listeners.remove(paramString);
  }
  
  private final void setActive(boolean paramBoolean)
  {
    listeners = new Hashtable();
    if (paramBoolean) {
      addListener();
    } else {
      removeListener();
    }
  }
}
