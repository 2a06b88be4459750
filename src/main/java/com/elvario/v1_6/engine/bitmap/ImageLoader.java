package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.ZipResourceLoader;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;

/**
 * Decodes the GIF and JPEG bytes of image entries through the AWT toolkit. The ending chooses how
 * the image is built: ".msk" gives a gray IndexedImage (the mask of the ".trn" of the same name),
 * ".trc" a ShortImage whose alpha bit holds the image's own transparency, and every other ending
 * an IndexedImage for a palette image or an RgbImage for a true color one.
 */
public final class ImageLoader extends ZipResourceLoader
{
    private Component component;
    
    public ImageLoader(final Component component) {
        this.component = component;
    }
    
    /**
     * Returns null when the bytes do not decode, so the entry is stored as raw bytes.
     */
    @Override
    protected final PixelImage createImageArray(final byte[] data, final String fileName, final boolean createTRC, final boolean createTRN, final boolean createShaper) {
        final Image img = Toolkit.getDefaultToolkit().createImage(data);
        final MediaTracker tracker = new MediaTracker(this.component);
        tracker.addImage(img, 0);
        try {
            tracker.waitForID(0);
        }
        catch (InterruptedException e) {
            return null;
        }
        if (tracker.isErrorID(0)) {
            return null;
        }
        final int w = img.getWidth(null);
        final int h = img.getHeight(null);
        if (fileName.toLowerCase().endsWith(".msk")) {
            final IndexedImage mask = new IndexedImage(fileName, w, h);
            mask.loadImage(img, fileName, w, h);
            return mask;
        }
        // Without forceRGB an indexed image arrives as palette bytes; ".trc" needs the alpha of
        // every pixel, so it takes the default ARGB ints.
        final PixelGrabber pg = new PixelGrabber(img, 0, 0, w, h, createTRC);
        try {
            if (!pg.grabPixels()) {
                return null;
            }
        }
        catch (InterruptedException e) {
            return null;
        }
        final ColorModel cm = pg.getColorModel();
        if (createTRC) {
            final ShortImage trc = new ShortImage((int[])pg.getPixels(), fileName, w, h, cm);
            trc.setHasAlpha(true);
            return trc;
        }
        if (pg.getPixels() instanceof byte[] && cm instanceof IndexColorModel) {
            return new IndexedImage((byte[])pg.getPixels(), fileName, w, h, (IndexColorModel)cm);
        }
        final int[] pixels = (int[])pg.getPixels();
        PixelImage.toRgbPixels(pixels, cm);
        return new RgbImage(pixels, fileName, w, h);
    }
}
