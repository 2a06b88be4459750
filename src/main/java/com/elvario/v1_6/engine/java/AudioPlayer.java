package com.elvario.v1_6.engine.java;

import com.elvario.v1_6.engine.GameStateListener;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

/**
 * <p><b>Pure RND framework for Java SE Applet (AppletContext) audio</b></p>
 *
 * <p>An Applet specific audio player using the AppletContext.</p>
 *
 */
public final class AudioPlayer
    implements GameStateListener
{

  // members
  private AudioClip clip = null; 
  
  /**
   * <p>releases the current clip</p>
   */
  public final void release()
  {
    // drops the reference; after this, loop, play and stop do nothing.
    clip = null;
  } // end release
  
  /**
   * @return true if a clip is present
   */
  public final boolean isLoaded()
  {
    // every playback method checks this first, so a missing clip turns each of them into a no-op.
    if(clip != null)
      return true;
    return false;
  } // end isLoaded  

  /**
   * <p>plays the current clip in a loop</p>
   */
  public final void loop()
  {
    if(isLoaded()) {
      // loop repeats the clip until stop is called.
      clip.loop();
    }
  } // end loop

  /**
   * <p>plays the current clip one time</p>
   */
  public final void play()
  {
    if(isLoaded()) {
      clip.play();
    }
  } // end play

  /**
   * <p>stops the current clip</p>
   */
  public final void stop()
  {
    if(isLoaded()) {
      clip.stop();
    }
  } // end stop

  // ********************************************************************
    
  /**
   * <p>loads the clip by the context of the applet</p>
   *
   * @param url address of the audio clip
   * @param applet applet whose context loads the clip
   */
  public AudioPlayer(URL url, Applet applet)
  {
    // the clip is obtained through the context of the given applet, which must be non-null.
    clip = applet.getAppletContext().getAudioClip(url);
  } // end AudioPlayer
  
} // end AudioPlayer

/* -- EOF -- */
