/*
 * Holds an 8-bit palette image in which each pixel is a byte index into an IndexPalette, with an
 * optional parallel byte array of alpha values. getPixel and getPixelAt resolve an index through
 * the palette. When alphas exist, they replace the top byte with that pixel's alpha. toRgb,
 * subImage and duplicate build new images from these arrays, while the constructors and loadImage
 * go through setPixels. setPixels sets size, pixel array, palette and name together, so the array
 * length is expected to equal width times height.
 */
package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.util.ColorUtil;
import com.elvario.v1_6.util.Rect;

import java.awt.Image;
import java.awt.image.IndexColorModel;

public class IndexedImage extends PixelImage
{
    /**
     * Built once in the static block and passed uncopied by the size-only constructor and by
     * loadImage, so all those images share one palette object.
     */
    public static final IndexPalette DEFAULT_PALETTE;
    private IndexPalette palette;
    private byte[] pixels;
    /**
     * Null when there is no alpha mask; otherwise it holds one byte per pixel, set by
     * applyAlphaMask or copied by subImage and the copy constructor.
     */
    private byte[] alphas;

    public IndexedImage(final byte[] data, final String name, int width, int height, final IndexColorModel colorModel) {
        super(name);
        this.setPixels(data, name, width, height, colorModel);
    }
    
    public IndexedImage(final byte[] data, final String name, int width, int height, final IndexPalette palette) {
        super(name);
        this.setPixels(data, name, width, height, palette);
    }
    
    public IndexedImage(final IndexedImage img) {
        super(img);
        this.copyFrom(img);
    }
    
    public IndexedImage(final String name, int width, int height) {
        super(name);
        // The new array is all zero, so every pixel is palette index 0, which is black in the
        // default palette.
        this.setPixels(new byte[width * height], name, width, height, IndexedImage.DEFAULT_PALETTE);
    }
    
    @Override
    public final PixelImage duplicate() {
        return new IndexedImage(this);
    }
    
    /**
     * Reads each pixel through getPixel, so the RGB copy gets palette colors with any alpha mask
     * already merged into the top byte.
     */
    public final PixelImage toRgb() {
        final RgbImage img = new RgbImage(this.getName(), this.getWidth(), this.getHeight());
        for (int l = this.getArea(), i = 0; i < l; ++i) {
            img.setPixel(i, this.getPixel(i));
        }
        return img;
    }
    
    /**
     * Returns a new row-major array of the rect's pixels; the rect is expected to lie within the
     * image.
     */
    public final byte[] copyPixels(final Rect r) {
        int w = r.widthInt();
        final int h = r.heightInt();
        final int left = r.leftInt();
        final int top = r.topInt();
        final byte[] copy = new byte[w * h];
        for (int row = 0; row < r.height; ++row) {
            // Each source row starts at (top + row) * width + left. For example, with width 100 and a
            // rect at (10, 5), the first row starts at 510.
            System.arraycopy(this.pixels, left + (row + top) * this.getWidth(), copy, row * w, w);
        }
        return copy;
    }
    
    /**
     * Uses the same row copy as copyPixels, applied to the alpha mask. The null return for an
     * image without alpha tells subImage to leave the sub-image without alpha.
     */
    public final byte[] copyAlphas(final Rect r) {
        if (this.alphas == null) {
            return null;
        }
        int w = r.widthInt();
        final int h = r.heightInt();
        final int left = r.leftInt();
        final int top = r.topInt();
        final byte[] copy = new byte[w * h];
        for (int row = 0; row < r.height; ++row) {
            System.arraycopy(this.alphas, left + (row + top) * this.getWidth(), copy, row * w, w);
        }
        return copy;
    }
    
    @Override
    public final PixelImage subImage(final Rect r, final boolean offset) {
        // The palette is copied, so the sub-image's palette can change without touching this
        // image's palette.
        final IndexedImage img = new IndexedImage(this.copyPixels(r), this.getName(), r.widthInt(), r.heightInt(), new IndexPalette(this.palette));
        img.alphas = this.copyAlphas(r);
        if (img.alphas != null) {
            img.setHasAlpha(true);
        }
        // With offset set, the sub-image records this image's full size and the rect's origin
        // within it.
        if (offset) {
            img.trimmedWidth = this.getWidth();
            img.trimmedHeight = this.getHeight();
            img.offsetX = r.leftInt();
            img.offsetY = r.topInt();
        }
        return img;
    }
    
