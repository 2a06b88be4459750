package com.elvario.v1_6.engine.adaptors;

import com.elvario.v1_6.engine.DebugLog;
import com.elvario.v1_6.engine.java.GameApplet;
import com.elvario.v1_6.event.DataEvent;

import java.util.Properties;

/**
 * <p>The game's view of its host page: skill level, the puzzle-in-play flag, the saved game and
 * the results reported back.</p>
 */
public abstract class EngineAdaptor
    extends GameApplet
{

  // members
  private int level = 0;
  /**
   * set while a puzzle is in play: a tile was taken since the board started
   */
  private boolean sessionActive = false;

  /**
   * @return the skill level
   */
  public final int getLevel()
  {
    return level;
  } // end getLevel

  /**
   * <p>sets the skill level; read back at once by the next board</p>
   */
  public final void setLevel(int level)
  {
    this.level = level;
  } // end setLevel

  /**
   * <p>marks the current puzzle as in play</p>
   */
  public final void activate(int code)
  {
    sessionActive = true;
  } // end activate

  /**
   * <p>overrides Applet.isActive on purpose: the game asks whether a puzzle is in play</p>
   * @return true between activate and clearState
   */
  public final boolean isActive()
  {
    return sessionActive;
  } // end isActive

  /**
   * <p>a new board starts with no puzzle in play</p>
   */
  public final void clearState()
  {
    sessionActive = false;
  } // end clearState

  /**
   * <p>reports progress and results to the host page, here through the log; a completed puzzle
   * is no longer in play</p>
   */
  public void configure(Properties result, String mode, Properties save, boolean completed, int score, Properties extra)
  {
    DebugLog.info("report: result=" + result + " mode=" + mode + " save=" + save
        + " completed=" + completed + " score=" + score + " extra=" + extra);
    if (completed) {
      clearState();
    }
  } // end configure

  /**
   * <p>posts the page's state: DataEvent -1 (the new-game dialog) while a puzzle is in play,
   * else -3 (go on to the next board)</p>
   */
  public final void sendStateEvent()
  {
    getGame().addEvent(new DataEvent((short)(sessionActive ? -1 : -3)));
  } // end sendStateEvent

  /**
   * <p>the page's skill choice: posts DataEvent -2 with the chosen level, 0..2 (the new-skill
   * dialog)</p>
   */
  public final void sendSkillEvent(int level)
  {
    getGame().addEvent(new DataEvent((short)-2, new Integer(level)));
  } // end sendSkillEvent

  /**
   * @return the saved game the page passes as parameter "savedGame", or null
   */
  public final String getSaveData()
  {
    return resolvePath("savedGame");
  } // end getSaveData

  /**
   * @return the page's parameter of that name, or null
   */
  public final String resolvePath(String key)
  {
    return getParameter(key);
  } // end resolvePath

} // end EngineAdaptor

/* -- EOF -- */
