/*
 * Paints a source whose pixels carry their own alpha. Each pixel is blended with the destination
 * by its alpha byte times the painter's opacity and written back through the destination image.
 */
package com.elvario.v1_6.engine.gbt.painters;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.util.Rect;

public final class AlphaPainter extends Painter
{
    @Override
    public final void init(final PixelImage dest, final Rect clip, final PixelImage source, final int x, final int y) {
        super.init(dest, clip, source, x, y);
    }
    
    @Override
    protected final void paintPixel() {
        this.alpha = (this.pixel >> 24 & 0xFF);
        // Alpha 0 or opacity 0 or less keeps the destination pixel. Alpha 255 at full opacity
        // writes the source pixel unchanged. Anything else blends; for example, alpha 64 at
        // opacity 1 gives a source weight of about 0.25.
        if (this.alpha > 0 && !(this.opacity <= 0.0)) {
            if (this.alpha < 255) {
                this.computeBlend();
                this.unpackSource();
                this.unpackDest();
                this.blendPixel();
                this.packSource();
            }
            else if (this.opacity < 1.0) {
                this.computeBlend();
                this.unpackSource();
                this.unpackDest();
                this.blendPixel();
                this.packSource();
            }
        }
        else {
            this.pixel = this.destPixel;
        }
        this.destImage.setPixel(this.dstIndex, this.pixel);
    }
    
    @Override
    protected final boolean shouldTint() {
        // Read from this pixel, since paintPixel has not yet set alpha for it.
        return (this.pixel >> 24 & 0xFF) > 0 && this.opacity > 0.0;
    }
}
