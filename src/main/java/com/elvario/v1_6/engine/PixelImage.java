/*
 * Base for an image with per-pixel access, a name, a size and trim data, whose storage and palette
 * come from subclasses through getPixel, setPixel, getPixelAt and getData. A Renderer is made on
 * first request and shared by copies. Two static helpers read the pixels of an AWT Image through
 * PixelGrabber and repack them as RGB. setBounds clips a copy rectangle to the image into bounds,
 * and findOpaqueBounds finds the tight box around pixels that differ from a key colour.
 */
package com.elvario.v1_6.engine;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;

public abstract class PixelImage
{
    private String name;
    protected int width;
    protected int height;
    private boolean hasAlpha = false;
    protected com.elvario.v1_6.util.Rect bounds = new com.elvario.v1_6.util.Rect();
    /**
     * width * height, kept in step by setSize; pixel indices run from 0 to area - 1.
     */
    protected int area;
    private Renderer renderer;
    /**
     * -1 means untrimmed, and the trimmed-size getters then fall back to the full size.
     */
    protected int trimmedWidth = -1;
    protected int trimmedHeight = -1;
    protected int offsetX = 0;
    protected int offsetY = 0;


    public PixelImage(String name_in)
    {
        setName(name_in);
    }

    /**
     * Copies the bounds values into this image's own Rect but shares the renderer object with the
     * source.
     */
    public PixelImage(PixelImage pi)
    {
        width = pi.width;
        height = pi.height;

        trimmedWidth = pi.trimmedWidth;
        trimmedHeight = pi.trimmedHeight;
        offsetX = pi.offsetX;
        offsetY = pi.offsetY;

        area = pi.area;
        bounds.copyFrom(pi.bounds);
        renderer = pi.renderer;
        name = pi.name;
        hasAlpha = pi.hasAlpha;
    }

    public abstract PixelImage duplicate();

    /**
     * Clears only the renderer's text; the renderer itself stays attached.
     */
    public void release()
    {
        if (renderer != null)
            renderer.forgetAllText();
    }

    /**
     * Built from the first pool passed in; later calls return it whatever pool they pass.
     */
    public final Renderer getRenderer(BufferPool pool)
    {
        if (renderer == null)
            renderer = pool.createRenderer(this);
        return renderer;
    }

    public final int getHeight()
    {
        return height;
    }

    public abstract Object getData();

    public abstract int getKeyColor();

    public final String getName()
    {
        return name;
    }

    public final int getArea()
    {
        return area;
    }

    public abstract Palette getPalette();

    public abstract int getPixel(int index);

    public abstract int getPixelAt(int x, int y);

    public final int getWidth()
    {
        return width;
    }

    public final boolean hasAlpha()
    {
        return hasAlpha;
    }

    /**
     * A null palette is what marks an image as true colour.
     */
    public final boolean isTrueColor()
    {
        return(getPalette() == null);
    }

    // Clips the given rectangle to the image and stores it in bounds.
    public final void setBounds(int x, int y, int copyWidth, int copyHeight)
    {
        bounds.left = x;
        bounds.top = y;
        bounds.width = copyWidth;
        bounds.height = copyHeight;

        // Example with width 100: setBounds(-10, 0, 30, 5) gives left 0, width 20, and
        // setBounds(90, 0, 30, 5) gives width 10 from the right-edge check.
        if (bounds.left < 0)
        {
            bounds.width += bounds.left;
            bounds.left = 0;
        }
        else if (bounds.left >= width)
        {
            // A start at or past the edge zeroes both sizes; the right-edge check below may then
            // make the width negative, and the check after that zeroes it again.
            bounds.height = bounds.width = 0;
        }

        if (bounds.top < 0)
        {
            bounds.height += bounds.top;
            bounds.top = 0;
        }
        else if (bounds.top >= height)
        {
            bounds.height = bounds.width = 0;
        }

        if (bounds.left + bounds.width > width)
        {
            bounds.width = width - bounds.left;
        }
        // Any negative width or height, such as a rectangle lying wholly left of or above the
        // image, collapses both sizes to 0 rather than just one.
        if (bounds.width < 0)
        {
            bounds.height = bounds.width = 0;
        }

        if (bounds.top + bounds.height > height)
        {
            bounds.height = height - bounds.top;
        }
        if (bounds.height < 0)
        {
            bounds.height = bounds.width = 0;
        }
    }

    public final void setHasAlpha(boolean val)
    {
        hasAlpha = val;
    }

    // Takes the alpha of each pixel from the source image, keeping this image's colour.
    public void applyAlphaMask(PixelImage mask)
    {
        hasAlpha = true;

        // Runs over the mask's area, so this image must have at least that many pixels, and the
        // two share one index layout only when their widths match.
        int n = mask.getArea();
        for (int i = 0; i < n; ++i)
        {
            int pIn = mask.getPixel(i);
            int pOut = getPixel(i);
            // Keeps this pixel's low 24 bits; shifting pIn left by 24 moves the mask pixel's
            // lowest byte into the top byte and drops its other bytes.
            pOut = (pOut & 0x00FFFFFF) | (pIn << 24);
            setPixel(i, pOut);
        }
    }

