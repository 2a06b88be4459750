package com.elvario.v1_6.sprite.behavior;

import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.task.TaskListener;

/**
  * Abstract base class for specifying movement or animation for a Sprite.
  * A Behavior may choose to fire an event after it has completed its
  * action.
  *
  * @see Sprite
  * @see Task
  */
public abstract class Behavior implements TaskListener
{
    /** sprite attached to. */
    private Sprite sprite;

    /** unique name of behavior within a sprite. */
    private String name;

    /** controls firing behavior events. */
    private Task task;

    /** whether this is active or not. */
    private boolean active;

    /** the name for the event to send when finished. */
    private String eventName;

    /** the data for the event to send when finished. */
    private Object eventData;

    /**
     * A behavior does nothing useful until attach() gives it a sprite and a task; getSprite(),
     * dispose(), fireEvent() and the task calls all rely on that.
     */
    public Behavior(String name)
    {
        this.name= name;
    }

    /** fire notice of this behavior's completion. */
    public final void fireEvent()
    {
        // Without an event name nothing is posted; the event data may be null.
        if (eventName != null) getSprite().getGame().invokeAction(eventName,
            eventData, this);
    }

    public final String getName() { return name; }

    /** get the sprite this behavior is attached to. */
    public final Sprite getSprite() { return sprite; }

    public final boolean isActive() { return active; }

    /** dispose of this behavior's task. */
    public void dispose()
    {
        task.dispose();
    }

    /**
     * Set an event to fire when this is finished.
     */
    public final void setEvent(String eventName, Object eventData)
    {
        this.eventName= eventName;
        this.eventData= eventData;
    }

    /**
     *  set to active and start its task if should be active,
     *  otherwise inactive.
     */
    public void setActive(boolean v)
    {
        // Only a change of state touches the task, so passing the current value again does
        // nothing.
        if (active != v)
        {
            active= v;
            if (active)
                resumeTask();

            else pauseTask();
        }
    }

    /**
     * Attach this Behavior to the specified sprite.  Called by sprite.
     */
    public final void attach(Sprite s)
    {
        sprite= s;
        task= new Task(this, sprite.getEngine());
        // The new task is paused and the behavior marked inactive, so that setActive(true) is what
        // starts it, even when the behavior was active before.
        task.pause();
        active= false;
        setActive(true);
    }

    /** Called by sub-classes to pause this Behavior. */
    protected final void pauseTask()
    {
        task.suspend();
    }

    /** Called by sub-classes to resume this Behavior. */
    protected final void resumeTask()
    {
        task.start();
    }

    /**
     * called for each task update from the tasker
     * that was assigned to this behavior.
     *
     * @param task The task that triggered this behavior.
     */
    public abstract void onRun(Task task);
}
