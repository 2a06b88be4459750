package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.util.CollisionSweep;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;
import com.elvario.v1_6.util.Prioritized;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.RectMerger;

/**
 * <p>
 * Collision detection handler for sprites.
 * </p>
 */
public final class SpriteRenderer {
    /**
     * To count sprite renderers.
     */
    private static int instanceCount;

    /**
     * A graphics accelerator and images manager.
     */
    private GameEngine engine;
    /**
     * Bounds of removed sprites still to be repainted.
     */
    private ObjectList dirtyRegions;
    /**
     * A z-order and collision detection list.
     */
    private CollisionSweep sprites;
    /**
     * True to render intersecting sprite bounds.
     */
    private boolean useDirtyRegions;
    /**
     * True to reduce collision detection and ignore offScreen.
     */
    private boolean suspended;
    /**
     * Coalescing flag passed to the rectangle merger.
     */
    private boolean coalesce;

    /**
     * <p>
     * Construct a sprite renderer.
     * </p>
     * 
     * @param engine a graphics accelerator and images manager
     */
    public SpriteRenderer(final GameEngine engine) {
        dirtyRegions = new ObjectList();
        useDirtyRegions = true;
        suspended = false;
        coalesce = true;
        this.engine = engine;
        // Only counts up. Nothing here decrements it.
        instanceCount++;
        sprites = new CollisionSweep();
    }
    /**
     * <p>
     * Merge sprite bounds and dirty regions.
     * </p>
     * 
     * @param merger an intersecting sprite bound set
     * @param offScreenX offScreen x-axis
     * @param offScreenY offScreen y-axis
     * @param offScreenWidth offScreen pixel width
     * @param offScreenHeight offScreen pixel height
     */
    public final void paint(final RectMerger merger, 
                            final int offScreenX, 
                            final int offScreenY, 
                            final int offScreenWidth, 
                            final int offScreenHeight) {
        // Bounds and the coalescing flag are set before any rectangle is added.
        merger.setImageBounds(offScreenX, offScreenY, offScreenWidth, offScreenHeight);
        merger.setCoalesce(coalesce);
        // Dirty rectangles are used only when enabled and not suspended. Otherwise the whole
        // bounds repaint, and pending regions of removed sprites are dropped because that repaint
        // covers them.
        if (useDirtyRegions && !suspended) {
            Sprite child;
            for (child = (Sprite)sprites.getHead(); 
                 child != null; 
                 child = (Sprite)child.getNext()) {
                 if (child.isDirty()) {
                     final Rect cached;
                     final Rect bounds;
                     bounds = child.getBoundsCopy();
                     cached = child.getCachedBounds();
                     // A moved sprite repaints both where it was and where it is. Overlapping
                     // areas merge into one union, for example (0,0,10,10) and (5,0,10,10) give
                     // (0,0,15,10). Disjoint areas go in as two rectangles, so the space between
                     // them is not repainted.
                     if (!bounds.equals(cached)) {
                          if (bounds.overlaps(cached)) {
                              bounds.includeRect(cached);
                              merger.add(bounds);
                          } else {
                              merger.add(bounds);
                              merger.add(cached);
                          }
                     } else {
                          merger.add(bounds);
                     }
                 } 
            }
            // Regions of removed sprites are drained, so each is repainted exactly once.
            while (!dirtyRegions.isEmpty()) {
                merger.add((Rect)dirtyRegions.popValue());
            }
        } else {
            merger.reset();
            dirtyRegions.clear();
        }
    }
    
    /**
     * <p>
     * Give up collision detection and return all dirty sprites as dirty.
     * </p>
     */
    public final void suspend() {
        // Takes effect for the next paint and render, and render then clears it if dirty regions
        // are in use.
        suspended = true;
    }