    public final void setName(String name_in)
    {
        name = name_in;
    }

    public abstract void setPixel(int index, int p);

    protected final void setSize(int w, int h)
    {
        width = w;
        height = h;
        area = width * height;
    }

    /**
     * Rewrites the array in place with red, green and blue read through grabModel; no alpha is
     * passed to packRgb.
     */
    public static final void toRgbPixels(int[] pixels, ColorModel grabModel)
    {
        int size = pixels.length;

        for (int i = 0; i < size; i++)
        {
            pixels[i] = com.elvario.v1_6.util.ColorUtil.packRgb(grabModel.getRed(pixels[i]),
                                                                  grabModel.getGreen(pixels[i]),
                                                                  grabModel.getBlue(pixels[i]));
        }
    }

    /**
     * Synchronized on the class, so grabs from all images run one at a time; on failure or
     * interruption it reports and returns null.
     */
    public static final synchronized int[] grabPixels(Image img, int width, int height)
    {
        try
        {
            PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, true);
            if (pg.grabPixels() == false)
            {
                DebugAssert.report(new Exception("PixelGrab didn't work 2"));
                return null;
            }

            ColorModel grabModel = pg.getColorModel();

            int[] pixels = (int[])pg.getPixels();
            toRgbPixels(pixels, grabModel);

            return (pixels);
        }
        catch (InterruptedException e)
        {
            DebugAssert.report(e);
            return null;
        }
    }

    public abstract PixelImage subImage(com.elvario.v1_6.util.Rect r, boolean offset);

    public final int getTrimmedWidth()
    {
        if (trimmedWidth == -1)
            return(getWidth());
        else
            return trimmedWidth;
    }

    public final int getTrimmedHeight()
    {
        if (trimmedHeight == -1)
            return(getHeight());
        else
            return trimmedHeight;
    }

    public final int getOffsetX()
    {
        return(offsetX);
    }

    public final int getOffsetY()
    {
        return(offsetY);
    }

    // Finds the smallest rectangle holding every pixel whose masked value differs from the masked key.
    public final com.elvario.v1_6.util.Rect findOpaqueBounds(int key, int mask, com.elvario.v1_6.util.Rect rectangle)
    {
        // Only the masked bits are compared; for example, with mask 0xFF000000 only alpha decides
        // whether a pixel differs from the key.
        key &= mask;

        int w = getWidth();
        int h = getHeight();

        // Starts as the whole image, so any side whose scan finds nothing keeps the full-image
        // value.
        rectangle.left = 0;
        rectangle.top = 0;
        rectangle.width = w;
        rectangle.height = h;

        // setting both counters past their limits leaves both loops
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if ((getPixelAt(x, y) & mask) != key)
                {
                    rectangle.top = y;
                    // Setting both counters to their limits leaves both loops at the first hit.
                    x = w;
                    y = h;
                }

        // Example: in a 4 by 3 image whose only non-key pixel is at (2, 1), the four scans give
        // top 1, height 1, left 2 and width 1.
        boolean miss = true;

        for (int y = h - 1; y >= 0; y--)
            for (int x = 0; x < w; x++)
                if ((getPixelAt(x, y) & mask) != key)
                {
                    miss = false;
                    rectangle.height = y + 1 - rectangle.top;
                    x = w;
                    // Here the counters run downward, so setting y to 0 makes the loop's y-- end
                    // it at -1.
                    y = 0;
                }

        // With no differing pixel, top stays 0 and the height becomes the full image height.
        if (miss)
            rectangle.height = h - rectangle.top;

        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                if ((getPixelAt(x, y) & mask) != key)
                {
                    rectangle.left = x;
                    x = w;
                    y = h;
                }

        miss = true;

        for (int x = w - 1; x >= 0; x--)
            for (int y = h - 1; y >= 0; y--)
                if ((getPixelAt(x, y) & mask) != key)
                {
                    miss = false;
                    rectangle.width = x + 1 - rectangle.left;
                    x = 0;
                    y = 0;
                }

        if (miss)
            rectangle.width = w - rectangle.left;

        // Width and height can only fall to 0 when the image has no columns or rows; they are
        // raised to 1 so the result is never empty.
        if (rectangle.width <= 0)
            rectangle.width = 1;

        if (rectangle.height <= 0)
            rectangle.height = 1;

        return(rectangle);
    }

    /**
     * Only trimmedWidth is tested, so setting trimmedWidth alone is enough to mark the image as
     * trimmed.
     */
    public final boolean isTrimmed()
    {
        return(trimmedWidth != -1);
    }
}
