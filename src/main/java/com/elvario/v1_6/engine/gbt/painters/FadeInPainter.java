/*
 * Draws non-key pixels faded against the destination by opacity, on top of SolidPainter's
 * key-color skipping.
 */
package com.elvario.v1_6.engine.gbt.painters;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.util.Rect;

public final class FadeInPainter extends SolidPainter
{
    @Override
    public final void init(final PixelImage dest, final Rect clip, final PixelImage source, final int x, final int y) {
        super.init(dest, clip, source, x, y);
        if (this.opacity < 1.0) {
            // The weights depend only on opacity, because alpha keeps its default of 255, so they
            // are set once here. Opacity 0.25 gives a source weight of 0.25 and a destination
            // weight of 0.75.
            this.computeBlend();
        }
    }
    
    @Override
    protected final boolean shouldTint() {
        return this.pixel != this.keyColor && this.opacity > 0.0;
    }
    
    @Override
    protected final void paintPixel() {
        // Key pixels stay untouched. Opacity 0 or less rewrites the destination pixel, and opacity
        // 1 or more copies the source as is.
        if (this.pixel != this.keyColor) {
            if (this.opacity <= 0.0) {
                this.pixel = this.destPixel;
            }
            else if (this.opacity < 1.0) {
                this.unpackSource();
                this.unpackDest();
                this.blendPixel();
                this.packSource();
            }
            this.destImage.setPixel(this.dstIndex, this.pixel);
        }
    }
}
