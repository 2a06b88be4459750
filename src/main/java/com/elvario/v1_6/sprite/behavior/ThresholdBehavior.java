package com.elvario.v1_6.sprite.behavior;

import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.util.Rect;

/**
 * cause actions to occur when a threshold is reached.
 * @see Sprite
 */
public abstract class ThresholdBehavior extends Behavior
{
    /** extreme coordinates. */
    protected Rect limits;

    /**
     * setLimits() keeps the given Rect itself, so later changes to it move the limits.
     */
    public ThresholdBehavior(String name) { super(name); }

    /**
     * check the sprite against the limits and call the
     * matching handler for each limit it crosses.
     * @param task data with current accumulated deltas.
     */
    public void onRun(Task task)
    {
        Sprite sprite= getSprite();
        // limits must be set before the first update. The four checks are independent, so a sprite
        // outside on several sides gets several handlers in one update, in this order.
        if (sprite.getLeft() < limits.left)
            onUnderMin();

        if (sprite.getTop() < limits.top)
            onUnderFloor();

        if (sprite.getRight() > limits.right())
            onOverMax();

        if (sprite.getBottom() > limits.bottom())
            onOverCap();
    }

    // override to handle behavior
    public abstract void onOverCap();

    // override to handle behavior.
    public abstract void onUnderMin();

    // override to handle behavior.
    public abstract void onOverMax();

    // override to handle behavior.
    public abstract void onUnderFloor();

    /** set limits. */
    public final void setLimits(Rect layout) { limits= layout; }
}
