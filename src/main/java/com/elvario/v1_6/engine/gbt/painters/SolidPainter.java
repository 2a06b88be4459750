/*
 * Copies source pixels to the destination, skipping those equal to the source's key color.
 */
package com.elvario.v1_6.engine.gbt.painters;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.util.ColorUtil;
import com.elvario.v1_6.util.Rect;

public class SolidPainter extends Painter
{
    protected int keyColor;
    
    @Override
    public void init(final PixelImage dest, final Rect clip, final PixelImage source, final int x, final int y) {
        super.init(dest, clip, source, x, y);
        this.keyColor = source.getKeyColor();
        // Shifts the key by the same tint that paintRows applies, so a key pixel still equals
        // keyColor after tinting and is skipped.
        if (this.tinted && this.shouldTint()) {
            this.keyColor = ColorUtil.shiftHsb(this.keyColor, this.getTint());
        }
    }
    
    @Override
    protected boolean shouldTint() {
        return this.pixel != this.keyColor;
    }
    
    @Override
    protected void paintPixel() {
        if (this.pixel != this.keyColor) {
            this.destImage.setPixel(this.dstIndex, this.pixel);
        }
    }
}
