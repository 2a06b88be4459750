package com.elvario.v1_6.sprite.behavior.animation;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.task.TaskListener;
import com.elvario.v1_6.util.ObjectArrayList;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A animator is a hashtable of Sequence with multiple frames.
 * @see Sequence
 * @see Frame
 * @see Sprite
 */
public abstract class Animator implements TaskListener
{
    /** sprite whose animation we affect. */
    private Sprite sprite;

    /** keep reference handy for easy access to current values instead of hashtable lookup. */
    private Sequence currentSequence;

    /** which seq currently active. */
    private int sequenceIndex;

    /** how many loops left to display in current sequence. */
    private int loopsLeft;

    /** frame currently being displayed. */
    private Frame currentFrame;

    /** number of frame currently being displayed. */
    private int frameIndex;

    /** how far into frame in mills. */
    private double frameProgress;

    /** rate multiplier to use; negative plays backwards. */
    private double playSpeed;

    /** actual rate to apply to milliseconds to make calculations. */
    private double frameRate;

    /** whether to loop the entire animation sequence or not.  no by default. */
    private boolean looping;

    /**
     * a list of Sequence objects.
     * users ask for animations by name.
     */
    private Hashtable sequences;

    /**
     * the Sequence objects being played, in order.
     */
    private ObjectArrayList sequenceList;

    /**
     * create an Animator for the sprite provided.
     */
    public Animator(Sprite sprite)
    {
        this.sprite= sprite;
        // playSpeed starts at 0, so nothing advances until setPlaySpeed() gives a nonzero value.
        playSpeed= 0;
        looping= false;
        sequences= new java.util.Hashtable();
        sequenceList= new ObjectArrayList(1);

        // default to no sequence active.
        sequenceIndex= -1;
    }

    /**
     * add the specified Sequence object to our collection with
     * the specified lookup name.
     * @param name unique string to find sequence with... pass to play().
     * @param value A sequence to display.
     */
    public final void addSequence(String name, Sequence value)
    {
        // A repeated name replaces the earlier sequence; Hashtable throws NullPointerException for
        // a null name or sequence.
        sequences.put(name, value);
    }

    // event handlers for messaging.
    public abstract void onFinished();
    public abstract void onFrameChanged(int frameNum);

    /**
     * system uses this to update animation frames.
     */
    public final void onRun(Task task)
    {
        // Recomputed every update so a setPlaySpeed() call takes effect on the next tick;
        // playSpeed -2 with speed factor 0.5 gives a rate of -1.
        updateFrameRate();

        if (frameRate != 0)
        {
            // Progress grows by frameRate times elapsed milliseconds; a negative rate drives it
            // below zero for backward play.
            frameProgress += frameRate * task.getElapsedMillis();

            // playing forward.
            if (frameRate > 0)
            {
                // The current frame's getHoldTime() is the threshold progress must pass before
                // the frame is left. With rate 1, 50 ms elapsed and thresholds of 20, progress 50
                // takes two steps and leaves 10.
                if (frameProgress > currentFrame.getHoldTime())
                {
                    // One long update can pass several frames; the leftover stays in frameProgress
                    // for the next tick.
                    do
                    {
                        frameProgress -= currentFrame.getHoldTime();
                        nextFrame();
                    }
                    while (frameProgress > currentFrame.getHoldTime());
                }
            }

            // playing backward.
            else if (frameRate < 0)
            {
                // Backward play works on the size of the negative progress and writes the leftover
                // back as a negative value.
                double remaining= -frameProgress;
                if (remaining > currentFrame.getHoldTime())
                {
                    do
                    {
                        remaining -= currentFrame.getHoldTime();
                        previousFrame();
                    }
                    while (remaining > currentFrame.getHoldTime());

                    // set progress to where we really should be on the given sequence.
                    frameProgress= -remaining;
                }
            }
        }
    }

    /** return reference to current frame. */
    public final Frame getCurrentFrame()
    {
        return currentFrame;
    }

    /** return reference to current sequence. */
    public final Sequence getCurrentSequence()
    {
        return currentSequence;
    }

    /** get the sprite we are affecting. */
    public final Sprite getSprite()
    {
        return sprite;
    }

    /** give the specified sequence loaded... or null. */
    public final Sequence getSequence(String name)
    {
        return (Sequence)sequences.get(name);
    }

    /** does the entire animation sequence after final frame get played again? */
    public final boolean isLooping()
    {
        return looping;
    }

    /** is a sequence playing at a nonzero speed? */
    public final boolean isPlaying()
    {
        return playSpeed != 0 && currentSequence != null;
    }

    /** set the entire animation sequence after final frame get played again or not.  Default is no. */
    public final void setLooping(boolean val)
    {
        looping= val;
    }

    /** Set the rate multiplier, make negative to go backwards, 0 to stop, positive for normal forward speed. */
    public final void setPlaySpeed(double val)
    {
        playSpeed= val;
    }

