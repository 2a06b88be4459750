/*
 * Holds the state a painter needs for one draw: source and destination images, clip, opacity,
 * tint, and scratch channel fields shared with subclasses. setTint must supply an array of at
 * least three factors before init, since init reads them. Clip and opacity may also be set first.
 * init intersects the clip with the given rect, works out where the source lands, and counts the
 * columns and rows that fall outside. The pack, unpack, computeBlend and blendPixel helpers move
 * colors between the packed pixel fields and the channel fields.
 */
package com.elvario.v1_6.engine.gbt.painters;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.util.Rect;

public abstract class PainterBase
{
    protected PixelImage sourceImage;
    /**
     * Defaults to 1 and is not reset by init, so it carries over to later draws.
     */
    protected double opacity;
    /**
     * After init, spanWidth is the number of columns painted per row, and spanHeight is the
     * exclusive source row where painting stops; rows start at topSkip.
     */
    protected int spanWidth;
    protected int spanHeight;
    protected PixelImage destImage;
    /**
     * Null until setClip or the first init, which sets it to the destination's bounds; once set,
     * it is kept for later draws, even on another destination.
     */
    protected Rect clipRect;
    protected int destBase;
    protected int pixel;
    protected int destPixel;
    protected int red;
    protected int green;
    protected int blue;
    protected int destRed;
    protected int destGreen;
    protected int destBlue;
    protected double rightOverflow;
    /**
     * Source columns cut at the left edge of the clip; each painted row starts this far into its
     * source row.
     */
    protected int leftSkip;
    protected int topSkip;
    /**
     * Source rows cut below the clip bottom; clipVertical has already removed them from
     * spanHeight.
     */
    protected double bottomOverflow;
    protected double srcWeight;
    protected double dstWeight;
    protected int alpha;
    private int posX;
    private int posY;
    private Rect clipArea;
    private double clipRight;
    private double clipBottom;
    /**
     * Must be set by setTint before init; all zero in indices 0 to 2 means no tint.
     */
    private float[] tintFactors;
    protected boolean tinted;
    
    public PainterBase() {
        this.opacity = 1.0;
        this.clipArea = new Rect();
        this.alpha = 255;
    }
    
    public final float[] getTint() {
        return this.tintFactors;
    }
    
    public void init(final PixelImage dest, final Rect clip, final PixelImage source, final int x, final int y) {
        this.sourceImage = source;
        this.destImage = dest;
        this.posX = x;
        this.posY = y;
        if (this.clipRect == null) {
            this.setClip(0, 0, this.destImage.getWidth(), this.destImage.getHeight());
        }
        if (clip != null) {
            // The draw clip is the overlap of the stored clip and the given rect. For example,
            // (0,0,320,240) with (300,200,100,100) gives (300,200,20,40). No overlap gives an
            // empty area, which clips the whole span away.
            if (clip.overlaps(this.clipRect)) {
                final double x2 = Math.max(this.clipRect.left, clip.left);
                final double y2 = Math.max(this.clipRect.top, clip.top);
                final double maxX = Math.min(this.clipRect.right(), clip.right());
                final double maxY = Math.min(this.clipRect.bottom(), clip.bottom());
                this.clipArea.setBounds(x2, y2, maxX - x2, maxY - y2);
                this.clipArea.snapToPixels();
            }
            else {
                this.clipArea.setBounds(0.0, 0.0, 0.0, 0.0);
            }
        }
        else {
            this.clipArea.copyFrom(this.clipRect);
        }
        this.clipRight = this.clipArea.left + this.clipArea.width;
        this.clipBottom = this.clipArea.top + this.clipArea.height;
        // Destination index of the source's top-left corner, before clipping.
        this.destBase = this.posX + this.posY * this.destImage.getWidth();
        this.spanWidth = this.sourceImage.getWidth();
        this.spanHeight = this.sourceImage.getHeight();
        this.clipVertical();
        this.clipSpan();
        // Any nonzero factor among the first three turns tinting on for this draw.
        this.tinted = (this.tintFactors[2] != 0.0f || this.tintFactors[0] != 0.0f || this.tintFactors[1] != 0.0f);
    }
    
