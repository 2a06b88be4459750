package com.elvario.v1_6.util;

/**
 * A list of 2D rectangle coordinates which may be
 * merged.  As more bounds are added, the list will become
 * progressively shorter by combining overlapping bounds
 * as they happen.
 */
public final class RectMerger {

    //
    //  Private Members
    //

    private ObjectList      rects;
    /**
     * The fields below are the only state; the dirty rectangles on the list are the only ones this
     * merger ever reports.
     */
    private Rect            imageBounds;
    private Rect            scratchBounds;
    private boolean coalesce;

    //
    //  Public Methods
    //
    
    /**
     * Construct a useful structure for merging rectangles.
     */
    public RectMerger () {
        // Overlapping rectangles are combined unless setCoalesce(false) is called.
        coalesce = true;
        rects = new ObjectList();
        /*
         *  Image bounds start out empty until they are set.
         */
        imageBounds = new Rect();
        scratchBounds = new Rect();
    }

    /**
     * Adds a new bounds to the list.  The bounds are clipped
     * to the total image bounds; if they lie entirely outside
     * of it, then nothing happens.
     */
    public final void add (Rect bounds) {

        //
        //  Simple clipping avoids isolated off-image
        //  rectangles from ever being added.
        //

        if ((bounds = new Rect(bounds)).intersectWith(imageBounds)) {
            // The list holds a copy, so clipping and later merges leave the caller's Rect alone.
            rects.addNode(bounds);
            /*
             *  Combine new bounds wherever possible.
             */
            while (!mergePass()) {
                // Continue until no more overlaps.
            }
        }
    }

    /**
     * Specifies whether overlapping rectangles are combined
     * into their common bounding box.  When disabled, only
     * rectangles lying entirely inside another are dropped.
     */

    public final void setCoalesce (boolean coalesce) {
        this.coalesce = coalesce;
    }

    /**
     * Removes all bounds from the list.
     */
    public final void clear () {
        // Image bounds are kept; only the dirty rectangles go.
        rects.clear();
    }

    /**
     * Copies over all data into <code>target</code>.
     */
    public final RectMerger copyTo (RectMerger target) {
        /*
         *  Clear and copy over image bounds.
         */
        target.clear();
        target.imageBounds.copyFrom(imageBounds);
        target.scratchBounds.copyFrom(scratchBounds);
        
        /*
         *  Copy over dirty rectangles.
         */
        for (ListNode n = rects.getHead(); n != null; n = n.getNext()) {
            // Each rectangle is copied, so the two mergers never share Rect objects, not even this
            // merger's imageBounds entry.
            target.rects.addNode(new Rect((Rect)n.getValue()));
        }
        
        return (target);
    }

    /**
     * Returns the list of current dirty rectangles.
     */
    public final ObjectList getRects () {
        // This is the live list; changes made through it affect later merging.
        return (rects);
    }

    /**
     * Sets the current image bounds.  This initialization
     * must always happen before any dirty rectangles are
     * added to the list.
     */
    public final void setImageBounds (int x, int y, int width, int height) {

        //
        //  Keep track of one object holding the image bounds,
        //  so that it can be used to start off other recyclable
        //  bounds.
        //

        boolean changed = true;
        // Exact comparison of the int arguments with the double fields; only a real change clears
        // the dirty list.
        if ((x == imageBounds.left) && (y == imageBounds.top) && (width == imageBounds.width) && (height == imageBounds.height)) {
            changed = false;
        }

        if (changed) {
            // reset puts the imageBounds object itself on the list, so the assignments below also
            // move that dirty entry to the new bounds.
            reset();
        }

        imageBounds.left = x;
        imageBounds.top = y;
        imageBounds.width = width;
        imageBounds.height = height;
    }

    /**
     * Reset to original image bounds.  This is called whenever
     * the size of the image bounds is altered.
     */
    public final void reset () {
        rects.clear();
        // After a reset the whole image is dirty. The entry is the shared imageBounds object, not
        // a copy.
        rects.addNode(imageBounds);
    }

    //
    //  Private Implementation
    //

    /**
     * Merge and reduce dirty rectangles to eliminate
     * overlapping bounds.  Returns <b>true</b> if
     * no further merging can be done and <b>false</b>
     * if some bounds were combined or dropped.
     */
    private final boolean mergePass () {

        //
        //  Iterate over every pair of rectangles in the list.
        //  When combining is enabled, a pair of overlapping
        //  rectangles is merged: the later rectangle is folded
        //  into the earlier one and deleted.  Otherwise a later
        //  rectangle that lies entirely within an earlier one is
        //  deleted.  The caller restarts the search after each
        //  such operation.
        //

        if (coalesce) {
            /*
             *  Repeatedly locate rectangles which overlap
             *  one another.
             */
            for (ListNode n0 = rects.getHead(); n0 != null; n0 = n0.getNext()) {
                Rect r0 = (Rect) n0.getValue();
                /*
                 *  Look for an overlap with another rectangle
                 *  on the list.
                 */
                for (ListNode n1 = n0.getNext(); n1 != null; n1 = n1.getNext()) {
                    Rect r1 = (Rect) n1.getValue();
                    // overlaps is strict, so rectangles that only share an edge stay separate.
                    if (r0.overlaps(r1)) {
                        /*
                         *  Combine rectangles to form one large
                         *  rectangle, then return to top.
                         */
                        r0.includeRect(r1);
                        rects.remove(n1);
                        return (false);
                    }
                }
            }
        }
        else {
            /*
             *  Repeatedly locate rectangles which are contained
             *  in another one.
             */
            for (ListNode n0 = rects.getHead(); n0 != null; n0 = n0.getNext()) {
                Rect r0 = (Rect) n0.getValue();
                /*
                 *  Look for another rectangle on the list
                 *  lying entirely within this one.
                 */
                for (ListNode n1 = n0.getNext(); n1 != null; n1 = n1.getNext()) {
                    Rect r1 = (Rect) n1.getValue();
                    // containsRect allows a 0.001 fuzz, so a rectangle that sticks out by less
                    // than that is still dropped.
                    if (r0.containsRect(r1)) {
                        /*
                         *  Drop the contained rectangle, then
                         *  return to top.
                         */
                        rects.remove(n1);
                        return (false);
                    }
                }
            }
        }
        // Reached only when a full scan found nothing to combine or drop.
        return (true);
    }

}
