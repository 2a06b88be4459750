package com.elvario.v1_6.sprite.behavior;

import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.util.MutableVector;
import com.elvario.v1_6.util.Vec2;

/**
 * useful for making a sprite seek another.  Uses a tasker
 * to handle movement over a duration.
 * @see Sprite
 * @see Task
 */
public final class SeekBehavior extends Behavior
{
    /** vector specifying direction and distance to move sprite per frame. */
    protected MutableVector steering= new MutableVector();

    /** position of where we want to move to. */
    private Vec2 target= new Vec2();

    /** pixels per second. */
    private double speed;

    public SeekBehavior(String name) { super(name); }

    /**
     * update the postion of the sprite by seeking towards
     * its destination.  when we get there, fire the
     * completion event.
     * @param task data for our update numbers.
     */
    public final void onRun(Task task)
    {
        Sprite sprite= getSprite();

        final double scrX= sprite.getX();
        final double scrY= sprite.getY();

        // steering points from the sprite to the target; dist is the squared distance, so it is
        // compared with ratio squared and no root is needed.
        steering.setFromPoints(scrX, scrY, target.x, target.y);
        final double dist= steering.getLengthSquared();

        // use time diff to speed up instead of game speed.
        final double ratio= speed * task.getElapsedSeconds();
        // ratio is the distance to cover this tick: 120 pixels per second over 0.05 seconds gives
        // 6 pixels.
        steering.setLength(ratio);

        // make leap out of seek mode once close enough.
        if (ratio * ratio >= dist)
        {
            // Once one step would reach or pass the target, snap exactly onto it: with ratio 6 and
            // a squared distance of 25, 36 >= 25, so the sprite lands on the target.
            sprite.setPosition(target.x, target.y);
            // The behavior is made inactive before the completion event is posted.
            setActive(false);
            Math.sqrt(dist);
            onArrive();
            return;
        }
        sprite.moveBy(steering.getX(), steering.getY());
    }

    /** set end coordinates for movement and speed. */
    public final void setTarget(double x, double y, double moveSpeed)
    {
        // Does not activate the behavior.
        target.setXY(x, y);
        setSpeed(moveSpeed);
    }

    /** set speed sprite moves at. */
    public final void setSpeed(double moveSpeed) { speed= moveSpeed; }

    // fire the completion event once the target is reached.
    protected final void onArrive()
    {
        fireEvent();
    }
}
