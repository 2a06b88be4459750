package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.TrigTable;

/**
 * <p>
 * Handles repeating images and dimension calculations.
 * </p>
 */
public abstract class RepeatingSprite 
extends Sprite {
    /**
     * Number of times to draw the image width horizontally, at least 1.
     */
    private int repeatX;
    /**
     * Number of times to draw the image height vertically, at least 1.
     */
    private int repeatY;

    /**
     * <p>
     * Construct a repeating sprite.
     * </p>
     * 
     * @param theEngine game engine
     */
    public RepeatingSprite(final EngineTask theEngine) {
        // Both repeat counts start at 1, and the setters keep them at 1 or more.
        super(theEngine);
        repeatX = 1;
        repeatY = 1;
    }

    /**
     * <p>
     * Get the drawn height in pixels, including repeating images. 
     * </p>
     * 
     * @return rendered sprite pixels
     */
    public abstract double getHeight();

    /**
     * <p>
     * Get the number of times to draw the sprite image horizontally.
     * </p>
     * 
     * @return horizontal count
     */
    public final int getRepeatX() {
        return repeatX;
    }

    /**
     * <p>
     * Get the width of a repeated sprite image before tiling.
     * </p>
     *  
     * @return repeat width in pixels
     */
    public abstract double getImageWidth();

    /**
     * <p>
     * Get the snapped collision detection width of a repeated sprite image before tiling.
     * </p>
     *  
     * @return repeat width in pixels
     */
    public final double getSnappedWidth() {
        return TrigTable.ceil(getImageWidth());
    }

    /**
     * <p>
     * Get the number of times to draw the sprite image vertically.
     * </p>
     * 
     * @return vertical count
     */
    public final int getRepeatY() {
        return repeatY;
    }

    /**
     * <p>
     * Get the height of a repeated sprite image before tiling.
     * </p>
     *  
     * @return repeat height in pixels
     */
    public abstract double getImageHeight();

    /**
     * <p>
     * Get the snapped collision detection height of a repeated sprite image before tiling.
     * </p>
     *  
     * @return repeat height in pixels
     */
    public final double getSnappedHeight() {
        return TrigTable.ceil(getImageHeight());
    }

    /**
     * <p>
     * Get the drawn width in pixels, including repeating images. 
     * </p>
     * 
     * @return rendered sprite pixels
     */
    public abstract double getWidth();

    /**
     * <p>
     * Test for any repeating frame images.
     * </p>
     * 
     * @return true for two or more tiles
     */
    public final boolean isTiled() {
        // A single repeat on both axes takes the single drawAt path in draw.
        return repeatX > 1 || repeatY > 1;
    }

    /**
     * <p>
     * Draw the sprite image, tiled across the visible part of the viewport.
     * </p>
     * 
     * @param renderer setup for drawing
     */
    public final void draw(final Renderer renderer) {
        // Nothing is drawn unless prepareDraw returns true.
        if (prepareDraw(renderer)) {
            if (isTiled()) {
                final Rect viewport;
                final int renderX, renderY, viewportRight, viewportBottom;
                final int startX, firstColumn, firstRow, spaceX, spaceY;
                final int imageWidth, imageHeight, repeatsX, repeatsY;
                int drawX, drawY;
                viewport = renderer.getViewport();
                renderX = (int)getScreenLeft();
                renderY = (int)getScreenTop();
                imageWidth = (int)getSnappedWidth();
                imageHeight = (int)getSnappedHeight();
                // skip columns left of the viewport
                if ((spaceX = (int)viewport.left-renderX) <= 0) {
                    firstColumn = 0;
                    startX = renderX;
                } else {
                    firstColumn = spaceX/imageWidth;
                    startX = renderX+firstColumn*imageWidth;
                }
                // skip rows above the viewport
                if ((spaceY = (int)viewport.top-renderY) <= 0) {
                    firstRow = 0;
                    drawY = renderY;
                } else {
                    firstRow = spaceY/imageHeight;
                    drawY = renderY+firstRow*imageHeight;
                }
                // right() and bottom() are absolute edges, compared directly against draw
                // positions.
                viewportRight = (int)viewport.right();
                viewportBottom = (int)viewport.bottom();
                repeatsY = getRepeatY();
                repeatsX = getRepeatX();
                for (int row = firstRow; row < repeatsY; row++) {
                    drawX = startX;
                    // A row ends at the repeat count or as soon as the next tile would start at or
                    // past the viewport's right edge.
                    for (int column = firstColumn; column < repeatsX; column++) {
                        drawAt(renderer, drawX, drawY);
                        if ((drawX += imageWidth) >= viewportRight) {
                            break;
                        }
                    }
                    // Return, not break: every later row lies further below the viewport bottom.
                    if ((drawY += imageHeight) >= viewportBottom) {
                        return;
                    }
                }
                return;
            }
            // An untiled sprite is drawn once at its screen position.
            drawAt(renderer, (int)getScreenLeft(), (int)getScreenTop());
        }
    }

    /**
     * <p>
     * Set the number of times to draw the sprite image.
     * </p>
     * 
     * @param aRepeatX horizontal repeat
     * @param aRepeatY vertical repeat
     */
    public final void setRepeat(final int aRepeatX, final int aRepeatY) {
        // Each axis is set independently, and each marks the sprite dirty only if it changes.
        setRepeatX(aRepeatX);
        setRepeatY(aRepeatY);
    }

    /**
     * <p>
     * Set the number of times to draw the sprite image horizontally.
     * </p>
     * 
     * @param value horizontal count, one or more
     */
    public final void setRepeatX(final int value) {
        int count;
        // Counts below 1 are clamped, so 0 or -3 become 1.
        if ((count = value) < 1) {
            count = 1;
        }
        // markDirty runs only on a real change, so setting the same count again forces no repaint.
        if (repeatX != count) {
            markDirty();
            repeatX = count;
        }
    }

    /**
     * <p>
     * Set the number of times to draw the sprite image vertically.
     * </p>
     * 
     * @param value vertical count, one or more
     */
    public final void setRepeatY(final int value) {
        int count;
        if ((count = value) < 1) {
            count = 1;
        }
        if (repeatY != count) {
            markDirty();
            repeatY = count;
        }
    }
}
