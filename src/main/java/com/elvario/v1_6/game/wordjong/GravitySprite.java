/*
 * Animates a falling particle. drop gives the sprite a random velocity and starts the inner
 * gravity behavior, which accelerates it each tick, bounces it off the bottom of the game area at
 * reduced speed, and ends the fall once it nearly stops or its time runs out. finishFall parks the
 * sprite on the bottom edge, zeroes its speed and fires the event named in the constructor; the
 * other threshold callbacks fire that event without stopping the fall.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.sprite.AnimatedSprite;
import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.sprite.behavior.ThresholdBehavior;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.util.MutableVector;
import com.elvario.v1_6.util.Rect;

public final class GravitySprite extends AnimatedSprite
{
    private class GravityBehavior extends ThresholdBehavior
    {

        private MutableVector vector;
        private double accelX;
        private double accelY;
        private long maxTime;
        private final GravitySprite owner;
        /**
         * Fraction of the velocity kept after each bounce; start sets it to 0.5.
         */
        private double drift;

        public void finishFall(Sprite sprite)
        {
            setActive(false);
            // Places the owner so its bottom edge meets the game height, using the passed sprite's
            // height.
            owner.setTop(owner.getGame().getHeight() - sprite.getHeight());
            ((GravitySprite)sprite).setSpeed(0.0D);
            fireEvent();
        }

        public void onRun(Task t)
        {
            Sprite sprite = getSprite();
            double stopThreshold = 0.1D;
            MutableVector transform = sprite.getTransform();
            double elapsed = t.getElapsedSeconds();
            double accumulated = t.getAccumulated();
            // The move for this tick uses the velocity from before the acceleration below is
            // added, so a change in speed shows up one tick later.
            double velocityX = transform.scaledX(elapsed);
            double velocityY = transform.scaledY(elapsed);
            double speedX = velocityX;
            double speedY = velocityY;
            if (speedX < 0.0D)
            {
                speedX *= -1D;
            }
            if (speedY < 0.0D)
            {
                speedY *= -1D;
            }
            // Stops when both components fall below stopThreshold or the accumulated time reaches
            // maxTime, whichever comes first.
            if ((speedX < stopThreshold && speedY < stopThreshold) || 
                    accumulated >= maxTime)
            {
                finishFall(sprite);
                return;
            }
            vector.set(accelX, accelY);
            vector.scale(elapsed);
            transform.add(vector);
            sprite.moveX(velocityX);
            sprite.moveY(velocityY);
            super.onRun(t);
        }

        public void onOverCap()
        {
            Sprite sprite = getSprite();
            // Bounce: the vertical component is reversed, the sprite is set flush with the bottom
            // limit, and the whole velocity is scaled by drift. For example, (20, 80) becomes (20,
            // -80) and then (10, -40).
            sprite.getTransform().scaleY(-1D);
            sprite.setTop(limits.bottom() - sprite.getHeight());
            sprite.getTransform().scale(drift);
        }

        public void onUnderMin()
        {
            fireEvent();
        }

        public void onUnderFloor()
        {
            fireEvent();
        }

        public void onOverMax()
        {
            fireEvent();
        }

        public void start(double acceleration, long maxTime)
        {
            // The acceleration is applied at 270 degrees. Its components are stored so every
            // tick can rebuild vector.
            vector.setPolar(acceleration, 270D);
            accelX = vector.getX();
            accelY = vector.getY();
            this.maxTime = maxTime;
            drift = 0.5D;
        }

        GravityBehavior()
        {
            super("grav");
            owner = GravitySprite.this;
            vector = new MutableVector();
        }
    }


    private GravityBehavior gravity = new GravityBehavior();

    public GravitySprite(String fireEvent, EngineTask parent)
    {
        super(parent);
        addBehavior(gravity);
        gravity.setActive(false);
        gravity.setEvent(fireEvent, this);
    }

    public void onEnd()
    {
        gravity.finishFall(this);
    }

    public final void drop(String colorAnim)
    {
        setVisible(true);
        double startSpeed = getGame().getRandom().uniform(50D, 100D);
        double angle = getGame().getRandom().uniform(0.0D, 360D);
        getTransform().setPolar(startSpeed, angle);
        gravity.start(200D, 1000L);
        gravity.setLimits(new Rect(0.0D, 0.0D, getGame().getWidth(), getGame().getHeight()));
        gravity.setActive(true);
        selectAnim(colorAnim, false);
        int lastFrame = getAnimation().getCurrentSequence().getFrameCount() - 1;
        int frame = getGame().getRandom().randomInt(0, lastFrame);
        getAnimation().gotoFrame(frame);
        // The speed value is startSpeed divided by 100 and negated for angles under 90; for
        // example, 80 at 45 degrees gives -0.8.
        double value = startSpeed / 100D;
        if (angle < 90D)
        {
            value *= -1D;
        }
        setFade(getGame().getRandom().uniform(0.6D, 0.8D));
        playAnim(colorAnim, false);
        setSpeed(value);
    }
    
    public final void stop()
    {
        setVisible(false);
        gravity.setActive(false);
    }
}
