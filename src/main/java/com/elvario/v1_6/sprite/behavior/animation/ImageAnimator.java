package com.elvario.v1_6.sprite.behavior.animation;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.sprite.AnimatedSprite;

/**
 * An Animator that shows PixelImage frames on an AnimatedSprite.
 * @see Sequence
 * @see Frame
 */
public final class ImageAnimator extends Animator
{
    public ImageAnimator(AnimatedSprite sprite)
    {
        // The constructor only accepts an AnimatedSprite, so the casts to AnimatedSprite below
        // hold.
        super(sprite);
    }

    /** add a frame to the specified sequence. */
    public final boolean addFrame(String sequenceName, PixelImage image,
        int holdTime, double deltaX, double deltaY, double deltaZ)
    {
        Sequence seq= super.getSequence(sequenceName);
        // Returns false without adding when no sequence has that name; the frame is appended at
        // the end.
        if (seq == null) return false;

        seq.addFrame(new Frame(image, holdTime, deltaX, deltaY, deltaZ));
        return true;
    }

    // forward end callback from animator subclass.
    public final void onFinished()
    {
        ((AnimatedSprite)getSprite()).onEnd();
    }

    /** update sprite to set and handle frame with new image. */
    public final void onFrameChanged(int frameIndex)
    {
        // Frames added through addFrame() always hold a PixelImage, so the cast holds for them.
        PixelImage img= (PixelImage)getCurrentFrame().getImage();
        AnimatedSprite sprite= ((AnimatedSprite)super.getSprite());

        // show the new frame's image.
        sprite.setFrame(img);

        // now let other code know about event change.
        final String marker= getCurrentFrame().getLabel();
        // Only labeled frames fire a marker event, and only after the new image is set.
        if (marker != null)
            sprite.fireMarkerEvent(marker);
    }

    /**
     * setup a new animation sequence.
     * @param name unique name to call for animation.
     * @param size number of frames to reserve in sequence.
     * @param x    Pixels to move offset of sprite when switching to sequence.  0 for no adjustment.
     * @param y    Pixels to move offset of sprite when switching to sequence.  0 for no adjustment.
     */
    public final void addSequence(String name, int size, double x,
        double y)
    {
        // A reused name replaces the earlier sequence and its frames.
        super.addSequence(name, new Sequence(size, name, x, y));
    }
}
