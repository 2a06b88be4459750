/*
 * Runs a scripted toolbar with a background image and two action buttons. The constructor
 * registers it with the game as an action handler, and stop() unregisters it. perform() acts only
 * when the trigger is one of these buttons and the component named game is alive. The new-game
 * button sends a state event through the host. The download button resolves the free_trial path
 * and shows it as a URL in the browser target wj.
 */
package com.elvario.v1_6.game.wordjong.nt;

import com.elvario.v1_6.engine.DebugLog;
import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.ScriptedTask;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.engine.adaptors.EngineAdaptor;
import com.elvario.v1_6.sprite.ActionButtonSprite;
import com.elvario.v1_6.sprite.ImageSprite;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

public final class WordJongToolbar extends ScriptedTask implements ValueCombiner
  {
    public WordJongToolbar(GameEngine engine)
    {
      super("toolbar", engine);

      game.registerAction(this);
    }

    public final void loadScript()
    {
      super.loadScript();
      new ImageSprite(this).setName("background");
      // The buttons are kept in fields so perform() can tell them apart by identity.
      newGameButton = new ActionButtonSprite(true, this);
      newGameButton.setName("newGame");
      downloadButton = new ActionButtonSprite(true, this);
      downloadButton.setName("download");
    }

    public final void applyScripts()
    {
      super.applyScripts();
    }

    public final Object perform(Object actionTarget, Object triggerSrc)
    {
      // handle our button events
      if ((triggerSrc instanceof ActionButtonSprite) && game.findComponent("game").isAlive())
      {
        ActionButtonSprite button = (ActionButtonSprite) triggerSrc;
        if (button == newGameButton)
        {
          ((EngineAdaptor) game.getHost()).sendStateEvent();
        }
        else if (button == downloadButton)
        {
          String path = game.getHost().resolvePath("free_trial");
          // With no free_trial path, the click only logs a message and nothing opens.
          if (path == null)
          {
            DebugLog.print("No trial download page specified");
          } // if
          else
          {
            URL docUrl = null;
            // A malformed path is logged and leaves docUrl null, so the page-opening step below is
            // skipped.
            try
            {
              docUrl = new URL(path);
            }
            catch (MalformedURLException me)
            {
              DebugLog.print("Error opening trial download page:  " + path);
              DebugLog.print(me.toString());
            } // catch
            if (docUrl != null)
            {
              DebugLog.print("opening: " + path);
              ((Applet) game.getHost()).getAppletContext().showDocument(docUrl, "wj");
            } // if
          } // else
        } // else if
      } // if

      // Every trigger, handled or not, returns null.
      return null;
    }

    public final String getActionName()
    {
      return "tb";  // WordJong "toolbar"
    }

    public final void stop()
    {
      super.stop();
      // Undoes the registerAction call made in the constructor.
      game.unregisterAction(this);
    }

    // *** Private ***

    private ActionButtonSprite newGameButton;
    private ActionButtonSprite downloadButton;
  }
