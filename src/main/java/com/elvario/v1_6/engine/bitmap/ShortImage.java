/*
 * Stores an image as 16-bit pixels with one alpha bit and five bits each of red, green and blue.
 * toRgb555 packs an ARGB int into that layout, and getPixel and getPixelAt expand it back. A round
 * trip therefore keeps the top bit of alpha and the top five bits of each channel. There is no
 * palette or key color, so getPalette returns null and getKeyColor returns -1.
 */
package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.util.Rect;

import java.awt.image.ColorModel;

public final class ShortImage extends PixelImage
{
    private short[] pixels16;
    
    public ShortImage(final short[] pixels, final String name, int width, int height) {
        super(name);
        this.setPixels(pixels, name, width, height);
    }
    
    /**
     * Packs each int with toRgb555; the int-array constructor uses this after toRgbPixels has run
     * over the array.
     */
    private final short[] toShortPixels(final int[] ints) {
        final short[] shorts = new short[ints.length];
        for (int l = ints.length, i = 0; i < l; ++i) {
            shorts[i] = this.toRgb555(ints[i]);
        }
        return shorts;
    }
    
    public ShortImage(final int[] pixels, final String name, int width, int height, final ColorModel colorModel) {
        super(name);
        PixelImage.toRgbPixels(pixels, colorModel);
        this.setPixels(this.toShortPixels(pixels), name, width, height);
    }
    
    public ShortImage(final ShortImage img) {
        super(img);
        // Copies into a fresh array sized from the area set by super(img), so the copy shares no
        // pixel storage with img.
        System.arraycopy(img.pixels16, 0, this.pixels16 = new short[this.area], 0, this.getArea());
    }
    
    @Override
    public final PixelImage duplicate() {
        return new ShortImage(this);
    }
    
    /**
     * Copies the rectangle row by row. With offset set, the full size and the origin are recorded
     * the same way as in IndexedImage.
     */
    @Override
    public final PixelImage subImage(final Rect r, final boolean offset) {
        int width = r.widthInt();
        final int height = r.heightInt();
        final int x = r.leftInt();
        final int y = r.topInt();
        final int imgWidth = this.getWidth();
        final short[] newPixels = new short[width * height];
        for (int i = 0; i < height; ++i) {
            System.arraycopy(this.pixels16, x + (i + y) * imgWidth, newPixels, i * width, width);
        }
        final ShortImage img = new ShortImage(newPixels, this.getName(), width, height);
        // Only the flag is carried over; the alpha bit itself travels inside each copied short.
        if (this.hasAlpha()) {
            img.setHasAlpha(true);
        }
        if (offset) {
            img.trimmedWidth = imgWidth;
            img.trimmedHeight = this.getHeight();
            img.offsetX = x;
            img.offsetY = y;
        }
        return img;
    }
    
    @Override
    public final Object getData() {
        return this.pixels16;
    }
    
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
        final short rgb555 = this.pixels16[index];
        // The short is sign-extended when promoted, but each mask keeps only bits 0 to 15, so the
        // sign does not leak. Bit 15 becomes alpha 0xFF or 0, and each 5-bit channel moves to the
        // top of its byte; for example, 0xFE08 gives 0xFFF88040.
        final int alpha = ((rgb555 & 0x8000) == 0x8000) ? -16777216 : 0;
        final int red = (rgb555 & 0x7C00) << 9;
        final int green = (rgb555 & 0x3E0) << 6;
        final int blue = (rgb555 & 0x1F) << 3;
        return alpha | red | green | blue;
    }
    
    @Override
    public final int getPixelAt(final int x, final int y) {
        // Performs the same expansion as getPixel, inline on index x + y * width.
        final short rgb555 = this.pixels16[x + y * this.getWidth()];
        final int alpha = ((rgb555 & 0x8000) == 0x8000) ? -16777216 : 0;
        final int red = (rgb555 & 0x7C00) << 9;
        final int green = (rgb555 & 0x3E0) << 6;
        final int blue = (rgb555 & 0x1F) << 3;
        return alpha | red | green | blue;
    }
    
    public final void setPixels(final short[] pixels, final String name, final int w, final int h) {
        this.setSize(w, h);
        this.pixels16 = pixels;
        this.setName(name);
    }
    
    @Override
    public final void setPixel(final int index, final int argb) {
        this.pixels16[index] = this.toRgb555(argb);
    }
    
    /**
     * Keeps the top bit of alpha and the top five bits of each color. For 0xFFFF8040, alpha gives
     * 0x8000, red 0xF8 << 7 gives 0x7C00, green 0x80 << 2 gives 0x200 and blue 0x40 >> 3 gives
     * 0x08, for a total of 0xFE08.
     */
    private final short toRgb555(final int argb) {
        // The signed shift fills with 1s for a high alpha, but the & 0x80 below keeps only bit 7.
        final int alpha = (argb & 0xFF000000) >> 24;
        final int red = (argb & 0xFF0000) >> 16;
        final int green = (argb & 0xFF00) >> 8;
        final int blue = (argb & 0xFF) >> 0;
        final int rgb555 = (alpha & 0x80) << 8 | (red & 0xF8) << 7 | (green & 0xF8) << 2 | (blue & 0xF8) >> 3;
        return (short)rgb555;
    }
}
