/*
 * When onEnd is called, hides both the door button given to the constructor and this latch, so the
 * two disappear together.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.sprite.ActionButtonSprite;
import com.elvario.v1_6.sprite.AnimatedSprite;

public final class DoorLatchSprite extends AnimatedSprite
{
    ActionButtonSprite door;

    public DoorLatchSprite(EngineTask parent, ActionButtonSprite door)
    {
        super(parent);
        this.door = door;
    }

    public final void onEnd()
    {
        door.setVisible(false);
        setVisible(false);
    }
}
