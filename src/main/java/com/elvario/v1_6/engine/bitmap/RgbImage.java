package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.util.ColorUtil;
import com.elvario.v1_6.util.Rect;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

/**
 * Image of 32-bit 0xAARRGGBB pixels. As an ImageProducer it delivers, at once, the rectangle last
 * given to setBounds through ColorUtil.argbModel, which ignores the alpha byte.
 */
public class RgbImage extends PixelImage implements ImageProducer
{
    private int[] pixels;
    
    public RgbImage(final String name, final int width, final int height) {
        this(new int[width * height], name, width, height);
    }
    
    public RgbImage(final int[] pixels, final String name, final int width, final int height) {
        super(name);
        this.pixels = pixels;
        this.setSize(width, height);
    }
    
    private RgbImage(final RgbImage img) {
        super(img);
        this.pixels = img.pixels.clone();
    }
    
    @Override
    public final PixelImage duplicate() {
        return new RgbImage(this);
    }
    
    /**
     * Copies the rectangle row by row. With offset set, the full size and the origin are recorded
     * the same way as in IndexedImage.
     */
    @Override
    public final PixelImage subImage(final Rect r, final boolean offset) {
        final int w = r.widthInt();
        final int h = r.heightInt();
        final int left = r.leftInt();
        final int top = r.topInt();
        final int[] copy = new int[w * h];
        for (int row = 0; row < h; ++row) {
            System.arraycopy(this.pixels, left + (row + top) * this.getWidth(), copy, row * w, w);
        }
        final RgbImage img = new RgbImage(copy, this.getName(), w, h);
        img.setHasAlpha(this.hasAlpha());
        if (offset) {
            img.trimmedWidth = this.getWidth();
            img.trimmedHeight = this.getHeight();
            img.offsetX = left;
            img.offsetY = top;
        }
        return img;
    }
    
    @Override
    public final Object getData() {
        return this.pixels;
    }
    
    /**
     * No key color: getPixel never yields -1 unless a pixel was set to it.
     */
    @Override
    public final int getKeyColor() {
        return -1;
    }
    
    @Override
    public final com.elvario.v1_6.engine.Palette getPalette() {
        return null;
    }
    
    @Override
    public final int getPixel(final int index) {
        return this.pixels[index];
    }
    
    @Override
    public final int getPixelAt(final int x, final int y) {
        return this.pixels[x + y * this.getWidth()];
    }
    
    @Override
    public final void setPixel(final int index, final int argb) {
        this.pixels[index] = argb;
    }
    
    /**
     * Sends the bounds rectangle and completes the image before returning, so the consumer is not
     * kept.
     */
    public final void addConsumer(final ImageConsumer ic) {
        final int w = this.bounds.widthInt();
        final int h = this.bounds.heightInt();
        ic.setDimensions(w, h);
        ic.setColorModel(ColorUtil.argbModel);
        ic.setPixels(0, 0, w, h, ColorUtil.argbModel, this.pixels, this.bounds.topInt() * this.getWidth() + this.bounds.leftInt(), this.getWidth());
        ic.imageComplete(ImageConsumer.STATICIMAGEDONE);
    }
    
    public final boolean isConsumer(final ImageConsumer ic) {
        return false;
    }
    
    public final void removeConsumer(final ImageConsumer ic) {
    }
    
    public final void startProduction(final ImageConsumer ic) {
        this.addConsumer(ic);
    }
    
    public final void requestTopDownLeftRightResend(final ImageConsumer ic) {
    }
}
