package com.elvario.v1_6.sprite.behavior;

import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.Vec2;
import com.elvario.v1_6.util.paths.Path;
import com.elvario.v1_6.util.paths.Segment;

/**
 * Move a sprite along a given path.
 * @see Sprite
 * @see Path
 */
public final class PathFollowBehavior extends Behavior
{
    /** a sequence of segment objects. */
    private Path path;

    /** current node in the path's segment list. */
    private ListNode cursor;

    /** the segment currently being moved on. */
    private Segment currentSegment;

    /** position along current segment at the previous update. */
    private double previousPosition;

    /** loc along current path. */
    private double position;

    /* keeps track of where we went. */
    private Path trail= null;

    public PathFollowBehavior(String name)
    {
        super(name);
        // Starts with an empty path, so updates return at once until a path is set and the
        // behavior is reset or reactivated.
        path= new Path();
    }

    /** assign a path to follow. */
    public final void setPath(Path newPath)
    {
        // The previous path is cleared before being replaced, so a Path passed in earlier is
        // emptied; don't share one path between behaviors. The cursor is not moved here; reset()
        // or setActive() does that.
        path.clear();
        path= null;
        path= newPath;
    }

    /** turm on or off the behavior.  set to beginning of path. */
    public final void setActive(boolean v)
    {
        // Unlike the base class, every call rewinds to the start of the path, even when the state
        // does not change.
        super.setActive(v);
        reset();
    }

    /** set to beginning of whatever path is being followed. */
    public final void reset()
    {
        previousPosition= position= 0;
        cursor= path.getFirst();
        if (cursor != null)
            currentSegment= (Segment)cursor.getValue();

        else currentSegment= null;

        if (trail != null)
            trail.clear();
    }

    /**
     * move sprite along the path.  updates sprite based on
     * how much physics time has elapsed.
     * @param task holds update info.
     */
    public final void onRun(Task task)
    {
        // zero length path.
        if (currentSegment == null) return;
        if (trail != null) trail.clear();

        // scan along the path until a segment can't be completely satisfied.
        previousPosition= position;
        // The task's accumulated value is the position along the current segment, in the same
        // units as Segment.getTime().
        position= task.getAccumulated();
        // advance() returns -1 when the position lies within the segment, otherwise the positive
        // leftover past its end, so -1 never collides with a leftover.
        double units= advance(previousPosition, position);
        while (units != -1)
        {
            cursor= cursor.getNext();

            // end of list.
            if (cursor == null)
            {
                // adjust sprite to exact end point of last segment.
                getSprite().setPosition(currentSegment.x2, currentSegment.y2);

                // turn off behavior.
                setActive(false);
                // The sprite was placed on the last end point before setActive(false), because
                // that call resets currentSegment to the first segment; the event is posted last.
                onPathEnd();
                return;
            }

			else
			{
				// grab next segment and account for left over from previous one.
            	currentSegment= (Segment)cursor.getValue();
				previousPosition= 0;
            	// For a segment of time 2 and an accumulated 2.5, the leftover 0.5 becomes the
            	// position on the next segment, and the task's accumulated value is set to match
            	// so later updates measure from this segment's start.
            	position= units;
            	task.setAccumulated(position);
            	units= advance(previousPosition, position);
			}
        }
    }

    /** move along a segment by the specified amount of time.  return -1 if done, or left over time if can't. */
    public final double advance(double curPos, double nextPos)
    {
          // trying to scoot beyond end of segment. return leftover.
          if (nextPos > currentSegment.getTime())
          {
              // A position exactly equal to the segment's time stays on this segment; beyond it
              // the sprite is still placed at the end point, so it rests there if the path ends
              // here.
              recordTrail(curPos, currentSegment.getTime());
              nextPos= nextPos - currentSegment.getTime();

              // set to end of segment for pauses.
              moveSprite(currentSegment, currentSegment.x2, currentSegment.y2,
                    currentSegment.getTime());

              return nextPos;
          }

          // complete this segment. move to coordinate nextPos along it.
          recordTrail(curPos, nextPos);
          Vec2 v= currentSegment.pointAt(nextPos);
          moveSprite(currentSegment, v.x, v.y, nextPos);
          return -1;
    }

    /** place the sprite at the given point. */
    public final void moveSprite(Segment seg, double x, double y, double time)
    {
        getSprite().setPosition(x, y);
    }

    // fire the completion event at the end of the path.
    public final void onPathEnd()
    {
        fireEvent();
    }

    /** save segment we are just passing over currently. */
    protected final void recordTrail(double fromTime, double toTime)
    {
        if (trail != null)
            trail.addSegment(currentSegment.subSegment(fromTime, toTime));
    }
}
