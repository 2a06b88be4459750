package com.elvario.v1_6.engine.java;

import com.elvario.v1_6.engine.DebugLog;
import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.GameContext;
import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.UrlResolver;

import java.applet.Applet;
import java.awt.Graphics;
import java.net.URL;

/**
 * <p><b>Pure RND framework to std. Java Applet</b></p>
 *
 * <p>Hosts a game in an Applet container.</p>
 *
 */
public abstract class GameApplet 
    extends Applet
    implements GameContext
{

  // members
  private GameEngine game;
  /**
   * guards startGame so the game is created only once per start; stopGame clears the flag.
   */
  private boolean started = false;

  /**
   * <p>writes the version to the log</p>
   */
  public GameApplet()
  {
    // runs from the superclass constructor, so getVersion is called before subclass fields are
    // initialized and must not rely on them.
    DebugLog.info("V. " + getVersion());
  } // end GameApplet

  /**
   * <p>address of the enclosing class file container</p>
   */
  public final URL getBaseUrl() {
    return getCodeBase();
  } // end getBaseUrl

  /**
   * @return true if activate state is enter
   */
  public final boolean isStarted()
  {
    return started;
  } // end isStarted

  
  /**
   * <p>single request or refresh user interface</p>
   */
  public final synchronized void paint(Graphics g)
  {
    super.paint(g);
  } // end paint

  /**
   * <p>enter activ state</p>
   *
   */
  public final void start()
  {
    // called by the applet container; the synchronized startGame does the work.
    startGame();
  } // end start
  
  /**
   * <p>enter activ state</p>
   *
   */
  public synchronized void startGame()
  {
    if(!isStarted()) {
      started = true;
      // create the game for the applet size
      game = createGame(getSize().width, getSize().height);
      // update resource locator class
      setListener(game.getUrlResolver());
      // the task is launched and configured before game.initialize, so initialize runs with
      // its task already started.
      EngineTask task = createRenderer(game);
      task.launchAndWait(true);
      task.setLifecycle(true);
      game.initialize();
    }
  } // end startGame

  /**
   * <p>leave activ state</p>
   */
  public final void stop()
  {
    stopGame();
  } // end stop

  /**
   * <p>stop scene activity for change in state or page</p>
   */
  public synchronized void stopGame()
  {
    // the null check makes repeated stop calls harmless.
    if(game != null) {
      game.dispose();
      game = null;
      started = false;
    }  
  } // end stopGame
  
  /**
   * <p>paints without clearing the background</p>
   */
  public final void update(Graphics g)
  {
    // AWT's default update clears the background before painting; calling paint directly skips
    // that clearing.
    paint(g);
  } // end update

  /**
   * <p>implementation of game for associate to std. container</p>
   */
  protected abstract GameEngine createGame(int width, int height); 
  
  /**
   * @return current used game engine
   */
  protected final GameEngine getGame()
  {
    return game;
  } // end getGame
  
  // controller interface
  
  /**
   * <p>receives the resolver of the created game</p>
   */
  public abstract void setListener(UrlResolver listener);

  /**
   * <p>maps a resource path</p>
   */
  public abstract String resolvePath(String path);

  // interior interface
  
  /**
   * <p>version text written to the log on creation</p>
   */
  public abstract String getVersion();

  /**
   * <p>factory for the task that drives the given game</p>
   */
  public abstract EngineTask createRenderer(GameEngine game);
  
} // end GameApplet

/* -- EOF -- */