    /** set animations going by name.  names must be added by addSequence() prior and are separated by whitespace.  ex: rest, pickup, wave, bye, etc. */
    public final void play(String sequenceVal)
    {
        // set to beginning where animation number at 0.
        frameProgress= 0;

        // prefilter sequence by building up list of sequenced objects
        // to move on.  report those that do not exist.
        sequenceList.clear();
        // StringTokenizer splits only on whitespace, so a comma stays part of the name: "rest,
        // pickup" looks up "rest," and reports it missing. A play speed of 0 counts as forward and
        // starts at the first sequence; a negative speed starts at the last.
        StringTokenizer strok= new StringTokenizer(sequenceVal);

        while (strok.hasMoreElements())
        {
            String val= strok.nextToken();
            Sequence tmp= (Sequence)sequences.get(val);

            // missing sequence name.
            if (tmp == null)
            {
                // An unknown name is reported and skipped; the remaining names still play.
                DebugAssert.reportError(
                    new Exception(
                    "CellStrip Sequence Error: " + val +
                    " not in Animator.  Sequence " + sequenceVal));

                continue;
            }

            // add to list.
            sequenceList.add(tmp);
        }

        // nothing found to play.
        if (sequenceList.isEmpty()) return;

        // default to start playing at beginning of sequences based on timeline.
        if (playSpeed >= 0)
            showSequence(0);

        // here when playing backwards that we want to start at last sequence.
        else
            showSequence(sequenceList.size() - 1);
    }

    /** show the given frame of the current sequence. */
    public final void gotoFrame(int frameNum)
    {
        // already on that frame.
        if (frameNum == frameIndex) return;

        // Returning early on the same frame means no movement and no onFrameChanged(). Otherwise
        // the deltas of the frames passed over are summed: going down covers frameNum to
        // frameIndex - 1, going up covers frameIndex + 1 to frameNum, so frame 2 to 5 sums frames
        // 3, 4 and 5.
        double ox= 0;
        double oy= 0;
        double oz= 0;

        // adjust sprite's pixels based on current frame to where
        // we are now.
        if (frameNum < frameIndex)
        {
            // The sign follows the play direction, not the direction of the index change: a
            // positive frameRate adds deltas, zero or negative subtracts them.
            if (frameRate > 0)
            {
               for (int x= frameNum; x < frameIndex; x++)
               {
                   Frame cur= currentSequence.getFrame(x);
                   ox += cur.getDeltaX();
                   oy += cur.getDeltaY();
                   oz += cur.getDeltaZ();
               }
            }
            else
            {
               for (int x= frameNum; x < frameIndex; x++)
               {
                   Frame cur= currentSequence.getFrame(x);
                   ox -= cur.getDeltaX();
                   oy -= cur.getDeltaY();
                   oz -= cur.getDeltaZ();
               }
            }
        }
        else if (frameNum > frameIndex)
        {
            if (frameRate > 0)
            {
               for (int x= frameNum; x > frameIndex; x--)
               {
                   Frame cur= currentSequence.getFrame(x);
                   ox += cur.getDeltaX();
                   oy += cur.getDeltaY();
                   oz += cur.getDeltaZ();
               }
            }
            else
            {
               for (int x= frameNum; x > frameIndex; x--)
               {
                   Frame cur= currentSequence.getFrame(x);
                   ox -= cur.getDeltaX();
                   oy -= cur.getDeltaY();
                   oz -= cur.getDeltaZ();
               }
            }
        }

        // adjust sprite's pixels by all of the values of
        // skipped frames.
        sprite.moveX(ox);
        sprite.moveY(oy);
        sprite.moveZ(oz);

        // keep track of frame we are currently at.
        frameIndex= frameNum;

        // keep reference to current frame handy for performance sake.
        currentFrame= currentSequence.getFrame(frameIndex);

        // the frame changed for the current sequence.
        onFrameChanged(frameIndex);
    }

    /** switch to the next frame down. */
    protected final void nextFrame()
    {
        // Passing the end index uses up one pass: with a repeat count of 3 the sequence restarts
        // twice and moves on after the third pass; 0 and 1 both give one pass.
        int gotoFrame= frameIndex + 1;

        // end of sequence reached.
        if (gotoFrame > currentSequence.getEndIndex())
        {
            // one loop of this sequence done.
            loopsLeft--;

            // no loops left, move to another sequence.
            if (loopsLeft < 1)
            {
                // With playSpeed 0 neither branch runs, so the current frame stays.
                if (playSpeed > 0)
                    advanceSequence(); // forward

                else if (playSpeed < 0)
                    previousSequence(); // back up

                return;
            }

            // we have more loops left to show for this sequence.
            // so reset to start of sequence.
            gotoFrame= currentSequence.getStartIndex();
        }

        gotoFrame(gotoFrame);
    }

