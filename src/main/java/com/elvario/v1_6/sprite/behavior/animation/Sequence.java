package com.elvario.v1_6.sprite.behavior.animation;

import com.elvario.v1_6.util.ObjectArrayList;

/**
 * A named subset of the frames in an animator.
 * A sequence contains a list of frames.
 * Contains default parameters, such as speed factor and repeats.
 * @see Animator
 * @see Frame
 */
public final class Sequence
{
    /** frames in this sequence. */
    private ObjectArrayList frames;

    /** first and last frame in sequence. */
    private int endIndex, startIndex;

    /**
     * multiplier to use in conjuction with the tasker
     * speed.  used to speed up (fast forward) or slow
     * down (reverse) an entire animation sequence object.
     * use 1 for normal speed, 2 for double speed,
     * 0.5 for half speed, etc. defaults to 1.
     */
    private double speedFactor;

    /** number of times to loop animation before moving to next animation. */
    private int repeatCount;

    /** the display offset for the regpoint. */
    private double offsetX, offsetY;

    /**
     * create a sequence with the given name and capacity.
     * @param inCapacity number of frames to reserve.
     * @param name name of the sequence.
     * @param offsetX offset to display regpoint of sprite at while sequence is active.
     * @param offsetY offset to display regpoint of sprite at while sequence is active.
     */
    public Sequence(int inCapacity, String name, double offsetX,
        double offsetY)
    {
        // The capacity only reserves room; the sequence starts empty with endIndex 0.
        frames= new ObjectArrayList(inCapacity);
        // A factor of 1 leaves the animator's play speed unchanged. Nothing in this class assigns
        // startIndex or repeatCount, so both stay 0: frames play from list position 0, and a
        // repeat count of 0 gives one pass, as 1 does.
        speedFactor= 1;
        this.offsetX= offsetX;
        this.offsetY= offsetY;
    }

    /** add a frame to the end of the sequence. */
    public final void addFrame(Frame newFrame)
    {
        frames.add(newFrame);
        // endIndex is a list position, matching getFrame(), which looks frames up by position.
        endIndex= frames.size() - 1;
    }

    /** return the speed multiplier for this specific sequence object. */
    public final double getSpeedFactor() { return speedFactor; }

    /** get the Frame with the specified number. */
    public final Frame getFrame(int frameNum)
    {
        return (Frame)frames.get(frameNum);
    }

    /** index of the last frame in the sequence. */
    public final int getEndIndex() { return endIndex; }

    /** display offset from regpoint for sprite to set while sequence is active. */
    public final double getOffsetX() { return offsetX; }
    public final double getOffsetY() { return offsetY; }

    /** number of times to loop animation before moving to next animation. */
    public final int getRepeatCount() { return repeatCount; }

    public final int getStartIndex() { return startIndex; }

    public final int getFrameCount() { return frames.size(); }

    public final int getCycleLength()
    {
        // An empty sequence reports 0; without the check it would report 1, since endIndex is also
        // 0 then. Four frames give 1 + 3 - 0 = 4.
        return getFrameCount() == 0 ? 0 :
            1 + -(startIndex - endIndex);
    }

    public final String toString()
    {
        return super.toString();
    }

    /** trim the reserved room to the frames in sequence. */
    public final void trim()
    {
        frames.trimToSize();
    }
}
