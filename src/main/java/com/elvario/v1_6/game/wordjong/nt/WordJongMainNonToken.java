package com.elvario.v1_6.game.wordjong.nt;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.UrlResolver;
import com.elvario.v1_6.engine.bitmap.AbstractScene;
import com.elvario.v1_6.game.wordjong.ScoreSource;

import java.util.Properties;

public class WordJongMainNonToken extends AbstractScene implements ScoreSource
  {
   public final EngineTask createRenderer(GameEngine engine)
    {
      return new WordJongPlayScreen(engine);
    }

   /**
    * All arguments go to the superclass first; the state event is sent only when a properties
    * object was given, so a null result sends nothing.
    */
   public final void configure(Properties result, String mode, Properties save, boolean completed, int score, Properties extra)
    {
      super.configure(result, mode, save, completed, score, extra);
      if (result != null) {
        sendStateEvent();
      }
    }

    public final String getVersion()
    {
      return "0.0.39bf";
    }

    public final String getName()
    {
      return "WordJongNTShell";
    }

    public final boolean isReady()
    {
      return false;
    }

    public final int getWeight()
    {
      return 0;
    }

    public final String getLabel()
    {
      return "";
    }

    public final int getCount()
    {
      return 0;
    }

    public final int getLimit()
    {
      return -1;
    }

    public final void setListener(UrlResolver resolver)
    {
      // The base URL text must end with a slash, because "resources/" and the folder names are
      // appended with no separator.
      String baseUrl = this.getGame().getBaseUrl().toString();
      String assetUrl = baseUrl + "resources/";

      resolver.setLocalUrl(assetUrl + "images/");
      resolver.setRemoteUrl(assetUrl + "scripts/");
      resolver.setBaseUrl(assetUrl + "sounds/");
    }

    public final synchronized void startGame()
    {
      super.startGame();
      // This runs after super.startGame(), so it acts on the sound cache of a game that has
      // already started. Sound names carry no extension.
      getGame().getCache().setSuffix(".au");
    }
  }
