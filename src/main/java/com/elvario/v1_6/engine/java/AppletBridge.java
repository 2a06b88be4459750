package com.elvario.v1_6.engine.java;

import com.elvario.v1_6.engine.GameStateListener;
import com.elvario.v1_6.engine.ResourceCache;
import com.elvario.v1_6.engine.UrlResolver;

import java.applet.Applet;
import java.net.URL;

/**
 * <p><b>Pure RND framework for Java SE Applet resources</b></p>
 *
 * <p>A generic Applet specific resource loader.</p>
 *
 */
public final class AppletBridge
    extends ResourceCache
{

  // members
  private Applet applet;
  
  /**
   * <p>clears the cache and releases the applet</p>
   */
  public final void clear()
  {
    super.clear();
    // after clear, isReady is false; loadFromUrl then hands AudioPlayer a null applet, and
    // AudioPlayer dereferences it, so loading requires isReady.
    applet = null;
  } // end clear
 
  /**
   * @return true if the applet is still present
   */
  public final boolean isReady()
  {
    if(applet != null) {
      return true;
    }
    return false;
  } // end isReady
  
  /**
   * @return audio player for the given address
   */
  protected final GameStateListener loadFromUrl(URL path)
  {
    // each call creates a new player, which loads the clip through the applet context.
    return new AudioPlayer(path, applet);
  } // end loadFromUrl
  
  // ********************************************************************

  /**
   * @param resolver resolver passed to the cache
   * @param host applet used to load audio
   */  
  public AppletBridge(UrlResolver resolver, Applet host)
  {
    super(resolver);
    // the applet stays referenced until clear releases it.
    applet = host;
  } // end AppletBridge
  
} // end AppletBridge

/* -- EOF -- */