    /** move to the next animation sequence. */
    protected final void advanceSequence()
    {
        int gotoSequence= sequenceIndex + 1;

        // past the last sequence.
        if (gotoSequence >= sequenceList.size())
        {
            // The speed drops to 0 before onFinished(), so the animation stops unless the callback
            // sets a new speed, which is then kept.
            if (!looping)
            {
                setPlaySpeed(0);

                // let observers know.
                onFinished();
                return;
            }

            // we are looping.  so reset sequence pointer to beginning.
            gotoSequence= 0;

            // adjust characters current frame to account for the loop
            // that we are now seeking.  loop through all of the
            // sequences and add in their deltas.
            double ox= 0;
            double oy= 0;
            double oz= 0;
            // When wrapping, the deltas of every frame in every sequence are taken back,
            // subtracted for forward rates and added otherwise, so the sprite returns to where the
            // cycle began instead of drifting each loop.
            for (int x= 0; x < sequenceList.size(); x++)
            {
               Sequence seq= (Sequence)sequenceList.get(x);
               // Each sequence's direction comes from its own speed factor, as updateFrameRate()
               // would give for it; this local shadows the field.
               double frameRate= playSpeed * seq.getSpeedFactor();
               for (int y= seq.getStartIndex(); y <= seq.getEndIndex(); y++)
               {
                   Frame cur= seq.getFrame(y);

                   // forward animation.
                   if (frameRate > 0)
                   {
                          ox -= cur.getDeltaX();
                          oy -= cur.getDeltaY();
                          oz -= cur.getDeltaZ();
                   }

                   // backwards animation.
                   else
                   {
                          ox += cur.getDeltaX();
                          oy += cur.getDeltaY();
                          oz += cur.getDeltaZ();
                   }
               }
            }

            // now record the return from the loop appropriately to
            // the sprites current frame.
            sprite.moveX(ox);
            sprite.moveY(oy);
            sprite.moveZ(oz);
        }

        showSequence(gotoSequence);
    }

    /** jump to previous frame in sequence. */
    protected final void previousFrame()
    {
        // Mirror of nextFrame(): going below the start index uses up one pass, and a further pass
        // restarts from the end index.
        int gotoFrame= frameIndex - 1;

        // start of sequence reached.
        if (gotoFrame < currentSequence.getStartIndex())
        {
            // one loop of this sequence done.
            loopsLeft--;

            // no loops left, move to another sequence.
            if (loopsLeft < 1)
            {
                if (playSpeed > 0)
                    advanceSequence(); // forward

                else if (playSpeed < 0)
                    previousSequence(); // back up

                return;
            }

            // we have more loops left to show for this sequence.
            // so reset to end of sequence.
            gotoFrame= currentSequence.getEndIndex();
        }

        gotoFrame(gotoFrame);
    }

    /** move back to the previous animation sequence. */
    protected final void previousSequence()
    {
        int gotoSequence= sequenceIndex - 1;
        // Before the first sequence: stop with onFinished() unless looping, which wraps to the
        // last sequence.
        if (gotoSequence < 0)
        {
            // if not looping then stop.
            if (!looping)
            {
                setPlaySpeed(0);

                // let observers know.
                onFinished();
                return;
            }

            // we are looping.  so reset sequence pointer to end.
            gotoSequence= sequenceList.size() - 1;
        }

        showSequence(gotoSequence);
    }

    /** display the specified base 0 sequence... and make it current. */
    protected final void showSequence(int sequenceIndex)
    {
        // deregister offset for old sequence.
        if (currentSequence != null)
            sprite.setRegPoint(sprite.getRegX() -
                currentSequence.getOffsetX(), sprite.getRegY() -
                currentSequence.getOffsetY());

        // access the new sequence.
        this.sequenceIndex= sequenceIndex;
        // The old offset is removed before the new one is added, so the registration point carries
        // only the current sequence's offset. The index must lie within sequenceList.
        currentSequence= (Sequence)sequenceList.get(sequenceIndex);

        // register offset.
        sprite.setRegPoint(sprite.getRegX() + currentSequence.getOffsetX(),
            sprite.getRegY() + currentSequence.getOffsetY());

        // set our frame rate appropriately for this sequence.
        updateFrameRate();

        // reset repeat counter to number of repeats we need to do.
        loopsLeft= currentSequence.getRepeatCount();

        // display the first frame.  tell user by simulating that
        // the currentframe changed for this sequence.
        if (frameRate >= 0)
        {
            // frameRate was just recomputed from the new sequence's speed factor, so its sign
            // picks the starting end; 0 counts as forward.
            int gotoFrame= currentSequence.getStartIndex();

            // prime the index so that gotoFrame() walks over the start frame.
            frameIndex= gotoFrame + 1;

            // With frameIndex primed one above the start, gotoFrame() does not return early, fires
            // onFrameChanged(), and applies the start frame's deltas once.
            gotoFrame(gotoFrame);
        }

        // sequence moving backwards.
        else
        {
            // Priming one below the start makes gotoFrame() walk from the end down to the start
            // index, subtracting every frame's deltas when the rate is negative.
            frameIndex= currentSequence.getStartIndex() - 1;
            gotoFrame(currentSequence.getEndIndex());
        }
    }

    /**
     * update the current frame rate to use.  this is the
     * ultimate speed the movie plays at based on the value
     * set with setPlaySpeed() and the speedFactor of the current
     * sequence object.
     */
    private final void updateFrameRate()
    {
        // for zero length sequences.
        if (currentSequence == null) frameRate= 0;

        // this final rate will be used by tasker math to
        // scoot along the frames of the current sequence.
        else frameRate= playSpeed * currentSequence.getSpeedFactor();
    }
}