    public final void setClip(final int x, final int y, final int w, final int h) {
        if (this.clipRect == null) {
            this.clipRect = new Rect();
        }
        this.clipRect.setBounds(x, y, w, h);
    }
    
    public final void setOpacity(final double opacity) {
        this.opacity = opacity;
    }
    
    public final void setTint(final float[] tintFactors) {
        this.tintFactors = tintFactors;
    }
    
    protected final void blendPixel() {
        // Mixes and then truncates: red 200 over 100 with weights 0.25 and 0.75 gives 125.
        this.red = (int)(this.red * this.srcWeight + this.destRed * this.dstWeight);
        this.green = (int)(this.green * this.srcWeight + this.destGreen * this.dstWeight);
        this.blue = (int)(this.blue * this.srcWeight + this.destBlue * this.dstWeight);
    }
    
    /**
     * For example, with posX -5 and width 20 in a clip from 0 to 100, rightOverflow is negative
     * and becomes 0. leftSkip is then 5, spanWidth drops to 15, and destBase moves 5 right, to
     * column 0.
     */
    protected final void clipSpan() {
        this.rightOverflow = this.posX + this.spanWidth - this.clipRight;
        if (this.rightOverflow < 0.0) {
            this.rightOverflow = 0.0;
        }
        else {
            this.spanWidth = (int)(this.spanWidth - this.rightOverflow);
        }
        this.leftSkip = this.clipArea.leftInt() - this.posX;
        if (this.leftSkip < 0) {
            this.leftSkip = 0;
        }
        else {
            this.spanWidth -= this.leftSkip;
            if (this.spanWidth < 0) {
                this.spanWidth = 0;
            }
            this.destBase += this.leftSkip;
        }
    }
    
    /**
     * With posY -3, topSkip skips the first three source rows. With the source bottom at 250 and
     * clipBottom at 240, bottomOverflow of 10 cuts spanHeight by 10.
     */
    protected final void clipVertical() {
        this.topSkip = this.clipArea.topInt() - this.posY;
        if (this.topSkip < 0) {
            this.topSkip = 0;
        }
        this.bottomOverflow = this.posY + this.spanHeight - this.clipBottom;
        if (this.bottomOverflow < 0.0) {
            this.bottomOverflow = 0.0;
        }
        else {
            this.spanHeight = (int)(this.spanHeight - this.bottomOverflow);
        }
    }
    
    protected final void packDest() {
        // Leaves the alpha byte 0 in the packed result.
        this.destPixel = ((this.destRed & 0xFF) << 16 | (this.destGreen & 0xFF) << 8 | (this.destBlue & 0xFF) << 0);
    }
    
    protected final void packSource() {
        // Leaves the alpha byte 0 in the packed result, so the written pixel loses any source
        // alpha.
        this.pixel = ((this.red & 0xFF) << 16 | (this.green & 0xFF) << 8 | (this.blue & 0xFF) << 0);
    }
    
    /**
     * The source weight is alpha / 255 times opacity, and the destination gets the rest; alpha 128
     * at opacity 0.5 gives about 0.25 and 0.75.
     */
    protected final void computeBlend() {
        int alphaClamp = this.alpha;
        if (alphaClamp < 0) {
            alphaClamp = 0;
        }
        this.srcWeight = alphaClamp / 255.0f;
        this.srcWeight *= this.opacity;
        this.dstWeight = 1.0 - this.srcWeight;
    }
    
    protected final void unpackDest() {
        this.destRed = (this.destPixel & 0xFF0000) >> 16;
        this.destGreen = (this.destPixel & 0xFF00) >> 8;
        this.destBlue = (this.destPixel & 0xFF) >> 0;
    }
    
    protected final void unpackSource() {
        this.red = (this.pixel & 0xFF0000) >> 16;
        this.green = (this.pixel & 0xFF00) >> 8;
        this.blue = (this.pixel & 0xFF) >> 0;
    }
}
