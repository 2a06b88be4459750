package com.elvario.v1_6.sprite.behavior;

import com.elvario.v1_6.task.Task;

/**
 * change a sprite's fade level at a specific rate over a duration.
 * @see Sprite
 */
public final class TweenBehavior extends Behavior
{
    /** the fade level the sprite will end at. */
    private double targetValue;

    /** how many level to change it per second. */
    private double rate;

    /** ture if going up, else down. */
    private boolean increasing;

    /** time to start fading. */
    private long startTime;

    public TweenBehavior(String name) { super(name); }

    /** set up fading from start val to end val over duration. */
    public final void start(double init, double val, long duration)
    {
        // Starts with no delay.
        start(0, init, val, duration);
    }

    /** set up fading over a duration starting once startAfter is reached. */
    public final void start(long startAfter, double initialValue,
        double target, long dur)
    {
        startTime= startAfter;
        getSprite().setFade(initialValue);
        targetValue= target;
        // dur is in milliseconds and rate is per second: from 1.0 to 0.0 over 500 gives diff 1.0
        // and rate 2.0, so each tick subtracts 2.0 times the elapsed seconds.
        double diff= initialValue - target;
        // increasing is true when the initial value is below the target, in which case the fade
        // rises toward it.
        increasing= diff < 0;

        // level per second.
        rate= diff / (dur / 1000D);
        // With dur 0 the rate is infinite or NaN, and the first update after the start time
        // finishes at once; equal start and target values also finish at once.
        setActive(true);
    }

    /**
     * update the opacity level of the sprite by adding rate.
     * @param task data for our update number.
     */
    public final void onRun(Task task)
    {
        long time= (long)task.getAccumulated();
        // Nothing changes until the task's accumulated value, truncated to a whole number, reaches
        // startAfter.
        if (time < startTime) return;

        final double diff= rate * task.getElapsedSeconds();
        final double fade= getSprite().getFade();
        double val= fade - diff;

        // if we have sufficiently decreased or increased
        // leap out of this behavior.
        if (increasing)
        {
            if (val < targetValue)
                getSprite().setFade(val);
            else finish();
        }

        // now check for the other direction.
        else
        {
            if (val > targetValue)
                getSprite().setFade(val);
            else finish();
        }
    }

    /** tasks to do when tween is done. */
    private final void finish()
    {
        // Meeting or crossing the target snaps the fade exactly onto it, then deactivates and
        // posts the event.
        getSprite().setFade(targetValue);
        setActive(false);
        fireEvent();
    }
}
