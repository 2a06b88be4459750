/*
 * Walks the clipped span that PainterBase.init computed and hands each pixel to a subclass. For
 * every destination pixel, it loads the source pixel and the current destination pixel into the
 * shared fields. It applies the HSB tint when one is set and the subclass's shouldTint agrees,
 * then calls paintPixel, which decides what to write. init must run before paintRows, since the
 * span, skips and bases come from it.
 */
package com.elvario.v1_6.engine.gbt.painters;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.util.ColorUtil;
import com.elvario.v1_6.util.Rect;

/**
 * Copies the clipped source span onto destImage row by row and calls paintPixel for each pixel.
 * Horizontal and vertical flips exclude each other, and with both off the copy is straight.
 */
public abstract class Painter extends PainterBase
{
    /**
     * Holds the same image as sourceImage; pixels are read from this field.
     */
    protected PixelImage source;
    protected int srcIndex;
    protected int dstIndex;
    /**
     * Destination index of the first painted pixel in the current row; the left clip is already
     * included through destBase.
     */
    private int dstRowBase;
    private int srcRowBase;
    private boolean flipHorizontal;
    private boolean flipVertical;
    
    public Painter() {
        this.flipHorizontal = false;
        this.flipVertical = false;
    }
    
    public final void setFlipHorizontal(final boolean flipHorizontal) {
        // Turning on one flip always clears the other, even when the argument is false.
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = false;
    }
    
    public final void setFlipVertical(final boolean flipVertical) {
        this.flipVertical = flipVertical;
        this.flipHorizontal = false;
    }
    
    public final void paintRows() {
        if (this.flipHorizontal) {
            // each source row is read right to left
            for (int y = this.topSkip; y < this.spanHeight; ++y) {
                this.dstRowBase = this.destImage.getWidth() * y + this.destBase;
                // Reads from the mirrored side. With source width 20, leftSkip 5 and spanWidth 15,
                // the row starts at column 0, and r runs down from 14, so column 14 lands on the
                // first destination pixel.
                this.srcRowBase = this.sourceImage.getWidth() * y + (this.sourceImage.getWidth() - this.leftSkip - this.spanWidth);
                int x = 0;
                for (int r = this.spanWidth - 1; r >= 0; --r, ++x) {
                    this.srcIndex = this.srcRowBase + r;
                    this.pixel = this.source.getPixel(this.srcIndex);
                    this.dstIndex = this.dstRowBase + x;
                    this.destPixel = this.destImage.getPixel(this.dstIndex);
                    if (this.tinted && this.shouldTint()) {
                        this.pixel = ColorUtil.shiftHsb(this.pixel, this.getTint());
                    }
                    this.paintPixel();
                }
            }
            return;
        }
        if (this.flipVertical) {
            // source rows are read bottom to top
            int r = 0;
            // With source height 20 and topSkip 3, reading starts at row 16 and ends at row 0; rows
            // cut at the bottom are added back, as below.
            if (this.topSkip > 0) {
                r = this.spanHeight + (int)this.bottomOverflow - (this.topSkip + 1);
            }
            else if (this.bottomOverflow > 0.0) {
                // When only the bottom is clipped, a height of 20 cut by 4 gives spanHeight 16 and
                // reading starts at row 19. The source rows dropped are therefore rows 0 to 3.
                r = this.spanHeight + ((int)this.bottomOverflow - 1);
            }
            else {
                // With no clipping, rows run from spanHeight - 1 down to 0.
                r = this.spanHeight - 1;
            }
            for (int y = this.topSkip; y < this.spanHeight; ++y) {
                this.dstRowBase = this.destImage.getWidth() * y + this.destBase;
                this.srcRowBase = this.sourceImage.getWidth() * r + this.leftSkip;
                for (int x = 0; x < this.spanWidth; ++x) {
                    this.srcIndex = this.srcRowBase + x;
                    this.pixel = this.source.getPixel(this.srcIndex);
                    this.dstIndex = this.dstRowBase + x;
                    this.destPixel = this.destImage.getPixel(this.dstIndex);
                    if (this.tinted && this.shouldTint()) {
                        this.pixel = ColorUtil.shiftHsb(this.pixel, this.getTint());
                    }
                    this.paintPixel();
                }
                --r;
            }
            return;
        }
        // Straight copy: source row y, column leftSkip + x, goes to destination row posY + y,
        // column posX + leftSkip + x.
        for (int y = this.topSkip; y < this.spanHeight; ++y) {
            this.dstRowBase = this.destImage.getWidth() * y + this.destBase;
            this.srcRowBase = this.sourceImage.getWidth() * y + this.leftSkip;
            for (int x = 0; x < this.spanWidth; ++x) {
                this.srcIndex = this.srcRowBase + x;
                this.pixel = this.source.getPixel(this.srcIndex);
                this.dstIndex = this.dstRowBase + x;
                this.destPixel = this.destImage.getPixel(this.dstIndex);
                if (this.tinted && this.shouldTint()) {
                    this.pixel = ColorUtil.shiftHsb(this.pixel, this.getTint());
                }
                this.paintPixel();
            }
        }
    }
    
    /**
     * The default lets every pixel be tinted; subclasses narrow this to the pixels they draw.
     */
    protected boolean shouldTint() {
        return true;
    }
    
    @Override
    public void init(final PixelImage dest, final Rect clip, final PixelImage source, final int x, final int y) {
        super.init(dest, clip, source, x, y);
        this.source = source;
    }
    
    protected abstract void paintPixel();
}
