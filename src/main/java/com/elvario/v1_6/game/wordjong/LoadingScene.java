/*
 * Shows the loading screen, waits at least the script's pause time, then hands over to the game.
 * loadScript loads two assets, names four placeholder sprites for the script to configure, and
 * creates and attaches the game and the dialog. onRun polls until both report active, and finish
 * turns on the game's lifecycle, stops this scene and posts a DataEvent with code 1.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.ScriptedTask;
import com.elvario.v1_6.event.DataEvent;
import com.elvario.v1_6.sprite.ImageSprite;
import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.task.Task;

public class LoadingScene extends ScriptedTask
{
    private DialogBox dialog;
    private WordJongGame wordGame;

    public LoadingScene(GameEngine parent)
    {
        super("loading", parent);
    }

    public void loadScript()
    {
        game.loadAsset("first.jar", this);
        game.loadAsset("loading.jar", this, true, false);

        new ImageSprite(this).setName("background");
        new ImageSprite(this).setName("leftDoor");
        new ImageSprite(this).setName("rightDoor");
        new ImageSprite(this).setName("box");

        wordGame = new WordJongGame(game);
        // The game stays out of its lifecycle until finish switches it on.
        wordGame.setLifecycle(false);
        wordGame.attach();

        dialog = new DialogBox(game);
        dialog.attach();

        super.loadScript();
    }

    public void applyScripts()
    {
        super.applyScripts();
        // Found by the name given in loadScript, then stretched to cover the whole game area.
        Sprite box = getSprite("box");
        box.setBoundsCoords(0, 0, game.getWidth(), game.getHeight());
    }

    public final void onRun(Task timer)
    {
        if (isWaiting(timer))
        {
            return;
        }

        if (isLoaded())
        {
            finish();
        }
    }

    protected boolean isLoaded()
    {
        if (wordGame.isActive() && dialog.isActive())
        {
            return true;
        }
        return false;
    }

    protected void finish()
    {
        wordGame.setLifecycle(true);
        stop();
        if (game.getPlatformMode() == 0)
        {
            playSound("gb_silence", true);
        }
        getGame().addEvent(new DataEvent((short)1));
    }

    // waits until the script's "pause" time has passed
    private final boolean isWaiting(Task timer)
    {
        // Defaults to 5000 when the script has no pause entry.
        double time = script.getInt("pause", 5000);
        if (timer.getAccumulated() < time)
        {
            return true;
        }
        return false;
    }
}
