/*
 * Loads the standard loading scene plus extra.jar and a toolbar, and reports itself loaded only
 * once the toolbar is active. The toolbar's lifecycle flag stays false while it loads and is set
 * true in finish() before the superclass finishes.
 */
package com.elvario.v1_6.game.wordjong.nt;

import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.game.wordjong.LoadingScene;

public final class WordJongPlayScreen extends LoadingScene
  {
    public WordJongPlayScreen(GameEngine engine)
    {
      super(engine);
    }

    public final void loadScript()
    {
      super.loadScript();

      game.loadAsset("extra.jar", this, true, false);
      game.loadAsset("extra.jar", this);

      toolbar = new WordJongToolbar(game);    // load the toolbar
      toolbar.setLifecycle(false);
      toolbar.attach();
    }

    public final void applyScripts()
    {
      super.applyScripts();

      // Stretches the sprite named box from the top-left corner to the full game width and height.
      getSprite("box").setBoundsCoords(0, 0, game.getWidth(), game.getHeight());
    }

    protected final boolean isLoaded()
    {
      // The toolbar is created in loadScript, so this check relies on loadScript having run first.
      return (super.isLoaded() && toolbar.isActive());
    }

    protected final void finish()
    {
      toolbar.setLifecycle(true);
      super.finish();
    }

    private WordJongToolbar toolbar;
  }
