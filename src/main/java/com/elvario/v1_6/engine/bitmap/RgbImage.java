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
        this.pixels = (int[])img.pixels.clone();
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
        final int w2 = r.widthInt();
        final int h2 = r.heightInt();
        final int x2 = r.leftInt();
        final int y2 = r.topInt();
        final int[] pixels2 = new int[w2 * h2];
        for (int y3 = 0; y3 < h2; ++y3) {
            System.arraycopy(this.pixels, x2 + (y3 + y2) * this.getWidth(), pixels2, y3 * w2, w2);
        }
        final RgbImage img = new RgbImage(pixels2, this.getName(), w2, h2);
        img.setModified(this.isModified());
        if (offset) {
            img.trimmedWidth = this.getWidth();
            img.trimmedHeight = this.getHeight();
            img.offsetX = x2;
            img.offsetY = y2;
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
    public final int getFrameCount() {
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
