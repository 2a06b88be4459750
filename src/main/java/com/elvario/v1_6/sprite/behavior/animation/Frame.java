package com.elvario.v1_6.sprite.behavior.animation;

/**
 * A frame is a image holder for animation frames.
 * @see Sequence
 */
public final class Frame
{
    /** the image to display. */
    private Object image;

    /** the number of this frame within its sequence. */
    private int index;

    /**
     * name used in sequence.  useful for finding frame,
     * or seeing if a sequence contains a frame.
     */
    private String label= null;

    /** amt of velocity to put on sprite when this frame is
        being played. */
    private double deltaX, deltaY, deltaZ;

    /**
     * The label starts null; only labeled frames make ImageAnimator fire a marker event.
     */
    public Frame(Object image, int index, double deltaX, double deltaY,
        double deltaZ)
    {
        set(image, index, deltaX, deltaY, deltaZ);
    }

    /** access to image for this frame. */
    public final Object getImage() { return image; }

    /** return the Number of this frame within its Sequence. */
    public final int getIndex() { return index; }

    /**
     * return name used in sequence to uniquely identify frame from others.
     * @return  either null or the name set with setLabel().
     */
    public final String getLabel() { return label; }

    /** amt of velocity to be added to sprite when this frame is being played. */
    public final double getDeltaX() { return deltaX; }
    public final double getDeltaY() { return deltaY; }
    public final double getDeltaZ() { return deltaZ; }

    /**
     * assign image and index and deltas for this frame.
     * @param image        associated image.
     * @param index       number unique to animation sequence.
     * @param deltaX or y delta X and Y add vector velocity to sprite.
     */
    public final void set(Object image, int index, double deltaX,
        double deltaY, double deltaZ)
    {
        // Animator compares its frame progress with the index to decide when to leave this frame,
        // while Sequence looks frames up by list position, not by this number.
        setImage(image); setIndex(index); setDeltas(deltaX, deltaY, deltaZ);
    }

    /** assign new image to this frame. */
    public final void setImage(Object image) { this.image= image; }

    /** assign a number id to this frame. */
    public final void setIndex(int index) { this.index= index; }

    /** assign a label to this frame. */
    public final void setLabel(String label) { this.label= label; }

    /** assign how much velocity should be added to sprite on playing this frame. */
    public final void setDeltas(double deltaX, double deltaY, double deltaZ)
    {
        // Animator adds these to the sprite's position when passing this frame at a positive rate
        // and subtracts them otherwise.
        this.deltaX= deltaX; this.deltaY= deltaY; this.deltaZ= deltaZ;
    }
}
