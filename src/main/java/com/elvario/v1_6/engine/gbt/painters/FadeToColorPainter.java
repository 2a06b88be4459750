/*
 * Draws a TextLabel by replacing its colors with one fade target, blended into the destination.
 * setFadeTarget splits the target into channels ahead of time, and init reads the label's ink and
 * background colors. paintRows then calls paintPixel for each pixel. Ink pixels blend at the
 * painter's opacity, while other non-background pixels use their blue byte as alpha.
 */
package com.elvario.v1_6.engine.gbt.painters;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.bitmap.TextLabel;
import com.elvario.v1_6.util.ColorUtil;
import com.elvario.v1_6.util.Rect;

/**
 * Draws a TextLabel in the fade target color. Pixels equal to backgroundColor are skipped.
 * Pixels equal to inkColor are filled with the target color.
 */
public final class FadeToColorPainter extends Painter
{
    /**
     * Set only through setFadeTarget, which also fills the three channel fields below.
     */
    private int fadeTarget;
    private int fadeTargetR;
    private int fadeTargetG;
    private int fadeTargetB;
    /**
     * True from construction; when false, non-ink pixels are written as the raw fade target
     * without blending.
     */
    private boolean fadeEnabled;
    private int inkColor;
    private int backgroundColor;
    
    public FadeToColorPainter() {
        this.fadeEnabled = true;
    }
    
    @Override
    public final void paintPixel() {
        if (this.pixel == this.inkColor) {
            if (this.opacity > 0.0) {
                // Alpha 255 makes the source weight equal the opacity; for example, 0.5 mixes
                // target and destination half and half.
                this.alpha = 255;
                this.computeBlend();
                this.red = this.fadeTargetR;
                this.green = this.fadeTargetG;
                this.blue = this.fadeTargetB;
                this.unpackDest();
                this.blendPixel();
                this.packSource();
            }
            else {
                this.pixel = this.destPixel;
            }
            this.destImage.setPixel(this.dstIndex, this.pixel);
            return;
        }
        if (this.pixel != this.backgroundColor) {
            if (this.fadeEnabled) {
                // A label pixel with blue byte 128 mixes about half target into the destination at
                // opacity 1.
                this.alpha = ColorUtil.blueOf(this.pixel);
                this.computeBlend();
                this.red = this.fadeTargetR;
                this.green = this.fadeTargetG;
                this.blue = this.fadeTargetB;
                this.unpackDest();
                this.blendPixel();
                this.packSource();
                this.destImage.setPixel(this.dstIndex, this.pixel);
            }
            else {
                this.destImage.setPixel(this.dstIndex, this.fadeTarget);
            }
        }
    }
    
    @Override
    public final void init(final PixelImage dest, final Rect clip, final PixelImage source, final int x, final int y) {
        super.init(dest, clip, source, x, y);
        // The source must be a TextLabel; any other image makes this cast throw
        // ClassCastException.
        final TextLabel text = (TextLabel)source;
        this.inkColor = text.getInkColor();
        this.backgroundColor = text.getBackgroundColor();
    }
    
    public final void setFadeTarget(final int fadeTarget) {
        this.fadeTarget = fadeTarget;
        this.applyFadeTarget();
    }
    
    private final void applyFadeTarget() {
        // Borrows the pixel scratch field to unpack the target; paintRows reloads pixel for every
        // pixel, so nothing is lost.
        this.pixel = this.fadeTarget;
        this.unpackSource();
        this.fadeTargetR = this.red;
        this.fadeTargetG = this.green;
        this.fadeTargetB = this.blue;
    }
}