    @Override
    public final Object getData() {
        return this.pixels;
    }
    
    @Override
    public final com.elvario.v1_6.engine.Palette getPalette() {
        return this.palette;
    }
    
    @Override
    public final int getPixel(final int index) {
        int paletteIndex = this.pixels[index];
        // Java bytes are signed, so indices 128 to 255 read as negative; adding 256 restores them,
        // for example byte -1 becomes index 255.
        if (paletteIndex < 0) {
            paletteIndex += 256;
        }
        int argb = this.palette.getColor(paletteIndex);
        if (this.alphas != null) {
            final int rgb = argb & 0xFFFFFF;
            // The byte is sign-extended, but the shift by 24 pushes those extra bits out; for
            // example, alpha byte 0x80 (-128) gives 0x80000000.
            int alpha = this.alphas[index] << 24;
            argb = (rgb | alpha);
        }
        return argb;
    }
    
    @Override
    public final int getPixelAt(final int x, final int y) {
        return this.getPixel(x + y * this.getWidth());
    }
    
    public final void loadImage(final Image loadedImage, final String fileName, int imgWidth, int imgHeight) {
        final int[] ints = grabPixels(loadedImage, imgWidth, imgHeight);
        final byte[] bytes = new byte[ints.length];
        for (int l = 0; l < ints.length; ++l) {
            // Only the low byte of each grabbed pixel is kept as the index. With the gray default
            // palette, a gray value of 200 maps to index 200 and back to the same gray.
            bytes[l] = (byte)(ints[l] & 0xFF);
        }
        this.setPixels(bytes, fileName, imgWidth, imgHeight, IndexedImage.DEFAULT_PALETTE);
    }
    
    public final void setPixels(final byte[] array, final String name, final int w, final int h, final IndexColorModel colorModel) {
        this.setSize(w, h);
        // The array is stored, not copied, so later writes by the caller show in this image; the
        // palette is built fresh from the color model.
        this.pixels = array;
        this.palette = new IndexPalette(colorModel);
        this.setName(name);
    }
    
    @Override
    public final int getKeyColor() {
        return this.palette.getTransparentColor();
    }
    
    public final void setPixels(final byte[] array, final String name, final int w, final int h, final IndexPalette palette) {
        this.setSize(w, h);
        this.pixels = array;
        this.palette = palette;
        this.setName(name);
    }
    
    @Override
    public final void applyAlphaMask(final PixelImage mask) {
        // Null drops the alpha mask and clears the alpha flag.
        if (mask == null) {
            this.setHasAlpha(false);
            this.alphas = null;
            return;
        }
        this.setHasAlpha(true);
        // Uses the low (blue) byte of each pixel of mask as this image's alpha. The array takes
        // mask's size, so mask should match this image's size for the indices to line up.
        final int area = mask.getArea();
        this.alphas = new byte[area];
        for (int i = 0; i < area; ++i) {
            this.alphas[i] = (byte)(mask.getPixel(i) & 0xFF);
        }
    }
    
    @Override
    public final void setPixel(final int index, final int argb) {
    }
    
    private final void copyFrom(final IndexedImage img) {
        this.palette = new IndexPalette(img.palette);
        // This is a deep copy: pixels and alphas get new arrays, and when img has no alphas, this
        // image's alphas stay null.
        System.arraycopy(img.pixels, 0, this.pixels = new byte[img.pixels.length], 0, this.pixels.length);
        if (img.alphas != null) {
            System.arraycopy(img.alphas, 0, this.alphas = new byte[img.alphas.length], 0, this.alphas.length);
        }
        this.setHasAlpha(img.hasAlpha());
    }
    
    static {
        // grayscale ramp used when no palette is supplied
        final int[] colors = new int[256];
        int c = 0;
        for (int l = 0; l < colors.length; l++) {
            // Entry l is the gray (l, l, l), since c rises in step with l.
            colors[l] = ColorUtil.packRgb(c, c, c);
            ++c;
        }
        DEFAULT_PALETTE = new IndexPalette(colors, -1);
    }
}
