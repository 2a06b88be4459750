package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.Palette;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.util.ColorUtil;
import com.elvario.v1_6.util.Rect;

/**
 * <p>
 * A tiled image sprite.
 * </p>
 */
public class ImageSprite 
extends RepeatingSprite {
    /**
     * A sprite image to animate.
     */
    private PixelImage frame;
    /**
     * Alpha value to detect solid collision.
     */
    private int alphaThreshold;

    /**
     * <p>
     * Construct a sprite with an image.
     * </p>
     * 
     * @param image frame reference
     * @param aGame a game engine
     */
    public ImageSprite(final PixelImage image, final EngineTask aGame) {
        super(aGame);
        // With a threshold of 1, any pixel with nonzero alpha counts as solid for frames with alpha.
        alphaThreshold = 1;
        setFrame(image);
    }

    /**
     * <p>
     * Construct an empty sprite, call <code>setFrame</code> or <code>loadFrame</code> 
     * before drawing.
     * </p>
     * 
     * @param aGame a game engine
     */
    public ImageSprite(final EngineTask aGame) {
        // The frame stays null until setFrame or loadFrame. The size getters return 0,
        // containsPoint returns false, and SpriteRenderer draws only sprites whose isDrawable is
        // true.
        super(aGame);
        alphaThreshold = 1;
    }

    /**
     * <p>
     * Construct a sprite with an image.
     * </p>
     * 
     * @param imageFile file to load
     * @param aGame a game engine
     */
    public ImageSprite(final String imageFile, final EngineTask aGame) {
        super(aGame);
        alphaThreshold = 1;
        loadFrame(imageFile);
    }

    /**
     * <p>
     * Get the drawn height in pixels, including repeating images. 
     * </p>
     * 
     * @return rendered sprite pixels
     */
    public final double getHeight() {
        if (frame == null) {
            return 0;
        }
        // Casting to double before multiplying keeps the product in floating point. For example, a
        // trimmed height of 20 with repeatY 3 gives 60.
        return (double)frame.getTrimmedHeight()*getRepeatY();
    }

    /**
     * <p>
     * Get the loaded image the sprite uses.
     * </p>
     * 
     * @return sprite frame image
     */
    public final PixelImage getFrame() {
        return frame;
    }

    /**
     * <p>
     * Get the trimmed width of a repeated sprite image before tiling, 
     * the snapped size may be larger.
     * </p>
     *  
     * @return repeat width in pixels
     */
    public final double getImageWidth() {
        if (frame == null) {
            return 0;
        }
        return frame.getTrimmedWidth();
    }

    /**
     * <p>
     * Get the trimmed height of a repeated sprite image before tiling, 
     * the snapped size may be larger.
     * </p>
     *  
     * @return repeat height in pixels
     */
    public final double getImageHeight() {
        if (frame == null) {
            return 0;
        }
        return frame.getTrimmedHeight();
    }

    /**
     * <p>
     * Get the drawn width in pixels, including repeating images. 
     * </p>
     * 
     * @return rendered sprite pixels
     */
    public final double getWidth() {
        if (frame == null) {
            return 0;
        }
        return (double)frame.getTrimmedWidth()*getRepeatX();
    }

    /**
     * <p>
     * Test for a frame image.
     * </p>
     * 
     * @return true to render a bitmap
     */
    public final boolean isDrawable() {
        return frame != null;
    }

    /**
     * <p>
     * Load a configuration file.
     * </p>
     * 
     * @param config script to read
     */
    public void configure(final StructValue config) {
        // The superclass reads its keys first. The image and alpha keys then apply on top.
        super.configure(config);
        final String png;
        // The frame is replaced only when the config names an image. Otherwise the current frame
        // stays.
        if ((png = config.getString("image", null)) != null) {//$NON-NLS-1$
            loadFrame(png);
        }
        // The current threshold is the default, so omitting "alphaSolid" keeps it.
        setAlphaThreshold(config.getInt("alphaSolid", alphaThreshold));//$NON-NLS-1$
    }

    /**
     * <p>
     * Set the alpha level for detecting solid collison against a pixel, 
     * otherwise use transparent pixels to depth sort game sprites.
     * </p>
     * 
     * @param value zero to 255 for solid and more than zero for transparent
     */
    public final void setAlphaThreshold(final int value) {
        alphaThreshold = value;
    }

    /**
     * <p>
     * Replace the frame image, the image may be shared with other sprites.
     * </p>
     * 
     * @param image sprite to draw
     */
    public final void setFrame(final PixelImage image) {
        // Compared by identity because images may be shared. Passing the same instance again does
        // not mark the sprite dirty.
        if (frame != image) {
            markDirty();
            frame = image;
        }
    }

    /**
     * <p>
     * Load a frame image.
     * </p>
     * 
     * @param imageFile file to load
     */
    public final void loadFrame(final String imageFile) {
        setFrame(getEngine().getManager().getImageArray(imageFile));
    }

    /**
     * <p>
     * Draw a single sprite image.
     * </p>
     * 
     * @param renderer setup for drawing
     * @param x left screen coordinate
     * @param y top screen coordinate
     */
    protected final void drawAt(final Renderer renderer, 
                                final int x, 
                                final int y) {
        // A trimmed image is shifted by its trim offset so it lands where the untrimmed image
        // would.
        if (frame.isTrimmed()) {
            renderer.drawImage(frame, 
                    x+frame.getOffsetX(), 
                    y+frame.getOffsetY());
        } else {
            renderer.drawImage(frame, x, y);
        }
    }

    /**
     * <p>
     * Get the bounding box starting at the sprite frame corner.
     * </p>
     * 
     * @param valueObject container for return values, or null to create
     * 
     * @return left, top, width, and height in pixels
     */
    public final Rect fillBounds(final Rect valueObject) {
        // For a trimmed frame, the bounds start at the trim offset and take the frame's own width
        // and height.
        if (frame != null && frame.isTrimmed()) {
            final Rect result;
            (result = super.fillBounds(valueObject)).left += frame.getOffsetX();
            result.top += frame.getOffsetY();
            result.width = frame.getWidth();
            result.height = frame.getHeight();
            return result;
        }
        return super.fillBounds(valueObject);
    }

    /**
     * <p>
     * Return true if a world location is inside a filled pixel.
     * </p>
     * 
     * @param worldX horizontal coordinate of point to test
     * @param worldY vertical coordinate of point to test
     * @param screenCoordinate convert parameters into world space
     * 
     * @return true if the test point is in the sprite
     */
    public final boolean containsPoint(final double worldX, 
                                       final double worldY, 
                                       final boolean screenCoordinate) {
        if (frame == null) {
            return false;
        }
        // Per-pixel testing runs only after the coarse bounds test passes.
        if (super.containsPoint(worldX, worldY, screenCoordinate)) {
            final double originX = screenCoordinate ? getScreenLeft() : getLeft();
            final double originY = screenCoordinate ? getScreenTop() : getTop();
            double drawX = worldX-originX;
            double drawY = worldY-originY;
            // The point is moved into trimmed-image coordinates. Anything left of, above, or past
            // the trimmed box misses before any pixel is read.
            if (frame.isTrimmed()) {
                final int offsetX = frame.getOffsetX();
                if (drawX < offsetX) {
                    return false;
                }
                drawX -= offsetX;
                final int offsetY = frame.getOffsetY();
                if (drawY < offsetY) {
                    return false;
                }
                drawY -= offsetY;
                if (drawX >= frame.getWidth()) {
                    return false;
                }
                if (drawY >= frame.getHeight()) {
                    return false;
                }
            }
            final int pixel = frame.getPixelAt((int)drawX, (int)drawY);
            // Modified frames compare alpha to the threshold. For example, with a threshold of
            // 128, alpha 127 misses. Palette frames miss only on the transparent color. Any other
            // frame hits everywhere inside its bounds.
            if (frame.hasAlpha()) {
                return ColorUtil.alphaOf(pixel) >= alphaThreshold;
            }
            final Palette palette;
            if ((palette = frame.getPalette()) != null) {
                return palette.getTransparentColor() != pixel;
            }
            return true;
        }
        return false;
    }
}
