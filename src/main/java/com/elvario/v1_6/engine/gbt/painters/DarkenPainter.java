/*
 * Adds a dimmed copy of the source onto the destination. Each source channel is lowered by an
 * amount set from opacity and clamped at 0. It is then added to the destination channel and
 * clamped at 255.
 */
package com.elvario.v1_6.engine.gbt.painters;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.util.Rect;

public final class DarkenPainter extends Painter
{
    private double darkenAmount;
    
    @Override
    public final void init(final PixelImage dest, final Rect clip, final PixelImage source, final int x, final int y) {
        super.init(dest, clip, source, x, y);
        // Opacity 1 darkens by 0 and opacity 0 by 255. Opacity 0.8 gives 51, so a source red of
        // 200 adds 149, and a destination red of 150 then clamps to 255.
        this.darkenAmount = 255.0 - this.opacity * 255.0;
    }
    
    @Override
    protected final void paintPixel() {
        this.unpackDest();
        this.unpackSource();
        this.red = (int)(this.red - this.darkenAmount);
        if (this.red < 0) {
            this.red = 0;
        }
        this.green = (int)(this.green - this.darkenAmount);
        if (this.green < 0) {
            this.green = 0;
        }
        this.blue = (int)(this.blue - this.darkenAmount);
        if (this.blue < 0) {
            this.blue = 0;
        }
        this.destRed += this.red;
        this.destGreen += this.green;
        this.destBlue += this.blue;
        if (this.destRed > 255) {
            this.destRed = 255;
        }
        if (this.destGreen > 255) {
            this.destGreen = 255;
        }
        if (this.destBlue > 255) {
            this.destBlue = 255;
        }
        this.packDest();
        // packDest fills only the RGB bytes, so the stored pixel has an alpha byte of 0.
        this.destImage.setPixel(this.dstIndex, this.destPixel);
    }
}
