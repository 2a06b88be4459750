package com.elvario.v1_6.sprite.behavior.animation;

/**
 * A frame is a image holder for animation frames.
 * @see Sequence
 */
public final class Frame
{
    /** the image to display. */
    private Object image;

    /** the frame progress (elapsed ms times play rate) to stay on this frame before moving on. */
    private int holdTime;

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
    public Frame(Object image, int holdTime, double deltaX, double deltaY,
        double deltaZ)
    {
        set(image, holdTime, deltaX, deltaY, deltaZ);
    }

    /** access to image for this frame. */
    public final Object getImage() { return image; }

    /** return the frame progress to stay on this frame before moving on. */
    public final int getHoldTime() { return holdTime; }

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
     * assign image and hold time and deltas for this frame.
     * @param image        associated image.
     * @param holdTime    frame progress to stay on this frame before moving on.
     * @param deltaX or y delta X and Y add vector velocity to sprite.
     */
    public final void set(Object image, int holdTime, double deltaX,
        double deltaY, double deltaZ)
    {
        // Animator compares its frame progress with the hold time to decide when to move on,
        // while Sequence looks frames up by list position, not by this number.
        setImage(image); setHoldTime(holdTime); setDeltas(deltaX, deltaY, deltaZ);
    }

    /** assign new image to this frame. */
    public final void setImage(Object image) { this.image= image; }

    /** assign how much frame progress to stay on this frame. */
    public final void setHoldTime(int holdTime) { this.holdTime= holdTime; }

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