    /**
     * <p>
     * Draw dirty regions into an offscreen image and suspends collision detection.
     * </p>
     * 
     * @param offscreen off screen backbuffer
     * @param merger an intersecting sprite bound set
     */
    public final void render(final PixelImage offscreen, final RectMerger merger) {
        final Renderer renderer;
        final int viewHeight;
        final int viewWidth;
        Sprite sprite;
        renderer = offscreen.getRenderer(engine.getSurface());
        viewHeight = offscreen.getHeight();
        viewWidth = offscreen.getWidth();
        for (sprite = (Sprite)sprites.getHead(); 
             sprite != null; 
             sprite = (Sprite)sprite.getNext()) {
            if (sprite.isDrawable() && sprite.isVisible()) {
                if (sprite.isLayoutEnabled()) {
                    sprite.suspendUpdates();
                }
                // Dirty sprites, and every sprite while suspended, draw against the full
                // offscreen. The rest draw once per merged rectangle, clipped to it.
                if (sprite.isDirty() || suspended) {
                 // draw the whole sprite onto offscreen  
                    renderer.setViewport(0, 0, viewWidth, viewHeight);
                    sprite.draw(renderer);
                } else {
                 // draw dirty rectangles onto offscreen  
                    ListNode node;
                    for (node = merger.getRects().getHead(); 
                     node != null; 
                     node = node.getNext()) {
                         final Rect clipBounds;
                         clipBounds = (Rect)node.getValue();
                         renderer.setViewport((int)clipBounds.left, 
                                 (int)clipBounds.top, 
                                 (int)clipBounds.width, 
                                 (int)clipBounds.height);
                         sprite.draw(renderer);
                    }
                }
            }
            // Every sprite is cleared, drawn or not, so the next paint does not add it again.
            sprite.clearDirty();
        }
        // While dirty regions are off, suspended stays true. Otherwise a suspend() lasts only
        // until the end of this render.
        if (!useDirtyRegions) {
            suspended = true;
        } else {
            suspended = false;
        }
    }

    /**
     * <p>
     * Manage a visible area for each object, instead of a single repaint.
     * </p>
     * 
     * @param value true to manage water marks
     */
    public final void setUseDirtyRegions(final boolean value) {
        useDirtyRegions = value;
    }

    /**
     * <p>
     * Clean up handles.
     * </p>
     */
    public final void clear() {
        // Dirty regions are re-enabled, but the suspended flag is left as it is.
        sprites.clear();
        setUseDirtyRegions(true);
        dirtyRegions.clear();
    }

    /**
     * <p>
     * Get an empty description.
     * </p>
     * 
     * @return an empty string
     */
    public final String toString() {
        return ""; //$NON-NLS-1$
    }

    /**
     * <p>
     * Clean up handles.
     * </p>
     * 
     * @throws Throwable
     */
    protected final void finalize() throws Throwable {
        super.finalize();
        clear();
    }

    /**
     * <p>
     * Insert a sprite.
     * </p>
     * 
     * @param inserted sprite to insert
     */
    final void add(final Sprite inserted) {
        sprites.sweep(inserted);
    }

    /**
     * <p>
     * Remove a sprite.
     * </p>
     * 
     * @param deleted sprite to remove
     */
    final void remove(final Sprite deleted) {
        // Removing an unknown sprite does nothing. For a listed sprite, a new Rect is built from
        // its cached bounds and queued, so its last drawn area is repainted after it leaves the
        // list.
        if (sprites.contains(deleted)) {
            deleted.markDirty();
            dirtyRegions.addNode(new Rect(deleted.getCachedBounds()));
            unlink(deleted);
        }
    }

    /**
     * <p>
     * Move a sprite before another one.
     * </p>
     * 
     * @param moved sprite to move
     * @param brother sibling to move current before, or null to test a new index
     */
    final void moveBefore(final Sprite moved, final Sprite brother) {
        // The call is skipped when the sprite is already in place. The sprite is marked dirty only
        // when the list reports a move.
        if (moved.getPrev() != brother) {
            if (sprites.moveAfter(moved, brother)) moved.markDirty();
        }        
    }

    /**
     * <p>
     * Move a sprite after another one.
     * </p>
     * 
     * @param moved sprite to move
     * @param brother sibling to move current after, or null to test a new index
     */
    final void moveAfter(final Sprite moved, final Sprite brother) {
        // The call is skipped when the sprite is already in place. The sprite is marked dirty only
        // when the list reports a move.
        if (moved.getNext() != brother) {
            if (sprites.moveBefore(moved, brother)) moved.markDirty();
        }
    }

    /**
     * <p>
     * Take a sprite out of the depth list.
     * </p>
     * 
     * @param changed sprite to take out
     */
    final void unlink(final Sprite changed) {
        sprites.remove(changed);
    }

    /**
     * <p>
     * Re-sort a sprite in the depth list after its z changed.
     * </p>
     * 
     * @param sprite sprite whose z changed
     */
    final void reorder(final Prioritized sprite) {
        sprites.trySweep(sprite);
    }

    /**
     * <p>
     * Move a sprite to the front of the Z order.
     * </p>
     * 
     * @param changed sprite to reinsert at the end
     */
    final void bringToFront(final Sprite changed) {
        // render walks the list head to tail, so the tail is drawn last and ends up on top. A
        // sprite already at the tail is not marked dirty again.
        if (changed != sprites.getTail()) {
          sprites.addLast(changed);
          changed.markDirty();
        }
    }
}
