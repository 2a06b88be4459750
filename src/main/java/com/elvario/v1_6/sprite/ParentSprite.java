package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.Rect;

/**
 * <p>
 * Sprite parent node for transformed children.
 * </p>
 */
public abstract class ParentSprite 
extends CompositeSprite {
    /**
     * Height in pixels, set by <code>setHeight</code>.
     */
    private double height;
    /**
     * Width in pixels, set by <code>setWidth</code>.
     */
    private double width;

    /**
     * <p>
     * Construct a sprite parent.
     * </p>
     * 
     * @param aGame a game engine
     */
    public ParentSprite(final EngineTask aGame) {
        super(aGame);
    }

    /**
     * <p>
     * Clear children out of the parent.
     * </p>
     */
    public void clearChildren() {
        // After the children are removed, the layout size returns to zero. Each setter marks the
        // sprite dirty only if the value changes.
        super.clearChildren();
        setHeight(0);
        setWidth(0);
    }

    /**
     * <p>
     * Get the pixel height of the layout.
     * </p>
     * 
     * @return pixels
     */
    public final double getHeight() {
        return height;
    }

    /**
     * <p>
     * Get the pixel width of the layout.
     * </p>
     * 
     * @return pixels
     */
    public final double getWidth() {
        return width;
    }

    /**
     * <p>
     * Setup children after transforming the parent.
     * </p>
     */
    protected final void applyToChildren() {
        ListNode child;
        // Children are laid out in list order, head to tail.
        for (child = getChildList().getHead(); 
             child != null; 
             child = child.getNext()) {
            layoutChild((Sprite)child.getValue());
        }
    }

    /**
     * <p>
     * Lay out a child inside the parent.
     * </p>
     * 
     * @param child to layout
     */
    protected abstract void layoutChild(Sprite child);

    /**
     * <p>
     * Add a spacer to the list of children.
     * </p>
     * 
     * @param spaceX drawn width
     * @param spaceY drawn height
     */
    protected final void addSpacer(final int spaceX, final int spaceY) {
        // A spacer is a fixed-size child that takes up layout room. Its drawAt is empty, and
        // isDrawable returns true so it is still visited.
        addChild(new Sprite(getEngine()) {
            /**
             * Spacer height.
             */
            private double spacerHeight;
            /**
             * Spacer width.
             */
            private double spacerWidth;
            {
                // The captured int sizes are widened to double once, in the instance initializer.
                spacerWidth = spaceX;
                spacerHeight = spaceY;
            }

            /**
             * <p>
             * Get the drawn width in pixels. 
             * </p>
             * 
             * @return rendered sprite pixels
             */
            public final double getWidth() {
                return spacerWidth;
            }

            /**
             * <p>
             * Get the drawn height in pixels. 
             * </p>
             * 
             * @return rendered sprite pixels
             */
            public final double getHeight() {
                return spacerHeight;
            }

            protected final void drawAt(final Renderer renderer, 
                                        final int x, 
                                        final int y) {
                // a spacer draws nothing
            }

            public final boolean isDrawable() {
                return true;
            }
        });
    }

    /**
     * <p>
     * Set the range of display in pixels.
     * </p>
     * 
     * @param value pixels
     */
    protected void setWidth(final double value) {
        // Only a changed value marks the sprite dirty and touches the clip.
        if (value != width) {
            markDirty();
            Rect clipRect;
            width = value;
            if ((clipRect = getClip()) != null) {
                // A negative value is kept in the field, but the clip receives zero.
                clipRect.width = value < 0 ? 0 : value;
            }
        }
    }

    /**
     * <p>
     * Set the range of display in pixels.
     * </p>
     * 
     * @param value pixels
     */
    protected void setHeight(final double value) {
        if (value != height) {
            markDirty();
            Rect clipRect;
            height = value;
            if ((clipRect = getClip()) != null) {
                clipRect.height = value;
            }
        }
    }
}
