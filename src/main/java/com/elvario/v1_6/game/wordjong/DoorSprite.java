/*
 * Drives a door with a seek behavior and tells the game when a slide ends. open and close first
 * snap the door to the opposite end, then start mover toward the other end at the configured
 * speed, recording the direction in closing. configure must run before use: it reads openX and
 * both speeds, takes closedX from the position super.configure set, and routes mover's event to
 * perform.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.sprite.ImageSprite;
import com.elvario.v1_6.sprite.behavior.SeekBehavior;

/**
 * A door that slides between closedX, its configured start position, and openX. When the mover's
 * event fires, perform reports which of the two it reached.
 */
public final class DoorSprite extends ImageSprite implements ValueCombiner
{
    private WordJongGame game;
    private SeekBehavior mover;
    private int openX;
    private double closedX;
    private double openSpeed;
    private double closeSpeed;
    private boolean closing;

    public DoorSprite(EngineTask parent)
    {
        super(parent);
        game = (WordJongGame)parent;
        mover = new SeekBehavior("mover");
        addBehavior(mover);
        mover.setActive(false);
        getGame().registerAction(this);
    }

    /**
     * Requires exact position equality and a stopped mover, so a door halted partway reports
     * neither open nor closed.
     */
    public final boolean isOpen()
    {
        if (getX() == openX && isMoving() == false)
        {
            return true;
        }
        return false;
    }

    public final boolean isClosed()
    {
        if (getX() == closedX && isMoving() == false)
        {
            return true;
        }
        return false;
    }

    public final boolean isMoving()
    {
        return mover.isActive();
    }

    public final Object perform(Object o1, Object o2)
    {
        DoorSprite d = (DoorSprite)o1;
        // The door's position decides the outcome, so any position other than openX is reported as
        // closed.
        if (d.getX() == d.openX)
        {
            game.onDoorsOpened();
        }
        else
        {
            game.onDoorsClosed();
        }
        return null;
    }

    public final void close()
    {
        setX(openX);
        mover.setTarget(closedX, getY(), closeSpeed);
        mover.setActive(true);
        closing = true;
    }

    public final void open()
    {
        setX(closedX);
        mover.setTarget(openX, getY(), openSpeed);
        mover.setActive(true);
        closing = false;
    }

    /**
     * Ends the slide at its target at once. A door that was closing reports itself closed here;
     * after an opening door the caller calls onDoorsOpened itself.
     */
    public final void finish()
    {
        if (closing)
        {
            snapClosed();
            game.onDoorsClosed();
        }
        else
        {
            reset();
        }
    }

    public final void snapClosed()
    {
        setX(closedX);
        mover.setActive(false);
    }

    public final String getActionName()
    {
        return "doorOpen";
    }

    public final void destroy()
    {
        getGame().unregisterAction(this);
        super.destroy();
    }

    /**
     * Snaps to the open end and stops the slide without notifying the game.
     */
    public final void reset()
    {
        setX(openX);
        mover.setActive(false);
    }

    public final void configure(StructValue cfg)
    {
        super.configure(cfg);
        openX = cfg.requireInt("openX");
        openSpeed = cfg.requireDouble("openSpeed");
        closeSpeed = cfg.requireDouble("closeSpeed");
        // Read after super.configure so closedX is the position the configuration just set.
        closedX = getX();
        String event = cfg.requireString("action");
        mover.setEvent(event, this);
    }
}
